/*
 * Renders each tree Node as a list row and, when a row's action icon is tapped, works out which
 * group actions that node allows and passes the node and that list to the registered listener. The
 * superclass supplies the inflater and calls getConvertView for each visible node;
 * getNodeActionList is only reached from the click handler. The public isCharge flag picks between
 * two rule sets and is read at tap time, so changing it affects later taps without rebinding rows.
 */
package com.evtator.smartpark_as.groupmanager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;
import com.evtator.smartpark_as.groupmanager.treeView.Node;
import com.evtator.smartpark_as.groupmanager.treeView.TreeListViewAdapter;
import com.evtator.smartpark_as.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupTreeAdapter<T> extends TreeListViewAdapter<T> {
	
	public enum GroupItemType {
		AddNormalGroup,AddChargeOfficer,AddChargeLeafGroup,RenameGroup,DelGroup
  	}
	
	public interface OnNodeActionListener{
		void onNodeActionClick(Node node,List<GroupItemType> itemList);
	}

	public GroupTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
	}
	
	/**
	 * Builds the allowed actions from isCharge, node type, child count and the GroupInfo use
	 * status. Example: charge mode, type 0, use status 0, no children gives AddChargeLeafGroup,
	 * AddNormalGroup, RenameGroup, DelGroup; the same node as type 1 gets no DelGroup.
	 */
	private List<GroupItemType> getNodeActionList(Node node,boolean charge) {
		List<GroupItemType> actionList = new ArrayList<>();
		if(charge) {
			// Stays 0 when the node carries no GroupInfo, so such a node still passes the >= 0
			// checks; the node object must be a GroupInfo or null for the cast to succeed.
			int useStatus = 0;
			GroupInfo info = (GroupInfo) node.getObject();
			if(info != null) {
				useStatus = info.getUseStatus();
			}
			if(node.getType() == 1 || node.getType() == 0) {
				if(useStatus >= 0) {
					actionList.add(GroupItemType.AddChargeLeafGroup);
					actionList.add(GroupItemType.AddNormalGroup);
					actionList.add(GroupItemType.RenameGroup);
				}
				if(node.getChildrenCout() <= 0 && node.getType() == 0) {
					actionList.add(GroupItemType.DelGroup);
				}
			}else if (node.getType() == 2) {
				if(useStatus >= 0) {
					actionList.add(GroupItemType.RenameGroup);
				}
				if(node.getChildrenCout() <= 0) {
					actionList.add(GroupItemType.DelGroup);
				}
			}
			
		}else {
			// Outside charge mode type and use status are ignored: add and rename always, delete
			// only for a childless node.
			actionList.add(GroupItemType.AddNormalGroup);
			actionList.add(GroupItemType.RenameGroup);
			if(node.getChildrenCout() <= 0) {
				actionList.add(GroupItemType.DelGroup);
			}
		}
	
		return actionList;
	}

	@Override
	public View getConvertView(final Node node, int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list_uncheck_item, viewGroup, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			viewHolder.subLabel = (TextView) convertView.findViewById(R.id.id_treenode_sub_label);
			viewHolder.userStatusIcon = (ImageView) convertView.findViewById(R.id.useStatus);
			viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.infoicon);
			viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.group_action_more);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (node.getIcon() == -1) {
			viewHolder.icon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(node.getIcon());
		}
		
		// Rows are recycled, so each indicator is reset before being shown; otherwise a reused row
		// would keep the state of the node it showed before.
		viewHolder.userStatusIcon.setVisibility(View.GONE);
		GroupInfo info = (GroupInfo) node.getObject();
		if(info != null && info.getUseStatus() == -1) {
			viewHolder.userStatusIcon.setVisibility(View.VISIBLE);
		}
		
		if (node.getChildrenCout() > 0 ) {
			viewHolder.rightIcon.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.rightIcon.setVisibility(View.VISIBLE);
		}
		viewHolder.subLabel.setVisibility(View.GONE);
		// The sub label appears only for type 2 nodes whose GroupInfo reports no feed list.
		if(node.getType() == 2) {
			Object obj = node.getObject();
			if(obj != null && obj instanceof GroupInfo) {
				GroupInfo group = (GroupInfo) obj;
				if(!group.isHasFeedList()) {
					LogHelper.d("viewHolder.subLabel show");
					viewHolder.subLabel.setVisibility(View.VISIBLE);
				}
			}
		}
		// A new listener is set on every bind so a recycled row reports its current node, not the
		// one it was first built for.
		viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("groupManager", "actionIcon"+node.getName());
				if(listener != null) {
					List<GroupItemType> actionList = getNodeActionList(node,isCharge);
					listener.onNodeActionClick(node,actionList);
				}
				
				
			}
		});
		
		viewHolder.actionIcon.setVisibility(View.VISIBLE);

		viewHolder.label.setText(node.getName());

		return convertView;
	}

	private final class ViewHolder {
		ImageView icon;
		TextView label;
		TextView subLabel;
		ImageView rightIcon;
		ImageView actionIcon;
		ImageView userStatusIcon;
	}
	
	OnNodeActionListener listener;
	public boolean isCharge;
	public void setOnActionListener(OnNodeActionListener listener) {
		this.listener = listener;
	}
	
}
