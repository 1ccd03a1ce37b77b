/*
 * Shows a single-column pick list in a focusable popup and reports the tapped row to a listener. A
 * caller loads one of three lists with setCityInfos, setGroupInfos or setStrings, and sets the
 * list type with setListType. Each setter builds a SimpleAdapter keyed on "title", sets it on the
 * list view and rebinds the click handler. On a tap, the stored type picks both the list that is
 * indexed and the listener method that is called, so the type must match the list last loaded.
 * Touches outside the popup dismiss it.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.evtator.smartpark_as.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CitySelectPopupWindow extends PopupWindow
{
	protected Context context;

	/**
	 * Type codes stored by setListType and read only by the click handler.
	 */
	public static final int TYPE_PROVINCE = 0;
	public static final int TYPE_CITY = 1;
	public static final int TYPE_DISTRICT = 2;
	public static final int TYPE_COMPANY = 3;
	public static final int TYPE_DETAILOCATION = 4;
	public static final int TYPE_OTHER = 5;
	public static final int TYPE_TEACHER = 6;
	public static final int TYPE_BUSINESSTYPE=7;
	public static final int TYPE_EQUIPMENTTYPE=8;
	public static final int TYPE_DOORTYPE=9;

	/**
	 * Stays 0, TYPE_PROVINCE, until setListType is called.
	 */
	private int showType;

	/**
	 * The view given to the constructor, which is also the popup's content; findViewById searches
	 * inside it.
	 */
	protected View mContentView;

	private ListView listView;

	private ArrayList<SelectGroupInfo> datas;

	private ArrayList<SelectGroupInfo> groupDatas;

	/**
	 * Set to null by setGroupInfos, which makes a TEACHER tap pass the position instead of a
	 * string.
	 */
	private ArrayList<String> otherStringLists;

	private OnItemSelectListener onItemSelectListener;

	public CitySelectPopupWindow(int width, int height, View parentView)
	{
		// parentView becomes the content view, and focusable true lets the popup take key events
		// such as back.
		super(parentView, width, height, true);
		mContentView = parentView;
		context = parentView.getContext();

		// 设置弹窗外可点击
		this.setBackgroundDrawable(new BitmapDrawable());
		// The empty BitmapDrawable above gives the window a background, which PopupWindow needs
		// before it reacts to outside touches or back-key dismissal.
		this.setTouchable(true);
		this.setOutsideTouchable(true);

		// 点击弹窗外时关闭
		this.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_OUTSIDE arrives because outside touches are enabled; returning true
				// consumes it, while false lets every other touch reach the list.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					dismiss();
					return true;
				}

				return false;
			}
		});
		// initViews must run before any setter, since each setter uses listView.
		initViews();
		init();
	}

	private void initViews()
	{
		listView = (ListView) findViewById(R.id.city_list_view);
	}

	private void init()
	{

	}

	/**
	 * Called by every setter after setAdapter; the installed listener reads showType and the lists
	 * at tap time, so a later setListType takes effect without rebinding.
	 */
	private void initEvents()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (onItemSelectListener == null)
				{
					return;
				}
				// PROVINCE, CITY and DISTRICT read datas (setCityInfos). COMPANY and DETAILOCATION
				// read groupDatas (setGroupInfos).
				// OTHER and any other type, including 7 to 9, pass only the position.
				switch (showType)
				{
					case TYPE_PROVINCE:
						onItemSelectListener.onProvinceSelect(datas.get(position));
						break;
					case TYPE_CITY:
						onItemSelectListener.onCitySelect(datas.get(position));
						break;
					case TYPE_DISTRICT:
						onItemSelectListener.onDistrictSelect(datas.get(position));
						break;
					case TYPE_COMPANY:
						onItemSelectListener.onSchoolGroupSelect(groupDatas.get(position));
						break;
					case TYPE_DETAILOCATION:
						onItemSelectListener.onDetailLocationSelect(groupDatas.get(position));
						break;
					case TYPE_OTHER:
						onItemSelectListener.onOtherStringSelect(position);
						break;
					case TYPE_TEACHER:
						// the 1909 page lists company names (setStrings) under this type, the 1701
						// page its staff (setGroupInfos), which its listener takes by position
						if (otherStringLists != null)
							onItemSelectListener.onCompanySelect(otherStringLists.get(position));
						else
							onItemSelectListener.onOtherStringSelect(position);
						break;
					default:
						onItemSelectListener.onOtherStringSelect(position);
						break;
				}
			}
		});
	}

	/**
	 * Resolves ids inside the content view, not an activity layout.
	 */
	private View findViewById(int id)
	{
		return mContentView.findViewById(id);
	}

	/**
	 * Loads the list for COMPANY and DETAILOCATION taps, one row per getName(); e.g. three infos
	 * give three rows, and tapping row 2 under TYPE_COMPANY passes groupInfos.get(2).
	 */
	public void setGroupInfos(ArrayList<SelectGroupInfo> groupInfos)
	{
		groupDatas = groupInfos;
		otherStringLists = null;

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (SelectGroupInfo info : groupInfos)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", info.getName());
			data.add(map);
		}

		SimpleAdapter adapter =
			new SimpleAdapter(context, data, android.R.layout.simple_list_item_1, new String[] { "title" },
				new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
		initEvents();
	}

	/**
	 * Loads the list for PROVINCE, CITY and DISTRICT taps; unlike setGroupInfos it leaves
	 * otherStringLists as it was.
	 */
	public void setCityInfos(ArrayList<SelectGroupInfo> infos)
	{
		datas = infos;

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (SelectGroupInfo info : infos)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", info.getName());
			data.add(map);
		}

		SimpleAdapter adapter =
			new SimpleAdapter(context, data, android.R.layout.simple_list_item_1, new String[] { "title" },
				new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
		initEvents();
	}

	/**
	 * Fills otherStringLists, which TEACHER reads for a list of names.
	 */
	public void setStrings(ArrayList<String> strings)
	{
		otherStringLists = strings;

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String string : strings)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", string);
			data.add(map);
		}

		SimpleAdapter adapter =
			new SimpleAdapter(context, data, android.R.layout.simple_list_item_1, new String[] { "title" },
				new int[] { android.R.id.text1 });
		listView.setAdapter(adapter);
		initEvents();
	}

	/**
	 * Only stores the type and does not reload the list, so it must be set before the user taps.
	 */
	public void setListType(int type)
	{
		showType = type;
	}

	public int getListType()
	{
		return showType;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener)
	{
		onItemSelectListener = listener;
	}

	/**
	 * When a listener is set, each tap calls exactly one of these, chosen by showType.
	 */
	public interface OnItemSelectListener
	{
		void onProvinceSelect(SelectGroupInfo province);

		void onCitySelect(SelectGroupInfo city);

		void onDistrictSelect(SelectGroupInfo district);

		void onSchoolGroupSelect(SelectGroupInfo schoolGroup);
		
		void onDetailLocationSelect(SelectGroupInfo group);

		void onOtherStringSelect(int index);
		
		/**
		 * Called only for TEACHER while a string list is loaded.
		 */
		void onCompanySelect(String string);
	}

}
