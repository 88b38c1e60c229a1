package com.quabelor.pt.labs.wnlegalpt.interfaces;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.DataPersisterInitializationException;
import com.quabelor.pt.labs.wnlegalpt.model.Invoice;

/**
 * Transactional contract: init first, persist any number of invoices, then end with either commit
 * or cancel; persisted data counts as final only after commit.
 */
public interface DataPersister {

	/**
	 * inicialização de persister
	 * 
	 * @throws DataPersisterInitializationException
	 */
	public void init() throws DataPersisterInitializationException;

	/**
	 * persistir dados guardar na recolha. a configuração revelará para onde os
	 * dados serão guardados
	 * 
	 * @param invoice
	 * @throws DataPersisterException
	 */
	public void persist(final Invoice invoice)
			throws DataPersisterException;

	/**
	 * confirmação da transação
	 * 
	 * @throws DataPersisterException
	 */
	public void commit() throws DataPersisterException;

	/**
	 * cancela a transação
	 * 
	 * @throws DataPersisterException
	 */
	public void cancel() throws DataPersisterException;
}
