/*
 * Area tab whose entries are rebuilt by update from App.getCity() and the JSON returned by
 * CityList.cityList. The first entry is the city name, and the rest are the "n" fields of that
 * city's "area" array. The listener receives the tapped index as a string along with the label, so
 * "0" stands for the city entry. update runs at construction and again whenever the caller calls
 * it.
 */
package com.solrovo.hexin.popupWindow;

import android.content.Context;

import com.solrovo.hexin.App;
import com.solrovo.hexin.gugalor.citylist.CityList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The area tab: the current city itself (no area filter), then its districts from assets/area.json.
 */
public class ViewLeft extends TabMenu {
    public interface OnSelectListener {
        void getValue(String position, String showText);
    }

    private OnSelectListener listener;

    public ViewLeft(Context context) {
        // No fixed labels are passed; the entries come entirely from update.
        super(context, "区域");
        update();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void select(int position, String label) {
        listener.getValue(String.valueOf(position), label);
    }

    /** Reloads the districts of App.getCity(), which may have changed. */
    @Override
    public void update() {
        // When App.getCity() is null, the menu is left empty.
        adapter.clear();
        String city = App.getCity();
        if (city != null) {
            adapter.add(city);
            try {
                JSONArray cities = CityList.cityList(getContext());
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject item = cities.getJSONObject(i);
                    // Every entry whose city matches adds its areas, so a city listed twice
                    // contributes its areas twice.
                    if (city.equals(item.getString("city"))) {
                        JSONArray areas = item.getJSONArray("area");
                        for (int j = 0; j < areas.length(); j++) {
                            adapter.add(areas.getJSONObject(j).getString("n"));
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed entry ends the scan but keeps the labels added so far.
                e.printStackTrace();
            }
        }
        // Clears the ListView's checked item and redraws it with the new labels.
        super.update();
    }
}
