/*
 * Configuration key names, each read back with getValue(); all five strings equal those of the
 * Keys constants with the same names.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

/**
 * 
 * Enum para as chaves de propiedades
 * 
 * 
 */
public enum Property {

	IMPLEMENTATION("saftengine.implementation"), FROM_DATE(
			"saftengine.date.from"), TO_DATE("saftengine.date.to"), SOURCE_FOLDER(
			"saftengine.source.folder"), TEXT_FILE_ENCODING(
			"saftengine.textfile.encoding");

	private String value;

	/**
	 * Constructor
	 * 
	 * @param _value
	 */
	private Property(String _value) {
		value = _value;
	}

	public String getValue() {
		return value;
	}

}
