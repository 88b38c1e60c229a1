/*
 * Narrows DataGrabberException to failures while setting up a grabber, so callers can catch setup
 * errors apart from other grabbing errors; constructors only delegate.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class DataGrabberInitializationException extends DataGrabberException {

	private static final long serialVersionUID = 1L;
	
	public DataGrabberInitializationException() {
		super();
	}

	public DataGrabberInitializationException(String _message) {
		super(_message);
	}

	public DataGrabberInitializationException(Throwable _cause) {
		super(_cause);
	}

	public DataGrabberInitializationException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}
