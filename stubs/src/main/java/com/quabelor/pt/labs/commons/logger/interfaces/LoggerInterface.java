package com.quabelor.pt.labs.commons.logger.interfaces;

/**
 * Stand-in for the maker's commons logger interface (not served by any registry): only the calls
 * this project makes. enter/leave trace public methods, enterIn/leaveIn private ones.
 */
public interface LoggerInterface {

	public void enter(String _method, Object... _args);

	public void leave(String _method, Object... _result);

	public void enterIn(String _method, Object... _args);

	public void leaveIn(String _method, Object... _result);

	public void debug(String _message, Object... _args);
}
