/*
 * Drives in-app self-update. It fetches a pointer response, then the version-detail document named
 * in it, and compares the server version with the installed version code. Depending on the result
 * it asks the user, starts a non-cancelable download, or does nothing. Request replies, download
 * progress and failures all arrive on mHandler, keyed by arg1, with a nonzero arg2 meaning
 * failure. The download thread writes the APK to external storage, and the handler then checks its
 * MD5 and launches the system installer. mBean holds the chosen entry and must be set before any
 * dialog, download or install step runs.
 */
package com.evtator.smartpark_as.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.EncryptUtils;
import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.utils.BasicHttpDownloader;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.UtilHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 软件更新
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * These are the arg1 codes: DOWNLOAD and DOWNLOAD_FINISH are posted by the download thread,
	 * and the GET_VERSION_TXT codes are handed to BasicHttpDownloader for its replies.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private Context mContext;
	private Dialog mDownloadDialog;
	private static final int GET_VERSION_TXT_URL_FINISHED = 0;
	private static final int GET_VERSION_TXT_FINISHED = 4;
	/**
	 * checkMd5 or the download thread sets mSavePath and installApk reads it, so installation
	 * depends on one of them having run first.
	 */
	private String mSavePath;
	/**
	 * The download thread writes progress and the handler reads it when a DOWNLOAD message
	 * arrives, so the bar shows the latest value rather than each step.
	 */
	private int progress;
	/**
	 * The cancel button sets this flag, and the download loop checks it after each chunk it
	 * writes.
	 */
	private boolean cancelUpdate = false;
	AppVersionDetailBean mBean;
	/**
	 * Static flag that checkUpdate sets to true when a check is started.
	 */
	public static boolean mUpdateFlag = false;
	
	private ProgressBar mProgress;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Requests the version-detail document; the reply is handled under GET_VERSION_TXT_FINISHED.
	 */
	public void getVersionTxt(String gotUrl) {
		BasicHttpDownloader.getInstance().getResultFromUrlWithSession(gotUrl, mHandler, GET_VERSION_TXT_FINISHED);
	}

	public void updateContext(Context context){
		this.mContext = context;
	}

	public void checkUpdate() {
		this.getVersionInfo();
		mUpdateFlag = true;
	}

	private boolean getVersionInfo() {
		// Step one of the chain: the reply is parsed as an AppVersionBean, and its obj.url is
		// fetched next.
		String urlUpdate = HttpUtil.urlForUpgradeBin + "charge/customer/api/v1/easyad/client/appversion.htm?app=PLCharge";
		Log.d(TAG, "getVersionInfo:" + urlUpdate);
		BasicHttpDownloader.getInstance().getResultFromUrlWithSession(urlUpdate, mHandler,GET_VERSION_TXT_URL_FINISHED);
		return true;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message with a nonzero arg2, including the download thread's failure messages,
			// shows the network-failure notice and skips the switch.
			if (msg.arg2 != 0) {
				//下载数据失败
				UtilHelper.showNetWorkFailed(mContext);
				return;
			}
			switch (msg.arg1) {
				case GET_VERSION_TXT_URL_FINISHED:{
					if (msg.obj != null && msg.obj instanceof String) {
						AppVersionBean bean = AppVersionBeanParser.parseAppVersionBean(msg.obj.toString());
						if (bean != null) {
							Log.d(TAG, "get version.txt " + bean.msg+",res:" + msg.obj.toString());
							// Only a zero code with a url moves on to step two; any other reply
							// ends the check without a prompt.
							if (bean.code == 0 && bean.obj != null && bean.obj.url!=null) {
								getVersionTxt(bean.obj.url);
							}
						}
					}
				}break;
				// The download thread posts this at end of stream. installApk checks the file and
				// its MD5 again before installing.
				case DOWNLOAD_FINISH:{
					installApk();
				}break;
				case DOWNLOAD: {
					// 设置进度条
					mProgress.setProgress(progress);
				}break;
				case GET_VERSION_TXT_FINISHED: {//got version txt,show update dialog
					if (msg.obj != null && msg.obj instanceof String) {
						List<AppVersionDetailBean> listBean = AppVersionDetailBeanParser
						.parseAppVersionDetailBean(msg.obj.toString());
						if (listBean == null || listBean.size() == 0)
							break;
						// Only the first entry is used, even when the array layout supplies
						// several.
						mBean = listBean.get(0);
						// Integer.parseInt requires version to be a decimal integer string. For
						// example, "120" against an installed 115 offers the update.
						Integer serviceCode = Integer.parseInt(mBean.version);
						int versionCode = getVersionCode(mContext);
						Log.d(TAG, "get version.txt file versionCode:" + versionCode +",serviceCode:"+serviceCode);
						if (serviceCode > versionCode) {// 版本号高于当前版本
							boolean force = false;
							// The update is forced if any listed version exceeds the installed
							// code. With 115 installed and forceVerisons {110, 118}, 118 sets
							// force.
							if (mBean.forceVerisons != null && mBean.forceVerisons.length > 0 ){
								for (int forceV: mBean.forceVerisons){
									if (forceV > versionCode){
										force = true;

										Log.d(TAG, "forceV " + forceV + " versionCode " + versionCode);
										break;
									}
								}
							}

							// When force is 1 or a forced version matched, the download dialog
							// opens without a cancel button and the notice dialog is skipped.
							if ( mBean.force == 1 || force){
								Log.d(TAG, "force update apk");
								showDownloadDialog(false);
								break;
							}
							showNoticeDialog();
						} else {
							// 没有更新, 不提示
							Log.d(TAG, "not need update apk!");
						}
					}
				}break;

				default:
					break;
			}
		};
	};

	/**
	 * Returns 0 when the package lookup fails, so any positive server version then compares as
	 * newer.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showNoticeDialog() {
		// Dialogs are built on the current foreground activity, not on mContext; if there is none,
		// the prompt is dropped without notice.
		Activity activity = BaseApplication.getInstance().currentActivity();
		if (activity == null){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(activity.getResources().getString(R.string.soft_update_info)+"\n"+mBean.explain);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog(true);
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
		// The message view is looked up after show, when the dialog's content has been created,
		// and its text is set to 15sp.
		TextView msgTxt=(TextView)noticeDialog.findViewById(android.R.id.message);
		if (msgTxt != null) msgTxt.setTextSize(15);
	}

	/**
	 * cancelable false is the forced path, where no cancel button is added. setCancelable(false)
	 * blocks dismissal with the back key in both paths.
	 */
	private void showDownloadDialog(boolean cancelable) {
		Activity activity = BaseApplication.getInstance().currentActivity();
		if (activity == null){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.soft_updating);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		// mProgress must be assigned before downloadApk starts, because DOWNLOAD messages write to
		// it.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		if (cancelable) {
			builder.setNegativeButton(R.string.soft_update_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 设置取消状态
							cancelUpdate = true;
						}
					});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * If a file with the expected MD5 is already on disk, it installs at once and does not
	 * download.
	 */
	private void downloadApk() {
		// 检查md5
		if (checkMd5()) {
			installApk();
			return;
		}
		// 启动新线程下载软件
		cancelUpdate = false;
		new downloadApkThread().start();
	}

	/**
	 * Returns true only when the file mBean.name in the save directory hashes to mBean.md5,
	 * compared without regard to case. A null or empty hash gives false.
	 */
	private boolean checkMd5(){
		if (mBean.md5 == null)
			return false;
		// When no download has run yet, the save directory defaults to download under the external
		// storage root so the check has a path to look in.
		if (mSavePath == null || mSavePath.isEmpty()) {
			String sdpath = Environment.getExternalStorageDirectory() + "/";
			mSavePath = sdpath + "download";
		}
		File apkFile = resolveApkFile(mSavePath, mBean.name);
		if (apkFile == null) {
			Log.d(TAG, "invalid apk file name: " + mBean.name);
			return false;
		}
		final String fileMd5 = EncryptUtils.encryptMD5File2String(apkFile);
		if (fileMd5 == null || fileMd5.isEmpty()){
			Log.d(TAG, "fileMd5");
			return false;
		}
		final String fileMd5LowerCase = fileMd5.toLowerCase();
		Log.d(TAG, "fileMd5LowerCase: " + fileMd5LowerCase + " mBeanmd5: " + mBean.md5);
		
		if (mBean.md5.equalsIgnoreCase(fileMd5LowerCase)) {
			Log.d(TAG, "fileMd5 校验通过");
			return true;
		} else {
			Log.d(TAG, "fileMd5 校验失败 ");
			return false;
		}
	}

	/**
	 * Builds dir/name and returns it only if its canonical path stays inside the canonical dir.
	 * For example, "../x.apk" resolves outside the dir and gives null, so a name taken from the
	 * JSON cannot place the file elsewhere.
	 */
	private static File resolveApkFile(String dir, String name) {
		if (dir == null || name == null || name.isEmpty()) {
			return null;
		}
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(dir, name);
			String targetPath = target.getCanonicalPath();
			String basePath = base.getPath();
			// The trailing separator stops a sibling directory such as download2 from matching the
			// prefix download.
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!targetPath.startsWith(basePath)) {
				return null;
			}
			return target;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Before the installer is launched, the file must exist, match the MD5 and have a foreground
	 * activity to start from, checked in that order.
	 */
	private void installApk() {
		File apkfile = resolveApkFile(mSavePath, mBean.name);
		if (apkfile == null) {
			Log.d(TAG, "invalid apk file name: " + mBean.name);
			return;
		}
		if (!apkfile.exists()) {
			Log.d(TAG, "apkfile.exists false");
			return;
		}

		if (!checkMd5()) {
			return;
		}

		Activity activity = BaseApplication.getInstance().currentActivity();
		if (activity == null){
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT < 24) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
		} else {
			i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(activity, "com.evtator.smartpark_as.fileProvider", apkfile);
			i.setDataAndType(contentUri,
					"application/vnd.android.package-archive");
		}
		Log.d(TAG, "start install apkfile:" + apkfile);
		activity.startActivity(i);
		// Ends the app's own process right after handing the APK to the installer.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 下载线程
	 */
	private class downloadApkThread extends Thread {
		/**
		 * Writes the APK only when external storage is mounted. Otherwise it does nothing but
		 * dismiss the dialog.
		 */
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// The path is reset here whatever its earlier value, so installApk later reads
					// this same location.
					mSavePath = sdpath + "download";
					File ApkFile = resolveApkFile(mSavePath, mBean.name);
					if (ApkFile == null) {
						throw new IOException("invalid apk file name: " + mBean.name);
					}
					URL url = new URL(mBean.url);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						conn.connect();
						// length drives the percentage, e.g. 512000 bytes read out of 1024000
						// gives 50.
						int length = conn.getContentLength();
						is = conn.getInputStream();
						File file = new File(mSavePath);
						if (!file.exists()) {
							// mkdir creates only the last directory level.
							file.mkdir();
						}
						fos = new FileOutputStream(ApkFile);
						int count = 0;
						byte buf[] = new byte[1024];
						// Each pass posts a DOWNLOAD message, and a read of -1 at end of stream
						// posts DOWNLOAD_FINISH. A cancel ends the loop with no finish message, so
						// no install follows.
						do {
							int numread = is.read(buf);
							count += numread;
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							Message ms = new Message();
							ms.arg1 = DOWNLOAD;
							mHandler.sendMessage(ms);
							if (numread <= 0) {
								// 下载完成通知安装
								Message wms = new Message();
								wms.arg1 = DOWNLOAD_FINISH;
								mHandler.sendMessage(wms);
								break;
							}
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);// 点击取消就停止下载.
					} finally {
						// The closes are nested so that the input stream and the connection are
						// still released if an earlier close throws.
						try {
							if (fos != null) fos.close();
						} finally {
							try {
								if (is != null) is.close();
							} finally {
								conn.disconnect();
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Message ems = new Message();
				// A nonzero arg2 routes the failure to the handler's network-failure notice.
				ems.arg2 = 1;
				mHandler.sendMessage(ems);
			} catch (IOException e) {
				e.printStackTrace();
				Message ems = new Message();
				ems.arg2 = 1;
				mHandler.sendMessage(ems);
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

}
