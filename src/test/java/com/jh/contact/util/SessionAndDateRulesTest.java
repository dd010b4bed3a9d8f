/*
 * Plain JUnit checks, with no Android runtime, of how SessionsComparator orders sessions and how
 * DateUtil labels and parses dates.
 */
package com.jh.contact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jh.contact.domain.NewlyContactsDto;

import org.junit.Test;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SessionAndDateRulesTest {

	private static NewlyContactsDto session(String id, Date date) {
		NewlyContactsDto dto = new NewlyContactsDto();
		dto.setOthersideuserid(id);
		dto.setDate(date);
		return dto;
	}

	@Test
	public void sessionsSortNewestFirstAndUndatedLast() {
		List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		// After sorting, dated sessions come newest first and the two undated ones sink to the
		// end.
		sessions.add(session("none", null));
		sessions.add(session("old", new Date(1000)));
		sessions.add(session("new", new Date(5000)));
		sessions.add(session("none2", null));
		Collections.sort(sessions, new SessionsComparator());
		assertEquals("new", sessions.get(0).getOthersideuserid());
		assertEquals("old", sessions.get(1).getOthersideuserid());
		assertNull(sessions.get(3).getDate());
		// indexOf finds "new" through a probe with a null date, so NewlyContactsDto equality must
		// depend on the other-side id alone.
		assertEquals("sessions match by other side", 0, sessions.indexOf(session("new", null)));
	}

	@Test
	public void chatTimeLabelsOnlyAfterAGap() throws Exception {
		// "now" is parsed at minute precision. With no previous message the label is the full
		// time, a one-minute gap gives no label, and a ten-minute gap gives one.
		Date now = DateUtil.SimpleDateFormatToDate("yyyy-MM-dd HH:mm", "2026-12-01 10:30");
		assertEquals("2026-12-01 10:30", DateUtil.getChatMsgDate(null, now));
		assertNull(DateUtil.getChatMsgDate(new Date(now.getTime() - 60 * 1000), now));
		assertNotNull(DateUtil.getChatMsgDate(new Date(now.getTime() - 10 * 60 * 1000), now));
		// Formatting a null date returns null instead of throwing.
		assertNull(DateUtil.SimpleDateFormat("yyyy", null));
	}

	@Test
	public void unparsableStoredDatesThrow() {
		// Both null and malformed text must throw ParseException rather than return null.
		for (String text : new String[]{null, "not a date"}) {
			try {
				DateUtil.SimpleDateFormatToDate("yyyy-MM-dd HH:mm:ss:SSS", text);
				fail(text);
			} catch (ParseException expected) {
			}
		}
	}
}
