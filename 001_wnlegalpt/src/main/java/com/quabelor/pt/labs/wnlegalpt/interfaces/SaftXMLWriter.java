package com.quabelor.pt.labs.wnlegalpt.interfaces;

import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftXMLCreationException;

import java.util.Date;

/**
 * Same signature as SaftEngine.createXML, so an engine can pass the call straight through.
 */
public interface SaftXMLWriter {

	/**
	 * Irá criar o ficheiro XML
	 * 
	 * @param from
	 * @param to
	 * @param filename
	 * @throws SaftXMLCreationException
	 */
	public void createXML(final Date from, final Date to,
			final String filename) throws SaftXMLCreationException;
}
