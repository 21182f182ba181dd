/*
 * Shows a football team's details for management and sends each row to its own editor activity.
 * onCreate builds the title bar menu, binds the views and calls initData. downloadData then
 * fetches the team on a background thread and posts the parsed JSON to handler. On the main
 * thread, handler fills footballTeam through jsonAnalysis and loadData. Edited values come back
 * through onActivityResult, which updates single views. Disbanding starts in openAlert, which asks
 * for a password; disbandTeam then sends the request, and handler shows the outcome and closes the
 * screen on success.
 */
package com.solrovo.hexin.mine;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.solrovo.hexin.mine.teamItemModify.Adminchange;
import com.solrovo.hexin.mine.teamItemModify.AlbumChange;
import com.solrovo.hexin.mine.teamItemModify.CreateYearChange;
import com.solrovo.hexin.mine.teamItemModify.DateChange;
import com.solrovo.hexin.mine.teamItemModify.LogoChange;
import com.solrovo.hexin.mine.teamItemModify.NameChange;
import com.solrovo.hexin.mine.teamItemModify.PlaceChange;
import com.solrovo.hexin.mine.teamItemModify.PlayBookChange;
import com.solrovo.hexin.mine.teamItemModify.PlayerChange;
import com.solrovo.hexin.mine.teamItemModify.SummaryChange;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FootballTeamManage extends TitleBarActivity {
    private TextView tvName, tvCreateYear, tvPlace, tvSummary;
    private ImageView ivLogo;
    private LinearLayout layout_name, layout_year, layout_place, layout_album,
            layout_player, layout_date, layout_logo, layout_admin, layout_playBook;
    private FootballTeam footballTeam;

    /**
     * Message codes for handler. DOWNLOAD_DATA carries the team data and DISBAND_TEAM carries the
     * disband reply, and each message holds a JSONObject in obj.
     */
    private final int DOWNLOAD_DATA = 0x01;
    private final int DISBAND_TEAM = 0x02;

    /**
     * Progress and status HUD used only by the disband flow. After a successful disband, its
     * dismiss listener is what finishes the activity.
     */
    private HUD hud;

    /**
     * Kept as fields so that the click and focus listeners created in openAlert can still reach
     * the input manager and the dialog after openAlert returns.
     */
    private InputMethodManager imm;
    private AlertView alertViewExt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.football_team_manage);
        hud = new HUD(getContext());
        setTitle("球队管理");
        setActionEnable(true);
        setActionType(ActionType.menu);

        // The item's tag "disbandTeam" is the value onMenuItemClick switches on, so the two
        // strings must stay equal.
        MenuItem menu = new MenuItem();
        menu.addItem("解散球队", "disbandTeam");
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

        // The model must exist and the views must be bound before initData runs, because the
        // download reply writes into footballTeam and then copies it onto these views.
        footballTeam = new FootballTeam();
        initLayout();
        initData();
    }

    private void initLayout() {
        tvName = (TextView) findViewById(R.id.name);
        tvCreateYear = (TextView) findViewById(R.id.create_year);
        tvPlace = (TextView) findViewById(R.id.place);
        tvSummary = (TextView) findViewById(R.id.summary);
        ivLogo = (ImageView) findViewById(R.id.logo);

        layout_date = (LinearLayout) findViewById(R.id.team_date_manage);
        layout_logo = (LinearLayout) findViewById(R.id.team_logo);
        layout_name = (LinearLayout) findViewById(R.id.team_name);
        layout_year = (LinearLayout) findViewById(R.id.team_year);
        layout_place = (LinearLayout) findViewById(R.id.team_place);
        layout_album = (LinearLayout) findViewById(R.id.team_album);
        layout_player = (LinearLayout) findViewById(R.id.team_player);
        layout_admin = (LinearLayout) findViewById(R.id.team_admin_player);
        layout_playBook = (LinearLayout) findViewById(R.id.team_playbook_player);

        // Every row shares this activity's onClick, which tells them apart by view id. The summary
        // is wired through its TextView rather than a row layout, so its case in onClick uses
        // R.id.summary.
        layout_logo.setOnClickListener(this);
        layout_name.setOnClickListener(this);
        layout_year.setOnClickListener(this);
        layout_place.setOnClickListener(this);
        layout_album.setOnClickListener(this);
        tvSummary.setOnClickListener(this);
        layout_player.setOnClickListener(this);
        layout_date.setOnClickListener(this);
        layout_admin.setOnClickListener(this);
        layout_playBook.setOnClickListener(this);
    }

    /**
     * Without a network no request is made, so the screen keeps its layout defaults and only a
     * toast is shown.
     */
    private void initData() {
        if (CheckUtil.isNetworkConnected()) {
            downloadData();
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the model onto the views. The logo is requested only for a non-empty URL, with
     * Picasso's disk caching off so a replaced logo at the same URL is fetched again. A failed
     * load shows the default team logo.
     */
    private void loadData() {
        tvName.setText(footballTeam.getName());
        tvSummary.setText(footballTeam.getSummary());
        tvPlace.setText(footballTeam.getPlaceInfo());
        tvCreateYear.setText(footballTeam.getCreatedYear());
        if (footballTeam.getLogoUrl().length() > 0) {
            Picasso.with(getContext()).load(footballTeam.getLogoUrl())
                    .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                    .error(R.drawable.default_team_logo).into(ivLogo);
        }
    }

    /**
     * Runs the request off the main thread, because Android does not allow network I/O there, and
     * passes the result back through handler. The team id comes from the "tid" extra of the Intent
     * that opened this screen.
     */
    public void downloadData() {
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    json = HttpApi.readJson("action=getData&type=footballTeam&tid=" + getIntent().getStringExtra("tid"));
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // A reply that is not a JSON object throws here. Like any network error, it is
                    // logged and shown as an error.
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    // The message is built on the worker thread and handled later on the main
                    // thread, where the views may be touched.
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = DOWNLOAD_DATA;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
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

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * update views and the HUD. A download reply whose status is not "ok" is dropped without any
     * message to the user.
     */
    Handler handler = new Handler() {
        private JSONObject json, post;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_DATA:
                    json = (JSONObject) msg.obj;
                    if (json.optString("status").equals("ok")) {
                        post = json.optJSONObject("posts");
                        jsonAnalysis(post);
                    }
                    break;
                case DISBAND_TEAM:
                    json = (JSONObject) msg.obj;
                    // Maps the disband status to a HUD message; for example "limit" is shown as a
                    // wrong-password error. Only "ok" sets the dismiss listener, so finish() runs
                    // once the success HUD goes away.
                    switch (json.optString("status")) {
                        case "ok":
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    finish();
                                }
                            });
                            hud.showSuccessWithStatus(getString(R.string.toast_disband_team_success));
                            break;
                        case "limit":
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

    /**
     * Reads each field with optString, which returns an empty string for a missing key. For
     * example, a reply without logoUrl leaves the logo view untouched in loadData. The views are
     * refreshed at the end.
     */
    private void jsonAnalysis(JSONObject json) {
        footballTeam.setName(json.optString("name"));
        footballTeam.setTid(json.optString("id"));
        footballTeam.setCreatedYear(json.optString("createdYear"));
        footballTeam.setArea(json.optString("area"));
        footballTeam.setCity(json.optString("city"));
        footballTeam.setPlace(json.optString("place"));
        footballTeam.setDateline(json.optString("dateline"));
        footballTeam.setSummary(json.optString("summary"));
        footballTeam.setUid(json.optString("uid"));
        footballTeam.setLogoUrl(json.optString("logoUrl"));
        loadData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every editor gets the same tid. Only the logo, name, year, place and summary editors use a
        // request code and report back through onActivityResult. The rest are started without a
        // result.
        switch (v.getId()) {
            case R.id.summary:
                startActivityForResult(new Intent(this, SummaryChange.class).putExtra("tid", getIntent().getStringExtra("tid")), 4);
                break;
            case R.id.team_logo:
                startActivityForResult(new Intent(this, LogoChange.class).putExtra("url", footballTeam.getLogoUrl()).putExtra("tid", getIntent().getStringExtra("tid")), 0);
                break;
            case R.id.team_name:
                startActivityForResult(new Intent(this, NameChange.class).putExtra("tid", getIntent().getStringExtra("tid")), 1);
                break;
            case R.id.team_year:
                startActivityForResult(new Intent(this, CreateYearChange.class).putExtra("tid", getIntent().getStringExtra("tid")), 2);
                break;
            case R.id.team_place:
                startActivityForResult(new Intent(this, PlaceChange.class).putExtra("tid", getIntent().getStringExtra("tid")), 3);
                break;
            case R.id.team_album:
                startActivity(new Intent(this, AlbumChange.class).putExtra("tid", getIntent().getStringExtra("tid")));
                break;
            case R.id.team_player:
                startActivity(new Intent(this, PlayerChange.class).putExtra("tid", getIntent().getStringExtra("tid")));
                break;
            case R.id.team_admin_player:
                startActivity(new Intent(this, Adminchange.class).putExtra("tid", getIntent().getStringExtra("tid")));
                break;
            case R.id.team_playbook_player:
                startActivity(new Intent(this, PlayBookChange.class).putExtra("tid", getIntent().getStringExtra("tid")));
                break;
            // The date manager also receives type "noteamUser" besides the team id.
            case R.id.team_date_manage:
                startActivity(new Intent(this, DateChange.class).putExtra("tid", getIntent().getStringExtra("tid")).putExtra("type", "noteamUser"));
                break;
        }
    }

    /**
     * Switches on the result code the editor set, not on the request code. Codes 0 to 4 stand for
     * logo, name, year, place and summary, the same numbers onClick passes as request codes. For
     * example, an editor that returns result code 2 with a "result" extra of "2015" sets the year
     * text to 2015.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && !"".equals(data)) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                case 0:
                    // No URL is read from the result. The stored URL is loaded again with both
                    // memory and disk caching off, so Picasso fetches whatever image is now stored
                    // at that address.
                    if (footballTeam.getLogoUrl().length() > 0) {
                        Picasso.with(getContext()).load(footballTeam.getLogoUrl())
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                                .error(R.drawable.default_team_logo).into(ivLogo);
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
     * Writes one column value into every row of the local footballTeam table, because no where
     * clause is given. It then closes the database and helper and broadcasts so that listeners for
     * "updateUserInfo" can refresh.
     */
    private void updateSqlite(String key, String values) {
        DatabaseHelper databaseHelper = new DatabaseHelper(App.getContext(), "footballTeam", null, AppUtil.getVersionCode());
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
        // Sent as an ordered broadcast with no receiver permission, so every receiver registered
        // for the action gets it, one after another by priority.
        getContext().sendOrderedBroadcast(intent, null);
    }

    /**
     * Each value is URL-encoded as UTF-8 so that characters such as & or = in the password cannot
     * split the query string. The reply reaches handler as DISBAND_TEAM. Any exception, including
     * a reply that is not a JSON object, replaces the mask with the error HUD.
     */
    private void disbandTeam(final String tid, final String uid, final String token, final String password) {
        if (CheckUtil.isNetworkConnected()) {
            // The BlackCancel mask is shown before the thread starts and stays up until the
            // DISBAND_TEAM reply or a failed request swaps it for a status HUD.
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            new Thread(new Runnable() {
                String inUid, inTid, inToken, inPassword, text;
                JSONTokener jsonTokener;
                JSONObject json;
                Message msg;

                @Override
                public void run() {
                    try {
                        inUid = URLEncoder.encode(uid, "UTF-8");
                        inTid = URLEncoder.encode(tid, "UTF-8");
                        inToken = URLEncoder.encode(token, "UTF-8");
                        inPassword = URLEncoder.encode(password, "UTF-8");
                        text = HttpApi.readJson("action=remove&type=team&uid=" + inUid + "&targetTeamId=" + inTid + "&token=" + inToken + "&password=" + inPassword);
                        jsonTokener = new JSONTokener(text);
                        json = (JSONObject) jsonTokener.nextValue();
                        msg = new Message();
                        msg.obj = json;
                        msg.what = DISBAND_TEAM;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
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

    /**
     * Builds a confirmation dialog with a password field added as an extra view. The margins are
     * multiples of App.getDensity(), so they scale with the screen; at a density of 3, the side
     * margins are 30 pixels and the bottom margin is 15.
     */
    private void openAlert() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        final EditText tvPassword = new EditText(getContext());
        tvPassword.setHint(R.string.hint_password);
        tvPassword.setBackgroundResource(R.drawable.edit_text_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 10 * App.getDensity();
        lp.rightMargin = 10 * App.getDensity();
        lp.bottomMargin = 5 * App.getDensity();
        tvPassword.setLayoutParams(lp);

        tvPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        alertViewExt = new AlertView(getString(R.string.toast_disband_team_hint_title),
                getString(R.string.toast_disband_team_hint_content), getString(R.string.action_cancel), new String[]{getString(R.string.action_ok)}, null, getContext(),
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only position 0, the single entry in the others array, does anything. It first
                // hides the keyboard, then passes the current user's uid and token and the typed
                // password to disbandTeam.
                switch (position) {
                    case 0:
                        imm.hideSoftInputFromWindow(tvPassword.getWindowToken(), 0);
                        String uid = App.currentUser.getUid();
                        String tid = getIntent().getStringExtra("tid");
                        String token = App.currentUser.getToken();
                        String password = tvPassword.getText().toString();
                        disbandTeam(tid, uid, token, password);
                        break;
                }
            }
        });

        // Lift the dialog while the soft keyboard is shown for the password field
        tvPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Focus alone is not enough: the margin becomes 120 only while imm also reports
                // itself active, and losing focus resets it to 0.
                boolean isOpen = imm.isActive();
                alertViewExt.setMarginBottom(isOpen && focus ? 120 : 0);
            }
        });

        alertViewExt.addExtView(tvPassword);
        alertViewExt.show();
    }
}
