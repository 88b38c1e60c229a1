package com.quabelor.pt.labs.wnlegalpt.interfaces;

import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftEngineException;

import java.util.Date;

import org.apache.commons.chain.Context;

/**
 * SaftEngineFactory calls setContext right after the constructor that already took the context, so
 * both must accept the same object.
 */
public interface SaftEngine {

	/**
	 * Irá definir o Context (Context=Contexto) onde será definido o nosso motor
	 * 
	 * @param context
	 */
	public void setContext(final Context context);

	/**
	 * Irá processar as transações em formato diário
	 * 
	 * @param date
	 * @throws SaftEngineException
	 */
	public void processDailyTrx(Date date) throws SaftEngineException;

	/**
	 * Irá criar o ficheiro XML a partir de uma data de inicio e uma data de fim
	 * 
	 * @param from
	 * @param to
	 * @param filename
	 * @throws SaftEngineException
	 */
	public void createXML(final Date from, final Date to,
			final String filename) throws SaftEngineException;
}
