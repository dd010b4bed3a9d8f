/*
 * Entry screen whose list adapter is given one aggregate "广告消息" AdvertiseMessageDto, possibly
 * null, built from AdvertiseSetting flags and the last time from NewlyContactsHelper. Incoming
 * messages come from MessageManager only while the screen is resumed and reach the adapter through
 * mHandler on the main thread, marking the row unread. Tapping the row opens
 * AdvertisiterListActivity and marks it read; a long press offers deleting all ad content. Back
 * starts userAppClass when it is set, then finishes.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.market.NotificationUtil;
import com.jh.market.R;
import com.jh.market.adapter.IndexListViewAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.preference.AdvertiseSetting;

import java.util.Date;

public class MarketMainActivity extends BaseCollectActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdvertiseMessageHandler,
		AdapterView.OnItemLongClickListener {
	private ImageView btnBack;

	private ListView mListView;

	private IndexListViewAdapter mAdapter;

	/**
	 * Row data; null when initData finds neither flag set. REFRESH_UI and onNewIntent replace it.
	 */
	private AdvertiseMessageDto dto;

	private AdvertiseSetting mAdvertiseSetting;

	private String currentUserId;

	/**
	 * Static and set from outside; while null, exit only finishes.
	 */
	public static Class userAppClass = null;
	public static final int REFRESH_UI = 0x111;

	private TextView btnDelete;
	private TextView btnCancel;
	private Dialog mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// 初始化组件
		buildComponents();
		// 绑定监听器
		bindListeners();
		// 初始化数据
		initData();
	}

	private void buildComponents() {
		btnBack = (ImageView) findViewById(R.id.iv_retu);
		mListView = (ListView) findViewById(R.id.lv_contacts);
		mDialog = new Dialog(this, R.style.process_dialog);
	}

	private void bindListeners() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		btnBack.setOnClickListener(this);

	}

	private void initData() {
		
		currentUserId = ContextDTO.getCurrentUserId();
		mAdvertiseSetting = new AdvertiseSetting(this);
		// A pending message gives an unread row and sets the display flag, so later starts still
		// show the row, read, after readMessage clears the pending state. With neither flag set,
		// dto stays null.
		boolean hasMsg = mAdvertiseSetting.hasMessage(currentUserId);
		Date date = NewlyContactsHelper.getInstance(getApplicationContext())
				.queryLastTime();
		// With no stored time, the row is dated now.
		if (date == null) {
			date = new Date();
		}
		if (hasMsg) {
			dto = new AdvertiseMessageDto();
			dto.setDate(date);
			dto.setUserName("广告消息");
			dto.setRead(false);
			mAdvertiseSetting.setDisplayAdviewsItem(currentUserId, true);
		} else if (mAdvertiseSetting.getDisplayAdviewsItem(currentUserId)) {
			dto = new AdvertiseMessageDto();
			dto.setDate(date);
			dto.setUserName("广告消息");
			dto.setRead(true);
		}

		// Receives dto even when it is null.
		mAdapter = new IndexListViewAdapter(getApplicationContext(), dto);
		mListView.setAdapter(mAdapter);
		
		View alertview = View.inflate(this, R.layout.listlongselectdel, null);
		btnDelete = (TextView) alertview.findViewById(R.id.listselect_deletebut);
		btnCancel = (TextView) alertview.findViewById(R.id.listselect_deletecancel);
		btnDelete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mDialog.setContentView(alertview);
	}



	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_retu) {
			exit();
		} else if (viewId == R.id.listselect_deletebut) {
			// Clears the row, deletes all ad content for the user and resets both flags, so initData
			// will not rebuild the row.
			mAdapter.notifyIsRead(null);
			AdvertisiterDBOperator.getInstance().deleteAllAdviewsContent(currentUserId);
			mDialog.dismiss();
			mAdvertiseSetting.setDisplayAdviewsItem(currentUserId, false);
			mAdvertiseSetting.readMessage(currentUserId);
		} else if (viewId == R.id.listselect_deletecancel) {
			mDialog.dismiss();
		}
	}

	private void exit() {
		if (userAppClass != null) {
			Intent intent = new Intent();
			intent.setClass(this, userAppClass);
			startActivity(intent);
		}
		finish();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_UI:
				// The incoming message itself becomes the row, renamed, unread, with the display
				// flag set so the row survives a restart.
				dto = (AdvertiseMessageDto) msg.obj;
				dto.setUserName("广告消息");
				dto.setRead(false);
				mAdvertiseSetting.setDisplayAdviewsItem(currentUserId, true);
				mAdapter.notifyIsRead(dto);

				break;

			default:
				break;
			}
		}

	};

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exit();
		}
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(this, AdvertisiterListActivity.class);
		// Clears the pending-message flag before opening the list, then shows the row as read.
		mAdvertiseSetting.readMessage(currentUserId);
		startActivity(intent);
		dto.setRead(true);
		mAdapter.notifyIsRead(dto);
	}

	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground, paired with removal in onPause; any pending
		// notification is cancelled.
		MessageManager.getInstance().addHandler(this);
		NotificationUtil.getInstance().cancelNotification();
	}

	protected void onPause() {
		super.onPause();
		MessageManager.getInstance().removeHandler(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called by MessageManager, on any thread; marks the message unread and hands it to mHandler.
	 * Always returns false.
	 */
	public boolean hasMessage(AdvertiseMessageDto advMsgDto) {
		if (advMsgDto != null) {
			advMsgDto.setRead(false);
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_UI, advMsgDto));
		}
		return false;
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			NewlyContactsDto session = (NewlyContactsDto) intent
					.getSerializableExtra("session");
			if (session != null) {
				// Rebuilds a read row dated from the session that AdvertisiterListActivity.exit
				// passes back.
				dto = new AdvertiseMessageDto();
				dto.setDate(session.getDate());
				dto.setUserName("广告消息");
				dto.setRead(true);
				mAdapter.notifyIsRead(dto);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is ignored because the adapter holds one aggregate entry.
		mDialog.show();
		return true;
	}
}
