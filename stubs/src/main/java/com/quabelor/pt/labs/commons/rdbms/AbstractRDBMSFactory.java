/*
 * getFactory keeps the given Properties without copying them; initialize checks only that
 * rdbms.url is set, and each getRDBMS call returns a new object holding one connection, which is
 * null until openConnection succeeds, while isConnectionOpen reports false on any SQLException.
 */
package com.quabelor.pt.labs.commons.rdbms;

import com.quabelor.pt.labs.commons.exceptions.InitializationException;
import com.quabelor.pt.labs.commons.rdbms.exceptions.RDBMSConnectionException;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSFactoryInterface;
import com.quabelor.pt.labs.commons.rdbms.interfaces.RDBMSInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the maker's commons RDBMS factory (not served by any registry). getFactory takes
 * the settings rdbms.url (a JDBC URL), rdbms.user and rdbms.password; the RDBMS it makes opens
 * plain JDBC connections with them, through whichever driver is on the class path.
 */
public abstract class AbstractRDBMSFactory implements RDBMSFactoryInterface {

	public static final String URL_KEY = "rdbms.url";
	public static final String USER_KEY = "rdbms.user";
	public static final String PASSWORD_KEY = "rdbms.password";

	public static RDBMSFactoryInterface getFactory(Properties _properties) {
		return new JDBCFactory(_properties);
	}

	private static class JDBCFactory extends AbstractRDBMSFactory {

		private final Properties properties;

		JDBCFactory(Properties _properties) {
			properties = _properties;
		}

		public void initialize() throws InitializationException {
			if (null == properties.getProperty(URL_KEY)) {
				throw new InitializationException("No " + URL_KEY + " setting");
			}
		}

		public RDBMSInterface getRDBMS() {
			return new JDBCRDBMS(properties);
		}
	}

	private static class JDBCRDBMS implements RDBMSInterface {

		private final Properties properties;

		private Connection connection;

		JDBCRDBMS(Properties _properties) {
			properties = _properties;
		}

		public void openConnection() throws RDBMSConnectionException {
			try {
				connection = DriverManager.getConnection(properties.getProperty(URL_KEY),
						properties.getProperty(USER_KEY), properties.getProperty(PASSWORD_KEY));
			} catch (SQLException _e) {
				throw new RDBMSConnectionException(_e);
			}
		}

		public Connection getConnection() {
			return connection;
		}

		public void closeConnection() throws SQLException {
			connection.close();
		}

		public boolean isConnectionOpen() {
			try {
				return null != connection && !connection.isClosed();
			} catch (SQLException _e) {
				return false;
			}
		}
	}
}
