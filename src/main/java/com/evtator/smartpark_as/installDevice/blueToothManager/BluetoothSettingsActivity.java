/*
 * Lists nearby and connected Bluetooth devices and lets the user pair with and connect to one
 * through the shared chat service. onCreate wires the service to myHandler and builds the list and
 * buttons; onResume registers mPairStateChangeReceiver, adds the connected device and posts a
 * search. Status changes travel as myHandler messages whose what is 8 for connecting, 4 for
 * connected and 5 for failed; the handler writes them into the shared TouchObject and refreshes
 * the list. Tapping an unbonded item or scanning an address starts pairing, and a bonded tap or a
 * finished bond connects.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.commomPage.ScannerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothSettingsActivity extends Activity implements
AdapterView.OnItemClickListener{

	public String TAG = "BluetoothSettingsActivity";

	protected BluetoothAdapter mBluetoothAdapter;
	private BluetoothApplication mApplication;
	public LinearLayout layout;
	public ListView mDeviceListView;
	public Button mSearchDeviceBtn;
	public Button mReturnBtn;
	public Button mSetVisibleBtn;
	public ProgressBar mProgressBar;
	public ImageButton mScanBtn;
	protected AdapterManager mAdapterManager;
	public SearchDeviceBtnClickListener mSearchDeviceBtnClickListener;
	/**
	 * Singleton service; onClickConnectDevice stops it before each new connection.
	 */
	ChatServiceIface mChatService;
	/**
	 * Shared through BluetoothApplication; myHandler and onItemClick overwrite its fields, so it
	 * holds the last status written.
	 */
	protected TouchObject mTouchObject;

	public static final int  REQUEST_ENABLE = 10000;
	public static final int REQUEST_SCAN = 1;
	public static final int REQUEST_CODE_OPEN_GPS = 2;
	public static final int REQUEST_CODE_PERMISSION_LOCATION = 3;
	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	private static Activity context = null;
	/**
	 * True from onPause until onResume; while set, myHandler drops every message, so status
	 * updates posted in that window are lost.
	 */
	private boolean mFilterMsg = false;
	public boolean isControlDeviceType = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buletooth_settings);
		context = this;

		// init hands myHandler to the service; myHandler is a field initializer, so it already
		// exists here.
		mChatService =BluetoothChatService.getInstance();
		mChatService.init(getApplicationContext(), myHandler);

		layout = (LinearLayout) findViewById(R.id.layout);
		mDeviceListView = (ListView) findViewById(R.id.deviceListView);
        mSearchDeviceBtn = (Button) findViewById(R.id.btn_refresh);
        mReturnBtn = (Button) findViewById(R.id.back_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar01_id);
        mScanBtn = (ImageButton) findViewById(R.id.btn_scan);

        mApplication = BluetoothApplication.getInstance();
        mTouchObject = mApplication.getTouchObject();
        mAdapterManager = new AdapterManager(this);
        mApplication.setAdapterManager(mAdapterManager);
		mDeviceListView.setAdapter(mAdapterManager.getDeviceListAdapter());
		mSearchDeviceBtnClickListener = new SearchDeviceBtnClickListener(this, mProgressBar);
		mDeviceListView.setOnItemClickListener(this);

        mSearchDeviceBtn.setOnClickListener(mSearchDeviceBtnClickListener);
        // Copied once here; later changes reach the listener only through setControllType.
        mSearchDeviceBtnClickListener.isControlDeviceType = isControlDeviceType;
        mReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mScanBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BluetoothSettingsActivity.this, ScannerActivity.class);
				// The result returns in onActivityResult under REQUEST_SCAN, with the address in
				// the "btmac" extra.
				startActivityForResult(intent, REQUEST_SCAN);
			}
		});
	}

	/**
	 * mSearchDeviceBtnClickListener is created in onCreate, so this must be called after it.
	 */
	public void setControllType(boolean isControlDeviceType) {
		this.isControlDeviceType = isControlDeviceType;
        mSearchDeviceBtnClickListener.isControlDeviceType = this.isControlDeviceType;
	}

    @Override
	protected void onStop() {
		super.onStop();
		unregisterFilter();
		if(mSearchDeviceBtnClickListener != null) {
			mSearchDeviceBtnClickListener.cancelSearch();
		}
	}



	/**
	 * The search click is posted to myHandler rather than run directly, so it runs on a later pass
	 * of the main loop, after onResume has returned.
	 */
	private void initAddDevices() {
		addConnectedDevice();
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchDeviceBtnClickListener.onClick(mSearchDeviceBtn);
                    }
                });
    }

	/**
	 * Stops the service and marks the previously stored address failed (5). It then stores and
	 * connects the new address and marks it connecting (8). Both updates are queued, so the list
	 * changes only after this returns, in that order.
	 */
	public  void onClickConnectDevice(BluetoothDevice device) {
		if(mChatService != null) {
			mChatService.stop();
		}
		//app内的链接
		String connectDevice = mTouchObject.mConnectDevice;
		updateDeviceConnectStatus(connectDevice, 5);
		mTouchObject.mConnectDevice = device.getAddress();
		mChatService.connectRemoteAddress(mTouchObject.mConnectDevice);
		updateDeviceConnectStatus(mTouchObject.mConnectDevice, 8);
	}

	/**
	 * Adds the service's connected address to the list as connected (status 3). It does nothing
	 * when the service reports no address or there is no default adapter. The adapter is fetched
	 * on first use.
	 */
	public void addConnectedDevice() {
		String connectedDevice = mChatService.getConnectedAddress();
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if(connectedDevice != null && mBluetoothAdapter != null && mAdapterManager != null) {
			BluetoothDeviceNew bdn = new BluetoothDeviceNew();
			BluetoothDevice ndevice = mBluetoothAdapter.getRemoteDevice(connectedDevice);
			TouchObject to = new TouchObject();
			to.mConnectDevice = connectedDevice;
			to.mConnectStatus=3;
			bdn.mDevice = ndevice;
			bdn.mTObj = to;
			Log.v(TAG,"add addConnectedDevice :"+to.mConnectDevice+"name:"+ndevice.getName());
			mAdapterManager.addBonedDevice(bdn);
			mAdapterManager.updateDeviceAdapter();
		}
	}

	/**
	 * Handles an address from the scanner and returns early when it is already the connected one.
	 * Otherwise it lists the address as connecting (status 2) and starts pairing if it is
	 * unbonded. It then marks the current connection failed and this address connecting, and asks
	 * the service to connect.
	 */
	public void addConnectingDevice(String deviceAdress) {
		String connectDevice = null;
		connectDevice = mChatService.getConnectedAddress();
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if(deviceAdress != null) {
			if(connectDevice !=null && connectDevice.equals(deviceAdress)) {
				Log.v(TAG,"deviceAdress already exist!!!");
				return;
			}
			if(deviceAdress != null && mBluetoothAdapter != null && mAdapterManager != null) {
				// Resets any existing entry for this address to failed before it is added again.
				updateDeviceConnectStatus(deviceAdress, 5);
				BluetoothDeviceNew bdn = new BluetoothDeviceNew();
				BluetoothDevice ndevice = mBluetoothAdapter.getRemoteDevice(deviceAdress);
				if (ndevice != null && ndevice.getBondState() == BluetoothDevice.BOND_NONE){
					try {
						Boolean result=false;
						// createBond is looked up and called reflectively. Its Boolean result is
						// not used and any exception is only printed, so the method goes on to add
						// and connect the device either way.
						Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
						Log.d("BlueToothTestActivity", "开始配对");
						try {
							result = (Boolean) createBondMethod.invoke(ndevice);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
				TouchObject to = new TouchObject();
				to.mConnectDevice = deviceAdress;
				to.mConnectStatus=2;
				bdn.mDevice = ndevice;
				bdn.mTObj = to;
				Log.v(TAG,"add paired :"+to.mConnectDevice+"name:"+ndevice.getName());
				mAdapterManager.addBonedDevice(bdn);
				mAdapterManager.updateDeviceAdapter();
				// Queued in this order so the old connection shows as failed before the new one
				// shows as connecting; both take effect after this method returns.
				updateDeviceConnectStatus(mChatService.getConnectedAddress(), 5);
				updateDeviceConnectStatus(deviceAdress, 8);
				if (mChatService != null) {
					mChatService.connectRemoteAddress(deviceAdress);
				}
			}
		}
	}

	//async update the mConnectStatus
	void updateDeviceConnectStatus(String deviceName,int status) {
		Message m = myHandler.obtainMessage(status);
		Bundle b = new Bundle();
		b.putString("device_name", deviceName);
		m.setData(b);
		myHandler.sendMessage(m);
	}

	/**
	 * When the service has a connection, the adapter's recorded device is marked failed first and
	 * the service's address connected (4) second. If both are the same address, it ends up
	 * connected.
	 */
	void checkConnectStatus() {
		if (mChatService == null) {
			return;
		}
		if (mChatService.getConnectedAddress() != null) {
			if (mAdapterManager != null) {
				if(mAdapterManager.getConnectedDevice() != null) {
					updateDeviceConnectStatus(mAdapterManager.getConnectedDevice(), 5);
				}
			}
			updateDeviceConnectStatus(mChatService.getConnectedAddress(), 4);
		}else{
			if (mAdapterManager != null) {
				if(mAdapterManager.getConnectedDevice() != null) {
					updateDeviceConnectStatus(mAdapterManager.getConnectedDevice(), 5);
				}
			}
		}

	}
	@Override
	protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Cleared first so status messages queued from now on reach the list again.
        mFilterMsg = false;
        initPairFilter();
        initAddDevices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFilter();
		if (mSearchDeviceBtnClickListener != null){
			mSearchDeviceBtnClickListener.cancelSearch();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//not update ConnectStatus
		mFilterMsg = true;
		unregisterFilter();
        if (mSearchDeviceBtnClickListener != null){
            mSearchDeviceBtnClickListener.cancelSearch();
        }
	}

    /**
     * Guards against unregistering a receiver that is not registered, which makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    /**
     * onPause, onStop and onDestroy all call this. Clearing the flag makes every call after the
     * first a no-op.
     */
    private void unregisterFilter(){
        if(mReceiverRegistered){
            unregisterReceiver(mPairStateChangeReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Registered on every onResume and unregistered on pause; of the four actions, the receiver
     * acts only on ACTION_BOND_STATE_CHANGED.
     */
    private void initPairFilter() {
		// Register for device and adapter broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);//扫描模式改变

		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mPairStateChangeReceiver, filter);
		mReceiverRegistered = true;
	}

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permission,int[] grantResults) {
		switch (requestCode) {

			case REQUEST_CODE_PERMISSION_LOCATION: {
				Log.e(TAG, "onRequestPermissionsResult" + permission +  "grantResults.length " + grantResults.length);

				// The result count must equal the count the listener requested, and every
				// permission must be granted. With 2 requested and results [GRANTED, DENIED],
				// nothing happens and no toast is shown.
				int permCount = mSearchDeviceBtnClickListener.getRequestPermissionCount();
				if (permCount <= 0 || grantResults.length != permCount) {
					Toast.makeText(this, "授权失败，无法开启扫描蓝牙功能!", Toast.LENGTH_LONG).show();
					return;
				}
				boolean granted = true;
				for (int i = 0; i < permCount; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				if (granted) {
					Log.d(TAG,"REQUEST_CODE_PERMISSION_LOCATION OK");
					mSearchDeviceBtnClickListener.onPermissionGrantedAll();
				}
				break;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "requestCode " + requestCode+" resultCode "+resultCode);
		// The listener sees every result first and returns true when it consumes it, so the codes
		// below are checked only for results it leaves.
		if (mSearchDeviceBtnClickListener.onBlePermissionOpenResult(requestCode,resultCode,data)) {
			return;
		}else if (requestCode == REQUEST_ENABLE) {
			if (resultCode == Activity.RESULT_OK) {
				findBonedDevice();
				mSearchDeviceBtnClickListener.beginDiscovery();
			} else {
				Toast.makeText(this, "打开蓝牙失败", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 0) {
			if(resultCode == 0) {
				findBonedDevice();
			}
		} else if (REQUEST_SCAN == requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				String info = data.getStringExtra("btmac");
				Log.v(TAG,"scan ok"+info);
				addConnectingDevice(info);
			}
		}
	}

	public void changeSearchBtnText() {
		mSearchDeviceBtn.setText("重新搜索");
	}
	
	/**
	 * Stores the tapped position and entry in the shared TouchObject. An unbonded device only
	 * starts pairing, and the connection follows when mPairStateChangeReceiver sees BOND_BONDED. A
	 * bonded device connects at once, and a device still bonding is left alone.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {

		mTouchObject.clickDeviceItemId = position;
		mTouchObject.bluetoothDevice = (BluetoothDeviceNew) mAdapterManager.getDeviceListAdapter().getItem(position);
		Log.i(TAG, mTouchObject.bluetoothDevice.getName()+mTouchObject.bluetoothDevice+" position="+position);
		BluetoothDevice device = mTouchObject.bluetoothDevice.mDevice;
		if(device.getBondState() == BluetoothDevice.BOND_NONE) {
			try {
				Boolean result=false;
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
				Log.d("BlueToothTestActivity", "开始配对");
				try {
					result = (Boolean) createBondMethod.invoke(device);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			onClickConnectDevice(device);
		}

	}

	/**
	 * Applies queued status messages: 8 sets status 2, 4 sets 3 and records the address in
	 * mLstConnctedDevice, 5 sets 1, and 6 only logs. Each applying case writes the address and
	 * status into mTouchObject before the adapter reads it, so the order of the updates decides
	 * the final state.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mFilterMsg) {
				Log.v(TAG, "devicename handleMessage  mFilterMsg ");
				return;
			}
			switch (msg.what) {
				case 4:
					String b = msg.getData().getString("device_name");
					Log.v(TAG,"devicename connected "+b);
					mTouchObject.mConnectDevice = b;
					mTouchObject.mConnectStatus=3;
					mAdapterManager.setDeviceStatus(mTouchObject);
					mAdapterManager.updateDeviceAdapter();
					mTouchObject.mLstConnctedDevice=b;
					break;
				case 8:
					String a = msg.getData().getString("device_name");
					Log.v(TAG,"devicename connecting "+a);
					mTouchObject.mConnectDevice = a;
					mTouchObject.mConnectStatus=2;
					mAdapterManager.setDeviceStatus(mTouchObject);
					mAdapterManager.updateDeviceAdapter();
					break;
				case 5:
					String ConnectFail = msg.getData().getString("device_name");
					Log.v(TAG,"devicename fail "+ConnectFail);
					mTouchObject.mConnectDevice = ConnectFail;
					mTouchObject.mConnectStatus=1;
					mAdapterManager.setDeviceStatus(mTouchObject);
					mAdapterManager.updateDeviceAdapter();
					break;
				case 6:
					String lostDevice = msg.getData().getString("device_name");
					Log.v(TAG,"devicename lost "+lostDevice);
					break;
				default:
					Log.v(TAG,"case "+msg.what);
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void findBonedDevice() {

	}

    /**
     * Refreshes the list on each bond-state change, even when there is no device extra. When a
     * bond completes, the device is marked failed and then passed to onClickConnectDevice. That
     * queues the previous device as failed and then this one as connecting.
     */
    private BroadcastReceiver mPairStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.v(TAG, "device "+"mPairStateChangeReceiver ");
				mAdapterManager.updateDeviceAdapter();
                if(device == null)
                    return;
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.d(TAG, "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(TAG, "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(TAG, "完成配对");
                        updateDeviceConnectStatus(device.getAddress(), 5);
						onClickConnectDevice(device);
                        break;
					default:
						break;
                }
            }
        }

    };
}
