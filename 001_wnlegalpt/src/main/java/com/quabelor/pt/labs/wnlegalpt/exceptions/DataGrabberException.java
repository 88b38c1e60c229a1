/*
 * Checked exception for failures while grabbing source data during an import; each constructor
 * only passes message and cause to DataImportException.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class DataGrabberException extends DataImportException {

	private static final long serialVersionUID = 1L;

	public DataGrabberException() {
		super();
	}

	public DataGrabberException(String _message) {
		super(_message);
	}

	public DataGrabberException(Throwable _cause) {
		super(_cause);
	}

	public DataGrabberException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
