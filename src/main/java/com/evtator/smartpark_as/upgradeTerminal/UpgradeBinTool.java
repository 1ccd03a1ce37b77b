/*
 * Checks a server for update packages, downloads any whose local copy is missing or fails its MD5,
 * and reports the result to a listener. checkUpdate starts an HTTP request through
 * BasicHttpDownloader, and the reply comes back to mHandler. The handler parses the package list
 * into mBean, filters it by the requested file types, and then either reports at once or starts
 * one downloadApkThread per missing file. Each thread posts to the same handler, which counts
 * outstanding downloads in curDownloads, retries failed rounds and, when all finish, rechecks MD5,
 * trims a trailing block from files that still fail and calls onCallBack. mBean, curDownloads and
 * the listener are shared between the handler and the threads, and the static mUpdateFlag marks a
 * check in progress.
 */
package com.evtator.smartpark_as.upgradeTerminal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.update.AppVersionBean;
import com.evtator.smartpark_as.update.AppVersionBeanParser;
import com.evtator.smartpark_as.update.AppVersionDetailBean;
import com.evtator.smartpark_as.update.AppVersionDetailBeanParser;
import com.evtator.smartpark_as.utils.BasicHttpDownloader;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.StringUtils;
import com.evtator.smartpark_as.utils.UtilHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * Must be constructed on a thread with a Looper, because mHandler is built with the no-argument
 * Handler constructor during field initialization. Every reply and download result is handled on
 * that thread.
 */
public class UpgradeBinTool {
    private final static String TAG = "UpgradeBinTool";
    private ProgressBar mProgress;
    private int progress;

    /**
     * Message codes travel in arg1, not in what: mHandler switches on arg1 and treats any nonzero
     * arg2 as a failure, which the download threads signal with -1.
     */
    private static final int DOWNLOAD = 1;
  	private static final int DOWNLOAD_FINISH = 2;
    private static final int GET_VERSION_TXT_URL_FINISHED = 0;
    private static final int GET_VERSION_TXT_FINISHED = 4;
    private static final int GET_APP_VERSION_JSON_INISHED = 5;
    private Dialog mDownloadDialog;
    private String mSavePath;
    /**
     * Set true by checkUpdate and cleared by onCallBack, so it stays true while a check runs;
     * being static, it is shared by every instance.
     */
    public  static boolean  mUpdateFlag = false;
    private Context mContext;
    /**
     * Set by the download dialog's cancel button; each running download loop checks it after every
     * chunk and stops without posting DOWNLOAD_FINISH.
     */
    private boolean cancelUpdate = false;
    /**
     * Chooses the request path in getVersionInfo: false uses the JSON list endpoint, true the
     * two-step version file lookup.
     */
    private static boolean userFtpPlat = false;
    public IUpgradeBinToolListener iUpgradeBinListener;
    /**
     * Comma-separated filter saved when a request is sent and applied to the next list reply; null
     * or empty keeps every entry.
     */
    private String fileTypes = "";
    /**
     * Number of threads started by the latest downloadApk call that have not yet reported
     * DOWNLOAD_FINISH.
     */
    private int curDownloads = 0;
    /**
     * Failed download rounds in a row; any successful DOWNLOAD_FINISH resets it to 0, and when it
     * reaches 3 the handler stops retrying and reports.
     */
    private int tryDownloadTimes = 0;

    /**
     * onGet(true, list) arrives only when every entry passes MD5; every other outcome sends
     * onShowErr first and then onGet(false, null).
     */
    public interface IUpgradeBinToolListener {
        void onGet(boolean comeFromNet, List<AppVersionDetailBean> mBean);
        void onShowErr(String msg);
    }

    /**
     * Files are saved under the "download" folder of external storage; the download thread creates
     * that folder if it is absent.
     */
    public UpgradeBinTool(Context context){
        mContext = context;
        String sdCardExist = Environment.getExternalStorageDirectory() + "/";
        mSavePath = sdCardExist + "download";
    }

    /**
     * Final step of the check paths: it reports to the listener if one is set and always clears
     * mUpdateFlag. The MD5 is checked again here, so files trimmed by truncate_signed_part must
     * now match their expected hashes; a null or empty mBean is reported as no upgradable version.
     */
    private void onCallBack() {
        if(iUpgradeBinListener != null){
            if((mBean != null) && (!mBean.isEmpty())) {
                if(checkFileMd5()){//md5校验通过, 返回
                    iUpgradeBinListener.onGet(true, mBean);
                } else {
                    iUpgradeBinListener.onShowErr("md5校验失败!");
                    iUpgradeBinListener.onGet(false, null);
                }
            } else{
                iUpgradeBinListener.onShowErr("未找到可升级版本!");
                iUpgradeBinListener.onGet(false, null);
            }
        }
        mUpdateFlag = false;
    }

    /**
     * Second step of the version file path: it fetches the package list at the URL taken from the
     * first reply, and the result comes back as GET_VERSION_TXT_FINISHED.
     */
    public void getVersionTxt(String newVersionUrl){
        Log.d(TAG, "getVersionTxt url:"+newVersionUrl);
        BasicHttpDownloader httpdownloader = BasicHttpDownloader.getInstance();
        httpdownloader.getResultFromUrlWithSession(newVersionUrl, mHandler, GET_VERSION_TXT_FINISHED);
    }

    /**
     * The last two bytes of each file give a block length as an unsigned little-endian 16-bit
     * value, and the file is cut to its length minus that value. For example, final bytes 0x10
     * 0x02 give 16 + 2*256 = 528, so a 10000-byte file becomes 9472 bytes. Entries with hasTrunc
     * set are skipped, including those marked by a passing MD5 check, so verified files are not
     * cut. The method returns false at the first entry that is incomplete, too short or carries a
     * length not smaller than the file; entries before it stay trimmed.
     */
    private boolean truncate_signed_part(){
        if(mBean == null) {
            return false;
        }
        for(final AppVersionDetailBean item: mBean){
            String name = item.name;
            File apkFile = null;
            String filePath = mSavePath + "/" + name;
            if (!StringUtils.isSpace(filePath))
                apkFile = new File(filePath);
            Log.d(TAG, "truncate_signed_part:"+filePath);
            if (apkFile == null){
                Log.d(TAG, "truncate_signed_part :"+filePath);
                return false;
            }
            if(item.hasTrunc){
                continue;
            }
            long fileSize = apkFile.length();//获取文件大小
            // item.size must parse as a long, or Long.parseLong throws NumberFormatException; a
            // file smaller than the expected size ends the pass with false.
            if(fileSize < Long.parseLong(item.size)){//文件尚未下载完成
                Log.d(TAG, "truncate_signed_part downloading:"+filePath);
                return false;
            }

            RandomAccessFile rf = null;
            try {
                rf = new RandomAccessFile(apkFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // At least three bytes are needed: two for the length field and at least one to keep.
            if(fileSize <= 2){//文件大小不足2个字节
                Log.d(TAG, "filePath fileSize fail" + fileSize);
                CloseUtils.closeIO(rf);
                return false;
            }

            try {
                rf.seek(fileSize-2);//读取文件倒数2个字节
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] rb = new byte[2];
            try {
                if(rf.read(rb) == 2){
                    // Masking with 0xFF turns each signed byte into 0..255, so descSize ranges
                    // from 0 to 65535.
                    int descSize = (rb[0]&0xFF) + 256 * (rb[1]&0xFF);
                    if(descSize >= fileSize) {
                        Log.d(TAG, "DescSize fail bigger than file size!"+descSize + "filePath:" + filePath);
                        CloseUtils.closeIO(rf);
                        return false;
                    }

                    // The cut removes descSize bytes, including the two length bytes themselves;
                    // hasTrunc then stops a later pass from cutting the same file again.
                    rf.getChannel().truncate(apkFile.length() - descSize);//裁剪描述符尾部的签名
                    rf.close();
                    item.hasTrunc = true;
                    Log.d(TAG, "truncate_signed_part OK:"+filePath);
                } else{
                    Log.d(TAG, "truncate_signed_part fail:"+filePath);
                    CloseUtils.closeIO(rf);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                CloseUtils.closeIO(rf);
            }

        }
        return true;
    }

    /**
     * Returns true only if every entry's file under mSavePath yields a hash that matches the
     * expected value case-insensitively; a null hash fails, and an empty list returns true. Each
     * matching entry gets localPath and hasTrunc set before the next one is checked, so a later
     * mismatch still leaves earlier entries marked, and downloadApk then skips them.
     */
    private boolean checkFileMd5(){
        if(mBean == null){
            return false;
        }
        for(final AppVersionDetailBean info: mBean){
            String name = info.name;
            String filePath = mSavePath + "/" + name;
            String fileMd5 = EncryptUtils.encryptMD5File2String(filePath);
            if(fileMd5 == null){
                return false;
            }

            String fileMd5LowerCase = fileMd5.toLowerCase();
            Log.d(TAG, "fileMd5LowerCase: "+fileMd5LowerCase+" mBeanmd5: "+info.md5);

            if(info.md5.equalsIgnoreCase(fileMd5LowerCase)){//预期md5与实际md5相同
                info.localPath  = filePath;
                info.hasTrunc   = true;
            } else {
                return false;
            }

        }

        return true;
    }

    /**
     * Starts an asynchronous check whose result reaches the listener later through mHandler.
     * mUpdateFlag is set even when no request is sent, as when getVersionInfoNew receives a null
     * terminalType.
     */
    public void checkUpdate(String terminalType, String terminalMac, String fileTypes){
        getVersionInfo(terminalType, terminalMac, fileTypes);
        mUpdateFlag = true;
    }

    /**
     * With userFtpPlat false it hands over to getVersionInfoNew; otherwise it asks for the
     * location of the version file, and that reply arrives as GET_VERSION_TXT_URL_FINISHED.
     */
    private boolean getVersionInfo(String terminalType, String terminalMac, String fileTypes){
        if(!userFtpPlat){
            Log.d(TAG, "getVersionInfoNew "+terminalType);
            getVersionInfoNew(terminalType, terminalMac, fileTypes);
            return true;
        }
        String newVersionUrl = null;
        String wanloginHost = HttpUtil.getServerHost();
        wanloginHost += "/edu";
        if(terminalType != null){
            newVersionUrl = wanloginHost+"/easyad/client/appversion.htm?app="+terminalType;
        }
        else{
            newVersionUrl = wanloginHost+"/easyad/client/appversion.htm?app=S1911B";
        }

        Log.d(TAG, "getVersionInfo:"+newVersionUrl);
        this.fileTypes = fileTypes;
        BasicHttpDownloader httpdownloader = BasicHttpDownloader.getInstance();
        httpdownloader.getResultFromUrlWithSession(newVersionUrl, mHandler, GET_VERSION_TXT_URL_FINISHED);
        return true;
    }

    /**
     * Builds the JSON list URL from the server host and adds terminalMac only when it is given;
     * the reply arrives as GET_APP_VERSION_JSON_INISHED. With a null terminalType nothing is sent,
     * it returns false and no listener callback follows.
     */
    private boolean getVersionInfoNew(String terminalType, String terminalMac, String fileTypes){
        if(terminalType != null){
            String wanloginHost = HttpUtil.getServerHost();
            String newVersionUrl  =  wanloginHost+"/edu/charge/portal/api/v1/easyad/cmd/app/json.htm?terminalType="+terminalType;
            if(terminalMac != null){
                newVersionUrl += "&terminalMac="+terminalMac;
            }
            this.fileTypes = fileTypes;
            Log.d(TAG, "getVersionInfo:"+newVersionUrl);
            BasicHttpDownloader httpdownloader = BasicHttpDownloader.getInstance();
            httpdownloader.getResultFromUrlWithSession(newVersionUrl, mHandler, GET_APP_VERSION_JSON_INISHED);
            return true;
        }
        return false;
    }

    /**
     * Returns this app's versionCode from the package manager, or 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Asks the user to update now or later; choosing update opens the download dialog, which
     * starts the downloads.
     */
    private void showNoticeDialog(){
        if(mContext == null){
            return;
        }
        // 提示有软件更新
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(mContext.getResources().getString(R.string.soft_update_info)+"\n");
        // 更新
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
        // 设置内容字号
        TextView msg_tv = (TextView) noticeDialog.findViewById(android.R.id.message);
        if (msg_tv != null) {
            msg_tv.setTextSize(15);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts downloading the missing files in mBean, so
     * mBean must already be set. Its cancel button only sets cancelUpdate, which stops the running
     * loops.
     */
    private void showDownloadDialog(){
        if(mContext == null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_updating);
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * Package list of the current check, replaced by each list reply after filtering; checkFileMd5
     * and truncate_signed_part update its entries in place, and downloadApk reads it.
     */
    List<AppVersionDetailBean>  mBean;

    /**
     * Downloads one URL into mSavePath/name and reports through mHandler: DOWNLOAD after each
     * chunk, DOWNLOAD_FINISH at end of stream, or DOWNLOAD_FINISH with arg2 = -1 when storage is
     * not mounted or a URL or I/O error occurs.
     */
    private class downloadApkThread extends Thread {
        private String url;
        private String name;
        /**
         * Must be called before start(), since run uses both values.
         */
        public void setVars(String url, String name){
            this.url = url;
            this.name = name;
        }
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    URL url = new URL(this.url);
                    Log.d(TAG, "download url:"+this.url);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                    conn.setReadTimeout(6000);
                    conn.setConnectTimeout(3000);
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    // Asks for an unencoded body so that getContentLength matches the bytes
                    // written to the file.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    is = conn.getInputStream();
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last folder level, so the parent storage
                        // directory must already exist.
                        file.mkdir();
                    }

                    File apkFile = new File(mSavePath,name);
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do{
                        int numread = is.read(buf);
                        // count is the running total behind the percentage: for example, 512000 of
                        // 1024000 bytes gives (512000/1024000)*100 = 50.
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        Message msg = new Message();
                        msg.arg1 = DOWNLOAD;
                        mHandler.sendMessage(msg);
                        // read returns -1 at end of stream, which ends the loop and posts
                        // DOWNLOAD_FINISH for this file.
                        if (numread <= 0){
                            Message msg2 = new Message();
                            msg2.arg1 = DOWNLOAD_FINISH;
                            mHandler.sendMessage(msg2);
                            Log.d(TAG, "DOWNLOAD_FINISH "+count);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    // A cancelled download also ends here but posts no DOWNLOAD_FINISH, so
                    // curDownloads is not reduced for it.
                    fos.close();
                    is.close();
                    } finally {
                        CloseUtils.closeIO(fos);
                        CloseUtils.closeIO(is);
                        conn.disconnect();
                    }
                } else {
                    Message msg2 = new Message();
                    msg2.arg1 = DOWNLOAD_FINISH;
                    msg2.arg2 = -1;//增加表示异常
                    mHandler.sendMessage(msg2);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Message msg2 = new Message();
                msg2.arg1 = DOWNLOAD_FINISH;
                msg2.arg2 = -1;//增加表示异常
                mHandler.sendMessage(msg2);
                Log.d(TAG, "DOWNLOAD_FINISH "+"MalformedURLException");
            } catch(IOException e){
                e.printStackTrace();
                Message msg2 = new Message();
                msg2.arg1 = DOWNLOAD_FINISH;
                msg2.arg2 = -1;//增加表示异常
                mHandler.sendMessage(msg2);
                Log.d(TAG, "DOWNLOAD_FINISH "+"IOException");
            }
        }
    };


    /**
     * A nonzero arg2 is a failure. For a download, the thread is counted as done, and once none
     * remain all missing files are fetched again, for up to two retry rounds in a row, before the
     * result is reported; other failures report at once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg2 != 0){//网络异常
                UtilHelper.showNetWorkFailed(mContext);
                if(msg.arg1 == DOWNLOAD_FINISH)//文件下载异常
                {
                    mHandler.removeMessages(DOWNLOAD_FINISH);
                    curDownloads -= 1;
                    if(curDownloads > 0){
                        return;
                    }
                    tryDownloadTimes++;
                    if(tryDownloadTimes < 3) {
                        Log.d(TAG, "tryDownloadTimes" + tryDownloadTimes);
                        downloadApk();
                        return;
                    }
                }
                onCallBack();
                return;
            }
            switch (msg.arg1) {
                case GET_VERSION_TXT_URL_FINISHED://获取最新版本txt路径回调
                    Log.d(TAG, "GET_VERSION_TXT_URL_FINISHED");
                    // Code 0 with a URL continues to getVersionTxt and a nonzero code reports at
                    // once; a reply that does not parse, or has no URL, ends here without a
                    // callback.
                    if(msg.obj != null && msg.obj instanceof String){
                        AppVersionBean appVersionBean = AppVersionBeanParser.parseAppVersionBean(msg.obj.toString());
                        if(appVersionBean != null){
                            Log.d("UpdateManager", "get version.txt "+appVersionBean.msg + ",res:"+msg.obj.toString());
                            if(appVersionBean.code == 0){
                                if((appVersionBean.obj != null) && (appVersionBean.obj.url != null)) {
                                    getVersionTxt(appVersionBean.obj.url);
                                }
                            } else {
                                onCallBack();
                            }
                        }
                    }
                    break;
                case GET_VERSION_TXT_FINISHED://获取版本txt内容回调
                    Log.d(TAG, "GET_VERSION_TXT_FINISHED");
                    if(msg.obj != null && msg.obj instanceof String){
                        List<AppVersionDetailBean> list = AppVersionDetailBeanParser.parseAppVersionDetailBean(msg.obj.toString());
                        // Keeps only entries whose fileType exactly equals one of the
                        // comma-separated types. With "apk,PL", entries of type "apk" and "PL"
                        // stay and "bin" is removed; spaces are not trimmed, so " PL" would not
                        // match.
                        if(fileTypes != null && !fileTypes.isEmpty() && list != null){
                            String types[] = fileTypes.split(",");
                            Iterator<AppVersionDetailBean> it = list.iterator();
                            while (it.hasNext()) {
                                AppVersionDetailBean x = it.next();
                                boolean hasRight = false;
                                for(String s:types){
                                   if(s.equals(x.fileType)){
                                       hasRight = true;
                                       break;
                                   }
                                }
                                if(!hasRight) {
                                    it.remove();
                                }
                            }
                        }
                        mBean = list;
                        if(mBean == null){//检查更新版本包异常
                            onCallBack();
                            return;
                        }
                        Log.d("updateManager", "mBean:"+mBean);

                        // If every file is already present with the right MD5, the result is
                        // reported without downloading; otherwise only entries still lacking
                        // localPath are fetched.
                        if(checkFileMd5()){
                            Log.d(TAG, "file exist!!! "+ mSavePath);
                            onCallBack();
                        }else {
                            downloadApk();
                        }
                    }
                    break;
                case GET_APP_VERSION_JSON_INISHED://正常从平台获取ota更新包
                    Log.d(TAG, "GET_APP_VERSION_JSON_INISHED");
                    if(msg.obj != null && msg.obj instanceof String){
                        List<AppVersionDetailBean> list = AppVersionDetailBeanParser.parseAppVersionDetailBean(msg.obj.toString());
                        // Same type filter and MD5 shortcut as the version file path, applied to
                        // the JSON list reply.
                        if(fileTypes != null && !fileTypes.isEmpty() && list != null){
                            String types[] = fileTypes.split(",");
                            Log.d(TAG, "fileTypes "+fileTypes);
                            Iterator<AppVersionDetailBean> it = list.iterator();
                            while (it.hasNext()) {
                                AppVersionDetailBean x = it.next();
                                boolean hasRight = false;
                                for(String s:types){
                                   if(s.equals(x.fileType)){
                                       hasRight = true;
                                       break;
                                   }
                                }
                                if(!hasRight) {
                                    it.remove();
                                }
                            }
                        }
                        mBean = list;
                        if(mBean == null){//检查更新版本包异常
                            onCallBack();
                            return;
                        }
                        Log.d("updateManager", "mBean:"+mBean);

                        if(checkFileMd5()){
                            Log.d(TAG, "file exist!!! "+ mSavePath);
                            onCallBack();
                        }else {
                            downloadApk();
                        }
                    }
                    break;
                case DOWNLOAD:
                    break;
                case DOWNLOAD_FINISH:
                    Log.d(TAG, "DOWNLOAD_FINISH "+"download file finished"+mSavePath);
                    // One thread finished reading; the checks below wait until curDownloads drops
                    // to zero.
                    tryDownloadTimes = 0;
                    curDownloads -= 1;
                    if(curDownloads != 0){
                        Log.d(TAG, "cur task ramaining" + curDownloads);
                        return;
                    }
                    if(checkFileMd5()){  //MD5校验OK，则直接触发升级
                        onCallBack();
                    } else {
                        if(truncate_signed_part()){  //截取掉 .PL文件尾部的描述符及签名
                            onCallBack();
                        } else {
                            Log.d(TAG, "文件截取异常!"+mSavePath);
                            // Both branches report, and onCallBack reruns the MD5 check, so a
                            // failed trim ends as an MD5 error.
                            onCallBack();
                        }
                    }
                    break;
            }
        };
    };


    /**
     * Resets curDownloads and starts one thread per entry without localPath, counting each one; if
     * every entry has localPath, no thread starts and no DOWNLOAD_FINISH will arrive. mBean must
     * not be null here.
     */
    private void downloadApk() {
        curDownloads = 0;
        for(final AppVersionDetailBean x:mBean){
            if(x.localPath == null){
                curDownloads += 1;
                downloadApkThread updateApkThread = new downloadApkThread();
                updateApkThread.setVars(x.url, x.name);
                updateApkThread.start();
            }
        }

    }


    /**
     * Copies a fixed URL into test.PL in the download folder on the calling thread and prints the
     * running byte count; file and I/O errors are only printed, while a malformed URL is thrown to
     * the caller.
     */
    public void downloadNet() throws MalformedURLException {
        URL url = new URL("https://downloads.example/edu/ad/cmd/cdn/url.htm?url=aHR0cDovL3NtYXJ0cGFyay53YW5sb2dpbi5jb20vdGVyUHJvZy9yZXMtMTYxLTIwMjEwODIzLTEwNTgwNC1zMG40LmJpbg&sign=7a636a6d2b26000843315d032bfcdaf1&r=1629707427488&ut=1");

        try {
            InputStream in = url.openConnection().getInputStream();
            FileOutputStream fos = new FileOutputStream(new File("/storage/emulated/0/download/test.PL"));

            int len=0;
            int count = 0;
            byte[]data=new byte[1204];
            while ((len=in.read(data))!=-1) {
                count += len;
                System.out.println(count);
                fos.write(data,0,len);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the token held in MemoryUserInfo as it is, without checks.
     */
    private String getToken() {
        String tokenStr =MemoryUserInfo.token;
        return tokenStr;
    }
}
