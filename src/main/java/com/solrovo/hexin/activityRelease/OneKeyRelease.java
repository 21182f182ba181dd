/*
 * Lets the user assemble a one-key release: a reference (id, title, image URL), its type and a
 * short summary, which are handed back to the caller. Tapping the type button opens
 * OneKeyReleaseType with request code 1. Its result fills the reference fields, either from the
 * returned intent or from App.currentUser and the user's football team. The type "matchRelease"
 * instead opens MatchRelease with the same request code, so that result returns to the same
 * handler. The save action requires a chosen type and returns every field with result code 1.
 */
package com.solrovo.hexin.activityRelease;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.util.HUD;

import java.util.Random;

public class OneKeyRelease extends TitleBarActivity {

    private TextView tvCount, tvSummary;
    /**
     * Used only to compute the remaining-character count; with 5 characters typed the counter
     * shows 27.
     */
    private int maxLength = 32;
    private Button btnReleaseType;
    private HUD hud;
    /**
     * Filled in by onActivityResult and read by onAction, so they persist across the picker round
     * trips.
     */
    private String releaseType, releaseTitle, releaseSummary, releaseImageUrl,releaseId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.one_key_release_layout);
        setActionEnable(true);
        setActionType(ActionType.save);
        setTitle("一键");
        hud = new HUD(getContext());
        initLayout();
    }

    private void initLayout() {
        tvCount = (TextView) findViewById(R.id.count);
        tvSummary = (EditText) findViewById(R.id.summary);
        tvSummary.addTextChangedListener(textWatcher);
        btnReleaseType = (Button) findViewById(R.id.release_type);
        btnReleaseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OneKeyReleaseType.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OneKeyReleaseType and MatchRelease are both started with request code 1, so results from
        // either one are handled here.
        if (requestCode == 1 && resultCode ==1){
            String type = data.getStringExtra("releaseType");
            // "matchRelease" is not stored, so releaseType keeps its previous value while
            // MatchRelease is open.
            if (!"matchRelease".equals(type)) releaseType = type;


            // The "match" case takes the reference from the returned extras; "user" and "team"
            // ignore the intent and read from App.currentUser.
            switch (type) {
                case "match":
                    btnReleaseType.setText("约战(已选中一条约战)");
                    //约战id
                    releaseId = data.getStringExtra("quoteId");
                    releaseTitle = data.getStringExtra("约战");
                    releaseImageUrl = data.getStringExtra("");
                    break;
                case "user":
                    btnReleaseType.setText("寻组织");
                    releaseId = App.currentUser.getUid();
                    releaseTitle = App.currentUser.getUsername();
                    releaseImageUrl = App.currentUser.getAvatarUrl();
                    break;
                case "team":
                    btnReleaseType.setText("招队员");
                    releaseId = App.currentUser.getMyFootballTeam().getTid();
                    releaseTitle = App.currentUser.getMyFootballTeam().getName();
                    releaseImageUrl = App.currentUser.getMyFootballTeam().getLogoUrl();
                    break;
                case "matchRelease":
                    // Only opens MatchRelease with request code 1, leaving the reference fields as
                    // they were.
                    startActivityForResult(new Intent(getContext(),MatchRelease.class), 1);
                    //约战信息发布
                    break;
            }
        }
    }

    @Override
    public void onAction() {
        // Saving without a chosen type shows a hint and keeps the screen open.
        if (releaseType == null || releaseType.length() <= 0) {
            hud.showInfoWithStatus(getString(R.string.toast_un_select_one_key_type));
            return;
        }
        // A blank summary is replaced by a random canned text for the type.
        releaseSummary = (tvSummary.getText().toString().length() > 0) ? tvSummary.getText().toString() : randText(releaseType);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Keys carry a "quote" prefix, while the type picker uses "releaseType"; the caller reads
        // these names.
        bundle.putString("quoteId",releaseId);
        bundle.putString("quoteType",releaseType);
        bundle.putString("quoteTitle",releaseTitle);
        bundle.putString("quoteSummary",releaseSummary);
        bundle.putString("quoteImageUrl",releaseImageUrl);
        intent.putExtras(bundle);
        setResult(1,intent);
        finish();

    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Called after each edit, so the counter always reflects the current length.
            tvCount.setText(String.valueOf(maxLength - s.length()));
        }
    };
    /**
     * Picks a random entry from the array for the type: team and match have one entry each, so
     * they always get the same text, while user has four and nextInt(4) returns 0 to 3. Any other
     * type returns "".
     */
    public String randText(String type){
        final String team[] = {"这家伙什么都没填写"};
        final String match[] = {"这家伙什么都没填写"};
        final String user[] = {"这家伙什么都没填写","牛人在此, 详情点我","我是小咖,快来收编我","我想踢球, 但我没有球队"};
        Random random =new Random();
        String text = "";
        switch (type){
            case "team" : text = team[random.nextInt(team.length)];break;
            case "match" : text = match[random.nextInt(match.length)];break;
            case "user" : text = user[random.nextInt(user.length)];break;

        }
        Log.d("randText",text);
        return text;
    }
}
