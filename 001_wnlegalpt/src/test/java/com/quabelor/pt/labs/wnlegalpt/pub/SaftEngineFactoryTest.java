/*
 * Puts an implementation name with no mapped engine into a chain Context and expects getSaftEngine
 * to throw ImplementationNotFoundException.
 */
package com.quabelor.pt.labs.wnlegalpt.pub;

import com.quabelor.pt.labs.wnlegalpt.exceptions.ImplementationNotFoundException;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.junit.Test;

/**
 * The engine is chosen by its name in SaftEngineFactory.properties.
 */
public class SaftEngineFactoryTest {

	@Test(expected = ImplementationNotFoundException.class)
	public void anUnknownNameHasNoImplementation() throws Exception {
		Context _context = new ContextBase();
		// The same key that SaftTestCase.engine sets.
		_context.put(Keys.IMPLEMENTATION.getName(), "nosuchengine");
		SaftEngineFactory.getSaftEngine(_context);
	}
}
