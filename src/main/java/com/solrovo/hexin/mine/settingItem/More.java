/*
 * Shows the installed version and asks the server whether a newer one exists, both when the screen
 * opens and when the renew button is tapped. Each check runs on its own thread and hands the JSON
 * reply to a main-thread Handler, which passes it to status. A status of "ok" opens a dialog whose
 * confirm button sends the download URL to the system; "empty" reports that the app is up to date.
 * The agreement link opens the user-agreement screen.
 */
package com.solrovo.hexin.mine.settingItem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.UserAgreement;
import com.solrovo.hexin.util.AppUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class More extends TitleBarActivity {

    private Button btnRenew;

    private LinearLayout linFunction;

    private LinearLayout linService;

    private LinearLayout linWebSite;

    private TextView tvAgreement;

    private TextView tvNew;

    private TextView tvVersion;

    /**
     * Read once in onCreate; it is both shown and sent with every version query.
     */
    private String version;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            status((JSONObject) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        version = AppUtil.getVersion();
        setView(R.layout.more);

        tvNew = (TextView) findViewById(R.id.new_version);
        btnRenew = (Button) findViewById(R.id.btn_renew);
        linFunction = (LinearLayout) findViewById(R.id.function_area);
        linService = (LinearLayout) findViewById(R.id.service_area);
        linWebSite = (LinearLayout) findViewById(R.id.website_area);
        tvVersion = (TextView) findViewById(R.id.version);
        tvAgreement = (TextView) findViewById(R.id.user_agreement);

        // The activity's own onClick receives these clicks.
        btnRenew.setOnClickListener(this);
        linService.setOnClickListener(this);
        linWebSite.setOnClickListener(this);
        linFunction.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

        //隐藏功能区
        linFunction.setVisibility(View.GONE);

        tvVersion.setText("当前版本:" + version);
        setTitle("软件更新");

        // A check runs automatically every time the screen is created.
        queryAppVersion();
    }

    @Override
    public void onClick(View v) {
        // Calls the base class first so its title-bar click handling still runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_renew:
                // Each tap starts another request thread; the handler processes replies in the
                // order they arrive.
                queryAppVersion();
                break;
            case R.id.user_agreement:
                startActivity(new Intent(getContext(), UserAgreement.class));
            default:
                break;
        }
    }

    /**
     * Handler有序队列机制 服务器检查app版本信息
     */
    private void queryAppVersion() {
        new Thread(new Runnable() {
            String json;
            JSONTokener jsonTokener;
            JSONObject jsonObject;
            Message msg;

            @Override
            public void run() {
                try {
                    // The server is given the installed version, and its status field decides what
                    // status shows.
                    json = HttpApi.readJson("action=getData&type=appVersion&version=" + version);
                    jsonTokener = new JSONTokener(json);
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = jsonObject;
                    // On failure only an error notice is posted, so the version text keeps its previous value.
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // post runs the error notice on the main thread, which building a HUD
                    // requires.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new SVProgressHUD(getContext()).showErrorWithStatus("检查更新失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void status(JSONObject json) {
        // Statuses other than "ok" and "empty" fall to the default branch, so nothing changes on
        // screen.
        String status = json.optString("status");
        JSONObject object;
        switch (status) {
            case "ok":
                object = json.optJSONObject("posts");
                // Both the dialog and the label read the version string from the "posts" object.
                showDialog(object.optString("version"), object.optString("url"));
                tvNew.setText("最新版本:" + object.optString("version"));
                break;
            case "empty":
                new SVProgressHUD(getContext()).showSuccessWithStatus("当前已是最新版本");
                tvNew.setText("已经是最新版本");
                break;
            default:
                break;
        }
    }

    private void showDialog(String v, final String url) {
        new AlertView("发现新版本", "足球核心新版:" + v + " , 是否下载", "取消", new String[]{"确定"},
                null, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The code treats position 0, the single entry in the others array, as
                // confirmation; cancel does nothing.
                switch (position) {
                    case 0:
                        openUrl(url);
                        break;

                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * 打开下载链接
     *
     * @param fileUrl 文件地址
     */
    private void openUrl(String fileUrl) {

        //交由系统打开链接
        Uri uri = Uri.parse(fileUrl);
        // ACTION_VIEW leaves it to the system to pick an app, such as a browser, to open the
        // download link.
        Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(downloadIntent);
    }

}
