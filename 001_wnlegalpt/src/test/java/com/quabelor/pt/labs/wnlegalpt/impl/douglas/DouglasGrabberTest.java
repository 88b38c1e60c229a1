/*
 * Drives both Douglas grabber classes over XML files written into temporary folders. Each case
 * builds a folder and writes files from the INVOICE template. It then creates a grabber from
 * Properties holding the folder and encoding, calls init and then readModel, and reads getModel
 * only after readModel returns true. A failure shows up as a DataGrabberException whose cause
 * names the missing part.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.InvoiceNoDefinitionException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoItemPriceException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoTaxException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;
import com.quabelor.pt.labs.wnlegalpt.util.ExceptionMessages;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The checks the Douglas import rests on: a source folder, and an invoice number, a tax and a
 * price on every invoice and line.
 */
public class DouglasGrabberTest {

	/**
	 * A single valid ticket with one position, a gross of 12.30 and one tax entry of 2.30, so the
	 * grabber's net comes out as 12.30 - 2.30 = 10.00. The tests build their inputs by editing
	 * this text.
	 */
	private static final String INVOICE = "<BonListe><BonKopf><BelegTyp>FS</BelegTyp><FilialNr>12</FilialNr>"
			+ "<BonNr>7</BonNr><Vorzeichen>1</Vorzeichen><Promotion_Time>2015-03-07T10:15:00</Promotion_Time>"
			+ "<BruttoGes>12.30</BruttoGes><BonPositionListe><BonPosition><BonPos>1</BonPos><Ean>1</Ean>"
			+ "<BonText>A</BonText><Menge>1</Menge><PosBruttoGes>12.30</PosBruttoGes>"
			+ "<AktTimeStamp>2015-03-07T10:15:00</AktTimeStamp><Vorzeichen>1</Vorzeichen>"
			+ "<PreisTyp>23</PreisTyp></BonPosition></BonPositionListe>"
			+ "<BonSteuerListe><BonSteuer><SteuerBetrag>2.30</SteuerBetrag></BonSteuer></BonSteuerListe>"
			+ "</BonKopf></BonListe>";

	/**
	 * Gives each test fresh folders that JUnit deletes afterwards, so no file is left over for the
	 * next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes UTF-8 bytes, matching the encoding named in settings.
	 */
	private static void write(File _folder, String _name, String _text) throws Exception {
		Files.write(new File(_folder, _name).toPath(), _text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sets only the source folder and the file encoding; an empty Properties makes init fail, as
	 * needsASourceFolder checks.
	 */
	private static Properties settings(File _folder) {
		Properties _props = new Properties();
		_props.setProperty(Keys.SOURCE_FOLDER.getName(), _folder.getPath());
		_props.setProperty(Keys.TEXT_FILE_ENCODING.getName(), "UTF-8");
		return _props;
	}

	/** A grabber over one file holding INVOICE without the given element. */
	private DouglasGrabber grabberWithout(String _element) throws Exception {
		File _folder = folder.newFolder();
		// The pattern matches an element holding only text, so grabberWithout("PreisTyp") removes
		// <PreisTyp>23</PreisTyp>. replaceAll drops every occurrence, so a name used twice, such
		// as Vorzeichen, would go from both the header and the position.
		write(_folder, "bons.xml", INVOICE.replaceAll("<" + _element + ">[^<]*</" + _element + ">", ""));
		DouglasGrabber _grabber = new DouglasGrabber(settings(_folder));
		// init has to run before readModel, since init is where the source folder is checked.
		_grabber.init();
		return _grabber;
	}

	/**
	 * Passes only when readModel throws a DataGrabberException whose cause is of the given class.
	 * A read that succeeds reaches fail, and the cause's text becomes the assertion message.
	 */
	private void assertReadFails(String _element, Class<?> _cause) throws Exception {
		try {
			grabberWithout(_element).readModel();
			fail("read an invoice without " + _element);
		} catch (DataGrabberException _e) {
			assertTrue(_e.getCause().toString(), _cause.isInstance(_e.getCause()));
		}
	}

	@Test
	public void rejectsMissingParts() throws Exception {
		// Each removed element maps to its own cause type: BonNr to the invoice number, PreisTyp
		// to the tax and PosBruttoGes to the item price.
		assertReadFails("BonNr", InvoiceNoDefinitionException.class);
		assertReadFails("PreisTyp", NoTaxException.class);
		assertReadFails("PosBruttoGes", NoItemPriceException.class);
	}

	/**
	 * Both versions of the grabber, over a folder that also holds a file without invoices, a text
	 * file and a subfolder, read the one invoice with all its tax and discount entries.
	 */
	@Test
	public void sumsEveryTaxAndDiscountEntryOfTheXmlFiles() throws Exception {
		File _folder = folder.newFolder();
		// Inserts two discount entries, 1.00 and 0.50, before PreisTyp, and splits the single 2.30
		// tax entry into 1.50 and 0.80, so the sums expected below are still 2.30 of tax and 1.50
		// of settlement.
		write(_folder, "bons.xml", INVOICE
				.replace("<PreisTyp>", "<BonPosKondiListe><BonPosKondi><Rabatt>1.00</Rabatt></BonPosKondi>"
						+ "<BonPosKondi><Rabatt>0.50</Rabatt></BonPosKondi></BonPosKondiListe><PreisTyp>")
				.replace("<SteuerBetrag>2.30</SteuerBetrag></BonSteuer>",
						"<SteuerBetrag>1.50</SteuerBetrag></BonSteuer><BonSteuer><SteuerBetrag>0.80</SteuerBetrag></BonSteuer>"));
		// A list with no ticket, a text file and a subfolder sit beside the real file, and the one
		// invoice must still be the only result.
		write(_folder, "empty.xml", "<BonListe></BonListe>");
		write(_folder, "notes.txt", "not a POS file");
		new File(_folder, "archive").mkdir();

		// The class in this package and the one in impl.grabber get the same settings and must
		// give the same result.
		for (DataGrabber _grabber : new DataGrabber[] { new DouglasGrabber(settings(_folder)),
				new com.quabelor.pt.labs.wnlegalpt.impl.grabber.DouglasGrabber(settings(_folder)) }) {
			_grabber.init();
			assertTrue(_grabber.readModel());
			Invoice _invoice = _grabber.getModel();
			assertEquals(2.30, _invoice.getTaxPayable(), 0.001);
			// Net is the gross less the summed tax, 12.30 - 2.30, and the discounts do not lower
			// it.
			assertEquals(10.00, _invoice.getNetTotal(), 0.001);
			assertEquals(1.50, _invoice.getLines().get(0).getSettlementAmount(), 0.001);
			// After the only invoice, readModel returns false; the other folder entries add
			// nothing.
			assertFalse(_grabber.readModel());
		}
	}

	@Test
	public void needsASourceFolder() throws Exception {
		try {
			new DouglasGrabber(new Properties()).init();
			fail("initialised without a source folder");
		} catch (DataGrabberException _e) {
			// init wraps the failure, and its cause carries the NO_SOURCE_FOLDER text.
			assertEquals(ExceptionMessages.NO_SOURCE_FOLDER.getMessage(), _e.getCause().getMessage());
		}
	}
}
