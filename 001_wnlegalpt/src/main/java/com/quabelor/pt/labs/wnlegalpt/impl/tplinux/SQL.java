/*
 * Holds the SQL used by this package as string constants, so the interface itself keeps no state.
 * INVOICES_AND_LINES reads one business day's point-of-sale tables, whose names end in
 * BUSINESSDATE_PARAMETER. That placeholder must be replaced everywhere, including inside the
 * quoted literal from which period takes characters 5 and 6. The query returns one row per sold
 * item, with the invoice header, customer fallbacks and transaction totals repeated on each row.
 * Items pair with the type-2 itemizer whose itmznmbr is the position of the first '1' in itmz's
 * text. The other statements clear, fill and read the saft_header, saft_invoice, saft_line and
 * saft_tax tables through ? parameters, bound in textual order and mostly given as inclusive
 * from/to date pairs.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.tplinux;

/**
 * Package-private, so these constants are reachable only from classes in the same package;
 * interface fields are implicitly public, static and final.
 */
interface SQL
{

    // Placeholder substituted with the business date to address the daily tables
    public static final String BUSINESSDATE_PARAMETER = "@BUSINESS_DATE@";
    public static final String INVOICES =
        "";

    public static final String LINES =
        "";

    /**
     * The id joins a doctype digit, serie padded to 3 and sequence padded to 8: FAC serie 2
     * sequence 15 gives 100200000015, and invoiceNo keeps the last three characters of
     * '000'||serie, giving 'FAC 002/15'. invoiceStatus is 'A' for CAN, 'N' when the row voids or
     * is voided, else 'F' if an invoices row exists or doctype is FAC. Net and tax are rounded per
     * item before summing: amtsold 1230, sumamtdisc 0, discrate 23000 give gross 12.30, net
     * 12.30/1.23 = 10.00, tax 10.00*0.23 = 2.30.
     */
    public static final String INVOICES_AND_LINES =		
        "SELECT " + 
        "((CASE "
    +      "WHEN(hs.doctype = 'FAC') THEN '1' "
    +      "WHEN(hs.doctype = 'CRN') THEN '3' "
    +      "WHEN(hs.doctype = 'FRC') THEN '4' "
    +      "WHEN(hs.doctype = 'DEV') THEN '6'  "
    +      "WHEN(hs.doctype = 'EST') then '9'  "
    +      "ELSE '5' "
    + "END) "
    + "|| lpad(hs.serie::text,3,'0') "
    + "|| lpad(hs.sequence::text,8,'0'))::bigint as id, "
        +"null as taxregistrationnumber, "
        +"hs.doctype || ' ' "
        + "|| substring( '000' || hs.serie, char_length('000' || hs.serie)-2) || '/' "
        + "|| hs.sequence as invoiceNo, "
        + "case when hs.doctype='CAN' then 'A' else "
        + "case when (select count(void_termnmbr) from transaction_hash" + BUSINESSDATE_PARAMETER + "  where void_termnmbr=hs.termnmbr and void_transnmbr=hs.transnmbr) > 0 then "
        + "'N' "
        + "when (hs.void_transnmbr > 0 and hs.void_termnmbr > 0) then 'N'\t"
        + "else "
        + "case "
        +     "WHEN (inv.invnmbr is not NULL OR hs.doctype = 'FAC') "
        +     "THEN 'F' "
        +     "ELSE 'N' "
        +     "END "
        +     "end "
        +     "end as invoiceStatus, "
        +     "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD')as date) as invoiceStatusDate, "
        +     "hs.hash as hash, '1' as hashcontrol, "
        +     "substring('" + BUSINESSDATE_PARAMETER + "', 5, 2)::int  as period, "
        +     "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS') as timestamp) as invoiceDate, "
        +      "(CASE "
        +      "WHEN(hs.doctype = 'FAC') THEN 'FT' "
        +      "WHEN(hs.doctype = 'FRC') THEN 'VD' "
        +      "WHEN(hs.doctype = 'DEV') THEN 'TD' "
        +      "WHEN(hs.doctype = 'EST') THEN 'TD' "
        +      "ELSE 'TV' "
        +      "END) as invoiceType, "
        +     	"0::int as selfBillingIndicator, "
        +      "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS')as timestamp) as systementrydate, "
        +     "(CASE "
        +      "WHEN(hd.custnmbr is not null) THEN hd.custnmbr "
        +      "WHEN(hd.disc_custnmbr is not null) THEN hd.disc_custnmbr "
        +      "ELSE '999999990' "
        +      "END) as customerID, "
        +      "'Desconhecido'::text as accountid, "
        +      "(CASE "
        +      "WHEN(inv.clientvatnmbr is not null AND inv.clientvatnmbr!=0) THEN inv.clientvatnmbr "
        +      "WHEN(hd.custnmbr is not null) THEN (select taxnumber::bigint from customer where custnmbr=hd.custnmbr) "
        +      "WHEN(hd.disc_custnmbr is not null) THEN (select taxnumber::bigint from customer where custnmbr=hd.disc_custnmbr) "
        +      "ELSE '999999990' "
        +      "END) as customerTaxID, "
        +      "(CASE "
        +      "WHEN(inv.clientname is not null) THEN inv.clientname "
        +      "WHEN(hd.custnmbr is not null) THEN (select custname from customer where custnmbr=hd.custnmbr) "
        +      "WHEN(hd.disc_custnmbr is not null) THEN (select custname from customer where custnmbr=hd.disc_custnmbr) "
        +      "ELSE 'Consumidor final' "
        +      "END) as companyName, "
        +      "(CASE "
        +      "WHEN(inv.clientaddr is not null) THEN inv.clientaddr "
        +      "WHEN(hd.custnmbr is not null) THEN (select caddr1 from customer where custnmbr=hd.custnmbr) "
        +      "WHEN(hd.disc_custnmbr is not null) THEN (select caddr1 from customer where custnmbr=hd.disc_custnmbr) "
        +      "ELSE 'Desconhecido' "
        +      "END) as addressDetail, "
        +      "(CASE "
        +      "WHEN(inv.zip_code is not null) THEN 'Desconhecido' "
        +      "WHEN(hd.custnmbr is not null) THEN (select caddr2 from customer where custnmbr=hd.custnmbr) "
        +      "WHEN(hd.disc_custnmbr is not null) THEN (select caddr2 from customer where custnmbr=hd.disc_custnmbr) "
        +      "ELSE 'Desconhecido' "
        +      "END) as city, "
        +      "CASE "
        +      "WHEN(inv.zip_code is not null) THEN "
        +      "( "
        +      "case when length(inv.zip_code)<1 then 'Desconhecido' "
        +      "else inv.zip_code "
        +      "end "
        +      ") "
        +      "WHEN(hd.custnmbr is not null) THEN "
        +      "( "
        +      "case when (select length(caddr4) from customer where custnmbr=hd.custnmbr)<1 then 'Desconhecido' "
        +      "else (select caddr4 from customer where custnmbr=hd.custnmbr) "
        +      "end "
        +      ") "
        +      "WHEN(hd.disc_custnmbr is not null) THEN "
        +      "( "
        +      "case when (select length(caddr4) from customer where custnmbr=hd.disc_custnmbr)<1 then 'Desconhecido' "
        +      "else (select caddr4 from customer where custnmbr=hd.disc_custnmbr) "
        +      "end "
        +      ") "
        +      "ELSE 'Desconhecido' "
        +      "END as postalCode, "
        +      "'Desconhecido' as country, "
        +      "(select phone1 from customer where custnmbr=hd.disc_custnmbr) as telephone, "
        +      "(select phone2 from customer where custnmbr=hd.disc_custnmbr) as fax, "
        +      "(select cemail from customer where custnmbr=hd.disc_custnmbr) as email, "
        +      "sums.taxpayable as taxpayable,sums.net as nettotal, "
        +      "sums.gross as grosstotal, lines.*, "
        +      "case when hs.doctype='EST' and hs.void_transnmbr > 0 then "
        +      "(select doctype || ' ' || substring( '000' || serie, char_length('000' || serie)-2) || '/' || sequence from transaction_hash" + BUSINESSDATE_PARAMETER + " ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr) " 
        +      "else null end as originatingOn, "
        +      "case when hs.doctype='EST' and hs.void_transnmbr > 0 then "
        +      "(select cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + ths.timestamp * INTERVAL '1 second', 'YYYY-MM-DD')as date) from transaction_hash" + BUSINESSDATE_PARAMETER + " ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr) "
        +      "else null end as orderDate, "
        +      "case when hs.doctype='CRN' then "
        +      "(select doctype || ' ' || substring( '000' || serie, char_length('000' || serie)-2) || '/' || sequence from transaction_hash" + BUSINESSDATE_PARAMETER + " ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr and ths.doctype='FAC') " 
        +      "else null end as reference "
        +      "FROM transaction_hash" + BUSINESSDATE_PARAMETER + " hs " + 
        "INNER JOIN ejheader" + BUSINESSDATE_PARAMETER + " hd USING (termnmbr, transnmbr) "
        +      "inner join ( "
        +      "select i2.termnmbr as termnmbr,i2.transnmbr as transnmbr, "
        +      "abs(sum(((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float))::float as gross, "
        +      "abs(sum(round((((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float/((z.discrate::float/100000::float) + 1.0::float)::float)::numeric,2::int)::float))::float as net, "
        +      "abs(sum(round(((round((((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float/((z.discrate::float/100000::float) + 1.0::float)::float)::numeric,2::int)::float) * (z.discrate::float/100000::float))::numeric,2::int)::float))::float as taxpayable "
        +      "from ejitem" + BUSINESSDATE_PARAMETER + " i2 "
        +      "inner join (select distinct termnmbr,transnmbr from transaction_hash" + BUSINESSDATE_PARAMETER + ") th2 USING (termnmbr, transnmbr) "
        +      "inner join (select * from ejitemizer" + BUSINESSDATE_PARAMETER + " where type=2) z "
        +      "on i2.transnmbr=z.transnmbr and i2.termnmbr=z.termnmbr and position('1' in cast(i2.itmz as varchar))=z.itmznmbr "
        +      "group by i2.termnmbr,i2.transnmbr ) sums using (termnmbr,transnmbr) "
        +      "inner join ( "
        +      "select i.termnmbr as termnmbr,i.transnmbr as transnmbr,i.linenmbr as linenumber,i.plunmbr as productcode,'P' as productType,null as productgroup, "
        +      "i.pludesc as productDescription,i.plunmbr as productNumberCode, "
        +      "abs(i.qtysold::float/1000::float)::float as quantity, "
        +      "case "
        +      "when i.qtyunit=1 then 'KG' "
        +      "when i.qtyunit=2 then 'L' "
        +      "when i.qtyunit=3 then 'Unidade' "
        +      "else 'Unidade' "
        +      "end as unitofmeasure, "
        +      "round(((i.amtsold::float/100::float)::float/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float/(i.qtysold::float/1000::float)::float - round(((i.sumamtdisc::float/100::float)::float/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float/(i.qtysold::float/1000::float)::float as unitprice , "
        +      "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + i.datetime * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS') as timestamp) as taxpointdate, "
        +      "i.pludesc as description, case when i.qtysold < 0 then round(((abs(i.amtsold::float/100::float)::float - abs(i.sumamtdisc::float/100::float)::float)/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float else 0::float end as debitamount, "
        +      "case when i.qtysold > 0 then round(((abs(i.amtsold::float/100::float)::float - abs(i.sumamtdisc::float/100::float)::float)/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float else 0::float end as creditamount, "
        +      "'IVA' as taxtype,'PT' as taxcountryregion,null as taxcode, z.discrate::float/1000::float as taxpercentage, null as taxamount,"
        +      "abs(i.sumamtdisc::float/100::float)::float as settlementamount,"
        +      "case when z.discrate=0 then (select poslitstext from poslitue where poslitsid=200 and locale='pt') || ' ' || (select poslitstext from poslitue where poslitsid=(200+z.itmznmbr)  and locale='pt') else null end as taxexemptionreason "
        +      " from ejitem" + BUSINESSDATE_PARAMETER + " i "
        +      "inner join (select * from ejitemizer" + BUSINESSDATE_PARAMETER + " where type=2) z "
        +      "on i.transnmbr=z.transnmbr and i.termnmbr=z.termnmbr and position('1' in cast(i.itmz as varchar))=z.itmznmbr "
        +      ") lines USING (termnmbr, transnmbr) "
        +      "LEFT JOIN invoices" + BUSINESSDATE_PARAMETER + " inv USING (termnmbr, transnmbr) "
        +      "WHERE (hd.functype IN (0, 3) AND (hd.saletype not in (1, 4, 9))) "  
        +      "AND (substring(hd.salemod,4,1)=b'0' AND substring(hd.salemod,8,1)=b'0')" +
        " and hs.doctype!='STO'";

    public static final String SAFT_XML =
        "";
    
    /**
     * Removes every row of saft_header, as there is no WHERE clause; running it before
     * INSERT_HEADER leaves a single header row, whereas SAFT_HEADER would otherwise return one row
     * per insert.
     */
    public static final String DELETE_HEADER = "delete from saft_header";
    
    /**
     * Takes 23 positional parameters bound in the listed column order, from AuditFileVersion as 1
     * to Website as 23; changing the column list means shifting the caller's setter indexes to
     * match.
     */
    public static final String INSERT_HEADER = "insert into saft_header(AuditFileVersion,"
+"CompanyID,"
+"TaxRegistrationNumber,"
+"TaxAccountingBasis,"
+"CompanyName,"
+"AddressDetail,"
+"City,"
+"PostalCode,"
+"Country,"
+"FiscalYear,"
+"StartDate,"
+"EndDate,"
+"CurrencyCode,"
+"DateCreated,"
+"TaxEntity,"
+"ProductCompanyTaxID,"
+"SoftwareCertificateNumber,"
+"ProductID,"
+"ProductVersion,"
+"Telephone,"
+"Fax,"
+"Email,"
+"Website)"
+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
    /**
     * Returns the first 19 columns written by INSERT_HEADER, from AuditFileVersion through
     * ProductVersion, for every saft_header row; Telephone, Fax, Email and Website are not read
     * back here.
     */
    public static final String SAFT_HEADER = 
"select AuditFileVersion,"
+"CompanyID, "
+"TaxRegistrationNumber,"
+"TaxAccountingBasis,"
+"CompanyName, "
+"AddressDetail,"
+"City,"
+"PostalCode,"
+"Country, "
+"FiscalYear,"
+"StartDate,"
+"EndDate,"
+"CurrencyCode,"
+"DateCreated, "
+"TaxEntity,"
+"ProductCompanyTaxID,"
+"SoftwareCertificateNumber,"
+"ProductID,"
+"ProductVersion "
+"from saft_header";



    /**
     * Takes 18 parameters as nine from/to pairs, the eight subquery pairs first and the outer
     * WHERE pair last, all inclusive on invoicedate. CustomerID is the customer tax id, and
     * DISTINCT runs over tax id, AccountID and selfbillingindicator, so one tax id seen with two
     * indicator values yields two rows. Each name or address column comes from whichever matching
     * invoice LIMIT 1 returns, since no ORDER BY fixes the choice; a null accountid becomes
     * 'Desconhecido'.
     */
    public static final String SAFT_CUSTOMER = 
"select distinct "
+"i.customertaxid as customerid "
+",case when i.accountid is null then 'Desconhecido' else i.accountid end as AccountID"
+", i.customertaxid as customertaxid"
+",(select companyname from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as CompanyName"
+",(select AddressDetail from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as AddressDetail"
+", (select City from saft_invoice  where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as City"
+", (select PostalCode from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as PostalCode"
+", (select Country from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Country"
+", (select Telephone from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Telephone"
+", (select Fax from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Fax"
+", (select Email from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Email"
+", i.selfbillingindicator"
+" from saft_invoice i where i.invoicedate >= ? and i.invoicedate <= ?";
    
    /**
     * Takes four parameters: the description subquery's from/to pair comes first in the text, then
     * the pair filtering the inner DISTINCT. A product is one distinct (code, type, number code)
     * triple among lines whose taxpointdate falls in range, and its description is any one
     * matching line's, picked by LIMIT 1.
     */
    public static final String SAFT_PRODUCT = 
"select "
+" p1.pt1 as ProductType"
+",p1.pc1 as ProductCode"
+", (select distinct ProductDescription from saft_line where productcode=p1.pc1 and taxpointdate >= ? and taxpointdate <= ? limit 1 ) as ProductDescription"
+",p1.pnc1 as ProductNumberCode"
+" from (" 
+"select distinct productcode as pc1,"
+"producttype as pt1,"
+"productnumbercode as pnc1 "
+"from saft_line where taxpointdate >= ? and taxpointdate <= ?"
+")p1";


    /**
     * Takes one date and returns the rows whose TaxExpirationDate equals the earliest expiration
     * on or after it, plus every row with no expiration; if nothing expires on or after the date,
     * the subquery yields null and only the null-expiration rows match. TaxPercentage comes back
     * as text, forced to '0' for the OUT code.
     */
    public static final String SAFT_TAX = 
"select TaxType,"
+"TaxCountryRegion,"
+"TaxCode,"
+"Description, "
+"TaxExpirationDate, "
+"case when taxcode='OUT' then '0' else TaxPercentage::varchar(6) end AS TaxPercentage,"
+"TaxAmount"
+"\tfrom saft_tax where TaxExpirationDate=(select min(taxexpirationdate) as taxexpirationdate from saft_tax where taxexpirationdate>=?) or TaxExpirationDate is null";


    /**
     * Takes six parameters: the debit subquery pair, the credit subquery pair, then the outer
     * pair, each an inclusive invoicedate range. Invoices with status 'A' or 'F' are left out of
     * the count and both sums. Totals come back as varchar(20) text, and as null when no line
     * matches, because SUM over no rows is null.
     */
    public static final String SAFT_TOTALS = 
"select count (id) as NumberOfEntries, "
+"( "
+"select cast(sum(l.DebitAmount)as varchar(20)) from saft_invoice i inner join saft_line l on i.id=l.invoice_id where i.InvoiceStatus not in ('A','F') and i.invoicedate >= ? and i.invoicedate <= ? "
+")as TotalDebit, "
+"( "
+"select cast(sum(l.CreditAmount) as varchar(20)) from saft_invoice i inner join saft_line l on i.id=l.invoice_id where i.InvoiceStatus not in ('A','F') and i.invoicedate >= ? and i.invoicedate <= ? "
+")as TotalCredit "
+"from saft_invoice where InvoiceStatus not in ('A','F') and invoicedate >= ? and invoicedate <= ?";
    /**
     * Returns header fields for invoices in the inclusive date range, ordered by date and then
     * invoice number, with amounts cast to varchar(12); id comes last so each row's lines can be
     * fetched by passing it to SAFT_LINES.
     */
    public static final String SAFT_INVOICES = 
"select "
+"InvoiceNo,"
+"InvoiceStatus,"
+"Hash,"
+"HashControl,"
+"InvoiceDate,"
+"InvoiceType,"	
+"SelfBillingIndicator, "
+"SystemEntryDate,"
+"CustomerID,"
+"cast(TaxPayable as varchar(12)) as TaxPayable, "
+"cast(NetTotal as varchar(12)) as NetTotal, "
+"cast(GrossTotal as varchar(12)) as GrossTotal, "
+"id"
+" from saft_invoice  where invoicedate >= ? and invoicedate <= ? order by invoicedate,invoiceNo"; 

    /**
     * Takes one invoice id. For each line exactly one of DebitAmount and CreditAmount is filled:
     * debit when it is above zero, otherwise credit, so a zero-value line reports a credit;
     * amounts and UnitPrice are rounded to four decimals. TaxCode is computed by the database
     * function saft_getTaxCode from tax point date, region and percentage, TaxAmount is kept only
     * for TaxType 'IS', and SettlementAmount only when positive.
     */
    public static final String SAFT_LINES =
"select "
+"LineNumber, "
+"ProductCode, "
+"ProductDescription,"
+"cast(Quantity as varchar(8)) as Quantity , "
+"UnitOfMeasure, "
+"cast(round(UnitPrice::numeric,4::integer) as varchar(12)) as UnitPrice ,"
+"TaxPointDate,"
+"Description,"
+"case when DebitAmount>0 then cast(round(DebitAmount::numeric,4::integer) as varchar(20)) else null end as DebitAmount,"
+" case when DebitAmount>0 then null else cast(round(CreditAmount::numeric,4::integer) as varchar(20)) end as CreditAmount, "
+" TaxType,TaxCountryRegion,saft_getTaxCode(TaxPointDate,TaxCountryRegion,TaxPercentage) as TaxCode, cast(TaxPercentage as varchar(10)) as TaxPercentage,case when TaxType='IS' then TaxAmount else null end as TaxAmount,TaxExemptionReason, case when SettlementAmount>0 then cast(round(SettlementAmount::numeric,4::integer) as varchar(20)) else null end as SettlementAmount , originatingOn, orderDate , reference "
+"from saft_line  where saft_line.invoice_id=?";


}
