/*
 * Lets the user pick contacts from a server-fetched list of charge admin users and returns the
 * checked ones to the caller. onCreate reads any previously picked contacts and the two ids from
 * the intent, then initData requests the user list; updateContactList fills the shared static
 * mList, pre-checks earlier picks and posts to updateListHandler, which installs the adapter and
 * refreshes the confirm button count. Row taps and checkbox clicks both toggle ContactItem.checked
 * in mList. The confirm button and the save dialog both route through exitSaveData, which packs
 * the checked items into the result under "contacts".
 */
package com.evtator.smartpark_as.groupmanager.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.BaseActivity;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPickActivity extends BaseActivity {

	private static final String TAG = "InviteContactPickActivity";

	private String Tag = "ContactPickActivity";

	private ListView mContactList;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate clears it and onDestroy
	 * resets its checked flags, so one launch's entries and ticks do not carry into the next.
	 */
	private static List<ContactItem> mList = new ArrayList<>();
	
	Thread getcontacts;
    /**
     * Contacts handed in by the caller; they are used only to pre-check matching rows in
     * updateContactList.
     */
    ArrayList<ContactItem> checkedContacts = new ArrayList<>();
	/**
	 * Number of checked rows as last counted by updateNextBtnText; the back dialog shows this
	 * value.
	 */
	int count = 0;
	
	/**
	 * Both ids stay -1 when the intent lacks them, and they are passed on unchanged to the list
	 * URL.
	 */
	private int merchantId = -1;
	private int userId = -1;

	private AlertDialog mModifyDataDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_pick_layout);
		
		Intent intent = getIntent();
		ArrayList<ContactItem> contacts = (ArrayList<ContactItem>)intent.getSerializableExtra("contacts");
        if(contacts != null){
        	checkedContacts.addAll(contacts);
        }
        merchantId = intent.getIntExtra("merchantId", -1);
        userId = intent.getIntExtra("userId", -1);
        
        // Required because updateContactList appends to the static list; without this clear, rows
        // from an earlier launch would be shown twice.
        mList.clear();
		initView();

		initData();
	}
	

	private final int UPDATE_LIST = 1;
	private final int UPDATE_NEXT_TEXT = 2;

	@Override
	public void onBackPressed() {
		showModifyDataDialog("联系人选择", "您选择了" + count + "个联系人，保存吗？");
	}
	
	/**
	 * With true, copies only the checked mList entries into a new list and sets it as a RESULT_OK
	 * result before finishing; with false, finishes without calling setResult, so the caller sees
	 * the default cancelled result.
	 */
	private void exitSaveData(boolean b){
		if (b) {
			ArrayList<ContactItem> sendArray = new ArrayList<>();
			for (int i=0; i < mList.size(); i++) {
				ContactItem contact = mList.get(i);
				if (contact.checked) {
					sendArray.add(contact);
				}
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("contacts", sendArray);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}
	
	private void showModifyDataDialog(String title, String content) {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle(title);
		normalDialog.setMessage(content);

		normalDialog.setPositiveButton("保存",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {  
							// Sets the mShowing field inherited from the dialog's superclass to
							// true by reflection before dismissing; any reflection error is only
							// printed, and exitSaveData still runs afterwards.
							Field field = mModifyDataDialog.getClass().getSuperclass(). getDeclaredField("mShowing" );
							field.setAccessible(true);
							field.set(mModifyDataDialog, true);  
							mModifyDataDialog.dismiss();  
						} catch (Exception e) {  
							e.printStackTrace();
						}
						exitSaveData(true);
					}
				});
		normalDialog.setNegativeButton("不保存",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideModifyDataDialog();
						exitSaveData(false);
					}
				});
		mModifyDataDialog = normalDialog.create();
		mModifyDataDialog.show();
	}

	private void hideModifyDataDialog() {
		if (mModifyDataDialog == null) {
			return;
		}
		try {
			Field field = mModifyDataDialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(mModifyDataDialog, true);
			mModifyDataDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dismisses again whether or not the reflective step succeeded, then drops the reference
		// so a later call returns at the null check.
		mModifyDataDialog.dismiss();
		mModifyDataDialog = null;
	}
	
	private void initView() {
		mContactList = (ListView) findViewById(R.id.contact_list);
		mContactList.setItemsCanFocus(false);
		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The click position indexes mList directly, which holds because the adapter shows
				// mList in the same order.
				ContactItem contact = (ContactItem) mList.get(arg2);
				contact.checked = !contact.checked;
				ContactPickAdapter.ViewHolder viewBag = (ContactPickAdapter.ViewHolder) view.getTag();
				// Updates the tapped row's checkbox in place instead of rebuilding the adapter;
				// the view tag is the holder that getView stored.
				viewBag.checkbox.setChecked(contact.checked);
				
				updateNextBtnText();
			}

		});
		
    	initTitleBar(R.string.add_group_contact_title);
        ImageView img = (ImageView) findViewById(R.id.back_img);
        if (img != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	onBackPressed();
                }
            });
        }
        
        // The confirm button saves straight away, without the dialog that the back button and back
        // arrow show.
        setTitleNextBtnClickListener("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSaveData(true);
			}});
	}

	private void initData() {
		showProgressDialog();
		
		String url = HttpUtil.getChargeAdminListUrl(userId, merchantId, 3);
		NetWorkManager.get(url, null,
				new NetWorkManager.NetWorkCallBack() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBytes) {
				hideProgressDialog();
				
				String strInfo = "";
				try {
					strInfo = new String(responseBytes);
					JSONObject result = new JSONObject(strInfo);
					String resultCode = result.getString("resultCode");
					String resultMessage = result
							.getString("resultMessage");

					// On a non-SUCCESS code the failure is only logged; the progress dialog is
					// already hidden and the list stays empty.
					if (resultCode == null
							|| !resultCode.equals("SUCCESS")) {
						Log.i("getChargeAdminListUrl",
								"##### getChargeAdminListUrl Fail !");
					} else {
						JSONArray users = result.optJSONArray("users");
						// A response with no users array leaves the screen empty and does not post
						// an update.
						if (users!=null) {
							ArrayList<ChargeAdminUser> tmpList = new ArrayList<ChargeAdminUser>();
							for (int i = 0; i < users.length(); i++) {
								JSONObject object = users.optJSONObject(i);
								ChargeAdminUser item = new ChargeAdminUser(object);
								tmpList.add(item);
							}
							ChargeAdminUser chargeAdmins [] = tmpList.toArray(new ChargeAdminUser[0]);
							
							updateContactList(chargeAdmins);
						}
					}
				} catch (JSONException e) {
					Log.i("getChargeAdminListUrl",
							"##### getChargeAdminListUrl JSONException = " + e.getLocalizedMessage());
				}
			}

			@Override
			public void onFail(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.i("getChargeAdminListUrl",
						"##### getChargeAdminListUrl onFailure !");
				hideProgressDialog();
				Toast.makeText(getApplicationContext(),
						"请求失败:" + statusCode, Toast.LENGTH_LONG).show();
			}
		});
	}
	private void updateContactList(ChargeAdminUser chargeAdmins []){
		
        // Returning here skips the handler message, so no adapter is set and the button text is
        // not refreshed.
        if (chargeAdmins == null || chargeAdmins.length==0) {
            Log.d(Tag, "ChargeAdminUser empty");
		    return;
        }
            
		for (ChargeAdminUser item : chargeAdmins) {
			mList.add(new ContactItem(item.getRealName(), item.getPhoneNumber(), item.getUserId()));
		}
        
        if(!checkedContacts.isEmpty()){
            for (ContactItem contact : mList) {
            	String name = contact.contact;
            	boolean isChecked = false;
            	for(ContactItem pContact : checkedContacts){
            		// Matches on the contact field, the value the adapter shows as the phone
            		// number. Every row whose contact equals a passed-in one is checked, so
            		// duplicates are all ticked.
            		if(pContact.contact.equals(name)){
            			isChecked = true;
            			break;
            		}
                }
            	if(isChecked){
            		contact.checked = true;
            	}
            }
        }
        // The adapter is installed later by the handler. The handler is created as a field of the
        // activity, so it uses the UI thread's looper.
        Message msg = new Message();
        msg.what = UPDATE_LIST;
        updateListHandler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	Handler updateListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LIST:
				hideProgressDialog();
				updateList();
				// fall through: a refreshed list also refreshes the button text
			case UPDATE_NEXT_TEXT:
				updateNextBtnText();
				break;
			default:
				break;
			}
		}
	};
	
	private void updateNextBtnText() {
		String text = "确定";
		// Recounts from mList on each call. For example, 3 checked rows give "确定(3)", and 0
		// checked rows give plain "确定".
		count = 0;
		for (ContactItem contact : mList) {
			if (contact.checked) {
				count++;
			}
		}
		if (count != 0) {
			text += ("(" + count + ")");
		}
		TextView nextTv = (TextView) findViewById(R.id.next_text);
		if (nextTv != null) {
			nextTv.setText(text);
		}
	}

	void updateList(){
		// A fresh adapter on every refresh. It reads the shared mList, so it needs no data of its
		// own.
		mContactList.setAdapter(new ContactPickAdapter());
	}

	@Override
	protected void onDestroy() {
		// Clears the checked flags so the shared list does not keep ticks after this screen
		// closes.
		for (int i=0; i < mList.size(); i++) {
			ContactItem contact = mList.get(i);
			contact.checked = false;
		}
		
		super.onDestroy();
	}

	class ContactPickAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewBag;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_invite_contact_pick, parent, false);
				viewBag = new ViewHolder();
				viewBag.name = (TextView) convertView.findViewById(R.id.invite_name);
				viewBag.phoneNumber = (TextView) convertView.findViewById(R.id.invite_phone_number);
				viewBag.checkbox = (CheckBox) convertView.findViewById(R.id.invite_checkbox);
				convertView.setTag(viewBag);
				viewBag.checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row position comes from the checkbox tag that getView resets on
						// every bind.
						int pos = ((Integer) v.getTag()).intValue();
						ContactItem contact = (ContactItem) mList.get(pos);
						contact.checked = !contact.checked;
						// Rebinds the visible rows so each checkbox matches its toggled checked
						// flag.
						ContactPickAdapter.this.notifyDataSetChanged();
						
						updateNextBtnText();
					}
				});
			} else {
				viewBag = (ViewHolder) convertView.getTag();
			}
			ContactItem contact = (ContactItem) mList.get(position);
			viewBag.name.setText(contact.name);
			viewBag.phoneNumber.setText(contact.contact);
			viewBag.checkbox.setChecked(contact.checked);
			// Set on each bind, not only on inflate, because recycled views move to other
			// positions and the click handler must read the current one.
			viewBag.checkbox.setTag(new Integer(position));
			
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView phoneNumber;
			CheckBox checkbox;
		}

	}
}
