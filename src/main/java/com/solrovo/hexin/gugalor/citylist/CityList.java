package com.solrovo.hexin.gugalor.citylist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city picker. A tap on a city finishes with result code 2 and the city's name in extra "city".
 */
public class CityList extends TitleBarActivity {
    private ArrayList<String> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.city_list);
        setTitle("选择城市");
        try {
            JSONArray list = cityList(this);
            for (int i = 0; i < list.length(); i++) {
                cities.add(list.getJSONObject(i).getString("city"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListView listView = (ListView) findViewById(R.id.city_list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(2, new Intent().putExtra("city", cities.get(position)));
                finish();
            }
        });
    }

    /** The "citylist" array of assets/area.json: {"city":name,"area":[{"n":district}]} per city. */
    public static JSONArray cityList(Context context) throws IOException, JSONException {
        try (Scanner scanner = new Scanner(context.getAssets().open("area.json"), "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("citylist");
        }
    }
}
