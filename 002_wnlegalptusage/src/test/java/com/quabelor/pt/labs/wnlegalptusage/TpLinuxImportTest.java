/*
 * Imports one TP Linux day through the tplinux engine and compares the saft rows. It also checks
 * the persister on its own, in the order init, persist, commit, and covers two ways an import can
 * fail. In the failure cases the tables are read afterwards, to show that nothing partial remains.
 * Days are passed as java.util.Date values made by date.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberInitializationException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterException;
import com.quabelor.pt.labs.wnlegalpt.impl.common.DataPersisterBaseImpl;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataPersister;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.chain.impl.ContextBase;
import org.junit.Test;

/**
 * One business day of the TP Linux POS database (stubs/tplinux-pos.sql, 2015-03-07) into
 * saft_invoice and saft_line, committed only when every invoice is persisted.
 */
public class TpLinuxImportTest extends SaftTestCase {

	/**
	 * Midnight of 2015-03-07 in the default time zone.
	 */
	private static final java.util.Date DAY = date("20150307");

	private static java.util.Date date(String _yyyymmdd) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(_yyyymmdd);
		} catch (Exception _e) {
			// Wraps the checked ParseException so that date can serve the static field
			// initializer.
			throw new IllegalArgumentException(_e);
		}
	}

	@Test
	public void importsTheDayInCentsThousandthsAndRates() throws Exception {
		// The credit note's line is a 5.00 debit at 23%, so its gross is 6.15 = 5.00 + 1.15, with
		// FAC 001/1 in reference.
		engine("tplinux").processDailyTrx(DAY);

		// 102 FAC: 18.45 - 1.23 discount at 23% gives net 14.00 and tax 3.22, plus 15.00 exempt.
		// It is referred to by the credit note 103, so it stays N; 101 has an invoices row, so F.
		assertEquals(Arrays.asList(
				"100100000001|FAC 001/1|N|FT|C001|123456789|Cliente Exemplo Lda|32.22|29.00|3.22",
				"300100000001|CRN 001/1|N|TV|C001|123456789|Cliente Exemplo Lda|6.15|5.00|1.15",
				"400100000001|FRC 001/1|F|VD|999999990|987654321|Maria Silva|3.59|3.00|0.59",
				"400100000002|FRC 001/2|N|VD|999999990|999999990|Consumidor final|2.36|2.00|0.36",
				"500100000001|CAN 001/1|A|TV|999999990|999999990|Consumidor final|1.23|1.00|0.23",
				"900100000001|EST 001/1|N|TD|999999990|999999990|Consumidor final|1.23|1.00|0.23"),
				rows("select id,InvoiceNo,InvoiceStatus,InvoiceType,CustomerID,CustomerTaxID,CompanyName,"
						+ "GrossTotal,NetTotal,TaxPayable from saft_invoice order by id"));
		// The reversal 107 was made after midnight; its order date is that of the sale 106.
		assertEquals(Arrays.asList(
				"100100000001|1|3.000|Unidade|4.6667|0.00|14.00|23.00|1.23|null|null|null|null",
				"100100000001|2|1.000|Unidade|15.0000|0.00|15.00|0.00|0.00|Isento Artigo 9.º do CIVA|null|null|null",
				"300100000001|1|1.000|Unidade|5.0000|5.00|0.00|23.00|0.00|null|FAC 001/1|null|null",
				"400100000001|1|2.000|Unidade|1.0000|0.00|2.00|23.00|0.00|null|null|null|null",
				"400100000001|2|1.000|L|1.0000|0.00|1.00|13.00|0.00|null|null|null|null",
				"400100000002|1|1.000|Unidade|1.0000|0.00|1.00|23.00|0.00|null|null|null|null",
				"400100000002|2|1.000|L|1.0000|0.00|1.00|13.00|0.00|null|null|null|null",
				"500100000001|1|1.000|Unidade|1.0000|0.00|1.00|23.00|0.00|null|null|null|null",
				"900100000001|1|1.000|Unidade|1.0000|1.00|0.00|23.00|0.00|null|null|FRC 001/2|2015-03-07"),
				rows("select invoice_id,LineNumber,Quantity,UnitOfMeasure,round(UnitPrice::numeric,4),"
						+ "round(DebitAmount::numeric,2),round(CreditAmount::numeric,2),TaxPercentage,"
						+ "round(SettlementAmount::numeric,2),TaxExemptionReason,reference,originatingOn,orderDate "
						+ "from saft_line order by invoice_id,LineNumber"));
	}

	@Test
	public void storesTheStatusDateApartFromTheInvoiceDate() throws Exception {
		Invoice _invoice = new Invoice();
		_invoice.setId(1);
		_invoice.setInvoiceNo("FAC 001/9");
		_invoice.setInvoiceStatus("A");
		_invoice.setInvoiceDate(date("20150307"));
		_invoice.setInvoiceStatusDate(date("20150309"));
		_invoice.setSystemEntryDate(date("20150307"));
		// The persister gets the same settings as the engines, through a chain context.
		DataPersister _persister = new DataPersisterBaseImpl(new ContextBase(settings));
		// The calls go init, persist and then commit before the row is read back through the
		// test's own connection.
		_persister.init();
		_persister.persist(_invoice);
		_persister.commit();

		// The two dates, 03-07 and 03-09, come back in separate columns.
		assertEquals(Arrays.asList("2015-03-07|2015-03-09"), rows("select InvoiceDate,InvoiceStatusDate from saft_invoice"));
	}

	@Test
	public void commitsNothingWhenAnInvoiceFails() throws Exception {
		// The credit note's id is taken, so its insert fails after the invoice before it went in.
		update("insert into saft_invoice(id,InvoiceNo,InvoiceStatus,InvoiceDate) values(?,?,?,?)",
				300100000001L, "taken", "N", Date.valueOf("2015-03-07"));
		try {
			engine("tplinux").processDailyTrx(DAY);
			fail("the duplicate id was persisted");
		} catch (DataPersisterException _e) {
			// Only the row inserted here is left: the FAC, persisted before the credit note
			// failed, was not kept.
			assertEquals(Arrays.asList("300100000001|taken"), rows("select id,InvoiceNo from saft_invoice"));
			// There are no line rows either, not even those of the invoice persisted earlier.
			assertEquals(Collections.emptyList(), rows("select invoice_id from saft_line"));
		}
	}

	@Test
	public void aDayWithoutTablesFailsBeforeWriting() throws Exception {
		try {
			// No tables exist for 2015-03-08, so the failure comes from grabber initialisation,
			// before anything is persisted.
			engine("tplinux").processDailyTrx(date("20150308"));
			fail("a day without tables was imported");
		} catch (DataGrabberInitializationException _e) {
			assertEquals(Collections.emptyList(), rows("select id from saft_invoice"));
		}
	}
}
