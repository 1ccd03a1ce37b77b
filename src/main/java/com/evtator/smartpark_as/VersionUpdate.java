/*
 * Downloads a new APK and hands it to the system installer. One shared instance holds the context,
 * the activity and a map whose "url" and "name" entries describe the download. Callers fill these,
 * then call verifyStoragePermissions. It either starts downloadApk at once or requests storage
 * permissions, and the host must pass the permission result to onRequestPermissionsResult.
 * downloadApk shows a progress dialog and saves the file under the external storage download
 * folder. On success, installApk launches the installer and ends the process. getVersionName is a
 * separate static lookup of the installed version.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class VersionUpdate {
	private static VersionUpdate mInstance;
	private Context applicationContext;
	private Activity activity;

	// 版本信息：url、name
	HashMap<String, String> mHashMap = new HashMap<String, String>();

	private Dialog mDownloadDialog;
	/* 下载包安装路径 */
	private String mSavePath;
	/* 下载进度条 */
	private ProgressBar mProgress;
	private ProgressDialog dialog = null;
	private String TAG = "VersionUpdate";
	/**
	 * Request code for the permission request; onRequestPermissionsResult ignores results carrying
	 * any other code.
	 */
	public static int MY_PERMISSIONS_REQUEST_STORAGE = 10;

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/* 单利 用双重锁检查 */
	public static VersionUpdate getInstance() {
		synchronized (VersionUpdate.class) {
			if (mInstance == null) {
				synchronized (VersionUpdate.class) {
					if (mInstance == null) {
						mInstance = new VersionUpdate();
					}
				}
			}
			return mInstance;
		}
	}

	// 显示软件下载对话框
	private void showDownloadDialog() {
		if (applicationContext == null) {
			Log.i(TAG, "##### applicationContext == null");
			return;
		}
		Log.i(TAG, "##### update showDownloadDialog");
		Activity currentActivity = BaseApplication.getInstance()
				.currentActivity();
		if (currentActivity == null) {
			return;
		}
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(applicationContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	private void updateNewVer() {
		verifyStoragePermissions(activity);
	}

	private void downloadApk() {
		showDownloadDialog();
		Log.i(TAG, "##### downloadApk");
		// The map must already hold "url" and "name"; nothing here fills it.
		String url = mHashMap.get("url");
		String sdcPath = Environment.getExternalStorageDirectory() + "/";
		// mSavePath is set only here, so resolveApkFile and installApk return nothing useful until
		// a download has started.
		mSavePath = sdcPath + "download";
		Log.i(TAG, "##### download: mSavePath = " + mSavePath);
		File file = new File(mSavePath);
		// 判断文件目录是否存在
		if (!file.exists()) {
			file.mkdir();
		}
		// The target file must resolve inside the save folder; otherwise the dialog is closed and
		// no request is made.
		File apkFile = resolveApkFile(mHashMap.get("name"));
		if (apkFile == null) {
			Log.i(TAG, "##### download: invalid apk name");
			if (mDownloadDialog != null) {
				mDownloadDialog.dismiss();
			}
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(applicationContext, url, new FileAsyncHttpResponseHandler(
				apkFile, false, false) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
				Log.i(TAG, downloadedFile.getAbsolutePath());
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
				installApk();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File downloadedFile) {
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
				throwable.printStackTrace();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// The totalSize check avoids dividing by zero when the length is unknown. Example:
				// 512 of 2048 bytes gives 512*100/2048 = 25 percent.
				if (mProgress != null && totalSize > 0) {
					mProgress.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

		});
	}

	/**
	 * Downloads only when write and read storage are both granted; otherwise it shows a hint and
	 * asks for all three listed permissions.
	 */
	public void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		String[] PERMISSIONS_STORAGE = new String[] {
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
				"android.permission.READ_EXTERNAL_STORAGE" };
		int permission = ContextCompat.checkSelfPermission(activity,
				"android.permission.WRITE_EXTERNAL_STORAGE");
		int permission2 = ContextCompat.checkSelfPermission(activity,
				"android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
		int permission3 = ContextCompat.checkSelfPermission(activity,
				"android.permission.READ_EXTERNAL_STORAGE");
		if (permission == PackageManager.PERMISSION_GRANTED
				&& permission3 == PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "##### downloadApk");
			downloadApk();
		} else {// 没有存储权限，动态申请
			Log.i(TAG, "##### 程序需要开启本地文件读写权限，请确认权限开启后重试");
			Toast.makeText(activity, "程序需要开启本地文件读写权限，请确认权限开启后重试！",
					Toast.LENGTH_SHORT).show();
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					MY_PERMISSIONS_REQUEST_STORAGE);
		}
	}

	/**
	 * This class is not an Activity, so the hosting activity must forward its permission callback
	 * here. Only the first result, which is write storage, decides whether the download starts.
	 */
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted, start the download
				downloadApk();
			} else {
				// permission denied
				if (activity != null) {
					Toast.makeText(activity, "Permission Denied",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Rebuilds the file path from the map and mSavePath instead of taking the downloaded file. It
	 * stops quietly if the file or the context is missing.
	 */
	private void installApk() {
		File apkFile = resolveApkFile(mHashMap.get("name"));
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		if (activity == null || applicationContext == null) {
			return;
		}

		// 调用系统安装程序安装下载好的apk程序
		Intent i = new Intent(Intent.ACTION_VIEW);
		// 判断是否是AndroidN以及更高的版本
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
		} else {
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(applicationContext,
					"com.evtator.smartpark_as.fileProvider", apkFile);
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		}
		activity.startActivity(i);
		// The process is ended right after the installer starts, so nothing after this line in the
		// app keeps running.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns the file only if its canonical path lies under the save folder. Example: with save
	 * path /sdcard/download, "app.apk" resolves to /sdcard/download/app.apk and is returned.
	 * "../app.apk" resolves to /sdcard/app.apk and yields null, as does any IOException.
	 */
	private File resolveApkFile(String name) {
		if (name == null || mSavePath == null) {
			return null;
		}
		try {
			String base = new File(mSavePath).getCanonicalPath();
			File target = new File(mSavePath, name);
			if (!target.getCanonicalPath().startsWith(base + File.separator)) {
				return null;
			}
			return target;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the installed version name for the fixed package, returning "1.1" when the package
	 * lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName;
		PackageInfo info;
		try {
			info = manager.getPackageInfo("com.evtator.smartpark_as", 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "1.1";
			Log.i("VersionUpdate", "##### getVersionName fail, set current version=" + versionName);
		}
		return versionName;
	}
}
