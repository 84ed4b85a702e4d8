package com.daldarix.upsdk.tasks;

import android.content.Context;

import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.rice.os.df.AppExtraTaskObject;
import com.daldarix.upsdk.rice.os.df.AppExtraTaskObjectList;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObjectList;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanTaskUtils {

	public static ArrayList<ZhuanPlatform> sequenceYoumi(boolean isExtend,
			AppSummaryObjectList mYoumiList) {

		ArrayList<ZhuanPlatform> objectArrayList = new ArrayList<ZhuanPlatform>();

		// ////////////////////////////// youmi/////////////////////////////
		int youmiSize = mYoumiList.size();

		if (youmiSize == 0) {
			return objectArrayList;
		}

		for (int i = 0; i < youmiSize; i++) {
			int point = 0;
			ArrayList<ZhuanTaskExtend> zhuanTaskExtends = new ArrayList<ZhuanTaskExtend>();

			ZhuanPlatform zhuanPlatform = new ZhuanPlatform();
			AppSummaryObject appSummaryObject = mYoumiList.get(i);
			zhuanPlatform.setmTaskType(ZhuanPlatform.TASK_TYPE.YOUMI);
			zhuanPlatform.setmYoumiTask(appSummaryObject);
			zhuanPlatform.setIconUrl(appSummaryObject.getIconUrl());
			zhuanPlatform.setAdShortDesc(appSummaryObject.getAdSlogan());
			zhuanPlatform.setAppPkgName(appSummaryObject.getPackageName());
			zhuanPlatform.setAppName(appSummaryObject.getAppName());
			zhuanPlatform.setAppPkgSize(appSummaryObject.getAppSize());
			zhuanPlatform.setSetupTips(appSummaryObject.getTaskSteps());
			zhuanPlatform.setDetailUrl(appSummaryObject.getIconUrl());
			point += appSummaryObject.getPoints();
			zhuanPlatform.setCurrentPoint(appSummaryObject.getPoints() / 100.0);
			zhuanPlatform.setCurrentDesc(appSummaryObject.getTaskSteps());

			AppExtraTaskObjectList appExtraTaskObjectList = appSummaryObject
					.getExtraTaskList();
			int len = appExtraTaskObjectList == null ? 0
					: appExtraTaskObjectList.size();
			boolean isExtendStatus = false;

			for (int j = 0; j < len; j++) {
				AppExtraTaskObject appExtraTaskObject = appExtraTaskObjectList
						.get(j);
				ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
				zhuanTaskExtend.setTask_desc(appExtraTaskObject.getAdText());
				zhuanTaskExtend.setTask_point(appExtraTaskObject.getPoints()
						/ 100.0);
				point += appExtraTaskObject.getPoints();
				zhuanTaskExtends.add(zhuanTaskExtend);
				if (appExtraTaskObject.getStatus() == 1) {
					isExtendStatus = true;
					zhuanPlatform.setCurrentPoint(appExtraTaskObject
							.getPoints() / 100.0);
					zhuanPlatform.setCurrentDesc(appExtraTaskObject.getAdText());
				}
			}

			zhuanPlatform.setPoint(point / 100.0);
			zhuanPlatform.setList(zhuanTaskExtends);

			if ((!isExtend && appSummaryObject.getAdTaskStatus() == 1)
					|| (isExtend && isExtendStatus)) {
				objectArrayList.add(zhuanPlatform);
			}
		}

		return objectArrayList;
	}

	public static ArrayList<ZhuanPlatform> sequenceDianjoy(boolean hasExtend,
			List<HashMap<String, Object>> mDianjoyList) {

		ArrayList<ZhuanPlatform> objectArrayList = new ArrayList<ZhuanPlatform>();

		// /////////////////////////////// dianjoy///////////////////////
		int dianjoySize = mDianjoyList.size();

		if (mDianjoyList.size() == 0 || mDianjoyList.isEmpty()) {
			return objectArrayList;
		}

		for (int i = 0; i < dianjoySize; i++) {
			int point = 0;
			HashMap<String, Object> item = mDianjoyList.get(i);
			ZhuanPlatform zhuanPlatform = new ZhuanPlatform();
			zhuanPlatform.setmTaskType(ZhuanPlatform.TASK_TYPE.DIANJOY);

			if (hasExtend) {
				DianjoyObject dianjoyObject = new DianjoyObject();
				dianjoyObject.setTask_id(item.get("task_id").toString());
				dianjoyObject.setTask_type(Integer.valueOf(item
						.get("task_type").toString()));
				zhuanPlatform.setmDianjoyTask(dianjoyObject);
			}

			zhuanPlatform.setIconUrl(item.get("icon").toString());
			zhuanPlatform.setAdShortDesc(item.get("text").toString());
			zhuanPlatform.setAppPkgName(item.get("pack_name").toString());
			zhuanPlatform.setAppName(item.get("name").toString());
			zhuanPlatform.setAppPkgSize(item.get("size").toString());

			int currentPoint = Integer
					.valueOf(item.get("number").toString());

			point += currentPoint;
			zhuanPlatform.setCurrentPoint(currentPoint / 100.0);
			zhuanPlatform.setCurrentDesc(item.get("text").toString());

			if (!hasExtend) {
				zhuanPlatform.setDescription(item.get("description")
						.toString());
				zhuanPlatform.setDetailUrl(item.get("thumbnail").toString());
				zhuanPlatform.setSetupTips(item.get("setup_tips").toString());
				zhuanPlatform.setCurrentDesc(item.get("setup_tips")
						.toString());

				try {
					JSONArray jsonArray = new JSONArray(item.get("tasks")
							.toString());
					int len = jsonArray.length();
					ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();

					for (int index = 0; index < len; index++) {
						JSONObject dianjoy = jsonArray.optJSONObject(index);
						ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
						zhuanTaskExtend.setTask_desc(dianjoy
								.optString("name"));
						zhuanTaskExtend.setTask_point(dianjoy
								.optInt("step_rmb") / 100.0);
						point += dianjoy.optInt("step_rmb");
						extendList.add(zhuanTaskExtend);
					}

					zhuanPlatform.setList(extendList);
				} catch (JSONException e) {
					UpsLogger.e("test_dianjoy", e.toString());
				}

				zhuanPlatform.setPoint(point / 100.0);
			}

			objectArrayList.add(zhuanPlatform);
		}

		return objectArrayList;
	}

	public static ArrayList<ZhuanPlatform> sequenceDow(Context context,
			List<Map<String, Object>> dowList) {

		ArrayList<ZhuanPlatform> objectArrayList = new ArrayList<ZhuanPlatform>();
		int dowSize = dowList.size();

		if (dowSize == 0) {
			return objectArrayList;
		}

		String domob_str = Proxy_Common_CacheManager.getCache(context,
				"ups_wallratio_domob", "1.0");
		double domobRate = Double.valueOf(domob_str);

		for (int i = 0; i < dowSize; i++) {
			Map<String, Object> item = dowList.get(i);
			ZhuanPlatform zhuanPlatform = new ZhuanPlatform();
			zhuanPlatform.setmTaskType(ZhuanPlatform.TASK_TYPE.DOW);
			DowTaskObject dowTaskObject = new DowTaskObject();
			dowTaskObject.setTask_id(Integer.valueOf(item.get("id").toString()));
			zhuanPlatform.setmDowTaskObject(dowTaskObject);
			zhuanPlatform.setIconUrl(item.get("logo").toString());
			zhuanPlatform.setAdShortDesc(item.get("brife_desc").toString());
			zhuanPlatform.setAppPkgName(item.get("pack_name").toString());
			zhuanPlatform.setDescription(item.get("description").toString());
			zhuanPlatform.setAppName(item.get("name").toString());
			zhuanPlatform.setAppPkgSize(item.get("size").toString());
			zhuanPlatform.setSetupTips(item.get("setup_tips").toString());
			zhuanPlatform.setDetailUrl(item.get("thumbnail").toString());

			double point = Double.valueOf(item.get("point").toString())
					* domobRate;
			zhuanPlatform.setPoint(point);
			int task_index = Integer.valueOf(item.get("task_index").toString());
			boolean executable = Boolean.valueOf(item.get("executable")
					.toString());

			try {
				JSONArray jsonArray = new JSONArray(item.get("tasks")
						.toString());
				int len = jsonArray.length();
				ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();

				for (int index = 0; index < len; index++) {
					JSONObject dow = jsonArray.optJSONObject(index);
					ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
					zhuanTaskExtend.setTask_desc(dow.optString("desc"));
					double number = dow.optDouble("number") * domobRate;
					zhuanTaskExtend.setTask_point(number);

					if (task_index == index) {
						zhuanPlatform.setCurrentPoint(number);
						zhuanPlatform.setCurrentDesc(dow.optString("desc"));
					}

					extendList.add(zhuanTaskExtend);
				}

				zhuanPlatform.setList(extendList);

				if (executable) {
					objectArrayList.add(zhuanPlatform);
				}
			} catch (JSONException e) {
				UpsLogger.e("test_dow", e.toString());
			}
		}

		return objectArrayList;
	}

	public static ArrayList<ZhuanPlatform> sequenceDianru(
			ArrayList<DianruObject> dianruList) {
		ArrayList<ZhuanPlatform> objectArrayList = new ArrayList<ZhuanPlatform>();
		int dianruSize = dianruList.size();

		if (dianruSize == 0) {
			return objectArrayList;
		}

		for (int i = 0; i < dianruSize; i++) {
			ZhuanPlatform zhuanPlatform = new ZhuanPlatform();
			DianruObject dianruObject = dianruList.get(i);
			zhuanPlatform.setmTaskType(ZhuanPlatform.TASK_TYPE.DIANRU);
			zhuanPlatform.setmDianruObject(dianruObject);
			zhuanPlatform.setIconUrl(dianruObject.getIcon());
			zhuanPlatform.setAdShortDesc(dianruObject.getAdShortDesc());
			zhuanPlatform.setAppPkgName(dianruObject.getAppPkgName());
			zhuanPlatform.setDescription(dianruObject.getDescription());
			zhuanPlatform.setAppName(dianruObject.getTitle());
			zhuanPlatform.setAppPkgSize(dianruObject.getAppPkgSize());
			zhuanPlatform.setSetupTips(dianruObject.getAdShortDesc());
			zhuanPlatform.setPoint(dianruObject.getPoint() * 0.01);
			zhuanPlatform.setCurrentDesc(dianruObject.getCurrentDesc());
			zhuanPlatform.setCurrentPoint(dianruObject.getPoint() * 0.01);
			objectArrayList.add(zhuanPlatform);
		}

		return objectArrayList;
	}

	public static ArrayList<ZhuanPlatform> removeDuplicates(
			ArrayList<ZhuanPlatform> listWithDuplicates) {

		Set<ZhuanPlatform> sortSet = new TreeSet<ZhuanPlatform>(
				new Comparator<ZhuanPlatform>() {
					@Override
					public int compare(ZhuanPlatform zhuanTaskObject1,
							ZhuanPlatform zhuanTaskObject2) {
						return zhuanTaskObject1.getAppPkgName().compareTo(
								zhuanTaskObject2.getAppPkgName());
					}
				});

		sortSet.addAll(listWithDuplicates);

		return new ArrayList<ZhuanPlatform>(sortSet);

	}

}
