/*
 * DataGrabberException subtype raised for a missing item price while grabbing data; constructors
 * only pass message and cause upward.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class NoItemPriceException extends DataGrabberException {

	private static final long serialVersionUID = 1L;

	public NoItemPriceException() {
		super();
	}

	public NoItemPriceException(String _message) {
		super(_message);
	}

	public NoItemPriceException(Throwable _cause) {
		super(_cause);
	}

	public NoItemPriceException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}
