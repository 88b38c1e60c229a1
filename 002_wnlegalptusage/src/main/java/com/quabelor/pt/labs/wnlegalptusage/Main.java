/*
 * Reads two dates in YYYYMMDD form and a file path from the command line, turns the dates into
 * java.util.Date values through Calendar, and passes all three to a new Doit.
 */
package com.quabelor.pt.labs.wnlegalptusage;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Main {

	/**
	 * @param args von_datum(YYYYMMDD) bis_datum(YYYYMMDD) datei
	 */
	public static void main(String[] args) {
		try {
			// Each Calendar starts at the current instant, and set(year, month, day) changes only
			// those fields, so both Dates keep the current time of day.
			Calendar _cal1 = GregorianCalendar.getInstance(Locale.getDefault());
			Calendar _cal2 = GregorianCalendar.getInstance(Locale.getDefault());
			
			// Characters 0–3 are the year, 4–5 the month and 6–7 the day; an argument shorter than
			// eight characters throws StringIndexOutOfBoundsException.
			_cal1.set(Integer.parseInt(args[0].substring(0, 4)), getMonth(Integer.parseInt(args[0].substring(4, 6))),
					Integer.parseInt(args[0].substring(6, 8)));
			_cal2.set(Integer.parseInt(args[1].substring(0, 4)), getMonth(Integer.parseInt(args[1].substring(4, 6))),
					Integer.parseInt(args[1].substring(6, 8)));

			String _file = args[2];
			
			new Doit(_cal1.getTime(), _cal2.getTime(),_file);
			
		} 
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps 1–12 to Calendar's zero-based constants, so 3 becomes MARCH (2); any other value falls
	 * through to 0, which is JANUARY.
	 */
	private static int getMonth(int _month) {
		int _result = 0;
		switch (_month) {
		case 1:
			_result = Calendar.JANUARY;
			break;
		case 2:
			_result = Calendar.FEBRUARY;
			break;
		case 3:
			_result = Calendar.MARCH;
			break;
		case 4:
			_result = Calendar.APRIL;
			break;
		case 5:
			_result = Calendar.MAY;
			break;
		case 6:
			_result = Calendar.JUNE;
			break;
		case 7:
			_result = Calendar.JULY;
			break;
		case 8:
			_result = Calendar.AUGUST;
			break;
		case 9:
			_result = Calendar.SEPTEMBER;
			break;
		case 10:
			_result = Calendar.OCTOBER;
			break;
		case 11:
			_result = Calendar.NOVEMBER;
			break;
		case 12:
			_result = Calendar.DECEMBER;
			break;
		}
		
		return _result;
	}

}
