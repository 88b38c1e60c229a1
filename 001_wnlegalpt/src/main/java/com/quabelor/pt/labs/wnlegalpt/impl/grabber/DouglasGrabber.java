package com.quabelor.pt.labs.wnlegalpt.impl.grabber;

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
import com.quabelor.pt.labs.wnlegalpt.util.Property;

import java.io.ByteArrayInputStream;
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
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Implementação do DataGrabber para leitura de dados de ficheiros XML
 * Nota: 1) O tipo das facturas é sempre de VD (Venda a Dinheiro)
 *       2) Os PVP (preço unitário bruto) são sempre IVA incluido -->
 *       os totais líquidos são calculados como Ilíquidos - IVA
 * @category datagrabber
 *
 */
public class DouglasGrabber implements DataGrabber{
	//logging facilities
	private static LoggerInterface logger = 
		LoggerFactory.getInstance().getLogger(DouglasGrabber.class);
	
	//the properties for this data grabber
	private Properties properties = null;
	
	//the files to be read from the source folder
	private final static String XML_SUFFIX = ".xml";
	/**
	 * Read in array order. File.listFiles gives no ordering guarantee, so files may be processed
	 * in any order.
	 */
	private File[] files = null;
	//the current index for the file to be read next
	private int fileIndex = 0;
	//the xml reader, for to handle the xml structure
	private XMLEventReader xmlReader = null;
	//the open file under the xml reader
	private InputStreamReader fileReader = null;
	
	//the invoice model
	private Invoice model;
	
	//constants
	private static final double ZERO = 0.0;
	
	/**
	 * Status text that marks a cancelled line or invoice.
	 */
	private final static String VORZEICHEN_CANCELLED = "-1";
	
	
	/**
	 * Leaves the properties null, and init then fails, so only the Properties constructor gives a
	 * usable grabber.
	 */
	public DouglasGrabber() {
		logger.enter("DouglasGrabber");
		logger.leave("DouglasGrabber");
	}
	
	/**
	 * the constructor for class DouglasGrabber
	 */
	public DouglasGrabber(Properties _props) {
		logger.enter("DouglasGrabber",new Object[]{
				_props});
		//initialize properties
		properties = _props;
		logger.leave("DouglasGrabber");
	}

	/**
	 * Returns the invoice from the last successful readModel. It is null before the first one and
	 * stays unchanged when readModel returns false.
	 */
	@Override
	public Invoice getModel() {
		logger.enter("getModel");

		Invoice _result = null;
		
		_result = model;

		logger.leave("getModel", new Object[]{_result});
		return _result;}

	@Override
	public void init() throws DataGrabberInitializationException {
		logger.enter("init");
		
		//go load the xml input files
		boolean _isThereReadableFiles = false;
		try {
			
			//get the source folder to parse files
			String _sourceFolder = 
				properties.getProperty(Property.SOURCE_FOLDER.getValue());
			if(null==_sourceFolder || _sourceFolder.length()<1)throw new DataGrabberInitializationException(ExceptionMessages.NO_SOURCE_FOLDER.getMessage());
			File _folder = new File(_sourceFolder);
			if(!_folder.isDirectory() || !_folder.canRead())
				throw new DataGrabberInitializationException(String.format(ExceptionMessages.CANNOT_ACCESS_SOURCE_FOLDER.getMessage(), _sourceFolder));
			
			//list the files to be parsed, for further use
			files = _folder.listFiles(new FilenameFilter() {
				// Only names ending in the xml suffix, in lower or upper case, are listed.
				@Override
				public boolean accept(File dir, String name) {
					boolean _result = false;
					//we can have several files
					_result = name.endsWith(XML_SUFFIX) || name.endsWith(XML_SUFFIX.toUpperCase());
					return _result;
				}
			});
			// listFiles returns null when the folder cannot be listed; both null and an empty list
			// stop initialisation.
			if(null==files || files.length<1)
				throw new DataGrabberInitializationException(ExceptionMessages.NO_FILES_TO_PARSE.getMessage());
			
			//check if there's at least one file that can be read
			//, otherwise there will be no point to continue
			for(File _file : files){
				// One readable file is enough to continue; unreadable ones stay in the list and
				// fail when opened.
				if(_file.canRead()){
					_isThereReadableFiles = true;
					break;
				}
			}
			if(!_isThereReadableFiles)throw new DataGrabberInitializationException(
					ExceptionMessages.NO_READABLE_FILES_TO_PARSE.getMessage());

		} catch (Exception x) {
			// Every failure, including the ones raised above, is wrapped once more, so the
			// original message is found in the cause.
			throw new DataGrabberInitializationException(x);}

		logger.leave("init");}

	/**
	 * go get the xml event reader to be used during the parsing of the xml document
	 * @return the XML event reader
	 * @throws FileNotFoundException 
	 * @throws XMLStreamException 
	 */
	private XMLEventReader getXMLReader() throws FileNotFoundException, XMLStreamException{
		logger.enterIn("getXMLReader");
		XMLEventReader _result = null;
		
		//to keep track of current event from the reader
		XMLEvent _event = null;
		
		//check if there's some xml available from the xml reader
		if(null==this.xmlReader){
			//look for next xmlReader
			if(this.nextXMLReader()){
				_result = this.xmlReader;}
			else{
				//nothing to be done
				}}
		else{
			//check if end of document is reached, or end of array of Invoices (last event is element )
			//ignore whitespaces to check
			for(_event = this.xmlReader.peek();_event.isCharacters() && 0==_event.asCharacters().getData().trim().length();_event = this.xmlReader.peek()){
				this.xmlReader.nextEvent();}
			// peek does not consume the event, so whitespace-only text is dropped first. The
			// current reader is reused only while the next real event is neither the end of the
			// document nor the end of the invoice list; otherwise the next file is opened.
			if(null!=_event && !_event.isEndDocument() && 
					!(_event.isEndElement() && 
							_event.asEndElement().getName().toString().equalsIgnoreCase(
									DouglasXMLElements.INVOICE_LIST.getName())))
				_result = this.xmlReader;
			else{
				if(this.nextXMLReader()){
					_result = this.xmlReader;}
				else{
					//nothing to be done
				}}}

		logger.leaveIn("getXMLReader", new Object[]{_result});return _result;}
	
	/**
	 * set the xmlReader to the next, if exists
	 * @throws XMLStreamException 
	 * @throws FileNotFoundException 
	 */
	private boolean nextXMLReader() throws XMLStreamException, FileNotFoundException{
		logger.enterIn("nextXMLReader");
		boolean _result = false;
		
		//the previous file is closed first, whether a next one follows or not
		this.closeFileReader();
		//check if there's still files to read
		if(this.fileIndex<this.files.length){
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			//a text split by entity references comes as one event
			inputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
			// External entities are turned off, and any entity the parser still asks for resolves
			// to an empty stream, so an input file cannot pull in outside content.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			inputFactory.setXMLResolver(new XMLResolver() {
				@Override
				public Object resolveEntity(String publicID, String systemID,
						String baseURI, String namespace) throws XMLStreamException {
					return new ByteArrayInputStream(new byte[0]);
				}
			});
			
			//go to the next file for read
			String encoding = properties.getProperty(Property.TEXT_FILE_ENCODING.getValue());
			// The encoding property must name a charset the JVM knows, otherwise Charset.forName
			// throws.
			logger.debug("going to read file "+files[fileIndex]);
			// The index is read and advanced before FileInputStream opens the file. A file that
			// fails to open is therefore still passed over, and the next call moves on to the
			// following one.
			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					files[fileIndex++]),Charset.forName(encoding));
			this.fileReader = isr;
			//set the xml reader
			this.xmlReader = inputFactory.createXMLEventReader(isr);
			
			//fix result
			_result = true;}
		else{
			// Clearing the reader makes the next getXMLReader call try nextXMLReader again, which
			// then returns false.
			logger.debug("there's no more files to read");
			
			//set xml reader to null, when there's no files to read
			this.xmlReader = null;
			//there's no more readers
		}

		logger.leaveIn("nextXMLReader", new Object[]{_result});
		return _result;}
	
	/**
	 * closes the file under the xml reader, if one is open
	 */
	private void closeFileReader(){
		logger.enterIn("closeFileReader");
		if(null!=this.fileReader){
			try {
				this.fileReader.close();
			} catch (IOException x) {
				logger.debug("could not close the file", x);}
			this.fileReader = null;}
		logger.leaveIn("closeFileReader");}

	@Override
	public boolean readModel() throws DataGrabberException{
		logger.enter("readModel");
		
		boolean _result = false;
		
		//to keep track of the current event from the reader
		XMLEvent _event = null;
		//to keep hold of reader
		XMLEventReader _reader = null;
		//parse the file(s), for the informations of the returned model
		try {
			_reader = this.getXMLReader();
			// A null reader means every file has been consumed, and the method returns false.
			if(null != _reader){
				//check if the current event if start invoice event,
				// and move to next, until the start of  invoice is found
				for(_event = _reader.nextEvent();
						!_event.isEndDocument() && !(_event.isStartElement() && 
								_event.asStartElement().getName().toString()
								.equalsIgnoreCase(DouglasXMLElements.INVOICE.getName()))
								;_event = _reader.nextEvent());
				// The loop above stops on an invoice start element, or at the end of a document
				// that has no further invoice; then the next file is read.
				if(_event.isStartElement() && _event.asStartElement().getName().toString()
								.equalsIgnoreCase(DouglasXMLElements.INVOICE.getName())){
					//invoice flow is to be started
					model = new Invoice();
					this.handleInvoiceElement();
					_result = true;}
				else{
					this.xmlReader = null;
					_result = this.readModel();}}
			else{
				logger.debug("no more xml readers to process");}}
		catch (Exception x) {
			//the file that failed is not read any further
			this.closeFileReader();
			throw new DataGrabberException(x);}
		
		logger.leave("readModel", new Object[]{_result});
		return _result;}
	
	/**
	 * handles the invoice element, filling the model with its data
	 * @throws InvoiceNoDefinitionException when the document type, store number or invoice number is missing
	 * @throws InvoiceTypeDefinitionException when the gross total or the status is missing
	 * @throws ParseException 
	 * @throws FileNotFoundException 
	 * @throws XMLStreamException 
	 * @throws NoItemPriceException 
	 * @throws NoTaxException 
	 * @throws LineAmountException 
	 */
	private void handleInvoiceElement() throws FileNotFoundException, XMLStreamException, InvoiceNoDefinitionException, ParseException, InvoiceTypeDefinitionException, LineAmountException, NoTaxException, NoItemPriceException{
		logger.enterIn("handleInvoiceElement");
		
		//to keep track of current event from the reader
		XMLEvent _event = null;
		//to keep track of reader used for this the invoice processing
		XMLEventReader _reader = null;
		
		//some variables to check for valid invoice creation
		String _belegtyp = null;
		String _filialnr = null;
		String _bonnr = null;
		String _vorzeichen = null;
		
		Double _totalgross = null;
		
		//the start invoice event has already been caught at method readModel
		logger.debug("started handling new invoice");
		
		// Element names are compared, ignoring case, against QName.toString(). That includes a
		// namespace as {uri}local, so elements in a namespace never match.
		_reader = this.getXMLReader();
		
		//parse invoice element
		for (_event = _reader.nextEvent();
				!(_event.isEndElement() && 
	        			_event.asEndElement().getName().toString()
	        				.equalsIgnoreCase(DouglasXMLElements.INVOICE.getName()));
				_event = _reader.nextEvent()){
			//check if the current event is start invoice number element, 
			//so that it can begin with invoice table grab			
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.INVOICE_NUMBER.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		// Only a text event directly after the start tag is taken. An empty element yields
        		// its end event instead, so the value stays null and the checks after the loop
        		// throw. Since _event now holds the text, none of the following start-tag tests
        		// can match it in this pass.
        		if(_event.isCharacters()){
        			//go get the invoice number - is at end of sequence
        			_bonnr = _event.asCharacters().getData();}}
        	
        	//get CDE
        	if (_event.isStartElement() && _event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.DOCUMENT_TYPE.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the invoice type - is at end of sequence
        			_belegtyp = _event.asCharacters().getData();}}
        	
        	//get filialnr
        	if (_event.isStartElement() && _event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.STORE_NUMBER.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the store number
        			_filialnr = _event.asCharacters().getData();}}
        	
        	//get STATUS
        	if (_event.isStartElement() && _event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.DOCUMENT_STATUS.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		// A status of "-1" marks the invoice cancelled ("A"), and any other value marks it
        		// normal ("N"). The raw value is kept only to check that it was present.
        		if(_event.isCharacters()){
        			//go get the invoice status, "-1" means cancelled
        			if((_event.asCharacters().getData()).equals(VORZEICHEN_CANCELLED)){
        				model.setInvoiceStatus(Constants.DOCUMENT_STATUS_VOIDED);
        			}
        			else{
        				model.setInvoiceStatus(Constants.DOCUMENT_STATUS_NORMAL);
        			}
        			_vorzeichen = _event.asCharacters().getData();
        		}
        		}        	
        	//get invoice date
        	if (_event.isStartElement() && _event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.INVOICE_DATE.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		// The text must have at least 19 characters in the form yyyy-MM-ddTHH:mm:ss,
        		// otherwise substring throws. The first 10 give the invoice date, which is also the
        		// status date, and all 19 give the system entry date with its time.
        		if(_event.isCharacters()){
        			//go get the date
        			SimpleDate _simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 10), 
        					"yyyy-MM-dd");    		
        			model.setInvoiceDate(_simpledate.toDate());
        			model.setInvoiceStatusDate(_simpledate.toDate());
            		
            			//the system entry date keeps the timestamp
            			_simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 19), 
            					"yyyy-MM-dd'T'HH:mm:ss");
            		
            		
            			model.setSystemEntryDate(_simpledate.toDate());
        		}
        	}
        		
        	//total do documento
        	if (_event.isStartElement() && _event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.TOTAL_GROSS.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		// The gross total must parse as a Double with a dot decimal separator, e.g.
        		// "123.00"; other text throws NumberFormatException.
        		if(_event.isCharacters()){
        			//go get the invoice total gross - is at end of sequence
        			_totalgross = new Double(_event.asCharacters().getData());
        			model.setGrossTotal(_totalgross);
        		}
        	}
        	//start handling the itens:
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.ITEMS_LIST.getName())) {
        		//lines of the invoice are to be handled
        		for(;!(_event.isEndElement() && 
            			_event.asEndElement().getName().toString()
            				.equalsIgnoreCase(DouglasXMLElements.ITEMS_LIST.getName()));
        				_event = _reader.nextEvent()){
        			//go grab the line attributes
        			if (_event.isStartElement() && 
        	    			_event.asStartElement().getName().toString()
        	    			.equalsIgnoreCase(DouglasXMLElements.ITEM.getName())) {
        				// handleItem reads on the same reader up to the item's end tag, so this
        				// loop resumes right after it and stops at the end of the items list.
        				this.handleItem();
        			}}}
        	
        	//get the tax_list element
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.TAX_LIST.getName())) {
        		//tax entries of the invoice are to be handled
        		for(;!(_event.isEndElement() && 
            			_event.asEndElement().getName().toString()
            				.equalsIgnoreCase(DouglasXMLElements.TAX_LIST.getName()));
        				_event = _reader.nextEvent()){
        			//go grab the tax entry
        			if (_event.isStartElement() && 
        	    			_event.asStartElement().getName().toString()
        	    			.equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY.getName())) {
        				// handleTax likewise consumes the whole tax entry before this loop
        				// continues.
        				this.handleTax();
        			}}}
        	
        	
        	//payment entries are skipped
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.PAYMENT_LIST.getName())) {
        		// Payment entries give nothing to the model; handlePayment only advances past each
        		// one.
        		for(;!(_event.isEndElement() && 
            			_event.asEndElement().getName().toString()
            				.equalsIgnoreCase(DouglasXMLElements.PAYMENT_LIST.getName()));
        				_event = _reader.nextEvent()){
        			//go grab the payment entry
        			if (_event.isStartElement() && 
        	    			_event.asStartElement().getName().toString()
        	    			.equalsIgnoreCase(DouglasXMLElements.PAYMENT_ENTRY.getName())) {
        				this.handlePayment();
        			}}}
        	}
		
		
		//check if all needed tables were found
		if(null==_belegtyp || null==_filialnr || null==_bonnr)
			throw new InvoiceNoDefinitionException(String.format(
					ExceptionMessages.CHECK_ARRAY_OF_3_VARIABLES_ASSIGNMENT.getMessage(), 
					"belegtyp",_belegtyp==null?"":_belegtyp, 
					"_filialnr",_filialnr==null?"":_filialnr,
					"_bonnr",_bonnr==null?"":_bonnr));
		
		//the invoice id is the invoice number
		model.setId(Integer.parseInt(_bonnr));
		
		//Invoice No
		model.setInvoiceNo(_belegtyp+" "+_filialnr+"/"+_bonnr);
		// The id above requires the invoice number to be numeric, or parseInt throws. The invoice
		// number joins type, store and number, e.g. "FT", "12" and "345" give "FT 12/345".
		logger.debug("invoice number is "+model.getInvoiceNo());
		
		//Invoice type
		if (null == _totalgross|| null == _vorzeichen)
			throw new InvoiceTypeDefinitionException(String.format(
					ExceptionMessages.CHECK_ARRAY_OF_2_VARIABLES_ASSIGNMENT.getMessage(), 
					"belegtyp",_belegtyp==null?"":_belegtyp, 
					"_filialnr",_filialnr==null?"":_filialnr));
			//ao venda a dinheiro!!
			model.setInvoiceType(Constants.INVOICE_TYPE_SALE);
		//net total is the gross total minus the tax payable
			model.setNetTotal(model.getGrossTotal()-model.getTaxPayable());
		
		// The net total above is the gross total minus the tax payable left by the tax list, e.g.
		// 123.00 − 23.00 = 100.00. The type is always VD.
		logger.debug("reached the invoice end element");

		logger.leaveIn("handleInvoiceElement");
		}
	
	/**
	 * to make the correct processing upon a item on the invoice, 
	 * keeping the xml cursor at its correct position (i.e. at the end of the tag)
	 * @throws XMLStreamException 
	 * @throws FileNotFoundException 
	 * @throws NoTaxException 
	 * @throws NoItemPriceException 
	 * @throws LineAmountException 
	 * @throws ParseException 
	 */
	private void handleItem() throws FileNotFoundException, XMLStreamException, ParseException, LineAmountException, NoTaxException, NoItemPriceException{
		// Builds one line from the item and appends it to the model, leaving the reader at the
		// item's end tag.
		logger.enterIn("handleItem");
		
		//to keep track of current event from reader
		XMLEvent _event = null;
		//to keep xmlReader for item processing
		XMLEventReader _reader = null;
		//to keep track of the line being processed
		Line _line = new Line();
		//to keep track of vorzeichen current value
		String _vorzeichen = null;
		
		Double _itemAmount = null;
		Double _tax = null;
		Double _price = null;
		Double _quantity = null;
		
		//the value of discount on the entry processing time
		double _discount = ZERO;
		
		logger.debug("going to handle line entry for invoice");
		
		_reader = this.getXMLReader();
		
		//move through the item, until the end of the item is found
		for(_event = _reader.nextEvent();
					!(_event.isEndElement() && 
			        			_event.asEndElement().getName().toString()
			        				.equalsIgnoreCase(DouglasXMLElements.ITEM.getName()))
			        				;_event = _reader.nextEvent()){
			//go grab the line attributes
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.ITEM_NUMBER.getName())) {            			
        		//get the line number
        		_event = _reader.nextEvent();
        		// The line number must be an integer, or parseInt throws.
        		if(_event.isCharacters()){
        			//go get the line number
        			int _linenumber = Integer.parseInt(_event.asCharacters().getData());
        			_line.setLineNumber(_linenumber);                			}}
        	
        	//productcode is the EAN
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.EAN.getName())) {            			
        		//get the product code
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the product code
        			_line.setProductCode(_event.asCharacters().getData());
        			// The EAN fills both product code fields.
        			_line.setProductNumberCode(_event.asCharacters().getData());
        			}}
        	
        	//product description is also the line description
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.PRODUCT_DESCRIPTION.getName())) {            			
        		//get the product description
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the product description
        			_line.setProductDescription(_event.asCharacters().getData());
        			// The product description doubles as the line description.
        			_line.setDescription(_event.asCharacters().getData());
        			}}
        	
        	//Quantity
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.QUANTITY.getName())) {            			
        		//get the quantity
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the quantity
        			_quantity = new Double(_event.asCharacters().getData()); 
        			_line.setQuantity(_quantity);
        			}}
        	
        	//PVP bruto de item(unidade)
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.UNIT_GROSS_SALE_PRICE.getName())) {            			
        		//get the product price
        		_event = _reader.nextEvent();	
        		// This unit price includes tax; the net unit price is derived from it after the
        		// loop.
        		if(_event.isCharacters()){        			
               			_price = new Double(_event.asCharacters().getData());             			
        			}
        	}
        	//Item Timestamp
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.ITEM_TIMESTAMP.getName())) {            			
        		//get the item timestamp
        		_event = _reader.nextEvent();
        		// Only the date part is taken, so the text needs at least 10 characters.
        		if(_event.isCharacters()){
        			//go get the tax point date
        			SimpleDate _simpledate = new SimpleDate(_event.asCharacters().getData().substring(0, 10), 
        					"yyyy-MM-dd");
        			_line.setTaxPointDate(_simpledate.toDate());
        			}
        		}
        	
        	//STATUS
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.DOCUMENT_STATUS.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the line status
        			_vorzeichen = _event.asCharacters().getData();
        			}
        		}
        	
        	//item gross total price total with discount
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.ITEM_TOTAL_WITH_DISCOUNT.getName())) {            			
        		//go to the next
        		_event = _reader.nextEvent();
        		if(_event.isCharacters()){
        			//go get the item total
        			_itemAmount = new Double(_event.asCharacters().getData());             			
        		}          	
        	}
        	//item TAX
        	if (_event.isStartElement() &&
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.ITEM_TAX_PERCENTAGE.getName())) {
        		//go to the next
        		_event = _reader.nextEvent();        		
            	  if(_event.isCharacters()){
              			_tax = new Double(_event.asCharacters().getData());            			
              			}
                 	}
        	
        	//start handling the discount list of the product:
        	if (_event.isStartElement() && 
        			_event.asStartElement().getName().toString()
        			.equalsIgnoreCase(DouglasXMLElements.DISCOUNT_LIST.getName())) {
        		//discount entries of the item are to be handled
        		for(;!(_event.isEndElement() && 
            			_event.asEndElement().getName().toString()
            				.equalsIgnoreCase(DouglasXMLElements.DISCOUNT_LIST.getName()));
        				_event = _reader.nextEvent()){
        			//go grab the discount entry
        			if (_event.isStartElement() && 
        	    			_event.asStartElement().getName().toString()
        	    			.equalsIgnoreCase(DouglasXMLElements.DISCOUNT_ENTRY.getName())) {
        				//go get discount
                      	   _discount += (this.handleDiscount());
        			}}
        		}
			}
			// Tax is checked before price, so a line lacking both reports the missing tax.
			if (null==_tax){
				throw new NoTaxException(String.format(ExceptionMessages.LINE_AT_INVOICE.getMessage(), 
						_line.getLineNumber(),model.getInvoiceNo()));}
		// Tax is a percentage, e.g. 23 for 23%. Exactly zero marks the line as exempt.
		_line.setTaxPercentage(_tax);
		//check if the tax percentage is zero, in order to set exemptionReason Isento
		if(_tax==ZERO){
			_line.setTaxExemptionReason(Constants.TAX_EXEMPTION_REASON);
			}
			   

		// A price is required because the net unit price is derived from it. For example, a gross
		// 12.30 at 23% tax gives 12.30 / 1.23 = 10.00.
		if (null==_price){
			throw new NoItemPriceException(String.format(
					ExceptionMessages.NO_ITEM_PRICE_FOR_LINE.getMessage(), _line.getLineNumber())
					);
		}
		//unit price without tax
		_line.setUnitPrice(_price/(1+_tax/100));		
		// checks status and quantity, and if cancelled line
		if(null==_vorzeichen || null==_quantity) {
			// Status and quantity are needed to choose debit or credit and to scale the amount.
			throw new LineAmountException(String.format(
					ExceptionMessages.LINE_AT_INVOICE.getMessage(), _line.getLineNumber(),model.getInvoiceNo())
					+":"+
					String.format(ExceptionMessages.CHECK_ARRAY_OF_2_VARIABLES_ASSIGNMENT.getMessage(), 
							"_vorzeichen",_vorzeichen==null?"":_vorzeichen, 
							" _quantity",_quantity==null?"":_quantity));
		}
		// Status "-1" books the line as debit and every other value as credit. The amount is the
		// net unit price times quantity, e.g. 10.00 × 2 = 20.00.
		if(_vorzeichen.equals(VORZEICHEN_CANCELLED)){
			_line.setDebitAmount(_line.getUnitPrice()*_quantity);			
		}
			else
				_line.setCreditAmount(_line.getUnitPrice()*_quantity);
		// handleDiscount returns the total of one entry, and each entry adds to _discount. The
		// settlement amount is therefore the total of all discount entries, or zero when there is
		// none.
		_line.setSettlementAmount(_discount);
		_line.setTaxType(Constants.TAX_TYPE_IVA);
		_line.setUnitOfMeasure(Constants.UNIT_OF_MEASURE_UNIT);
		_line.setTaxCountryRegion(Constants.TAX_COUNTRY_REGION_PT);
		_line.setProductType(Constants.PRODUCT_TYPE_PRODUCT);
		//add the line to the end of the invoice
				
		model.getLines().add(_line);
		logger.debug("added line "+_line.getLineNumber()+" to invoice");

		logger.leaveIn("handleItem");}
			
		/**
		 * Updates Tax payable with the sum of the tax amounts of the tax entry
		 * @throws FileNotFoundException 
		 * @throws XMLStreamException 
		 */
		private void handleTax() throws FileNotFoundException, XMLStreamException {
			logger.enterIn("handleTax");
			
			//to keep track of current event from reader
			XMLEvent _event = null;
			//to keep xmlReader for tax processing
			XMLEventReader _reader = null;
			
			// Amounts are summed only within this one entry, e.g. 2.30 and 4.60 give 6.90.
			double _taxAmount = 0;
			
			logger.debug("going to handle tax entry for invoice");
			
			_reader = this.getXMLReader();
			
			//move through the tax entry, until the end of the entry is found
			//update tax payable below
			for(_event = _reader.nextEvent();
						!(_event.isEndElement() && 
				        			_event.asEndElement().getName().toString()
				        				.equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY.getName()))
				        				;_event = _reader.nextEvent()){
				
				//field TAX TAXAmount
	        	if (_event.isStartElement() && 
	        			_event.asStartElement().getName().toString()
	        			.equalsIgnoreCase(DouglasXMLElements.TAX_ENTRY_TAX_AMOUNT.getName())) {            			
	        		//get the tax amount
	        		_event = _reader.nextEvent();
	        		if(_event.isCharacters()){
	        			//go get the tax amount
	        			_taxAmount += (new Double(_event.asCharacters().getData()));
	        		}
				}
			}
		// Each entry adds to the tax payable, so several tax entries give their sum.
		model.setTaxPayable(model.getTaxPayable() + _taxAmount);
		logger.leaveIn("handleTax");}
		
		/**
		 * Skips a payment entry up to its end tag, so the payment list loop resumes after it.
		 */
		private void handlePayment() throws FileNotFoundException, XMLStreamException {
			logger.enterIn("handlePayment");
			
			//to keep track of current event from reader
			XMLEvent _event = null;
			//to keep xmlReader for payment processing
			XMLEventReader _reader = null;
			
			logger.debug("going to handle payment entry for invoice");
			
			_reader = this.getXMLReader();
			
			//skip the payment entry, until the end of the entry is found
			for(_event = _reader.nextEvent();
						!(_event.isEndElement() && 
				        			_event.asEndElement().getName().toString()
				        				.equalsIgnoreCase(DouglasXMLElements.PAYMENT_ENTRY.getName()))
				        				;_event = _reader.nextEvent()){
			}
			logger.leaveIn("handlePayment");
			
		}
		
		/**
		 * Returns the sum of the discount amounts of one entry, or 0.0 when it has none.
		 */
		private double handleDiscount() throws FileNotFoundException, XMLStreamException {
			logger.enterIn("handleDiscount");
			
			//to keep track of current event from reader
			XMLEvent _event = null;
			//to keep xmlReader for discount processing
			XMLEventReader _reader = null;
			double _result = ZERO;
			
			logger.debug("going to handle discount entry for invoice");
			
			_reader = this.getXMLReader();
			
			//move through the discount entry, until the end of the entry is found
			for(_event = _reader.nextEvent();
						!(_event.isEndElement() && 
				        			_event.asEndElement().getName().toString()
				        				.equalsIgnoreCase(DouglasXMLElements.DISCOUNT_ENTRY.getName()))
				        				;_event = _reader.nextEvent()){
				
				//discount amount (sum over the entry)
	        	if (_event.isStartElement() && 
	        			_event.asStartElement().getName().toString()
	        			.equalsIgnoreCase(DouglasXMLElements.DISCOUNT_AMOUNT.getName())) {            			
	        		//get the discount amount
	        		_event = _reader.nextEvent();
	        		// Amounts add up within the entry, e.g. 1.00 and 0.50 give 1.50.
	        		if(_event.isCharacters()){
	        			//go get the discount amount
	        			_result += (new Double(_event.asCharacters().getData()));
	        		}
				}
			}
			logger.leaveIn("handleDiscount",new Object[]{_result});
			return _result;
		}

	
}
