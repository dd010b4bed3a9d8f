/*
 * Holds one conversation row: the other side's id, name and picture, the latest message's text,
 * image, link, id and date, and a read flag. Equality and hashing rest only on othersideuserid, so
 * collections treat two entries for one other side as one.
 */
package com.jh.contact.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One conversation (session) with an advertiser. Sessions are the same when their other side is.
 */
public class NewlyContactsDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String othersideuserid;
	private String name;
	private String headsculpture;
	private boolean read;
	private String img;
	private String url;
	private String msgContent;
	private String msgId;
	private Date date;
	/**
	 * It has a getter but no setter in this class.
	 */
	private int type;

	public String getOthersideuserid() {
		return othersideuserid;
	}

	public void setOthersideuserid(String othersideuserid) {
		this.othersideuserid = othersideuserid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadsculpture() {
		return headsculpture;
	}

	public void setHeadsculpture(String headsculpture) {
		this.headsculpture = headsculpture;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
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

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	/**
	 * Two entries are equal when their othersideuserid values are equal or both null. Name, date
	 * and message content are ignored, so a newer entry for the same other side matches an older
	 * one.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NewlyContactsDto)) {
			return false;
		}
		String other = ((NewlyContactsDto) o).othersideuserid;
		return othersideuserid == null ? other == null : othersideuserid.equals(other);
	}

	@Override
	public int hashCode() {
		// This hash agrees with equals: both use only othersideuserid, and null hashes to 0.
		return othersideuserid == null ? 0 : othersideuserid.hashCode();
	}
}
