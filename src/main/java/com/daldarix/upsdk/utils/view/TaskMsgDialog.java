/*
 * Dialog that shows task instructions chosen by task type, followed by a closing line with a
 * tappable link. TASK_DOW is used only for TASK_TYPE.DOW. Every other type, including null, gets
 * TASK_YOUMI. Both texts are HTML with <br> separators and are rendered through Html.fromHtml.
 */
package com.daldarix.upsdk.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.ZhuanPlatform;

public class TaskMsgDialog extends Dialog {
    public static final String TASK_DOW = "1）按照任务要求完成<br>2）注意体验时长（保持亮屏状态），然后返回试玩列表，重新点击该任务<br>3）如未获取奖励，卸载重新体验一遍";
    public static final String TASK_YOUMI = "1）按照任务要求完成<br>2）注意体验时长（保持亮屏状态）<br>3）如未获取奖励，卸载重新体验一遍";
    private ZhuanPlatform.TASK_TYPE mAdsType;
    private TextView mTvTaskInfos;

    public TaskMsgDialog(Context context, int theme,ZhuanPlatform.TASK_TYPE adsType){
        super(context, theme);
        mAdsType = adsType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ups_dialog_task_layout);

        mTvTaskInfos = (TextView) findViewById(R.id.ups_tv_task_info);
        if (mAdsType == ZhuanPlatform.TASK_TYPE.DOW) {
            mTvTaskInfos.setText(Html.fromHtml(TASK_DOW));
        }else {
            mTvTaskInfos.setText(Html.fromHtml(TASK_YOUMI));
        }
        findViewById(R.id.ups_task_msg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        TextView tvTaskMsg = (TextView) findViewById(R.id.ups_tv_task_msg);
        // The link target is a URI in the custom upsbridge scheme that carries title and url as
        // query parameters.
        String hrefString = "upsbridge://ups.task/task?title=截图说明&url=http://www.baidu.com";
        String source ="以上均没有拿到奖励，请联系群管理员，" + getHtmlString(hrefString, "提交如图资料");
        tvTaskMsg.setText(Html.fromHtml(source));
        // LinkMovementMethod is what makes the anchor respond to taps. Without it the link would
        // render but do nothing.
        tvTaskMsg.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Neither argument is escaped, so hrefString and text must not contain double quotes or
     * markup.
     */
    private String getHtmlString(String hrefString, String text){
        return "<a href=\"" + hrefString + "\" color=\"#DD5555\">" + text + "</a>";
    }
}
