/*
 * Carries one chat message between the chat screen and ContactDetailHelper, which stores most of
 * its fields as one row. The message is keyed by uploadGuid when it is saved, and its other side
 * comes from contactDTO.
 */
package com.jh.contact.domain;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * One chat message, sent or received. comMeg is the send state: 0 sending, 1 sent, 2 failed.
 */
public class ChatMsgEntity implements Serializable {
	/**
	 * Fixed so that a serialized entity keeps reading back while the class keeps this value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stored in the commeg column. Incoming ad messages are always stored with 1.
	 */
	private int comMeg;
	private int status;
	/**
	 * Stored as-is in the type column. Incoming messages copy AdvertiseMessageDto.getType.
	 */
	private int type;
	/**
	 * Stored in messagetype. Incoming ad messages are always stored with 2.
	 */
	private int messageType;
	/**
	 * Stored as 1 or 0 in ourself. It is read back as true only for 1.
	 */
	private boolean ourSelf;
	private boolean read;
	/**
	 * ContactDetailHelper neither stores nor reads this flag or dateChar.
	 */
	private boolean readFromNewlyContacts;
	private String message;
	private String img;
	private String url;
	private String localPath;
	/**
	 * Incoming rows copy the pushed msgid, and outgoing rows copy this value.
	 */
	private String msgid;
	private String userid;
	private String dateChar;
	/**
	 * This is the key updateChatMsgItemStatus uses to decide between updating an existing row and
	 * inserting a new one.
	 */
	private String uploadGuid;
	/**
	 * Stored as "yyyy-MM-dd HH:mm:ss:SSS" text. deleteItem finds a row by this text, so it matches
	 * to the millisecond.
	 */
	private Date date;
	/**
	 * Its userid becomes the othersideuserid of an inserted row, and a null contactDTO stores NULL
	 * there.
	 */
	private ContactDTO contactDTO;
	/**
	 * It is transient, so it is null after deserialization, and the soft reference lets the
	 * collector clear the bitmap under memory pressure.
	 */
	private transient SoftReference<Bitmap> messageImage;

	public int getComMeg() {
		return comMeg;
	}

	public void setComMeg(int comMeg) {
		this.comMeg = comMeg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public boolean isOurSelf() {
		return ourSelf;
	}

	public void setOurSelf(boolean ourSelf) {
		this.ourSelf = ourSelf;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isReadFromNewlyContacts() {
		return readFromNewlyContacts;
	}

	public void setReadFromNewlyContacts(boolean readFromNewlyContacts) {
		this.readFromNewlyContacts = readFromNewlyContacts;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getDateChar() {
		return dateChar;
	}

	public void setDateChar(String dateChar) {
		this.dateChar = dateChar;
	}

	public String getUploadGuid() {
		return uploadGuid;
	}

	public void setUploadGuid(String uploadGuid) {
		this.uploadGuid = uploadGuid;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public ContactDTO getContactDTO() {
		return contactDTO;
	}

	public void setContactDTO(ContactDTO contactDTO) {
		this.contactDTO = contactDTO;
	}

	public void setMessageImage(SoftReference<Bitmap> messageImage) {
		this.messageImage = messageImage;
	}
}
