/*
 * Background task that loads one page of chat messages from one sender for the current user.
 * doTask stores the list in a field, and success or fail then hands that same field to the
 * optional callback.
 */
package com.jh.market.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.exception.JHException;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.List;

public class LoadMoreTask extends BaseTask {

	private int page;
	private int pageSize;
	private ICallBack<List<ChatMsgEntity>> callBack;
	private String fromId ;
	/**
	 * Holds the query result between doTask and the callback methods; stays null if the query
	 * failed or never ran.
	 */
	private List<ChatMsgEntity> adviewsChatMsg; 


	public LoadMoreTask(String fromId,int page,int pageSize, ICallBack<List<ChatMsgEntity>> callBack){
		this.page = page;
		this.pageSize = pageSize;
		this.fromId = fromId;
		this.callBack = callBack;
	}
	@Override
	public void doTask() throws JHException {
		// The owning user always comes from ContextDTO.
		adviewsChatMsg = AdvertisiterDBOperator.getInstance().getAdviewsChatMsg(ContextDTO.getCurrentUserId(),
				fromId, page, pageSize);
	}
	@Override
	public void success() {
		super.success();
		if(callBack != null)
			callBack.success(adviewsChatMsg);
	}
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		// The failure path still passes the stored list, which may be null, since ICallBack's fail
		// takes the same type as success.
		if(callBack != null)
			callBack.fail(adviewsChatMsg);
	}
}
