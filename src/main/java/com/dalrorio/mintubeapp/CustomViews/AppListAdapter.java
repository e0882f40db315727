/*
 * Backs a list of other apps held as string-keyed maps. Each row is reused or inflated, then gets
 * both names capped at nameLines lines, an install label and an icon decoded from a raw resource.
 * The install label depends on whether the install value equals "1". The list is kept by reference
 * and read on every call, so changes made to it elsewhere show once the list view redraws.
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import easy.tube.ncs.video.R;

/**
 * Rows of the other-apps list: the icon from the raw image that pic1 names (a placeholder when
 * there is none), both names, and whether the app is installed.
 */
public class AppListAdapter extends BaseAdapter {
    /**
     * Supplies the layout inflater, the resources and the package name that the row and icon
     * lookups need.
     */
    private final Activity activity;
    private final ArrayList<HashMap<String, Object>> items;
    private final int nameLines;

    /**
     * nameLines is how many lines each name may take.
     */
    public AppListAdapter(Activity activity, ArrayList<HashMap<String, Object>> items, int nameLines) {
        this.activity = activity;
        this.items = items;
        this.nameLines = nameLines;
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
        // The position doubles as the id, so an id follows its slot and not its entry when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full below, so no old name, label or icon stays on it.
        // Inflating with the parent and false takes layout params from the parent without
        // attaching the row, which the list does itself.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_app, parent, false);
        HashMap<String, Object> item = items.get(position);
        TextView name = (TextView) row.findViewById(R.id.app_name);
        TextView englishName = (TextView) row.findViewById(R.id.app_ename);
        name.setMaxLines(nameLines);
        englishName.setMaxLines(nameLines);
        name.setText((String) item.get("c_name"));
        englishName.setText((String) item.get("e_name"));
        ((TextView) row.findViewById(R.id.app_install)).setText("1".equals(item.get("install")) ? R.string.e_installed : R.string.e_install);
        // A null result means there is no usable image, and it selects the icon_error drawable
        // below.
        Bitmap icon = loadIcon((String) item.get("pic1"));
        ImageView iconView = (ImageView) row.findViewById(R.id.app_icon);
        if (icon != null) {
            iconView.setImageBitmap(icon);
        } else {
            iconView.setImageResource(R.drawable.icon_error);
        }
        return row;
    }

    private Bitmap loadIcon(String picName) {
        Resources res = activity.getResources();
        // Every ".png" is removed from the name, so "icon.png" looks up raw resource "icon".
        // getIdentifier returns 0 when nothing matches, and a null name is given 0 directly, so
        // both end in null.
        int id = picName == null ? 0 : res.getIdentifier(picName.replace(".png", ""), "raw", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        try {
            InputStream in = res.openRawResource(id);
            // decodeStream returns null for data it cannot decode, which the caller treats like a
            // missing icon.
            Bitmap icon = BitmapFactory.decodeStream(in);
            in.close();
            return icon;
        } catch (Exception e) {
            return null;
        }
    }
}
