package com.quabelor.pt.labs.commons.logger;

import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;

import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's commons logger factory (not served by any registry). It hands every
 * call on to java.util.logging: enter/leave at FINER, debug at FINE. initialize reads one
 * setting, logger.level (a java.util.logging level name); before it runs the JDK's defaults hold.
 */
public class LoggerFactory {

	public static final String LEVEL_KEY = "logger.level";

	private static final LoggerFactory instance = new LoggerFactory();

	public static void initialize(Properties _properties) {
		Level _level = Level.parse(_properties.getProperty(LEVEL_KEY, "INFO"));
		Logger _root = Logger.getLogger("");
		_root.setLevel(_level);
		for (Handler _handler : _root.getHandlers()) {
			_handler.setLevel(_level);
		}
	}

	public static LoggerFactory getInstance() {
		return instance;
	}

	public LoggerInterface getLogger(Class<?> _class) {
		return new JulLogger(Logger.getLogger(_class.getName()));
	}

	private static class JulLogger implements LoggerInterface {

		private final Logger logger;

		JulLogger(Logger _logger) {
			logger = _logger;
		}

		private void trace(String _what, String _method, Object[] _args) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, logger.getName(), _method, _what + " " + Arrays.deepToString(_args));
			}
		}

		public void enter(String _method, Object... _args) {
			trace("ENTRY", _method, _args);
		}

		public void leave(String _method, Object... _result) {
			trace("RETURN", _method, _result);
		}

		public void enterIn(String _method, Object... _args) {
			trace("ENTRY", _method, _args);
		}

		public void leaveIn(String _method, Object... _result) {
			trace("RETURN", _method, _result);
		}

		public void debug(String _message, Object... _args) {
			Throwable _thrown = _args.length > 0 && _args[_args.length - 1] instanceof Throwable
					? (Throwable) _args[_args.length - 1] : null;
			logger.logp(Level.FINE, logger.getName(), "debug", _message, _thrown);
		}
	}
}
