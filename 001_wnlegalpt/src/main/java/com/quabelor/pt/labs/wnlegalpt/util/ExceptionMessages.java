/*
 * Message templates for internal errors; several hold String.format placeholders for the caller to
 * fill in.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

/**
 * 
 * Enum para mensagens internas
 * 
 * 
 */
public enum ExceptionMessages {

	NO_SOURCE_FOLDER("No source folder to parse for files!"), CANNOT_ACCESS_SOURCE_FOLDER(
			"Can't access the source folder: %s !"), NO_FILES_TO_PARSE(
			"There are no files to parse!"), NO_READABLE_FILES_TO_PARSE(
			"There are no readable files to parse!"), CHECK_ARRAY_OF_3_VARIABLES_ASSIGNMENT(
			"Please check the assignment of variables %s[%s] & %s[%s] & %s[%s] !"), CHECK_ARRAY_OF_2_VARIABLES_ASSIGNMENT(
			"Please check the assignment of variables %s[%s] & %s[%s] !"), LINE_AT_INVOICE(
			"Line %d @ invoice [%s]"), NO_ITEM_PRICE_FOR_LINE(
			"No item unit price for Line %d");

	private String message;

	/**
	 * Constructor
	 * 
	 * @param _msg
	 */
	private ExceptionMessages(String _msg) {
		message = _msg;
	}

	public String getMessage() {
		return message;
	}

}
