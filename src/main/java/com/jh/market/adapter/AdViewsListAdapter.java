/*
 * Shows a list of NewlyContactsDto sessions, one row each with a name, a short date, a preview
 * line, an unread dot and either a head image or a one-letter text avatar. The list is kept by
 * reference, so callers change it and call notifyDataSetChanged. Rows reuse the
 * index_listview_item layout through a ViewHolder kept in the view tag. formatDateTime shortens
 * today's dates to the time and other dates to the day.
 */
package com.jh.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.market.R;

import java.util.Date;
import java.util.List;

/**
 * 我浏览过的广告adapter
 * 
 * 
 */
public class AdViewsListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<NewlyContactsDto> list;
	private Context mContext;

	public AdViewsListAdapter(Context mContext, List<NewlyContactsDto> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so no row is ever drawn from a null list.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the session object itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Every field of the holder is looked up once here, and the holder is saved as the tag
			// for recycled views.
			convertView = mInflater.inflate(R.layout.index_listview_item, null);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.content = (TextView) convertView.findViewById(R.id.tv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.message = (ImageView) convertView.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewlyContactsDto session = list.get(position);
		String name = session.getName();
		holder.name
				.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		holder.date.setText(formatDateTime(session.getDate()));
		String img = session.getImg();
		String adUrl = session.getUrl();
		String msgContent = session.getMsgContent();
		//判断是否有信息 是则显示信息 否则显示链接或图片
		if (!TextUtils.isEmpty(msgContent)) {
			holder.tvMsgContent.setText(msgContent);
		} else if (!TextUtils.isEmpty(adUrl)) {
			holder.tvMsgContent.setText(adUrl);
		} else if (!TextUtils.isEmpty(img)) {
			holder.tvMsgContent.setText("[图片]");
		} else {
			holder.tvMsgContent.setText("");
		}
		//是否已读 判断显示 提示红点
		boolean isRead = session.isRead();
		// The red dot is shown only for unread sessions.
		holder.message.setVisibility(isRead?ImageView.GONE:ImageView.VISIBLE);
		String url = session.getHeadsculpture();
		if (TextUtils.isEmpty(url)) {
			// 显示默认头像
			holder.content.setVisibility(TextView.VISIBLE);
			// The text avatar is the name's last character, so "abc" shows "c"; an empty name
			// shows a fixed placeholder.
			holder.content.setText(TextUtils.isEmpty(name) ? "无": name.substring(name
					.length()- 1));
		} else {
			holder.content.setVisibility(TextView.GONE);
			// user_header is the default image shown while the head image loads.
			ImageLoader
			.load(mContext, holder.header, url, R.drawable.user_header);
		}
		return convertView;
	}
	
	/**
	 * 时间格式化
	 * 
	 * @param date
	 * @return
	 */
	private String formatDateTime(Date date) {
		// For example, today at 09:05 becomes "09:05", and any other day becomes its date text;
		// this depends on the format having exactly one space so that split gives two parts.
		String dateTime = DateUtils.getDateToString("yyyy-MM-dd HH:mm", date);
		String todayTime = DateUtils
				.getDateToString("yyyy-MM-dd", new Date());
		String[] s = dateTime.split(" ");
		if (todayTime.equals(s[0])) {
			return s[1];
		}
		return s[0];
	}
	
	/**
	 * ViewHolder类
	 */
	public static class ViewHolder {
		private ImageView header;
		private TextView content;
		private TextView name;
		private TextView tvMsgContent;
		private ImageView message;
		private TextView date;
	}
}
