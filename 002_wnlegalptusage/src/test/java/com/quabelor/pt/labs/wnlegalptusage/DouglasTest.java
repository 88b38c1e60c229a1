/*
 * Runs the douglas engine's daily import over the sample files, then checks the saft_invoice and
 * saft_line rows it wrote and the SAF-T XML that createXML builds from them. Both tests import
 * first, because SaftTestCase empties the tables before each test.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The Douglas engine imports the sample files (samples/douglas) and writes them as
 * SAF-T XML.
 */
public class DouglasTest extends SaftTestCase {

	@Test
	public void importsTheSampleFiles() throws Exception {
		// Today's date is passed, yet the rows carry the March 2015 dates of the samples.
		engine("douglas").processDailyTrx(new Date());

		// Net is gross less the tax list; -1 cancels the document 1003.
		assertEquals(Arrays.asList(
				"1001|FS 12/1001|N|VD|2015-03-07|36.90|6.90|30.00",
				"1002|FS 12/1002|N|VD|2015-03-07|11.07|2.07|9.00",
				"1003|FS 12/1003|A|VD|2015-03-08|24.60|4.60|20.00",
				"1004|FS 12/1004|N|VD|2015-03-08|6.15|1.15|5.00"),
				rows("select id,InvoiceNo,InvoiceStatus,InvoiceType,InvoiceDate,GrossTotal,TaxPayable,NetTotal "
						+ "from saft_invoice order by id"));
		// Unit prices lose the 23% VAT; a -1 line is a debit, any other a credit; the discount is
		// the settlement.
		assertEquals(Arrays.asList(
				"1001|1|3600000000011|1.000|20.00|0.00|20.00|0.00|23.00",
				"1001|2|3600000000028|2.000|5.00|0.00|10.00|0.00|23.00",
				"1002|1|3600000000035|1.000|10.00|0.00|10.00|1.23|23.00",
				"1003|1|3600000000011|1.000|20.00|20.00|0.00|0.00|23.00",
				"1004|1|3600000000028|2.000|5.00|0.00|10.00|0.00|23.00",
				"1004|2|3600000000028|1.000|5.00|5.00|0.00|0.00|23.00"),
				rows("select invoice_id,LineNumber,ProductCode,Quantity,round(UnitPrice::numeric,2),"
						+ "round(DebitAmount::numeric,2),round(CreditAmount::numeric,2),"
						+ "round(SettlementAmount::numeric,2),TaxPercentage from saft_line order by invoice_id,LineNumber"));
	}

	@Test
	public void writesTheImportedInvoices() throws Exception {
		engine("douglas").processDailyTrx(new Date());
		File _file = File.createTempFile("saft", ".xml");
		_file.deleteOnExit();
		SimpleDateFormat _day = new SimpleDateFormat("yyyyMMdd");
		// The range 2015-03-07 to 2015-03-08 covers all four imported documents.
		engine("douglas").createXML(_day.parse("20150307"), _day.parse("20150308"), _file.getPath());
		Document _xml = parse(_file.getPath());

		assertEquals(Arrays.asList("FS 12/1001", "FS 12/1002", "FS 12/1003", "FS 12/1004"),
				values(_xml, "//Invoice/InvoiceNo"));
		// Four invoices are written but only three are counted; the cancelled 1003 stays out.
		assertEquals(Arrays.asList("3"), values(_xml, "//SalesInvoices/NumberOfEntries"));
		// The debit of 5 is 1004's second line alone, without 1003's 20.00. The credit of 50 is 20
		// + 10 + 10 + 10 from 1001, 1002 and 1004.
		assertEquals(5, Double.parseDouble(values(_xml, "//SalesInvoices/TotalDebit").get(0)), 0.001);
		assertEquals(50, Double.parseDouble(values(_xml, "//SalesInvoices/TotalCredit").get(0)), 0.001);
		// A union of XPaths yields nodes in document order, and the whole file has only one
		// SettlementAmount element, the one of 1002.
		assertEquals(Arrays.asList("10.0000", "1.2300"),
				values(_xml, "//Invoice[InvoiceNo='FS 12/1002']/Line/UnitPrice|//Line/SettlementAmount"));
		// The cancelled document's line still carries NOR, the code of its 23% rate.
		assertEquals(Arrays.asList("NOR"), values(_xml, "//Invoice[InvoiceNo='FS 12/1003']/Line/Tax/TaxCode"));
	}
}
