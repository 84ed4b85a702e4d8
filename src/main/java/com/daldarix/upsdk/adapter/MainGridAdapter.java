/*
 * Binds menu items to grid cells, each showing a title, a network icon and an optional corner tip
 * icon, and recycles cells through a holder stored as the view's tag. The adapter reads the list
 * it was given on every call, so positions map one-to-one to that list and item ids are simply
 * positions.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.entity.MenuItem;
import com.daldarix.upsdk.net.NetWorkImageView;

import java.util.ArrayList;

/**
 * 首页菜单格子，顺序与列表一致（点击时调用方按位置取自己的列表）
 */
public class MainGridAdapter extends BaseAdapter {
    private ArrayList<MenuItem> mMenuItems;
    private LayoutInflater mInflater;

    public MainGridAdapter(Context context, ArrayList<MenuItem> menuItems) {
        // The caller's list is kept by reference, not copied; a null list becomes an empty one so
        // getCount returns 0 instead of throwing.
        this.mMenuItems = menuItems == null ? new ArrayList<MenuItem>() : menuItems;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when no recycled view is offered; its three child views are
        // looked up once and cached in the holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ups_item_main_grid, parent, false);
            holder = new ViewHolder();
            holder.mIvIcon = (NetWorkImageView) convertView.findViewById(R.id.ups_iv_grid_icon);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.ups_tv_grid_title);
            holder.mIvTip = (NetWorkImageView) convertView.findViewById(R.id.ups_iv_grid_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = mMenuItems.get(position);
        holder.mTvTitle.setText(item.getItem_desc());
        holder.mIvIcon.loadImage(item.getItem_icon_url());

        // Visibility is set in both branches because a recycled cell may still show the tip of the
        // item it displayed before; a null or empty tip URL hides it.
        if (TextUtils.isEmpty(item.getTipIconUrl())) {
            holder.mIvTip.setVisibility(View.GONE);
        } else {
            holder.mIvTip.setVisibility(View.VISIBLE);
            holder.mIvTip.loadImage(item.getTipIconUrl());
        }
        return convertView;
    }

    private static class ViewHolder {
        NetWorkImageView mIvIcon;
        TextView mTvTitle;
        NetWorkImageView mIvTip;
    }
}
