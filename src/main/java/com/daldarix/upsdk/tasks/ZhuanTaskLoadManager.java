/*
 * Process-wide singleton that gathers tasks from four offer-wall sources into one list per kind:
 * admission tasks through loadNormalTask and extension tasks through loadExtendTask. Each load
 * asks DiyOfferWallManager, DianjoyOfferWall, DowOfferWall and DianruOfferWall in that order,
 * turns each result into ZhuanPlatform objects through ZhuanTaskUtils, and appends them. The two
 * result lists are fields that every load clears and refills in place, so a list a caller got
 * earlier changes when the next load runs. Both loads are synchronized on the instance.
 */
package com.daldarix.upsdk.tasks;

import android.content.Context;

import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 分次统一加载任务类
 */

public class ZhuanTaskLoadManager {
	
	/**
	 * Replaced on every getInstance call, so loads use the Context from the most recent caller.
	 */
	private static Context mContext;
	private static ZhuanTaskLoadManager mInstance;
	
	private ArrayList<ZhuanPlatform> mNormalTaskList;
	private ArrayList<ZhuanPlatform> mExtendTaskList;

	private ZhuanTaskLoadManager() {	
	}
	
	public static synchronized ZhuanTaskLoadManager getInstance(Context context) {
		mContext = context;
		if (mInstance == null) {
			mInstance = new ZhuanTaskLoadManager();
		}
		return mInstance;
	}
	
	/**
	 * 加载准入任务
	 * @return
	 */
	public synchronized ArrayList<ZhuanPlatform> loadNormalTask() {
		if (mNormalTaskList == null) {
			mNormalTaskList = new ArrayList<ZhuanPlatform>();
		} else {
			// Clearing instead of creating a new list keeps the same object, which was already
			// returned to earlier callers.
			mNormalTaskList.clear();
		}
		
		// 加载有米准入日常任务
		AppSummaryObjectList mYoumiList = DiyOfferWallManager.getInstance(mContext).getOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, 1, 100);
		mNormalTaskList.addAll(ZhuanTaskUtils.sequenceYoumi(false, mYoumiList));
				
		// 加载点乐准入积分墙广告
		List<HashMap<String, Object>> mDianjoyList = DianjoyOfferWall.getInstance(mContext).loadDianjoyNormal();
		mNormalTaskList.addAll(ZhuanTaskUtils.sequenceDianjoy(false, mDianjoyList));
		
		// 加载道盟准入积分墙广告
		List<Map<String, Object>> mDowList = DowOfferWall.getInstance(mContext).loadDowNormal();
		mNormalTaskList.addAll(ZhuanTaskUtils.sequenceDow(mContext, mDowList));
		
		// 加载点入准入积分墙广告
		ArrayList<DianruObject> mDianruList = DianruOfferWall.getInstance(mContext).loadDianruNormal();
		// The list ends up grouped by source in fetch order and is not sorted by points here.
		mNormalTaskList.addAll(ZhuanTaskUtils.sequenceDianru(mDianruList));
		
		return mNormalTaskList;
	}
	
	/**
	 * 加载拓展任务
	 * @return
	 */
	public synchronized ArrayList<ZhuanPlatform> loadExtendTask() {
		if (mExtendTaskList == null) {
			mExtendTaskList = new ArrayList<ZhuanPlatform>();
		} else {
			mExtendTaskList.clear();
		}
		
		// 加载有米拓展日常任务
		AppSummaryObjectList mYoumiList = DiyOfferWallManager.getInstance(mContext).getOfferWallAdList(DiyOfferWallManager.REQUEST_EXTRA_TASK, 1, 100);
		// Same flow as loadNormalTask, except the Youmi query asks for REQUEST_EXTRA_TASK instead of
		// REQUEST_ALL and the helpers get true.
		mExtendTaskList.addAll(ZhuanTaskUtils.sequenceYoumi(true, mYoumiList));
				
		// 加载点乐拓展积分墙广告
		List<HashMap<String, Object>> mDianjoyList = DianjoyOfferWall.getInstance(mContext).loadDianjoyExtend();
		mExtendTaskList.addAll(ZhuanTaskUtils.sequenceDianjoy(true, mDianjoyList));
		
		// 加载道盟拓展积分墙广告
		List<Map<String, Object>> mDowList = DowOfferWall.getInstance(mContext).loadDowExtend();
		mExtendTaskList.addAll(ZhuanTaskUtils.sequenceDow(mContext, mDowList));
		
		// 加载点入拓展积分墙广告
		ArrayList<DianruObject> mDianruList = DianruOfferWall.getInstance(mContext).loadDianruExtend();
		mExtendTaskList.addAll(ZhuanTaskUtils.sequenceDianru(mDianruList));
		
		return mExtendTaskList;
	}

	// 移除重复项
	private ArrayList<ZhuanPlatform> removeDuplicates(ArrayList<ZhuanPlatform> list) {
		// 创建一个比较器用于对存入Treeset的数据进行比较
		Set<ZhuanPlatform> sort = new TreeSet<ZhuanPlatform>(new Comparator<ZhuanPlatform>() {
			@Override
			public int compare(ZhuanPlatform obj1, ZhuanPlatform obj2) {
				// Tasks are equal when their package names match. A null package name makes
				// compareTo throw NullPointerException.
				return obj1.getAppPkgName().compareTo(obj2.getAppPkgName());
			}
		});

		// TreeSet.add ignores an element equal to one already present, so the first task with a
		// given package name is kept: with two "a.b" tasks, the earlier one in the input stays.
		sort.addAll(list);
		// The returned list is ordered by package name, not by points.
		return new ArrayList<ZhuanPlatform>(sort);
	}
}
