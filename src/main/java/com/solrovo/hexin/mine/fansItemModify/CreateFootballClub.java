/*
 * Turns the PlaceChange place editor into a create form. It overrides getLayout, check, getQuery
 * and getSuccessText, and leaves the place fields and the save flow to the parent. Tapping the
 * team row opens PlaceActicity with request code 1. A result with code 5 carries an AllTeam under
 * "team", which is stored and shown. getQuery reads name as it was stored by the latest check
 * call, so check must run before getQuery.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.mine.entity.AllTeam;
import com.solrovo.hexin.mine.teamItemModify.PlaceChange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Creates a fans club: its name, the supported team (picked through PlaceActicity and
 * AllTeamActicity, which hand it back with result code 5 under "team") and its city, district and
 * ground from the place editor it extends. Sent as setData/club; the screen closes on success.
 */
public class CreateFootballClub extends PlaceChange {
    private EditText etName;
    private TextView tvTeam;
    private String name;
    private AllTeam team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("创建球迷会");
        etName = (EditText) findViewById(R.id.create_club_name);
        tvTeam = (TextView) findViewById(R.id.create_club_team);
        // PlaceChange acts as the click listener here, so this row's clicks reach the onClick
        // override below.
        tvTeam.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_create_club;
    }

    @Override
    public void onClick(View v) {
        // The parent still handles clicks on the place editor's own views.
        super.onClick(v);
        if (v.getId() == R.id.create_club_team) {
            startActivityForResult(new Intent(this, PlaceActicity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. A code-5 result is expected to
        // carry data with a "team" entry.
        if (resultCode == 5) {
            team = (AllTeam) data.getSerializableExtra("team");
            tvTeam.setText(team.getName());
        }
    }

    @Override
    protected String check() {
        name = etName.getText().toString().trim();
        // A blank name, such as "  ", or no chosen team returns the prompt. When both are present,
        // PlaceChange's own check decides.
        return name.length() == 0 || team == null ? "请填写球迷会名称并选择支持的球队" : super.check();
    }

    @Override
    protected String getQuery(String city, String area, String place) throws UnsupportedEncodingException {
        // The name is URL-encoded here, while city, area and place are inserted exactly as
        // PlaceChange passes them in.
        return "action=setData&type=club&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                + "&name=" + URLEncoder.encode(name, "UTF-8") + "&subjectiveId=" + team.getId()
                + "&city=" + city + "&area=" + area + "&place=" + place;
    }

    @Override
    protected String getSuccessText() {
        return "创建成功";
    }
}
