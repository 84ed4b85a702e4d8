/*
 * Shows the steps of one task as rows of description and reward, recycling rows through a holder
 * stored as the view's tag. The list passed to the constructor is kept by reference, so after a
 * refresh the adapter shows whatever the caller's list then holds.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.tasks.ZhuanTaskExtend;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 任务详情页的任务步骤列表
 */
public class UpsZhuanTaskAdapter extends BaseAdapter {
    private ArrayList<ZhuanTaskExtend> mTaskExtends;
    private LayoutInflater mInflater;
    private DecimalFormat mPointFormat = new DecimalFormat("#.##");

    public UpsZhuanTaskAdapter(ArrayList<ZhuanTaskExtend> taskExtends, Context context) {
        // A null list becomes an empty one so getCount returns 0.
        this.mTaskExtends = taskExtends == null ? new ArrayList<ZhuanTaskExtend>() : taskExtends;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTaskExtends.size();
    }

    @Override
    public ZhuanTaskExtend getItem(int position) {
        return mTaskExtends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ups_item_task_step, parent, false);
            holder = new ViewHolder();
            holder.mTvDesc = (TextView) convertView.findViewById(R.id.ups_tv_step_desc);
            holder.mTvPoint = (TextView) convertView.findViewById(R.id.ups_tv_step_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZhuanTaskExtend taskExtend = getItem(position);
        holder.mTvDesc.setText(taskExtend.getTask_desc());
        double point = taskExtend.getTask_point();
        // Only NaN blanks the reward; other values show at most two decimals, for example 0.5 as
        // +0.5元 and 2.0 as +2元.
        holder.mTvPoint.setText(Double.isNaN(point) ? "" : "+" + mPointFormat.format(point) + "元");
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvDesc;
        TextView mTvPoint;
    }
}
