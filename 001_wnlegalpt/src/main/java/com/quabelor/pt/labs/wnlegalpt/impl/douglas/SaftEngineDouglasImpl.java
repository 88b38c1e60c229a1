package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftEngineException;
import com.quabelor.pt.labs.wnlegalpt.impl.tplinux.SaftXMLWriterImpl;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataImporter;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftXMLWriter;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.chain.Context;

/**
 * SaftEngine for Douglas; delegates importing to DouglasImporter and XML output to
 * SaftXMLWriterImpl, each built from the context held at the time of the call.
 */
public class SaftEngineDouglasImpl implements SaftEngine {

	/**
	 * Null when built with the no-argument constructor until setContext is called.
	 */
	private Context context;
	
	private static LoggerInterface logger = LoggerFactory.getInstance().getLogger(SaftEngineDouglasImpl.class);
	
	public SaftEngineDouglasImpl()
	{
		
	}
	
	public SaftEngineDouglasImpl(Context _context)
	{
		logger.enter(SaftEngineDouglasImpl.class.getSimpleName(), _context);
		
		context = _context;
		
		logger.leave(SaftEngineDouglasImpl.class.getSimpleName());
	}
	
	/**
	 * set the context, that one contains all necessary parameter
	 */
	@Override
	public void setContext(Context _context) {
		logger.enter("setContext", _context);
		this.context = _context;
		logger.leave("setContext");
	}

	
	/**
	 * The processDailyTrx method for the trx of a day: imports every file of the source folder
	 */
	@Override
	public void processDailyTrx(final Date _date) throws SaftEngineException {
		logger.enter("processDailyTrx", _date);
		
		// The importer takes the settings of the context as Properties.
		Properties _props = new Properties();
		_props.putAll(context);
		DataImporter _importer = new DouglasImporter(_props);
		_importer.fetchData(_date);
		
		logger.leave("processDailyTrx");
		
	}

	/**
	 * The createXML method for the XML out of the trx data
	 * 
	 * @param _from for report
	 * @param _to for report
	 * @param _filepath the full path and file name where to write the file to
	 * 
	 */
	@Override
	public void createXML(final Date _from, final Date _to, final String _filepath) throws SaftEngineException {

		logger.enter("createXML", _from, _to, _filepath);

		SaftXMLWriter _sw = new SaftXMLWriterImpl(context);
		_sw.createXML(_from, _to, _filepath);

		logger.leave("createXML");

	}
}
