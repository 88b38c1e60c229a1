/*
 * Runs one import for a given day: stores the day in the shared Context, reads every invoice
 * through TpLinuxGrabber and hands each to DataPersisterBaseImpl, both built on that same Context.
 */
package com.quabelor.pt.labs.wnlegalpt.impl.tplinux;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataImportException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterException;
import com.quabelor.pt.labs.wnlegalpt.impl.common.DataPersisterBaseImpl;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataImporter;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataPersister;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.util.Date;

import org.apache.commons.chain.Context;

public class TpLinuxImporter implements DataImporter {
    private Context context;
    private static LoggerInterface logger=LoggerFactory.getInstance().getLogger(TpLinuxImporter.class);
 
    public TpLinuxImporter(){
    	logger.enter("TpLinuxImporter");	
    	logger.leave("TpLinuxImporter");
    }
    
    public TpLinuxImporter(Context _context){
    	logger.enter("TpLinuxImporter",new Object[]{_context});
    	this.context=_context;
    	logger.leave("TpLinuxImporter");
    }
    
	public void setContext(Context _context){
		logger.enter("setContext",new Object[]{_context});
		this.context=_context;
		logger.leave("setContext");
	}
	
	@Override
	public void fetchData(Date _date) throws DataImportException {
		logger.enter("fetchData",new Object[]{_date});
		// The grabber's init reads the day from this entry, so it must be put before init.
		context.put(Keys.DATE.getName(), _date);
		DataGrabber _grabber=new TpLinuxGrabber(context);
		DataPersister _persister=new DataPersisterBaseImpl(context);
		// The grabber runs its whole query here; failures in either init happen before the try, so
		// cancel is not called for them.
		_grabber.init();
		_persister.init();
		try {
			// Commit happens only after every invoice was persisted; a grabber or persister
			// failure cancels the persister and is rethrown.
			while(_grabber.readModel()){
				_persister.persist(_grabber.getModel());
			}
			_persister.commit();
		} catch (DataPersisterException dpe) {
			_persister.cancel();
			throw dpe;
		}catch(DataGrabberException dge){
			_persister.cancel();
			throw dge;
		}
		logger.leave("fetchData");
	}
}
