package com.quabelor.pt.labs.wnlegalpt.interfaces;

import com.quabelor.pt.labs.wnlegalpt.exceptions.DataImportException;

import java.util.Date;

/**
 * The models filled here are what XML creation reads later, so import has to run first.
 */
public interface DataImporter {
	/**
	 * importa os dados (factura) e regista em modelos. Modelos são usados
	 * quando preenchemos a estrutura de xml
	 * 
	 * @param date
	 *            data dos dados de entrada
	 * @throws DataImportException
	 */
	public void fetchData(final Date date) throws DataImportException;

}
