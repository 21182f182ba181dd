// Stand-in for the AlertView library (com.bigkoo, not served by any registry): an alert dialog or action sheet.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {
    public enum Style { ActionSheet, Alert }

    private final Context context;
    private final OnItemClickListener listener;
    private final Dialog dialog;
    private final LinearLayout root;
    private final LinearLayout extHolder;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener itemClickListener) {
        this.context = context;
        this.listener = itemClickListener;
        List<String> buttons = new ArrayList<>();
        if (destructive != null) buttons.addAll(Arrays.asList(destructive));
        int destructiveCount = buttons.size();
        if (others != null) buttons.addAll(Arrays.asList(others));
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) root.addView(text(title, 18));
        if (msg != null) root.addView(text(msg, 15));
        extHolder = new LinearLayout(context);
        extHolder.setOrientation(LinearLayout.VERTICAL);
        root.addView(extHolder);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(style == Style.Alert && buttons.size() < 2 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // In this stub the cancel button passes -1 and skips the listener, unlike AlertView, whose
        // cancel button calls onItemClick with position -1. This stub also uses a Dialog rather
        // than an overlay on the activity's view.
        for (int i = 0; i < buttons.size(); i++) bar.addView(button(buttons.get(i), i, i < destructiveCount ? Color.RED : Color.rgb(0x00, 0x7a, 0xff)), weight(bar));
        if (cancel != null) bar.addView(button(cancel, -1, Color.DKGRAY), weight(bar));
        root.addView(bar);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (style == Style.ActionSheet && dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    public AlertView addExtView(View extView) {
        extHolder.addView(extView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void setMarginBottom(int marginBottom) {
        root.setPadding(0, 0, 0, marginBottom);
    }

    public void show() {
        dialog.show();
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(Color.BLACK);
        t.setGravity(Gravity.CENTER);
        t.setPadding(24, 16, 24, 16);
        return t;
    }

    private LinearLayout.LayoutParams weight(LinearLayout bar) {
        return bar.getOrientation() == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button button(String label, final int position, int color) {
        Button b = new Button(context);
        b.setText(label);
        b.setTextColor(color);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (position >= 0 && listener != null) listener.onItemClick(AlertView.this, position);
            }
        });
        return b;
    }
}
