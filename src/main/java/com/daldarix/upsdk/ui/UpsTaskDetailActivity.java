/*
 * Shows the detail screen for one earning task carried in the launching Intent as a ZhuanPlatform,
 * whose TASK_TYPE (YOUMI, DOW, DIANJOY or DIANRU) decides how details are fetched and how the
 * download button acts. onCreate shows a loading dialog, binds views in initView and calls
 * initData. initData sends a banner request for every type plus a type-specific detail load. Each
 * detail path writes into mZhuanPlatform and then calls initViewContent, which fills the views and
 * closes the dialog. Button clicks hand off to the matching SDK, whose download callbacks redraw
 * the DownloadProgress; listeners registered in initData are detached in onDestroy.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.dow.android.listener.DataListener;
import cn.dow.android.listener.DownloadListener;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.adapter.UpsZhuanTaskAdapter;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.net.task.ImageLoadTask;
import com.daldarix.upsdk.rice.os.df.AppDetailDataInterface;
import com.daldarix.upsdk.rice.os.df.AppDetailObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.DiyAppNotify;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.tasks.DianruObject;
import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.tasks.ZhuanPlatform.TASK_TYPE;
import com.daldarix.upsdk.tasks.ZhuanTaskExtend;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.UpsLogger;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.view.DownloadProgress;
import com.daldarix.upsdk.utils.view.LoadingDialog;
import com.daldarix.upsdk.utils.view.NoScrollListView;
import com.daldarix.upsdk.utils.view.TaskMsgDialog;
import com.hongbaorl.AdType;
import com.hongbaorl.DevInit;
import com.hongbaorl.OnAddPointsListener;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.util.DRParams;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpsTaskDetailActivity extends Activity implements OnClickListener, DiyAppNotify, AppDetailDataInterface, DownloadListener {

    /**
     * Extra key under which the launching Intent carries the Serializable ZhuanPlatform read in
     * onCreate.
     */
    private final static String KEY_TASK_OBJECT = "task_object";
    private static final int YOUMI_UPDATE_DATA = 1;//有米需要刷新的UI
    private static final int EMPTY_UPDATE_DATA = 3;//空方法需要刷新的UI

    private NetWorkImageView mIvTaskDetailAds;

    private NetWorkImageView mIvTaskDetailIcon;
    private TextView mTvTaskDetailPkgname;
    private TextView mTvTaskDetailPkgsize;
    private TextView mTvTaskDetailSteps;
    private TextView mTvTaskDetailPoints;
    private ZhuanPlatform mZhuanPlatform;
    private NoScrollListView noScrollListView;
    private DownloadProgress mDownloadProgress;
    private AppDetailObject mAppDetailObject;

    /**
     * Set to true when initViewContent finds the task's package installed; nothing resets it, so
     * once true the button keeps the open label.
     */
    private boolean isPackageExist = false;
    private Dialog mLoadingDialog;
    private AppSummaryObject mAppSummaryObject;
    private UiRefreshHandler mUiRefreshHandler;

    /**
     * Detail map from the DOW SDK; it stays null until that reply arrives, and the DOW click
     * branch does nothing while it is null.
     */
    private Map<String, Object> mData;
    /**
     * Created with the activity, so this Handler is tied to the main thread's Looper and its
     * replies can touch views directly.
     */
    private AdTaskDetail mAdTaskDetail = new AdTaskDetail();
    /**
     * mTitle and mUrl are filled only when the banner reply has code 0; until then banner clicks
     * are ignored.
     */
    private String mTitle;
    private ScrollView mSvTaskDetail;
    private String mUrl;
    private TextView tvTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.ups_activity_task_detail);

	UPSUtils.setColor(this, R.color.ups_title);

	// 初始化显示一个Dialog
	mLoadingDialog = LoadingDialog.createLoadingDialog(UpsTaskDetailActivity.this, getString(R.string.ups_net_request_data));
	mLoadingDialog.show();

	tvTitle = (TextView) findViewById(R.id.ups_tv_head_title);
	tvTitle.setText(getString(R.string.ups_title_task_detail));

	findViewById(R.id.ups_tv_head_back).setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});

	// If the extra is missing or is not a ZhuanPlatform, neither initView nor initData runs, so
	// the loading dialog stays on screen with empty views.
	Serializable object = getIntent().getSerializableExtra(KEY_TASK_OBJECT);
	if (object != null) {
	    if (object instanceof ZhuanPlatform) {
		mZhuanPlatform = (ZhuanPlatform) object;

		initView();

		initData();
	    }
	}

    }

    private void initData() {
	HashMap<String, String> adParams = new HashMap<>();
	adParams.put("package", mZhuanPlatform.getAppPkgName());
	// The banner request is sent for every task type, keyed by the package name; its reply goes to
	// AdTaskDetail independently of the detail load below.
	UpsHttpManager.getInstance(this).addRequest(new UpsHttpRunnableTask(this, "http://api.service.example/ad/banner", adParams, mAdTaskDetail));

	if (mZhuanPlatform.getmTaskType() == TASK_TYPE.YOUMI) {
	    // Created here on the main thread so SDK detail callbacks can be moved back onto it before
	    // views are touched.
	    mUiRefreshHandler = new UiRefreshHandler();
	    mAppSummaryObject = mZhuanPlatform.getmYoumiTask();
	    // The result arrives in onLoadAppDetailDataSuccess, which posts YOUMI_UPDATE_DATA so
	    // initViewContent runs on the main thread.
	    DiyOfferWallManager.getInstance(this).loadAppDetailData(mAppSummaryObject, this);
	    DiyOfferWallManager.getInstance(this).registerListener(this);
	    tvTitle.setText(getString(R.string.ups_title_task_detail) + "△");
	} else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW) {
	    tvTitle.setText(getString(R.string.ups_title_task_detail) + "◇");
	    DowTaskObject dowTaskObject = mZhuanPlatform.getmDowTaskObject();
	    //发起一次获取广告详情数据的请求
	    int task_id = dowTaskObject.getTask_id();
	    DOW.getInstance(this).getAdDetail(this, task_id, new DataListener() {

		@Override
		public void onResponse(Object... args) {

		    if (args != null && args.length > 0) {
			// The first callback argument is cast to a map; setData then reads its "tasks" and
			// "description" entries.
			mData = (Map<String, Object>) args[0];
			setData();
		    }
		}

		@Override
		public void onError(String errorMessage) {
		    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
		}
	    });
	    // Registers this activity for DOW download callbacks; onDestroy undoes it for the same
	    // task type.
	    DOW.getInstance(this).registerDownLoadListener(this);
	} else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANJOY) {
	    tvTitle.setText(getString(R.string.ups_title_task_detail) + "○");
	    // DIANJOY needs no extra fetch; the list data already in mZhuanPlatform is rendered at
	    // once.
	    initViewContent();
	} else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANRU) {
	    tvTitle.setText(getString(R.string.ups_title_task_detail) + "☼");
	    DianruObject dianruObject = mZhuanPlatform.getmDianruObject();
	    String deepTaskUrl = dianruObject.getDeepTaskUrl();

	    HashMap<String, String> hashMap = new HashMap<>();

	    // 1 构造网络请求对象广告详情数据
	    UpsHttpRunnableTask task = new UpsHttpRunnableTask(this, deepTaskUrl, hashMap, new DianruAdsHandler());

	    // 2 将请求交给UpsHttpManager执行
	    UpsHttpManager.getInstance(this).addRequest(task);

	}

    }

    private void setData() {
	if (mData != null) {
	    try {
		// Each task's "number" is scaled by the cached ratio, e.g. number 50 with ratio "0.5"
		// gives 25, and with the default "1.0" stays 50.
		JSONArray jsonArray = new JSONArray(mData.get("tasks").toString());
		int len = jsonArray.length();
		ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();
		/*
		 * 按缓存中的比例换算积分
		 */
		String domobString = Proxy_Common_CacheManager.getCache(this, "ups_wallratio_domob", "1.0");
		double domobRate = Double.valueOf(domobString);
		for (int index = 0; index < len; index++) {
		    JSONObject dow = jsonArray.optJSONObject(index);
		    ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
		    zhuanTaskExtend.setTask_desc(dow.optString("desc"));
		    double number = dow.optDouble("number");
		    zhuanTaskExtend.setTask_point(UPSUtils.formatNumber(number * domobRate));
		    extendList.add(zhuanTaskExtend);
		}
		// A parse failure in the task list leaves the previous list in place, but the description
		// is still set and the screen is still drawn.
		mZhuanPlatform.setList(extendList);

	    } catch (Exception e) {

	    }
	    mZhuanPlatform.setDescription(mData.get("description").toString());

	    initViewContent();

	}

    }

    private void initViewContent() {

	mIvTaskDetailIcon.loadImage(mZhuanPlatform.getIconUrl());
	mTvTaskDetailPkgname.setText(mZhuanPlatform.getAppName());
	mTvTaskDetailPkgsize.setText(mZhuanPlatform.getAppPkgSize());
	// The current step text is rendered as HTML, so markup from the provider shows formatted.
	mTvTaskDetailSteps.setText(Html.fromHtml(mZhuanPlatform.getCurrentDesc()));
	// Builds HTML with a doubly shrunk yuan sign followed by the formatted current points.
	String result = "<small><small>" + "￥" + "</small></small>" + UPSUtils.formatNumber(mZhuanPlatform.getCurrentPoint());

	mTvTaskDetailPoints.setText(Html.fromHtml(result));

	ArrayList<ZhuanTaskExtend> zhuanTaskExtends = mZhuanPlatform.getList();
	// A fresh adapter is set on every call, so repeated YOUMI refreshes replace rather than append
	// rows.
	noScrollListView.setAdapter(new UpsZhuanTaskAdapter(zhuanTaskExtends, this));

	// Apart from a failed Dianru step reply, this is the only place the loading dialog is closed,
	// so every task type must reach initViewContent to hide it.
	mLoadingDialog.dismiss();

	// Posted so the scroll to the top runs after the new content has been laid out; scrolling
	// immediately could be undone by layout.
	mSvTaskDetail.post(new Runnable() {
	    public void run() {
		mSvTaskDetail.scrollTo(0, 0);
	    }
	});

	// Checked on each render so the button label reflects an app installed since the last refresh.
	if (isPackageInstall(mZhuanPlatform.getAppPkgName())) {
	    isPackageExist = true;
	}
	mDownloadProgress.setCurrentText(isPackageExist ? "打开体验" : "下载安装");

    }

    private void initView() {

	mIvTaskDetailAds = (NetWorkImageView) findViewById(R.id.ups_nwiv_td_ads);
	mIvTaskDetailIcon = (NetWorkImageView) findViewById(R.id.ups_iv_td_icon);
	mTvTaskDetailPkgname = (TextView) findViewById(R.id.ups_tv_td_pkgname);
	mTvTaskDetailPkgsize = (TextView) findViewById(R.id.ups_tv_td_pkgsize);
	mTvTaskDetailSteps = (TextView) findViewById(R.id.ups_tv_td_steps);
	mTvTaskDetailPoints = (TextView) findViewById(R.id.ups_tv_td_points);
	mTvTaskDetailPoints.setOnClickListener(this);

	noScrollListView = (NoScrollListView) findViewById(R.id.nslv_task_detail_steps_extra);
	mDownloadProgress = (DownloadProgress) findViewById(R.id.dp_task_detail_download);
	mDownloadProgress.setOnClickListener(this);
	findViewById(R.id.ups_nwiv_td_ads).setOnClickListener(this);
	mSvTaskDetail = (ScrollView) findViewById(R.id.ups_sv_task_detail);
	findViewById(R.id.ups_tv_task_stepinfos).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

	// Banner clicks open the in-app browser only after a successful banner reply has stored a
	// title.
	if (v.getId() == R.id.ups_nwiv_td_ads && mTitle != null) {
	    Intent intent = new Intent(this, UpsBrowserActivity.class);
	    intent.putExtra("title", mTitle);
	    intent.putExtra("url", mUrl);
	    startActivity(intent);
	} else if (v.getId() == R.id.ups_tv_task_stepinfos) {// 点击任务说明，弹出一个Dialog
	    TaskMsgDialog taskMsgDialog = new TaskMsgDialog(this, R.style.ups_task_dialog, mZhuanPlatform.getmTaskType());
	    taskMsgDialog.show();
	} else if (v.getId() == R.id.dp_task_detail_download || v.getId() == R.id.ups_tv_td_points) {
	    // mAppDetailObject is set only by the YOUMI detail callback, so its presence is tested
	    // before the task type.
	    if (mAppDetailObject != null) {
		DiyOfferWallManager.getInstance(this).openOrDownloadApp(this, mAppDetailObject);
	    } else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANJOY) {
		// 点乐下载
		DevInit.download(this, mZhuanPlatform.getAppName(),
			AdType.ADLIST,
			new OnAddPointsListener() {
			    @Override
			    public void addPointsSucceeded(String arg0,
				    String arg1, int arg2) {

			    }

			    @Override
			    public void addPointsFailed(String arg0) {
				UpsLogger.e("test_dianjoy", arg0);
			    }
			});
	    } else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW && mData != null) {
		// The DOW detail map is expected to hold the id as an Integer and the package name under
		// "pack_name".
		int dowId = (Integer) mData.get("id");
		DOW.getInstance(this).download(this, dowId, mData.get("pack_name").toString());
	    } else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANRU) {
		DianruObject dianruObject = mZhuanPlatform.getmDianruObject();
		DRParams params = new DRParams();
		// Builds the parameter set for the DIANRU jump from fields of the task's DianruObject; the
		// keys are the names this SDK call reads.
		params.put("type", 1);
		//这个广告计费的标题
		params.put("title", dianruObject.getTitle());
		//这个广告标识，为该用户在点入平台生成的CID号
		params.put("cid", dianruObject.getCid());
		//这个是广告在媒体的ID，在点入平台是“adid”
		params.put("adid", dianruObject.getAdid());
		//这个是广告文件的包名  “process_name”
		params.put("process_name", dianruObject.getAppPkgName());
		//这个是广告安装后的可运行包名  “runtime”
		params.put("runtime", dianruObject.getRuntime());
		//这个是广告激活的类型 “active_num”
		params.put("active_num", dianruObject.getActiveNum());
		//这个是广告激活的运行时间  “active_time”
		params.put("active_time", dianruObject.getActiveTime());
		//这个是广告激活的当前进度 “cur_note”
		params.put("cur_note", dianruObject.getCurrentDesc());
		params.put("url", dianruObject.getUrl());

		DRSdk.onAdJumped(params, this);
	    } else {
		// Reached when the task type's data is not ready yet, such as a DOW task before its detail
		// map has arrived.
		Toast.makeText(this, "正在为您寻找下载链接！", Toast.LENGTH_SHORT).show();
	    }
	}

    }

    /**
     * 广告详情加载成功后刷新界面
     */
    @Override
    public void onLoadAppDetailDataSuccess(Context arg0, AppDetailObject arg1) {
	// A null detail is not stored, but the refresh is still posted so the view is redrawn with
	// existing data.
	if (arg1 != null) {
	    mAppDetailObject = arg1;
	}
	// SDK callbacks may not arrive on the main thread; the handler moves the redraw there.
	mUiRefreshHandler.sendEmptyMessage(YOUMI_UPDATE_DATA);
    }

    @Override
    public void onLoadAppDetailDataFailed() {

    }

    @Override
    public void onLoadAppDetailDataFailedWithErrorCode(int arg0) {

    }

    @Override
    public void onDownloadStart(int taskId) {
	if (mDownloadProgress != null) {
	    mDownloadProgress.setState(DownloadProgress.STATE_NORMAL);
	    mDownloadProgress.setCurrentText("即将开始下载......");
	}
    }

    @Override
    public void onProgressChange(int id, long total, long process) {
	if (mDownloadProgress != null) {
	    mDownloadProgress.setState(DownloadProgress.STATE_DOWNLOADING);
	    // Percent comes from bytes, e.g. 512 of 1024 gives 50; the radius grows with progress, so
	    // at 50% with a height of 80 it becomes 20.
	    mDownloadProgress.setProgressText("正在下载，", process * 100f / total);
	    mDownloadProgress.setButtonRadius(((float) process / total) * mDownloadProgress.getHeight() / 2.f);
	    mDownloadProgress.postInvalidate();
	}
    }

    @Override
    public void onDownloadFailed(int id, String pkgName) {

    }

    @Override
    public void onDownloadProgressUpdate(int id, long total, long process,
	    int percent, long speed) {

	// Only updates for the ad currently shown are drawn, matched by its ad id, so other downloads
	// do not move this bar.
	if (mAppDetailObject != null && id == mAppDetailObject.getAdId()) {
	    mDownloadProgress.setState(DownloadProgress.STATE_DOWNLOADING);
	    mDownloadProgress.setProgressText("正在下载，", percent);
	    // Same radius rule as onProgressChange but driven by the SDK's percent, e.g. 25 with
	    // height 80 gives 10.
	    mDownloadProgress.setButtonRadius((percent / 100f) * mDownloadProgress.getHeight() / 2.f);
	    mDownloadProgress.postInvalidate();
	}
    }

    @Override
    public void onDownloadSuccess(int taskId) {
	if (mDownloadProgress != null) {
	    mDownloadProgress.setState(DownloadProgress.STATE_NORMAL);
	    mDownloadProgress.setCurrentText("下载成功,请安装!");
	}
    }

    @Override
    public void onDownloadFailed(int taskId) {
	if (mDownloadProgress != null) {
	    mDownloadProgress.setState(DownloadProgress.STATE_NORMAL);
	    mDownloadProgress.setCurrentText("下载失败,请稍候重试!");
	}
    }

    @Override
    public void onInstallSuccess(int taskId) {
	if (mDownloadProgress != null) {
	    mDownloadProgress.setState(DownloadProgress.STATE_NORMAL);
	    mDownloadProgress.setCurrentText("已安装成功,打开");
	}
    }

    /**
     * 判定当前的apk是否已经安装过了
     */
    private boolean isPackageInstall(String packageName) {
	// Linear scan of every installed package; flag 0 asks for no extra package info, which keeps
	// the call light.
	boolean isContain = false;
	PackageManager packageManager = getPackageManager();
	List<PackageInfo> pakageinfos = packageManager
		.getInstalledPackages(0);
	for (PackageInfo pi : pakageinfos) {
	    String pi_packageName = pi.packageName;
	    if (packageName.equals(pi_packageName)) {
		isContain = true;
		break;
	    }
	}
	return isContain;
    }

    // 这里你需要把监听进行使用完毕之后进行移除
    @Override
    protected void onDestroy() {
	super.onDestroy();
	DiyOfferWallManager.getInstance(this).removeListener(this);
	// And this with registerDownLoadListener in its DOW branch.
	if (mZhuanPlatform != null && mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW) {
	    DOW.getInstance(this).registerDownLoadListener(null);
	}
    }

    private class UiRefreshHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    // Only YOUMI_UPDATE_DATA redraws; EMPTY_UPDATE_DATA and unknown codes are ignored.
	    switch (msg.what) {
	    case YOUMI_UPDATE_DATA:
		initViewContent();// 刷新UI
		break;
	    case EMPTY_UPDATE_DATA:
		break;
	    default:
		break;
	    }
	    super.handleMessage(msg);
	}
    }

    private class DianruAdsHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

	    // msg.what carries the HTTP status code and msg.obj the response body, as set by the
	    // request task.
	    switch (msg.what) {
	    // Only an HTTP 200 reply is parsed; otherwise only the loading dialog is closed.
	    case HttpURLConnection.HTTP_OK:
		try {
		    delWithResponseJson(msg.obj.toString());
		} catch (JSONException e) {
		    // A malformed body closes the dialog so the screen is not blocked, leaving the views
		    // unfilled.
		    mLoadingDialog.dismiss();
		}

		break;

	    default:
		mLoadingDialog.dismiss();
		break;
	    }

	}

	private void delWithResponseJson(String jsonString) throws JSONException {
	    JSONObject jsonObject = new JSONObject(jsonString);
	    JSONArray stepArray = jsonObject.optJSONArray("step");
	    // "current" is the index of the step in progress; a value outside the array leaves the
	    // current points unchanged.
	    int current = jsonObject.optInt("current");
	    int len = stepArray.length();
	    ArrayList<ZhuanTaskExtend> extendList = new ArrayList<ZhuanTaskExtend>();
	    for (int index = 0; index < len; index++) {
		JSONObject dainru = stepArray.optJSONObject(index);
		ZhuanTaskExtend zhuanTaskExtend = new ZhuanTaskExtend();
		zhuanTaskExtend.setTask_desc(dainru.optString("note"));
		// Scores are scaled by 0.01, e.g. steps with scores 100 and 250 and current 1 give rows of
		// 1 and 2.5, and current points 2.5.
		double number = dainru.optDouble("score") * 0.01;
		zhuanTaskExtend.setTask_point(UPSUtils.formatNumber(number));

		if (index == current) {
		    mZhuanPlatform.setCurrentPoint(UPSUtils.formatNumber(number));
		}

		extendList.add(zhuanTaskExtend);
	    }
	    mZhuanPlatform.setList(extendList);
	    // Runs on the main thread through this Handler, and closes the loading dialog for the
	    // DIANRU path.
	    initViewContent();

	}

    }

    private class AdTaskDetail extends Handler {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case HttpURLConnection.HTTP_OK:
		try {
		    // A malformed banner body is ignored, leaving the banner image empty and banner clicks
		    // disabled.
		    delWithResponseJson(msg.obj.toString());
		} catch (JSONException e) {

		}
		break;

	    default:
		break;

	    }
	}

	private void delWithResponseJson(String jsonString) throws JSONException {
	    JSONObject jsonObject = new JSONObject(jsonString);
	    int code = jsonObject.optInt("code");
	    JSONObject data = jsonObject.optJSONObject("data");
	    // On code 0 the "data" object supplies the click title, target URL and icon URL; the icon
	    // is loaded asynchronously into the banner view.
	    if (code == 0) {
		mTitle = data.optString("title");
		mUrl = data.optString("url");
		String icon = data.optString("icon");
		new ImageLoadTask(icon, mIvTaskDetailAds)
			.execute();

	    } else {
		// Any non-zero code shows the message from "err"; the empty-string prefix turns a null
		// message into text for the toast.
		JSONObject errJsonObject = jsonObject.optJSONObject("err");
		String errorMsg = errJsonObject.optString("msg");
		Toast.makeText(UpsTaskDetailActivity.this, "" + errorMsg, Toast.LENGTH_SHORT).show();
	    }
	}

    }

}
