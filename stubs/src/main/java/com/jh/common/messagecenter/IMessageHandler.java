// Stand-in for the platform's push client: a handler of received message packets.
package com.jh.common.messagecenter;

public interface IMessageHandler {
	void handleMessage(MessagePacket messagePacket);
}
