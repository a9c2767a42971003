/*
 * Keeps its own copy of the feature list, replaced whole by setItems, and inflates one cell layout
 * per position, reusing recycled cells.
 */
package com.yf.smart.weloopx.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.device.setting.model.DeviceSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tab's grid: one cell a feature, its icon above its title.
 */
public class FeatureAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is filled by copying, so later changes to the caller's list do not reach the grid
     * until setItems is called again.
     */
    private final List<DeviceSettingItem> items = new ArrayList<>();

    public FeatureAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is cleared before copying so the grid shows exactly the given list; a null list
     * throws in addAll.
     */
    public void setItems(List<DeviceSettingItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can name a different feature after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has both child views, so only its icon and title are set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false);
        }
        DeviceSettingItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_feature_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_feature_title)).setText(item.getTitleRes());
        return convertView;
    }
}
