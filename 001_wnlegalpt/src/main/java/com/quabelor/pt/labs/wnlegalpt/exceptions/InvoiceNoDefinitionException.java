/*
 * DataGrabberException subtype for problems defining an invoice number while grabbing data; its
 * constructors add nothing beyond delegating message and cause.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class InvoiceNoDefinitionException extends DataGrabberException {

	private static final long serialVersionUID = 1L;

	public InvoiceNoDefinitionException() {
		super();
	}

	public InvoiceNoDefinitionException(String _message) {
		super(_message);
	}

	public InvoiceNoDefinitionException(Throwable _cause) {
		super(_cause);
	}

	public InvoiceNoDefinitionException(String _message, Throwable _cause) {
		super(_message, _cause);
	}
}
