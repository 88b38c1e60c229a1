package com.quabelor.pt.labs.commons.rdbms.interfaces;

import com.quabelor.pt.labs.commons.rdbms.exceptions.RDBMSConnectionException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the maker's commons RDBMS interface (not served by any registry): one JDBC
 * connection at a time.
 */
public interface RDBMSInterface {

	public void openConnection() throws RDBMSConnectionException;

	public Connection getConnection();

	public void closeConnection() throws SQLException;

	public boolean isConnectionOpen();
}
