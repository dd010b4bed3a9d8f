/*
 * Holds one pushed ad message: who sent it, its id, state and time, and a list of content entries,
 * each with an image, a link and a text. msgid, iconPath, type and content have getters but no
 * setters in this class.
 */
package com.jh.contact.domain;

import java.util.Date;
import java.util.List;

/**
 * One pushed ad message, parsed from the push "Content".
 */
public class AdvertiseMessageDto {
	private String fromid;
	private String msgid;
	private String userName;
	private String iconPath;
	private Date date;
	private int status;
	private boolean read;
	private int type;
	/**
	 * The content entries of the message. ContactDetailHelper.insertAdviewsChatMsg stores only the
	 * first entry, so this list must be non-null and non-empty when a message is stored.
	 */
	private List<MessageDetal> content;

	/**
	 * A single content entry. It has getters only, and insertAdviewsChatMsg copies its text, img
	 * and url into the message row.
	 */
	public static class MessageDetal {
		private String img;
		private String url;
		private String text;

		public String getImg() {
			return img;
		}

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public List<MessageDetal> getContent() {
		return content;
	}
}
