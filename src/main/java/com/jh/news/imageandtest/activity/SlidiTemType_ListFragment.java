/*
 * Shows one news section's titles, loaded from the server on a background task. The section id and
 * name travel in the arguments bundle, so a fragment rebuilt through the empty constructor still
 * finds them in onCreate. onCreateView builds the adapter and starts the first load, and hasNews
 * starts later loads. loadCount is a generation number shared by loadNews, fragmentExit and each
 * task's success. A result is shown only if no newer load or exit has happened since its load
 * began.
 */
package com.jh.news.imageandtest.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.v4.HomePaperActivity;
import com.jh.util.GsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One news section's list of news titles, loaded from the news server.
 */
public class SlidiTemType_ListFragment extends BaseFragment implements View.OnClickListener {
	private String partId;
	private String partName;
	private ArrayAdapter<String> adapter;
	/** Numbers the loads; a load whose number is no longer the current one is dropped. */
	private int loadCount = 0;

	/** For the system, which rebuilds the fragment (e.g. on rotation) with its saved arguments. */
	public SlidiTemType_ListFragment() {
	}

	/**
	 * The values go into the arguments bundle rather than fields because onCreate reads them back
	 * from there, and only the bundle survives a rebuild.
	 */
	public SlidiTemType_ListFragment(String partId, String partName) {
		Bundle arguments = new Bundle();
		arguments.putString("partId", partId);
		arguments.putString("partName", partName);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs arguments to be set: with the empty constructor and no setArguments,
		// getArguments() returns null here.
		partId = getArguments().getString("partId");
		partName = getArguments().getString("partName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list, container, false);
		view.findViewById(R.id.btn_menu).setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_part_name)).setText(partName);
		// The adapter exists only from this point on, and hasNews treats a non-null adapter as the
		// sign that the view has been built.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.lv_news)).setAdapter(adapter);
		loadNews();
		return view;
	}

	private void loadNews() {
		// Example: load 1 starts, then hasNews starts load 2 and loadCount becomes 2. When load
		// 1's success runs, 1 != 2, so its titles are dropped and only load 2's titles are shown.
		final int load = ++loadCount;
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			// Each task fills its own list in doTask and reads it back in success, so overlapping
			// loads never mix their titles.
			private List<String> titles = new ArrayList<String>();

			@Override
			public void doTask() throws JHException {
				try {
					String result = ContextDTO.getWebClient().request(HttpUtil.GetNewsList,
							GsonUtil.format(Collections.singletonMap("partId", partId)));
					// The reply must be a JSON array of objects that each have a "title"; anything
					// else throws JSONException.
					JSONArray news = new JSONArray(result);
					for (int i = 0; i < news.length(); i++) {
						titles.add(news.getJSONObject(i).getString("title"));
					}
				} catch (ContextDTO.UnInitiateException e) {
					// Both failures are wrapped in JHException, the only checked exception doTask
					// declares.
					throw new JHException(e.toString());
				} catch (JSONException e) {
					throw new JHException(e.toString());
				}
			}

			@Override
			public void success() {
				// The result is skipped if a newer load or fragmentExit has moved loadCount on, or
				// if the fragment is no longer attached (getActivity() is null).
				if (load != loadCount || getActivity() == null) {
					return;
				}
				// The whole list is replaced rather than appended to, and then the host clears the
				// section's new-items mark. The host must be a HomePaperActivity or the cast
				// throws.
				adapter.clear();
				adapter.addAll(titles);
				((HomePaperActivity) getActivity()).RemovehasNew(partId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		((HomePaperActivity) getActivity()).toggle();
	}

	@Override
	public void fragmentExit() {
		// Bumping the generation makes any load still in flight discard its result when it
		// finishes.
		loadCount++;
	}

	@Override
	public void hasNews(String partid) {
		// The check ignores notices for other sections and any notice that arrives before the view
		// exists.
		if (adapter != null && partId.equals(partid)) {
			loadNews();
		}
	}
}
