package com.quabelor.pt.labs.wnlegalpt.interfaces;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataGrabberInitializationException;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;

/**
 * Lifecycle: call init once, then readModel repeatedly; getModel is meant to be read after
 * readModel returns true.
 */
public interface DataGrabber {

	/**
	 * inicialização do Datagrabber
	 * 
	 * @throws DataGrabberInitializationException
	 */
	public void init() throws DataGrabberInitializationException;

	/**
	 * obtem o próximo modelo (atualmente uma factura) para processar.
	 * 
	 * @return true se a factura é para processar
	 * @throws DataGrabberException
	 */
	public boolean readModel() throws DataGrabberException;

	/**
	 * obtem o modelo atual
	 * 
	 * @return o modelo atual (Invoice)
	 */
	public Invoice getModel();
}
