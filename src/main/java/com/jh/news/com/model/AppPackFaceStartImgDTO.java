/*
 * A read-only holder: both fields have getters and no setters in this class.
 */
package com.jh.news.com.model;

/**
 * The app package's face style (theme) and start-page image URL.
 */
public class AppPackFaceStartImgDTO {
	private short faceStyle;
	private String startPageUrl;

	public short getFaceStyle() {
		return faceStyle;
	}

	public String getStartPageUrl() {
		return startPageUrl;
	}
}
