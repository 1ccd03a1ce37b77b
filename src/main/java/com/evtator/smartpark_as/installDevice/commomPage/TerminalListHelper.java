/*
 * Binds a PullToRefreshListView and its adapter to the server's paged terminal list. Rows pile up
 * in the private datas list, which the adapter can reach through getDataSize and getTerminalData.
 * A pull-down or reload() fetches page 1 and replaces the rows; reaching the bottom fetches page +
 * 1 and appends, until datas holds fullListSize rows. Each request is numbered, and a reply is
 * applied only if no later load or cancelAllHandlerMsg has happened since, so a late reply cannot
 * overwrite newer rows. setTerminalStateType takes effect on the next load.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.library.PullToRefreshListView;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.utils.NetWorkManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Pages the installed terminals from the server into the list: reload() starts at page 1,
 * pulling down reloads, reaching the end fetches the next page. The state filter is 0 all,
 * 1 online (normal), 2 offline (fault).
 */
public class TerminalListHelper {
    public interface onTerminalListItemClickListener {
        void onTerminalListItemClick(int pos, TerminalListdatasBean item);
    }

    /**
     * Rows per request; sent as the page size in every URL.
     */
    private static final int PAGE_SIZE = 20;
    public String isAppType;
    private final PullToRefreshListView listView;
    private final BaseAdapter adapter;
    private final Activity activity;
    private final List<TerminalListdatasBean> datas = new ArrayList<>();
    private int stateType;
    /**
     * Number of the last page applied successfully; a pull-up asks for page + 1.
     */
    private int page;
    /**
     * Total row count the server reported. It is 0 before any reply, so a pull-up with no rows
     * just ends the refresh.
     */
    private int fullListSize;
    /**
     * Counter of issued requests. Each load and each cancel increases it, and a reply compares the
     * number it captured with the current value.
     */
    private int request;
    private onTerminalListItemClickListener itemClickListener;

    public TerminalListHelper(PullToRefreshListView lv, BaseAdapter adapter, Activity activity) {
        this.listView = lv;
        this.adapter = adapter;
        this.activity = activity;
        lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshListView view) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshListView view) {
                // With PAGE_SIZE 20 and fullListSize 45, pull-ups at 20 and 40 rows load pages 2
                // and 3; at 45 rows the refresh is just ended.
                if (datas.size() < fullListSize) {
                    load(page + 1);
                } else {
                    // The refresh has to be ended here, or the list stays flagged as refreshing
                    // and ignores every later pull.
                    view.onRefreshComplete();
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as the datas index directly; positions beyond the loaded rows
                // are ignored.
                if (itemClickListener != null && position < datas.size()) {
                    itemClickListener.onTerminalListItemClick(position, datas.get(position));
                }
            }
        });
    }

    public void setOnTerminalListItemClickListener(onTerminalListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setTerminalStateType(int type) {
        stateType = type;
    }

    public int getDataSize() {
        return datas.size();
    }

    public TerminalListdatasBean getTerminalData(int position) {
        return datas.get(position);
    }

    public void reload() {
        load(1);
    }

    private void load(final int pageToLoad) {
        // Captured so the callbacks can tell whether this is still the latest request.
        final int thisRequest = ++request;
        String url = UrlUtils.getTerminalListUrl(1, pageToLoad, PAGE_SIZE, null, null, null,
                stateType == 0 ? null : String.valueOf(stateType), null, null);
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A superseded reply is dropped entirely, including the onRefreshComplete call.
                if (thisRequest != request)
                    return;
                // The refresh ends before parsing, so even a failed or rejected reply frees the
                // list for another pull.
                listView.onRefreshComplete();
                try {
                    TerminalListBean bean = TerminalListBeanParser.parseTerminalListBean(new JSONObject(new String(responseBody)), activity);
                    if (bean == null) {
                        Toast.makeText(activity, R.string.fail_query_terminal, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Page 1 replaces the rows and any other page appends. page and fullListSize
                    // only move on success, so a failed page 2 is asked for again on the next
                    // pull-up.
                    if (pageToLoad == 1)
                        datas.clear();
                    datas.addAll(bean.datas);
                    page = pageToLoad;
                    fullListSize = bean.fullListSize;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.fail_query_terminal, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (thisRequest != request)
                    return;
                listView.onRefreshComplete();
                Toast.makeText(activity, R.string.fail_connect_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** replies still on their way are dropped */
    public void cancelAllHandlerMsg() {
        // Increasing the counter makes the number held by every in-flight callback out of date;
        // the next load takes a fresh number.
        request++;
    }
}
