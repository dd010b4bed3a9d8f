/*
 * Feeds a chat list with one row per ChatMsgEntity, using a right-hand layout for the user's own
 * messages and a left-hand one for everyone else. For each row, getView gets or creates a
 * ViewHolder and then calls small helpers that fill in the avatar, time, text, image, failure icon
 * and ad link. The list returned by getMessageList is the adapter's own live storage, so callers
 * change it and then call notifyDataSetChanged. The click listeners read back the entity or image
 * string that getView stored in view tags. The resend path requires the Context to be an
 * AdvertisiterChatActivity.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.ImageFactory;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.utils.CellphonePropertiesUtils;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.market.R;
import com.jh.market.activity.AdvertisiterChatActivity;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.market.task.ReplyAdTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息回复界面adapter
 * 
 * 
 */
public class AdChatAdapter extends BaseAdapter {

	/** 聊天数据 */
	private List<ChatMsgEntity> messageList = new ArrayList<ChatMsgEntity>();
	/**
	 * Obtained once in the constructor from the system inflater service and used to inflate both
	 * row layouts.
	 */
	private LayoutInflater mInflater;
	/** 左面置视图标识 */
	private int LEFTTYPE = 0;
	/** 右面视图标识 */
	private int RIGHTTYPE = 1;
	/** 我的名称 */
	private String meName = "";
	/** 上下文 */
	private Context mContext;
	/** 我的头像 */
	private String meImage = "";
	/** 屏幕尺寸 */
	private CellphonePropertiesUtils.Screen screen;

	/**
	 * adapter构造器
	 * 
	 * @param context
	 *            上下文
	 */
	public AdChatAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The screen size is read only once, here; setViewWidth later caps every message bubble at
		// a third of this width.
		screen = CellphonePropertiesUtils.getScreenPix(context);
		// The name is fixed when the adapter is built, so a later login or logout does not change
		// it until a new adapter is created.
		if (ILoginService.getIntance().isUserLogin()) {
			meName = ILoginService.getIntance().getLoginUserName();
		} else {
			// This fixed placeholder name is used when nobody is logged in; showImageOrName shows
			// only its last character in the avatar spot.
			meName = "匿名用户";
		}
	}

	/**
	 * 获取聊天数据
	 * 
	 * @return List<ChatMsgEntity> 聊天数据
	 */
	public List<ChatMsgEntity> getMessageList() {
		// This is the adapter's own list, not a copy, so edits to it show up only after
		// notifyDataSetChanged.
		return messageList;
	}

	@Override
	public int getCount() {

		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the message, so code that needs the entity must index
		// getMessageList instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row kinds match LEFTTYPE 0 and RIGHTTYPE 1; ListView needs every view type to lie in
		// the range 0 to count minus 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (messageList != null) {
			// A message the user sent maps to RIGHTTYPE, so ListView only ever passes a recycled
			// view of the same side back into getView.
			return messageList.get(position).isOurSelf() ? RIGHTTYPE
					: LEFTTYPE;
		}
		return super.getItemViewType(position);
	}

	/**
	 * 显示图片或名称
	 * 
	 * @param imageView
	 *            显示图片的view
	 * @param tvMeHead
	 *            无图片时显示名称的view
	 * @param urlStr
	 *            url字符串
	 * @param name
	 *            图片上要显示的名称
	 */
	private void showImageOrName(ImageView imageView, TextView  tvMeHead, String urlStr, String name) {
		// When there is no image URL, the image view is hidden and a text avatar is shown instead.
		if (TextUtils.isEmpty(urlStr)) {
			imageView.setVisibility(View.GONE);
			tvMeHead.setVisibility(View.VISIBLE);
			int i = 0;
			if (!TextUtils.isEmpty(name)) {
				if (name.length() > 1) {
					// Keeps only the last character of the name, so "abc" shows "c"; a
					// one-character name keeps index 0 and is shown whole.
					i = name.length() - 1;
				} 
				String n = name.substring(i);
				tvMeHead.setText(n);
			}
		} else {
			// The text is cleared and hidden when an image is shown, so a recycled row does not
			// keep a stale letter behind the picture.
			tvMeHead.setText("");
			tvMeHead.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			// The fourth argument 0 is passed as the default image while the URL loads.
			ImageLoader.load(mContext, imageView, urlStr, 0);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// An empty list leaves the row unbound and returns convertView unchanged.
		if (messageList.size() > 0) {
			ChatMsgEntity entity = messageList.get(position);// 获取每条信息
			if (entity != null) {
				boolean isOurSelf = entity.isOurSelf();// 获取发信息的人是否是自己
				ViewHolder viewHolder = null;
				int layouttype = getItemViewType(position);

				// A fresh row is inflated for its side, and getViewHolder both builds the holder
				// and stores it as the view tag.
				if (convertView == null) {
					if (layouttype == RIGHTTYPE) {
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.item_ad_chat_right, null);
							viewHolder = getViewHolder(convertView);
						}

					} else if (layouttype == LEFTTYPE) {
						if (convertView == null) {
							convertView = mInflater.inflate(
									R.layout.item_ad_chat_left, null);
							viewHolder = getViewHolder(convertView);
						}
					}
				} else {
					// A recycled view already carries the holder that getViewHolder attached when
					// it was inflated.
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// The long-click listener returns false, so long presses on the text are not
				// consumed here.
				viewHolder.mTvChatMessage.setOnLongClickListener(longClickListener);
				// 联系人的头像地址
				String photoUrl = entity.getContactDTO() != null ? entity
						.getContactDTO().getUrl() : null;
				// For the user's own messages, the photo comes from the contact DTO and the
				// fallback name is meName; a missing contact DTO gives a null URL and so a text
				// avatar.
				if (isOurSelf) {// 判断是否为自己 获取自己的头像 否则获取 发信息的 人的头像
					showImageOrName(viewHolder.mIvHead, viewHolder.mTvHead, photoUrl, meName);
				} else if (entity.getContactDTO() != null) {
					if (entity.getContactDTO() != null) {// 发信息的人的头像
						showImageOrName(viewHolder.mIvHead, viewHolder.mTvHead, entity
								.getContactDTO().getUrl(), entity
								.getContactDTO().getName());
					} else {
						showImageOrName(viewHolder.mIvHead, viewHolder.mTvHead, null, entity
								.getContactDTO().getName());
					}
				}
				//设置重发tag
				viewHolder.mIvFail.setTag(entity);
				// The failure icon keeps the whole entity as its tag, so reSend can rebuild the
				// request from it.
				viewHolder.mIvFail.setOnClickListener(reSend);
				//设置时间
				setMessageTime(entity, viewHolder);
				//设置文本内容
				setTextMessage(entity, viewHolder);
				//设置图片
				setImgMessage(entity, viewHolder);
				//预览图片
				viewHolder.mIvChatMessageImage.setTag(entity.getImg());
				// The tag is the remote image string from getImg, never the local path, and
				// previewImage opens exactly that string.
				viewHolder.mIvChatMessageImage.setOnClickListener(previewImage);
				//判断是否发送成功
				updateSendState(entity, viewHolder);
				//设置广告链接
				setShowAdLink(entity, viewHolder);
			}
		}
		return convertView;
	}

	/**
	 * 设置广告链接
	 * 
	 * @param entity
	 *            聊天内容实体
	 * @param viewHolder
	 *            ViewHolder
	 */
	private void setShowAdLink(ChatMsgEntity entity, ViewHolder viewHolder) {
		//是否存在链接 
		//存在显示 url
		//否则 不显示
		viewHolder.mBtToAdvertise.setTag(entity);
		// The tag is set before the visibility check so the listener always reads this row's
		// entity; the button is shown only when a URL exists.
		if (!TextUtils.isEmpty(entity.getUrl())) {
			viewHolder.mBtToAdvertise.setVisibility(View.VISIBLE);
			viewHolder.mBtToAdvertise.setOnClickListener(showAdLink);
		} else {
			viewHolder.mBtToAdvertise.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param entity
	 *            聊天内容实体
	 * @param viewHolder
	 *            ViewHolder
	 */
	private void setImgMessage(ChatMsgEntity entity, ViewHolder viewHolder) {
		//是否存在 图片
		if (!TextUtils.isEmpty(entity.getImg())) {
			viewHolder.mIvChatMessageImage.setVisibility(View.VISIBLE);
			//存在本地路径时优先加载本地图片
			if (!TextUtils.isEmpty(entity.getLocalPath())) {
				// A local file is decoded first at 100 by 100; if decoding returns null, the
				// remote image is loaded instead at the same size.
				Bitmap bmp = ImageFactory.getFileBitmapNoException(
						entity.getLocalPath(), 100, 100, mContext);
				if (bmp == null) {
					ImageLoader.load(mContext,
							viewHolder.mIvChatMessageImage, entity.getImg(),
							R.drawable.transparent, 100, 100);
				} else {
					viewHolder.mIvChatMessageImage.setImageBitmap(bmp);
				}
			} else {
				// With no local path, the remote image loads directly, and a transparent drawable
				// shows until it arrives.
				ImageLoader.load(mContext, viewHolder.mIvChatMessageImage,
						entity.getImg(), R.drawable.transparent, 100, 100);
			}

		} else {
			// Hiding the image view when there is no image keeps a recycled row from showing the
			// previous message's picture.
			viewHolder.mIvChatMessageImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新发送状态
	 * 
	 * @param entity
	 *            聊天内容实体
	 * @param viewHolder
	 *            ViewHolder
	 */
	private void updateSendState(ChatMsgEntity entity, ViewHolder viewHolder) {
		// 状态既不是0也不是1时显示发送失败图标
		int failCont = entity.getComMeg();
		// Status values 0 and 1 hide the retry icon and any other value shows it; reSend sets the
		// status back to 0 before resending.
		if (failCont == 0 || failCont == 1) {
			viewHolder.mIvFail.setVisibility(View.GONE);
		} else {
			viewHolder.mIvFail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置时间
	 * 
	 * @param entity
	 *            聊天内容实体
	 * @param viewHolder
	 *            ViewHolder
	 */
	private void setMessageTime(ChatMsgEntity entity, ViewHolder viewHolder) {
		// 时间是否为空
		if (!TextUtils.isEmpty(entity.getDateChar())) {
			// The time label is shown only when there is date text, so rows without one take no
			// space.
			viewHolder.mTvChatTime.setVisibility(View.VISIBLE);
			viewHolder.mTvChatTime.setText(entity.getDateChar());
		} else {
			viewHolder.mTvChatTime.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置文本内容
	 * 
	 * @param entity
	 *            聊天内容实体
	 * @param viewHolder
	 *            ViewHolder
	 */
	private void setTextMessage(ChatMsgEntity entity, ViewHolder viewHolder) {
		String message = entity.getMessage();
		// Empty messages, such as image-only ones, hide the text bubble entirely.
		if (!TextUtils.isEmpty(message)) {
			viewHolder.mTvChatMessage.setVisibility(View.VISIBLE);
			viewHolder.mTvChatMessage.setText(message);
		} else {
			viewHolder.mTvChatMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * 从Item里的View中取得对应item的ViewHolder对象
	 * 
	 * @param convertView
	 *            item中预先定义好的视图
	 * @return ViewHolder向视图设值的容器
	 */
	private ViewHolder getViewHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mTvChatTime = (TextView) convertView
				.findViewById(R.id.chat_time);
		viewHolder.mIvHead = (ImageView) convertView
				.findViewById(R.id.chat_headsculpture_iv);
		viewHolder.mTvHead = (TextView) convertView
				.findViewById(R.id.chat_headsculpture_tv);
		viewHolder.mTvChatMessage = (TextView) convertView
				.findViewById(R.id.chat_message);
		viewHolder.mBtToAdvertise = (TextView) convertView
				.findViewById(R.id.tv_to_advertise);
		viewHolder.mIvFail = (ImageView) convertView
				.findViewById(R.id.chat_uploadfail);
		viewHolder.mIvChatMessageImage = (ImageView) convertView
				.findViewById(R.id.chat_message_image);
		// The holder is stored as the tag so that later recycled binds can fetch the views without
		// calling findViewById again.
		convertView.setTag(viewHolder);
		// The width cap is applied once per inflated view, which is enough because screen never
		// changes after construction.
		setViewWidth(viewHolder.mTvChatMessage);
		return viewHolder;
	}

	/**********************************
	 * 设置各种事件
	 *********************************/
	/**
	 * 长按消息不做处理
	 * 
	 * 
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			// Returning false leaves the long press unhandled, so the normal click handling still
			// runs.
			return false;
		}
	};
	private View.OnClickListener reSend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The entity comes from the tag set in getView on the failure icon.
			ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
			System.err.println(AdChatAdapter.this);
			if (entity != null) {
				AdReplyReqDTO adReplyReqDTO = new AdReplyReqDTO();
				// AdReplyDTO is an inner class, so it has to be created through an AdReplyReqDTO
				// instance.
				AdReplyReqDTO.AdReplyDTO dto = adReplyReqDTO.new AdReplyDTO();
				adReplyReqDTO.setDto(dto);
				dto.setContent(entity.getMessage());
				dto.setMsgId(entity.getMsgid());
				// The type starts as TEXT, and any image overrides it, so a message with both text
				// and an image is resent as PIC.
				int type = ReplyAdTask.TEXT;
				if (!TextUtils.isEmpty(entity.getMessage())) {
					type = ReplyAdTask.TEXT;
				}
				if (!TextUtils.isEmpty(entity.getImg())) {
					type = ReplyAdTask.PIC;
				}
				dto.setMsgType(type);
				// Next, the status is reset to 0, which hides the failure icon on the next bind,
				// and the request goes to the activity's sendData; a Context of any other type
				// fails the cast.
				dto.setUserId(ContextDTO.getCurrentUserId());
				//重置发送状态
				entity.setComMeg(0);
				((AdvertisiterChatActivity) mContext).sendData(entity,
						adReplyReqDTO);
			}
		}
	};

	private View.OnClickListener previewImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<String> paths = new ArrayList<String>();
			// This tag is the image string set in getView; if it is empty, nothing opens.
			String resPath = (String) v.getTag();
			if (!TextUtils.isEmpty(resPath)) {
				paths.add(resPath);
				// The viewer gets a one-item list and starts at index 0.
				ImageShowActivity.startViewPic(mContext, paths, 0);
			}
		}
	};

	private View.OnClickListener showAdLink = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The entity and its URL come from the tag that setShowAdLink stored.
			ChatMsgEntity entity = (ChatMsgEntity) v.getTag();
			String url = entity.getUrl();
			if (entity != null && !TextUtils.isEmpty(url)) {
				Intent intent = new Intent();
				if (!url.startsWith("ftp://") && 
					!url.startsWith("http://") &&
					!url.startsWith("https://")) {
					url = "http://" + url;
				}
				intent.setData(Uri.parse(url));
				// 交给系统中能处理该链接的Activity打开
				intent.setAction(Intent.ACTION_VIEW);  
				// ACTION_VIEW hands the link to whichever installed app can handle that scheme.
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * 设置view最大宽度
	 * 
	 * @param layout
	 *            内容区域
	 */
	private void setViewWidth(TextView layout) {
		// Integer division sets the cap; for example, a screen 1080 pixels wide gives a maximum
		// width of 360.
		layout.setMaxWidth(screen.widthPixels / 3);
	}

	/**
	 * ViewHolder
	 * 
	 * 
	 */
	class ViewHolder {
		/**
		 * All fields are filled once by getViewHolder; mBtToAdvertise is a TextView that acts as
		 * the ad link button.
		 */
		TextView mTvChatTime;
		ImageView mIvHead;
		TextView mTvHead;
		TextView mTvChatMessage;
		ImageView mIvChatMessageImage;
		ImageView mIvFail;
		TextView mBtToAdvertise;
	}

}
