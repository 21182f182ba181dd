/*
 * Shows a fixed list of five sample organised activities in a fragment, each with a date, a text
 * and a drawable. onCreate fills the list, so it is ready when onCreateView hands it to an
 * ActivityOrgListAdapter and adds a footer view below the rows. Tapping a row opens
 * ActivityOrgContent and toasts that row's date, and tapping the footer does nothing. onResume and
 * onPause report the page to Baidu's StatService.
 */
package com.solrovo.hexin.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class ActivityOrg extends Fragment {

    /**
     * Backing list shared with the adapter; each call to initActivityOrgData appends five more
     * entries to it.
     */
    private List<ActivityOrgListData> activityListData = new ArrayList<>();
    /**
     * Built in onCreateView and started unchanged on every item click; it carries no extras, so
     * the opened screen is not told which row was tapped.
     */
    public Intent intent;

    public static ActivityOrg newInstance() {
        return new ActivityOrg();
    }

    public ActivityOrg() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityOrgData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        intent = new Intent(getActivity(), ActivityOrgContent.class);

        final View rootView = inflater.inflate(R.layout.activity_list_org, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.list_content);
        ActivityOrgListAdapter adapter = new ActivityOrgListAdapter(getActivity(), R.layout.activity_list_org_layout, activityListData);

        listView.setAdapter(adapter);
        listView.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer view has no data item behind it
                if (position >= ActivityOrg.this.activityListData.size()) {
                    return;
                }
                // Rows map one to one onto list indices, so with five items positions 0 to 4 reach
                // here, and the footer at position 5 has already returned.
                ActivityOrgListData activityListData = ActivityOrg.this.activityListData.get(position);
                getActivity().startActivity(intent);
                Toast.makeText(getContext(), activityListData.getDate(), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired with the fragment's own lifecycle calls so
        // the page visit can be timed between them.
        StatService.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(getContext());
    }

    /**
     * Builds five entries with the same date and image and texts of varying length, then appends
     * them in this order, which is the order the rows appear in.
     */
    private void initActivityOrgData() {
        ActivityOrgListData apple = new ActivityOrgListData("11月11日 星期天", "国际米兰国际米兰国际米兰国际米兰国际米兰", R.drawable.default_news_image);
        ActivityOrgListData banana = new ActivityOrgListData("11月11日 星期天", "国际米兰国际米兰国际米兰国际米兰", R.drawable.default_news_image);
        ActivityOrgListData orange = new ActivityOrgListData("11月11日 星期天", "国际米兰国际米兰国际米兰国际米兰国际米兰国际米兰", R.drawable.default_news_image);
        ActivityOrgListData watermelon = new ActivityOrgListData("11月11日 星期天", "国际米兰国际米兰国际米兰国际米兰国际米兰国际米兰国际米兰", R.drawable.default_news_image);
        ActivityOrgListData pear = new ActivityOrgListData("11月11日 星期天", "国际米兰国际米兰国际米兰国际米兰国际米兰", R.drawable.default_news_image);

        activityListData.add(apple);
        activityListData.add(banana);
        activityListData.add(orange);
        activityListData.add(watermelon);
        activityListData.add(pear);
    }
}
