/*
 * Shows at most one row for a single AdvertiseMessageDto: the sender's name, a short date, an
 * unread dot and a fixed ad icon. It reuses the index_listview_item layout but hides the text
 * avatar and the preview line. notifyIsRead replaces the held message and redraws, which is how
 * read state changes appear. formatDateTime shows the time for today and the date for any other
 * day.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.market.R;

import java.util.Date;

/**
 * 新留言adapter
 * 
 * 
 */
public class IndexListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private AdvertiseMessageDto dto;

	/**
	 * 指定构造器
	 * 
	 * @param context
	 *            上下文
	 * @param dto
	 *            广告消息
	 */
	public IndexListViewAdapter(Context context,AdvertiseMessageDto dto) {
		this.dto = dto;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is 0 or 1, so getView runs only when dto is not null.
		return dto == null ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.index_listview_item, null);
			holder.header = (ImageView) convertView
					.findViewById(R.id.iv_header);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.message = (ImageView) convertView
					.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvMsgContent = (TextView) convertView
					.findViewById(R.id.tv_msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The dot is visible only while the message is unread; notifyIsRead refreshes it.
		holder.message.setVisibility(dto.isRead() ? ImageView.GONE : ImageView.VISIBLE);
		String name = dto.getUserName();
		holder.name.setText(TextUtils.isEmpty(name) ? "佚名" : name);
		holder.date.setText(formatDateTime(dto.getDate()));
		holder.content.setVisibility(TextView.GONE);
		// The ad icon is set as the background on every bind, whatever the message contains.
		holder.header.setBackgroundResource(R.drawable.ad_ico);
		// The preview line is hidden because this row shows no message text.
		holder.tvMsgContent.setVisibility(TextView.GONE);
		return convertView;
	}

	public static class ViewHolder {
		private ImageView header;
		private TextView content;
		private TextView name;
		private TextView tvMsgContent;
		private ImageView message;
		private TextView date;
	}
	

	public void notifyIsRead(AdvertiseMessageDto dto) {
		// Passing null empties the list, because getCount then returns 0.
		this.dto = dto;
		notifyDataSetChanged();
	}

	/**
	 * 时间格式化
	 * 
	 * @param date
	 * @return
	 */
	private String formatDateTime(Date date) {
		// For example, a date today at 14:30 gives "14:30", and yesterday gives only its date
		// part, split on the single space in the format.
		String dateTime = DateUtils.getDateToString("yyyy-MM-dd HH:mm", date);
		String todayTime = DateUtils
				.getDateToString("yyyy-MM-dd", new Date());
		String[] s = dateTime.split(" ");
		if (todayTime.equals(s[0])) {
			return s[1];
		}
		return s[0];
	}
}
