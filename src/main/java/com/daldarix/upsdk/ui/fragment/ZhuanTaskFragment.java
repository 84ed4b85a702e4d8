/*
 * Shows the tasks of one type in a pull-to-refresh list, loading them off the UI thread and
 * merging the results as they arrive. A LoadTaskRunnable on a single-thread executor asks
 * ZhuanTaskUnion for own media (normal type only) and for tasks from four platforms, passing the
 * TaskHandler, whose message cases handle the results. The handler merges each platform's list
 * into the shared mZhuanPlatformList, removes duplicates and sorts it, rebuilds mZhuanObjectList
 * and pushes it to the adapter, or shows the empty view when platforms fail. A load starts when
 * the page becomes visible, limited by LOAD_INTERVAL_MS, or on a pull to refresh.
 */
package com.daldarix.upsdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.adapter.UpsZhuanObjectAdapter;
import com.daldarix.upsdk.tasks.ZhuanObject;
import com.daldarix.upsdk.tasks.ZhuanOwnmedia;
import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.tasks.ZhuanTaskUnion;
import com.daldarix.upsdk.tasks.ZhuanTaskUtils;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsDayTaskActivity;
import com.daldarix.upsdk.ui.UpsTaskDetailActivity;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the list of tasks of one task type.
 */
public class ZhuanTaskFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Read in onAttach, so the fragment must be given arguments before it is attached. A missing
	 * key gives 0, which matches neither type, so no loads run and the notice text is never set.
	 */
	public static final String ARG_TASK_TYPE = "key_task_type";

	public static final int TASK_TYPE_NORMAL = 1;
	public static final int TASK_TYPE_EXTEND = 2;
	/**
	 * If need to load task data within 60 seconds after last load, won't
	 * try again.
	 */
	final static long LOAD_INTERVAL_MS = 1000 * 60;

	private ArrayList<ZhuanOwnmedia> mZhuanOwnmediaList;

	private ArrayList<ZhuanPlatform> mZhuanPlatformList;

	/**
	 * The combined list handed to the adapter: own-media entries first, then the platform entries
	 * after duplicates are removed and the rest sorted.
	 */
	private ArrayList<ZhuanObject> mZhuanObjectList = new ArrayList<ZhuanObject>();

	/**
	 * A single worker thread, so a refresh queued while a load runs waits for it instead of
	 * running alongside it.
	 */
	private ExecutorService mSingleThreadExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * Created during construction, so it is bound to the looper of the constructing thread;
	 * handleMessage does all its view work on that thread.
	 */
	private TaskHandler mHandler = new TaskHandler(this);
	private Context mContext;

	private static final int MSG_LOAD_AD_START = 2;
	private static final int MSG_LOAD_AD_SUCCESS = 3;
	private static final int MSG_LOAD_AD_FAILED = 4;

	private SwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	private UpsZhuanObjectAdapter mUpsZhuanObjectAdapter;
	/** Task type: 1.normal 2. extendTask. */
	private int mTaskType;

	/**
	 * Matches the four platform loads that LoadTaskRunnable starts for each task type; the failure
	 * counter is checked against it.
	 */
	private static int COUNT_ADS_PLATFROM = 4;
	/**
	 * Written on the executor thread and read on the UI thread. It is set only when a
	 * LoadTaskRunnable starts running, not when it is queued.
	 */
	private boolean mIsLoadingTask;
	/**
	 * Set only when a load's calls return without throwing; it starts at 0, so the first interval
	 * check always passes.
	 */
	private long mLastLoadTaskTime_ms;

	private ViewStub mListViewStubInfos;
	private TextView mTvTaskListNotice;

	public ZhuanTaskFragment() {
		mIsLoadingTask = false;
		mLastLoadTaskTime_ms = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.ups_fragment_task_list,
				container, false);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.task_swipe);
		mRefreshLayout.setColorScheme(R.color.ups_loading_progress);
		mRefreshLayout.setOnRefreshListener(this);
		mListView = (ListView) view.findViewById(R.id.task_list);
		mListViewStubInfos = (ViewStub) view.findViewById(R.id.vs_task_detail_stub);
		mTvTaskListNotice = (TextView) view
				.findViewById(R.id.ups_tv_task_list_notice);
		mListView
				.setOnItemClickListener(new ListItemClickListener(mContext, this));

		String downCache = Proxy_Common_CacheManager.getCache(mContext,
				"ups_wall_notice_down", "");

		String deepCache = Proxy_Common_CacheManager.getCache(mContext,
				"ups_wall_notice_deep", "");
		// The notice stays hidden unless both cached texts are present; then the page's type
		// decides which of the two is shown.
		if (TextStringUtils.isEmpty(downCache)
				|| TextStringUtils.isEmpty(deepCache)) {
			mTvTaskListNotice.setVisibility(View.GONE);
		} else {
			if (mTaskType == TASK_TYPE_NORMAL) {
				mTvTaskListNotice.setText(downCache);
			} else if (mTaskType == TASK_TYPE_EXTEND) {
				mTvTaskListNotice.setText(deepCache);
			}
		}
		// Only the page that is already visible loads here; the other page loads from
		// setUserVisibleHint when it becomes visible.
		if (getUserVisibleHint()) {
			mayBeNeedToLoadList();
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The type is fixed here, before onCreateView uses it for the notice text and for the
		// loads.
		mTaskType = getArguments().getInt(ARG_TASK_TYPE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager sets the first page visible before attaching it; onCreateView loads that one.
		if (isVisibleToUser && getActivity() != null) {
			mayBeNeedToLoadList();
		}
	}

	/**
	 * Skips when a load is running or the last finished load was at most LOAD_INTERVAL_MS ago.
	 * Example: last load at 1,000,000 ms and now at 1,050,000 gives a gap of 50,000, not over
	 * 60,000, so nothing is queued; at 1,060,001 the gap is 60,001 and a load is queued.
	 */
	private void mayBeNeedToLoadList() {
		if (!mIsLoadingTask) {
			long now = System.currentTimeMillis();
			if (now - mLastLoadTaskTime_ms > LOAD_INTERVAL_MS) {
				mSingleThreadExecutor.execute(new LoadTaskRunnable(getActivity()
						.getApplicationContext(), this, mHandler, mTaskType));
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull to refresh skips the interval check and only refuses while a load is running.
		if (!mIsLoadingTask) {
			if (mUpsZhuanObjectAdapter != null) {
				mUpsZhuanObjectAdapter.notifyDataSetChanged();
			}
			mSingleThreadExecutor.execute(new LoadTaskRunnable(getActivity()
					.getApplicationContext(), this, mHandler, mTaskType));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts any running load and shuts the executor down; after this it accepts no more
		// runnables.
		mSingleThreadExecutor.shutdownNow();
	}

	private static class ListItemClickListener implements
			AdapterView.OnItemClickListener {

		private ZhuanTaskFragment mFragment;
		private Context mContext;

		ListItemClickListener(Context context, ZhuanTaskFragment fragment) {
			mFragment = fragment;
			mContext = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Own-media entries open the browser on their HTML URL, titled with the app name.
			// Platform entries open the detail screen on normal pages or the day-task screen on
			// extend pages, passing the entry as task_object.
			if (mFragment.mUpsZhuanObjectAdapter != null) {
				ZhuanObject zhuanObject = mFragment.mUpsZhuanObjectAdapter
						.getItem(position);
				if (zhuanObject != null) {
					if (zhuanObject instanceof ZhuanOwnmedia) {
						ZhuanOwnmedia zhuanOwnmedia = (ZhuanOwnmedia) zhuanObject;
						Toast.makeText(mFragment.getActivity(),
								zhuanOwnmedia.getAppName(), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mFragment.getActivity(),
								UpsBrowserActivity.class);
						intent.putExtra("title", zhuanOwnmedia.getAppName());
						intent.putExtra("url", zhuanOwnmedia.getHtmlUrl());
						mFragment.getActivity().startActivity(intent);
					} else if (zhuanObject instanceof ZhuanPlatform) {
						ZhuanPlatform zhuanPlatform = (ZhuanPlatform) zhuanObject;
						if (mFragment.mTaskType == ZhuanTaskFragment.TASK_TYPE_NORMAL) {
							Intent intent = new Intent(mContext,
									UpsTaskDetailActivity.class);
							intent.putExtra("task_object", zhuanPlatform);
							mContext.startActivity(intent);
						} else if (mFragment.mTaskType == ZhuanTaskFragment.TASK_TYPE_EXTEND) {
							Intent intent = new Intent(mContext,
									UpsDayTaskActivity.class);
							intent.putExtra("task_object", zhuanPlatform);
							mContext.startActivity(intent);
						}
					}
				}
			}
		}
	}

	private static class TaskHandler extends Handler {
		private ZhuanTaskFragment mFragment;
		private int mTaskFailedCount;

		TaskHandler(ZhuanTaskFragment fragment) {
			mFragment = fragment;
			mTaskFailedCount = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_AD_START:
				// A new load resets the failure count, so the modulo checks count only this load's
				// failures.
				mTaskFailedCount = 0;
				mFragment.mRefreshLayout.setRefreshing(true);
				break;
			case MSG_LOAD_AD_SUCCESS:
				delWithMsg(msg);

				break;
			case MSG_LOAD_AD_FAILED:
				mFragment.mRefreshLayout.setRefreshing(false);
				break;
			case ZhuanTaskUnion.LOAD_TASK_FAILED:
				// Show the empty view only once every ad platform has failed
				mTaskFailedCount++;
				// Example: when all four platforms fail, the count goes 1, 2, 3, 4, and only at 4
				// (4 % 4 == 0) is the empty view shown and the spinner stopped.
				if (mTaskFailedCount % COUNT_ADS_PLATFROM == 0) {
					mFragment.mListViewStubInfos.setLayoutResource(R.layout.ups_task_no_list);
					// A ViewStub has a parent only before its first inflate, which replaces it
					// with the inflated layout. After that, setVisibility on the stub is applied
					// to that layout instead.
					if (mFragment.mListViewStubInfos.getParent() != null) {
						mFragment.mListViewStubInfos.inflate();
					}else {
						mFragment.mListViewStubInfos.setVisibility(View.VISIBLE);
					}
					mFragment.mRefreshLayout.setRefreshing(false);
				}
				break;
			case ZhuanTaskUnion.LOAD_YOUMI_TASK_FINSHED:
				delWithMsg(msg);

				break;
			case ZhuanTaskUnion.LOAD_DIANJOY_TASK_FINSHED:
				delWithMsg(msg);

				break;
			case ZhuanTaskUnion.LOAD_DOW_TASK_FINSHED:
				delWithMsg(msg);

				break;
			case ZhuanTaskUnion.LOAD_DIANRU_TASK_FINSHED:
				delWithMsg(msg);

				break;
			case ZhuanTaskUnion.LOAD_OWNMEDIA_FINSHED:
				// Own media are appended here, but the adapter is not updated; they reach the list
				// only when a later platform message rebuilds mZhuanObjectList.
				if (msg.obj != null) {
					mFragment.mZhuanOwnmediaList = (ArrayList<ZhuanOwnmedia>) msg.obj;
					mFragment.mZhuanObjectList
							.addAll(mFragment.mZhuanOwnmediaList);
					mFragment.mRefreshLayout.setRefreshing(false);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Merges one platform's results. A null or empty list is replaced by the message's list
		 * and a non-empty one is extended; then duplicates are removed and the rest sorted by
		 * ZhuanPlatform's natural order. A null payload only stops the spinner.
		 */
		private void delWithMsg(Message msg) {
			if (msg.obj != null) {
				if (mFragment.mZhuanPlatformList != null
						&& !mFragment.mZhuanPlatformList.isEmpty()) {
					mFragment.mZhuanPlatformList
							.addAll(((ArrayList<ZhuanPlatform>) msg.obj));
				} else {
					mFragment.mZhuanPlatformList = (ArrayList<ZhuanPlatform>) msg.obj;
				}
				mFragment.mZhuanPlatformList = ZhuanTaskUtils
						.removeDuplicates(mFragment.mZhuanPlatformList);

				Collections.sort(mFragment.mZhuanPlatformList);

				// Rebuilt from scratch on each message, so earlier own-media and platform entries
				// are not repeated.
				mFragment.mZhuanObjectList.clear();
				if (mFragment.mZhuanOwnmediaList != null
						&& mFragment.mZhuanOwnmediaList.size() > 0) {
					mFragment.mZhuanObjectList
							.addAll(mFragment.mZhuanOwnmediaList);
				}
				mFragment.mZhuanObjectList
						.addAll(mFragment.mZhuanPlatformList);
				fullAndUpdate();
			}
			mFragment.mRefreshLayout.setRefreshing(false);
		}

		/**
		 * Builds the adapter once, and only while an activity is attached, passing false for
		 * normal pages and true otherwise. It then shows either the list or the empty view.
		 */
		private void fullAndUpdate() {
			Context ctx = mFragment.getActivity();
			if (mFragment.mUpsZhuanObjectAdapter == null && ctx != null) {
				if (mFragment.mTaskType == TASK_TYPE_NORMAL) {
					mFragment.mUpsZhuanObjectAdapter = new UpsZhuanObjectAdapter(ctx, false);
				} else {
					mFragment.mUpsZhuanObjectAdapter = new UpsZhuanObjectAdapter(ctx, true);
				}
				mFragment.mListView.setAdapter(mFragment.mUpsZhuanObjectAdapter);
			}
			if (mFragment.mZhuanPlatformList == null || mFragment.mZhuanPlatformList.size() ==0) {
				// With no failures the count is 0, and 0 % 4 == 0, so an empty platform result
				// shows the empty view at once; after 1 to 3 failures it does not.
				if (mTaskFailedCount % COUNT_ADS_PLATFROM == 0) {
					mFragment.mListViewStubInfos.setLayoutResource(R.layout.ups_task_no_list);
					if (mFragment.mListViewStubInfos.getParent() != null) {
						mFragment.mListViewStubInfos.inflate();
					}else {
						mFragment.mListViewStubInfos.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mFragment.mListViewStubInfos.setVisibility(View.GONE);
				if (mFragment.mUpsZhuanObjectAdapter != null) {
					if (mFragment.mTaskType == TASK_TYPE_NORMAL) {
						mFragment.mUpsZhuanObjectAdapter.updateData(mFragment.mZhuanObjectList, false);
					} else {
						mFragment.mUpsZhuanObjectAdapter.updateData(mFragment.mZhuanObjectList, true);
					}
				}
			}
		}
	}

	private static class LoadTaskRunnable implements Runnable {
		private int mTaskType;
		private Context mContext;
		private ZhuanTaskFragment mFragment;
		private TaskHandler mHandler;

		LoadTaskRunnable(Context context, ZhuanTaskFragment fragment, TaskHandler handler,
				int taskType) {
			mHandler = handler;
			mTaskType = taskType;
			mFragment = fragment;
			mContext = context.getApplicationContext();
		}

		@Override
		public void run() {
			try {
				mFragment.mIsLoadingTask = true;
				mHandler.sendEmptyMessage(MSG_LOAD_AD_START);
				// A fresh empty list, so the first platform message of this load replaces it in
				// delWithMsg instead of appending to the previous load's results.
				mFragment.mZhuanPlatformList = new ArrayList<ZhuanPlatform>();
				// Only normal pages also load own media; both types load from the same four
				// platforms, each given the matching task-kind constant.
				if (mTaskType == TASK_TYPE_NORMAL) {

					ZhuanTaskUnion.getInstance(mContext).loadOwnMedia(mHandler);

					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskYoumi(
									ZhuanTaskUnion.LOAD_NORMAL_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDianjoy(
									ZhuanTaskUnion.LOAD_NORMAL_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDow(
									ZhuanTaskUnion.LOAD_NORMAL_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDianru(
									ZhuanTaskUnion.LOAD_NORMAL_TASK,
									mHandler);
				} else if (mTaskType == TASK_TYPE_EXTEND) {

					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskYoumi(
									ZhuanTaskUnion.LOAD_EXTEND_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDianjoy(
									ZhuanTaskUnion.LOAD_EXTEND_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDow(
									ZhuanTaskUnion.LOAD_EXTEND_TASK,
									mHandler);
					ZhuanTaskUnion
							.getInstance(mContext)
							.loadTaskDianru(
									ZhuanTaskUnion.LOAD_EXTEND_TASK,
									mHandler);
				}
				// Reached only when every call returns without throwing; only then is the
				// timestamp that limits mayBeNeedToLoadList updated.
				mFragment.mIsLoadingTask = false;
				mFragment.mLastLoadTaskTime_ms = System.currentTimeMillis();
			} catch (Throwable e) {
				// The timestamp is left unchanged on failure, so the next time the page becomes
				// visible a load may start at once; the failure message stops the spinner.
				mFragment.mIsLoadingTask = false;
				mHandler.sendEmptyMessage(MSG_LOAD_AD_FAILED);
			}
		}
	}

}
