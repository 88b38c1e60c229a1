package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;

import java.util.Date;

import org.apache.commons.chain.Context;

/**
 * SaftEngine for Douglas; every operation here only logs entry and exit.
 */
public class SaftEngineDouglasImpl implements SaftEngine {

	/**
	 * Null when built with the no-argument constructor until setContext is called; no method here
	 * reads it yet.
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
	 * The processDailyTrx method for the trx of a day; currently it only logs the call
	 */
	@Override
	public void processDailyTrx(final Date _date) {
		// _date is only logged; no trx are read or processed.
		logger.enter("processDailyTrx", _date);
		
		logger.leave("processDailyTrx");
		
	}

	/**
	 * The createXML method for the XML out of the trx data; currently it only logs the call
	 * 
	 * @param _from for report
	 * @param _to for report
	 * @param _filepath the full path and file name where to write the file to
	 * 
	 */
	@Override
	public void createXML(final Date _from, final Date _to, final String _filepath) {

		// Only logs its arguments; no file is created at _filepath.
		logger.enter("createXML", _from, _to, _filepath);

		logger.leave("createXML");

	}
}
