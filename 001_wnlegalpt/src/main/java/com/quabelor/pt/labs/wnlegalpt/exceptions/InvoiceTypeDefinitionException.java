/*
 * DataGrabberException subtype for problems defining an invoice type while grabbing data,
 * catchable on its own; its constructors add nothing beyond delegating message and cause.
 */
package com.quabelor.pt.labs.wnlegalpt.exceptions;

public class InvoiceTypeDefinitionException extends DataGrabberException {

	private static final long serialVersionUID = 1L;
	
	public InvoiceTypeDefinitionException() {
		super();
	}

	public InvoiceTypeDefinitionException(String _message) {
		super(_message);
	}

	public InvoiceTypeDefinitionException(Throwable _cause) {
		super(_cause);
	}

	public InvoiceTypeDefinitionException(String _message, Throwable _cause) {
		super(_message, _cause);
	}

}
