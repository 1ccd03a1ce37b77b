/*
 * A shared singleton: the caller sets the public listener and then calls getPL2112File.
 * UpgradeBinTool answers through onGet, which stores the bean list in bins and reports it along
 * with the MESH and STACK versions and sizes. readMesh depends on that stored list: it finds the
 * bean for the given slots, reads that bean's file from the download folder and hands the bytes to
 * the listener as hex.
 */
package com.evtator.smartpark_as.upgradeTerminal;

import android.os.Environment;
import android.util.Log;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.update.AppVersionDetailBean;
import com.evtator.smartpark_as.utils.HexUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Firmware for a PL2112 mesh upgrade driven by the charge web page: getPL2112File fetches the
 * "MESH" and "STACK" files of the terminal from the server (through UpgradeBinTool) and reports
 * them; readMesh hands the content of the file of the given mesh slots to the page as hex.
 */
public class UpgradeMeshManager implements UpgradeBinTool.IUpgradeBinToolListener {
    private static final String TAG = "UpgradeMeshManager";
    private static final String MESH = "MESH", STACK = "STACK";
    private static final UpgradeMeshManager instance = new UpgradeMeshManager();
    public IUpgradeMeshManagerListener iUpgradeMeshManagerListener;
    private List<AppVersionDetailBean> bins;

    public interface IUpgradeMeshManagerListener {
        void onGetBins(List<AppVersionDetailBean> filterBeans);

        void onGetFile(String version, String size, String stackVersion, String stackSize);

        void onReadMesh(String hexContent);
    }

    public static UpgradeMeshManager getInstance() {
        return instance;
    }

    public void getPL2112File(String mac, String version) {
        Log.d(TAG, "getPL2112File " + mac + " terminal version " + version);
        UpgradeBinTool tool = new UpgradeBinTool(BaseApplication.getInstance());
        tool.iUpgradeBinListener = this;
        // Both file types are requested in one call as a comma-joined list, and replies come back
        // through onGet or onShowErr because this object is the tool's listener.
        tool.checkUpdate("PL2112", mac, MESH + "," + STACK);
    }

    @Override
    public void onGet(boolean comeFromNet, List<AppVersionDetailBean> beans) {
        // The list is stored even when there is no listener, so a later readMesh works from the
        // latest reply and finds nothing after a null one.
        bins = beans;
        if (iUpgradeMeshManagerListener == null || beans == null)
            return;
        iUpgradeMeshManagerListener.onGetBins(beans);
        AppVersionDetailBean mesh = find(MESH), stack = find(STACK);
        // A missing MESH or STACK bean gives null for both its version and its size.
        iUpgradeMeshManagerListener.onGetFile(mesh == null ? null : mesh.version, mesh == null ? null : mesh.size,
                stack == null ? null : stack.version, stack == null ? null : stack.size);
    }

    @Override
    public void onShowErr(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Returns the first bean in bins with that fileType, or null before any reply.
     */
    private AppVersionDetailBean find(String fileType) {
        if (bins != null) {
            for (AppVersionDetailBean bean : bins) {
                if (fileType.equals(bean.fileType))
                    return bean;
            }
        }
        return null;
    }

    public void readMesh(String slots) {
        if (bins == null || iUpgradeMeshManagerListener == null)
            return;
        for (AppVersionDetailBean bean : bins) {
            // Only the first bean whose meshSlots equals slots is read; when nothing matches, or
            // slots is null, the listener hears nothing.
            if (slots != null && slots.equals(bean.meshSlots)) {
                File file = new File(Environment.getExternalStorageDirectory() + "/download", bean.name);
                byte[] data = new byte[(int) file.length()];
                try (FileInputStream in = new FileInputStream(file)) {
                    int off = 0;
                    // Reads until the buffer sized to the file is full or read returns no more
                    // bytes. An empty file leaves data empty, so HexUtil passes the listener null.
                    for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; )
                        off += n;
                    iUpgradeMeshManagerListener.onReadMesh(HexUtil.formatHexString(data));
                } catch (IOException e) {
                    Log.e(TAG, "readMesh " + e);
                }
                return;
            }
        }
    }
}
