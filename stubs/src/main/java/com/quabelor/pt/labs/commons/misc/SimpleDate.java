package com.quabelor.pt.labs.commons.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's commons date holder (not served by any registry): a date made from a
 * Date, or parsed from a String with a SimpleDateFormat pattern.
 */
public class SimpleDate {

	private final Date date;

	public SimpleDate(Date _date) {
		date = new Date(_date.getTime());
	}

	public SimpleDate(String _date, String _pattern) throws ParseException {
		date = new SimpleDateFormat(_pattern).parse(_date);
	}

	/**
	 * The same instant, time of day included.
	 */
	public Date toDate() {
		return new Date(date.getTime());
	}

	public java.sql.Date toSQLDate() {
		return new java.sql.Date(date.getTime());
	}
}
