/*
 * Shows the news sections plus one extra row that opens the ad messages screen. Its constructor
 * queues a background task that posts "{}" to the sections endpoint and parses an array. On
 * success the task adds the sections to parts, marks the load as Success, refreshes the adapter
 * and reports the first section. On failure it only marks Fail, so the menu shows just the ad
 * messages row. Section rows switch the content of the hosting HomePaperActivity.
 */
package com.jh.news.imageandtest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 侧滑菜单: the news sections, loaded from the news server when the menu is made, and one more entry
 * for the ad messages.
 */
public class SlideMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	public enum LoadingType {
		Loading, Success, Fail
	}

	/** Told of the first section once the sections have loaded. */
	public interface IGetFristPartDtoCall {
		void Call(SideiItemDto itemDto);
	}

	/**
	 * Stays Loading until the task finishes, and callers check it through getLoadingType.
	 */
	private LoadingType loadingType = LoadingType.Loading;
	private List<SideiItemDto> parts = new ArrayList<SideiItemDto>();
	/**
	 * It is called only if set before the load succeeds. A caller that sets it later can read
	 * getFristLoadingData instead.
	 */
	private IGetFristPartDtoCall iGetFristPartDtoCall;
	/**
	 * It is made with the fragment, not in onCreateView, so success can notify it even before the
	 * list view exists.
	 */
	private MenuAdapter adapter = new MenuAdapter();

	public SlideMenuFragment() {
		// The load starts when the fragment is constructed, and every new instance loads again.
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			// This field carries the parsed array from doTask to success.
			private SideiItemDto[] loaded;

			@Override
			public void doTask() throws JHException {
				try {
					String result = ContextDTO.getWebClient().request(HttpUtil.GetParts, "{}");
					loaded = GsonUtil.parseMessage(result, SideiItemDto[].class);
				} catch (ContextDTO.UnInitiateException e) {
					// Rethrown as JHException, the only checked type doTask declares.
					throw new JHException(e.toString());
				}
			}

			@Override
			public void success() {
				// Appends to parts, which holds nothing before this one load.
				parts.addAll(Arrays.asList(loaded));
				loadingType = LoadingType.Success;
				adapter.notifyDataSetChanged();
				if (iGetFristPartDtoCall != null) {
					iGetFristPartDtoCall.Call(getFristLoadingData());
				}
			}

			@Override
			public void fail(String errorMessage) {
				loadingType = LoadingType.Fail;
			}
		});
	}

	public void setIGetFristPartDtoCall(IGetFristPartDtoCall iGetFristPartDtoCall) {
		this.iGetFristPartDtoCall = iGetFristPartDtoCall;
	}

	public LoadingType getLoadingType() {
		return loadingType;
	}

	public SideiItemDto getFristLoadingData() {
		// Returns null while nothing has loaded or after a failed load.
		return parts.isEmpty() ? null : parts.get(0);
	}

	/** 移除板块的新消息标记 */
	public void RemoveNews(String partId) {
		for (SideiItemDto part : parts) {
			// Every section with this id loses its mark, and then the list is redrawn.
			if (part.getPartId().equals(partId)) {
				part.setHasNew(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_menu, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_menu);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With 3 sections, positions 0 to 2 open a section and position 3 opens the ad messages.
		// The host activity must be a HomePaperActivity.
		if (position < parts.size()) {
			SideiItemDto part = parts.get(position);
			((HomePaperActivity) getActivity()).switchRightFragment(
					new SlidiTemType_ListFragment(part.getPartId(), part.getPartName()));
		} else {
			startActivity(new Intent(getActivity(), MarketMainActivity.class));
		}
	}

	/** The sections by name, a mark on those with new items, then the ad messages entry. */
	private class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra row is the ad messages entry, shown even when no sections loaded.
			return parts.size() + 1;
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
			// A reused row is used as-is, so the item layout's root must be a TextView.
			TextView item = (TextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_menu_item, parent, false));
			if (position < parts.size()) {
				item.setText(parts.get(position).getPartName());
				// Passing 0 removes the dot, so a recycled row does not keep a mark it had for
				// another section.
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						parts.get(position).isHasNew() ? R.drawable.unread_dot : 0, 0);
			} else {
				item.setText("广告消息");
				// The dot is cleared here too, for a recycled row that showed a section.
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return item;
		}
	}
}
