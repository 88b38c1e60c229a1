/*
 * Loads settings from wnlegalptusage.properties into a chain Context and has a SaftEngine write
 * XML covering a date range to a given file. The constructor does all the work: prepareTest builds
 * the context and the shared logger, then create passes the context to SaftEngineFactory and calls
 * createXML.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftEngineException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;
import com.quabelor.pt.labs.wnlegalpt.pub.SaftEngineFactory;

import java.util.Date;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;

public class Doit {
	/**
	 * Static, so logger set-up runs once for the first instance and later instances reuse it.
	 */
	private static LoggerInterface logger;
    
    Context context = null;
    
	public Doit(Date _from, Date _to, String _file) throws Exception {

		// Must come first, because create uses both the context and the logger set here.
		prepareTest();
		
		create(_from, _to, _file);
	}
	
	private void create(Date _from, Date _to, String _file) throws SaftEngineException {
		logger.enter("create", new Object[] { _from, _to, _file});

		SaftEngine _saft = SaftEngineFactory.getSaftEngine(context);
		_saft.createXML(_from, _to, _file);
		_saft = null;
		
		logger.leave("create");
	}	
	private void prepareTest() throws Exception {
		java.util.Properties _properties = new java.util.Properties();
		if (null == context) {
		    //loads configuration and logging then produces a context
			java.io.InputStream _is = new java.io.FileInputStream("wnlegalptusage.properties");
			_properties.load(_is);
			context = new ContextBase(_properties);
			_is.close();
			_is = null;
		}
		if (null == logger) {
			LoggerFactory.initialize(_properties);
			logger = LoggerFactory.getInstance().getLogger(Doit.class );
		}
		_properties = null;
		
		logger.leave("prepareTest");
	}
}
