/*
 * Shows a list of apps, each given as a map with "name" and "icon" entries, with a check box
 * marking whether the app is chosen for import. The check box cannot be clicked itself. Clicks on
 * the row go to modifyImportList, which toggles the item in selectedAppList and updates the box.
 * initView re-reads that list on every bind, so reused views show the right state.
 * getNeedImportList hands out the live selection list.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.GameElf.R;
import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportAdapter extends ListAdapter<Map<String, Object>> {

    public ImportAdapter(Context context, List<Map<String, Object>> dataList, int layoutId) {
        super(dataList, context, layoutId);
    }

    private static final String TAG = "ImportAdapter";

    /**
     * Membership uses List.contains and remove, which compare maps with equals, so maps with equal
     * entries count as one item.
     */
    ArrayList<Map<String, Object>> selectedAppList = new ArrayList<Map<String, Object>>();

    /**
     * Returns the adapter's own list rather than a copy, so later toggles show up in what callers
     * hold.
     */
    public ArrayList<Map<String, Object>> getNeedImportList() {
        return selectedAppList;
    }

    @Override
    public void initView(int position, View convertView) {
        MyHolder holder = null;
        if (convertView.getTag() == null) {
            holder = new MyHolder();
            holder.name = (TextView) convertView.findViewById(R.id.set_add_game_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.set_add_games_icon);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.set_add_game_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        if (holder != null && holder.selectBox != null) {
            Map<String, Object> item = dataList.get(position);
            String name = (String) item.get("name");
            Drawable drawable = (Drawable) item.get("icon");
            holder.name.setText(name);
            holder.icon.setImageDrawable(drawable);
        }
        // With the box not clickable, checking is driven only by modifyImportList.
        holder.selectBox.setClickable(false);
        Map<String, Object> item = dataList.get(position);
        // Recomputed on every bind, because a reused view may still show the box state of another
        // item.
        holder.selectBox.setChecked(selectedAppList.contains(item));
    }

    public class MyHolder extends BaseHolder {
        TextView name;
        ImageView icon;
        CheckBox selectBox;
    }

    /**
     * 修改导入需要的列表
     */
    public void modifyImportList(View v, int position) {
        // v must be a row view built by initView, whose tag is a MyHolder.
        MyHolder holder = (MyHolder) v.getTag();

        Map<String, Object> item = dataList.get(position);
        // A second click on the same row undoes the first: it unchecks the box and removes the
        // item.
        if (selectedAppList.contains(item)) { // 已经是选中状态时，点击取消
            holder.selectBox.setChecked(false);
            selectedAppList.remove(item);
            GElfLog.logI(TAG, "modifyImportList", "移出导入列表");
        } else {
            holder.selectBox.setChecked(true);
            selectedAppList.add(item);
            GElfLog.logI(TAG, "modifyImportList", "加入导入列表");
        }
    }
}
