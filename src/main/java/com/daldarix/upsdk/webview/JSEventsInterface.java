/*
 * Callbacks for the event popup page: an action code, and a close.
 */
package com.daldarix.upsdk.webview;

/**
 * 活动弹窗网页的JS接口，注册名ups_sdk_events
 */
public interface JSEventsInterface {
    /**
     * code为102时刷新主页数据
     */
    void doSomething(int code, int type, String aid);

    void onClose();
}
