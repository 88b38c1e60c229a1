package com.quabelor.pt.labs.commons.exceptions;

/**
 * Stand-in for the maker's commons initialization exception (not served by any registry): a
 * checked failure while setting something up, carrying its cause.
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String _message) {
		super(_message);
	}

	public InitializationException(Throwable _cause) {
		super(_cause);
	}
}
