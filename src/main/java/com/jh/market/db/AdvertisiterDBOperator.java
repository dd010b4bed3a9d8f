/*
 * Single shared entry point for advertisement storage for one user, split across two helpers.
 * NewlyContactsHelper holds the per-sender list entries and ContactDetailHelper holds the
 * individual chat messages. Inserts and deletes touch both in turn, always list first, then chat
 * messages. Query, status-update and delete methods catch any exception and print it, so callers
 * get null or no effect instead of an error.
 */
package com.jh.market.db;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.List;

public class AdvertisiterDBOperator {
	private static AdvertisiterDBOperator instance = new AdvertisiterDBOperator();

	private Context mContext;

	private AdvertisiterDBOperator() {
		// The application context is read once at class load, when the static instance is built.
		mContext = AppSystem.getInstance().getContext();
	}

	public static AdvertisiterDBOperator getInstance() {
		return instance;
	}

	/**
	 * Returns null when the query throws, so callers must handle a null list.
	 */
	public List<NewlyContactsDto> getAdvertisiters(String userId, int page) {
		List<NewlyContactsDto> msgDtos = null;
		try {
			msgDtos = NewlyContactsHelper.getInstance(mContext).queryAdviewsList(userId, page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgDtos;
	}

	public List<ChatMsgEntity> getChatMsgs(String fromId) {
		return null;

	}

	/**
	 * Pages through one sender's messages for the given user; null on any exception, which
	 * LoadMoreTask passes straight to its callback.
	 */
	public List<ChatMsgEntity> getAdviewsChatMsg(String userId, String fromId, int page, int pageSize) {
		List<ChatMsgEntity> chatMsg = null;
		try {
			chatMsg = ContactDetailHelper.getInstance(mContext).queryAdviewsChatMsg(userId, fromId, page, pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chatMsg;
	}

	public void updateSuccess(String userId, String id) {

	}

	public void updateFailed(String userId, String id) {

	}

	public void updateFailed(String userId) {

	}

	/**
	 * Not wrapped in try/catch: an exception from either helper reaches the caller, and if the
	 * list insert throws, the chat message is not written.
	 */
	public void insertAdvertMessage(String userId, AdvertiseMessageDto msg) {
		NewlyContactsHelper.getInstance(mContext).insertAdviewsList(userId, msg);
		ContactDetailHelper.getInstance(mContext).insertAdviewsChatMsg(userId, msg);
	}

	public void updateAdviewsListStatus(String userId, NewlyContactsDto msg) {
		NewlyContactsHelper.getInstance(mContext).updateAdviewsList(userId, msg);
	}

	public void updateAdvertMessageProgress(String userId, String fromId, String msgContent) {

	}

	public void updateChatMsgItemStatus(ChatMsgEntity chatMsgEntity) {
		try {
			ContactDetailHelper.getInstance(mContext).updateChatMsgItemStatus(chatMsgEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both deletes share one try, so if the list delete throws, the chat messages are left in
	 * place.
	 */
	public void deleteAllAdviewsContent(String currentUserId) {
		try {
			// delete all msg
			NewlyContactsHelper.getInstance(mContext).delete(currentUserId);
			ContactDetailHelper.getInstance(mContext).delete(currentUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAdviewsListItemContent(String currentUserId, String fromId) {
		try {
			// delete special msg
			NewlyContactsHelper.getInstance(mContext).delete(currentUserId, fromId);
			// Same ordering as above: a failure in the list delete skips this chat-message delete.
			ContactDetailHelper.getInstance(mContext).deleteother(currentUserId, fromId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
