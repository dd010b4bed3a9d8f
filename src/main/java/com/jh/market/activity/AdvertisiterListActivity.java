/*
 * Shows the current user's ad-message sessions, one row per sender. onCreate builds the views,
 * registers with MessageManager and loads one page from AdvertisiterDBOperator on a two-thread
 * pool. Both the loaded page and incoming messages reach the main thread through mHandler, which
 * merges them into the shared list, sorts it with SessionsComparator and refreshes the adapter. A
 * session passed in the "session" extra is marked read, merged, and its read state is written back
 * on the pool. Leaving, by the back key or the back button, starts MarketMainActivity with the
 * first sorted session and finishes.
 */
package com.jh.market.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.SessionsComparator;
import com.jh.market.R;
import com.jh.market.adapter.AdViewsListAdapter;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvertisiterListActivity extends BaseCollectActivity implements
		AdvertiseMessageHandler, AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Values of Message.what dispatched by mHandler.
	 */
	public static final int GETADVIEWSRESULTOK = 0x111;
	public static final int REFRESH_UI = 0x222;
	public static final int ADDMOREFINISH = 0x333;
	
	private ImageView btnBack;
	private ExecutorService mExecutorService;
	private ListView mListView;
	private AdViewsListAdapter mAdapter;
	/**
	 * Backing list for the adapter, shared by the handler cases, delete, item click and
	 * onNewIntent, all of which run on the main thread.
	 */
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
	private SessionsComparator mComparator;
	/**
	 * User key for the page load, the delete and the read-status update.
	 */
	private String lastUserId;
	private TextView tvTitle;
	private LayoutInflater mInflater;
	private View footView;
	
	private boolean isFinish = true;
	private TextView btnDelete;
	private TextView btnCancel;
	private Dialog mDialog;
	
	/**
	 * Page index passed to getAdvertisiters; the first load uses 0.
	 */
	private int page = 0;
	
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
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Two workers keep the page load and the read-status writes off the main thread.
		mExecutorService = Executors.newFixedThreadPool(2);
		mComparator = new SessionsComparator();
		// Long-press dialog; its delete and cancel buttons are set up in initData.
		mDialog = new Dialog(this, R.style.process_dialog);
		mInflater = LayoutInflater.from(this);
		footView = mInflater.inflate(R.layout.addmore_view, null);
	}

	private void bindListeners() {
		// Registered here and removed only in onDestroy, so messages arrive while the activity
		// exists, even when paused.
		MessageManager.getInstance().addHandler(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void initData() {
		tvTitle.setText("广告消息");
		// Assigned before execute so the worker that reads it sees the value.
		lastUserId = ContextDTO.getCurrentUserId();
		mExecutorService.execute(new Runnable() {
			public void run() {
				// The loaded page goes with GETADVIEWSRESULTOK and is merged there into the list,
				// which may already hold sessions that arrived while it loaded.
				List<NewlyContactsDto> loaded = AdvertisiterDBOperator.getInstance().getAdvertisiters(
						lastUserId,page);
				// Posted to mHandler so that the list, adapter and ListView are only touched on
				// the main thread.
				mHandler.sendMessage(mHandler.obtainMessage(GETADVIEWSRESULTOK, loaded));
			}
		});

		// Dialog body; the delete button's tag later carries the row position.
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
			// Tag set by onItemLongClick to the pressed row's position.
			int position = (Integer) btnDelete.getTag();
			// The row leaves memory and the view first; then the database rows for that
			// counterpart user are deleted on the main thread.
			NewlyContactsDto advMsgDto = list.remove(position);
			mAdapter.notifyDataSetChanged();
			AdvertisiterDBOperator.getInstance().deleteAdviewsListItemContent(lastUserId, advMsgDto.getOthersideuserid());
			mDialog.dismiss();
		} else if (viewId == R.id.listselect_deletecancel) {
			mDialog.dismiss();
		}
	}

	/**
	 * Every key-up is consumed by returning true; only back leads anywhere.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exit();
		}
		return true;
	}

	private void exit() {
		Intent intent = new Intent();
		intent.setClass(this, MarketMainActivity.class);
		// The first session after sorting goes in the "session" extra, which
		// MarketMainActivity.onNewIntent reads to date its row.
		if (list != null && !list.isEmpty()) {
			intent.putExtra("session", list.get(0));
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main looper.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GETADVIEWSRESULTOK:
				// A session already in the list came later than the loaded one and stays.
				if (msg.obj != null) {
					for (NewlyContactsDto loaded : (List<NewlyContactsDto>) msg.obj) {
						if (!list.contains(loaded)) {
							list.add(loaded);
						}
					}
				}
				if (list != null && !list.isEmpty()) {
					Collections.sort(list, mComparator);
				}
				// The adapter is created only here, which is why REFRESH_UI and onNewIntent check
				// mAdapter for null.
				mAdapter = new AdViewsListAdapter(getApplicationContext(), list);
				mListView.setAdapter(mAdapter);
				// Session from the launching intent. For example, if an equal session sits at
				// index 2 it is replaced there and marked read; otherwise it is appended. The list
				// is then re-sorted.
				NewlyContactsDto session = (NewlyContactsDto) getIntent()
						.getSerializableExtra("session");
				if (session != null) {
					session.setRead(true);
					int position = list.indexOf(session);
					if (position == -1) {
						list.add(session);
					} else {
						list.set(position, session);
					}
					Collections.sort(list, mComparator);
					mAdapter.notifyDataSetChanged();
					// Persists the read flag on the pool.
					updateListItemStatus(session);
				}
				break;

			case REFRESH_UI:
				// A new session goes to the front and a known one is replaced in place.
				NewlyContactsDto newSession = (NewlyContactsDto) msg.obj;
				int index = list.indexOf(newSession);
				if (index == -1) {
					list.add(0, newSession);
				} else {
					list.set(index, newSession);
				}
				Collections.sort(list, mComparator);
				// Until the first page has loaded there is no adapter yet; it is built then.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Hides the footer, detaches it when isFinish is false, then re-sorts and redraws.
			case ADDMOREFINISH:
				footView.setVisibility(View.GONE);
				if (!isFinish) {
					mListView.removeFooterView(footView);
				} 
			    Collections.sort(list, mComparator);
				mAdapter.notifyDataSetChanged();
				

				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Opens AdvertisiterChatActivity with a ContactDTO copied from the row; position indexes list
	 * directly.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewlyContactsDto newlyContactsDto = list.get(position);
		Intent intent = new Intent();
		intent.setClass(this, AdvertisiterChatActivity.class);
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setName(newlyContactsDto.getName());
		contactDTO.setUrl(newlyContactsDto.getHeadsculpture());
		contactDTO.setUserid(newlyContactsDto.getOthersideuserid());
		contactDTO.setMsgId(newlyContactsDto.getMsgId());
		intent.putExtra("ContactDTO", contactDTO);
		startActivity(intent);
	}


	/**
	 * Called by MessageManager for each incoming ad message, on any thread. The session is merged
	 * into the list, sorted and redrawn via mHandler, on the main thread. Always returns false.
	 */
	public boolean hasMessage(AdvertiseMessageDto advMsgDto) {
		if (advMsgDto != null) {
			NewlyContactsDto session = advertiseToNewlyContacts(advMsgDto);
			mHandler.sendMessage(mHandler.obtainMessage(REFRESH_UI, session));
		}

		return false;
	}

	/**
	 * Maps an ad message to an unread session. Only the first content entry supplies the image,
	 * link and text, so get(0) needs at least one entry.
	 */
	private NewlyContactsDto advertiseToNewlyContacts(
			AdvertiseMessageDto advMsgDto) {
		NewlyContactsDto contactsDto = new NewlyContactsDto();
		contactsDto.setOthersideuserid(advMsgDto.getFromid());
		contactsDto.setName(advMsgDto.getUserName());
		contactsDto.setHeadsculpture(advMsgDto.getIconPath());
		contactsDto.setRead(false);
		AdvertiseMessageDto.MessageDetal detal = advMsgDto.getContent().get(0);
		contactsDto.setImg(detal.getImg());
		contactsDto.setUrl(detal.getUrl());
		contactsDto.setMsgContent(detal.getText());
		contactsDto.setDate(advMsgDto.getDate());
		contactsDto.setMsgId(advMsgDto.getMsgid());
		return contactsDto;
	}

	/**
	 * The session is captured final so the worker writes the same object the list holds.
	 */
	private void updateListItemStatus(final NewlyContactsDto session) {
		mExecutorService.execute(new Runnable() {

			public void run() {
				AdvertisiterDBOperator.getInstance().updateAdviewsListStatus(
						lastUserId, session);
			}
		});
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregisters the handler added in bindListeners.
	 */
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().removeHandler(this);
	}

	/**
	 * Same merge as the first load, except that a session arriving without a date keeps the stored
	 * one. For example, if index 1 holds a session dated D and the new equal session has a null
	 * date, it takes D before replacing it.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			NewlyContactsDto session = (NewlyContactsDto) intent
					.getSerializableExtra("session");
			if (session != null) {
				session.setRead(true);
				int position = list.indexOf(session);
				if (position == -1) {
					list.add(session);
				} else {
					if (session.getDate() == null) {
						session.setDate(list.get(position).getDate());
					}
					list.set(position, session);
				}
				Collections.sort(list, mComparator);
				// Before the first page has loaded the adapter is built later, around this list.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				updateListItemStatus(session);
			}
		}
	}

	/**
	 * The position goes in the delete button's tag for onClick; returning true consumes the press
	 * so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		btnDelete.setTag(position);
		mDialog.show();
		return true;
	}
}
