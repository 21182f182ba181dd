/*
 * Shows the signed-in user's membership page: name, expiry date, a blurred copy of the avatar as a
 * backdrop, and a paged list of membership payment records fetched from the server. Background
 * threads read JSON through HttpApi and post results to the handler, which applies them to the
 * list and views on the main thread; a message's arg1 picks the case and arg2 carries the reload
 * generation. Pull-to-refresh restarts at page 1, and resting on the list footer loads the next
 * page after a short delay. A bottom dialog offers 1, 3, 6 or 12 month plans and hands the chosen
 * type, price and count to PayActicity, while a "limit" status opens a dialog that leads to Login
 * or closes the page.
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
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Acts as the click listener for the four plan options in the renewal dialog, so onClick below
 * only sees those views.
 */
public class VipActivity extends Activity implements View.OnClickListener {

    private ImageView imBack, ivVip, avatar_background;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView tvVipTime, tvUsername;
    private Button btnAdd;
    /**
     * Total page count from the latest page reply; it stays 0 until a reply arrives, so the scroll
     * listener asks for no further page before then.
     */
    private int pages = 0;
    /**
     * Page number sent with the next payLog request; starts at 1 and is set back to 1 on refresh.
     */
    private int pageCurrent = 1;
    // Raised on every reload from page 1; replies asked for before it are dropped.
    private int generation = 0;

    /**
     * Shared with the adapter; it is only changed on the main thread, by the handler and the
     * refresh listener, and each change is followed by notifyDataSetChanged.
     */
    private List<Aetails> listData = new ArrayList<Aetails>();

    private AetailsListAdapter adapter;

    private HUD hud;

    /**
     * Created with the activity on the main thread, so its messages run there; every message
     * dismisses the HUD first, whatever its kind.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hud.dismiss();
            // arg1 codes: 1 carries a page of rows, 2 a failed load, 3 a refreshed profile, 101 a
            // "limit" reply.
            switch (msg.arg1){
                case 1:
                    // Drops replies from before the latest refresh: a page-2 request sent with
                    // generation 0 that answers after a pull-to-refresh (generation 1) would
                    // otherwise append old rows to the freshly cleared list.
                    if (msg.arg2 != generation) {
                        break;
                    }
                    // Rows are appended, not replaced, so page N follows page N-1 in the list.
                    listData.addAll((List<Aetails>) msg.obj);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 2:
                    if (msg.arg2 != generation) {
                        break;
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                case 3:
                    // VipTime was written by the indata thread before it sent this message.
                    tvVipTime.setText(VipTime);
                    break;
                case 101:
                    showlogindialog();
                    break;
            }
        }
    };

    /**
     * Picasso holds targets by weak reference, so keeping this one in a field keeps it reachable
     * while the avatar loads.
     */
    Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The blurred avatar is applied only while a network connection is reported; otherwise
            // the backdrop keeps its layout image.
            if (CheckUtil.isNetworkConnected()) {
                avatar_background.setImageDrawable(BlurImage.BlurImages(bitmap, VipActivity.this));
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // The HUD must exist before initUI, which ends by calling downloadData, and that shows it.
        hud = new HUD(this);
        initUI();
    }

    private void initUI() {
        imBack = (ImageView) findViewById(R.id.iv_vip_back);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list_vip_content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.vip_refresh_layout);
        avatar_background = (ImageView) findViewById(R.id.iv_point_bmg);
        tvVipTime = (TextView) findViewById(R.id.tv_vip_time);
        tvUsername = (TextView) findViewById(R.id.tv_vip_username);
        ivVip = (ImageView) findViewById(R.id.iv_vip_vip);
        btnAdd = (Button) findViewById(R.id.btn_vip_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showaddDialog();
            }
        });
        // A vip value of "0" hides the member icon; any other value keeps the icon and colors the
        // name red.
        if (App.currentUser.getVip().equals("0")) {
            ivVip.setVisibility(View.GONE);
        } else {
            tvUsername.setTextColor(Color.RED);
        }
        tvUsername.setText(App.currentUser.getUsername());
        // Keeps the text before the first space, so a date-and-time string shows only its date,
        // followed by the expiry suffix.
        tvVipTime.setText(App.currentUser.getVipExpireTime().split(" ")[0] + "到期");
        // Both memory and network caching are turned off, so a changed avatar is fetched again
        // each time the page opens.
        Picasso.with(this)
                .load(App.currentUser.getAvatarUrl())
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE)
                .into(target);
        adapter = new AetailsListAdapter(this, listData);
        listView.setAdapter(adapter);
        // The footer counts toward getCount, so a last visible position of getCount() - 1 below
        // means the footer is on screen.
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_footer, null), null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // The next page is requested only when scrolling stops with the footer
                        // visible and a page past the current one has been reported by the server.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (pageCurrent < pages) {
                                // The ListView is the token, so a second idle event within the
                                // delay cancels the earlier post and only one page load is
                                // scheduled; refresh uses the same object and cancels it too.
                                handler.removeCallbacksAndMessages(view);
                                // pageCurrent is raised only when the post runs, so a cancelled
                                // post never skips a page.
                                handler.postAtTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        pageCurrent += 1;
                                        downloadData();
                                    }
                                }, view, SystemClock.uptimeMillis() + 2000);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (CheckUtil.isNetworkConnected()) {
                    // Raised before the new request captures it, so any reply still in flight
                    // carries a smaller number and is ignored.
                    generation++;
                    // Cancels a next-page load that was scheduled before the reset, which would
                    // otherwise fire against the cleared list.
                    handler.removeCallbacksAndMessages(listView);
                    // Removing the list from itself empties it.
                    listData.removeAll(listData);
                    adapter.notifyDataSetChanged();
                    pageCurrent = 1;
                    downloadData();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(VipActivity.this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // First load: page 1 with generation 0.
        downloadData();
    }

    private void downloadData() {
        // Shown once per request and dismissed by whichever message the request produces,
        // including the 101 case.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // Captured on the main thread when the request starts; the handler compares it with the
        // generation current at reply time.
        final int gen = generation;
        new Thread(new Runnable() {
            String json = new String();

            @Override
            public void run() {
                try {
                    // pageCurrent is read on the background thread when the request is built.
                    json = HttpApi.readJson("action=getData" + "&type=payLog&logType=vip&page=" + pageCurrent + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                    try {
                        JSONObject js = new JSONObject(json);
                        // A "limit" status sends 101 without a generation and leaves pages and the
                        // list untouched.
                        if (js.optString("status").equals("limit")) {
                            Message mes = new Message();
                            mes.arg1 = 101;
                            handler.sendMessage(mes);
                        }else {

                            // pages is updated from every parsed reply, including one the handler
                            // later drops as stale.
                            pages = js.getJSONObject("page").getInt("pages");
                            JSONArray ja = js.getJSONArray("posts");
                            // Rows go into a new list handed over in the Message, so listData
                            // itself is only touched on the main thread.
                            List<Aetails> rows = new ArrayList<>();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject js2 = ja.getJSONObject(i);
                                Aetails aetails = new Aetails();
                                aetails.setMonry(js2.getString("amount"));
                                aetails.setTime(js2.getString("createTime"));
                                aetails.setType(js2.getString("summary"));
                                rows.add(aetails);
                            }
                            Message mes = new Message();
                            mes.obj = rows;
                            mes.arg1 = 1;
                            mes.arg2 = gen;
                            handler.sendMessage(mes);
                        };
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON, or lacks the page or posts fields,
                        // reports arg1 2 with its generation, so the spinner stops.
                        handler.obtainMessage(0, 2, gen).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.obtainMessage(0, 2, gen).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(0, 2, gen).sendToTarget();
                }
            }

        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PayActicity, so the expiry date and
        // stored mobile number reflect the latest profile.
        indata();
    }

    //会员续费
    Button btn;

    AlertDialog log;

    /**
     * Set by indata; shown in the renewal dialog and null until the first profile reply arrives.
     */
    String phone;
    TextView tv1, tv3, tv6, tv12, tvYuanjia, tvZhekou, tvMoney, tvPhone;
    LinearLayout ll1, ll3, ll6, ll12, llyuanjia;
    TextView btnNo;


    /**
     * Builds a new dialog on each call, replacing the view fields, and starts it on the 1-month
     * plan.
     */
    private void showaddDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_vip_add, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        log = builder.setView(dialogView).create();
        Window window = log.getWindow();
        window.setGravity(Gravity.BOTTOM);
        tv1 = (TextView) dialogView.findViewById(R.id.tv_vip_1);
        tv3 = (TextView) dialogView.findViewById(R.id.tv_vip_3);
        tv6 = (TextView) dialogView.findViewById(R.id.tv_vip_6);
        tv12 = (TextView) dialogView.findViewById(R.id.tv_vip_12);
        tvYuanjia = (TextView) dialogView.findViewById(R.id.tv_yuanjia_vip);
        tvZhekou = (TextView) dialogView.findViewById(R.id.tv_zhekou_vip);
        tvMoney = (TextView) dialogView.findViewById(R.id.tv_vip_money);
        tvPhone = (TextView) dialogView.findViewById(R.id.tv_phone_vip);
        ll1 = (LinearLayout) dialogView.findViewById(R.id.ll_vip_1);
        ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_vip_3);
        ll6 = (LinearLayout) dialogView.findViewById(R.id.ll_vip_6);
        ll12 = (LinearLayout) dialogView.findViewById(R.id.ll_vip_12);
        btnNo = (TextView) dialogView.findViewById(R.id.tv_no_vip);
        tvPhone.setText(phone);
        llyuanjia = (LinearLayout) dialogView.findViewById(R.id.ll_dazhe_vip);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.dismiss();

            }
        });
        tv1.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv12.setOnClickListener(this);
        btn = (Button) dialogView.findViewById(R.id.btn_vip_pay);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.id_check_vip);
        // The pay button gets a grey background and becomes clickable when the agreement box is
        // checked, and turns white and unclickable when it is cleared.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    btn.setBackgroundColor(Color.WHITE);
                    btn.setClickable(false);
                } else {
                    btn.setBackgroundColor(getResources().getColor(R.color.huise));
                    btn.setClickable(true);
                }
            }
        });
        TextView tvRead = (TextView) dialogView.findViewById(R.id.tv_Read);
        tvRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipActivity.this, ExplainActicity.class);
                intent.putExtra("url", "http://app.example/mobile/member_pay_service.html");
                intent.putExtra("title", "会员协议");
                startActivity(intent);
            }
        });
        // type, privce and num are read when the button is clicked, so they follow the last plan
        // tapped.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipActivity.this, PayActicity.class);
                intent.putExtra("buyType", "1");
                intent.putExtra("type", type);
                intent.putExtra("privce", privce);
                intent.putExtra("num", num);
                log.dismiss();
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(10, 50, 10, 0);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = log.getWindow().getAttributes();
        // The width is set after create and before show, so the dialog spans the full display
        // width.
        lp.width = display.getWidth(); //设置宽度
        window.setAttributes(lp);
        // Resets the plan fields on every opening so a reopened dialog never carries the previous
        // choice into payment.
        privce = "9.8";
        type = "1个月会员";
        num = "1";
        tvMoney.setText(privce);
        llyuanjia.setVisibility(View.INVISIBLE);
        log.show();
    }

    /**
     * Defaults match the 1-month plan that showaddDialog also sets.
     */
    String privce = "9.8", type = "1个月会员", num = "1";
    @Override
    public void onClick(View v) {
        // The original-price row is shown for every plan except 1 month, whose case hides it
        // again.
        llyuanjia.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.tv_vip_1:
                bianshe(tv1, ll1);
                privce = "9.8";
                type = "1个月会员";
                num = "1";
                tvMoney.setText(privce);
                llyuanjia.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_vip_3:
                bianshe(tv3, ll3);
                type = "3个月会员";
                num = "3";
                // Original prices are 9.8 per month: 3 × 9.8 = 29.4, and 29.4 × 0.9 = 26.46, shown
                // as 26.5.
                privce = "26.5";
                tvMoney.setText(privce);
                tvZhekou.setText("9.0折");
                tvYuanjia.setText("29.4");
                break;
            case R.id.tv_vip_6:
                bianshe(tv6, ll6);
                type = "6个月会员";
                num = "6";
                // 6 × 9.8 = 58.8, and 58.8 × 0.85 = 49.98, shown as 50.0.
                privce = "50.0";
                tvMoney.setText(privce);
                tvZhekou.setText("8.5折");
                tvYuanjia.setText("58.8");
                break;
            case R.id.tv_vip_12:
                bianshe(tv12, ll12);
                type = "12个月会员";
                num = "12";
                // 12 × 9.8 = 117.6, and 117.6 × 0.8 = 94.08, shown as 94.1.
                privce = "94.1";
                tvMoney.setText(privce);
                tvZhekou.setText("8.0折");
                tvYuanjia.setText("117.6");
                break;
        }
    }

    /**
     * Resets all four options to the plain colors, then highlights the given pair, so only one
     * option looks selected.
     */
    private void bianshe(TextView tv, LinearLayout ll) {
        tv1.setTextColor(getResources().getColor(R.color.black));
        tv3.setTextColor(getResources().getColor(R.color.black));
        tv6.setTextColor(getResources().getColor(R.color.black));
        tv12.setTextColor(getResources().getColor(R.color.black));
        ll1.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll3.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll6.setBackgroundColor(getResources().getColor(R.color.split_color));
        ll12.setBackgroundColor(getResources().getColor(R.color.split_color));
        tv.setTextColor(getResources().getColor(R.color.huang_normal));
        ll.setBackgroundColor(getResources().getColor(R.color.huang_normal));
    }

    /**
     * Fetches the profile, stores the mobile number and expiry date both here and on
     * App.currentUser, then sends message 3; a failure is only printed, and the views keep their
     * earlier text.
     */
    private void indata() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();
                String json = new String();
                try {
                    json = HttpApi.readJson("action=getData" + "&type=selfData&uid=" + uid + "&token=" + token);
                    JSONObject js = new JSONObject(json);
                    // Keeps only the text before the first space, the same trimming as in initUI.
                    VipTime = js.getJSONObject("posts").getString("vipExpireTime").split(" ")[0];
                    phone = js.getJSONObject("posts").getString("mobile");
                    App.currentUser.setMobile(phone);
                    App.currentUser.setVipExpireTime(VipTime);
                    Message mse = new Message();
                    mse.arg1 = 3;
                    handler.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }

    String VipTime;
    View loginDialogView;

    /**
     * The view and listeners are built once and reused when "limit" replies repeat; both buttons
     * close this page, and OK opens Login first.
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
                    startActivity(new Intent(VipActivity.this, Login.class));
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

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // A builder is made on each call, but only the first call uses it; later calls show the
        // same dialog again.
        if (log2 == null) {
            log2 = builder.setView(loginDialogView).create();
        }
        log2.show();

    }

    AlertDialog log2;
}
