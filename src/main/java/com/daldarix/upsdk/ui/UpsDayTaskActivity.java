/*
 * Shows the detail page for one daily check-in task passed in as a serialized ZhuanPlatform extra.
 * When the user taps the open button, it starts the download or jump for that task's platform. For
 * DIANRU tasks the views stay empty until an HTTP request returns; DianruAdsHandler parses its
 * JSON steps, updates the task's current point and step list, then fills the views. Every other
 * type fills the views at once. For YOUMI tasks an app-detail load also runs in the background,
 * and once its result is stored it takes priority over the task type on click.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.entity.DianjoyObject;
import com.daldarix.upsdk.entity.DowTaskObject;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.rice.os.df.AppDetailDataInterface;
import com.daldarix.upsdk.rice.os.df.AppDetailObject;
import com.daldarix.upsdk.rice.os.df.AppSummaryObject;
import com.daldarix.upsdk.rice.os.df.DiyOfferWallManager;
import com.daldarix.upsdk.tasks.DianruObject;
import com.daldarix.upsdk.tasks.ZhuanPlatform;
import com.daldarix.upsdk.tasks.ZhuanPlatform.TASK_TYPE;
import com.daldarix.upsdk.tasks.ZhuanTaskExtend;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.hongbaorl.AdType;
import com.hongbaorl.DevInit;
import com.hongbaorl.OnAddPointsListener;
import com.sellevo.dr.sdk.DRSdk;
import com.sellevo.dr.util.DRParams;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日任务项详情页面
 */
public class UpsDayTaskActivity extends Activity implements View.OnClickListener,
        AppDetailDataInterface, OnAddPointsListener {

    private TextView mDayTaskName, mDayTaskSteps, mDayTaskPoint;

    private NetWorkImageView mNetworkImageView;

    /**
     * The pattern keeps at most two decimals and drops trailing zeros, so 1.50 shows as "1.5" and
     * 2.0 as "2".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    /**
     * Intent extra key under which callers put a Serializable ZhuanPlatform.
     */
    private static final String KEY_TASK_OBJECT = "task_object";
    
    /**
     * Task being shown; set once in onCreate and, for DIANRU, later updated in place by
     * DianruAdsHandler.
     */
    private ZhuanPlatform mZhuanPlatform;

    private AppSummaryObject mAppSummaryObject;

    /**
     * Filled only by onLoadAppDetailDataSuccess; while it is null, clicks fall through to the
     * per-type branches.
     */
    private AppDetailObject mAppDetailObject;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ups_activity_day_task);
        UPSUtils.setColor(this, R.color.ups_title);
        TextView tvTitle = (TextView) findViewById(R.id.ups_tv_head_title);
        tvTitle.setText("任务详情");
        findViewById(R.id.ups_tv_head_back).setOnClickListener(this);

        mNetworkImageView = (NetWorkImageView) findViewById(R.id.niv_day_task_icon);
        mDayTaskName = (TextView) findViewById(R.id.tv_day_task_name);
        mDayTaskSteps = (TextView) findViewById(R.id.tv_day_task_steps);
        mDayTaskPoint = (TextView) findViewById(R.id.tv_day_task_point);

        findViewById(R.id.tv_day_task_openapp).setOnClickListener(this);

        Intent intent = getIntent();
        Serializable object = intent.getSerializableExtra(KEY_TASK_OBJECT);
        // A missing or wrong-typed extra skips all setup, leaving the layout's default texts, the
        // plain title and a null mZhuanPlatform.
        if (object != null && object instanceof ZhuanPlatform) {
            mZhuanPlatform = (ZhuanPlatform) object;
            if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANRU) {
            	// DIANRU needs its step list and current point fetched from the deep-task URL
            	// first, with an empty parameter map; initViewContent then runs from
            	// DianruAdsHandler instead of here.
            	String deepTaskUrl = mZhuanPlatform.getmDianruObject().getDeepTaskUrl();
            	HashMap<String, String> hashMap = new HashMap<String, String>();
            	UpsHttpRunnableTask task = new UpsHttpRunnableTask(this, deepTaskUrl, hashMap, new DianruAdsHandler());
            	UpsHttpManager.getInstance(this).addRequest(task);
			}else {
            	initViewContent();
			}

            // These branches overwrite the title set above, adding a symbol per task type; the
            // final branch covers DIANRU and any other type.
            if (mZhuanPlatform.getmTaskType() == TASK_TYPE.YOUMI) {
                mAppSummaryObject = mZhuanPlatform.getmYoumiTask();
                tvTitle.setText(getString(R.string.ups_title_task_detail) + "△");
                // The result arrives through the AppDetailDataInterface callbacks below; a failure
                // leaves mAppDetailObject null.
                DiyOfferWallManager.getInstance(this).loadAppDetailData(mAppSummaryObject, this);
            }else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANJOY) {
                tvTitle.setText(getString(R.string.ups_title_task_detail) + "○");
			}else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW) {
                tvTitle.setText(getString(R.string.ups_title_task_detail) + "◇");
			}else {
                tvTitle.setText(getString(R.string.ups_title_task_detail) + "☼");
            }
        }
    }

    /**
     * load UI content
     */
    private void initViewContent() {
        // Texts are built as HTML through TextStringUtils and rendered with Html.fromHtml, so the
        // parts passed with the color "#E75735" are styled inline.
        String appName = "“" + TextStringUtils.makeHtmlFont(mZhuanPlatform.getAppName()) + "”今日的签到任务是";
        mDayTaskName.setText(Html.fromHtml(appName));
        mDayTaskSteps.setText(Html.fromHtml(TextStringUtils.makeHtmlStr(mZhuanPlatform.getCurrentDesc(), "#E75735")));
        // The point goes through df, so a current point of 0.5 reads "完成当前任务+0.5元".
        String taskPoint = "完成当前任务" + TextStringUtils.makeHtmlStr("+" + df.format(mZhuanPlatform.getCurrentPoint()) + "元", "#E75735");
        mDayTaskPoint.setText(Html.fromHtml(taskPoint));
        mNetworkImageView.loadImage(mZhuanPlatform.getIconUrl());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ups_tv_head_back) {
            this.finish();
        } else if (v.getId() == R.id.tv_day_task_openapp) {
            // A loaded app detail wins whatever the task type; only YOUMI tasks request one in
            // onCreate.
            if (mAppDetailObject != null) {
                DiyOfferWallManager.getInstance(this).openOrDownloadApp(this, mAppDetailObject);
			}else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANJOY) {
				
				DianjoyObject dianjoyObject = mZhuanPlatform.getmDianjoyTask();
				
				// task_type picks the AdType: 0 gives ADSIGNTASKLIST, 1 ADTIMETASKLIST, 2
				// ADINSTALLTASKLIST. Any other value does nothing and shows no message. This
				// activity is passed as the OnAddPointsListener, so failures reach
				// addPointsFailed.
				switch (dianjoyObject.getTask_type()) {
				case 1:
					DevInit.download(this, dianjoyObject.getTask_id(),
							AdType.ADTIMETASKLIST, this);
					break;
					
				case 0:
					DevInit.download(this, dianjoyObject.getTask_id(),
							AdType.ADSIGNTASKLIST, this);
					break;
					
				case 2:
					DevInit.download(this, dianjoyObject.getTask_id(),
							AdType.ADINSTALLTASKLIST, this);
					break;

				default:
					break;
				}
				
			}else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW) {
				DowTaskObject dowTaskObject = mZhuanPlatform.getmDowTaskObject();
				DOW.getInstance(this).download(
						this, 
						dowTaskObject.getTask_id(),
						mZhuanPlatform.getAppPkgName());
			}else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DOW) {
				DowTaskObject dowTaskObject = mZhuanPlatform.getmDowTaskObject();
				DOW.getInstance(this).download(
						this, 
						dowTaskObject.getTask_id(),
						mZhuanPlatform.getAppPkgName());
			}else if (mZhuanPlatform.getmTaskType() == TASK_TYPE.DIANRU) {
				DianruObject dianruObject = mZhuanPlatform.getmDianruObject();
				// Copies the Dianru task fields into DRParams for DRSdk.onAdJumped, with type
				// fixed at 1.
				DRParams params = new DRParams();
				params.put("type", 1);
				params.put("title", dianruObject.getTitle());
				params.put("cid", dianruObject.getCid());
				params.put("adid", dianruObject.getAdid());
				params.put("process_name", dianruObject.getAppPkgName());
				params.put("runtime", dianruObject.getRuntime());
				params.put("active_num", dianruObject.getActiveNum());
				params.put("active_time", dianruObject.getActiveTime());
				params.put("cur_note", dianruObject.getCurrentDesc());
				params.put("url", dianruObject.getUrl());
				DRSdk.onAdJumped(params, this);
			}else {
                // Also reached for YOUMI tasks while the app detail has not loaded or has failed.
                Toast.makeText(this, "没有找到下载链接，请退出重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadAppDetailDataFailed() {
    }

    @Override
    public void onLoadAppDetailDataSuccess(Context context, AppDetailObject detailObject) {
        // A null result keeps any earlier value.
        if (detailObject != null) {
            mAppDetailObject = detailObject;
        }
    }

    @Override
    public void onLoadAppDetailDataFailedWithErrorCode(int status) {
    }

    /**
     * Constructed in onCreate on the main thread, so handleMessage and the view updates it
     * triggers run there. Only HTTP_OK is handled; other codes and JSON errors leave the views
     * unfilled.
     */
    private class DianruAdsHandler extends Handler{

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HttpURLConnection.HTTP_OK:
                    try {
                        delWithResponseJson(message.obj.toString());
                    } catch (JSONException e) {
                    }
                    break;

                default:
                    break;
            }
        }

        private void delWithResponseJson(String json) throws JSONException {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray stepArray = jsonObject.optJSONArray("step");
            // "current" is a zero-based index into "step", and optInt gives 0 when it is missing.
            int current = jsonObject.optInt("current");
            int len = stepArray.length();
            ArrayList<ZhuanTaskExtend> list = new ArrayList<ZhuanTaskExtend>();
            for (int i = 0; i < len; i++) {
                JSONObject step = stepArray.optJSONObject(i);
                ZhuanTaskExtend taskExtend = new ZhuanTaskExtend();
                taskExtend.setTask_desc(step.optString("note"));
                // Scores are scaled by 0.01, so a score of 150 becomes 1.5 before
                // UPSUtils.formatNumber. With current 1, only the second step's value becomes the
                // current point; an out-of-range index keeps the earlier point.
                double taskPoint = step.optDouble("score") * 0.01;
                taskExtend.setTask_point(UPSUtils.formatNumber(taskPoint));
                if (i == current) {
                    mZhuanPlatform.setCurrentPoint(UPSUtils.formatNumber(taskPoint));
                }
                list.add(taskExtend);
            }
            // Replaces the whole step list before the views are refilled from mZhuanPlatform.
            mZhuanPlatform.setList(list);
            
            initViewContent();
        }
    }

    @Override
    public void addPointsSucceeded(String arg0, String arg1, int arg2) {
    }

    /**
     * Invoked through the listener passed to DevInit.download in onClick.
     */
    @Override
    public void addPointsFailed(String arg0) {
        Toast.makeText(this, "抱歉，积分获取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
    }
    
}
