/*
 * Sorts conversations by their date, with the newest first and undated ones at the end.
 */
package com.jh.contact.util;

import com.jh.contact.domain.NewlyContactsDto;

import java.util.Comparator;

/**
 * Orders sessions newest first; sessions without a date go last.
 */
public class SessionsComparator implements Comparator<NewlyContactsDto> {

	@Override
	public int compare(NewlyContactsDto lhs, NewlyContactsDto rhs) {
		if (lhs.getDate() == null || rhs.getDate() == null) {
			// With lhs undated and rhs dated, the result is 1, so lhs goes after rhs. Two undated
			// entries compare equal.
			return lhs.getDate() == null ? (rhs.getDate() == null ? 0 : 1) : -1;
		}
		// Comparing rhs to lhs reverses the natural order, so 10:05 sorts before 10:01.
		return rhs.getDate().compareTo(lhs.getDate());
	}
}
