/*
 * Supplies wheel items from an array, building or reusing one TextView per item. The array is held
 * as given, so its length sets the item count.
 */
package com.solrovo.hexin.mine.teamItemModify.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred TextView showing toString() of the element.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final Context context;
    private final T[] items;
    private final DataSetObservable observable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View previousItem, ViewGroup parent) {
        // A TextView from an earlier call is reused and fully restyled, so it keeps no old
        // settings. String.valueOf shows a null element as the text null.
        TextView view = previousItem instanceof TextView ? (TextView) previousItem : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(0xFF333333);
        view.setSingleLine(true);
        view.setText(String.valueOf(items[index]));
        return view;
    }

    @Override
    public View getEmptyItem(View previousEmptyItem, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
