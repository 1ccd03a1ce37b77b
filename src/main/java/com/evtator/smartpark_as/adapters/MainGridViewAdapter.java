/*
 * Supplies grid cells for a list of SettingChargeModel items; each cell shows an image and a name
 * and reports the item's code through ClickListenter when tapped. The image comes from the model's
 * URL when one is set. Otherwise it comes from a fixed code-to-drawable table with a default
 * image. setSource swaps the list and asks the grid to redraw, so the adapter reads whatever list
 * it was last given.
 */
package com.evtator.smartpark_as.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.SettingChargeModel;

import java.util.List;

public class MainGridViewAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<SettingChargeModel> sources;
    private Context mContext;
    /**
     * Optional callback; clicks are dropped when it is null.
     */
    private ClickListenter listenter;
    public MainGridViewAdapter(Context context, List<SettingChargeModel> sources, ClickListenter listenter) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        this.sources = sources;
        this.listenter = listenter;
    }

    /**
     * Replaces the list reference without copying it, then triggers a redraw of every cell.
     */
    public void setSource(List<SettingChargeModel> sources){
        this.sources = sources;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list both give zero cells, so the grid shows nothing rather than
        // failing.
        if (sources != null && sources.size() > 0) {
            return sources.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the model itself at that position, with no bounds or null check beyond what
        // List.get does.
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call instead of reusing convertView, so no image or
        // listener from an earlier position carries over into this one.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, parent, false);
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        TextView text = (TextView) convertView.findViewById(R.id.name);
        final SettingChargeModel model = sources.get(position);
        // A null model leaves the cell with the layout's defaults and no click handling.
        if (model != null) {
            // A non-empty image URL always wins over the code table; main_default shows while the
            // image loads.
            if (!TextUtils.isEmpty(model.getImgUrl())) {
                Glide.with(mContext).load(model.getImgUrl()).placeholder(R.drawable.main_default).into(img);
            } else {
                // Codes are matched in order to fixed drawables. Codes 109 and 135 share one
                // image, and any other code shows only the default image with no placeholder.
                if (model.getCode() == 101) {
                    Glide.with(mContext).load(R.drawable.main_menu_groupmanage).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 104) {
                    Glide.with(mContext).load(R.drawable.main_menu_profit).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 103) {
                    Glide.with(mContext).load(R.drawable.main_menu_person).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 106) {
                    Glide.with(mContext).load(R.drawable.main_menu_orderlist).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 102) {
                    Glide.with(mContext).load(R.drawable.main_menu_install).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 143) {
                    Glide.with(mContext).load(R.drawable.main_menu_chargemanage).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 109 || model.getCode() == 135) {
                    Glide.with(mContext).load(R.drawable.main_menu_upgrade).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 133) {
                    Glide.with(mContext).load(R.drawable.main_menu_merchant_info).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 123) {
                    Glide.with(mContext).load(R.drawable.main_menu_admin_manage_profit).placeholder(R.drawable.main_default).into(img);
                }else if (model.getCode() == 144) {
                    Glide.with(mContext).load(R.drawable.main_menu_discount).placeholder(R.drawable.main_default).into(img);
                }else {
                    Glide.with(mContext).load(R.drawable.main_default).into(img);
                }

            }
            // An empty name leaves the layout's own text in place.
            if (!TextUtils.isEmpty(model.getName())) {
                text.setText(model.getName());
            }
            // The listener receives the model's code, not the position, so callers tell items
            // apart by code.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listenter != null){
                        listenter.itemClick(model.getCode());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Receives the code of the tapped item.
     */
    public interface ClickListenter{
        void itemClick(int code);
    }
}
