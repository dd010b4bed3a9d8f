/*
 * Holds one menu section: its id, its display name and a has-new flag, and only the flag has a
 * setter.
 */
package com.jh.news.imageandtest.bean;

/**
 * A news section of the sliding menu.
 */
public class SideiItemDto {
	private String partId;
	private String partName;
	private boolean hasNew;

	public String getPartId() {
		return partId;
	}

	public String getPartName() {
		return partName;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
