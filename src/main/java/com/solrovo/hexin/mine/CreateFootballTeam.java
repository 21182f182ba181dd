/*
 * Creates a team from a form. onAction checks the network and the name, builds a setData query
 * from the current user's uid and token plus the URL-encoded fields, shows a blocking HUD and runs
 * HttpApi.readJson on a new thread. That thread posts the parsed JSON, or an empty object on any
 * failure, to handler. handler was created on the main thread and turns the "status" field into a
 * HUD outcome. Only "ok" closes the screen, and it does so once the success HUD is dismissed;
 * every other status leaves the form open so it can be sent again.
 */
package com.solrovo.hexin.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Creates a team captained by the current user (setData/team): name, founding year, city,
 * district, home ground and summary. MyTeamActivity checks the team limits before opening it.
 */
public class CreateFootballTeam extends TitleBarActivity {

    private EditText etName, etYear, etCity, etArea, etPlace, etSummary;
    private HUD hud;

    /**
     * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
     * on the main thread and can touch the HUD.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // optString gives "" when there is no status field, so the empty object built after a
            // failure falls into the default branch.
            switch (((JSONObject) msg.obj).optString("status")) {
                case "ok":
                    // Sends the updateUserLoginStatus action so that receivers registered for it
                    // can reload user data after the new team is created.
                    sendBroadcast(new Intent("updateUserLoginStatus"));
                    // The dismiss listener is set before the HUD is shown, so finish runs when the
                    // success message goes away.
                    hud.setOnDismissListener(new HUD.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
                    hud.showSuccessWithStatus("球队创建成功");
                    break;
                case "overflow":
                    hud.showErrorWithStatus("已达到可创建球队的上限");
                    break;
                case "limit":
                    hud.dismiss();
                    // The "limit" status hides the HUD and hands control to Action.reLogin.
                    Action.reLogin();
                    break;
                default:
                    hud.showErrorWithStatus(getString(R.string.toast_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_create_football_team);
        setTitle("创建球队");
        setActionEnable(true);
        setActionType(ActionType.save);
        hud = new HUD(this);
        etName = (EditText) findViewById(R.id.et_create_team_name);
        etYear = (EditText) findViewById(R.id.et_create_team_year);
        etCity = (EditText) findViewById(R.id.et_create_team_city);
        etArea = (EditText) findViewById(R.id.et_create_team_area);
        etPlace = (EditText) findViewById(R.id.et_create_team_place);
        etSummary = (EditText) findViewById(R.id.et_create_team_summary);
    }

    @Override
    protected void onAction() {
        if (!CheckUtil.isNetworkConnected()) {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
            return;
        }
        // text() trims before encoding, so a name made only of spaces counts as empty here.
        if (text(etName).isEmpty()) {
            hud.showInfoWithStatus("请输入球队名称");
            return;
        }
        // Every form value goes through text(), so a "&" or "=" typed by the user is sent as %26
        // or %3D and cannot split the query. The uid and token are inserted as they are.
        final String query = "action=setData&type=team&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken()
                + "&name=" + text(etName) + "&createdYear=" + text(etYear) + "&city=" + text(etCity)
                + "&area=" + text(etArea) + "&place=" + text(etPlace) + "&summary=" + text(etSummary);
        // A masked HUD covers the screen while the request runs.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    // Any exception, whether from the network, a null response or bad JSON, leads
                    // to an empty JSON object, which the handler reports as a general error.
                    json = new JSONObject(HttpApi.readJson(query));
                } catch (Exception e) {
                    e.printStackTrace();
                    json = new JSONObject();
                }
                // handleMessage reads only msg.obj, so the what value 0 carries no meaning.
                handler.sendMessage(handler.obtainMessage(0, json));
            }
        }).start();
    }

    /** The trimmed, URL-encoded text of a field. */
    private static String text(EditText editText) {
        try {
            // Trimming happens before encoding, so "  FC A&B " becomes "FC+A%26B". UTF-8 is always
            // available in Java, so the empty-string fallback is not expected to be reached.
            return URLEncoder.encode(editText.getText().toString().trim(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
