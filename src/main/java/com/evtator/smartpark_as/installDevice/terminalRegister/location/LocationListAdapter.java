/*
 * Binds a list of LocationItem rows into a list view, reusing each row view through a ViewHolder
 * kept in the view's tag. Each row shows a title and content text, and flags on the item turn on a
 * trailing image, a check button and a plus/minus counter that stays within 0 to 3. Check and
 * counter taps do not write back into the items. They go to the single OnItemBtnClickedListener
 * given to setListener, with the row position, so the owner must store the new values and refresh
 * the list.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.blankj.utilcode.util.ConvertUtils;
import com.evtator.smartpark_as.utils.Utils;

import java.util.ArrayList;

/**
 * 数据选择列表适配器
 */
public class LocationListAdapter extends BaseAdapter {

    private final String TAG = "PictureListAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<LocationItem> datas;
    private ArrayList<Integer> positons = new ArrayList<Integer>();
    private OnItemBtnClickedListener listener;
    private static boolean[] switchShow = new boolean[] {false,false,false};
    private boolean isChecked;

    /**
     * Keeps the caller's list itself rather than a copy, so changes made to it appear once the
     * adapter is notified.
     */
    public LocationListAdapter(Context context, ArrayList<LocationItem> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.datas = datas;
        Utils.init(context);
    }

    /**
     * Only swaps the list reference. The caller must still call notifyDataSetChanged before the
     * list redraws with the new rows.
     */
    public void setDatas(ArrayList<LocationItem> datas){
        this.datas=datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Sets the end margin of the content text so it stops short of the trailing image. The cast
     * means this works only while the view sits in a RelativeLayout. If the view has no layout
     * params yet, nothing changes.
     */
    private void setContentRightMargin(TextView textView, int dstMargin){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMarginEnd(dstMargin);
            textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means there is no row to recycle. A new row is inflated and its child
        // views are looked up once and stored in a ViewHolder on the tag, so later binds skip
        // findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_normal_item, null);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.checkBox =  (ImageButton)convertView.findViewById(R.id.select_btn);

            holder.switchBgLayout = (LinearLayout)convertView.findViewById(R.id.switch_group);
            holder.switchBtns[0] = (Button)convertView.findViewById(R.id.switch_btn1);
            holder.switchBtns[1] = (Button)convertView.findViewById(R.id.switch_btn2);
            holder.switchBtns[2] = (Button)convertView.findViewById(R.id.switch_btn3);

            holder.switchSelectors[0] = (ImageView)convertView.findViewById(R.id.selector1);
            holder.switchSelectors[1] = (ImageView)convertView.findViewById(R.id.selector2);
            holder.switchSelectors[2]= (ImageView)convertView.findViewById(R.id.selector3);

            holder.switchCountBgLayout = (LinearLayout)convertView.findViewById(R.id.count_gruop);
            holder.addBtn = (Button)convertView.findViewById(R.id.add_btn);
            holder.countLabel = (TextView)convertView.findViewById(R.id.count_label);
            holder.delBtn  = (Button)convertView.findViewById(R.id.del_btn);
            holder.imageViewMore = (ImageView)convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int margin;
        // Hidden first because a recycled row may still show the button from an earlier item. It
        // is made visible again below only when this item asks for it.
        holder.checkBox.setVisibility(View.GONE);
        LocationItem item = datas.get(position);
        // With the image shown, the content gets a 20dp end margin to clear it. Otherwise the
        // margin is reset to 0, so a recycled row does not keep the old gap.
        if(item.showImageMore == false) {
            holder.imageViewMore.setVisibility(View.GONE);
            margin = ConvertUtils.dp2px(0);
            setContentRightMargin(holder.content,margin);
        }else{
            holder.imageViewMore.setVisibility(View.VISIBLE);
            margin = ConvertUtils.dp2px(20);
            setContentRightMargin(holder.content,margin);
        }
        holder.title.setText(item.titleID);
        holder.content.setText(item.content);
        // isChecked is one field shared by all rows. The click below flips the row's own state, kept
        // in the button's tag, and reports the new value with the row position. item.isSelected is
        // not changed here, so the listener must record the choice.
        isChecked = item.isSelected;
        holder.checkBox.setTag(isChecked);
        changeBtnImage(isChecked, holder.checkBox);
        if(item.isShowSelectedBtn) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a row bound with isSelected false has tag false, so a tap sets the
                    // tag to true, shows the pressed image and sends onImageBtnClicked(position,
                    // true). A second tap sends false.
                    isChecked = !(Boolean) v.getTag();
                    v.setTag(isChecked);
                    changeBtnImage(isChecked, (ImageButton) v);
                    if (listener != null) {
                        listener.onImageBtnClicked(position, isChecked);
                    }
                }
            });
        }

        if(item.isSwitch) {
            holder.switchCountBgLayout.setVisibility(View.VISIBLE);
            // The label is seeded from item.switchCount on every bind and then acts as the
            // counter's working value. A tap the listener does not save is lost when the row is
            // bound again.
            holder.countLabel.setText(String.valueOf(item.switchCount));

            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current value back from the label and raises it by one, capped at
                    // 3. For example, 2 becomes 3, and a further tap still reports 3.
                    int count =Integer.parseInt(holder.countLabel.getText().toString());
                    if(count<3){
                        count++;
                    }else{
                        count=3;
                    }
                    holder.countLabel.setText(String.valueOf(count));
                    listener.onSwitchSelected(position,count);
                }
            });
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the label value by one, with a floor of 0. For example, 1 becomes 0,
                    // and a further tap still reports 0.
                    int count =Integer.parseInt(holder.countLabel.getText().toString());
                    if(count<=0){
                        count=0;
                    }else{
                        count--;
                    }
                    holder.countLabel.setText(String.valueOf(count));
                    listener.onSwitchSelected(position,count);
                }
            });
        }else{
            // Hidden for rows without a counter, which also covers recycled views that last showed
            // one.
            holder.switchCountBgLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Picks the pressed or normal checkbox drawable for the given state. It runs on bind and after
     * each toggle, so the image always matches the button's tag.
     */
    void changeBtnImage(boolean b, ImageButton checkBtn) {
        if (b) {
            checkBtn.setImageResource(R.drawable.checkbox_pressed);
        } else {
            checkBtn.setImageResource(R.drawable.checkbox_normal);
        }
    }


    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must identify rows by position.
        return 0;
    }

    public void setListener(OnItemBtnClickedListener listener) {
        this.listener = listener;
    }

    /**
     * onImageBtnClicked receives the checked state after a toggle. onSwitchSelected receives the
     * counter value after a plus or minus tap, already held within 0 to 3.
     */
    public interface OnItemBtnClickedListener {
        void onImageBtnClicked(int pos, boolean isChecked);
        void onSwitchSelected(int pos, int switchCount);
    }

    /**
     * Caches one row's child views. It is created once per inflated row and fetched from the tag
     * when the row is reused.
     */
    public class ViewHolder {
        TextView title;
        TextView content;
        ImageButton checkBox;
        Button[] switchBtns = new Button[3];
        ImageView[] switchSelectors = new ImageView[3];
        LinearLayout switchBgLayout;
        LinearLayout switchCountBgLayout;
        Button addBtn;
        TextView countLabel;
        Button delBtn;
        ImageView imageViewMore;
    }


}
