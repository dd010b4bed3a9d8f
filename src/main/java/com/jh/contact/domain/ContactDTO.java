/*
 * Names the other side of a chat by name, picture url, userid and message id. ContactDetailHelper
 * uses its userid as the row's othersideuserid.
 */
package com.jh.contact.domain;

import java.io.Serializable;

/**
 * The other side of a chat, passed to the chat screen as the "ContactDTO" extra.
 */
public class ContactDTO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private String userid;
	private String msgId;
	/**
	 * Only a setter exists for this flag in this class.
	 */
	private boolean normal;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}
}
