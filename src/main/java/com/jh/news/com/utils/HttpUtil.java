/*
 * Gives the news service endpoints, each made by adding a service path to the base address
 * configured under "News".
 */
package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

public interface HttpUtil {

	/**
	 * Read once when the interface is loaded; the constants below append to it without inserting a
	 * separator.
	 */
	public static final String NEWS_URL_BASE = AddressConfig.getInstance().getAddress("News");

	/** 应用包的界面风格和启动图 */
	public static final String GetAppPackFaceStartImg = NEWS_URL_BASE + "NewsSV.svc/GetAppPackFaceStartImg";

	/** 新闻板块 */
	public static final String GetParts = NEWS_URL_BASE + "NewsSV.svc/GetParts";

	/** 板块的新闻列表 */
	public static final String GetNewsList = NEWS_URL_BASE + "NewsSV.svc/GetNewsList";
}
