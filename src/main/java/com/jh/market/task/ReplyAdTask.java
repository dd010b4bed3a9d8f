/*
 * Sends an ad reply request to the AD_REPLY endpoint as JSON and reacts to the response. On
 * success its Result field is checked. A "success" result, ignoring case, sets the chat entity's
 * comMeg to 1 and saves it. Any other result, an empty response or an unparsable one goes to fail.
 * fail sets comMeg to 2, saves it and reports the error.
 */
package com.jh.market.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.exception.JHException;
import com.jh.market.HttpUtils;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class ReplyAdTask extends BaseTask {

	private ICallBack<String> callBack;
	private AdReplyReqDTO adReplyReqDTO;
	private String result;
	private ChatMsgEntity chatMsgEntity;

	/**
	 * Reply content type codes, the msgType of an AdReplyDTO.
	 */
	public static final int TEXT = 1;
	public static final int PIC = 2;
	public static final int VIDEO = 3;

	public ReplyAdTask(AdReplyReqDTO reqDTO, ChatMsgEntity chatMsgEntity, ICallBack<String> callBack) {
		this.adReplyReqDTO = reqDTO;
		this.chatMsgEntity = chatMsgEntity;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			if (adReplyReqDTO != null) {
				// result stays null when no request DTO was given or the web client is not
				// initiated; success then takes the empty-result branch and calls fail.
				result = client.request(HttpUtils.AD_REPLY, GsonUtil.format(adReplyReqDTO));
			}
			
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void success() {
		super.success();
		// With no callback, success does nothing at all, so the entity's status is neither changed
		// nor saved.
		if (callBack != null) {
			if (!TextUtils.isEmpty(result)) {
				AdReplyReqDTO respResult = null;
				// strip the surrounding quotes and the escaping backslashes
				try {
					// The body arrives as a quoted, escaped JSON string:
					// "{\"Result\":\"success\"}" loses its first and last characters and all
					// backslashes, giving {"Result":"success"}.
					result = result.substring(1,result.length() -1).replaceAll("\\\\", "");
					// Any exception here, including a body shorter than two characters, leaves
					// respResult null and leads to fail below.
					respResult = GsonUtil.parseMessage(result, AdReplyReqDTO.class);
				} catch (Exception e) {
				}
				
				if (respResult != null && respResult.getResult() != null) {
					if (respResult.getResult().equalsIgnoreCase("success")) {
						//update ChatMegItem status
						if (chatMsgEntity!=null) {
							chatMsgEntity.setComMeg(1);
						}
						AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(chatMsgEntity);
						callBack.success(respResult.getResult());
					} else {
						// Non-success results are reported with an empty error string.
						fail("");
					}
				} else {
					fail("");
				}
			} else {
				fail("");
			}
		}
	}

	@Override
	public void fail(String error) {
		super.fail(error);
		if (chatMsgEntity!=null) {
			chatMsgEntity.setComMeg(2);
		}
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(chatMsgEntity);
		if (callBack != null) {
			callBack.fail(error);
		}
	}
}
