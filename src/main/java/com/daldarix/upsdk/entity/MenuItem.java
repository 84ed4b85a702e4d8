/*
 * Plain bean for one home menu entry or carousel slide, holding a target address, icon and tip
 * icon addresses, a title and two int codes. MainGridAdapter reads only the title, icon and tip
 * icon; the other fields are carried for the caller.
 */
package com.daldarix.upsdk.entity;

/**
 * 首页菜单项（也用于轮播图）
 */
public class MenuItem {
    private String item_cdn_url;    // 跳转地址
    private String item_icon_url;   // 图标地址
    private String item_desc;       // 标题
    /**
     * An unset type reads as 0, the first value in this field's list.
     */
    private int item_type;          // 0 网页, 1 任务列表, 11 积分墙
    private int item_cdn;           // 相对地址时: 1 cdn, 0 www
    /**
     * MainGridAdapter hides the corner tip when this is null or empty.
     */
    private String tipIconUrl;      // 角标图标地址

    public MenuItem() {
    }

    public String getItem_cdn_url() {
        return item_cdn_url;
    }

    public void setItem_cdn_url(String item_cdn_url) {
        this.item_cdn_url = item_cdn_url;
    }

    /**
     * NetWorkImageView skips loading when this is null or empty, leaving the view's current image.
     */
    public String getItem_icon_url() {
        return item_icon_url;
    }

    public void setItem_icon_url(String item_icon_url) {
        this.item_icon_url = item_icon_url;
    }

    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public int getItem_cdn() {
        return item_cdn;
    }

    public void setItem_cdn(int item_cdn) {
        this.item_cdn = item_cdn;
    }

    public String getTipIconUrl() {
        return tipIconUrl;
    }

    public void setTipIconUrl(String tipIconUrl) {
        this.tipIconUrl = tipIconUrl;
    }
}
