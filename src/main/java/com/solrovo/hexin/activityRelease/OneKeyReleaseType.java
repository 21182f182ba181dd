/*
 * Shows three release types and checks with the server whether the current user may publish the
 * chosen one before returning it. A tap maps the list position to a type string and starts a
 * background thread. That thread calls HttpApi.readJson with the type, token and uid and posts the
 * parsed JSON to a main-thread Handler. The handler acts on the "status" field: "ok" returns the
 * type with result code 1, "maxLimit" shows a once-per-day notice, and "limit" triggers re-login.
 * The type and selectedPosition fields are set on the tap and read later in the handler.
 */
package com.solrovo.hexin.activityRelease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.HUD;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OneKeyReleaseType extends TitleBarActivity {

    private ListView listView;

    /**
     * The order matters because positions 0, 1 and 2 map to "match", "user" and "team" in the
     * click switch.
     */
    private String[] listData = new String[]{"约战", "寻组织", "招队员"};

    private HUD hud;
    /**
     * Set on each tap and read in the handler, which may rewrite it to "matchRelease".
     */
    private String type;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择类型");
        hud = new HUD(this);
        setView(R.layout.one_key_release_type);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, listData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        type = "match";
                        break;
                    case 1:
                        type = "user";
                        break;
                    case 2:
                        type = "team";
                        break;
                }
                // Remembered so the "maxLimit" message can name the chosen item.
                selectedPosition = position;
                check(type);
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void check(final String type) {
        // A black mask blocks further taps while the request runs.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            String jsonText;
            JSONTokener jsonTokener;
            JSONObject json;
            Message msg;

            @Override
            public void run() {
                try {
                    String uid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    // The network call runs off the main thread, because Android forbids network
                    // access there.
                    jsonText = HttpApi.readJson("action=check&type=oneKeyRelease&oneKeyType=" + type + "&token=" + token + "&uid=" + uid);
                    Log.i("123", jsonText);
                    jsonTokener = new JSONTokener(jsonText);
                    // A reply that is not a JSON object fails the cast and lands in the catch
                    // block.
                    json = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = json;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("json", String.valueOf(jsonText));
                    // Posted through the handler so the HUD is updated on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread.
     */
    protected Handler handler = new Handler() {
        private JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            data = (JSONObject) msg.obj;
            // optString gives "" when "status" is missing, which matches no case.
            switch (data.optString("status")) {
                case "ok":
                    hud.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // "match" becomes "matchRelease" so that OneKeyRelease opens MatchRelease.
                    if (type.equals("match")) {
                        type = "matchRelease";
                    }
                    bundle.putString("releaseType", type);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                    break;
                case "maxLimit":
                    hud.showInfoWithStatus(listData[selectedPosition] + ",一天只能发布一条");
                    break;
                case "limit":
                    hud.dismiss();
                    // Dismisses the HUD before handing off to Action.reLogin.
                    Action.reLogin();
            }
        }

    };

}
