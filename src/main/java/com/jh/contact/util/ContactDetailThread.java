/*
 * Runs on a worker thread. It first stores or updates the message row through ContactDetailHelper,
 * then passes the same entity to NewlyContactsHelper.insert. Any exception is only printed, and if
 * the first step throws, the second is skipped.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

/**
 * Saves a chat message and its conversation off the main thread.
 */
public class ContactDetailThread implements Runnable {
	private ChatMsgEntity entity;
	private Context context;

	public ContactDetailThread(ChatMsgEntity entity, Context context) {
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			ContactDetailHelper.getInstance(context).updateChatMsgItemStatus(entity);
			NewlyContactsHelper.getInstance(context).insert(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
