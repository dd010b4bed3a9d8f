/*
 * Shows one advertiser chat conversation and keeps it in step with local storage and the server.
 * Cached messages are read page by page from AdvertisiterDBOperator, and older pages load through
 * the pull-down header, which runs LoadMoreTask. Incoming messages arrive through the
 * MessageManager handler that is registered in onCreate and removed in onDestroy. Outgoing
 * messages are added to the list shared with AdChatAdapter, stored, uploaded first if they are
 * images, and then posted by ReplyAdTask on ConcurrenceExcutor. Long-pressing a row opens managed
 * dialogs that carry the row in Bundle tags, and finish() hands the last message back to
 * AdvertisiterListActivity.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.DateUtil;
import com.jh.contact.view.FaceRelativeView;
import com.jh.contact.view.SoundRecordingView;
import com.jh.market.NotificationUtil;
import com.jh.market.PhotoSubmitManager;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.preference.AdvertiseSetting;
import com.jh.market.task.ICallBack;
import com.jh.market.task.LoadMoreTask;
import com.jh.market.task.ReplyAdTask;
import com.jh.net.NetStatus;
import com.jh.util.LogUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The conversation partner is fixed by otherSideId. The page field counts the blocks already
 * shown, so both the cache read and LoadMoreTask ask for the next block of PAGE_SIZE rows.
 */
public class AdvertisiterChatActivity extends BaseCollectActivity implements
		AdvertiseMessageHandler, View.OnClickListener {

	private ListView mListViewAdChat;
	private TextView mTvTitle;
	private View mBtBack;
	private ImageView mSendExpression, mSendSound;
	private String otherSideId = ""; // 当前聊天对象ID
	public static boolean isStopThreadTaskControl = false;
	private PullToRefreshView mRefreshView;
	/**
	 * Block size used by both the first cache read and every older-page request.
	 */
	private static final int PAGE_SIZE =10;
	private AdChatAdapter adapter;
	private Context mContext;
	private ConcurrenceExcutor excutor;
	private BaseToastV mToast;
	/**
	 * Zero-based index of the next block to fetch. It advances only when a block returned rows, so
	 * after a first cache read of 10 rows it is 1, and the first header pull asks for page 1.
	 */
	private int page = 0;
	private NewlyContactsDto newlyDTO;
	public ContactDTO contactDTO;
	private AdvertiseSetting advertiseSetting;
	/**
	 * This is the adapter's own list, taken from getMessageList. Adding to it and then calling
	 * notifyDataSetChanged updates the view with no copy handed over.
	 */
	private List<ChatMsgEntity> messageList;
	/**
	 * Holds the id of the latest message seen. Every incoming message overwrites it, and outgoing
	 * replies reuse it as their msgid when it is not empty.
	 */
	private String messageId;
	/**
	 * A pool of three threads, used here only for the ContactDetailThread jobs submitted from
	 * sendData.
	 */
	private ExecutorService executorService;
	private FaceRelativeView mSendWidget;
	private SoundRecordingView mSoundRecordingView;
	/**
	 * Ids passed to showDialog and dismissDialog. Android builds each managed dialog once through
	 * onCreateDialog and then reuses it.
	 */
	private static final int ITEM_DIALOG = 600;
	private LayoutInflater mInflater;
	private Dialog itemDialog;
	private Dialog confirmDialog;
	private static final int CONFIRM_DIALOG = 601;
	private TextView copyCharacter;
	private TextView deleteItem;
	private TextView confirmBt;
	private TextView cancelBt;
	/**
	 * Bundle key under which the long-pressed ChatMsgEntity travels to the dialogs and their
	 * buttons.
	 */
	private static final String ITEM_ENTITY = "item_entity";

	/**
	 * Sends only a user id, under the same "ContactDTO" key that initData reads. No name is set
	 * here, so the title gets no text from this path.
	 */
	public static void startActivity(Context context, String userId) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(userId);
		Intent intent = new Intent(context, AdvertisiterChatActivity.class);
		intent.putExtra("ContactDTO", contact);
		context.startActivity(intent);
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto body) {
		if (otherSideId != null
				&& otherSideId.equalsIgnoreCase(body.getFromid())) {
			final ChatMsgEntity msg = adMessage2ChatMsgEntity(body);
			messageId = body.getMsgid();
			contactDTO.setMsgId(messageId);
			// The list change, refresh and scroll go through runOnUiThread, because this callback
			// is not guaranteed to arrive on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messageList.add(msg);
					adapter.notifyDataSetChanged();
					mListViewAdChat.setSelection(messageList.size() - 1);
				}
			});
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_chat);
		LogUtil.println("============="+ContextDTO.getCurrentUserId());
		mContext = this;
		// Registration is undone in onDestroy, so this activity stops receiving messages once it
		// is destroyed.
		MessageManager.getInstance().addHandler(this);
		initView();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The send callback is installed before the result is handed over. A picked or captured
		// photo therefore comes back through sendMessageCallBack and takes the same send path as
		// typed text.
		PhotoSubmitManager.getInstance(this).setSendMessCall(sendMessageCallBack);
		PhotoSubmitManager.getInstance(this).resultWithCode(requestCode, resultCode, data);
	}
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtBack = findViewById(R.id.iv_retu);
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mListViewAdChat = (ListView) findViewById(R.id.lv_ad_chat);
		mSendWidget = (FaceRelativeView) findViewById(R.id.custom_send_chat_widget);
		mSoundRecordingView = (SoundRecordingView)findViewById(R.id.recordingview);

		mSendSound = mSendWidget.getRelativeType();
		mSendExpression = mSendWidget.getRelativeFaceeFacee();
		mTvTitle.setSingleLine(true);
		mTvTitle.setMaxEms(10);
	}

	private void initData() {
		mInflater = LayoutInflater.from(mContext);
		mBtBack.setOnClickListener(this);
		mSendSound.setOnClickListener(this);
		mSendExpression.setOnClickListener(this);
		mSendWidget.setSendMessCall(sendMessageCallBack);

		// Only the header pull is given a listener here, and it loads older pages through
		// getMoreData.
		mRefreshView.setNoAddMore(true);
		mRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getMoreData();
					}
				});

		newlyDTO = new NewlyContactsDto();
		// Reads the extra written by startActivity under the same key.
		contactDTO = (ContactDTO) getIntent().getSerializableExtra("ContactDTO");
		advertiseSetting = new AdvertiseSetting(mContext);
		// Without an extra, the contact is rebuilt from the newest notified message, which is the
		// last in the list. If there is no pending notification, contactDTO stays null and
		// otherSideId stays "".
		if (contactDTO == null) {
			if (NotificationUtil.getInstance().isNotificationChatMsg()) {
				List<AdvertiseMessageDto> msgs = NotificationUtil
						.getInstance().getNotificationChatMsgList();
				if (msgs.size() > 0) {
					AdvertiseMessageDto msgItem = msgs.get(msgs.size() - 1);
					messageBodyToContactDTO(msgItem);
				}
				advertiseSetting.readMessage(ContextDTO.getCurrentUserId());
				advertiseSetting.setDisplayAdviewsItem(ContextDTO.getCurrentUserId(), true);
				clearNotification();
			}
		}else {
			// Both branches mark the current user's messages as read and set the display flag
			// before the notification is cancelled.
			advertiseSetting.readMessage(ContextDTO.getCurrentUserId());
			advertiseSetting.setDisplayAdviewsItem(ContextDTO.getCurrentUserId(), true);
			clearNotification();
		}
		
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
			messageId = contactDTO.getMsgId();
		}
		adapter = new AdChatAdapter(this);
		messageList = adapter.getMessageList();
		mListViewAdChat.setAdapter(adapter);
		mListViewAdChat.setOnItemLongClickListener(itemLongClickListener);

		// Without a contact (no extra and no notified message) the chat opens untitled.
		String title = contactDTO == null ? null : contactDTO.getName();
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}

		mToast = BaseToastV.getInstance(this);
		excutor = ConcurrenceExcutor.getInstance();
		// Created per activity. sendData needs it to persist message details off the UI thread.
		executorService = Executors.newFixedThreadPool(3);
		// The first block is read synchronously, so the list is filled before the screen is first
		// drawn.
		showCache();
	}


	/**
	 * Reads one block for the current user and otherSideId on the calling thread, appends it at
	 * the end and scrolls to the last row. An empty result leaves page unchanged.
	 */
	private void showCache() {
		List<ChatMsgEntity> datas = AdvertisiterDBOperator.getInstance()
				.getAdviewsChatMsg(ContextDTO.getCurrentUserId(), otherSideId, page, PAGE_SIZE);
		if (datas != null && datas.size() > 0) {
			page++;
		}
		setMessageDate(datas);
		messageList.addAll(datas);
		adapter.notifyDataSetChanged();
		mListViewAdChat.setSelection(messageList.size() - 1);
	}

	/**
	 * Both callbacks end the header refresh. On success the block goes in at index 0, so older
	 * messages appear above the visible ones. An empty block shows the no-more-data toast and
	 * keeps page as it is, so the next pull asks for the same page again.
	 */
	private void getMoreData() {
		LoadMoreTask moreTask = new LoadMoreTask(otherSideId, page, PAGE_SIZE,
				new ICallBack<List<ChatMsgEntity>>() {

					@Override
					public void success(List<ChatMsgEntity> datas) {
						mRefreshView.onHeaderRefreshComplete();
						if (datas != null && datas.size() > 0) {
							page++;
							setMessageDate(datas);
							messageList.addAll(0, datas);
							adapter.notifyDataSetChanged();
						}else {
							mToast.showToastShort(getString(R.string.str_no_more_data));
						}
					}

					@Override
					public void fail(List<ChatMsgEntity> t) {
						mRefreshView.onHeaderRefreshComplete();
						mToast.showToastShort(getString(R.string.load_fail));
					}
				});
		excutor.appendTask(moreTask);
	}

	/**
	 * Each row's date label is computed against the row before it in the block, and the first row
	 * is compared with null. The current top row of messageList is then relabelled against the
	 * block's last row, because after a prepend it no longer starts the list. For example, block
	 * [A,B] placed before C gives A(null,A), B(A,B), C(B,C).
	 */
	private void setMessageDate(List<ChatMsgEntity> datas) {
		ChatMsgEntity tempItem = null;
		for (ChatMsgEntity item : datas) {
			item.setContactDTO(contactDTO);
			if (tempItem != null) {
				item.setDateChar(DateUtil.getChatMsgDate(tempItem.getDate(),
						item.getDate()));
			}else {
				item.setDateChar(DateUtil.getChatMsgDate(null, item.getDate()));
			}
			tempItem = item;
		}
		
		if (messageList.size() > 0) {
			//第一条
			ChatMsgEntity lastHistory = messageList.get(0);
			lastHistory.setDateChar(DateUtil.getChatMsgDate(tempItem.getDate(), lastHistory.getDate()));
		}
	}

	/**
	 * With a network, ReplyAdTask is queued on excutor, and both of its callbacks refresh the
	 * list. Without one, comMeg and status are set to 2 and stored, and nothing is queued for a
	 * later retry.
	 */
	public void sendMessage(final ChatMsgEntity chatMsgEntity,
			AdReplyReqDTO replyDTO) {
		if (NetStatus.hasNet(mContext)) {
			ReplyAdTask sendTask = new ReplyAdTask(replyDTO, chatMsgEntity,
					new ICallBack<String>() {

						@Override
						public void success(String obj) {
							adapter.notifyDataSetChanged();
						}

						@Override
						public void fail(String t) {
							adapter.notifyDataSetChanged();
							mToast.showToastShort(getString(R.string.send_fail));
						}
					});

			excutor.appendTask(sendTask);
		} else {
			chatMsgEntity.setComMeg(2);
			chatMsgEntity.setStatus(2);
			AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(chatMsgEntity);
			adapter.notifyDataSetChanged();
			mToast.showToastShort(getString(R.string.nonet));
		}
	}

	/**
	 * The sender of the notified message becomes both the contact's user id and otherSideId. The
	 * contact's msgId seeds messageId later in initData.
	 */
	private void messageBodyToContactDTO(AdvertiseMessageDto bodyItem) {
		contactDTO = new ContactDTO();
		contactDTO.setName(bodyItem.getUserName());
		contactDTO.setUserid(bodyItem.getFromid());
		contactDTO.setUrl(bodyItem.getIconPath());
		contactDTO.setMsgId(bodyItem.getMsgid());
		contactDTO.setNormal(true);
		if (contactDTO != null) {
			otherSideId = contactDTO.getUserid();
		}
	}

	/**
	 * Only the first content detail of the message is used. The date is the local time of receipt,
	 * and the label compares it with the last shown row, or with null when the adapter is empty.
	 */
	private ChatMsgEntity adMessage2ChatMsgEntity(AdvertiseMessageDto body) {
		ChatMsgEntity msg = new ChatMsgEntity();
		AdvertiseMessageDto.MessageDetal item = body.getContent().get(0);
		msg.setComMeg(2);
		msg.setContactDTO(contactDTO);
		msg.setDate(new Date());
		msg.setImg(item.getImg());
		msg.setMessage(item.getText());
		msg.setMessageType(2);
		msg.setMsgid(body.getMsgid());
		msg.setOurSelf(false);
		msg.setRead(true);
		msg.setComMeg(1);
		msg.setStatus(1);
		msg.setUrl(item.getUrl());
		msg.setUserid(ContextDTO.getCurrentUserId());

		Date date = new Date();
		if (adapter.getCount() > 0) {
			msg.setDateChar(DateUtil.getChatMsgDate(messageList.get(messageList.size() - 1)
					.getDate(), date));
		} else {
			msg.setDateChar(DateUtil.getChatMsgDate(null, date));
		}
		return msg;
	}
	
	/**
	 * The notification is cancelled only when NotificationUtil reports a chat-message
	 * notification.
	 */
	private void clearNotification() {
		if (NotificationUtil.getInstance().isNotificationChatMsg()) {
			NotificationUtil.getInstance().cancelNotification();
		}
	}
	/**
	 * The row at position is serialised into a Bundle for showDialog. Returning true consumes the
	 * long press, so no normal click follows it.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle b = new Bundle();
			b.putSerializable(ITEM_ENTITY, messageList.get(position));
			showDialog(ITEM_DIALOG, b);
			return true;
		}

	};

	/**
	 * The list variant does nothing, so only single-message sends reach sendData.
	 */
	private FaceRelativeView.SendMessCall sendMessageCallBack = new FaceRelativeView.SendMessCall() {

		@Override
		public void MessCall(List<ChatMsgEntity> chatMsgEntities) {

		}

		@Override
		public void MessCall(final ChatMsgEntity chatMsgEntity) {
			if (messageList != null) {
				Date date = new Date();
				chatMsgEntity.setDate(date);
				chatMsgEntity.setContactDTO(contactDTO);
				chatMsgEntity.setUserid(ContextDTO.getUserId());
				chatMsgEntity.setComMeg(0);
				chatMsgEntity.setStatus(0);
				// A new random id is used when no message id is known yet, for example in a chat
				// opened without one.
				chatMsgEntity.setMsgid(TextUtils.isEmpty(messageId)?UUID.randomUUID().toString():messageId);
				chatMsgEntity.setMessageType(2);
				
				if (adapter.getCount() > 0) {
					chatMsgEntity.setDateChar(DateUtil.getChatMsgDate(messageList.get(messageList.size() - 1)
							.getDate(), date));
				} else {
					chatMsgEntity.setDateChar(DateUtil.getChatMsgDate(null, date));
				}
				chatMsgEntity.setUploadGuid(UUID.randomUUID().toString());
				
				final AdReplyReqDTO replyDTO = new AdReplyReqDTO();
				AdReplyReqDTO.AdReplyDTO dto = replyDTO.new AdReplyDTO();
				replyDTO.setDto(dto);
				
				dto.setContent(chatMsgEntity.getMessage());
				dto.setMsgId(chatMsgEntity.getMsgid());
				dto.setMsgType(ReplyAdTask.TEXT);
				dto.setUserId(ContextDTO.getCurrentUserId());

				messageList.add(chatMsgEntity);
				adapter.notifyDataSetChanged();
				mListViewAdChat.setSelection(messageList.size() - 1);
				sendData(chatMsgEntity, replyDTO);
			}
		}

	};

	/**
	 * Managed dialogs are built once, but this runs on every showDialog. Re-tagging the buttons
	 * here makes them act on the row just long-pressed rather than on the first one.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle data) {
		switch (id) {
		case ITEM_DIALOG:
			if (copyCharacter != null) {
				copyCharacter.setTag(data);
			}
			if (deleteItem != null) {
				deleteItem.setTag(data);
			}
			break;
		case CONFIRM_DIALOG:
			if (confirmBt != null) {
				confirmBt.setTag(data);
			}
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, data);
	}

	/**
	 * The first showing is tagged here, because the view fields are only filled in this method.
	 * The cancel button gets no tag because it only dismisses.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog dialog = null;
		switch (id) {
		case ITEM_DIALOG:
			itemDialog = new Dialog(mContext, R.style.process_dialog);
			View view = mInflater.inflate(R.layout.listlongselect, null);
			copyCharacter = (TextView) view
					.findViewById(R.id.listselect_copycharacter);
			deleteItem = (TextView) view.findViewById(R.id.listselect_deleteall);
			deleteItem.setText("删除");
			copyCharacter.setOnClickListener(this);
			deleteItem.setOnClickListener(this);
			copyCharacter.setTag(b);
			deleteItem.setTag(b);
			itemDialog.setContentView(view);
			dialog = itemDialog;
			break;
		case CONFIRM_DIALOG:
			confirmDialog = new Dialog(mContext, R.style.process_dialog);
			View contentView = mInflater.inflate(R.layout.listlongselectdel,
					null);
			confirmBt = (TextView) contentView
					.findViewById(R.id.listselect_deletebut);
			cancelBt = (TextView) contentView
					.findViewById(R.id.listselect_deletecancel);
			confirmBt.setOnClickListener(this);
			cancelBt.setOnClickListener(this);
			confirmBt.setTag(b);
			confirmDialog.setContentView(contentView);
			dialog = confirmDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Uses the android.text ClipboardManager and stores the trimmed text.
	 */
	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().removeHandler(this);
	}
	
	/**
	 * The list activity is started every time this is called, including from the back button. The
	 * last row supplies the summary, preferring the server image over the local path. The date
	 * stays null when the list is empty.
	 */
	@Override
	public void finish() {
		super.finish();
		Intent intent=new Intent(this,AdvertisiterListActivity.class);
		Date date = null;
		if (messageList.size() >0) {
			ChatMsgEntity item = messageList.get(messageList.size() - 1);
			date = item.getDate();
			if (!TextUtils.isEmpty(item.getImg())) {
				newlyDTO.setImg(item.getImg());
			}else if (!TextUtils.isEmpty(item.getLocalPath())) {
				newlyDTO.setImg(item.getLocalPath());
			}
			
			newlyDTO.setUrl(item.getUrl());
			newlyDTO.setMsgContent(item.getMessage());
		}
		newlyDTO.setDate(date );
		// A chat without a contact hands back no session.
		if (contactDTO != null) {
			newlyDTO.setHeadsculpture(contactDTO.getUrl());
			newlyDTO.setMsgId(contactDTO.getMsgId());
			newlyDTO.setName(contactDTO.getName());
			newlyDTO.setOthersideuserid(contactDTO.getUserid());
			intent.putExtra("session", newlyDTO);
		}
		startActivity(intent);
	}
	
	/**
	 * Views are told apart by identity against the stored fields. The dialog buttons read their
	 * row from the Bundle tag set on them.
	 */
	@Override
	public void onClick(View v) {
		 if (v == mBtBack) {
			 finish();
		}else if (v == mSendSound || v == mSendExpression) {
			mToast.showToastShort(getString(R.string.str_not_support));
		}else if ( v == copyCharacter) {
			Bundle data = (Bundle) copyCharacter.getTag();
			if (data != null) {
				ChatMsgEntity msg = (ChatMsgEntity) data.getSerializable(ITEM_ENTITY);
				copy(msg.getMessage(), mContext);
				mToast.showToastShort("复制成功");
			}
			dismissDialog(ITEM_DIALOG);
		}else if (v == deleteItem) {
			Bundle data = (Bundle) deleteItem.getTag();
			if (data != null) {
				showDialog(CONFIRM_DIALOG, data);
			}
			dismissDialog(ITEM_DIALOG);
		}else if (v == confirmBt) {
			// The stored row is deleted by current user id and message date, and then the entity
			// is removed from the shown list.
			Bundle data = (Bundle) confirmBt.getTag();
			if (data != null) {
				ChatMsgEntity msg = (ChatMsgEntity) data.getSerializable(ITEM_ENTITY);
				ContactDetailHelper.getInstance(mContext)
						.deleteItem(
								ContextDTO.getCurrentUserId(),
								msg.getDate());
				messageList.remove(msg);
				adapter.notifyDataSetChanged();
			}
			dismissDialog(CONFIRM_DIALOG);
		}else if (v == cancelBt) {
			dismissDialog(CONFIRM_DIALOG);
		}
	}
	
	/**
	 * The entity is stored before any branch, so its current state is saved even if the upload or
	 * send later fails.
	 */
	public void sendData(final ChatMsgEntity chatMsgEntity, final AdReplyReqDTO replyDTO) {
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(chatMsgEntity);
		final String localPath = chatMsgEntity.getLocalPath();
		String type = "";
		if (!TextUtils.isEmpty(localPath)) {
			// Takes the file name after the last "/", so "/sdcard/a/b.jpg" gives "b.jpg". With no
			// local path it stays "".
			int nameIndex = localPath.lastIndexOf("/") + 1;
			type = localPath.substring(nameIndex);
		}
		// An image message of our own that is not yet at status 1 is uploaded first. The reply is
		// then sent only from the upload success callback, with msgType PIC and pic set to the
		// server path. Status 1 means the image was already uploaded, so the message goes straight
		// to sendMessage. All other messages are sent with msgType TEXT.
		if (chatMsgEntity.getType() == 3) {
			if (chatMsgEntity.isOurSelf()) {
				// The local path is shown until the upload succeeds and replaces it.
				chatMsgEntity.setImg(localPath);// 本地地址，以"/"开始
				adapter.notifyDataSetChanged();
				if (chatMsgEntity.getStatus() != 1) {
					UpLoadService
					.getInstance()
					.executeRetryUploadTask(localPath,
							type,
							chatMsgEntity.getUploadGuid(),
							new UploadListener() {

								@Override
								public void success(String filePath,
										String uploadSrc) {
									// The server path replaces the local one, status 1 is stored,
									// and only then is the reply sent as PIC with that path.
									Log.e("adchat", "upload success````");
									chatMsgEntity
											.setImg(uploadSrc);// 已经上传到服务器地址,不能以"/"开始
									chatMsgEntity
											.setStatus(1);
									AdvertisiterDBOperator
											.getInstance()
											.updateChatMsgItemStatus(
													chatMsgEntity);
									adapter.notifyDataSetChanged();
									replyDTO.getDto().setMsgType(ReplyAdTask.PIC);
									replyDTO.getDto().setPic(uploadSrc);
									sendMessage(chatMsgEntity, replyDTO);
								}

								@Override
								public void setUploadedSize(
										float uploadedSize) {

								}

								@Override
								public void setUpAllSize(float uploadedSize) {

								}

								@Override
								public void failed(String filePath,
										Exception e) {
									// The local path is put back and comMeg and status are set to
									// 2 and stored. No reply is sent.
									Log.e("adchat", "upload failed````");
									chatMsgEntity
											.setComMeg(2);
									chatMsgEntity.setImg(localPath);
									chatMsgEntity
											.setStatus(2);
									mToast.showToastShort(getString(R.string.send_fail));
									AdvertisiterDBOperator
											.getInstance()
											.updateChatMsgItemStatus(
													chatMsgEntity);
									
									adapter.notifyDataSetChanged();
								}
							});
				}else {
					sendMessage(chatMsgEntity, replyDTO);
				}
			}else {
				sendMessage(chatMsgEntity, replyDTO);
			}
		}else {
			sendMessage(chatMsgEntity, replyDTO);
		}


		// Runs whatever the send branch did. A detail job is submitted when the uploadGuid is
		// empty or ContactDetailHelper has no record of it yet.
		if (TextUtils.isEmpty(chatMsgEntity.getUploadGuid()) ||!ContactDetailHelper.getInstance(
				mContext).hasUploadId(chatMsgEntity.getUploadGuid())) {
			executorService.submit(new ContactDetailThread(chatMsgEntity,
					mContext));
		}
		
	}
}
