/*
 * Builds a full-width popup menu whose buttons come from a list of GroupTreeAdapter.GroupItemType
 * values, each mapped to a Chinese label. Every constructor stores the context and the extra int,
 * then calls init. init inflates the layout and adds one TextView per item to top_rl. A button
 * click reports its list index and the extra int to the registered listener, while the cancel
 * button reports only the extra int. The listener is set separately, and until it is, clicks do
 * nothing.
 */
package com.evtator.smartpark_as.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.blankj.utilcode.util.ConvertUtils;
import com.evtator.smartpark_as.groupmanager.GroupTreeAdapter;
import com.evtator.smartpark_as.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MorePopWin extends PopupWindow {

	private final Context mContext;
	private View view;
	private LinearLayout top_rl;
	private List<TextView> mBtns = new ArrayList<>();
	private OnItemClickListener onItemClickListener = null;
	/**
	 * Caller-supplied tag passed back unchanged in every callback; it is -1 with the one-argument
	 * constructor, and the value 2 also changes the delete label.
	 */
	private final int mExta;
	/**
	 * Menu entries in display order; null in the first two constructors, which leaves only the
	 * cancel button wired.
	 */
	List<GroupTreeAdapter.GroupItemType> itemTypeList;

	public MorePopWin(Context ctx){
		super();
		mExta = -1;
		mContext = ctx;
		init();
	}

	public MorePopWin(Context ctx, int exta){
		super();
		mExta = exta;
		mContext = ctx;
		init();
	}

	public MorePopWin(Context ctx, List<GroupTreeAdapter.GroupItemType> itemTypeList, int exta){
		super();
		mExta = exta;
		mContext = ctx;
		// Must be assigned before init runs, because init reads it to build the buttons.
		this.itemTypeList = itemTypeList;
		init();
	}

	/**
	 * Maps a click position back to its item type; returns null for a null list or an index
	 * outside 0..size-1, for example 3 in a three-item list.
	 */
	public GroupTreeAdapter.GroupItemType groupItemType(int i){
		if (itemTypeList != null && i>=0 && i<=itemTypeList.size()-1)
			return itemTypeList.get(i);
		return null;
	}

    /**
     * Appends one centred 18sp button with 12dp margins on each side, preceded by a 0.5dp divider
     * when needDiver is true; pos is captured for the click callback.
     */
    private void addItemView(LinearLayout parent, String text, int color, boolean needDiver, final int pos){
		Utils.init(mContext);
		if (needDiver){
			View diverView = new View(mContext);
			diverView.setBackgroundColor(Color.parseColor("#F9F9F9"));
			// Width -1 is MATCH_PARENT, so the divider spans the full row.
			diverView.setLayoutParams(new LinearLayout.LayoutParams(-1, ConvertUtils.dp2px( 0.5f)));
			parent.addView(diverView);
		}

		TextView btn = new TextView(mContext);
		btn.setText(text);
		btn.setTextSize(18);
		btn.setTextColor(color);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.setMargins(ConvertUtils.dp2px( 12f), ConvertUtils.dp2px( 12f), ConvertUtils.dp2px( 12f), ConvertUtils.dp2px( 12f));
		btn.setLayoutParams(lp);
		btn.setGravity(Gravity.CENTER);
		parent.addView(btn);
		mBtns.add(btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null){
					onItemClickListener.onItemSelListener(pos, mExta);
				}
			}
		});
	}

    private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.repair_more_pop_layout, null);
        top_rl = (LinearLayout) view
				.findViewById(R.id.top_rl);
	    setOutsideTouchable(true);
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体透明背景
        this.setBackgroundDrawable(new ColorDrawable(0));


        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        TextView cancelTextView = (TextView) view.findViewById(R.id.cancel_btn);

		int exta = mExta;
		mBtns.clear();
		int pos = 0;
		if (itemTypeList != null) {
			for (GroupTreeAdapter.GroupItemType type : itemTypeList) {
				int btnColor = mContext.getResources().getColor(R.color.text2);
				// Labels are picked by chained conditionals; a type matched by none of them keeps
				// the empty string and yields a blank button.
				String txt = GroupTreeAdapter.GroupItemType.AddNormalGroup == type ? "添加普通分组" :"";
				txt = GroupTreeAdapter.GroupItemType.AddChargeOfficer == type ? "添加运营商" :txt;
				txt = GroupTreeAdapter.GroupItemType.AddChargeLeafGroup == type ? "添加充电站点" :txt;
				txt = GroupTreeAdapter.GroupItemType.RenameGroup == type ? "修改信息" :txt;

				// DelGroup is drawn red and reads as deleting a charging site only when the extra
				// equals 2, otherwise as deleting a group.
				if (GroupTreeAdapter.GroupItemType.DelGroup == type) {
					txt = "删除分组";
					txt = (exta>0 && exta==2) ? "删除充电站点" :txt;
					btnColor = Color.parseColor("#FF3B30");
				}

				// pos != 0 skips the divider above the first button, so with three items dividers
				// sit above positions 1 and 2.
				addItemView(top_rl, txt, btnColor, pos != 0, pos);
				pos++;
			}
		}

		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemClickListener != null){
					onItemClickListener.onCancelListener(mExta);
				}
			}
		});

    }


	public void setOnItemClickListener(OnItemClickListener listener){
		onItemClickListener = listener;
	}


	public interface OnItemClickListener{
		void onItemSelListener(int pos, int exta);
		void onCancelListener(int exta);
	}

}
