package com.quabelor.pt.labs.wnlegalpt.exceptions;

/**
 * Parent of the grabbing and persisting failures of an import. A SaftEngineException, so
 * processDailyTrx lets it through to its caller.
 */
public class DataImportException extends SaftEngineException {

	private static final long serialVersionUID = 1L;

	public DataImportException() {
		super();
	}

	public DataImportException(String _message) {
		super(_message);
	}

	public DataImportException(Throwable _cause) {
		super(_cause);
	}

	public DataImportException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
