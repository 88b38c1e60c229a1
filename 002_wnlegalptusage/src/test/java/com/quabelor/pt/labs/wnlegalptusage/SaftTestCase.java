/*
 * Base for the database tests. Before each test it loads the settings file from the working
 * directory, opens a JDBC connection from its saft.rdbms url, user and password, and clears both
 * tables; after each test it closes the connection. Subclasses seed rows with update, build
 * engines with engine, and read results back with rows, parse and values.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import com.quabelor.pt.labs.wnlegalpt.interfaces.SaftEngine;
import com.quabelor.pt.labs.wnlegalpt.pub.SaftEngineFactory;
import com.quabelor.pt.labs.wnlegalpt.util.Keys;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.junit.After;
import org.junit.Before;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reads wnlegalptusage.properties as Main does, and empties the saft_invoice and saft_line tables
 * of the database it names before each test.
 */
public abstract class SaftTestCase {

	/**
	 * Reloaded before every test, so one test's change to it does not reach the next.
	 */
	protected Properties settings;

	protected Connection saft;

	@Before
	public void openSaftDatabase() throws Exception {
		settings = new Properties();
		try (InputStream _in = new FileInputStream("wnlegalptusage.properties")) {
			settings.load(_in);
		}
		saft = DriverManager.getConnection(settings.getProperty("saft.rdbms.url"),
				settings.getProperty("saft.rdbms.user"), settings.getProperty("saft.rdbms.password"));
		// Lines are deleted before invoices, since each line refers to its invoice's id.
		update("delete from saft_line");
		update("delete from saft_invoice");
	}

	@After
	public void closeSaftDatabase() throws Exception {
		saft.close();
	}

	/** The engine that SaftEngineFactory gives for the settings with this implementation name. */
	protected SaftEngine engine(String _implementation) throws Exception {
		// The context starts from every setting, and then the implementation name is added on top.
		Context _context = new ContextBase(settings);
		_context.put(Keys.IMPLEMENTATION.getName(), _implementation);
		return SaftEngineFactory.getSaftEngine(_context);
	}

	protected void update(String _sql, Object... _values) throws Exception {
		try (PreparedStatement _s = saft.prepareStatement(_sql)) {
			for (int _i = 0; _i < _values.length; _i++) {
				// JDBC parameters count from 1, so value i fills placeholder i + 1.
				_s.setObject(_i + 1, _values[_i]);
			}
			_s.executeUpdate();
		}
	}

	/** Each row of the query as its columns joined by '|'. */
	protected List<String> rows(String _sql) throws Exception {
		List<String> _result = new ArrayList<String>();
		try (ResultSet _r = saft.createStatement().executeQuery(_sql)) {
			while (_r.next()) {
				StringBuilder _row = new StringBuilder();
				for (int _i = 1; _i <= _r.getMetaData().getColumnCount(); _i++) {
					// getString returns null for a SQL NULL, and it is appended as the text
					// "null", as the TP Linux line rows show.
					_row.append(_i > 1 ? "|" : "").append(_r.getString(_i));
				}
				_result.add(_row.toString());
			}
		}
		return _result;
	}

	protected static Document parse(String _file) throws Exception {
		// The default factory is not namespace aware, so the XPaths use bare element names.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(_file);
	}

	/** The text of every node that the XPath expression selects, in document order. */
	protected static List<String> values(Document _document, String _xpath) throws Exception {
		NodeList _nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(_xpath, _document,
				XPathConstants.NODESET);
		List<String> _result = new ArrayList<String>();
		for (int _i = 0; _i < _nodes.getLength(); _i++) {
			// getTextContent joins the text of a node and all its descendants.
			_result.add(_nodes.item(_i).getTextContent());
		}
		return _result;
	}
}
