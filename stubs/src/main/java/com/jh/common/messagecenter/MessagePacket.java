// Stand-in for the platform's push client: a packet of pushed messages (a mutable list).
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

public class MessagePacket {
	private List<JHMessage> messages = new ArrayList<JHMessage>();

	public List<JHMessage> getMessages() {
		return messages;
	}
}
