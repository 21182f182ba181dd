/*
 * Shows a club's profile for management and routes edits to per-field editor screens. On creation
 * it reads the club id from the "cid" extra, builds a title-bar menu whose one entry opens a
 * password prompt for disbanding, wires row clicks and, if online, fetches the club on a worker
 * thread. Worker threads hand parsed JSON replies to one handler keyed by message type:
 * DOWNLOAD_DATA fills a Club object and the views, DISBAND_TEAM reports the outcome and closes the
 * screen on success. Editors return new values in a "result" extra, and the result code picks the
 * view to update.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FootballClubManage extends TitleBarActivity {
    private ImageView ivLogo; // 图标
    private TextView tvName, tvCreateYear, tvPlace, tvSummary;
    private LinearLayout layout_logo, layout_name, layout_year, layout_place, layout_album, layout_player;
    private InputMethodManager imm;
    private AlertView alertViewExt;
    private HUD hud;
    /**
     * Null until a download succeeds and is parsed; the logo click checks it because it needs the
     * current logo URL.
     */
    private Club club;
    private String cid;

    /**
     * Message.what values that tell the shared handler which kind of reply it holds.
     */
    private final int DOWNLOAD_DATA = 1;
    private final int DISBAND_TEAM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.football_club_manage);
        hud = new HUD(getContext());
        cid = getIntent().getStringExtra("cid");

        setTitle("球迷会管理");
        setActionEnable(true);
        setActionType(ActionType.menu);
        MenuItem menu = new MenuItem();
        menu.addItem("解散球迷会", "disbandTeam");
        setActionMenu(menu.getMenu());
        menu.setOnItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view) {
                switch (view.getTag().toString()) {
                    case "disbandTeam":
                        openAlert();
                        break;
                }
            }
        });
        initLayout();
        initData();
    }

    /**
     * Created during field initialisation, so it binds to the looper of the thread building the
     * activity; the worker threads below send to it so that views are touched only there. Its json
     * and post fields just hold the latest reply.
     */
    Handler handler = new Handler() {
        private JSONObject json, post;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    json = (JSONObject) msg.obj;
                    // Any status other than "ok" leaves the fields empty without a message.
                    if (json.optString("status").equals("ok")) {
                        post = json.optJSONObject("posts");
                        jsonAnalysis(post);
                    }
                    break;
                case DISBAND_TEAM:
                    json = (JSONObject) msg.obj;
                    switch (json.optString("status")) {
                        case "ok":
                            // The dismiss listener is set before success is shown, so the screen
                            // finishes only after that status is dismissed.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                            hud.showSuccessWithStatus(getString(R.string.toast_disband_team_success));
                            break;
                        case "limit":
                            // Here "limit" is shown as a wrong password, whereas ClubSummaryChange
                            // answers the same status with a re-login.
                            hud.showErrorWithStatus(getString(R.string.toast_password_wrong));
                            break;
                        case "error":
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            break;
                        case "empty":
                            hud.showErrorWithStatus("数据不存在");
                            break;
                    }
                    break;
            }
        }
    };

    private void initLayout() {
        tvName = (TextView) findViewById(R.id.name);
        tvCreateYear = (TextView) findViewById(R.id.create_year);
        tvPlace = (TextView) findViewById(R.id.place);
        tvSummary = (TextView) findViewById(R.id.summary);
        ivLogo = (ImageView) findViewById(R.id.logo);
        layout_logo = (LinearLayout) findViewById(R.id.team_logo);
        layout_name = (LinearLayout) findViewById(R.id.team_name);
        layout_year = (LinearLayout) findViewById(R.id.team_year);
        layout_place = (LinearLayout) findViewById(R.id.team_place);
        layout_album = (LinearLayout) findViewById(R.id.team_album);
        layout_player = (LinearLayout) findViewById(R.id.team_player);

        // All rows and the summary text share the activity as listener; onClick tells them apart
        // by view id.
        layout_logo.setOnClickListener(this);
        layout_name.setOnClickListener(this);
        layout_year.setOnClickListener(this);
        layout_place.setOnClickListener(this);
        layout_album.setOnClickListener(this);
        tvSummary.setOnClickListener(this);
        layout_player.setOnClickListener(this);
    }

    // 检测网络状况
    private void initData() {
        // With no connection only a toast is shown; nothing here retries the fetch.
        if (CheckUtil.isNetworkConnected()) {
            downloadData();
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 将球迷会数据显示到页面上
    private void loadData() {
        tvName.setText(club.getName());
        tvSummary.setText(club.getSummary());
        tvPlace.setText(club.getPlace());
        tvCreateYear.setText(club.getCreatedYear());
        // An empty logo URL skips loading and leaves the image view as laid out. NO_CACHE and
        // NO_STORE make Picasso bypass the HTTP disk cache for reading and writing, so a logo
        // replaced at the same URL is fetched again; a failed load shows the default team logo.
        if (club.getLogoUrl().length() > 0) {
            Picasso.with(getContext()).load(club.getLogoUrl()).networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).error(
                    R.drawable.default_team_logo)
                    .into(ivLogo);
        }
    }

    // 获取网络数据，展现到当前页面上
    public void downloadData() {
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    // uid and token come from the logged-in user and cid from the launch intent;
                    // none of them is URL-encoded.
                    json = HttpApi.readJson("action=getData&type=club&cid=" + cid + "&uid="
                            + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_DATA;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The toast is posted to the handler so it runs on that handler's thread
                    // instead of this worker thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.toast_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    // 数据的解析及展现
    private void jsonAnalysis(JSONObject js) {
        // Called from the handler, so loadData may touch views. The opt getters turn missing keys
        // into "" or 0 instead of throwing, so a partial reply still yields a Club.
        Log.i("123", js.toString());
        club = new Club();
        club.setName(js.optString("name"));
        club.setLogoUrl(js.optString("logoUrl"));
        club.setClubId(js.optString("clubId"));
        club.setSubjectiveName(js.optString("subjectiveName"));
        club.setSubjectiveLogoUrl(js.optString("subjectiveLogoUrl"));
        club.setCity(js.optString("city"));
        club.setArea(js.optString("area"));
        club.setPlace(js.optString("place"));
        club.setSummary(js.optString("summary"));
        club.setUid(js.optString("uid"));
        club.setCreatedYear(js.optString("createdYear"));
        club.setScore(js.optInt("score"));
        club.setCount(js.optInt("count"));
        club.setAvgAge(js.optInt("avgAge"));
        club.setSubjectiveId(js.optInt("subjectiveId"));
        club.setVip(js.optInt("vip"));
        club.setIsAdmin(js.optInt("isAdmin"));
        club.setIsCaptain(js.optInt("isCaptain"));
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The request codes mirror the cases in onActivityResult, but that method switches on
            // resultCode, so each editor must set the code of its own field; ClubSummaryChange
            // sets 4.
            case R.id.summary: //球队简介设置
                startActivityForResult(new Intent(this, ClubSummaryChange.class).putExtra("cid", getIntent().getStringExtra("cid")), 4);
                break;
            case R.id.team_logo: //LOGO
                // Tapping the logo before the club has loaded does nothing, since the editor is
                // given the current logo URL.
                if (club == null) {
                    break;
                }
                startActivityForResult(new Intent(this, ClubLogoChange.class).putExtra("url", club.getLogoUrl()).putExtra("cid", getIntent().getStringExtra("cid")), 0);
                break;
            case R.id.team_year: //球队创建年份
                startActivityForResult(new Intent(this, ClubCreateYearChange.class).putExtra("cid", getIntent().getStringExtra("cid")), 2);
                break;
            case R.id.team_place: //球队所在地设置
                startActivityForResult(new Intent(this, ClubPlaceChange.class).putExtra("cid", getIntent().getStringExtra("cid")), 3);
                break;
            case R.id.team_album: //球队相册
                // Album and player screens start without a request code, so they return nothing to
                // onActivityResult.
                startActivity(new Intent(this, ClubAlbumChange.class).putExtra("cid", getIntent().getStringExtra("cid")));
                break;
            case R.id.team_player: //队员属性设置
                startActivity(new Intent(this, ClubPlayerChange.class).putExtra("cid", getIntent().getStringExtra("cid")));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child that finishes without a result intent delivers null data, and all views stay
        // unchanged.
        if (data == null || "".equals(data)) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                // Memory caching is turned off as well, so Picasso cannot serve an earlier bitmap
                // held in memory for the same URL.
                case 0:
                    if (club.getLogoUrl().length() > 0) {
                        Picasso.with(getContext()).load(club.getLogoUrl()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).error(
                                R.drawable.default_team_logo)
                                .into(ivLogo);
                    }
                    break;
                case 1:
                    tvName.setText(data.getExtras().getString("result"));
                    break;

                case 2:
                    tvCreateYear.setText(data.getExtras().getString("result"));
                    break;

                case 3:
                    tvPlace.setText(data.getExtras().getString("result"));
                    break;

                case 4:
                    tvSummary.setText(data.getExtras().getString("result"));
                    break;
            }
        }
    }

    /**
     * Puts one column value into every row of the "footballTeam" table, since the where clause is
     * null, then closes the database and sends the update broadcast; the helper gets the app's
     * version code as its schema version.
     */
    private void updateSqlite(String key, String values) {
        DatabaseHelper databaseHelper = new DatabaseHelper(App.getContext(), "footballTeam", null,
                AppUtil.getVersionCode());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(key, values);
        db.update("footballTeam", contentValues, null, null);
        db.close();
        databaseHelper.close();
        BroadCast();
    }

    private void BroadCast() {
        Intent intent = new Intent();
        intent.setAction("updateUserInfo");
        // Ordered broadcast with action "updateUserInfo" and no required permission, so registered
        // receivers get it one at a time in priority order.
        getContext().sendOrderedBroadcast(intent, null);
    }

    private void disbandTeam(final String password) {
        if (CheckUtil.isNetworkConnected()) {
            // Shown before the thread starts; the handler or the catch block below then shows a
            // result status.
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            new Thread(new Runnable() {
                String text;
                JSONTokener jsonTokener;
                JSONObject json;
                Message msg;

                @Override
                public void run() {
                    try {
                        // The password is URL-encoded as UTF-8 so characters such as '&' survive
                        // the query string; an empty password is still sent, and the server's
                        // status decides the outcome.
                        text = HttpApi.readJson("action=remove&type=club&uid=" + App.currentUser.getUid()
                                + "&targetClubId=" + cid + "&token=" + App.currentUser.getToken()
                                + "&password=" + URLEncoder.encode(password, "UTF-8"));
                        jsonTokener = new JSONTokener(text);
                        json = (JSONObject) jsonTokener.nextValue();
                        msg = new Message();
                        msg.obj = json;
                        msg.what = DISBAND_TEAM;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The error status is posted to the handler so the HUD is changed on that
                        // handler's thread instead of this worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hud.showErrorWithStatus(getString(R.string.toast_error));
                            }
                        });
                    }
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    // 解散球迷会提示框
    private void openAlert() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final EditText tvPassword = new EditText(getContext());
        tvPassword.setHint(R.string.hint_password);
        tvPassword.setBackgroundResource(R.drawable.edit_text_bg);
        // Full width, height fitting the text.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels scaled by the integer density: at a density of 3 they come to 30
        // px on each side and 15 px below.
        int margin = 10 * App.getDensity();
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = 5 * App.getDensity();
        tvPassword.setLayoutParams(lp);
        tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alertViewExt = new AlertView(getString(R.string.toast_disband_team_hint_title), getString(R.string.toast_disband_team_hint_content), getString(
                R.string.action_cancel),
                new String[]{getString(R.string.action_ok)}, null, getContext(), AlertView.Style.Alert,
                new OnItemClickListener() {
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            // Position 0 is the single entry in the button array, the confirm
                            // button; the keyboard is hidden through the field's window token
                            // before the request starts.
                            case 0:
                                imm.hideSoftInputFromWindow(tvPassword.getWindowToken(), 0);
                                String password = tvPassword.getText().toString();
                                disbandTeam(password);
                                break;
                        }
                    }
                });
        // Set after alertViewExt is assigned, so the callback always finds the dialog; while the
        // field has focus and the input method is active, the dialog is raised by 120 from the
        // bottom so the keyboard does not cover it.
        tvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                boolean isOpen = imm.isActive();
                alertViewExt.setMarginBottom(isOpen && focus ? 120 : 0);
            }
        });
        alertViewExt.addExtView(tvPassword);
        alertViewExt.show();
    }
}
