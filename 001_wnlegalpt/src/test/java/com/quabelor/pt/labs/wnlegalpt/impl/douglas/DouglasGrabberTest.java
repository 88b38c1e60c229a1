package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.InvoiceNoDefinitionException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoItemPriceException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoTaxException;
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

	private static final String INVOICE = "<BonListe><BonKopf><BelegTyp>FS</BelegTyp><FilialNr>12</FilialNr>"
			+ "<BonNr>7</BonNr><Vorzeichen>1</Vorzeichen><Promotion_Time>2015-03-07T10:15:00</Promotion_Time>"
			+ "<BruttoGes>12.30</BruttoGes><BonPositionListe><BonPosition><BonPos>1</BonPos><Ean>1</Ean>"
			+ "<BonText>A</BonText><Menge>1</Menge><PosBruttoGes>12.30</PosBruttoGes>"
			+ "<AktTimeStamp>2015-03-07T10:15:00</AktTimeStamp><Vorzeichen>1</Vorzeichen>"
			+ "<PreisTyp>23</PreisTyp></BonPosition></BonPositionListe>"
			+ "<BonSteuerListe><BonSteuer><SteuerBetrag>2.30</SteuerBetrag></BonSteuer></BonSteuerListe>"
			+ "</BonKopf></BonListe>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A grabber over one file holding INVOICE without the given element. */
	private DouglasGrabber grabberWithout(String _element) throws Exception {
		File _folder = folder.newFolder();
		String _xml = INVOICE.replaceAll("<" + _element + ">[^<]*</" + _element + ">", "");
		Files.write(new File(_folder, "bons.xml").toPath(), _xml.getBytes(StandardCharsets.UTF_8));
		Properties _props = new Properties();
		_props.setProperty(Keys.SOURCE_FOLDER.getName(), _folder.getPath());
		_props.setProperty(Keys.TEXT_FILE_ENCODING.getName(), "UTF-8");
		DouglasGrabber _grabber = new DouglasGrabber(_props);
		_grabber.init();
		return _grabber;
	}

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
		assertReadFails("BonNr", InvoiceNoDefinitionException.class);
		assertReadFails("PreisTyp", NoTaxException.class);
		assertReadFails("PosBruttoGes", NoItemPriceException.class);
	}

	@Test
	public void needsASourceFolder() throws Exception {
		try {
			new DouglasGrabber(new Properties()).init();
			fail("initialised without a source folder");
		} catch (DataGrabberException _e) {
			assertEquals(ExceptionMessages.NO_SOURCE_FOLDER.getMessage(), _e.getCause().getMessage());
		}
	}
}
