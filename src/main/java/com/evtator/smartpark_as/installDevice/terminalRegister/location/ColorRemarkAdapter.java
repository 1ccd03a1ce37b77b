/*
 * Adapts a list of strings into rows that each edit a device number from 0 to 99 with plus and
 * minus buttons and tag it with a red, yellow or blue button. The string list only sets the row
 * count and getItem. Every row reads and writes the same pair of entries in the "config"
 * preferences, keyed by the current merchant id plus "ContentRemark" and "ColorRemark", so all
 * rows show one stored number and colour. Each edit, plus, minus or colour tap saves that pair,
 * redraws the colour buttons through initShowView and reports position, number and colour to the
 * listener, with red as the reported default.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.ToastUtil;
import com.evtator.smartpark_as.constract.MemoryUserInfo;

import java.util.ArrayList;

public class ColorRemarkAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> datas;
	private LayoutInflater mInflater = null;
	/**
	 * Optional; every callback site checks it for null.
	 */
	private OnItemBtnClickedListener listener;

	// 是否显示颜色按钮
	private boolean showBtns = true;
	/**
	 * Reassigned to the same "config" file at each use, so it carries nothing between calls.
	 */
	private SharedPreferences sp;
	
	public ColorRemarkAdapter(Context context, ArrayList<String> datas, boolean showBtns) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.datas = datas;
		this.showBtns = showBtns;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must do so for the list to redraw.
	 */
	public void setDatas(ArrayList<String> datas, boolean showBtns) {
		this.datas = datas;
		this.showBtns = showBtns;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder finalHoler;
		if (convertView == null) {
			finalHoler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.corlor_remark_item, null);
			finalHoler.title = (TextView) convertView.findViewById(R.id.title);
			finalHoler.redBtn = (Button) convertView.findViewById(R.id.red_tag_btn);
			finalHoler.yellowBtn = (Button) convertView.findViewById(R.id.yellow_tag_btn);
			finalHoler.blueBtn = (Button) convertView.findViewById(R.id.blue_tag_btn);
			finalHoler.addBtn = (Button) convertView.findViewById(R.id.add_btn);
			finalHoler.countLabel = (EditText) convertView.findViewById(R.id.count_label);
			finalHoler.delBtn = (Button) convertView.findViewById(R.id.del_btn);
			
			convertView.setTag(finalHoler);
		} else {
			finalHoler = (ViewHolder) convertView.getTag();
		}
		
		// INVISIBLE rather than GONE keeps the buttons' space, so the row layout is the same
		// either way.
		if (!showBtns) {
			finalHoler.redBtn.setVisibility(View.INVISIBLE);
			finalHoler.yellowBtn.setVisibility(View.INVISIBLE);
			finalHoler.blueBtn.setVisibility(View.INVISIBLE);
		} else {
			finalHoler.redBtn.setVisibility(View.VISIBLE);
			finalHoler.yellowBtn.setVisibility(View.VISIBLE);
			finalHoler.blueBtn.setVisibility(View.VISIBLE);
		}
		
		finalHoler.title.setText("设备编码");
		
		finalHoler.countLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
		// A recycled row still holds the watcher for its old position; without removing it, each
		// reuse would stack another watcher and one edit would report several positions.
		if (finalHoler.watcher != null) {
			finalHoler.countLabel.removeTextChangedListener(finalHoler.watcher);
		}
		finalHoler.watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field still falls through to the save below, so clearing it stores an
				// empty number.
				if (s.length() == 0) {

				} else if (s.length() >= 3) {
					// Three or more digits are capped: typing "123" becomes "99", which re-enters
					// this method with two characters and saves; the outer call then saves the
					// same values again.
					finalHoler.countLabel.setText("99");
					finalHoler.countLabel.setSelection(2);
					ToastUtil.ShowMsg(mContext,
							"最大设备编号99", Toast.LENGTH_SHORT, Gravity.CENTER);
				}
				
				String id = "";  
		        if(MemoryUserInfo.merchantInfo != null)  
		        {  
		            id = MemoryUserInfo.merchantInfo.getMerchantId();  
		        }
				
				// Only the number changes here, so the stored colour is read back and written
				// unchanged.
				sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				String color = sp.getString(id + "ColorRemark", null);
				
				saveColorAndConten(mContext, color, finalHoler.countLabel.getText().toString().trim());
				// The "change" flag keeps initShowView from calling setText on the field being
				// typed in, which would re-enter this watcher.
				initShowView(finalHoler, "change");
				
				if (color == null) {
					color = "红";
				}
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString().trim(), color);
				}
			}
		};
		finalHoler.countLabel.addTextChangedListener(finalHoler.watcher);
		
		// The watcher is already attached, so the setText in initShowView fires it once, re-saving
		// the stored pair and reporting it for this position.
		initShowView(finalHoler, null);
		
		finalHoler.redBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Moves the number onto the tapped colour and clears the other two, then stores
				// this colour for initShowView and the other handlers; yellow and blue do the
				// same.
				finalHoler.redBtn.setText(finalHoler.countLabel.getText().toString());
				finalHoler.yellowBtn.setText("");
				finalHoler.blueBtn.setText("");
				saveColorAndConten(mContext, "红", finalHoler.countLabel.getText().toString());
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString(), "红");
				}
				
			}
		});
		
		finalHoler.yellowBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finalHoler.yellowBtn.setText(finalHoler.countLabel.getText().toString());
				finalHoler.redBtn.setText("");
				finalHoler.blueBtn.setText("");
				saveColorAndConten(mContext, "黄", finalHoler.countLabel.getText().toString());
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString(), "黄");
				}
			}
		});
		
		finalHoler.blueBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finalHoler.blueBtn.setText(finalHoler.countLabel.getText().toString());
				finalHoler.yellowBtn.setText("");
				finalHoler.redBtn.setText("");
				saveColorAndConten(mContext, "蓝", finalHoler.countLabel.getText().toString());
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString(), "蓝");
				}
			}
		});
		
		finalHoler.addBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field makes plus do nothing; Integer.parseInt would throw on it.
				String text = finalHoler.countLabel.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				int cont = Integer.parseInt(text);
				
				// Steps up to 99 at most: 98 becomes 99, 99 stays with a toast, and anything
				// higher is written back unchanged.
				if (cont < 99) {
					cont ++;
				} else if (cont == 99) {
					ToastUtil.ShowMsg(mContext,
							"最大设备编号99", Toast.LENGTH_SHORT, Gravity.CENTER);
				} else {
					
				}
				
				finalHoler.countLabel.setText(cont + "");
				// The cursor move is posted so it runs after the text change is handled; a Handler
				// made here uses this thread's looper, the UI thread's for a click.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int targetText = finalHoler.countLabel.getText().length();
						finalHoler.countLabel.requestFocus();
						finalHoler.countLabel.setSelection(targetText);
					}
				}, 1L);
				
				String id = "";  
		        if(MemoryUserInfo.merchantInfo != null)  
		        {  
		            id = MemoryUserInfo.merchantInfo.getMerchantId();  
		        }
				
				sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				String color = sp.getString(id + "ColorRemark", null);
				
				saveColorAndConten(mContext, color, finalHoler.countLabel.getText().toString());
				initShowView(finalHoler, null);
				
				if (color == null) {
					color = "红";
				}
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString(), color);
				}
				
			}
		});
		
		finalHoler.delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = finalHoler.countLabel.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				int cont = Integer.parseInt(text);
				
				// Stops at 0: 1 becomes 0 and 0 stays 0.
				if (cont > 0) {
					cont --;
				}
				
				finalHoler.countLabel.setText(cont + "");
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int targetText = finalHoler.countLabel.getText().length();
						finalHoler.countLabel.requestFocus();
						finalHoler.countLabel.setSelection(targetText);
					}
				}, 1L);
				
				String id = "";  
		        if(MemoryUserInfo.merchantInfo != null)  
		        {  
		            id = MemoryUserInfo.merchantInfo.getMerchantId();  
		        }
				
				sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
				String color = sp.getString(id + "ColorRemark", null);
				
				saveColorAndConten(mContext, color, finalHoler.countLabel.getText().toString());
				initShowView(finalHoler, null);
				
				if (color == null) {
					color = "红";
				}
				
				if (listener != null) {
					listener.onCountChange(position, finalHoler.countLabel.getText().toString(), color);
				}
				
			}
		});
		
		
		

		return convertView;
	}
	
	/**
	 * Shows the stored number on one colour button, red when no colour or an unknown one is
	 * stored. With a null flag it also writes the number into the field, "1" when none is stored;
	 * e.g. content "5" and colour "黄" give field "5", yellow "5" and the other two blank.
	 */
	public void initShowView(ViewHolder finalHoler, String flag) {
		String id = "";  
        if(MemoryUserInfo.merchantInfo != null)  
        {  
            id = MemoryUserInfo.merchantInfo.getMerchantId();  
        }
		
		sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
		String content = sp.getString(id + "ContentRemark", null);
		String color = sp.getString(id + "ColorRemark", null);
		
		if (flag == null) {
			if (content == null) {
				finalHoler.countLabel.setText("1");
				content = "1";
			} else {
				finalHoler.countLabel.setText(content);
			}
		}
		
		if (color == null) {
			finalHoler.redBtn.setText(content);
			finalHoler.yellowBtn.setText("");
			finalHoler.blueBtn.setText("");
		} else {
			switch (color) {
			case "红":
				finalHoler.redBtn.setText(content);
				finalHoler.yellowBtn.setText("");
				finalHoler.blueBtn.setText("");
				break;
			case "黄":
				finalHoler.yellowBtn.setText(content);
				finalHoler.redBtn.setText("");
				finalHoler.blueBtn.setText("");
				break;
			case "蓝":
				finalHoler.blueBtn.setText(content);
				finalHoler.yellowBtn.setText("");
				finalHoler.redBtn.setText("");
				break;
			default:
				finalHoler.redBtn.setText(content);
				finalHoler.yellowBtn.setText("");
				finalHoler.blueBtn.setText("");
				break;
			}
		}
	}
	
	/**
	 * putString with a null value removes that key, so saving a null colour clears it; commit
	 * writes synchronously. With no merchant info the keys are just "ContentRemark" and
	 * "ColorRemark".
	 */
	public static void saveColorAndConten(Context context, String color, String content) {
		String id = "";  
        if(MemoryUserInfo.merchantInfo != null)  
        {  
            id = MemoryUserInfo.merchantInfo.getMerchantId();  
        }
		
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString(id + "ContentRemark", content);
		editor.putString(id + "ColorRemark", color);
		editor.commit();
	}
	
	public void setListener(OnItemBtnClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * Cached per row view through setTag; watcher keeps the last TextWatcher added so getView can
	 * remove it on reuse.
	 */
	public class ViewHolder {
		TextView title;
		Button redBtn;
		Button yellowBtn;
		Button blueBtn;
		Button addBtn;
		EditText countLabel;
		Button delBtn;
		TextWatcher watcher;
	}


	// 数量或颜色变化时的回调接口
	public interface OnItemBtnClickedListener {
		
		/**
		 * color is never null here, since callers substitute red; tipCont is trimmed only when it
		 * comes from the text watcher.
		 */
		public void onCountChange(int position, String tipCont, String color);
	}

}
