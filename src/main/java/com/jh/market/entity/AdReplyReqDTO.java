/*
 * Wraps the reply payload, dto, and the service's answer text, result. AdReplyDTO is an inner, not
 * static, class, so creating one needs an AdReplyReqDTO instance.
 */
package com.jh.market.entity;

/**
 * The reply request sent to the ad-reply service, and its answer.
 */
public class AdReplyReqDTO {
	private AdReplyDTO dto;
	private String result;

	public AdReplyDTO getDto() {
		return dto;
	}

	public void setDto(AdReplyDTO dto) {
		this.dto = dto;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * Its fields have setters only, so nothing in this class reads them back.
	 */
	public class AdReplyDTO {
		private String content;
		private String msgId;
		private int msgType;
		private String userId;
		private String pic;

		public void setContent(String content) {
			this.content = content;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public void setMsgType(int msgType) {
			this.msgType = msgType;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}
	}
}
