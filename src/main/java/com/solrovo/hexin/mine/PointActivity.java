/*
 * Shows the current user's score, a paged history of score changes and a bottom dialog for buying
 * score packs. downloadData and indata run on worker threads and report back by posting Message
 * objects to handler. On the main thread, handler appends rows, stops the refresh spinner, fills
 * in the score and phone, or shows the login dialog. The paging fields pageCurrent, pages,
 * loadMorePending and generation are shared by the scroll listener, the pull-to-refresh listener
 * and handler. Tapping a pack tile sets privce, type and num, which the pay button passes to
 * PayActicity.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.adapter.AetailsListAdapter;
import com.solrovo.hexin.mine.entity.Aetails;
import com.solrovo.hexin.util.BlurImage;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//积分
public class PointActivity extends Activity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Total page count from the last successful history reply. It starts at 0, so scrolling loads
     * no further page until page 1 has arrived.
     */
    private int pages = 0;
    /**
     * 1-based page number sent with the next history request. It is raised before each load-more
     * and set back to 1 on refresh.
     */
    private int pageCurrent = 1;
    /**
     * True from the moment a delayed load-more is scheduled until its runnable runs. This keeps
     * repeated idle events at the bottom from queueing several requests.
     */
    private boolean loadMorePending = false;
    // Raised on every reload from page 1; replies asked for before it are dropped.
    private int generation = 0;

    private ListView listView;
    private AetailsListAdapter adapter;
    /**
     * Backing list shared with adapter. It is changed only on the main thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<Aetails> listData = new ArrayList<>();

    /**
     * point and phone are written by indata's worker thread and read by handler for message 3 and
     * by showaddDialog.
     */
    private String point;
    private String phone;

    private HUD hud;

    private TextView tvPoint, tvUsername;
    private Button btnAdd;
    private ImageView imBack, ivVip, avatar_background;
    /**
     * Dialog views are (re)assigned each time showaddDialog runs. onClick and bianshe use them, so
     * they are usable only after the dialog has been opened once.
     */
    TextView tv100, tv300, tv600, tv1000, tv5000, tv10000, tvYuanjia, tvZhekou, tvMoney;
    TextView tvPhone;
    LinearLayout ll100, ll300, ll600, ll1000, ll5000, ll10000, llyuanjia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        hud = new HUD(this);
        initUI();
    }

    private void initUI() {
        listView = (ListView) findViewById(R.id.list_point_content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.point_refresh_layout);
        avatar_background = (ImageView) findViewById(R.id.iv_point_bmg);
        tvPoint = (TextView) findViewById(R.id.tv_point_point);
        tvUsername = (TextView) findViewById(R.id.tv_point_username);
        ivVip = (ImageView) findViewById(R.id.iv_vip_point);
        btnAdd = (Button) findViewById(R.id.btn_point_add);
        imBack = (ImageView) findViewById(R.id.iv_back_point);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //添加
                showaddDialog();
            }
        });
        // A vip value of "0" hides the badge; any other value keeps the badge and paints the name
        // red.
        if (App.currentUser.getVip().equals("0")) {
            ivVip.setVisibility(View.GONE);
        } else {
            tvUsername.setTextColor(Color.RED);
        }
        tvUsername.setText(App.currentUser.getUsername());
        // Memory and network caching are turned off so the avatar is fetched fresh; target then
        // blurs it into the header background.
        Picasso.with(this)
                .load(App.currentUser.getAvatarUrl())
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                .into(target);

        adapter = new AetailsListAdapter(this, listData);
        listView.setAdapter(adapter);

        // The footer counts toward getCount. For example, 10 rows plus the footer give a count of
        // 11, so the bottom check below passes only when position 10, the footer, is visible.
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: // 列表静止状态
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {   // 是否滚动到底部
                            // The next page is requested only while pageCurrent is below pages
                            // and no request is waiting. Once pages is reached, scrolling to the
                            // bottom loads nothing more.
                            if (!loadMorePending && pageCurrent < pages) {
                                loadMorePending = true;
                                // The generation is captured now, so a pull-to-refresh during the
                                // 2-second delay makes the runnable return without paging. The
                                // refresh has already cleared loadMorePending itself.
                                final int gen = generation;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gen != generation) {
                                            return;
                                        }
                                        loadMorePending = false;
                                        // With pages 3 and pageCurrent 1, two load-mores fetch
                                        // pages 2 and 3; after that pageCurrent equals pages and
                                        // scrolling stops requesting.
                                        pageCurrent = pageCurrent + 1;
                                        downloadData();
                                    }
                                }, 2000);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItemm, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the list and paging state are left untouched and only the
                // spinner is stopped.
                if (CheckUtil.isNetworkConnected()) {
                    // Bumping generation first makes handler drop page replies and delayed
                    // load-mores still in flight from before this refresh. Without it, old pages
                    // would be appended after the new page 1.
                    generation++;
                    loadMorePending = false;
                    // Removing the list from itself empties it; adapter keeps the same list
                    // object.
                    listData.removeAll(listData);
                    adapter.notifyDataSetChanged();
                    pageCurrent = 1;
                    downloadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(PointActivity.this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First load of page 1 at generation 0, plus the score and phone fetch.
        downloadData();
        indata();
    }

    /**
     * Fetches one page of the score in/out history on a worker thread and hands the rows to
     * handler. It reports back through handler: arg1 1 means the rows are in obj, 2 means the
     * request failed, and 101 means the server answered with status "limit". The HUD shown here
     * is dismissed by any handler message.
     */
    private void downloadData() {
        // No matching dismiss exists on this path: whichever message handler gets next dismisses
        // this HUD.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // Captured on the main thread before the worker starts, so the reply is tagged with the
        // generation that was current when the request was made.
        final int gen = generation;
        new Thread(new Runnable() {
            String json = new String();

            @Override
            public void run() {
                try {
                    // pageCurrent and the user's uid and token are read when the worker runs and
                    // are joined into the query string unescaped.
                    json = HttpApi.readJson("action=getData&type=" +
                            "scoreInOut&page=" + pageCurrent + "&uid=" + App.currentUser.getUid() +
                            "&token=" + App.currentUser.getToken());
                    try {
                        JSONObject js = new JSONObject(json);
                        // A "limit" reply sends arg1 101 with no generation in arg2. pages and the
                        // list are left as they were.
                        if (js.optString("status").equals("limit")) {
                            Message mes = new Message();
                            mes.arg1 = 101;
                            handler.sendMessage(mes);
                        } else {
                            // pages is written here on the worker thread, for every non-limit
                            // reply that has a page object.
                            pages = js.getJSONObject("page").getInt("pages");

                            JSONArray ja = js.getJSONArray("posts");
                            List<Aetails> rows = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject js2 = ja.getJSONObject(i);
                                Aetails aetails = new Aetails();
                                // The sign is made explicit: "-3" is kept as is and "5" becomes
                                // "+5". An empty score string makes substring throw, and the whole
                                // page is reported as failure 2.
                                if (js2.getString("score").substring(0, 1).equals("-")) {
                                    aetails.setMonry(js2.getString("score"));
                                } else {
                                    aetails.setMonry("+" + js2.getString("score"));
                                }
                                aetails.setTime(js2.getString("dateline"));
                                aetails.setType(js2.getString("summary"));
                                rows.add(aetails);
                            }
                            Message m = new Message();
                            m.arg1 = 1;
                            m.arg2 = gen;
                            // Rows are built in a fresh list and handed over in obj, so listData
                            // itself is touched only on the main thread.
                            m.obj = rows;
                            handler.sendMessage(m);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // obtainMessage(what, arg1, arg2) puts 2 in arg1 and the request's
                        // generation in arg2, matching handler's failure case.
                        handler.obtainMessage(0, 2, gen).sendToTarget();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    handler.obtainMessage(0, 2, gen).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(0, 2, gen).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread and dispatches on arg1. 1 means a list page is ready, 2 means a list
     * request failed, 3 means the score and phone are loaded, and 101 means the server returned
     * "limit". Every message dismisses the HUD first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hud.dismiss();
            switch (msg.arg1) {
                case 1:
                    // A page from an earlier generation is discarded. The spinner is left running
                    // because the newer request will stop it.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    listData.addAll((List<Aetails>) msg.obj);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 2:
                    // A failure from an earlier generation is ignored for the same reason as a
                    // stale page.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 3:
                    // tvPhone stays null until the purchase dialog has been opened once.
                    if (tvPhone != null) {
                        tvPhone.setText(phone);
                    }
                    tvPoint.setText(point);
                    break;
                // Limit replies carry no generation, so the login dialog shows even for a request
                // made before a refresh.
                case 101:
                    showlogindialog();
                    break;
            }
        }
    };

    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The blurred avatar is applied only while a network is connected; otherwise the
            // header keeps its layout image.
            if (CheckUtil.isNetworkConnected()) {
                avatar_background.setImageDrawable(BlurImage.BlurImages(bitmap, PointActivity.this));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onResume() {//返回页面时重新加载积分
        super.onResume();
        indata();
    }

    AlertDialog log;//添加积分弹窗

    /**
     * Builds a new dialog on every call and rebinds all the tile and price views to it. The
     * selection is reset to the 100 pack.
     */
    private void showaddDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_point_add, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        log = builder.setView(dialogView).create();
        Window window = log.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getAttributes();
        // With bottom gravity, this padding and a width set to the display width make the dialog
        // span the bottom of the screen.
        window.getDecorView().setPadding(10, 50, 10, 0);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = log.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        window.setAttributes(p);
        log.show();
        tv100 = (TextView) dialogView.findViewById(R.id.tv_point_100);
        tv300 = (TextView) dialogView.findViewById(R.id.tv_point_300);
        tv600 = (TextView) dialogView.findViewById(R.id.tv_point_600);
        tv1000 = (TextView) dialogView.findViewById(R.id.tv_point_1000);
        tv5000 = (TextView) dialogView.findViewById(R.id.tv_point_5000);
        tv10000 = (TextView) dialogView.findViewById(R.id.tv_point_10000);
        tvYuanjia = (TextView) dialogView.findViewById(R.id.tv_yuanjia_point);
        tvZhekou = (TextView) dialogView.findViewById(R.id.tv_zhekou_point);
        tvMoney = (TextView) dialogView.findViewById(R.id.tv_point_money);
        tvPhone = (TextView) dialogView.findViewById(R.id.tv_phone);
        // phone may still be null if indata has not returned yet; message 3 then fills tvPhone
        // when it arrives.
        tvPhone.setText(phone);

        ll100 = (LinearLayout) dialogView.findViewById(R.id.ll_point_100);
        ll300 = (LinearLayout) dialogView.findViewById(R.id.ll_point_300);
        ll600 = (LinearLayout) dialogView.findViewById(R.id.ll_point_600);
        ll1000 = (LinearLayout) dialogView.findViewById(R.id.ll_point_1000);
        ll5000 = (LinearLayout) dialogView.findViewById(R.id.ll_point_5000);
        ll10000 = (LinearLayout) dialogView.findViewById(R.id.ll_point_10000);
        llyuanjia = (LinearLayout) dialogView.findViewById(R.id.ll_dazhe_point);

        TextView btnNo = (TextView) dialogView.findViewById(R.id.tv_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.dismiss();
            }
        });

        Button btn = (Button) dialogView.findViewById(R.id.btn_point_pay);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are read from the fields at click time, so they reflect the last tile
                // tapped, or the 100 pack if none was tapped.
                Intent intent = new Intent(PointActivity.this, PayActicity.class);
                intent.putExtra("buyType", "0");
                intent.putExtra("type", type);
                intent.putExtra("privce", privce);
                intent.putExtra("num", num);
                log.dismiss();
                startActivity(intent);
            }
        });
        // These match the field initialisers, so every opening of the dialog starts from the 100
        // pack even if another tile was chosen last time.
        privce = "10.0";
        type = "100积分";
        num = "100";
        tvMoney.setText(privce);
        tv100.setOnClickListener(this);
        tv300.setOnClickListener(this);
        tv600.setOnClickListener(this);
        tv1000.setOnClickListener(this);
        tv5000.setOnClickListener(this);
        tv10000.setOnClickListener(this);
    }

    /**
     * The current pack selection: price, label and score count, all kept as strings and sent as
     * they are to PayActicity.
     */
    String privce = "10.0";
    String type = "100积分";
    String num = "100";

    /**
     * Handles the six pack tiles. The original-price row is shown first for the discounted packs.
     * The 100 pack hides it again with INVISIBLE, which keeps its space. For example, the 1000
     * tile shows original price 100 with "9.0折", and 100 × 0.9 gives the 90.0 charged.
     */
    @Override
    public void onClick(View v) {
        llyuanjia.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.tv_point_100:
                bianshe(tv100, ll100);
                privce = "10.0";
                type = "100积分";
                num = "100";
                tvMoney.setText(privce);
                llyuanjia.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_point_300:
                bianshe(tv300, ll300);
                type = "300积分";
                num = "300";
                privce = "29.4";
                tvMoney.setText(privce);
                tvZhekou.setText("9.8折");
                tvYuanjia.setText("30");
                break;
            case R.id.tv_point_600:
                bianshe(tv600, ll600);
                type = "500积分";
                privce = "47.5";
                num = "500";
                tvMoney.setText(privce);
                tvZhekou.setText("9.5折");
                tvYuanjia.setText("50");
                break;
            case R.id.tv_point_1000:
                bianshe(tv1000, ll1000);
                privce = "90.0";
                type = "1000积分";
                num = "1000";
                tvMoney.setText(privce);
                tvZhekou.setText("9.0折");
                tvYuanjia.setText("100");
                break;
            case R.id.tv_point_5000:
                bianshe(tv5000, ll5000);
                type = "5000积分";
                privce = "440.0";
                num = "5000";
                tvMoney.setText(privce);
                tvZhekou.setText("8.8折");
                tvYuanjia.setText("500");
                break;
            case R.id.tv_point_10000:
                bianshe(tv10000, ll10000);
                type = "10000积分";
                num = "10000";
                privce = "850.0";
                tvMoney.setText(privce);
                tvZhekou.setText("8.5折");
                tvYuanjia.setText("1000");
                break;
        }
    }

    /**
     * Every tile is first reset to black text on split_color, and then only the chosen tile and
     * its layout get huang_normal. Resetting first is what clears the previous highlight.
     */
    private void bianshe(TextView tv, LinearLayout ll) {
        tv100.setTextColor(getResources().getColor(R.color.black));
        tv300.setTextColor(getResources().getColor(R.color.black));
        tv600.setTextColor(getResources().getColor(R.color.black));
        tv1000.setTextColor(getResources().getColor(R.color.black));
        tv5000.setTextColor(getResources().getColor(R.color.black));
        tv10000.setTextColor(getResources().getColor(R.color.black));
        ll100.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll300.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll600.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll1000.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll5000.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll10000.setBackgroundColor(getResources().getColor(R.color.split_color));
        tv.setTextColor(getResources().getColor(R.color.huang_normal));
        ll.setBackgroundColor(getResources().getColor(R.color.huang_normal));
    }

    /**
     * Fetches the user's own data on a worker thread and stores score and mobile in point and
     * phone. It also copies the mobile into App.currentUser, then sends message 3.
     */
    private void indata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=" +
                            "selfData&uid=" + uid + "&token=" + token);
                    // A missing posts, score or mobile key throws into the catch below. Then point
                    // and phone keep their old values and no message is sent.
                    JSONObject js = new JSONObject(json);
                    point = js.getJSONObject("posts").getString("score");
                    Log.i("123", point);
                    phone = js.getJSONObject("posts").getString("mobile");
                    Log.i("123", phone);
                    App.currentUser.setMobile(phone);
                    Message mse = new Message();
                    mse.arg1 = 3;
                    handler.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows the login prompt, building its view only once and reusing it. Both buttons close the
     * prompt and finish this screen; the OK button opens Login first.
     */
    private void showlogindialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (loginDialogView == null) {
            loginDialogView = layoutInflater.inflate(R.layout.dialog_no_login, null);
            TextView tvOK = (TextView) loginDialogView.findViewById(R.id.tv_nologin_ok);
            TextView tvNO = (TextView) loginDialogView.findViewById(R.id.tv_nologin_no);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PointActivity.this, Login.class));
                    log2.dismiss();
                    finish();
                }
            });
            tvNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log2.dismiss();
                    finish();
                }
            });
        }
        // The builder is only used when log2 is still null, so the first dialog created is shown
        // again on later calls.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (log2 == null) {
            log2 = builder.setView(loginDialogView).create();
        }
        log2.show();
    }

    /**
     * Cached login prompt view and dialog, created on the first limit reply.
     */
    View loginDialogView;
    AlertDialog log2;
}
