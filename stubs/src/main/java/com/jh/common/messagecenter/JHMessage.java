// Stand-in for the platform's push client: one pushed message.
package com.jh.common.messagecenter;

public class JHMessage {
	private String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
