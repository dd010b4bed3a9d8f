/*
 * Robolectric tests of the two local stores. NewlyContactsHelper keeps one session row per owner
 * and other side, and ContactDetailHelper keeps paged chat messages. Each test gets a random owner
 * id, so rows left by other tests or runs cannot affect the counts. Rows stored under
 * "someone-else" check that every query and delete stays within its owner.
 */
package com.jh.contact.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ChatStoreRulesTest {
	/**
	 * JUnit builds a new instance for every test method, so each test gets its own owner.
	 */
	private final String owner = UUID.randomUUID().toString();

	private static Context context() {
		return AppSystem.getInstance().getContext();
	}

	private static AdvertiseMessageDto message(String fromId, String text, long time) {
		// The text is spliced into JSON unescaped, so fromId and text must not contain quotes. The
		// date is set after parsing because the JSON carries none.
		AdvertiseMessageDto dto = GsonUtil.parseMessage("{\"fromid\":\"" + fromId + "\",\"msgid\":\"m\",\"content\":[{\"text\":\""
				+ text + "\"}]}", AdvertiseMessageDto.class);
		dto.setDate(new Date(time));
		return dto;
	}

	/**
	 * This is a linear search by other-side id; it returns null when there is no match, which the
	 * deletion checks rely on.
	 */
	private static NewlyContactsDto session(List<NewlyContactsDto> sessions, String otherId) {
		for (NewlyContactsDto session : sessions) {
			if (session.getOthersideuserid().equals(otherId)) {
				return session;
			}
		}
		return null;
	}

	@Test
	public void sessionsAreUpsertedWithInvertedReadFlagsAndDeleted() throws Exception {
		NewlyContactsHelper helper = NewlyContactsHelper.getInstance(context());
		// Two messages from s1 must collapse into one session that holds the later text.
		helper.insertAdviewsList(owner, message("s1", "一", 1000));
		helper.insertAdviewsList(owner, message("s1", "二", 2000));
		helper.insertAdviewsList(owner, message("s2", "三", 3000));
		// The same sender under another owner must not appear in this owner's list.
		helper.insertAdviewsList("someone-else", message("s1", "四", 4000));
		List<NewlyContactsDto> sessions = helper.queryAdviewsList(owner, 0);
		assertEquals("one row per other side", 2, sessions.size());
		assertEquals("二", session(sessions, "s1").getMsgContent());
		// A freshly inserted session reads back as unread.
		assertFalse(session(sessions, "s1").isRead());

		NewlyContactsDto read = session(sessions, "s1");
		read.setRead(true);
		// Only the session passed in changes: s1 becomes read, while s2 stays unread.
		helper.updateAdviewsList(owner, read);
		assertTrue(session(helper.queryAdviewsList(owner, 0), "s1").isRead());
		assertFalse(session(helper.queryAdviewsList(owner, 0), "s2").isRead());

		// delete(owner, id) drops one session, and delete(owner) drops all of them, leaving the
		// other owner's row.
		helper.delete(owner, "s1");
		assertNull(session(helper.queryAdviewsList(owner, 0), "s1"));
		helper.delete(owner);
		assertTrue(helper.queryAdviewsList(owner, 0).isEmpty());
		assertEquals(1, helper.queryAdviewsList("someone-else", 0).size());

		// This inserts 51 sessions with times 5000 to 5050. Page 0 holds the 50 newest, and page 1
		// holds the one left over, p0 at time 5000.
		for (int i = 0; i < 51; i++) {
			helper.insertAdviewsList(owner, message("p" + i, "分页", 5000 + i));
		}
		assertEquals(50, helper.queryAdviewsList(owner, 0).size());
		List<NewlyContactsDto> older = helper.queryAdviewsList(owner, 1);
		assertEquals("page 1 holds the oldest", 1, older.size());
		assertEquals("p0", older.get(0).getOthersideuserid());
	}

	@Test
	public void chatMessagesPageNewestFirstEachPageOldestFirst() throws Exception {
		ContactDetailHelper helper = ContactDetailHelper.getInstance(context());
		// The seven c1 messages get times 0 to 6000. With pages of 3, page 0 is 消息4 to 消息6 in
		// oldest-first order, page 1 starts at 消息1, page 2 is just 消息0 and page 3 is empty.
		for (int i = 0; i < 7; i++) {
			helper.insertAdviewsChatMsg(owner, message("c1", "消息" + i, 1000L * i));
		}
		helper.insertAdviewsChatMsg(owner, message("c2", "别人", 500));
		List<ChatMsgEntity> newest = helper.queryAdviewsChatMsg(owner, "c1", 0, 3);
		assertEquals("消息4", newest.get(0).getMessage());
		assertEquals("消息6", newest.get(2).getMessage());
		assertEquals("消息1", helper.queryAdviewsChatMsg(owner, "c1", 1, 3).get(0).getMessage());
		List<ChatMsgEntity> last = helper.queryAdviewsChatMsg(owner, "c1", 2, 3);
		assertEquals(1, last.size());
		assertEquals("消息0", last.get(0).getMessage());
		assertTrue(helper.queryAdviewsChatMsg(owner, "c1", 3, 3).isEmpty());

		// Deleting by date removes the message at time 6000 (消息6), so the newest one becomes 消息5.
		helper.deleteItem(owner, new Date(6000));
		assertEquals("消息5", helper.queryAdviewsChatMsg(owner, "c1", 0, 1).get(0).getMessage());
		// deleteother clears only c1's messages, and delete(owner) then clears c2's as well.
		helper.deleteother(owner, "c1");
		assertTrue(helper.queryAdviewsChatMsg(owner, "c1", 0, 10).isEmpty());
		assertEquals(1, helper.queryAdviewsChatMsg(owner, "c2", 0, 10).size());
		helper.delete(owner);
		assertTrue(helper.queryAdviewsChatMsg(owner, "c2", 0, 10).isEmpty());
	}

	@Test
	public void outgoingMessageIsStoredOnceAndUpdatedByUploadGuid() throws Exception {
		ContactDetailHelper helper = ContactDetailHelper.getInstance(context());
		ContactDTO contact = new ContactDTO();
		contact.setUserid("c3");
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setUserid(owner);
		entity.setContactDTO(contact);
		entity.setOurSelf(true);
		entity.setMessage("回复");
		entity.setDate(new Date());
		entity.setUploadGuid(UUID.randomUUID().toString());
		assertFalse(helper.hasUploadId(entity.getUploadGuid()));
		helper.updateChatMsgItemStatus(entity);
		assertTrue(helper.hasUploadId(entity.getUploadGuid()));
		entity.setComMeg(1);
		entity.setImg("files/a.png");
		helper.updateChatMsgItemStatus(entity);
		List<ChatMsgEntity> stored = helper.queryAdviewsChatMsg(owner, "c3", 0, 10);
		assertEquals(1, stored.size());
		assertEquals(1, stored.get(0).getComMeg());
		assertEquals("files/a.png", stored.get(0).getImg());
		assertTrue(stored.get(0).isOurSelf());
	}
}
