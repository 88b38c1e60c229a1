/*
 * Checked exception for persisting failures; DataPersisterBaseImpl wraps errors from persist,
 * commit and cancel in it, and the constructors only delegate upward.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class DataPersisterException extends DataImportException {

	private static final long serialVersionUID = 1L;

	public DataPersisterException() {
		super();
	}

	public DataPersisterException(String _message) {
		super(_message);
	}

	public DataPersisterException(Throwable _cause) {
		super(_cause);
	}

	public DataPersisterException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
