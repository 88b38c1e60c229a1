package com.quabelor.pt.labs.wnlegalpt.impl.douglas;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataImportException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterException;
import com.quabelor.pt.labs.wnlegalpt.impl.common.DataPersisterBaseImpl;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataGrabber;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataImporter;
import com.quabelor.pt.labs.wnlegalpt.interfaces.DataPersister;

import java.util.Date;
import java.util.Properties;

import org.apache.commons.chain.impl.ContextBase;

/**
 * Class to import the daily data read by the DouglasGrabber
 *
 */
public class DouglasImporter implements DataImporter {

	// get logger
	private static LoggerInterface logger = LoggerFactory.getInstance().getLogger(DouglasImporter.class);
	
	/**
	 * Stays null until given by the constructor or setProperties; fetchData hands it unchanged to
	 * both the grabber and the persister context.
	 */
	private Properties properties;

	/**
	 * empty constructor
	 * the properties have to be set via setProperties
	 */
	public DouglasImporter()
	{
		logger.enter(DouglasImporter.class.getSimpleName());
		logger.leave(DouglasImporter.class.getSimpleName());
		
	}

	/**
	 * Constructor
	 * @param _props that parameter contains the global properties
	 */
	public DouglasImporter(Properties _props)
	{
		logger.enter(DouglasImporter.class.getSimpleName(), _props);

		properties = _props;

		logger.leave(DouglasImporter.class.getSimpleName());

	}

	/**
	 * set the properties
	 * @param _props
	 */
	public void setProperties(Properties _props) {
		logger.enter("setProperties", _props);
		this.properties = _props;
		logger.leave("setProperties");
	}

	/**
	 * 
	 * General Method to import the daily trx read by the grabber and hand them to the persister
	 * 
	 * @param _date currently not used
	 * @throws DataImportException 
	 */
	@Override
	public void fetchData(final Date _date) throws DataImportException {

		logger.enter("fetchData");

		// just read it, catch all errors and rethrow it, independent of the were it comes from
		DataGrabber _grabber = new DouglasGrabber(properties);
		DataPersister _persister = new DataPersisterBaseImpl(new ContextBase(properties));

		_grabber.init();
		_persister.init();
		try
		{
			// Each model is persisted as soon as it is read; the loop ends when readModel returns
			// false, so an empty source still reaches commit with nothing persisted.
			while(_grabber.readModel())
				_persister.persist(_grabber.getModel());

			//and only commit if everything worked as planed
			_persister.commit();
		}
		catch (DataPersisterException dpx)
		{
			// Cancel before rethrowing so the models persisted in this run are not committed; the
			// original exception type is kept for the caller.
			_persister.cancel();
			throw dpx;
		}
		catch (DataGrabberException dgx)
		{
			_persister.cancel();
			throw dgx;
		}
		catch (Exception x)
		{
			// Any remaining exception also cancels, and is wrapped in a DataImportException.
			_persister.cancel();
			throw new DataImportException(x);
		}

		logger.leave("fetchData");
	}

}
