/*
 * Turns dates into text and back with a new SimpleDateFormat for each call, so no formatter
 * instance is shared between threads. It also decides which chat messages get a time label.
 */
package com.jh.contact.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text for storage and for the chat's time labels.
 */
public class DateUtil {
	/** A chat message gets a time label when this many minutes or more passed since the one before. */
	private static final long LABEL_GAP = 3 * 60 * 1000;
	/**
	 * LABEL_GAP is 180000 ms. With the previous message at 10:00:00, one at 10:02:59 (179000 ms
	 * later) gets no label, and one at 10:03:00 does.
	 */
	private static final String LABEL_PATTERN = "yyyy-MM-dd HH:mm";

	public static String SimpleDateFormat(String pattern, Date date) {
		// A null date gives null text, which ContactDetailHelper stores as NULL.
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Throws on text that does not parse, null included.
	 */
	public static Date SimpleDateFormatToDate(String pattern, String text) throws ParseException {
		if (text == null) {
			// Offset 0 marks that nothing of the text could be read.
			throw new ParseException("no date", 0);
		}
		return new SimpleDateFormat(pattern).parse(text);
	}

	/**
	 * The label shown above a chat message: its time when there is no message before it or the gap
	 * is a few minutes or more, else null.
	 */
	public static String getChatMsgDate(Date previous, Date current) {
		if (current == null) {
			return null;
		}
		// A current date earlier than previous gives a negative gap, so no label.
		if (previous == null || current.getTime() - previous.getTime() >= LABEL_GAP) {
			return SimpleDateFormat(LABEL_PATTERN, current);
		}
		return null;
	}
}
