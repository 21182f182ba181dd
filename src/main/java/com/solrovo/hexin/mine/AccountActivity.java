/*
 * Shows the user's bank and alipay payout accounts, lets the user remove either one and offers a
 * bottom dialog to add whichever is missing. Each onResume starts initdata, which reads the
 * profile on a worker thread and posts the outcome to handler, where every view change happens and
 * arg1 picks the case. Removing an account writes "1" into its fields on the server, and the
 * screen treats "1" as no account. Blank fields make handler call deleFrist, which writes those
 * markers and then reloads. Edit mode is held in the label text of tvGuanli, so code that hides
 * the delete icons also resets that label.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.Account;
import com.solrovo.hexin.util.HUD;

import org.json.JSONObject;

/**
 * 账户管理
 */
public class AccountActivity extends Activity {
    private ImageView ivBack;
    private Button btnAdd;
    private TextView tvBankname, tvBanknum, tvAlinum, tvAliname;
    private LinearLayout llBank, llAli;
    private TextView tvGuanli;
    private HUD hud;
    private ImageView ivDeleAli, ivDeleBank;
    /**
     * Select which account dele clears: BANK, and every other value means Alipay.
     */
    private int BANK = 1;
    private int Ali = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        hud = new HUD(this);
        btnAdd = (Button) findViewById(R.id.btn_add_acc);
        llBank = (LinearLayout) findViewById(R.id.ll_bankname);
        llAli = (LinearLayout) findViewById(R.id.ll_aliname);
        tvBankname = (TextView) findViewById(R.id.tv_bankname);
        tvBanknum = (TextView) findViewById(R.id.tv_banknum);
        tvAlinum = (TextView) findViewById(R.id.tv_alinum);
        tvAliname = (TextView) findViewById(R.id.tv_aliname);
        tvGuanli = (TextView) findViewById(R.id.tv_edti_account);
        ivDeleAli = (ImageView) findViewById(R.id.iv_dele_ali);
        ivDeleBank = (ImageView) findViewById(R.id.iv_dele_bank);
        ivBack = (ImageView) findViewById(R.id.iv_back_account);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化
     */
    private void initdele() {
        tvGuanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the edit-mode flag: "编辑" means the icons are hidden, and any
                // other text shows them, so every reset must set both together.
                if (tvGuanli.getText().toString().equals("编辑")) {
                    tvGuanli.setText("取消");
                    ivDeleBank.setVisibility(View.VISIBLE);
                    ivDeleAli.setVisibility(View.VISIBLE);
                } else {
                    tvGuanli.setText("编辑");
                    ivDeleBank.setVisibility(View.GONE);
                    ivDeleAli.setVisibility(View.GONE);
                }
            }
        });
        ivDeleAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dele(Ali);
            }
        });
        ivDeleBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dele(BANK);
            }
        });
    }

    /**
     * 删除某个账户
     */
    private void dele(final int bank) {
        // The HUD stays up until handler receives a message; success and failure both send one,
        // and handler dismisses it first.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();
                try {
                    // Writing "1" into the three bank fields, or into alipay and alipayName, is
                    // what marks that account as removed; handler hides a row whose field equals
                    // "1".
                    if (bank == BANK) {
                        HttpApi.readJson("action=update&type=userData&&uid=" + uid + "&token=" + token + "&bankName=1&bankNum=1&bankNumName=1");
                    } else {
                        HttpApi.readJson("action=update&type=userData&&uid=" + uid + "&token=" + token + "&alipay=1&alipayName=1");
                    }
                    Message me = new Message();
                    // arg1 2 makes handler show the success toast, leave edit mode and reload the
                    // accounts.
                    me.arg1 = 2;
                    handler.sendMessage(me);
                } catch (Exception e) {
                    e.printStackTrace();
                    // sendEmptyMessage sets only what, so arg1 keeps its default 0 and handler
                    // takes the network-error case.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Most recently built add dialog; onResume dismisses it so it is closed after the user returns
     * from AddAccountActivity.
     */
    AlertDialog log;

    /**
     * 初始化网络
     */
    private void initdata() {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account accout = new Account();
                String info;
                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();
                try {
                    // A reply without posts or any of the five keys makes getString throw; the
                    // catch below turns that into the arg1 0 error message.
                    info = HttpApi.readJson("action=getData&type=selfData&uid=" + uid + "&token=" + token);
                    JSONObject js = new JSONObject(info);
                    accout.setBank(js.getJSONObject("posts").getString("bankName"));
                    accout.setBankNum(js.getJSONObject("posts").getString("bankNum"));
                    accout.setBankUserName(js.getJSONObject("posts").getString("bankNumName"));
                    accout.setAlipayName(js.getJSONObject("posts").getString("alipayName"));
                    accout.setAlipayNum(js.getJSONObject("posts").getString("alipay"));

                    // A blank bankName or alipayName means the fields were never set. For example
                    // bankName "" sends 101, handler hides both rows and calls deleFrist, that
                    // writes "1" into both accounts and sends 108, and the reload then sees "1"
                    // and keeps both rows hidden.
                    if (accout.getBank().equals("") || accout.getAlipayName().equals("")) {
                        Message msg = new Message();
                        msg.obj = accout;
                        msg.arg1 = 101;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = accout;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * Dispatches on arg1: 0 request failed, 1 data loaded, 2 delete done, 101 blank fields found,
     * 108 reset done.
     * The HUD is dismissed for every message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hud.dismiss();
            switch (msg.arg1) {
                case 1:

                    final Account accout = (Account) msg.obj;
                    // A row is shown only when its field holds something other than the "1"
                    // marker; the bank row is tested the same way below.
                    if (accout.getAlipayNum().equals("1")) {
                        llAli.setVisibility(View.GONE);
                    } else {
                        llAli.setVisibility(View.VISIBLE);
                        tvAliname.setText(accout.getAlipayName());
                        tvAlinum.setText(accout.getAlipayNum());
                    }
                    if (accout.getBank().equals("1")) {
                        llBank.setVisibility(View.GONE);
                    } else {
                        llBank.setVisibility(View.VISIBLE);
                        tvBankname.setText(accout.getBank());
                        tvBanknum.setText(accout.getBankNum());

                    }

                    // Chooses what the add button does, replacing any listener from an earlier
                    // load: only the bank missing gives dialog 1, only the alipay account missing
                    // gives dialog 2, and both missing gives dialog 3. For example bank "1" with
                    // alipayNum "123" takes the first branch.
                    if (accout.getBank().equals("1") || accout.getAlipayName().equals("1")) {

                        // The non-short-circuit & evaluates both comparisons; with boolean
                        // operands the result matches &&.
                        if (accout.getBank().equals("1") & !accout.getAlipayNum().equals("1")) {
                            btnAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMyDialog(1);
                                }
                            });
                        } else if (!accout.getBank().equals("1") & accout.getAlipayNum().equals("1")) {
                            btnAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMyDialog(2);
                                }
                            });
                        } else if (accout.getBank().equals("1") & accout.getAlipayNum().equals("1")) {
                            btnAdd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMyDialog(3);
                                }
                            });
                        }
                        break;
                    } else {
                        // With both accounts present, the button only shows a toast and opens no
                        // dialog.
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(AccountActivity.this, "您现在不能添加账户", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                // Sent by deleFrist once both marker writes succeed; loading again shows the
                // now-cleared state.
                case 108:
                    initdata();
                    break;
                case 101:
                    // Both rows are hidden before deleFrist runs, so no blank account is displayed
                    // while the markers are written.
                    llBank.setVisibility(View.GONE);
                    llAli.setVisibility(View.GONE);
                    deleFrist();
                    break;
                case 0:
                    Toast.makeText(AccountActivity.this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AccountActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // After a delete, edit mode is left by resetting the label and hiding both
                    // icons, then the list is reloaded from the server.
                    tvGuanli.setText("编辑");
                    ivDeleAli.setVisibility(View.GONE);
                    ivDeleBank.setVisibility(View.GONE);
                    initdata();
                    break;
            }
        }
    };
    /**
     * pop
     */
    public void showMyDialog(int who) {
        // who picks the buttons: 1 keeps only the bank button, 2 only the alipay button and 3
        // both. Any other value shows both buttons with no click listeners.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_acc, null);
        Button btnBank = (Button) dialogView.findViewById(R.id.btn_add_bank);
        Button btnAli = (Button) dialogView.findViewById(R.id.btn_add_ali);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        log = builder.setView(dialogView).create();


        log.getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置


        //btnBank点击事件
        switch (who) {
            case 1:
                btnAli.setVisibility(View.GONE);
                btnBank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AccountActivity.this, AddAccountActivity.class);
                        // The type extra tells AddAccountActivity which kind of account to add:
                        // "银行" from the bank button, "支付宝" from the alipay button.
                        intent.putExtra("type", "银行");
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                btnBank.setVisibility(View.GONE);
                btnAli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AccountActivity.this, AddAccountActivity.class);
                        intent.putExtra("type", "支付宝");
                        startActivity(intent);
                    }
                });
                break;
            case 3:
                btnBank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(AccountActivity.this, AddAccountActivity.class);
                        intent.putExtra("type", "银行");
                        startActivity(intent);
                    }
                });
                //支付宝点击事件
                btnAli.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AccountActivity.this, AddAccountActivity.class);
                        intent.putExtra("type", "支付宝");
                        startActivity(intent);
                    }
                });
                break;
        }
        // The dialog is kept in log so onResume can close it after AddAccountActivity returns.
        log.show();

    }

    /**
     * 初始化
     */
    private void deleFrist() {

        // Sends no HUD message of its own, since handler dismissed the HUD when 101 arrived. On
        // failure nothing is sent, so no reload happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = App.currentUser.getUid();
                String token = App.currentUser.getToken();
                try {
                    // The bank write comes first; if it throws, the alipay write and the reload
                    // message are skipped.
                    HttpApi.readJson("action=update&type=userData&&uid=" + uid + "&token=" + token + "&bankName=1&bankNum=1&bankNumName=1");
                    HttpApi.readJson("action=update&type=userData&&uid=" + uid + "&token=" + token + "&alipay=1&alipayName=1");
                    Message mse = new Message();
                    mse.arg1 = 108;
                    handler.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows accounts added in AddAccountActivity as soon as the user
        // comes back.
        initdata();
        tvGuanli.setText("编辑");
        ivDeleBank.setVisibility(View.GONE);
        ivDeleAli.setVisibility(View.GONE);
        // Registered again on each resume, and each call replaces the earlier listeners.
        initdele();
        if (log != null) {
            log.dismiss();
        }
    }

}
