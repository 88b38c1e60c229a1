/*
 * Builds a Standard Audit File for Tax XML document for the Portuguese schema from database
 * tables, for invoices and lines in a date range, and writes it to a file. createXML drives the
 * whole run: it opens a database connection through init, using properties that getRDBMSProps
 * copies from the context, and opens the output file through initWriter. It then rewrites the
 * saft_header row from context values and streams Header, MasterFiles and SourceDocuments in that
 * order, each section coming from one private method that runs its own query. Each section method
 * closes its own statement and result set and wraps failures in SaftXMLCreationException. The
 * shared state is the context, set once in the constructor, and the output stream field, which
 * initWriter sets and createXML closes.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.tplinux;

import com.quabelor.pt.labs.commons.exceptions.InitializationException;
import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.commons.misc.SimpleDate;
import com.quabelor.pt.labs.commons.rdbms.AbstractRDBMSFactory;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSFactoryInterface;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.HeaderUpdateSaftXmlException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftXMLCreationException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftXMLWriter;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;
import com.quabelor.pt.labs.wnlegalpt.util.SaftXMLElements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.chain.Context;

public class SaftXMLWriterImpl
  implements SaftXMLWriter
{
  /**
   * Static logger, written to only by getRDBMSProps in this class.
   */
  private static LoggerInterface logger = LoggerFactory.getInstance().getLogger (SaftXMLWriterImpl.class);
  /**
   * Source of every header value and database property, read by updateHeader and getRDBMSProps
   * under the names from Keys.
   */
  private Context context = null;
  /**
   * File stream that initWriter opens and createXML's finally block closes and clears; as an
   * instance field it is shared by every call on the same object.
   */
  private FileOutputStream output = null;
  /**
   * Default namespace of the document, also used as the first half of the xsi:schemaLocation pair.
   */
  private static String NAMESPACE = "urn:OECD:StandardAuditFile-Tax:PT_1.01_01";

  /**
   * Only stores the context; no file or database work happens until createXML.
   */
  public SaftXMLWriterImpl (Context _context)
  {
    this.context = _context;
  }

  /**
   * Writes the whole file in one pass; any failure, including one from a section method that is
   * already a SaftXMLCreationException, is wrapped in a new SaftXMLCreationException, and the
   * connection and file are still closed.
   */
  @Override
  public void createXML (Date _from, Date _to, String _filepath) throws SaftXMLCreationException
  {
    RDBMSInterface _rdbms = null;
    XMLStreamWriter _writer = null;
    try
    {
      // The connection is opened before the file, so a database setup failure leaves no output
      // file created or truncated.
      _rdbms = init ();
      _writer = initWriter (_filepath);

      // Must run before doHeader, which reads back the saft_header row inserted here.
      updateHeader (_rdbms, _from, _to);

      // The namespace declarations are written as plain attributes named xmlns and xmlns:xsi, and
      // element names carry no prefix, so the writer itself keeps no namespace bindings.
      _writer.writeStartDocument ("UTF-8", "1.0");
      _writer.writeStartElement (SaftXMLElements.AuditFile.getName ());
      _writer.writeAttribute ("xmlns", NAMESPACE);
      _writer.writeAttribute ("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
      _writer.writeAttribute ("xsi:schemaLocation", NAMESPACE + " SAFTPT_1_01.xsd");

      doHeader (_writer, _rdbms, _from, _to);

      // MasterFiles stays open through customers, products and the tax table; the first end
      // element below closes TaxTable and the second closes MasterFiles.
      _writer.writeStartElement (SaftXMLElements.MasterFiles.getName ());
      doCustomers (_writer, _rdbms, _from, _to);
      doProducts (_writer, _rdbms, _from, _to);

      _writer.writeStartElement (SaftXMLElements.TaxTable.getName ());
      doTaxTableEntries (_writer, _rdbms, _from, _to);
      _writer.writeEndElement ();
      _writer.writeEndElement ();

      _writer.writeStartElement (SaftXMLElements.SourceDocuments.getName ());

      // SalesInvoices holds the totals block first, then every Invoice; the next three end
      // elements close SalesInvoices, SourceDocuments and AuditFile in that order.
      _writer.writeStartElement (SaftXMLElements.SalesInvoices.getName ());
      doTotals (_writer, _rdbms, _from, _to);
      doInvoices (_writer, _rdbms, _from, _to);
      _writer.writeEndElement ();

      _writer.writeEndElement ();
      _writer.writeEndElement ();

      // writeEndDocument also closes any start tags still open.
      _writer.writeEndDocument ();

      // Pushes buffered XML to the file stream before the finally block closes the writer and
      // stream.
      _writer.flush ();
    } catch (InitializationException _e) {
      throw new SaftXMLCreationException (_e);
    } catch (Exception _e) {
      throw new SaftXMLCreationException (_e);
    } finally {
      // Cleanup errors are only printed, so they never replace the exception already being thrown
      // from the try block.
      if (null != _rdbms) {
        if (_rdbms.isConnectionOpen ()) {
          try {
            _rdbms.closeConnection ();
          } catch (SQLException _e) {
            _e.printStackTrace ();
          }
        }
        _rdbms = null;
      }
      if (null != _writer)
        try {
          _writer.close ();
        } catch (XMLStreamException _e) {
          _e.printStackTrace ();
        }
      // The writer's close leaves the file it writes to open.
      if (null != output)
        try {
          output.close ();
        } catch (IOException _e) {
          _e.printStackTrace ();
        }
      // Cleared so the next createXML call starts without a stale stream.
      output = null;
    }
  }

  /**
   * Writes one Customer element for each distinct row of invoices dated from _from to _to, both
   * ends inclusive. CustomerID and CustomerTaxID both come from customertaxid, and a null
   * accountid becomes the literal 'Desconhecido'. Each correlated subquery takes its field from
   * one invoice row of that tax ID in the range (limit 1), so the name and address come from any
   * one of that customer's invoices. DISTINCT also covers accountid and selfbillingindicator, so a
   * tax ID whose invoices differ in those values produces more than one Customer element.
   */
  private void doCustomers(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException {
    PreparedStatement _s = null;
    ResultSet _r = null;
    try
    {
      _s = _rdbms.getConnection().prepareStatement("select distinct i.customertaxid as customerid ," +
        "case when i.accountid is null then 'Desconhecido' else i.accountid end as AccountID, " +
        "i.customertaxid as customertaxid," +
        "(select companyname from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as CompanyName," +
        "(select AddressDetail from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as AddressDetail, " +
        "(select City from saft_invoice  where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as City, " +
        "(select PostalCode from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as PostalCode, " +
        "(select Country from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Country, " +
        "(select Telephone from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Telephone, " +
        "(select Fax from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Fax, " +
        "(select Email from saft_invoice where customertaxid=i.customertaxid and invoicedate >= ? and invoicedate <= ? limit 1) as Email, " +
        "i.selfbillingindicator from saft_invoice i where i.invoicedate >= ? and i.invoicedate <= ?");

      // Eighteen placeholders: subquery k uses 2k-1 for the start and 2k for the end, so the
      // eighth (Email) uses 15 and 16, and the outer where clause uses 17 and 18. Every odd index
      // takes _from and every even index takes _to.
      SimpleDate _sdFrom = new SimpleDate(_from);
      SimpleDate _sdTo = new SimpleDate(_to);
      _s.setDate(1, _sdFrom.toSQLDate());
      _s.setDate(2, _sdTo.toSQLDate());
      _s.setDate(3, _sdFrom.toSQLDate());
      _s.setDate(4, _sdTo.toSQLDate());
      _s.setDate(5, _sdFrom.toSQLDate());
      _s.setDate(6, _sdTo.toSQLDate());
      _s.setDate(7, _sdFrom.toSQLDate());
      _s.setDate(8, _sdTo.toSQLDate());
      _s.setDate(9, _sdFrom.toSQLDate());
      _s.setDate(10, _sdTo.toSQLDate());
      _s.setDate(11, _sdFrom.toSQLDate());
      _s.setDate(12, _sdTo.toSQLDate());
      _s.setDate(13, _sdFrom.toSQLDate());
      _s.setDate(14, _sdTo.toSQLDate());
      _s.setDate(15, _sdFrom.toSQLDate());
      _s.setDate(16, _sdTo.toSQLDate());
      _s.setDate(17, _sdFrom.toSQLDate());
      _s.setDate(18, _sdTo.toSQLDate());

      _r = _s.executeQuery();
      while (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.Customer.getName());

        _writer.writeStartElement(SaftXMLElements.CustomerID.getName());
        _writer.writeCharacters(_r.getString(1));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.AccountID.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CustomerTaxID.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CompanyName.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        // BillingAddress groups columns 5 to 8 of the row.
        _writer.writeStartElement(SaftXMLElements.BillingAddress.getName());

        _writer.writeStartElement(SaftXMLElements.AddressDetail.getName());
        _writer.writeCharacters(_r.getString(5));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.City.getName());
        _writer.writeCharacters(_r.getString(6));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.PostalCode.getName());
        _writer.writeCharacters(_r.getString(7));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.Country.getName());
        _writer.writeCharacters(_r.getString(8));
        _writer.writeEndElement();

        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.SelfBillingIndicator.getName());
        // Column 12 is selfbillingindicator, the last column selected; getInt turns a SQL NULL
        // into 0, so the element then reads 0.
        _writer.writeCharacters(String.valueOf(_r.getInt(12)));
        _writer.writeEndElement();

        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes one Product element for each distinct combination of productcode, producttype and
   * productnumbercode among lines whose taxpointdate falls in the range. Lines are filtered by
   * taxpointdate here, not by invoice date as customers and invoices are. The description comes
   * from one matching line of that product code (limit 1), so codes with differing descriptions
   * still give one description per row.
   */
  private void doProducts(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException
  {
    PreparedStatement _s = null;
    ResultSet _r = null;
    try
    {
      _s = _rdbms.getConnection().prepareStatement("select  p1.pt1 as ProductType," +
        "p1.pc1 as ProductCode, " +
        "(select distinct ProductDescription from saft_line where productcode=p1.pc1 and taxpointdate >= ? and taxpointdate <= ? limit 1 ) as ProductDescription," +
        "p1.pnc1 as ProductNumberCode from (select distinct productcode as pc1,producttype as pt1,productnumbercode as pnc1 from saft_line where taxpointdate >= ? and taxpointdate <= ?)p1");

      SimpleDate _sdFrom = new SimpleDate(_from);
      SimpleDate _sdTo = new SimpleDate(_to);
      // Placeholders 1 and 2 bound the description subquery and 3 and 4 bound the derived table
      // p1.
      _s.setDate(1, _sdFrom.toSQLDate());
      _s.setDate(2, _sdTo.toSQLDate());
      _s.setDate(3, _sdFrom.toSQLDate());
      _s.setDate(4, _sdTo.toSQLDate());
      _r = _s.executeQuery();
      while (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.Product.getName());

        _writer.writeStartElement(SaftXMLElements.ProductType.getName());
        _writer.writeCharacters(_r.getString(1));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductCode.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductDescription.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductNumberCode.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes the TaxTableEntry elements. The query keeps rows whose expiration date equals the
   * earliest expiration date on or after _from, plus every row with no expiration date. For
   * example, with rows expiring on D1 and D2 (D1 earlier) and _from after D1 but not after D2,
   * only the D2 rows and the null rows are returned. If no row expires on or after _from, min()
   * yields null, the equality never holds, and only rows with no expiration date remain. For code
   * 'OUT' the percentage is forced to the text '0'; otherwise it is the stored value cast to
   * varchar(6).
   */
  private void doTaxTableEntries(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException
  {
    PreparedStatement _s = null;
    ResultSet _r = null;
    try
    {
      _s = _rdbms.getConnection().prepareStatement("select TaxType,TaxCountryRegion,TaxCode,Description, TaxExpirationDate, case when taxcode='OUT' then '0' else TaxPercentage::varchar(6) end AS TaxPercentage,TaxAmount\t" +
        "from saft_tax where TaxExpirationDate=(select min(taxexpirationdate) as taxexpirationdate from saft_tax where taxexpirationdate>=?) or TaxExpirationDate is null");

      SimpleDate _sdFrom = new SimpleDate(_from);
      _s.setDate(1, _sdFrom.toSQLDate());
      _r = _s.executeQuery();
      while (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.TaxTableEntry.getName());

        _writer.writeStartElement(SaftXMLElements.TaxType.getName());
        _writer.writeCharacters(_r.getString(1));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxCountryRegion.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxCode.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.Description.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        // TaxExpirationDate is written only for rows that have one, as the string form the driver
        // gives for that column.
        if (null != _r.getString(5)) {
          _writer.writeStartElement(SaftXMLElements.TaxExpirationDate.getName());
          _writer.writeCharacters(_r.getString(5));
          _writer.writeEndElement();
        }

        _writer.writeStartElement(SaftXMLElements.TaxPercentage.getName());
        _writer.writeCharacters(_r.getString(6));
        _writer.writeEndElement();

        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes the NumberOfEntries, TotalDebit and TotalCredit control values of SalesInvoices.
   * NumberOfEntries counts invoice rows, while the two totals sum line amounts over the same set
   * of invoices. doInvoices applies no status filter, so the count can be lower than the number of
   * Invoice elements written.
   */
  private void doTotals(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException {
    PreparedStatement _s = null;
    ResultSet _r = null;
    try
    {
      // Counts and sums only invoices whose status is neither 'A' nor 'F'. The same invoice filter
      // appears three times, so change all three together. With no matching invoices the count is
      // 0 and both sums are 0.
      _s = _rdbms.getConnection().prepareStatement("select count (id) as NumberOfEntries, ( select " +
        "cast(coalesce(sum(l.DebitAmount),0)as varchar(20))" +
        " from saft_invoice i inner join saft_line l on i.id=l.invoice_id where i.InvoiceStatus not in ('A','F') and i.invoicedate >= ? and i.invoicedate <= ? )as TotalDebit, " +
        "( select cast(coalesce(sum(l.CreditAmount),0) as varchar(20))" +
        " from saft_invoice i inner join saft_line l on i.id=l.invoice_id where i.InvoiceStatus not in ('A','F') and i.invoicedate >= ? and i.invoicedate <= ? )as TotalCredit " +
        "from saft_invoice where InvoiceStatus not in ('A','F') and invoicedate >= ? and invoicedate <= ?");

      SimpleDate _sdFrom = new SimpleDate(_from);
      SimpleDate _sdTo = new SimpleDate(_to);
      // Placeholders 1 and 2 belong to the debit subquery, 3 and 4 to the credit subquery, and 5
      // and 6 to the outer count.
      _s.setDate(1, _sdFrom.toSQLDate());
      _s.setDate(2, _sdTo.toSQLDate());
      _s.setDate(3, _sdFrom.toSQLDate());
      _s.setDate(4, _sdTo.toSQLDate());
      _s.setDate(5, _sdFrom.toSQLDate());
      _s.setDate(6, _sdTo.toSQLDate());
      _r = _s.executeQuery();
      // An aggregate query without GROUP BY returns exactly one row, so this branch runs even when
      // no invoice matches.
      if (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.NumberOfEntries.getName());
        // count() is read with getLong and written as plain digits; the two sums arrive already as
        // varchar text from the database cast.
        _writer.writeCharacters(String.valueOf(_r.getLong(1)));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TotalDebit.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TotalCredit.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes the Line elements of the invoice whose id is _id, in whatever order the database
   * returns them, since the query has no ORDER BY. The database rounds the amounts to four
   * decimals and casts them to text; for example, a UnitPrice of 3.5 arrives as "3.5000". Columns
   * 18 to 20 (originatingOn, orderDate, reference) decide the optional OrderReferences and
   * References blocks. The writes follow a fixed element sequence, so moving a block reorders the
   * output.
   */
  private void doLines(XMLStreamWriter _writer, RDBMSInterface _rdbms, long _id)
    throws SaftXMLCreationException
  {
    PreparedStatement _s = null;
    ResultSet _r = null;
    try
    {
      // Debit and credit are exclusive: when DebitAmount is above 0 only DebitAmount is set,
      // otherwise only CreditAmount is. For example, debit 0 and credit 12.5 give CreditAmount
      // "12.5000" and no DebitAmount. TaxAmount is kept only for TaxType 'IS', and
      // SettlementAmount only when it is above 0.
      _s = _rdbms.getConnection().prepareStatement("select LineNumber, ProductCode, ProductDescription," +
        "cast(Quantity as varchar(8)) as Quantity , UnitOfMeasure, cast(round(UnitPrice::numeric,4::integer) as varchar(12)) as UnitPrice ,TaxPointDate," +
        "Description,case when DebitAmount>0 then cast(round(DebitAmount::numeric,4::integer) as varchar(20)) else null end as DebitAmount," +
        " case when DebitAmount>0 then null else cast(round(CreditAmount::numeric,4::integer) as varchar(20)) end as CreditAmount, " +
        " TaxType,TaxCountryRegion,saft_getTaxCode(TaxPointDate,TaxCountryRegion,TaxPercentage) as TaxCode," +
        " cast(TaxPercentage as varchar(10)) as TaxPercentage,case when TaxType='IS' then TaxAmount " +
        "else null end as TaxAmount,TaxExemptionReason," +
        " case when SettlementAmount>0 then cast(round(SettlementAmount::numeric,4::integer) as varchar(20))" +
        " else null end as SettlementAmount , originatingOn, orderDate , reference" +
        " from saft_line " +
        " where saft_line.invoice_id=?");
      _s.setLong(1, _id);
      _r = _s.executeQuery();
      while (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.Line.getName());

        _writer.writeStartElement(SaftXMLElements.LineNumber.getName());
        _writer.writeCharacters(String.valueOf(_r.getInt(1)));
        _writer.writeEndElement();

        // OrderReferences is written only when originatingOn is present; OrderDate inside it is
        // added only when orderDate is also not null.
        if (null != _r.getString(18)) {
          _writer.writeStartElement(SaftXMLElements.OrderReferences.getName());

          _writer.writeStartElement(SaftXMLElements.OriginatingOn.getName());
          _writer.writeCharacters(_r.getString(18));
          _writer.writeEndElement();

          if (null != _r.getDate(19)) {
            SimpleDate _sd = new SimpleDate(_r.getDate(19));
            // Dates are formatted yyyy-MM-dd in the JVM's default time zone.
            SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
            _writer.writeStartElement(SaftXMLElements.OrderDate.getName());
            _writer.writeCharacters(_sdf.format(_sd.toDate()));
            _writer.writeEndElement();
          }

          _writer.writeEndElement();
        }

        _writer.writeStartElement(SaftXMLElements.ProductCode.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductDescription.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.Quantity.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.UnitOfMeasure.getName());
        _writer.writeCharacters(_r.getString(5));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.UnitPrice.getName());
        _writer.writeCharacters(_r.getString(6));
        _writer.writeEndElement();

        SimpleDate _sd = new SimpleDate(_r.getDate(7));
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
        _writer.writeStartElement(SaftXMLElements.TaxPointDate.getName());
        _writer.writeCharacters(_sdf.format(_sd.toDate()));
        _writer.writeEndElement();

        // A non-null reference column produces three nested elements, References, CreditNote and
        // Reference, which the next three end elements close from the inside out.
        if (null != _r.getString(20)) {
          _writer.writeStartElement(SaftXMLElements.References.getName());

          _writer.writeStartElement(SaftXMLElements.CreditNote.getName());

          _writer.writeStartElement(SaftXMLElements.Reference.getName());
          _writer.writeCharacters(_r.getString(20));
          _writer.writeEndElement();

          _writer.writeEndElement();
          _writer.writeEndElement();
        }

        _writer.writeStartElement(SaftXMLElements.Description.getName());
        _writer.writeCharacters(_r.getString(8));
        _writer.writeEndElement();

        // DebitAmount and CreditAmount are omitted when the query made them null, so each line
        // carries at most one of the two.
        if (null != _r.getString(9)) {
          _writer.writeStartElement(SaftXMLElements.DebitAmount.getName());
          _writer.writeCharacters(_r.getString(9));
          _writer.writeEndElement();
        }

        if (null != _r.getString(10)) {
          _writer.writeStartElement(SaftXMLElements.CreditAmount.getName());
          _writer.writeCharacters(_r.getString(10));
          _writer.writeEndElement();
        }

        // Tax groups columns 11 to 15 and is closed before the optional exemption reason and
        // settlement amount.
        _writer.writeStartElement(SaftXMLElements.Tax.getName());

        _writer.writeStartElement(SaftXMLElements.TaxType.getName());
        _writer.writeCharacters(_r.getString(11));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxCountryRegion.getName());
        _writer.writeCharacters(_r.getString(12));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxCode.getName());
        _writer.writeCharacters(_r.getString(13));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxPercentage.getName());
        _writer.writeCharacters(_r.getString(14));
        _writer.writeEndElement();

        // getDouble returns 0 for SQL NULL, so this single check skips both non-'IS' rows and
        // amounts that are zero or negative. String.valueOf gives Java's double text, for example
        // "1.5", not the four-decimal form the other amounts use.
        if (0.0D < _r.getDouble(15)) {
          _writer.writeStartElement(SaftXMLElements.TaxAmount.getName());
          _writer.writeCharacters(String.valueOf(_r.getDouble(15)));
          _writer.writeEndElement();
        }

        _writer.writeEndElement();

        if (null != _r.getString(16)) {
          _writer.writeStartElement(SaftXMLElements.TaxExemptionReason.getName());
          _writer.writeCharacters(_r.getString(16));
          _writer.writeEndElement();
        }

        if (null != _r.getString(17)) {
          _writer.writeStartElement(SaftXMLElements.SettlementAmount.getName());
          _writer.writeCharacters(_r.getString(17));
          _writer.writeEndElement();
        }

        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes one Invoice element for every invoice dated in the range, whatever its status, ordered
   * by date and then by invoice number. Each invoice's header fields are written first, then its
   * lines through doLines, and then DocumentTotals from columns 10 to 12. doLines runs its own
   * prepared statement on the same connection while this result set is still open and being
   * iterated.
   */
  private void doInvoices(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException
  {
    PreparedStatement _s = null;
    ResultSet _r = null;
    long _id = 0L;
    try
    {
      _s = _rdbms.getConnection().prepareStatement("select InvoiceNo,InvoiceStatus,Hash,HashControl,InvoiceDate,InvoiceType,SelfBillingIndicator, SystemEntryDate,CustomerID," +
        "cast(TaxPayable as varchar(12)) as TaxPayable, cast(NetTotal as varchar(12)) as NetTotal, cast(GrossTotal as varchar(12)) as GrossTotal, id from saft_invoice " +
        " where invoicedate >= ? and invoicedate <= ? order by invoicedate,invoiceNo");

      SimpleDate _sdFrom = new SimpleDate(_from);
      SimpleDate _sdTo = new SimpleDate(_to);
      _s.setDate(1, _sdFrom.toSQLDate());
      _s.setDate(2, _sdTo.toSQLDate());
      _r = _s.executeQuery();
      while (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.Invoice.getName());

        _writer.writeStartElement(SaftXMLElements.InvoiceNo.getName());
        _writer.writeCharacters(_r.getString(1));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.InvoiceStatus.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.Hash.getName());
        _writer.writeCharacters(_r.getString(3));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.HashControl.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        // InvoiceDate is the date part only, formatted yyyy-MM-dd.
        SimpleDate _sd = new SimpleDate(_r.getDate(5));
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
        _writer.writeStartElement(SaftXMLElements.InvoiceDate.getName());
        _writer.writeCharacters(_sdf.format(_sd.toDate()));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.InvoiceType.getName());
        _writer.writeCharacters(_r.getString(6));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.SelfBillingIndicator.getName());
        _writer.writeCharacters(String.valueOf(_r.getInt(7)));
        _writer.writeEndElement();

        // SystemEntryDate joins the date part of column 8 with the 24-hour time of the same column
        // read as a timestamp, separated by 'T'. For example, an entry at 14:05:09 gives the day's
        // yyyy-MM-dd text followed by "T14:05:09".
        SimpleDate _sd2 = new SimpleDate(_r.getDate(8));
        Timestamp _ts = _r.getTimestamp(8);
        SimpleDateFormat _sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat _sdf3 = new SimpleDateFormat("HH:mm:ss");
        _writer.writeStartElement(SaftXMLElements.SystemEntryDate.getName());
        _writer.writeCharacters(_sdf2.format(_sd2.toDate()) + "T" + _sdf3.format(_ts));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CustomerID.getName());
        _writer.writeCharacters(_r.getString(9));
        _writer.writeEndElement();

        // Column 13 is saft_invoice.id, the key that doLines matches against saft_line.invoice_id;
        // the lines must be written between CustomerID and DocumentTotals.
        _id = _r.getLong(13);
        doLines(_writer, _rdbms, _id);

        _writer.writeStartElement(SaftXMLElements.DocumentTotals.getName());

        _writer.writeStartElement(SaftXMLElements.TaxPayable.getName());
        _writer.writeCharacters(_r.getString(10));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.NetTotal.getName());
        _writer.writeCharacters(_r.getString(11));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.GrossTotal.getName());
        _writer.writeCharacters(_r.getString(12));
        _writer.writeEndElement();

        _writer.writeEndElement();

        _writer.writeEndElement();
      }
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Writes the Header element from the saft_header row that updateHeader has just replaced. Only
   * the first row is read. If the table is empty, an empty Header element is still written.
   * TaxRegistrationNumber and FiscalYear are read with getInt and written as plain digits, and the
   * three dates are formatted yyyy-MM-dd with one shared formatter.
   */
  private void doHeader(XMLStreamWriter _writer, RDBMSInterface _rdbms, Date _from, Date _to)
    throws SaftXMLCreationException {
    Statement _s = null;
    ResultSet _r = null;
    try
    {
      _s = _rdbms.getConnection().createStatement();

      _r = _s.executeQuery("select AuditFileVersion,CompanyID, TaxRegistrationNumber,TaxAccountingBasis,CompanyName, AddressDetail,City," +
        "PostalCode,Country, FiscalYear,StartDate,EndDate,CurrencyCode,DateCreated, TaxEntity,ProductCompanyTaxID,SoftwareCertificateNumber,ProductID,ProductVersion from saft_header");

      _writer.writeStartElement(SaftXMLElements.Header.getName());
      if (_r.next()) {
        _writer.writeStartElement(SaftXMLElements.AuditFileVersion.getName());
        _writer.writeCharacters(_r.getString(1));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CompanyID.getName());
        _writer.writeCharacters(_r.getString(2));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxRegistrationNumber.getName());
        _writer.writeCharacters(String.valueOf(_r.getInt(3)));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxAccountingBasis.getName());
        _writer.writeCharacters(_r.getString(4));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CompanyName.getName());
        _writer.writeCharacters(_r.getString(5));
        _writer.writeEndElement();

        // CompanyAddress wraps columns 6 to 9 and is closed right after Country.
        _writer.writeStartElement(SaftXMLElements.CompanyAddress.getName());
        _writer.writeStartElement(SaftXMLElements.AddressDetail.getName());
        _writer.writeCharacters(_r.getString(6));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.City.getName());
        _writer.writeCharacters(_r.getString(7));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.PostalCode.getName());
        _writer.writeCharacters(_r.getString(8));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.Country.getName());
        _writer.writeCharacters(_r.getString(9));
        _writer.writeEndElement();
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.FiscalYear.getName());
        _writer.writeCharacters(String.valueOf(_r.getInt(10)));
        _writer.writeEndElement();
        SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDate _sds = new SimpleDate(_r.getDate(11));
        _writer.writeStartElement(SaftXMLElements.StartDate.getName());
        _writer.writeCharacters(_sdf.format(_sds.toDate()));
        _writer.writeEndElement();

        SimpleDate _sde = new SimpleDate(_r.getDate(12));
        _writer.writeStartElement(SaftXMLElements.EndDate.getName());
        _writer.writeCharacters(_sdf.format(_sde.toDate()));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.CurrencyCode.getName());
        _writer.writeCharacters(_r.getString(13));
        _writer.writeEndElement();
        SimpleDate _sdc = new SimpleDate(_r.getDate(14));
        _writer.writeStartElement(SaftXMLElements.DateCreated.getName());
        _writer.writeCharacters(_sdf.format(_sdc.toDate()));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.TaxEntity.getName());
        _writer.writeCharacters(_r.getString(15));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductCompanyTaxID.getName());
        _writer.writeCharacters(_r.getString(16));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.SoftwareCertificateNumber.getName());
        _writer.writeCharacters(_r.getString(17));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductID.getName());
        _writer.writeCharacters(_r.getString(18));
        _writer.writeEndElement();

        _writer.writeStartElement(SaftXMLElements.ProductVersion.getName());
        _writer.writeCharacters(_r.getString(19));
        _writer.writeEndElement();
      }

      _writer.writeEndElement();
    } catch (Exception _e) {
      throw new SaftXMLCreationException(_e);
    } finally {
      if (null != _r) {
        try {
          _r.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _r = null;
      }
      if (null != _s)
        try {
          _s.close();
        } catch (Exception _e2) {
          _e2.printStackTrace();
        }
        _s = null;
    }
  }

  /**
   * Replaces the saft_header contents with a single row: it first deletes all rows, then inserts
   * values taken from the context plus dates derived from the arguments. Every context value is
   * cast to String, so a value of another type fails with ClassCastException, which is wrapped in
   * HeaderUpdateSaftXmlException. Failures here reach createXML's general catch and end the run
   * before any XML is written.
   */
  private void updateHeader(RDBMSInterface _rdbms, Date _from, Date _to)
    throws HeaderUpdateSaftXmlException
  {
    Statement _s = null;
    PreparedStatement _ps = null;
    try
    {
      _s = _rdbms.getConnection().createStatement();
      _s.executeUpdate("delete from saft_header");

      _ps = _rdbms.getConnection().prepareStatement("insert into saft_header(AuditFileVersion,CompanyID,TaxRegistrationNumber," +
        "TaxAccountingBasis,CompanyName,AddressDetail,City,PostalCode,Country,FiscalYear,StartDate,EndDate,CurrencyCode," +
        "DateCreated,TaxEntity,ProductCompanyTaxID,SoftwareCertificateNumber,ProductID,ProductVersion,Telephone,Fax,Email,Website)" +
        "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

      _ps.setString(1, (String)this.context.get(Keys.SAFT_HEADER_AuditFileVersion.getName()));
      _ps.setString(2, (String)this.context.get(Keys.SAFT_HEADER_CompanyID.getName()));
      // The tax registration number must parse as an int: a missing value, non-digits or anything
      // above 2147483647 throws NumberFormatException.
      _ps.setInt(3, Integer.parseInt((String)this.context.get(Keys.SAFT_HEADER_TaxRegistrationNumber.getName())));
      _ps.setString(4, (String)this.context.get(Keys.SAFT_HEADER_TaxAccountingBasis.getName()));
      _ps.setString(5, (String)this.context.get(Keys.SAFT_HEADER_CompanyName.getName()));
      _ps.setString(6, (String)this.context.get(Keys.SAFT_HEADER_CompanyAddress_AddressDetail.getName()));
      _ps.setString(7, (String)this.context.get(Keys.SAFT_HEADER_CompanyAddress_City.getName()));
      _ps.setString(8, (String)this.context.get(Keys.SAFT_HEADER_CompanyAddress_PostalCode.getName()));
      _ps.setString(9, (String)this.context.get(Keys.SAFT_HEADER_CompanyAddress_Country.getName()));

      // FiscalYear is the four-digit year of _from in the default time zone, so a range that
      // crosses a year end takes the starting year.
      SimpleDateFormat _sdf = new SimpleDateFormat("yyyy");
      _ps.setInt(10, Integer.parseInt(_sdf.format(_from)));
      SimpleDate _sdFrom = new SimpleDate(_from);
      _ps.setDate(11, _sdFrom.toSQLDate());
      SimpleDate _sdTo = new SimpleDate(_to);
      _ps.setDate(12, _sdTo.toSQLDate());

      _ps.setString(13, (String)this.context.get(Keys.SAFT_HEADER_CurrencyCode.getName()));

      // DateCreated is the current date at the time of the call, not a value from the range.
      SimpleDate _created = new SimpleDate(new Date());
      _ps.setDate(14, _created.toSQLDate());

      _ps.setString(15, (String)this.context.get(Keys.SAFT_HEADER_TaxEntity.getName()));
      _ps.setString(16, (String)this.context.get(Keys.SAFT_HEADER_ProductCompanyTaxID.getName()));
      _ps.setString(17, (String)this.context.get(Keys.SAFT_HEADER_SoftwareCertificateNumber.getName()));
      _ps.setString(18, (String)this.context.get(Keys.SAFT_HEADER_ProductID.getName()));
      _ps.setString(19, (String)this.context.get(Keys.SAFT_HEADER_ProductVersion.getName()));

      _ps.setString(20, (String)this.context.get(Keys.SAFT_HEADER_Telephone.getName()));
      _ps.setString(21, (String)this.context.get(Keys.SAFT_HEADER_Fax.getName()));
      _ps.setString(22, (String)this.context.get(Keys.SAFT_HEADER_Email.getName()));
      _ps.setString(23, (String)this.context.get(Keys.SAFT_HEADER_Website.getName()));
      _ps.execute();
    } catch (Exception _e) {
      throw new HeaderUpdateSaftXmlException(_e);
    } finally {
      if (null != _ps) {
        try {
          _ps.close();
        } catch (SQLException _e) {
          _e.printStackTrace();
        }
      }
      if (null != _s)
        try {
          _s.close();
        } catch (SQLException _e) {
          _e.printStackTrace();
        }
    }
  }

  /**
   * Opens, or creates and truncates, the target file and wraps it in a UTF-8 stream writer,
   * matching the encoding declared by writeStartDocument. The stream is stored in output before
   * the writer is created, so if writer creation fails, createXML's finally block can still close
   * the file.
   */
  private XMLStreamWriter initWriter(String _file)
    throws InitializationException
  {
    XMLStreamWriter _writer = null;
    try {
      output = new FileOutputStream(_file);
      _writer = XMLOutputFactory.newInstance().createXMLStreamWriter(
        output, "UTF-8");
      return _writer;
    } catch (Exception _e) { throw new InitializationException(_e); }
  }

  /**
   * Returns a database wrapper whose connection is already open; the caller owns it and must close
   * it, as createXML does in its finally block. Any failure in building the factory, initializing
   * it or opening the connection is wrapped in InitializationException.
   */
  private RDBMSInterface init()
    throws InitializationException
  {
    try
    {
      RDBMSFactoryInterface _rdbmsFactory = AbstractRDBMSFactory.getFactory(getRDBMSProps());
      _rdbmsFactory.initialize();
      RDBMSInterface _rdbms = _rdbmsFactory.getRDBMS();
      _rdbms.openConnection();
      return _rdbms;
    } catch (Exception _e) { throw new InitializationException(_e); }
  }

  /**
   * Builds the database properties from the context. Every entry whose key starts with the
   * SAFT_RDBMS_KEY_PREFIX text is copied, with that prefix replaced by the RDBMS_KEY_PREFIX text;
   * for example, the SAFT prefix followed by "user" becomes the RDBMS prefix followed by "user".
   * Other keys are ignored, so a context with no matching keys yields an empty Properties object.
   * Keys and matching values are cast to String and fail with ClassCastException otherwise.
   */
  private Properties getRDBMSProps()
  {
    logger.enterIn("getRDBMSProps");
    String _key = null;
    String _val = null;
    Properties _result = new Properties();

    Iterator _it = this.context.keySet().iterator();
    while (_it.hasNext()) {
      _key = (String)_it.next();
      if (_key.startsWith(Keys.SAFT_RDBMS_KEY_PREFIX.getName())) {
        _val = (String)this.context.get(_key);
        // Only the prefix is swapped; the rest of the key is kept exactly as it was.
        _key = Keys.RDBMS_KEY_PREFIX.getName() + _key.substring(Keys.SAFT_RDBMS_KEY_PREFIX.getName().length());
        _result.put(_key, _val);
      }
    }

    logger.leaveIn("getRDBMSProps", _result);
    return _result;
  }
}
