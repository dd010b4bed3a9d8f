/*
 * Checks how ReplyAdTask reports a reply to the stub server. It checks both what the task passes
 * to its ICallBack and the send state it writes into the ChatMsgEntity. reply() queues one task on
 * the shared ConcurrenceExcutor, waits for the first callback and folds both results into one
 * string, so each case is a single string comparison.
 */
package com.jh.market.task;

import static org.junit.Assert.assertEquals;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.market.AppTestSupport;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ReplyAdTaskTest {

	/** Sends one reply and answers what the task called back, and the message's send state. */
	private static String reply(String msgId, String content) throws Exception {
		AdReplyReqDTO request = new AdReplyReqDTO();
		// AdReplyDTO is an inner class, so it is created through an AdReplyReqDTO instance.
		AdReplyReqDTO.AdReplyDTO dto = request.new AdReplyDTO();
		dto.setMsgId(msgId);
		dto.setContent(content);
		request.setDto(dto);
		final ChatMsgEntity entity = new ChatMsgEntity();
		// A fresh guid for every call, so the three replies in the test are never the same upload.
		entity.setUploadGuid(UUID.randomUUID().toString());
		final List<String> answers = new ArrayList<String>();
		ConcurrenceExcutor.getInstance().appendTask(new ReplyAdTask(request, entity, new ICallBack<String>() {
			@Override
			public void success(String re) {
				answers.add("success:" + re);
			}

			@Override
			public void fail(String re) {
				answers.add("fail:" + re);
			}
		}));
		// Blocks until either callback has run on the executor's thread; only the first answer is
		// read.
		AppTestSupport.waitFor(() -> !answers.isEmpty());
		// For example "success:success comMeg=1": the callback kind, its argument, then the
		// entity's send state.
		return answers.get(0) + " comMeg=" + entity.getComMeg();
	}

	@Test
	public void quotedSuccessAnswerMarksSentAnyOtherMarksFailed() throws Exception {
		StubServer.start();
		assertEquals("success:success comMeg=1", reply("m1", "好的"));
		// An empty content and a missing msgId both fail with an empty argument and leave the
		// entity at comMeg 2.
		assertEquals("fail: comMeg=2", reply("m1", ""));
		assertEquals("fail: comMeg=2", reply(null, "好的"));
	}
}
