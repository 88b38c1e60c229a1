package com.quabelor.pt.labs.commons.rdbms.interfaces;

import com.quabelor.pt.labs.commons.exceptions.InitializationException;

/**
 * Stand-in for the maker's commons RDBMS factory interface (not served by any registry).
 */
public interface RDBMSFactoryInterface {

	public void initialize() throws InitializationException;

	public RDBMSInterface getRDBMS();
}
