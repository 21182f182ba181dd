/*
 * Shows a list of matches in a fragment, seeded with five sample rows and extended with feed data
 * delivered through mHandler. onCreate fills hotListData, and onCreateView wraps that same list in
 * a HotMatchListAdapter. The handler appends rows to the list and asks the adapter to redraw.
 * Tapping a row opens HotMatchContent and toasts that row's date.
 */
package com.solrovo.hexin.hot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotMatch extends Fragment{

    private static final String baseUrl = "http://app.sportsfeed.example/category/hot/match/?json=1";
    private View rootView;
    /**
     * Shared by the seed step, the adapter and the handler; the adapter reads this list directly,
     * so added rows appear once notifyDataSetChanged runs.
     */
    private List<HotMatchListData> hotListData = new ArrayList<>();
    /**
     * Null until onCreateView runs, which is why the handler checks it before notifying.
     */
    private HotMatchListAdapter adapter;
    /**
     * Built in onCreateView and reused for every row click; it carries no extras, so every row
     * opens the same screen.
     */
    public Intent hotMatchContentIntent;

    public static HotMatch newInstance(int sectionNumber) {
        return new HotMatch();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the five sample rows are already in the list when the
        // adapter is created over it.
        initHotMatchData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        hotMatchContentIntent = new Intent(getActivity(), HotMatchContent.class);
        rootView = inflater.inflate(R.layout.hot_list_match, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list_content);
        adapter = new HotMatchListAdapter(getActivity(), R.layout.hot_list_match_layout, hotListData);
        listView.setAdapter(adapter);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        // The false flag makes the footer unselectable, and no header is added, so click positions
        // map one to one onto hotListData indices.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HotMatchListData hotListItem = hotListData.get(position);
                getActivity().startActivity(hotMatchContentIntent);
                Toast.makeText(getContext(), hotListItem.getDate(), Toast.LENGTH_SHORT).show();
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The onResume/onPause pair lets StatService measure the time this page is visible.
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }


    // Message 1 carries a JSON feed whose "posts" entries are appended to the list
    public Handler mHandler = new Handler() {
        // Parsing scratch state, overwritten on every message and loop pass.
        private JSONObject json;
        private JSONObject data;
        private HotMatchListData initData;

        @Override
        public void handleMessage(Message msg) {
            // Any what value other than 1 is ignored.
            switch (msg.what) {
                case 1:
                    json = (JSONObject) msg.obj;
                    try {
                        // The "title" value fills both names and "date" fills the date, while both
                        // logos are fixed drawables; a feed with three posts grows the list from 5
                        // to 8 rows.
                        for (int i = 0; i < json.getJSONArray("posts").length(); i++) {
                            data = (JSONObject) json.getJSONArray("posts").get(i);
                            initData = new HotMatchListData(data.getString("title"), data.getString("title"), R.drawable.default_team_logo, R.drawable.logo_gjml, data.getString("date"));
                            hotListData.add(initData);

                        }
                    } catch (JSONException e) {
                        // A missing key or wrong type stops the loop, but rows added before the
                        // failure stay and the adapter is still notified below.
                        System.out.println(e);
                    }
                    // A message can arrive before the view exists; its rows then sit in the list
                    // the adapter will wrap later.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

            }
        }
    };

    private void initHotMatchData() {
        // Five identical placeholder rows, passed as first name, second name, first logo, second
        // logo, date.
        HotMatchListData apple = new HotMatchListData("巴塞罗纳", "国际米兰", R.drawable.default_team_logo, R.drawable.logo_gjml, "11月11日 星期天, 15:15");
        HotMatchListData apple2 = new HotMatchListData("巴塞罗纳", "国际米兰", R.drawable.default_team_logo, R.drawable.logo_gjml, "11月11日 星期天, 15:15");
        HotMatchListData apple3 = new HotMatchListData("巴塞罗纳", "国际米兰", R.drawable.default_team_logo, R.drawable.logo_gjml, "11月11日 星期天, 15:15");
        HotMatchListData apple4 = new HotMatchListData("巴塞罗纳", "国际米兰", R.drawable.default_team_logo, R.drawable.logo_gjml, "11月11日 星期天, 15:15");
        HotMatchListData apple5 = new HotMatchListData("巴塞罗纳", "国际米兰", R.drawable.default_team_logo, R.drawable.logo_gjml, "11月11日 星期天, 15:15");
        hotListData.add(apple);
        hotListData.add(apple2);
        hotListData.add(apple3);
        hotListData.add(apple4);
        hotListData.add(apple5);

    }
}
