/*
 * Lists earning tasks of two kinds, own-media tasks and platform tasks, each row showing an icon,
 * a name, a description and a reward line. The data and the extend flag are replaced together
 * through updateData, which then refreshes the list. getView picks the fields by the item's
 * runtime class and, for platform items, by the extend flag.
 */
package com.daldarix.upsdk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.NetWorkImageView;
import com.daldarix.upsdk.tasks.ZhuanObject;
import com.daldarix.upsdk.tasks.ZhuanOwnmedia;
import com.daldarix.upsdk.tasks.ZhuanPlatform;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 任务列表：自有媒体任务及各积分墙任务
 */
public class UpsZhuanObjectAdapter extends BaseAdapter {
    /**
     * Row type ids returned by getItemViewType; BaseAdapter requires them to stay within 0 to
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_OWNMEDIA = 0;
    private static final int TYPE_PLATFORM = 1;

    private LayoutInflater mInflater;
    private boolean mIsExtend;
    private ArrayList<ZhuanObject> mZhuanObjects = new ArrayList<ZhuanObject>();
    /**
     * Keeps at most two decimals and drops trailing zeros, so 2.0 formats as 2 and 3.456 as 3.46.
     */
    private DecimalFormat mPointFormat = new DecimalFormat("#.##");

    public UpsZhuanObjectAdapter(Context context, boolean isExtend) {
        this.mInflater = LayoutInflater.from(context);
        this.mIsExtend = isExtend;
    }

    /**
     * Keeps a copy: the caller goes on changing its own list between updates.
     */
    public void updateData(ArrayList<ZhuanObject> zhuanObjects, boolean isExtend) {
        this.mZhuanObjects = zhuanObjects == null ? new ArrayList<ZhuanObject>()
                : new ArrayList<ZhuanObject>(zhuanObjects);
        this.mIsExtend = isExtend;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mZhuanObjects.size();
    }

    @Override
    public ZhuanObject getItem(int position) {
        return mZhuanObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types keep own-media and platform rows in separate recycling pools, even though both
     * inflate the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ZhuanOwnmedia counts as a platform row, so getView's cast to
        // ZhuanPlatform requires every other item to be one.
        return getItem(position) instanceof ZhuanOwnmedia ? TYPE_OWNMEDIA : TYPE_PLATFORM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ups_item_zhuan_object, parent, false);
            holder = new ViewHolder();
            holder.mIvIcon = (NetWorkImageView) convertView.findViewById(R.id.ups_iv_zhuan_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.ups_tv_zhuan_name);
            holder.mTvDesc = (TextView) convertView.findViewById(R.id.ups_tv_zhuan_desc);
            holder.mTvPoint = (TextView) convertView.findViewById(R.id.ups_tv_zhuan_point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ZhuanObject zhuanObject = getItem(position);
        String iconUrl;
        if (zhuanObject instanceof ZhuanOwnmedia) {
            ZhuanOwnmedia ownmedia = (ZhuanOwnmedia) zhuanObject;
            iconUrl = ownmedia.getIconUrl();
            holder.mTvName.setText(ownmedia.getAppName());
            holder.mTvDesc.setText(ownmedia.getDescription());
            holder.mTvPoint.setText(formatPoint(ownmedia.getPrice()));
        } else {
            ZhuanPlatform platform = (ZhuanPlatform) zhuanObject;
            iconUrl = platform.getIconUrl();
            holder.mTvName.setText(platform.getAppName());
            // The extend list shows the current step; the normal list the offer and its total.
            String desc = mIsExtend ? platform.getCurrentDesc() : platform.getAdShortDesc();
            // fromHtml renders markup in the description; a null description is turned into an
            // empty string first so the call always gets a non-null argument.
            holder.mTvDesc.setText(Html.fromHtml(desc == null ? "" : desc));
            holder.mTvPoint.setText(formatPoint(mIsExtend ? platform.getCurrentPoint() : platform.getPoint()));
        }

        holder.mIvIcon.loadImage(iconUrl);
        return convertView;
    }

    /**
     * Turns a reward into the display line, for example 1.5 gives +1.5元; NaN or infinite values
     * give an empty string so the row shows no reward at all.
     */
    private String formatPoint(double point) {
        if (Double.isNaN(point) || Double.isInfinite(point)) {
            return "";
        }
        return "+" + mPointFormat.format(point) + "元";
    }

    private static class ViewHolder {
        NetWorkImageView mIvIcon;
        TextView mTvName;
        TextView mTvDesc;
        TextView mTvPoint;
    }
}
