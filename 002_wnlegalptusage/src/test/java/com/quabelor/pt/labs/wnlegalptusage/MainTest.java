/*
 * Writes saft_invoice and saft_line rows straight through SQL, runs Main with a yyyyMMdd start, a
 * yyyyMMdd end and an output path, and checks the SAF-T file with XPath. No grabber runs, so only
 * the reading of the tables and the XML writing are exercised. The header values come from the
 * same properties that SaftTestCase loads.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Main FROM TO FILE writes the SAF-T XML of the saft_* rows in the range, ends included.
 */
public class MainTest extends SaftTestCase {

	/**
	 * CustomerID and CustomerTaxID both take _taxId. InvoiceDate is the given day and
	 * SystemEntryDate is noon of that day; status, type and address are fixed.
	 */
	private void invoice(long _id, String _no, String _date, String _taxId, String _name, String _telephone,
			double _tax, double _net, double _gross) throws Exception {
		update("insert into saft_invoice(id,InvoiceNo,InvoiceStatus,Hash,HashControl,InvoiceDate,InvoiceType,"
				+ "SelfBillingIndicator,SystemEntryDate,CustomerID,CustomerTaxID,CompanyName,AddressDetail,City,"
				+ "PostalCode,Country,Telephone,TaxPayable,NetTotal,GrossTotal) "
				+ "values(?,?,'N','h',?,?,'FT',0,?,?,?,?,'Rua 1','Lisboa','1000-001','PT',?,?,?,?)",
				_id, _no, "1", Date.valueOf(_date), Timestamp.valueOf(_date + " 12:00:00"), _taxId, _taxId, _name,
				_telephone, _tax, _net, _gross);
	}

	/**
	 * The insert-select copies TaxPointDate from the invoice's InvoiceDate, so the invoice must be
	 * inserted first. With a quantity of 1, the unit price is the debit plus the credit, one of
	 * which is zero.
	 */
	private void line(long _invoice, int _number, String _product, double _debit, double _credit,
			double _percentage, String _exemption) throws Exception {
		update("insert into saft_line(invoice_id,LineNumber,ProductCode,ProductType,ProductDescription,"
				+ "ProductNumberCode,Quantity,UnitOfMeasure,UnitPrice,TaxPointDate,Description,DebitAmount,"
				+ "CreditAmount,TaxType,TaxCountryRegion,TaxPercentage,SettlementAmount,TaxExemptionReason) "
				+ "select ?,?,?,'P','Produto '||?,?,1,'Unidade',?,InvoiceDate,'Produto',?,?,'IVA','PT',?,0,? "
				+ "from saft_invoice where id=?",
				_invoice, _number, _product, _product, _product, _debit + _credit, _debit, _credit, _percentage,
				_exemption, _invoice);
	}

	@Test
	public void writesTheRangeWithBothEndsIn() throws Exception {
		// Invoices 1 and 2 fall on the first and last days of March; invoice 3 falls on April 1,
		// one day past the end.
		invoice(1, "FT 1/1", "2015-03-01", "123456789", "Cliente A", "213000000", 2.46, 10.7, 13.16);
		line(1, 1, "P1", 0, 10.7, 23, null);
		invoice(2, "FT 1/2", "2015-03-31", "999999990", "Consumidor final", null, 0.37, 10.1, 10.47);
		line(2, 1, "P2", 0, 6.1, 6, null);
		// A debit line at 0% with an exemption reason. Net is 10.1 = 6.1 + 4, and gross is 10.47 =
		// 10.1 + 0.37.
		line(2, 2, "P3", 4, 0, 0, "Isento Artigo 9.º do CIVA");
		invoice(3, "FT 1/3", "2015-04-01", "111111111", "Fora", null, 0, 5, 5);
		line(3, 1, "P4", 0, 5, 0, null);

		File _file = File.createTempFile("saft", ".xml");
		_file.deleteOnExit();
		Main.main(new String[] { "20150301", "20150331", _file.getPath() });
		Document _xml = parse(_file.getPath());

		// XPath unions return nodes in document order, so TaxRegistrationNumber comes before
		// CompanyName. FiscalYear 2015 follows from the range.
		assertEquals(Arrays.asList("500000000", settings.getProperty("saft.header.CompanyName"), "2015", "2015-03-01",
				"2015-03-31"), values(_xml, "//Header/CompanyName|//Header/TaxRegistrationNumber"
						+ "|//Header/FiscalYear|//Header/StartDate|//Header/EndDate"));
		// Sorted because only the set is checked; only the customers of invoices in the range
		// appear.
		assertEquals(Arrays.asList("123456789", "999999990"), sorted(values(_xml, "//Customer/CustomerID")));
		// Telephone stands beside SelfBillingIndicator in the customer query.
		assertEquals(Arrays.asList("0", "0"), values(_xml, "//Customer/SelfBillingIndicator"));
		assertEquals(Arrays.asList("P1", "P2", "P3"), sorted(values(_xml, "//Product/ProductCode")));
		// Only the 23% rate is looked up in the tax table here.
		assertEquals(Arrays.asList("23.00"), values(_xml,
				"//TaxTableEntry[TaxCountryRegion='PT' and TaxCode='NOR']/TaxPercentage"));
		// 10.7 + 6.1 is 16.799999999999997 in binary floating point.
		assertEquals(Arrays.asList("2", "4.0000", "16.8000"), values(_xml,
				"//SalesInvoices/NumberOfEntries|//SalesInvoices/TotalDebit|//SalesInvoices/TotalCredit"));
		// FT 1/3, dated April 1, is left out.
		assertEquals(Arrays.asList("FT 1/1", "FT 1/2"), values(_xml, "//Invoice/InvoiceNo"));
		assertEquals(Arrays.asList("10.47"), values(_xml, "//Invoice[InvoiceNo='FT 1/2']//GrossTotal"));
		// The 6% line gets RED, and the exempt 0% line gets ISE.
		assertEquals(Arrays.asList("ISE", "RED"), sorted(values(_xml, "//Invoice[InvoiceNo='FT 1/2']/Line//TaxCode")));
		// P3's 4 is the only debit, hence the TotalDebit of 4.0000.
		assertEquals(Arrays.asList("4.0000"), values(_xml, "//Line[ProductCode='P3']/DebitAmount"));
		assertEquals(Arrays.asList("Isento Artigo 9.º do CIVA"), values(_xml, "//Line/TaxExemptionReason"));
	}

	@Test
	public void writesZeroTotalsForARangeWithoutInvoices() throws Exception {
		File _file = File.createTempFile("saft", ".xml");
		_file.deleteOnExit();
		// The tables are emptied before each test, so January 2016 has no rows and every total is
		// 0.
		Main.main(new String[] { "20160101", "20160131", _file.getPath() });

		assertEquals(Arrays.asList("0", "0", "0"), values(parse(_file.getPath()),
				"//SalesInvoices/NumberOfEntries|//SalesInvoices/TotalDebit|//SalesInvoices/TotalCredit"));
	}

	/**
	 * Sorts in place and returns the same list.
	 */
	private static List<String> sorted(List<String> _list) {
		Collections.sort(_list);
		return _list;
	}
}
