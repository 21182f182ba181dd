/*
 * Lets the user add either a bank card or an alipay account, chosen by the "type" intent extra,
 * and sends the entered details to the server. onCreate shows one of two input panels and binds
 * the update button to the matching upload method. Each upload method checks that every field of
 * its panel is filled, URL-encodes the values as UTF-8, shows the HUD and sends the update request
 * on a new thread. That thread reports back through mHandler, which closes the screen on success
 * or shows an error, so the HUD is only touched on the main thread.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.HUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 *  添加银行卡或者支付宝
 */
public class AddAccountActivity extends Activity {

    /**
     * Panel holding the three bank fields, made visible only when the type extra is "银行".
     */
    private LinearLayout llAddBank;
    /**
     * Panel holding the two alipay fields, made visible for every other type value.
     */
    private LinearLayout llAli;
    private TextView tvTitle;
    private ImageView ivBack;

    private EditText eTBankName;
    private EditText eTBankNum;
    private EditText eTBankUser;
    private EditText eTAliName;
    private EditText eTAliNum;
    private Button btnUpdate;
    /**
     * Created in onCreate before the button gets a listener, so both upload methods and mHandler
     * can use it.
     */
    private HUD hud;

    /**
     * Runs on the thread that built the activity. arg1 == 1 means the upload thread finished the
     * request, so the HUD is closed and the screen dismissed there. arg1 == 2 means the request
     * failed, so the HUD shows an error instead. Other arg1 values are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1:
                    hud.dismiss();
                    finish();
                    break;
                case 2:
                    hud.showErrorWithStatus("上传失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);
        // 全屏显示
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addcccount);
        hud = new HUD(this);

        tvTitle = (TextView) findViewById(R.id.tv_addtype);
        llAddBank = (LinearLayout) findViewById(R.id.ll_bank);
        llAli = (LinearLayout) findViewById(R.id.ll_ali);

        eTBankName = (EditText) findViewById(R.id.ed_add_bankname);
        eTBankNum = (EditText) findViewById(R.id.ed_add_banknum);
        eTBankUser = (EditText) findViewById(R.id.ed_add_bankusernum);

        ivBack = (ImageView) findViewById(R.id.iv_back_add);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        eTAliName = (EditText) findViewById(R.id.ed_add_aliname);
        eTAliNum = (EditText) findViewById(R.id.ed_add_alinum);
        btnUpdate = (Button) findViewById(R.id.btn_update);

        // The same extra is both the visible title and the switch between the two modes.
        String type = getIntent().getStringExtra("type");
        tvTitle.setText(type);
        // The match is exact, so any other value, including an empty string, selects the alipay
        // panel and upload.
        if (type.equals("银行")){
            llAddBank.setVisibility(View.VISIBLE);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadBank();
                }
            });
        }else {
            llAli.setVisibility(View.VISIBLE);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadAlipay();
                }
            });
        }
    }

    /**
     * 上传支付宝资料
     */
    private void uploadAlipay() {
        // Both alipay fields must be non-empty; otherwise no request is made and only the error
        // status is shown.
        if (!eTAliNum.getText().toString().isEmpty() && !eTAliName.getText().toString().isEmpty()){
            try {
                // Encoding keeps user text from breaking the query string: "a&b c" becomes
                // "a%26b+c", so it cannot add or split parameters.
                final String Num = URLEncoder.encode(eTAliNum .getText().toString(),"UTF-8");
                final String Name = URLEncoder.encode(eTAliName.getText().toString(),"UTF-8");
                // Shown only after both fields are encoded, so an encoding failure leaves no HUD
                // open.
                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                // The request runs off the main thread. Only a completed readJson call posts arg1
                // = 1. If an exception is thrown, it is printed and arg1 = 2 is posted.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The user id and token are read on the worker thread, at the moment the
                        // request runs.
                        String uid = App.currentUser.getUid();
                        String token = App.currentUser.getToken();
                        try {
                            // The response of readJson is ignored; success means only that the
                            // call returned without throwing.
                            HttpApi.readJson("action=update&type=userData&&uid="+uid+"&token="+token+
                                    "&alipay="+Num+"&alipayName="+Name);
                            Message message = new Message();
                            message.arg1 = 1;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // obtainMessage(0, 2, 0) sets what to 0 and arg1 to 2, and mHandler
                            // switches on arg1, so this reaches the error branch.
                            mHandler.sendMessage(mHandler.obtainMessage(0, 2, 0));
                        }
                    }
                }).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            hud.showErrorWithStatus("请把信息输入完整");
        }
    }

    /**
     * 上传银行卡资料
     */
    private void uploadBank() {
        // All three bank fields must be non-empty before anything is encoded or sent.
        if (!eTBankUser.getText().toString().isEmpty() && !eTBankNum.getText().toString().isEmpty() && !eTBankName.getText().toString().isEmpty()){
            try {
                final String Num = URLEncoder.encode(eTBankNum .getText().toString(),"UTF-8");
                final String Name = URLEncoder.encode(eTBankName.getText().toString(),"UTF-8");
                final String User = URLEncoder.encode( eTBankUser.getText().toString(),"UTF-8");
                // Closed by mHandler when the thread posts arg1 = 1, or replaced by the error
                // status on arg1 = 2.
                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String uid = App.currentUser.getUid();
                        String token = App.currentUser.getToken();
                        try {
                            // Sends the three encoded bank values as bankName, bankNum and
                            // bankNumName, next to the unencoded uid and token.
                            HttpApi.readJson("action=update&type=userData&&uid="+uid+"&token="+token+
                                    "&bankName="+Name+"&bankNum="+Num+"&bankNumName="+User);
                            Message message = new Message();
                            message.arg1 = 1;
                            mHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Same failure path as the alipay upload: arg1 = 2 shows the error and
                            // the screen stays open for another try.
                            mHandler.sendMessage(mHandler.obtainMessage(0, 2, 0));
                        }
                    }
                }).start();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            hud.showErrorWithStatus("请把信息输入完整");
        }
    }
}
