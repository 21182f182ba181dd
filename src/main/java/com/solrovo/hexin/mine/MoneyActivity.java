/*
 * Shows the user's balance, runs Alipay top-ups and opens the detail, account and withdrawal
 * screens. Each onResume calls initdata, which fetches the user's data on a worker thread, fills
 * account and Money, and posts arg1 1 to mhandler; the handler then shows the balance and installs
 * the llTixian listener. A top-up goes from ShowDialog to downloadData, which gets an order
 * string, runs PayTask.pay off the main thread and posts SDK_PAY_FLAG with the result. A "limit"
 * status from initdata posts 101, which opens the login dialog. account and Money are written on
 * worker threads and read on the main thread only after a handler message.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.entity.Account;
import com.solrovo.hexin.util.HUD;

import org.json.JSONObject;

import java.net.URLEncoder;

import pay.PayResult;

public class MoneyActivity extends Activity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvMoney;
    private TextView tvMingxi;
    private EditText edMoney;
    private LinearLayout llChongzhi;
    private LinearLayout llTixian;
    private LinearLayout llAccount;
    private LinearLayout llShoping;
    /**
     * Funds string from the latest successful initdata; it is set before arg1 1 is posted, so
     * handler case 1 shows the fresh value and passes it on as the "money" extra.
     */
    private String Money;
    private Button btnTixian;
    private HUD hud;
    /**
     * Top-up dialog; ShowDialog replaces it on every open, and it is dismissed after any payment
     * result and on each onResume.
     */
    AlertDialog alertDialog;
    /**
     * One instance updated in place by every initdata run and handed to WithdrawalsActivity as the
     * "account" extra.
     */
    Account account = new Account();
    /**
     * Built once by showlogindialog and reused, together with log2, so repeated 101 messages show
     * the same dialog.
     */
    View loginDialogView;
    AlertDialog log2;
    private static final int SDK_PAY_FLAG = 100;
    private int LORDOVER = 1001;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        hud = new HUD(this);
        initUI();

    }

    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.iv_back_money);
        tvMoney = (TextView) findViewById(R.id.tv_money_money);
        tvMingxi = (TextView) findViewById(R.id.tv_mingxi);
        llChongzhi = (LinearLayout) findViewById(R.id.ll_chongzhi);
        llAccount = (LinearLayout) findViewById(R.id.ll_account);
        llTixian = (LinearLayout) findViewById(R.id.ll_tixian);
        llShoping = (LinearLayout) findViewById(R.id.ll_offershop);
        // Balance cached on App.currentUser, shown until initdata's first success replaces it with
        // Money.
        tvMoney.setText(App.currentUser.getMoney());
        ivBack.setOnClickListener(this);
        tvMingxi.setOnClickListener(this);
        llChongzhi.setOnClickListener(this);
        llAccount.setOnClickListener(this);
        // onClick has no case for ll_tixian, so a tap before initdata's first success matches
        // nothing; handler case 1 then replaces this listener.
        llTixian.setOnClickListener(this);
        llShoping.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_money:
                finish();
                break;
            case R.id.tv_mingxi:
                Intent intent = new Intent(MoneyActivity.this, AetailsActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_chongzhi:
                ShowDialog();
                break;
            case R.id.ll_account:
                Intent intent3 = new Intent(MoneyActivity.this, AccountActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_offershop:
                Toast.makeText(this, "暂未开发，尽情期待！", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    private void ShowDialog() {
        // A new view is inflated on each open, so edMoney and btnTixian always point at the newest
        // dialog.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.money_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(MoneyActivity.this);
        alertDialog = builder.setView(dialogView).create();
        alertDialog.show();
        edMoney = (EditText) dialogView.findViewById(R.id.ed_money);
        btnTixian = (Button) dialogView.findViewById(R.id.btn_tixian);
        btnTixian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empty input is rejected; any other text, numeric or not, goes to the server
                // as typed.
                if(edMoney.getText().toString().isEmpty()){
                    Toast.makeText(MoneyActivity.this, "请输入金额",Toast.LENGTH_SHORT).show();
                }else{
                    downloadData(edMoney.getText().toString());
                }

            }
        });

    }
    /**
     * Runs on a worker thread because PayTask.pay blocks until Alipay returns. On any exception
     * the error is only printed, no message is sent, and the dialog stays open.
     */
    private void downloadData(final String num) {
        new Thread(new Runnable() {
            String json = new String();
            @Override
            public void run() {
                try {
                    // The amount is URL-encoded, so an input such as "1 0" is sent as "1+0".
                    json = HttpApi.readJson("action=setData&type=trade&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken() +
                            "&platform=alipay&buyType=2&amount=" + URLEncoder.encode(num, "UTF-8"));
                    JSONObject js = new JSONObject(json);
                    // A reply without posts.alipayData throws JSONException, which the catch below
                    // takes.
                    JSONObject getposts = js.getJSONObject("posts");
                    String get = getposts.getString("alipayData");
                    PayTask alipay = new PayTask(MoneyActivity.this);
                    String result = alipay.pay(get, true);
                    // The message type travels in arg1, not what, so mhandler switches on arg1.
                    Message msg = new Message();
                    msg.arg1 = SDK_PAY_FLAG;
                    msg.obj = result;
                    mhandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created during activity construction on the main thread, so every case below runs on the UI
     * thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress HUD is dismissed for every message, including payment results and the
            // 101 case.
            hud.dismiss();
            switch (msg.arg1) {
                case 1:
                    hud.dismiss();
                    llTixian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Bank and Alipay name both equal to "1" is treated as no account
                            // added; otherwise the current account and Money go to
                            // WithdrawalsActivity.
                            if(account.getBank().equals("1")&&account.getAlipayName().equals("1")){
                                Toast.makeText(MoneyActivity.this,"请添加账户",Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent = new Intent(MoneyActivity.this, WithdrawalsActivity.class);
                                intent.putExtra("account",account);
                                intent.putExtra("money",Money);
                                startActivity(intent);
                            }


                        }
                    });
                    tvMoney.setText(Money);
                    break;
                case SDK_PAY_FLAG: {

                    // The raw result string from PayTask.pay is parsed here to read its status
                    // code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        hud.showInfoWithStatus("支付成功");
                        initdata();
                    } else {
                        // Code 9000 refreshes the balance through initdata, 8000 shows a pending
                        // notice, and any other code shows a failure.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MoneyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            hud.showErrorWithStatus("支付失败");
                        }
                    }
                    // The top-up dialog closes whatever the outcome was.
                    alertDialog.dismiss();
                    break;
                }
                // Sent by initdata when the server status is "limit".
                case 101:
                    showlogindialog();
                    break;

                default:
                    break;
            }

        }
    };

    private void initdata() {
        // The masked HUD stays up until a handler message or the error path dismisses it.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {

                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();

                String json = new String();
                try {
                    json = HttpApi.readJson("action=getData&type=selfData&uid=" + uid + "&token=" + token);
                    JSONObject js = new JSONObject(json);
                    // optString gives "" when status is missing, so such replies go on to the
                    // parsing below instead of the 101 path.
                    String status = js.optString("status");
                    if (status.equals("limit")){
                        Message mes = new Message();
                        mes.arg1 = 101;
                        mhandler.sendMessage(mes);
                        return;
                    }
                    // getString throws when a key is absent, which skips the success message and
                    // ends in the failure toast.
                    account.setBank(js.getJSONObject("posts").getString("bankName"));
                    account.setBankNum(js.getJSONObject("posts").getString("bankNum"));
                    account.setBankUserName(js.getJSONObject("posts").getString("bankNumName"));
                    account.setAlipayName(js.getJSONObject("posts").getString("alipayName"));
                    account.setAlipayNum(js.getJSONObject("posts").getString("alipay"));

                    Money = js.getJSONObject("posts").getString("funds");
                    Message mse = new Message();
                    mse.arg1 = 1;
                    mhandler.sendMessage(mse);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the main thread because the HUD and Toast must be used there.
                    mhandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            Toast.makeText(MoneyActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after Alipay or WithdrawalsActivity,
        // so the balance reloads each time; hud already exists because onCreate ran first.
        initdata();
        // Null until ShowDialog has run once.
        if(alertDialog!=null) {
            alertDialog.dismiss();
        }
    }

    private void showlogindialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(MoneyActivity.this);
        // The listeners read log2 only when clicked, and log2 is assigned below before the dialog
        // can be shown.
        if (loginDialogView == null) {
            loginDialogView = layoutInflater.inflate(R.layout.dialog_no_login, null);
            TextView tvOK = (TextView) loginDialogView.findViewById(R.id.tv_nologin_ok);
            TextView tvNO = (TextView) loginDialogView.findViewById(R.id.tv_nologin_no);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons close this activity; the OK button opens Login first.
                    startActivity(new Intent(MoneyActivity.this, Login.class));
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
        AlertDialog.Builder builder = new AlertDialog.Builder(MoneyActivity.this);
        // Created only once; later calls reuse the same dialog and its view.
        if (log2 == null) {
            log2 = builder.setView(loginDialogView)
                    .create();
        }
        log2.show();
    }
}
