package com.quabelor.pt.labs.wnlegalpt.pub;

import com.quabelor.pt.labs.commons.logger.LoggerFactory;
import com.quabelor.pt.labs.commons.logger.interfaces.LoggerInterface;
import com.quabelor.pt.labs.wnlegalpt.exceptions.ImplementationNotFoundException;
import com.quabelor.pt.labs.wnlegalpt.exceptions.SaftEngineException;
import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import org.apache.commons.chain.Context;

/**
 * Builds a SaftEngine whose class is chosen by a name in the Context and mapped to a class name in
 * a properties file.
 */
@SuppressWarnings("unchecked")
public class SaftEngineFactory {

	private static LoggerInterface logger = LoggerFactory.getInstance()
			.getLogger(SaftEngineFactory.class);
	/**
	 * Filled once from SaftEngineFactory.properties on the first use that loads it, then reused by
	 * every later call; maps implementation names to class names.
	 */
	private static Properties classes = null;
	private final static String PROPS_SUFFIX = ".properties";

	/**
	 * Irá retornar a implementação correta do motor
	 * 
	 * @param _context
	 * @return o motor instanciado
	 * @throws ImplementationNotFoundException
	 * @throws SaftEngineException
	 */
	public static SaftEngine getSaftEngine(final Context _context)
			throws ImplementationNotFoundException, SaftEngineException {
		logger.enter("getSaftEngine", new Object[] { _context });

		SaftEngine _result = null;
		try {
			if (null == classes) {

				// Takes the simple name from the qualified one, e.g. ...pub.SaftEngineFactory
				// gives SaftEngineFactory.properties, found relative to this class's package.
				String[] classname = SaftEngineFactory.class.getName().split(
						"\\.");
				logger.debug("going to get input from file "
						+ classname[classname.length - 1] + PROPS_SUFFIX);
				// The map is shared only once it is loaded, and the stream is closed even if
				// loading fails.
				Properties _classes = new Properties();
				try (InputStream is = SaftEngineFactory.class
						.getResourceAsStream(classname[classname.length - 1]
								+ PROPS_SUFFIX)) {
					_classes.load(is);
				}

				logger.debug("loaded " + classname[classname.length - 1]
						+ PROPS_SUFFIX + " file");
				classes = _classes;
			}

			// The context value is a key into the properties file, not a class name; a non-String
			// value ends as SaftEngineException.
			String _implementation = (String) _context
					.get(Keys.IMPLEMENTATION.getName());
			String _clazz = null == _implementation ? null : classes.getProperty(_implementation);
			if (null == _clazz)
				throw new ImplementationNotFoundException("No implementation for " + _implementation);

			// Loaded through this class's loader; the class needs a public constructor taking a
			// Context.
			Class builderClass = SaftEngineFactory.class.getClassLoader()
					.loadClass(_clazz);
			Constructor builderConstructor = builderClass
					.getConstructor(Context.class);
			_result = (SaftEngine) builderConstructor.newInstance(_context);
			// Implementations thus receive the context twice, in the constructor and here.
			_result.setContext(_context);
		} catch (ImplementationNotFoundException infe) {
			// Kept unwrapped so callers can tell a missing mapping from load or construction
			// failures, which are wrapped below.
			throw infe;
		} catch (Exception x) {
			throw new SaftEngineException(x);
		}

		logger.leave("getSaftEngine", new Object[] { _result });
		return _result;
	}

}
