/*
 * Implements SaftEngine by handing each request to a fresh worker built on the stored chain
 * Context: processDailyTrx goes to a TpLinuxImporter's fetchData and createXML to a
 * SaftXMLWriterImpl's createXML. The context comes from the one-argument constructor or from
 * setContext, and should be set before either call, since the no-argument constructor leaves it
 * null.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.tplinux;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftEngineException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataImporter;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftXMLWriter;

import java.util.Date;

import org.apache.commons.chain.Context;

public class SaftEngineTpLinuxImpl implements SaftEngine
{
	private Context context;
	private static LoggerInterface logger = LoggerFactory.getInstance().getLogger(SaftEngineTpLinuxImpl.class);

	/**
	 * Leaves context null until setContext is called.
	 */
	public SaftEngineTpLinuxImpl()
	{
		
	}
	
	public SaftEngineTpLinuxImpl(Context _context)
	{
		logger.enter("SaftEngineTpLinuxImpl", new Object[]{_context});
		
		context = _context;
		
		logger.leave("SaftEngineTpLinuxImpl");
	}
	
	@Override
	public void setContext(Context _context)
	{
		logger.enter("setContext", new Object[]{_context});
		
		context = _context;
		
		logger.leave("setContext");
	}
	


	@Override
	public void processDailyTrx(Date _date) throws SaftEngineException
	{
		logger.enter("processDailyTrx", new Object[]{_date});
		
	    // A new importer is created on every call, built on whatever context is stored at that
	    // moment.
	    DataImporter _importer = new TpLinuxImporter(context);
	    _importer.fetchData(_date);
	    
		logger.leave("processDailyTrx");
	}



	@Override
	public void createXML(Date _from, Date _to, String _filepath)
			throws SaftEngineException
	{
		logger.enter("createXML", new Object[]{_from, _to, _filepath});
		
		// The writer is likewise created per call, so a context replaced through setContext takes
		// effect on the next export.
		SaftXMLWriter _sw = new SaftXMLWriterImpl(context);
		
		_sw.createXML(_from, _to, _filepath);
		
		logger.leave("createXML");
		
	}

}
