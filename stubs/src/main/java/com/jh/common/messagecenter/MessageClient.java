// Stand-in for the platform's push client. The push server cannot be had: a packet handed to
// receive() goes to every registered handler.
package com.jh.common.messagecenter;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
	private static MessageClient instance = new MessageClient();
	private List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();

	public static MessageClient getInstance() {
		return instance;
	}

	public void regeditHandler(Context context, IMessageHandler handler) {
		handlers.add(handler);
	}

	public void unregeditHandler(Context context, IMessageHandler handler) {
		handlers.remove(handler);
	}

	public void receive(MessagePacket packet) {
		for (IMessageHandler handler : handlers) {
			handler.handleMessage(packet);
		}
	}
}
