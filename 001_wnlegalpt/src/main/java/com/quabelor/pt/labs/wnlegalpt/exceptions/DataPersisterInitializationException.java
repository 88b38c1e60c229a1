/*
 * Thrown by DataPersisterBaseImpl.init when reading settings, opening the connection or switching
 * off auto-commit fails; extends DataPersisterException and only delegates its constructors.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class DataPersisterInitializationException extends DataPersisterException {

	private static final long serialVersionUID = 1L;

	public DataPersisterInitializationException() {
		super();
	}

	public DataPersisterInitializationException(String _message) {
		super(_message);
	}

	public DataPersisterInitializationException(Throwable _cause) {
		super(_cause);
	}

	public DataPersisterInitializationException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
