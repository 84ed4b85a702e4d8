/*
 * Hosts a two-page pager of ZhuanTaskFragment instances, one per task type, with a tab bar kept in
 * step with the pager in both directions. onCreate starts a ThreadPoolManager with a PointTask
 * built on it, then builds the views, then the fragments and their adapter; onDestroy stops the
 * pool. The DOW singleton is called at launch, resume and exit, following the activity lifecycle.
 */
package com.daldarix.upsdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.dow.android.DOW;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.pool.PointTask;
import com.daldarix.upsdk.net.pool.PointTaskList;
import com.daldarix.upsdk.net.pool.ThreadPoolManager;
import com.daldarix.upsdk.ui.fragment.ZhuanTaskFragment;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.tablayout.CommonTabLayout;
import com.daldarix.upsdk.utils.tablayout.CustomTabEntity;
import com.daldarix.upsdk.utils.tablayout.OnTabSelectListener;

import java.util.ArrayList;

public class UpsZhuanTaskActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Each fragment is created with the activity; initFragmentData sets its task-type argument
	 * before the pager can attach it, because the fragment reads that argument in onAttach.
	 */
	private ZhuanTaskFragment mTaskNormalFragment = new ZhuanTaskFragment();
	private ZhuanTaskFragment mTaskExtendFragment = new ZhuanTaskFragment();

	private ViewPager mViewPager;
	private CommonTabLayout mTabLayout;
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
	/**
	 * Indexed by page position for both the tab labels and the page titles, so its length must
	 * match mFragmentList (two entries each).
	 */
	private String mTitles[] = { "下载任务", "签到任务" };
	private ArrayList<ZhuanTaskFragment> mFragmentList = new ArrayList<ZhuanTaskFragment>();
	private ThreadPoolManager mThreadPoolManager;

	private PointTask mPointTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_zhuan_task);
		UPSUtils.setColor(this, R.color.ups_title);
		DOW.getInstance(this).onAOWLaunch();

		// The pool is started before the PointTask built on it, and it is stopped again in
		// onDestroy.
		mThreadPoolManager = new ThreadPoolManager(0, 5);
		mThreadPoolManager.start();
		if (mPointTask == null) {
			PointTaskList pointTaskList = new PointTaskList(mThreadPoolManager);
			mPointTask = new PointTask(pointTaskList, this);
			mPointTask.start();
		}

		// initView must run first: initFragmentData uses mViewPager, which only initView assigns,
		// and would throw a NullPointerException otherwise.
		initView();
		initFragmentData();

	}

	private void initFragmentData() {
		Bundle normalArgs = new Bundle();
		normalArgs.putInt(ZhuanTaskFragment.ARG_TASK_TYPE,
				ZhuanTaskFragment.TASK_TYPE_NORMAL);
		mTaskNormalFragment.setArguments(normalArgs);
		mFragmentList.add(mTaskNormalFragment);

		Bundle extendArgs = new Bundle();
		extendArgs.putInt(ZhuanTaskFragment.ARG_TASK_TYPE,
				ZhuanTaskFragment.TASK_TYPE_EXTEND);
		mTaskExtendFragment.setArguments(extendArgs);
		mFragmentList.add(mTaskExtendFragment);

		// The adapter takes its page count from mFragmentList, so both fragments are added before
		// it is set.
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.ups_tv_head_title);
		// Falls back to the ups_title_task_list string when the launching intent has no title
		// extra or an empty one.
		String titleStr = getIntent().getStringExtra("title");
		if (!TextStringUtils.isEmpty(titleStr)) {
			tvTitle.setText(titleStr);
		} else {
			tvTitle.setText(getString(R.string.ups_title_task_list));
		}
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mViewPager = (ViewPager) findViewById(R.id.ups_zhuan_task_viewpager);
		mTabLayout = (CommonTabLayout) findViewById(R.id.usp_zhuan_task_tablayout);
		mTabEntities.add(new TabEntity(mTitles[0]));
		mTabEntities.add(new TabEntity(mTitles[1]));
		mTabLayout.setTabData(mTabEntities);

		// Selecting a tab moves the pager, and onPageSelected moves the tab when the user swipes,
		// so both controls stay on the same position.
		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mTabLayout.setCurrentTab(position);
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});

	}

	/**
	 * Serves the prebuilt fragments from mFragmentList in order: position 0 is the normal-task
	 * page and position 1 the extend-task page.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mTabLayout.setCurrentTab(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class TabEntity implements CustomTabEntity {
		private String mTitle;

		public TabEntity(String title) {
			mTitle = title;
		}

		@Override
		public String getTabTitle() {
			// A null title is replaced with an empty string and stored, so the tab layout never
			// receives null.
			if (mTitle == null) {
				mTitle = "";
			}
			return mTitle;
		}

		@Override
		public int getTabSelectedIcon() {
			return 0;
		}

		@Override
		public int getTabUnselectedIcon() {
			return 0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DOW.getInstance(this).onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DOW.getInstance(this).onAOWExit();
		// Stops the pool that onCreate started.
		if (mThreadPoolManager != null) {
			mThreadPoolManager.stop();
		}
	}

}
