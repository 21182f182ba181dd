/*
 * Shows the signed-in user's profile and opens a separate editor screen for each field. On create
 * it shows a blocking progress HUD, fetches the profile JSON on a worker thread and hands it
 * through a message to a static Handler, which fills the text views on the main thread, loads the
 * avatar with Picasso and then dismisses the HUD. Each clickable row starts its editor with its
 * own request code, and onActivityResult switches on the result code to put the returned "result"
 * string into the matching view. Summary and position edits are also written to the local SQLite
 * member table and announced with an "updateUserInfo" broadcast.
 */
package com.solrovo.hexin.mine;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.mine.userItemModify.ChangeActivityArea;
import com.solrovo.hexin.mine.userItemModify.ChangeBirthday;
import com.solrovo.hexin.mine.userItemModify.ChangeEmail;
import com.solrovo.hexin.mine.userItemModify.ChangeHead;
import com.solrovo.hexin.mine.userItemModify.ChangeHeight;
import com.solrovo.hexin.mine.userItemModify.ChangeIdentity;
import com.solrovo.hexin.mine.userItemModify.ChangeName;
import com.solrovo.hexin.mine.userItemModify.ChangePhone;
import com.solrovo.hexin.mine.userItemModify.ChangePosition;
import com.solrovo.hexin.mine.userItemModify.ChangeSex;
import com.solrovo.hexin.mine.userItemModify.ChangeSummary;
import com.solrovo.hexin.mine.userItemModify.ChangeWeight;
import com.solrovo.hexin.mine.userItemModify.PhotoChange;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shared state comes from App.currentUser: the token and uid read when the fetch starts, and the
 * avatar URL that the fetch stores and the avatar editor's return reads.
 */
public class UserModifyActivity extends TitleBarActivity  {

    private LinearLayout layout_head, layout_name, layout_date, layout_sex, layout_phone, layout_email, layout_summary,
                         layout_position, layout_photo, layout_address, layout_height, layout_weight, layout_identity,
                         layout_activity_area;

    private HUD hud;

    private TextView tvName, tvDate, tvSex, tvPhone, tvAddress, tvEmail,
                     tvSummary, tvPosition, tvHeight, tvWeight, tvIdentity,
                     tvActivityArea;

    private ImageView ivHead;

    /**
     * Created while the activity is being constructed on the main thread, so its messages and
     * posted runnables run on the main looper, where touching the views is allowed.
     */
    private MyHandler handler=new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hud = new HUD(this);
        setView(R.layout.activity_user_modify);
        setTitle("个人资料");
        layout_head=(LinearLayout) findViewById(R.id.change_head);
        layout_name=(LinearLayout) findViewById(R.id.change_name);
        layout_date=(LinearLayout) findViewById(R.id.change_date);
        layout_sex=(LinearLayout)findViewById(R.id.change_sex);
        layout_phone=(LinearLayout) findViewById(R.id.change_phone);
        layout_email=(LinearLayout) findViewById(R.id.change_Email);
        layout_summary=(LinearLayout) findViewById(R.id.change_summary);
        layout_position=(LinearLayout) findViewById(R.id.change_position);
        layout_photo=(LinearLayout) findViewById(R.id.ll_change_photo);
        layout_height=(LinearLayout) findViewById(R.id.change_height);
        layout_weight=(LinearLayout) findViewById(R.id.change_weight);
        layout_identity=(LinearLayout) findViewById(R.id.change_identity);
        layout_activity_area=(LinearLayout) findViewById(R.id.change_activity_area);

        tvName=(TextView) findViewById(R.id.name);
        tvDate=(TextView) findViewById(R.id.date);
        tvSex=(TextView) findViewById(R.id.sex);
        tvPhone=(TextView) findViewById(R.id.phone);
        tvAddress=(TextView) findViewById(R.id.address);
        tvEmail=(TextView) findViewById(R.id.email);
        tvSummary=(TextView) findViewById(R.id.summary);
        tvPosition=(TextView) findViewById(R.id.position);
        tvHeight=(TextView) findViewById(R.id.height);
        tvWeight=(TextView)findViewById(R.id.weight);
        tvIdentity=(TextView) findViewById(R.id.identity);
        ivHead=(ImageView) findViewById(R.id.head);
        tvActivityArea=(TextView) findViewById(R.id.activity_area);

        // The views must already be found here, because the fetched data is written straight into
        // these fields once the worker thread replies.
        initData();

        // Every row routes to this activity's onClick, which dispatches on the clicked view id.
        layout_head.setOnClickListener(this);
        layout_name.setOnClickListener(this);
        layout_date.setOnClickListener(this);
        layout_sex.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        layout_email.setOnClickListener(this);
        layout_summary.setOnClickListener(this);
        layout_position.setOnClickListener(this);
        layout_height.setOnClickListener(this);
        layout_weight.setOnClickListener(this);
        layout_identity.setOnClickListener(this);
        layout_activity_area.setOnClickListener(this);
        layout_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets TitleBarActivity handle its own clicks before the row ids are checked.
        super.onClick(v);
        // Request codes: head 0, name 1, birthday 2, sex 4, phone 5, email 6, summary 7, position
        // 8, height 9, weight 10, identity 11, activity area 12; no row uses 3.
        switch(v.getId()){
            case R.id.change_height:
                Intent intentHeight=new Intent(UserModifyActivity.this,ChangeHeight.class);
                startActivityForResult(intentHeight,9);
                break;
            case R.id.change_identity:
                Intent intentIdentity=new Intent(UserModifyActivity.this,ChangeIdentity.class);
                startActivityForResult(intentIdentity,11);
                break;
            case R.id.change_position:
                Intent intentPosition=new Intent(UserModifyActivity.this,ChangePosition.class);
                startActivityForResult(intentPosition, 8);
                break;
            case R.id.change_sex:
                Intent intentSex=new Intent(UserModifyActivity.this,ChangeSex.class);
                startActivityForResult(intentSex,4);
                break;
            case R.id.change_weight:
                Intent intentWeight=new Intent(UserModifyActivity.this,ChangeWeight.class);
                startActivityForResult(intentWeight,10);
                break;
            case R.id.change_head:
                Intent intentHead=new Intent(UserModifyActivity.this, ChangeHead.class);
                startActivityForResult(intentHead, 0);
                break;
            case R.id.change_name:
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("name",tvName.getText().toString());
                intent.putExtras(bundle);
                Intent intentName=new Intent(UserModifyActivity.this,ChangeName.class);
                startActivityForResult(intentName,1);
                break;
            case R.id.change_phone:
                Intent intentPhone=new Intent(UserModifyActivity.this,ChangePhone.class);
                startActivityForResult(intentPhone,5);
                break;
            case R.id.change_Email:
                Intent intentEmail=new Intent(UserModifyActivity.this,ChangeEmail.class);
                startActivityForResult(intentEmail,6);
                break;
            case R.id.change_date:
                Intent intentDate=new Intent(UserModifyActivity.this,ChangeBirthday.class);
                startActivityForResult(intentDate,2);
                break;
            case R.id.ll_change_photo:
                Intent intentPhoto=new Intent(UserModifyActivity.this,PhotoChange.class);
                // The photo screen is started without a request code, so nothing comes back to
                // onActivityResult from it.
                startActivity(intentPhoto);
                break;
            case R.id.change_activity_area:
                Intent intentActivityArea=new Intent(UserModifyActivity.this,ChangeActivityArea.class);
                startActivityForResult(intentActivityArea,12);
                break;
            case R.id.change_summary:
                Intent intentSummary=new Intent(UserModifyActivity.this,ChangeSummary.class);
                startActivityForResult(intentSummary,7);
                break;

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so each editor has to finish with a result code equal to
        // its request code and put its new value under "result" in the extras. Activity.RESULT_OK
        // (-1) matches no case and leaves the screen as it is.
        switch (resultCode) {
            case 1:
                Bundle bundle=data.getExtras();
                tvName.setText(bundle.getString("result"));
                break;
            case 2:
                Bundle bundle2=data.getExtras();
                tvDate.setText(bundle2.getString("result"));
                break;
            case 7:
                Bundle bundle7=data.getExtras();
                tvSummary.setText(bundle7.getString("result"));
                // Only summary and position are also saved locally; the other fields update the
                // view alone.
                updateSQLite("summary",bundle7.getString("result"));
                break;
            case 8:
                Bundle bundle8=data.getExtras();
                tvPosition.setText(bundle8.getString("result"));
                updateSQLite("position", bundle8.getString("result"));
                break;
            case 4:
                Bundle bundleSex=data.getExtras();
                tvSex.setText(bundleSex.getString("result"));
                break;
            case 5:
                Bundle bundlePhone=data.getExtras();
                tvPhone.setText(bundlePhone.getString("result"));
                break;
            case 6:
                Bundle bundleMail=data.getExtras();
                tvEmail.setText(bundleMail.getString("result"));
                break;
            case 9:
                Bundle bundleHeight=data.getExtras();
                // The editor returns only the number, so the unit is added here, e.g. "180" shows
                // as "180 cm".
                tvHeight.setText(bundleHeight.getString("result")+" cm");
                break;
            case 10:
                Bundle bundleWeight=data.getExtras();
                tvWeight.setText(bundleWeight.getString("result")+" kg");
                break;
            case 11:
                Bundle bundleIdentity=data.getExtras();
                tvIdentity.setText(bundleIdentity.getString("result"));
                break;
            case 12:
                Bundle bundleActivityArea=data.getExtras();
                tvActivityArea.setText(bundleActivityArea.getString("result"));
                break;
            // Android's RESULT_CANCELED is also 0, which is why the request code is checked before
            // treating this as a new avatar.
            case 0:
                // A 0 from any other editor is a cancel and leaves the avatar as it is.
                if (requestCode != 0 || App.currentUser.getAvatarUrl() == null) break;
                // Clearing the image first keeps the old avatar from showing while the new one
                // loads.
                ivHead.setImageDrawable(null);
                // MemoryPolicy.NO_CACHE skips the in-memory lookup, so the same URL is fetched
                // again rather than served from Picasso's memory cache.
                Picasso.with(getContext())
                        .load(App.currentUser.getAvatarUrl())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(ivHead);
                Log.d("avatarUrl",App.currentUser.getAvatarUrl());
                break;

        }
    }
    /**
     * key is used as the column name; the callers pass "summary" and "position". The database is
     * opened with the app's version code as its schema version.
     */
    private void updateSQLite(String key, String content){
        SQLiteDatabase db=new DatabaseHelper(getContext(),"database.db",null,AppUtil.getVersionCode()).getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(key, content);
        // With no where clause the update applies to every row of the member table.
        db.update("member", values, null, null);
        // The database is closed before the broadcast goes out.
        db.close();
        BroadCast();
    }
    /**
     * Sends an ordered broadcast with the action "updateUserInfo" and no receiver permission, so
     * any registered receiver for that action can react to the saved change.
     */
    private void BroadCast(){
        Intent intent=new Intent();
        intent.setAction("updateUserInfo");
        getContext().sendOrderedBroadcast(intent, null);
    }
    private void initData(){
        // The black mask blocks the screen until the reply is handled or the request fails; both
        // paths dismiss the HUD.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);

        new Thread(new Runnable(){
            // token and uid are read when the Runnable is built on the main thread, before the
            // worker thread starts.
            String token=App.currentUser.getToken();
            String uid=App.currentUser.getUid();

            @Override
            public void run() {
                try {
                    // The profile request sends the uid and token as query parameters of a getData
                    // / selfData action.
                    String replyText= HttpApi.readJson("action=getData&type=selfData&uid="+uid+"&token="+token);
                    JSONTokener jsonTokener=new JSONTokener(replyText);
                    // A reply that is not a JSON object throws here, and the catch below handles
                    // it like a network failure.
                    JSONObject jsonObject=(JSONObject) jsonTokener.nextValue();
                    Message msg=new Message();
                    msg.obj=jsonObject;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure no message is sent, so the HUD is dismissed by a runnable posted
                    // to the main looper instead.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                        }
                    });
                }
            }
        }).start();

    }
    /**
     * Static and holding only a weak reference, so a message still queued does not keep a closed
     * activity in memory; if the activity has been collected the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserModifyActivity> weakReference;

        private MyHandler(UserModifyActivity userModifyActivity){
            weakReference=new WeakReference<UserModifyActivity>(userModifyActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UserModifyActivity userModifyActivity=weakReference.get();
            if (userModifyActivity!=null){
                JSONObject obj=(JSONObject) msg.obj;
                try {
                    // A reply without a "posts" object throws JSONException; the catch below skips
                    // the rest of the fields, but the HUD is still dismissed.
                    JSONObject postsObject=obj.getJSONObject("posts");
                    userModifyActivity.tvName.setText(postsObject.optString("realname"));
                    userModifyActivity.tvPosition.setText(postsObject.optString("position"));
                    // Missing parts come back from optString as empty strings. For example, 1990,
                    // 5 and 3 show as "1990 年 5 月 3 日".
                    userModifyActivity.tvDate.setText(postsObject.optString("birthYear") + " 年 " + postsObject.optString("birthMonth") + " 月 " + postsObject.optString("birthDay") + " 日");
                    userModifyActivity.tvSummary.setText(postsObject.optString("summary"));
                    userModifyActivity.tvEmail.setText(postsObject.optString("email"));
                    userModifyActivity.tvIdentity.setText(postsObject.optString("identity"));
                    userModifyActivity.tvPhone.setText(postsObject.optString("mobile"));
                    // Joins city, area and place with " - ", e.g. "A - B - C".
                    userModifyActivity.tvActivityArea.setText(postsObject.optString("fav_city") + " - " + postsObject.optString("fav_area") + " - " + postsObject.optString("fav_place"));
                    // Height is shown only when it is non-empty and not the text "null", which is
                    // what optString gives for a JSON null; otherwise the view keeps its layout
                    // text. "175" becomes "175 cm".
                    if (!postsObject.optString("height").equals("") && postsObject.optString("height").length() != 0 && !postsObject.optString("height").equals("null"))
                    {
                        userModifyActivity.tvHeight.setText(postsObject.optString("height") + " cm");
                    }

                    // Same rule as height, with " kg" added.
                    if (!postsObject.optString("weight").equals("") && postsObject.optString("weight").length() != 0 && !postsObject.optString("weight").equals("null")){
                        userModifyActivity.tvWeight.setText(postsObject.optString("weight") + " kg");
                    }

                    String sex=postsObject.optString("sex");
                    int sexSWitch;
                    // Maps the server's sex code to a number; any value other than "0", "1" or
                    // "2", including a missing one, becomes -1.
                    switch (sex){
                        case "1":
                            sexSWitch=1;
                            break;
                        case "2":
                            sexSWitch=2;
                            break;
                        case "0":
                            sexSWitch=0;
                            break;
                        default:
                            sexSWitch=-1;
                            break;
                    }
                    // -1 matches no case, so the sex view keeps whatever text it already had.
                    switch (sexSWitch){
                        case 1:
                            userModifyActivity.tvSex.setText("男");
                            break;
                        case 2:
                            userModifyActivity.tvSex.setText("女");
                            break;
                        case 0:
                            userModifyActivity.tvSex.setText("保密");
                            break;
                    }

                    //加载头像
                    if (!postsObject.optString("avatarUrl").equals("")){
                        // Saving the URL on App.currentUser lets the avatar editor's return reload
                        // it in onActivityResult.
                        App.currentUser.setAvatarUrl(postsObject.optString("avatarUrl"));
                        // The memory and network policies skip both reading and writing Picasso's
                        // memory and disk caches, so the avatar is always downloaded fresh.
                        Picasso.with(userModifyActivity.getContext())
                                .load(postsObject.optString("avatarUrl"))
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                                .into(userModifyActivity.ivHead);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a successful parse and after a JSONException alike, so the HUD is
                // never left showing once a message arrives.
                userModifyActivity.hud.dismiss();
            }
        }
    }

}
