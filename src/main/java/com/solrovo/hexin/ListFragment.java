package com.solrovo.hexin;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;

/**
 * 前台列表视图的Fragment
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    protected View rootView;
    protected View headView;
    protected View footerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ListView listView;

    private int rootViewId;
    private int listViewId;
    private int swipeViewId;

    protected String currentCity;

    protected final int DOWNLOAD_DATA = 1;
    protected final int READ_DATA = 2;

    /**
     * Pages are numbered from 1; pages stays 0 until setPages is called.
     */
    protected int pageCurrent = 1;
    protected int pages = 0;

    /**
     * 设置可滚动的最大页面数
     *
     * @param pages
     */
    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * 设置可滚动的当前页面数
     */
    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    /**
     * 获取可滚动的最大页面数
     *
     */
    public int getPages() {
        return pages;
    }

    /**
     * 获取可滚动的当前页面数
     *
     */
    public int getPageCurrent() {
        return pageCurrent;
    }

    /**
     * 基本构造函数
     */
    public ListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume()方法用来统计Activity或Fragment的显示，无需统计Activity的请勿使用。
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        //StatService.onPause()方法用来统计Activity或Fragment的隐藏，无需统计Activity的请勿使用。
        StatService.onPause(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // An id of 0 means the setter was never called, and that view is skipped.
        if (rootViewId != 0) {
            rootView = inflater.inflate(rootViewId, container, false);
        }

        // The list and swipe lookups go through rootView, so they also need setRootView.
        if (listViewId != 0) {
            listView = (ListView) rootView.findViewById(listViewId);
            listView.setOnItemClickListener(this);
        }
        if (swipeViewId != 0) {
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(swipeViewId);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // With no root layout the fragment has no view of its own.
        return rootViewId != 0 ? rootView : null;
    }

    /**
     * Does nothing by default; the list registers this fragment as its click listener in
     * onCreateView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Does nothing by default; it is registered as the refresh listener in onCreateView.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * The value is inflated as a layout, and must be set before the view is created.
     */
    public void setRootView(@IdRes int viewLayout) {
        rootViewId = viewLayout;
    }

    public void setListView(@IdRes int viewId) {
        listViewId = viewId;
    }

    public void setSwipeViewId(@IdRes int viewId) {
        swipeViewId = viewId;
    }
}
