/*
 * Screen that withdraws funds to either an Alipay or a bank account. onCreate reads the Account
 * and the withdrawable amount string from the starting Intent, shows the default account and wires
 * up the buttons. showmyDialog lets the user switch accounts, updating accoutType and the two
 * labels. The confirm button checks the amount against a floor of 10 and the passed ceiling, then
 * showPossworfDialog collects a password and posts the request on a worker thread. The result
 * comes back through handler on the main thread, which parses the JSON status and closes the
 * screen on success.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.Account;
import com.solrovo.hexin.util.HUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 描述：提现
 */
public class  WithdrawalsActivity extends Activity {

    private ImageView ivBack;
    private Button btnWith;
    private EditText eTMoney;
    private HUD hud;
    private LinearLayout llWith;
    private TextView tvName;
    private TextView tvNum;
    private TextView tvexplain;
    private Account account;
    /**
     * Holds either "alipay" or "bank". It is set in onCreate and by the account chooser, and sent
     * as the accountType request parameter.
     */
    String accoutType = new String();
    /**
     * Withdrawable amount as passed by the caller. It is used for the input hint and as the upper
     * limit, so it must parse as a float.
     */
    String money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        hud = new HUD(this);
        // Both extras are read without checks, so the caller must supply "account" and "money".
        account = (Account) getIntent().getSerializableExtra("account");
        money = getIntent().getStringExtra("money");

        llWith = (LinearLayout) findViewById(R.id.ll_with);
        tvName = (TextView) findViewById(R.id.tv_with_name);
        tvNum = (TextView) findViewById(R.id.tv_with_num);
        eTMoney = (EditText) findViewById(R.id.et_with_money);
        eTMoney.setHint("本次可转出"+money+"元");
        tvexplain = (TextView) findViewById(R.id.tv_explain);
        // Opens the withdrawal notes, a page bundled in the app's assets, in ExplainActicity with
        // its own title.
        tvexplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WithdrawalsActivity.this, ExplainActicity.class);
                intent.putExtra("url", "file:///android_asset/with.html");
                intent.putExtra("title", "提现说明");
                startActivity(intent);
            }
        });
        ivBack = (ImageView) findViewById(R.id.iv_back_withdrawals);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawalsActivity.this.finish();
            }
        });

        btnWith = (Button) findViewById(R.id.btn_sure_with);
        // A Bank value of "1" marks that no bank card is set, so the Alipay details are shown by
        // default. Otherwise the bank details are preferred.
        if (account.getBank().equals("1")) {
            tvName.setText(account.getAlipayName());
            tvNum.setText(account.getAlipayNum());
            accoutType = "alipay";
        } else {
            tvName.setText(account.getBank());
            tvNum.setText(account.getBankNum());
            accoutType = "bank";
        }
        llWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showmyDialog();
            }
        });

        btnWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is rejected before parsing. Non-numeric text is caught by the
                // NumberFormatException branch below.
                if (eTMoney.getText().toString().isEmpty()) {
                    hud.showErrorWithStatus("请输入正确金额");
                } else {
                    float input;
                    try {
                        input = Float.parseFloat(eTMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        hud.showErrorWithStatus("请输入正确金额");
                        return;
                    }
                    // Both limits are inclusive. With money "50", input 5 gives the minimum error,
                    // 10 or 50 open the password dialog, and 50.5 gives the maximum error.
                    float Min = Float.parseFloat("10");
                    float Max = Float.parseFloat(money);
                    if (input < Min) {
                        hud.showErrorWithStatus("最低提现金额为10元");
                    } else if (input <= Max) {
                        showPossworfDialog();
                    } else {
                        hud.showErrorWithStatus("最高提现金额为"+money+"元");
                    }
                }
            }
        });
    }

    /**
     * Kept as a field so the cancel listener, which is built before the dialog exists, can dismiss
     * it.
     */
    AlertDialog pwdlog;

    /**
     * Builds the password dialog. Confirm shows a blocking progress HUD and starts the request,
     * whose outcome arrives in handler.
     */
    private void showPossworfDialog() {
        View dialogView = LayoutInflater.from(this).inflate( R.layout.with_password_money, null);
        Button btnno = (Button) dialogView.findViewById(R.id.btn_no_pwd);
        Button btnok = (Button) dialogView.findViewById(R.id.btn_ok_pwd);
        final EditText edPassword = (EditText) dialogView.findViewById(R.id.et_with_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawalsActivity.this);
        btnno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdlog.dismiss();
            }
        });
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                // Network access runs off the main thread because Android forbids network I/O
                // there. Views are touched only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String uid = App.currentUser.getUid();
                        String token = App.currentUser.getToken();
                        try {
                            // The amount is read again from the field, so it is the value just
                            // validated. Appended as a float it becomes "30.0" for input 30.
                            float s = Float.parseFloat(eTMoney.getText().toString());
                            // The string parameters are URL-encoded as UTF-8, so characters such
                            // as & or = in the password cannot split the query.
                            String json = HttpApi.readJson("action=extract&type=funds&uid=" + URLEncoder.encode(uid, "UTF-8")
                                    + "&token=" + URLEncoder.encode(token, "UTF-8")
                                    + "&password=" + URLEncoder.encode(edPassword.getText().toString(), "UTF-8")
                                    + "&amount=" + s + "&accountType=" + URLEncoder.encode(accoutType, "UTF-8"));

                            Message mse = new Message();
                            // arg1 value 1 is the only case handler reacts to. Success and failure
                            // both use it, so the HUD is dismissed either way.
                            mse.arg1 = 1;
                            mse.obj = json;
                            handler.sendMessage(mse);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message mse = new Message();
                            mse.arg1 = 1;
                            mse.obj = "";
                            handler.sendMessage(mse);
                        }
                    }
                }).start();

            }
        });
       pwdlog = builder.setView(dialogView).create();
        pwdlog.show();
    }

    /**
     * Account chooser dialog, kept as a field so the button listeners can dismiss it.
     */
    AlertDialog log;

    /**
     * Offers bank and Alipay buttons. Each one dismisses the dialog, then switches accoutType and
     * the labels only if that account exists, treating "1" in Bank or AlipayNum as the not-set
     * marker.
     */
    private void showmyDialog() {

        View dialogView = LayoutInflater.from(this).inflate( R.layout.item_dialog_with, null);

        Button btnBank = (Button) dialogView.findViewById(R.id.btn_with_bank);
        Button btnAli = (Button) dialogView.findViewById(R.id.btn_with_ali);
        AlertDialog.Builder builder = new AlertDialog.Builder(WithdrawalsActivity.this);
        log = builder.setView(dialogView).create();
        btnBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.dismiss();
                if (account.getBank().equals("1")) {
                    hud.showErrorWithStatus("您未添加银行账户");
                } else {
                    accoutType = "bank";
                    tvName.setText(account.getBank());
                    tvNum.setText(account.getBankNum());
                }


            }
        });
        btnAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.dismiss();
                if (account.getAlipayNum().equals("1")) {
                    hud.showErrorWithStatus("您未添加支付宝账户");
                } else {
                    accoutType = "alipay";
                    tvName.setText(account.getAlipayName());
                    tvNum.setText(account.getAlipayNum());

                }
            }
        });
        // getWindow is called after create() so the window exists. Bottom gravity pins the chooser
        // to the lower screen edge.
        log.getWindow().setGravity(Gravity.BOTTOM);
        log.show();

    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may update
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1: {
                    hud.dismiss();
                    String s = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(s);
                        // A missing status key throws JSONException and falls to the failure
                        // branch. Any value other than "ok" is reported as a wrong password.
                        String status = json.getString("status");
                        if (status.equals("ok")) {
                            hud.showInfoWithStatus("提现成功");
                            finish();
                        } else {
                            hud.showErrorWithStatus("密码错误");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        hud.showErrorWithStatus("提现失败");
                    }


                }
                break;

            }
        }
    };
}
