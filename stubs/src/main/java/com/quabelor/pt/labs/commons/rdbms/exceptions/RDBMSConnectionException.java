package com.quabelor.pt.labs.commons.rdbms.exceptions;

/**
 * Stand-in for the maker's commons RDBMS exception (not served by any registry): a connection
 * could not be opened.
 */
public class RDBMSConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public RDBMSConnectionException(Throwable _cause) {
		super(_cause);
	}
}
