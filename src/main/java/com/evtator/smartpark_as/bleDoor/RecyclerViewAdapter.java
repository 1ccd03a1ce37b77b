/*
 * Shows WhiteListDataBean rows in a RecyclerView, picking one of three layouts and view holders
 * from each bean's type field. Rows come only from setDataBeanList. getItemCount reads that list
 * directly, so it must be set before the adapter is laid out.
 */
package com.evtator.smartpark_as.bleDoor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evtator.smartpark_as.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Stores the context used for inflation and passed to every view holder; the array argument is
     * not read.
     */
    public RecyclerViewAdapter(Context context, int []dataBeanList){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }
    /**
     * The list argument is not stored; rows must be supplied through setDataBeanList.
     */
    public RecyclerViewAdapter(Context context,List<WhiteListDataBean> list){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    public static String Tag = "RecyclerViewAdapter";
    private Context context;
    private LayoutInflater mInflater;
    private List<WhiteListDataBean> dataBeanList;
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than the three known ones returns null.
        switch (viewType){
            case WhiteListDataBean.NORMAL_ITEM:{
                View view = mInflater.inflate(R.layout.item_whitlist_oneline,parent,false);
                return new WhitleListOnLineViewHolder(context,view);
            }
            case WhiteListDataBean.TWO_LINES_ITEM:{
                View view = mInflater.inflate(R.layout.item_whitlist_twolines,parent,false);
                return new WhitleListTwoLinesViewHolder(context,view);
            }
            case WhiteListDataBean.HEAD_DOT:{
                View view = mInflater.inflate(R.layout.item_whitlist_head,parent,false);
                return new HeadDotViewHolder(context,view);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each cast relies on RecyclerView passing a holder that onCreateViewHolder built for the
        // type getItemViewType returns at this position.
        int type = getItemViewType(position);
        switch (type){
            case WhiteListDataBean.NORMAL_ITEM:{
                ((WhitleListOnLineViewHolder)holder).bindView(dataBeanList.get(position),position);
                break;
            }
            case WhiteListDataBean.TWO_LINES_ITEM:{
                ((WhitleListTwoLinesViewHolder)holder).bindView(dataBeanList.get(position),position);
                break;
            }
            case WhiteListDataBean.HEAD_DOT:{
                ((HeadDotViewHolder)holder).bindView(dataBeanList.get(position),position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the bean's own type field: NORMAL_ITEM, TWO_LINES_ITEM or HEAD_DOT.
        return dataBeanList.get(position).type;
    }

    public List<WhiteListDataBean> getDataBeanList() {
        return dataBeanList;
    }

    public void setDataBeanList(List<WhiteListDataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }
}
