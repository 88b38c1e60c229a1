/*
 * Reads invoices from the XML files of a source folder, one invoice per readModel call, and builds
 * an Invoice with its lines, taxes and discounts. init must run first: it lists the files ending
 * in the XML suffix and checks that the folder and at least one file can be read. readModel then
 * calls getXMLReader, which opens the next file through nextXMLReader when needed. readModel
 * passes the invoice start to handleInvoiceElement, and that method delegates to handleItem,
 * handleTax, handlePayment and handleDiscount. Every handler pulls events from the one shared
 * reader and stops at its own end tag, so each caller resumes just after the part a handler
 * consumed. The files array, fileIndex, xmlReader, fileReader and model are the state kept between
 * calls.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.commons.misc.SimpleDate;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberInitializationException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.InvoiceNoDefinitionException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.InvoiceTypeDefinitionException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.LineAmountException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoItemPriceException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.NoTaxException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;
import com.quabelor.pt.labs.wnlegalpt.model.Line;
import com.quabelor.pt.labs.wnlegalpt.util.Constants;
import com.quabelor.pt.labs.wnlegalpt.util.DouglasXMLElements;
import com.quabelor.pt.labs.wnlegalpt.util.ExceptionMessages;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Properties;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Invoices data grabber for Douglas files. The files may have more than one invoice.
 */
public class DouglasGrabber implements DataGrabber {
	private static LoggerInterface logger = LoggerFactory.getInstance().getLogger(DouglasGrabber.class);
	
	/**
	 * All the properties
	 */
	private Properties properties = null;
	
	/**
	 * .xml suffix
	 */
	private static final String XML_SUFFIX = ".xml";
	
	/**
	 * Files to parse
	 */
	private File [] files = null;
	/**
	 * Next file to parse index
	 */
	private int fileIndex = 0;
	/**
	 * XML parser
	 */
	private XMLEventReader xmlReader = null;
	/**
	 * The open file under the xml reader
	 */
	private InputStreamReader fileReader = null;

	/**
	 * The constructed model at this point
	 */
	private Invoice model;
	
	/**
	 * Zero value
	 */
	private static final double ZERO = 0;	
	
	/**
	 * Cancelled invoice code
	 */
	private static final String VORZEICHEN_CANCELLED = "-1";
	
	/**
	 * Constructor
	 */
	public DouglasGrabber() {
		// This constructor leaves properties null, and both init and nextXMLReader read from
		// properties, so a grabber built this way fails in init until properties are supplied.
		logger.enter("DouglasGrabber");	
		logger.leave("DouglasGrabber");
	}
	
	/**
	 * Constructor
	 */
	public DouglasGrabber(Properties _props) {
		logger.enter("DouglasGrabber", new Object [] {_props});
		// The properties are kept by reference and read later, in init for the source folder and
		// in nextXMLReader for the text encoding of each file.
		this.properties = _props;
		logger.leave("DouglasGrabber");
	}
	
	/**
	 * @see com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber#getModel()
	 */
	public Invoice getModel() {
		logger.enter("getModel");
		Invoice _result = null;
		// The result is the invoice built by the latest readModel call. It is null before the
		// first call, and after a call that threw it may be an invoice filled only in part.
		_result = model;
		logger.leave("getModel", new Object [] {_result});
		return _result;
	}

	/**
	 * @see com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber#init()
	 */
	public void init() throws DataGrabberInitializationException {
		logger.enter("init");
		boolean _isThereReadableFiles = false;
		try {
			// A missing or empty source folder setting stops init before any file system access.
			String _sourceFolder = properties.getProperty(Keys.SOURCE_FOLDER.getName());
			if (null == _sourceFolder || _sourceFolder.length() < 1) {
				throw new DataGrabberInitializationException(ExceptionMessages.NO_SOURCE_FOLDER.getMessage());
			}
			File _folder = new File(_sourceFolder);
			if (!_folder.isDirectory() || !_folder.canRead()) {
				throw new DataGrabberInitializationException(String.format(ExceptionMessages.CANNOT_ACCESS_SOURCE_FOLDER.getMessage(), _sourceFolder));
			}
			
			// The filter matches the suffix in lower case or upper case only, so "a.xml" and
			// "A.XML" are accepted but "a.Xml" is not. File.listFiles gives no order guarantee,
			// and files are read in the order of this array.
			files = _folder.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					boolean _result = false;
					if (name.endsWith(XML_SUFFIX) || name.endsWith(XML_SUFFIX.toUpperCase())) {
						_result = true;
					}
					return _result;
				}
			});
			if ( null == files || files.length < 1) {
				throw new DataGrabberInitializationException(ExceptionMessages.NO_FILES_TO_PARSE.getMessage());
			}
			// One readable file is enough to pass. nextXMLReader later opens every listed file in
			// array order.
			for (File _file: files) {
				if (_file.canRead()) {
					_isThereReadableFiles = true;
					break;
				}
			}
			if (!_isThereReadableFiles) {
				throw new DataGrabberInitializationException(ExceptionMessages.NO_READABLE_FILES_TO_PARSE.getMessage());				
			}

		}
		catch (Exception x) {
			// Every exception, including the DataGrabberInitializationException thrown just above,
			// is wrapped again in a new DataGrabberInitializationException.
			throw new DataGrabberInitializationException(x);
		}
		logger.leave("init");
	}

	/**
	 * Returns the xml event reader ready to parse the files
	 * @return xml reader
	 */
	private XMLEventReader getXMLReader() throws FileNotFoundException, XMLStreamException {
		// Returns the reader positioned at the next meaningful event, switching to the next file
		// at the end of a document or of the invoice list, and returns null once every file has
		// been used.
		logger.enterIn("getXMLReader");
		XMLEventReader _result = null;
		XMLEvent _event = null;
		
		// xmlReader is null before the first call and after readModel has found that a file holds
		// no more invoices.
		if (null == xmlReader) {
			// do we have a next file that we can proceed with?
			if (this.nextXMLReader()) {
				_result = xmlReader;
			}
		}
		else {
			// in case of white spaces we need to jump to the next non white space
			_event = xmlReader.peek();			
			// Whitespace text between elements is consumed so that the peek below sees the next
			// element or the end of the document.
			while (_event.isCharacters() && _event.asCharacters().getData().trim().length() == 0) {
				xmlReader.nextEvent();
				_event = xmlReader.peek();
			}
			// is there something left to read?  Are we still inside the InvoiceList ?
			if (null == _event || 
				 		(_event.isEndDocument() || 
				 				(_event.isEndElement() && 
				 						_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE_LIST.getName())))) {
				// if not, then we need to catch the next parser
				if (this.nextXMLReader()) {
					// After the last invoice of a file, the peek sees the end of the invoice list
					// or the document, so the next file is opened here. When no file is left,
					// nextXMLReader sets xmlReader to null and the result stays null.
					_result = this.xmlReader;
				}				
			}
			else {
				// Handlers call this method while inside an invoice, where the peek sees an
				// element of that invoice, so they get the same reader and position back.
				_result = this.xmlReader;
			}
		}		
		logger.leaveIn("getXMLReader", new Object[] {_result});
		return _result;
	}

	/**
	 * Updates the xml reader to the next file in the directory
	 * @return true if a next file exists to be read
	 */
	private boolean nextXMLReader() throws XMLStreamException, FileNotFoundException {
		logger.enterIn("nextXMLReader");
		boolean _result = false;
		
		// The previous file is closed first, whether a next one follows or not.
		this.closeFileReader();
		// fileIndex counts the files already opened. With 3 files, calls open index 0, 1 and 2,
		// and the fourth call finds 3 is not below 3 and returns false.
		if (fileIndex < files.length) {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// external entities are never resolved
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// a text split by entity references comes as one event
			inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
			// Charset.forName throws when the encoding setting is missing or names no supported
			// charset, and readModel wraps that in a DataGrabberException.
			String encoding = properties.getProperty(Keys.TEXT_FILE_ENCODING.getName());
		    logger.debug("going to read file " + files[fileIndex]);
			// The index is advanced as the file is opened, so a file that fails here is not
			// retried on the next call.
			InputStreamReader isr = new InputStreamReader(new FileInputStream(files[fileIndex++]), Charset.forName(encoding));
			fileReader = isr;
			xmlReader = inputFactory.createXMLEventReader(isr);
			_result = true;
		}
		else {
			logger.debug("there's no more files to read");
			// A null reader makes getXMLReader, and so readModel, report that nothing is left to
			// read.
			xmlReader = null;
		}
		
		logger.leaveIn("nextXMLReader", new Object[] {_result});
		return _result;
	}

	/**
	 * Closes the file under the xml reader, if one is open
	 */
	private void closeFileReader() {
		logger.enterIn("closeFileReader");
		if (null != fileReader) {
			try {
				fileReader.close();
			} catch (IOException x) {
				logger.debug("could not close the file", x);
			}
			// The field is cleared even when close fails, so a later call does not try to close
			// the same stream again.
			fileReader = null;
		}
		logger.leaveIn("closeFileReader");
	}

	/**
	 * @see com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber#readModel()
	 */
	public boolean readModel() throws DataGrabberException {
		logger.enter("readModel");
		boolean _result = false;
		
		XMLEvent _event = null;
		XMLEventReader _reader = null;
		
		try {
			// A null reader here means every file has been read, and the method returns false.
			_reader = this.getXMLReader();
			if (null != _reader) {
				_event = _reader.nextEvent();
				// go through the tags until we find the Invoice start, or the end of a file that
				// holds none
				while (!_event.isEndDocument() && (!_event.isStartElement() || 
							    !_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE.getName()))) {
					// Events before the invoice start, such as the document start or the list
					// start, are skipped.
					_event = _reader.nextEvent();
				}
				if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE.getName())) {
					// A new model replaces the previous one, so a caller must take each invoice
					// with getModel before the next readModel call.
					model = new Invoice();
					this.handleInvoiceElement();					
					_result = true;
				}
				else {
					// this file has no invoice left, so the next file is read
					xmlReader = null;
					// The recursion opens the next file through getXMLReader. Each consecutive
					// file without an invoice adds one level, and the chain ends with false when
					// the files run out.
					_result = this.readModel();
				}
			}
			else {
				logger.debug("no more xml readers to process");
			}
		}
		catch (Exception x) {
			// the file that failed is not read any further
			this.closeFileReader();
			// Any parse, number or validation failure becomes a DataGrabberException, and the file
			// that failed is closed.
			throw new DataGrabberException(x);
		}
		
		logger.leave("readModel", new Object [] {_result});
		return _result;
	}

	
	/**
	 * Should be called when the reader finds the start element of an invoice
	 */
	private void handleInvoiceElement() 
		throws FileNotFoundException, 
			   XMLStreamException, 
			   InvoiceNoDefinitionException, 
			   ParseException, 
			   InvoiceTypeDefinitionException, 
			   LineAmountException, 
			   NoTaxException, NoItemPriceException {
		logger.enterIn("handleInvoiceElement");
		
		XMLEvent _event = null;
		XMLEventReader _reader = null;

		String _belegtyp = null;
		String _filialnr = null;
		String _bonnr = null;
		String _vorzeichen = null;
		Double _totalgross = null;
		logger.debug("started handling new invoice");
		// This method is called right after readModel consumed the invoice start event, so
		// getXMLReader returns the same reader positioned inside the invoice.
		_reader = getXMLReader();
		
		_event = _reader.nextEvent();
		// The loop consumes events up to the invoice end tag. Each check below reads the element
		// text as the next event, and because the reader coalesces text, that is one characters
		// event. An empty element yields an end event instead, so its value stays null.
		while (!_event.isEndElement() || 
				!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE.getName())) {
			// invoice number
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE_NUMBER.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// After a text event is read, the later checks in this pass see a characters
					// event and do not match, and the advance at the bottom of the loop moves on.
					_bonnr = _event.asCharacters().getData();
				}
			}
			
			// belegtyp
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DOCUMENT_TYPE.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_belegtyp = _event.asCharacters().getData();
				}
			}

			// store number
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.STORE_NUMBER.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_filialnr = _event.asCharacters().getData();
				}
			}
			
			// (non)cancelled
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DOCUMENT_STATUS.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// Only the exact text "-1" marks the invoice as voided, and any other text
					// marks it as normal.
					if (_event.asCharacters().getData().equals(VORZEICHEN_CANCELLED)) {
						model.setInvoiceStatus(Constants.DOCUMENT_STATUS_VOIDED);
					}
					else {
						model.setInvoiceStatus(Constants.DOCUMENT_STATUS_NORMAL);
					}
					_vorzeichen = _event.asCharacters().getData();
				}
			}
			
			// document date
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.INVOICE_DATE.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// The text must hold at least 19 characters, as in the "yyyy-MM-ddTHH:mm:ss"
					// form, or substring throws. The first 10 give the invoice date, which is also
					// the status date, and all 19 give the system entry date.
					SimpleDate _simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 10), "yyyy-MM-dd");
					model.setInvoiceDate(_simpledate.toDate());
					model.setInvoiceStatusDate(_simpledate.toDate());
					_simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 19), "yyyy-MM-dd'T'HH:mm:ss");
					model.setSystemEntryDate(_simpledate.toDate());
				}
			}
			
			// the total of this invoice
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TOTAL_GROSS.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// new Double throws NumberFormatException on text that is not a number, and
					// readModel wraps that.
					_totalgross = new Double(_event.asCharacters().getData());
					model.setGrossTotal(_totalgross);
				}
			}
			
			// the items
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEMS_LIST.getName())) {
				// This inner loop starts on the list start element and stops on the list end.
				// handleItem consumes events through the end of its item, so the next event
				// follows that item. The tax and payment lists below work the same way.
				while (!_event.isEndElement() || 
						!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEMS_LIST.getName())) {
					if (_event.isStartElement() &&
						_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM.getName())) {
						this.handleItem();
					}
					_event = _reader.nextEvent();
				}
			}

			// taxes
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TAX_LIST.getName())) {
				while (!_event.isEndElement() || 
						!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TAX_LIST.getName())) {
					if (_event.isStartElement() &&
						_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY.getName())) {
						this.handleTax();
					}
					_event = _reader.nextEvent();
				}
			}

			// payment entries
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.PAYMENT_LIST.getName())) {
				while (!_event.isEndElement() || 
						!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.PAYMENT_LIST.getName())) {
					if (_event.isStartElement() &&
						_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.PAYMENT_ENTRY.getName())) {
						this.handlePayment();
					}
					_event = _reader.nextEvent();
				}
			}
			
			// This advance also moves past a list end tag once the inner loop has stopped on it.
			_event = _reader.nextEvent();
		}

		// The document type, store number and invoice number are required, because the identifier
		// and the invoice number are built from them.
		if (null == _belegtyp || null == _filialnr || null == _bonnr) {
			throw new InvoiceNoDefinitionException(
					String.format(ExceptionMessages.CHECK_ARRAY_OF_3_VARIABLES_ASSIGNMENT.getMessage(),
							"belegtyp", _belegtyp == null ? "" : _belegtyp,  
							"_filialnr", _filialnr == null ? "" : _filialnr,  
							"_bonnr", _bonnr == null ? "" : _bonnr));
		}
		// The invoice number text must be an integer, or parseInt throws NumberFormatException.
		model.setId(Integer.parseInt(_bonnr));
		// For example, document type "FT", store "12" and number "345" give the invoice number "FT
		// 12/345".
		model.setInvoiceNo(_belegtyp + " " + _filialnr + "/" + _bonnr);
		logger.debug("invoice number is " + model.getInvoiceNo());
		// The gross total and the document status must both be present. The status only has to
		// exist here, because the voided or normal status was already set when it was read.
		if (null == _totalgross || null == _vorzeichen) {
			throw new InvoiceTypeDefinitionException(
					String.format(ExceptionMessages.CHECK_ARRAY_OF_2_VARIABLES_ASSIGNMENT.getMessage(),
							"_totalgross", _totalgross == null ? "" : _totalgross,  
							"_vorzeichen", _vorzeichen == null ? "" : _vorzeichen));
		}
		// Every invoice gets the sale type, whatever its document status.
		model.setInvoiceType(Constants.INVOICE_TYPE_SALE);
		// The net total is the gross total minus the tax summed by handleTax. For example, a gross
		// of 123.0 with tax entries of 23.0 gives a net of 100.0.
		model.setNetTotal(model.getGrossTotal() - model.getTaxPayable());
		logger.debug("reached the invoice end element");
		logger.leaveIn("handleInvoiceElement");		
	}

	/**
	 * Handles the item tag 
	 */
	private void handleItem() throws FileNotFoundException, XMLStreamException, ParseException, LineAmountException, NoTaxException, NoItemPriceException {
		logger.enterIn("handleItem");
		
		XMLEvent _event = null;
		XMLEventReader _reader = null;
		// Each item gets a fresh Line, which is added to the current model only after every check
		// below passes.
		Line _line = new Line();

		String _vorzeichen = null;
		Double _itemAmount = null;
		Double _tax = null;
		Double _price = null;
		Double _quantity = null;
		double _discount = 0;
		
		logger.debug("going to handle line entry for invoice");
		_reader = getXMLReader();
		
		_event = _reader.nextEvent();
		// The loop consumes events up to the item end tag, reading each field text from the event
		// that follows its start tag.
		while (!_event.isEndElement() || 
					!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM.getName())) {
			// item number
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM_NUMBER.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					int _linenumber = Integer.parseInt(_event.asCharacters().getData());
					_line.setLineNumber(_linenumber);
				}
			}
			// product code
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.EAN.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_line.setProductCode(_event.asCharacters().getData());
					_line.setProductNumberCode(_event.asCharacters().getData());
				}
			}
			
			// product description
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.PRODUCT_DESCRIPTION.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_line.setProductDescription(_event.asCharacters().getData());
					_line.setDescription(_event.asCharacters().getData());
				}
			}
			
			// quantity
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.QUANTITY.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_quantity = new Double(_event.asCharacters().getData());
					_line.setQuantity(_quantity);
				}
			}
			
			// price
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.UNIT_GROSS_SALE_PRICE.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_price = new Double(_event.asCharacters().getData());
				}
			}
			
			// timestamp
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM_TIMESTAMP.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// Only the first 10 characters, the date in "yyyy-MM-dd" form, are used, so
					// the text must hold at least 10 characters.
					SimpleDate _simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 10), "yyyy-MM-dd");
					_line.setTaxPointDate(_simpledate.toDate());
				}
			}
			
			// cancelled or not
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DOCUMENT_STATUS.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_vorzeichen = _event.asCharacters().getData();
				}
			}

			// line total with discounts
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM_TOTAL_WITH_DISCOUNT.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_itemAmount = new Double(_event.asCharacters().getData());
				}
			}
			// item tax
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.ITEM_TAX_PERCENTAGE.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					_tax = new Double(_event.asCharacters().getData());
				}
			}

			// discounts
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DISCOUNT_LIST.getName())) {
				while (!_event.isEndElement() || 
						!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DISCOUNT_LIST.getName())) {
					if (_event.isStartElement() &&
						_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DISCOUNT_ENTRY.getName())) {
						// handleDiscount returns the sum of the amounts in one discount entry, and
						// those sums add up here across all entries of the list.
						_discount = _discount + this.handleDiscount();
					}
					_event = _reader.nextEvent();
				}
			}
			
			
			_event = _reader.nextEvent();
		}

		// The tax percentage is checked first because the price step divides by it.
		if (null != _tax) {
			_line.setTaxPercentage(_tax);
			// The boxed value is unboxed for this comparison. A rate of 0 marks the line as
			// exempt.
			if (ZERO == _tax) {
				_line.setTaxExemptionReason(Constants.TAX_EXEMPTION_REASON);
			}
		}
		else {			
		    throw new NoTaxException(String.format(ExceptionMessages.LINE_AT_INVOICE.getMessage(), _line.getLineNumber(), model.getInvoiceNo()));
		}
		
		/*
		 *  validate price
		 */
		if (null != _price) {
			// For example, a gross price of 12.30 at 23 percent gives 12.30 / 1.23 = 10.00.
			_line.setUnitPrice(_price / (1+ _tax / 100)); // the price is the price with tax! We need the one without
		}
		else {
		    throw new NoItemPriceException(String.format(ExceptionMessages.NO_ITEM_PRICE_FOR_LINE.getMessage(),  _line.getLineNumber()));			
		}
		
		/*
		 * validate the line amount
		 */
		if (null == _vorzeichen || null == _quantity) {
			// Both the item status and the quantity are needed to choose the side and compute the
			// line amount.
			throw new LineAmountException(String.format(ExceptionMessages.LINE_AT_INVOICE.getMessage(), _line.getLineNumber(), model.getInvoiceNo()) + ":" +
										  String.format(ExceptionMessages.CHECK_ARRAY_OF_2_VARIABLES_ASSIGNMENT.getMessage(),
												  "_vorzeichen", _vorzeichen == null ? "" : _vorzeichen,  
												  " _quantity", _quantity == null ? "" : _quantity));
		}
		
		// A status of "-1" puts the amount on the debit side and any other status puts it on the
		// credit side. For example, a net unit price of 10.00 times a quantity of 2 gives 20.00.
		if (VORZEICHEN_CANCELLED.equals(_vorzeichen)) {
			_line.setDebitAmount(_line.getUnitPrice() * _quantity);
		}
		else {			
			_line.setCreditAmount(_line.getUnitPrice() * _quantity);
		}
		// The settlement amount is the total of all discount amounts of the item, and it stays 0
		// when the item has no discount list.
		_line.setSettlementAmount(_discount);
		
		/*
		 * fixed values for every line
		 */
		_line.setTaxType(Constants.TAX_TYPE_IVA);
		// These values are set the same for every line and do not depend on the file.
		_line.setUnitOfMeasure(Constants.UNIT_OF_MEASURE_UNIT);
		_line.setTaxCountryRegion(Constants.TAX_COUNTRY_REGION_PT);
		_line.setProductType(Constants.PRODUCT_TYPE_PRODUCT);

		// The line is appended to the current model's list, in document order.
		model.getLines().add(_line);
		logger.debug("added line " + _line.getLineNumber() + " to invoice");
		logger.leaveIn("handleItem");
	}

	/**
	 * The tax entry
	 */
	private void handleTax() throws FileNotFoundException, XMLStreamException {
		logger.enterIn("handleTax");
		XMLEvent _event = null;
		XMLEventReader _reader = null;
		double _taxAmount = 0;
		
		logger.debug("going to handle tax entry for invoice");
		_reader = getXMLReader();
		_event = _reader.nextEvent();
		while (!_event.isEndElement() || 
					!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY.getName())) {
			// tax paid
			if (_event.isStartElement() &&
				_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY_TAX_AMOUNT.getName())) {
				_event = _reader.nextEvent();
				if (_event.isCharacters()) {
					// Each amount element inside one tax entry is added, so an entry holding 2.30
					// and 4.60 adds 6.90.
					_taxAmount = _taxAmount + new Double(_event.asCharacters().getData());
				}
			}
			_event = _reader.nextEvent();
		}
		// The amount is added to the tax payable of the model, so all entries of the invoice
		// accumulate into the value that handleInvoiceElement subtracts from the gross total.
		model.setTaxPayable(model.getTaxPayable() + _taxAmount);
		logger.leaveIn("handleTax");
	}

	/**
	 * The payment entry
	 */
	private void handlePayment() throws FileNotFoundException, XMLStreamException {
		logger.enterIn("handlePayment");
		XMLEvent _event = null;
		XMLEventReader _reader = null;
		
		logger.debug("going to handle payment entry for invoice");
		_reader = getXMLReader();
		_event = _reader.nextEvent();
		// Payment entries are consumed only to keep the shared reader in step, and nothing from
		// them is stored.
		while (!_event.isEndElement() || 
					!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.PAYMENT_ENTRY.getName())) {
			_event = _reader.nextEvent();
		}
		logger.leaveIn("handlePayment");
	}

	/**
	 * The discount entry
	 */
	private double handleDiscount() throws FileNotFoundException, XMLStreamException {
		logger.enterIn("handleDiscount");
		XMLEvent _event = null;
		XMLEventReader _reader = null;
		// An entry without an amount element contributes 0 to the settlement amount of the line.
		double _result = ZERO;

		logger.debug("going to handle discount entry for invoice");
		_reader = getXMLReader();
		_event = _reader.nextEvent();
		while (!_event.isEndElement() || 
					!_event.asEndElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DISCOUNT_ENTRY.getName())) {
			// discount amount
			if (_event.isStartElement() &&
					_event.asStartElement().getName().toString().equalsIgnoreCase(DouglasXMLElements.DISCOUNT_AMOUNT.getName())) {
					_event = _reader.nextEvent();
					if (_event.isCharacters()) {
						// Amounts add up within one entry, and handleItem then adds up the totals
						// of all entries.
						_result = _result + new Double(_event.asCharacters().getData());
					}
			}
			_event = _reader.nextEvent();
		}
		logger.leaveIn("handleDiscount", new Object[] {_result});
		return _result;
	}

}
