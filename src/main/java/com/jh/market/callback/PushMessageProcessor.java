/*
 * Scans a push packet's messages and consumes those that carry advertisement content. Each
 * message's content is parsed as JSON. When its Code equals "AdJQYX", ignoring case, and its
 * Content is non-empty, Content becomes an AdvertiseMessageDto tagged with the Id field. That DTO
 * goes to MessageManager, and the message is removed from the packet. All other messages stay in
 * the packet.
 */
package com.jh.market.callback;

import android.text.TextUtils;
import android.util.Log;

import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.util.GsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageProcessor implements IMessageHandler {

	@Override
	public void handleMessage(MessagePacket messagePacket) {

		if (messagePacket == null || messagePacket.getMessages() == null || messagePacket.getMessages().size() <= 0) {
			return;
		}
		Iterator<JHMessage> iterator = messagePacket.getMessages().iterator();
		while (iterator.hasNext()) {
			JHMessage message = iterator.next();
			String content = message.getContent();
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jObject = new JSONObject(content);

					if (jObject.has("Code")) {
						String code = jObject.getString("Code");
						// An empty code skips this message; the remaining ones are still
						// processed.
						if (TextUtils.isEmpty(code))
							continue;
						if (code.equalsIgnoreCase("AdJQYX")) {
							// getString throws JSONException when Content or Id is absent, which
							// skips only this message through the catch below.
							String messageContent = jObject.getString("Content");
							String idString = jObject.getString("Id");
							if (!TextUtils.isEmpty(messageContent)) {
								AdvertiseMessageDto messageDto = GsonUtil.parseMessage(messageContent,
										AdvertiseMessageDto.class);
								Log.i("parse", message.getContent());
								messageDto.setFromid(idString);
								MessageManager.getInstance().hasMessage(messageDto);
								// Removing through the iterator takes the consumed message out of
								// the packet's list without breaking the loop.
								iterator.remove();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

}
