/*
 * Registers one PushMessageProcessor, created in the constructor, with the shared MessageClient
 * under the given context, and unregisters that same instance later.
 */
package com.jh.market.callback;

import android.content.Context;

import com.jh.common.messagecenter.MessageClient;

public class PushMessageHandler {
	private PushMessageProcessor handler;

	private Context context;

	public PushMessageHandler(Context context) {
		handler = new PushMessageProcessor();
		this.context = context;
	}
	public  void regesiterPushMessage() {
		MessageClient.getInstance().regeditHandler(context, handler);
	}
	public  void unregesiterPushMessage() {
		MessageClient.getInstance().unregeditHandler(context, handler);
	}
}
