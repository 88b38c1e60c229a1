/*
 * Reads one business day's sales documents from a database and turns them into Invoice objects
 * with their Line lists, which a caller then pulls one at a time. init takes the database settings
 * and the day from the shared Context and opens the connection. It then runs one query that
 * returns a row per document line, with the document's columns repeated on each row. Those rows
 * are grouped into invoices in memory and the connection is closed. After that, readModel steps
 * through the built list and getModel returns the invoice last reached, so init must come before
 * both.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.tplinux;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.commons.misc.SimpleDate;
import com.quabelor.pt.labs.commons.rdbms.AbstractRDBMSFactory;
import com.quabelor.pt.labs.commons.rdbms.exceptions.RDBMSConnectionException;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSFactoryInterface;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberInitializationException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;
import com.quabelor.pt.labs.wnlegalpt.model.Line;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.chain.Context;

public class TpLinuxGrabber implements DataGrabber {
	/**
	 * Shared with the caller; init reads the database settings and the business date from it, so
	 * it must be set through a constructor or setContext first.
	 */
	private Context context;
	private RDBMSInterface rdbms;
	/**
	 * Invoice last reached by readModel; null before the first call and again once the list is
	 * exhausted.
	 */
	private Invoice model;
	private static LoggerInterface logger =LoggerFactory.getInstance().getLogger(TpLinuxGrabber.class);
	private SimpleDate date;
	private String businessdate;
	/**
	 * Filled only by buildInvoices; index is the position readModel hands out next, reset to 0
	 * whenever the list is rebuilt.
	 */
	private List<Invoice> models;
	private int index;
	
	public TpLinuxGrabber(){
		logger.enter("TpLinuxGrabber");
		logger.leave("TpLinuxGrabber");
	}
	
	public TpLinuxGrabber(Context _context){
		logger.enter("TpLinuxGrabber",new Object[]{_context});
		this.context=_context;
		logger.leave("TpLinuxGrabber");
	}
	
	public void setContext(Context _context){
		logger.enter("setContext",new Object[]{_context});
		this.context=_context;
		logger.leave("setContext");
	}
	

	@Override
	public void init() throws DataGrabberInitializationException {
		logger.enter("init");
		try {
			// The factory is built from the renamed source settings; the connection opened here is
			// the one buildInvoices queries and then closes.
			RDBMSFactoryInterface _rdbmsFactory=AbstractRDBMSFactory.getFactory(getRDBMSProps());
			_rdbmsFactory.initialize();
			rdbms=_rdbmsFactory.getRDBMS();
			rdbms.openConnection();
			// Throws if the context has no DATE entry or it is not a Date; like every failure in
			// this block, that surfaces as DataGrabberInitializationException.
			businessdate=new SimpleDateFormat("yyyyMMdd").format((Date)context.get(Keys.DATE.getName()))+"00";
			buildInvoices();
		} catch (Exception e) {
			throw new DataGrabberInitializationException(e);
		}
		logger.leave("init");
	}
	
	/**
	 * Returns one row per ejitem line of the day, joined with its header, its per-transaction
	 * totals and an optional invoices row, sorted by id only; the cursor is read by buildInvoices
	 * while it is still open.
	 */
	private ResultSet getInvoicesAndLinesResultSet() throws SQLException{
		logger.enterIn("getInvoicesAndLinesResultSet");
		ResultSet _result=null;
		// The id packs a document type digit (FAC 1, CRN 3, FRC 4, DEV 6, EST 9, any other 5), the
		// serie padded to three digits and the sequence padded to eight: FAC, serie 2, sequence 15
		// gives 100200000015. invoiceNo shows the type, the last three digits of the zero-padded
		// serie and the sequence, so that document reads "FAC 002/15". Since the first digit is
		// never 0, no id is 0.
		Statement _s=rdbms.getConnection().createStatement();
		// Stored amounts are hundredths, quantities thousandths and discrate hundred-thousandths
		// of the tax rate. With amtsold 1230, no discount and discrate 23000: gross 12.30, net
		// round(12.30/1.23, 2) = 10.00, tax round(10.00 × 0.23, 2) = 2.30, taxpercentage 23.
		// Negative qtysold lines go to debitamount, positive ones to creditamount, both net of
		// tax. Status is A for CAN, N when the transaction voids another or is voided, else F for
		// FAC or one with an invoices row, else N.
		_result=
			_s.executeQuery(("SELECT ((CASE WHEN(hs.doctype = 'FAC') THEN '1' WHEN(hs.doctype = 'CRN') THEN '3' WHEN(hs.doctype = 'FRC') THEN '4' WHEN(hs.doctype = 'DEV') THEN '6'  WHEN(hs.doctype = 'EST') then '9'  ELSE '5' END) || lpad(hs.serie::text,3,'0') || lpad(hs.sequence::text,8,'0'))::bigint as id, null as taxregistrationnumber, hs.doctype || ' ' || substring( '000' || hs.serie, char_length('000' || hs.serie)-2) || '/' || hs.sequence as invoiceNo, case when hs.doctype='CAN' then 'A' else "
				+ "case when (select count(void_termnmbr) from transaction_hash@BUSINESS_DATE@  where void_termnmbr=hs.termnmbr and void_transnmbr=hs.transnmbr) > 0 then 'N' "
				+ "when (hs.void_transnmbr > 0 and hs.void_termnmbr > 0) then 'N'\telse case "
				+ "WHEN (inv.invnmbr is not NULL OR hs.doctype = 'FAC') THEN 'F' "
				+ "ELSE 'N' END end end as invoiceStatus, cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD')as date) as invoiceStatusDate, hs.hash as hash, '1' as hashcontrol, substring('@BUSINESS_DATE@', 5, 2)::int  as period, cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS') as timestamp) as invoiceDate, "
				+ "(CASE WHEN(hs.doctype = 'FAC') THEN 'FT' WHEN(hs.doctype = 'FRC') THEN 'VD' WHEN(hs.doctype = 'DEV') THEN 'TD' WHEN(hs.doctype = 'EST') THEN 'TD' ELSE 'TV' END) as invoiceType, 0::int as selfBillingIndicator, "
				+ "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + hs.timestamp * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS')as timestamp) as systementrydate, "
				+ "(CASE WHEN(hd.custnmbr is not null) THEN hd.custnmbr WHEN(hd.disc_custnmbr is not null) THEN hd.disc_custnmbr ELSE '999999990' END) as customerID, 'Desconhecido'::text as accountid, "
				+ "(CASE WHEN(inv.clientvatnmbr is not null AND inv.clientvatnmbr!=0) THEN inv.clientvatnmbr WHEN(hd.custnmbr is not null) THEN (select taxnumber::bigint from customer where custnmbr=hd.custnmbr) WHEN(hd.disc_custnmbr is not null) THEN (select taxnumber::bigint from customer where custnmbr=hd.disc_custnmbr) ELSE '999999990' END) as customerTaxID, " +
				"(CASE WHEN(inv.clientname is not null) THEN inv.clientname WHEN(hd.custnmbr is not null) THEN (select custname from customer where custnmbr=hd.custnmbr) WHEN(hd.disc_custnmbr is not null) THEN (select custname from customer where custnmbr=hd.disc_custnmbr) ELSE 'Consumidor final' END) as companyName, " +
				"(CASE WHEN(inv.clientaddr is not null) THEN inv.clientaddr WHEN(hd.custnmbr is not null) THEN (select caddr1 from customer where custnmbr=hd.custnmbr) WHEN(hd.disc_custnmbr is not null) THEN (select caddr1 from customer where custnmbr=hd.disc_custnmbr) ELSE 'Desconhecido' END) as addressDetail, "
				+ "(CASE WHEN(inv.zip_code is not null) THEN 'Desconhecido' WHEN(hd.custnmbr is not null) THEN (select caddr2 from customer where custnmbr=hd.custnmbr) WHEN(hd.disc_custnmbr is not null) THEN (select caddr2 from customer where custnmbr=hd.disc_custnmbr) ELSE 'Desconhecido' END) as city, "
				+ "CASE WHEN(inv.zip_code is not null) THEN ( case when length(inv.zip_code)<1 then 'Desconhecido' else inv.zip_code end ) WHEN(hd.custnmbr is not null) THEN ( case when (select length(caddr4) from customer where custnmbr=hd.custnmbr)<1 then 'Desconhecido' else (select caddr4 from customer where custnmbr=hd.custnmbr) end ) WHEN(hd.disc_custnmbr is not null) THEN ( case when (select length(caddr4) from customer where custnmbr=hd.disc_custnmbr)<1 then 'Desconhecido' else (select caddr4 from customer where custnmbr=hd.disc_custnmbr) end ) ELSE 'Desconhecido' END as postalCode, 'Desconhecido' as country, (select phone1 from customer where custnmbr=hd.disc_custnmbr) as telephone, (select phone2 from customer where custnmbr=hd.disc_custnmbr) as fax, "
				+ "(select cemail from customer where custnmbr=hd.disc_custnmbr) as email, "
				+ "sums.taxpayable as taxpayable,sums.net as nettotal, sums.gross as grosstotal, "
				+ "lines.*, "
				+ "case when hs.doctype='EST' and hs.void_transnmbr > 0 then (select doctype || ' ' || substring( '000' || serie, char_length('000' || serie)-2) || '/' || sequence from transaction_hash@BUSINESS_DATE@ ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr) else null end as originatingOn, "
				+ "case when hs.doctype='EST' and hs.void_transnmbr > 0 then (select cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + ths.timestamp * INTERVAL '1 second', 'YYYY-MM-DD')as date) from transaction_hash@BUSINESS_DATE@ ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr) else null end as orderDate, "
				+ "case when hs.doctype='CRN' then (select doctype || ' ' || substring( '000' || serie, char_length('000' || serie)-2) || '/' || sequence from transaction_hash@BUSINESS_DATE@ ths where ths.termnmbr=hs.void_termnmbr and ths.transnmbr=hs.void_transnmbr and ths.doctype='FAC') else null end as reference "
				+ "FROM transaction_hash@BUSINESS_DATE@ hs "
				+ "INNER JOIN ejheader@BUSINESS_DATE@ hd USING (termnmbr, transnmbr) "
				+ "inner join ( "
				+ "select i2.termnmbr as termnmbr,i2.transnmbr as transnmbr, abs(sum(((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float))::float as gross, "
				+ "abs(sum(round((((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float/((z.discrate::float/100000::float) + 1.0::float)::float)::numeric,2::int)::float))::float as net, "
				+ "abs(sum(round(((round((((i2.amtsold::float/100::float) - (i2.sumamtdisc::float/100::float))::float/((z.discrate::float/100000::float) + 1.0::float)::float)::numeric,2::int)::float) * (z.discrate::float/100000::float))::numeric,2::int)::float))::float as taxpayable "
				+ "from ejitem@BUSINESS_DATE@ i2 "
				+ "inner join (select distinct termnmbr,transnmbr from transaction_hash@BUSINESS_DATE@) th2 USING (termnmbr, transnmbr) "
				+ "inner join (select * from ejitemizer@BUSINESS_DATE@ where type=2) z on i2.transnmbr=z.transnmbr and i2.termnmbr=z.termnmbr and position('1' in cast(i2.itmz as varchar))=z.itmznmbr "
				+ "group by i2.termnmbr,i2.transnmbr "
				+ ") sums using (termnmbr,transnmbr) "
				+ "inner join ( "
					+ "select i.termnmbr as termnmbr,i.transnmbr as transnmbr,i.linenmbr as linenumber,i.plunmbr as productcode,'P' as productType,null as productgroup, i.pludesc as productDescription,i.plunmbr as productNumberCode, abs(i.qtysold::float/1000::float)::float as quantity, "
					+ "case when i.qtyunit=1 then 'KG' when i.qtyunit=2 then 'L' when i.qtyunit=3 then 'Unidade' else 'Unidade' end as unitofmeasure, "
					+ "round(((i.amtsold::float/100::float)::float/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float/(i.qtysold::float/1000::float)::float - round(((i.sumamtdisc::float/100::float)::float/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float/(i.qtysold::float/1000::float)::float as unitprice , "
					+ "cast(to_char(TIMESTAMP WITH TIME ZONE 'epoch' + i.datetime * INTERVAL '1 second', 'YYYY-MM-DD HH24:MI:SS') as timestamp) as taxpointdate, i.pludesc as description, case when i.qtysold < 0 then round(((abs(i.amtsold::float/100::float)::float - abs(i.sumamtdisc::float/100::float)::float)/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float else 0::float end as debitamount, case when i.qtysold > 0 then round(((abs(i.amtsold::float/100::float)::float - abs(i.sumamtdisc::float/100::float)::float)/((z.discrate::float/100000::float) + 1.0::float))::numeric,2::int)::float else 0::float end as creditamount, "
					+ "'IVA' as taxtype,'PT' as taxcountryregion,null as taxcode, "
					+ "z.discrate::float/1000::float as taxpercentage, null as taxamount,abs(i.sumamtdisc::float/100::float)::float as settlementamount,"
					+ "case when z.discrate=0 then (select poslitstext from poslitue where poslitsid=200 and locale='pt') || ' ' || (select poslitstext from poslitue where poslitsid=(200+z.itmznmbr)  and locale='pt') else null end as taxexemptionreason " 
					+ " from ejitem@BUSINESS_DATE@ i "
					+ "inner join (select * from ejitemizer@BUSINESS_DATE@ where type=2) z on i.transnmbr=z.transnmbr and i.termnmbr=z.termnmbr and position('1' in cast(i.itmz as varchar))=z.itmznmbr "
				+ ") lines USING (termnmbr, transnmbr) "
				+ "LEFT JOIN invoices@BUSINESS_DATE@ inv USING (termnmbr, transnmbr) "
				+ "WHERE (hd.functype IN (0, 3) AND (hd.saletype not in (1, 4, 9))) AND (substring(hd.salemod,4,1)=b'0' AND substring(hd.salemod,8,1)=b'0') and hs.doctype!='STO' ORDER BY id")
					.replaceAll("@BUSINESS_DATE@", businessdate));
			
      
		logger.leaveIn("getInvoicesAndLinesResultSet",_result);
		return _result;
	}
	
	// Rows come ordered by id, so those of one invoice come one after another; each pass takes an
	// invoice together with its lines.
	private void buildInvoices() throws DataGrabberException{
		logger.enterIn("buildInvoices");
		// _id starts at 0, which never matches a real id, so the first row always enters the loop.
		long _id=0;
		Invoice _model=null;
		index=0;
		models=new ArrayList<Invoice>();
		ResultSet _rs;
		try {
			// The finally block below closes the connection, so it is reopened here if found
			// closed.
			if(rdbms.getConnection().isClosed())
				rdbms.openConnection();
			_rs = getInvoicesAndLinesResultSet();
			// An empty result leaves models empty, so the first readModel returns false.
			if(_rs.next()){
				// getLinesFromResultSet leaves the cursor on the first row of the next invoice.
				// When rows run out, the cursor is after the last row, and that ends the loop.
				while(!_rs.isAfterLast() && _id!=_rs.getLong("id")){
					_id=_rs.getLong("id");
					_model=getInvoiceFromResultSet(_rs);
					_model.setLines(getLinesFromResultSet(_id, _rs));
					models.add(_model);
				}
			}	
		}catch (Exception e) {
			throw new DataGrabberException("@readModel",e);
		}finally {
			// Closing in finally frees the connection whether the build succeeded or failed; the
			// invoices are already in memory, so nothing later needs it. A SQLException here is
			// only logged, so it does not replace the build's own exception.
			try{
				if(!rdbms.getConnection().isClosed())
					rdbms.closeConnection();
			}catch (SQLException e) {
				logger.debug("not quite closing the connection!",e);
			}
		}
		logger.leaveIn("buildInvoices");
	}

	@Override
	public boolean readModel() throws DataGrabberException {
		logger.enter("readModel");
		boolean _result=false;
		// Each true return moves index on by one; past the end the current model is cleared, so
		// getModel then returns null. models is built only by init, so init must run first.
		if(index>=models.size()){
			model=null;
		}else{
			model=models.get(index++);
			_result=true;
		}
		logger.leave("readModel",_result);
		return _result;
	}
	
	/**
	 * Expects the cursor on the first row of invoice _id, so the list holds at least one line. It
	 * stops on the first row with another id, or after the last row when no rows remain.
	 */
	private List<Line> getLinesFromResultSet(long _id, ResultSet _r) throws SQLException, RDBMSConnectionException{
		logger.enterIn("getLinesFromResultSet");
		List<Line> _result=new ArrayList<Line>();
		// Each row of the same id adds one Line; the last row read is left current, so the caller
		// finds the next invoice's first row without another next().
		while(_id==_r.getLong("id")){
			_result.add(getLineFromResultSet(_r));
			if(!_r.next())break;
		}
		logger.leaveIn("getLinesFromResultSet",_result);
		return _result;
	}

	@Override
	public Invoice getModel() {
		// Returns the same object on repeated calls until readModel moves on.
		logger.enter("getModel");
		logger.leave("getModel",model);
		return model;
	}

	private Properties getRDBMSProps(){
		logger.enterIn("getRDBMSProps");
		String _key=null;
		String _val=null;
		Properties _result=new Properties();
		Iterator<String>_it=context.keySet().iterator();
		while(_it.hasNext()){
			_key=_it.next();
			// Only keys with the source prefix are copied, with that prefix swapped for the one
			// the factory reads: the source prefix followed by "port" becomes the RDBMS prefix
			// followed by "port". Their values must be Strings, or the cast throws.
			if(_key.startsWith(Keys.SOURCE_RDBMS_KEY_PREFIX.getName())){
				_val=(String)context.get(_key);
				_key= Keys.RDBMS_KEY_PREFIX.getName()+ _key.substring(Keys.SOURCE_RDBMS_KEY_PREFIX.getName().length());
				_result.put(_key, _val);
			}
		}
		logger.leaveIn("getRDBMSProps",_result);
		return _result;
	}
	
	/**
	 * Reads only document-level columns from the current row without moving the cursor, so
	 * getLinesFromResultSet can start on that same row. JDBC matches column labels without regard
	 * to case, so names such as hashControl find the query's lower-case aliases.
	 */
	private Invoice getInvoiceFromResultSet(ResultSet _r) throws SQLException{
		logger.enterIn("getInvoiceFromResultSet",new Object[]{_r});
		Invoice _result=new Invoice();
		_result.setId(_r.getLong("id"));
		// The query selects null here, and getInt turns SQL null into 0.
		_result.setTaxRegistrationNumber(_r.getInt("taxRegistrationNumber"));
		_result.setInvoiceNo(_r.getString("invoiceNo"));
		_result.setInvoiceStatus(_r.getString("invoiceStatus"));
		_result.setInvoiceStatusDate(new SimpleDate(_r.getDate("invoiceStatusDate")).toDate());
		_result.setHash(_r.getString("hash"));
		_result.setHashControl(_r.getString("hashControl"));
		_result.setPeriod(_r.getInt("period"));
		_result.setInvoiceDate(_r.getTimestamp("invoiceDate"));
		_result.setInvoiceType(_r.getString("invoiceType"));
		_result.setSelfBillingIndicator(_r.getInt("selfBillingIndicator"));
		_result.setSystemEntryDate(_r.getTimestamp("systemEntryDate"));
		_result.setCustomerID(_r.getString("customerID"));
		_result.setAccountID(_r.getString("accountID"));
		_result.setCustomerTaxID(_r.getString("customerTaxID"));
		_result.setCompanyName(_r.getString("companyName"));
		_result.setAddressDetail(_r.getString("addressDetail"));
		_result.setCity(_r.getString("city"));
		_result.setPostalCode(_r.getString("postalCode"));
		_result.setCountry(_r.getString("country"));
		_result.setTaxPayable(_r.getDouble("taxPayable"));
		_result.setNetTotal(_r.getDouble("netTotal"));
		_result.setGrossTotal(_r.getDouble("grossTotal"));
		_result.setTelephone(_r.getString("telephone"));
		_result.setFax(_r.getString("fax"));
		_result.setEmail(_r.getString("email"));
		logger.leaveIn("getInvoiceFromResultSet",_result);
		return _result;
	} 
	
	/**
	 * invoice_id copies the row's id, tying each line to the invoice built from the same rows.
	 */
	private Line getLineFromResultSet(ResultSet _r) throws SQLException{
		logger.enterIn("getLineFromResultSet",new Object[]{_r});
		Line _result=new Line();
		_result.setInvoice_id(_r.getLong("id"));
		_result.setLineNumber(_r.getInt("lineNumber"));
		_result.setProductCode(_r.getString("productCode"));
		_result.setProductType(_r.getString("productType"));
		// Optional columns are copied only when not null, leaving the Line's own default
		// otherwise; taxCode and taxAmount are always null in the query and arrive as null and 0.
		if(null!=_r.getString("productGroup")){
			_result.setProductGroup(_r.getString("productGroup"));
		}
		_result.setProductDescription(_r.getString("productDescription"));
		_result.setProductNumberCode(_r.getString("productNumberCode"));
		_result.setQuantity(_r.getDouble("quantity"));
		_result.setUnitOfMeasure(_r.getString("unitOfMeasure"));
		_result.setUnitPrice(_r.getDouble("unitPrice"));
		_result.setTaxPointDate(new SimpleDate(_r.getDate("taxPointDate")).toDate());
		_result.setDescription(_r.getString("description"));
		_result.setDebitAmount(_r.getDouble("debitAmount"));
		_result.setCreditAmount(_r.getDouble("creditAmount"));
		_result.setTaxType(_r.getString("taxType"));
		_result.setTaxCountryRegion(_r.getString("taxCountryRegion"));
		_result.setTaxCode(_r.getString("taxCode"));
		_result.setTaxPercentage(_r.getDouble("taxPercentage"));
		_result.setTaxAmount(_r.getDouble("taxAmount"));
		_result.setSettlementAmount(_r.getDouble("settlementAmount"));
		if(null!=_r.getString("taxExemptionReason")){
			_result.setTaxExemptionReason(_r.getString("taxExemptionReason"));
		}
		// The query fills originatingOn and orderDate only for an EST that voids another
		// transaction, and reference only for a CRN whose voided transaction is a FAC.
		if(null!=_r.getString("originatingOn")){
			_result.setOriginatingOn(_r.getString("originatingOn"));
		}
		if(null!=_r.getDate("orderDate")){
			_result.setOrderDate(_r.getDate("orderDate"));
		}
		if(null!=_r.getString("reference")){
			_result.setReference(_r.getString("reference"));
		}
		logger.leaveIn("getLineFromResultSet",_result);
		return _result;
	} 
	
	
}
