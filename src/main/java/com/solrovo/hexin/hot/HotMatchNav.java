/*
 * Shows a grid of six entries, each a localized name and a logo, and opens HotMatchContent when
 * one is tapped. onCreate builds the list from string and mipmap resources, then onCreateView
 * hands that list to a HotMatchNavAdapter for the grid. Lifecycle callbacks log their names under
 * the "HotMatchNav" tag, and resume and pause are reported to StatService.
 */
package com.solrovo.hexin.hot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.R;

import java.util.ArrayList;
import java.util.List;

public class HotMatchNav extends Fragment{
    private static final String baseUrl = "http://app.sportsfeed.example/category/hot/news/?json=1";

    /**
     * Filled in onCreate and read both by the adapter and by the click listener through the same
     * indices.
     */
    private List<HotMatchNavData> listData = new ArrayList<>();


    public static HotMatchNav newInstance() {
        return new HotMatchNav();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("HotMatchNav","onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString needs the fragment attached to a context, which holds by onCreate; the list is
        // never cleared, so a second call would duplicate all six entries.
        initHotMatchNavData();
        Log.d("HotMatchNav","onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("HotMatchNav","onCreateView");
        View rootView = inflater.inflate(R.layout.hot_list_match_nav, container, false);
        GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
        HotMatchNavAdapter adapter = new HotMatchNavAdapter(getActivity(), R.layout.hot_list_match_nav_layout, listData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header or footer, so position indexes listData directly; a fresh
                // intent without extras is built for each tap.
                HotMatchNavData hotMatchNavData = listData.get(position);
                Intent intent = new Intent(getActivity(), HotMatchContent.class);
                startActivity(intent);
                Toast.makeText(getContext(), hotMatchNavData.getName(), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    public void initHotMatchNavData() {
        // Entries appear in the grid in the order they are added below.
        HotMatchNavData csl = new HotMatchNavData(getString(R.string.hot_match_nav_csl), R.mipmap.logo_csl);
        HotMatchNavData pl = new HotMatchNavData(getString(R.string.hot_match_nav_pl), R.mipmap.logo_pl);
        HotMatchNavData dfl = new HotMatchNavData(getString(R.string.hot_match_nav_dfl), R.mipmap.logo_dfl);
        HotMatchNavData fl = new HotMatchNavData(getString(R.string.hot_match_nav_fl), R.mipmap.logo_fl);
        HotMatchNavData spl = new HotMatchNavData(getString(R.string.hot_match_nav_spl), R.mipmap.logo_spl);
        HotMatchNavData lsa = new HotMatchNavData(getString(R.string.hot_match_nav_lsa), R.mipmap.logo_lsa);

        listData.add(csl);
        listData.add(pl);
        listData.add(dfl);
        listData.add(fl);
        listData.add(spl);
        listData.add(lsa);


    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so StatService can measure the time this page is
        // visible.
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }
}
