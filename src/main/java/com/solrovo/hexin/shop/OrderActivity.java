/*
 * Lets the user redeem a Goods item passed in under the extra "goods": pick a count, choose a
 * delivery address through AddressActivity, add an optional memo and confirm with a password. The
 * address arrives in onActivityResult and is stored in string fields, which the OK button checks
 * before showOrderDialog asks for the password. loadResult then sends the buy request on a worker
 * thread, and mHandler turns the reply's status into a message on the main thread, closing the
 * screen only on "ok".
 */
package com.solrovo.hexin.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.HUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
    /**
     * Read once from the intent in onCreate; initUI and the buy request use its image, score,
     * title and id.
     */
    private Goods goods;
    private ImageView ivGoods,ivBack;
    private TextView tvGoodsName,tvPoint,tvJian,tvNum,tvAdd,tvAddres,
                    tvMan,tvPhone;
    /**
     * Order count, kept between 1 and 100 by the two buttons.
     */
    private  int Num= 1;
    /**
     * Empty strings mean no address has been chosen yet; othres starts as the default memo, and
     * pwd is set from the dialog.
     */
    private String shi = "" ,qu="" ,Name= "",phone ="" ,address = "",othres = "无",pwd ="";
    private LinearLayout llDizhi;
    private Button btnOK;
    private EditText etBeizhu;
    private HUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        goods = (Goods)getIntent().getSerializableExtra("goods");
        hud = new HUD(this);

        // initUI reads goods, so it must run after goods is taken from the intent.
        initUI();
    }

    private void initUI() {
        llDizhi = (LinearLayout) findViewById(R.id.ll_order_dizhi);
        tvAdd = (TextView) findViewById(R.id.tv_add_order);
        tvAddres = (TextView) findViewById(R.id.tv_addres_order);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_order);
        tvJian = (TextView) findViewById(R.id.tv_jian_order);
        tvMan = (TextView) findViewById(R.id.tv_man_order);
        tvPhone = (TextView) findViewById(R.id.tv_phone_order);
        tvPoint = (TextView) findViewById(R.id.tv_point_order);
        ivGoods = (ImageView) findViewById(R.id.iv_title_order);
        btnOK = (Button) findViewById(R.id.btn_ok_order);
        etBeizhu = (EditText) findViewById(R.id.et_other_order);
        tvNum = (TextView) findViewById(R.id.tv_num_order);
        ivBack = (ImageView) findViewById(R.id.iv_back_order);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Picasso.with(this).load(goods.getTitleImageUrl()).into(ivGoods);
        tvPoint.setText(goods.getScore() + "");
        tvGoodsName.setText(goods.getTitle());
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 99 a press shows 100; at 100 a press leaves 100 and shows it again.
                if(Num<100){
                    Num++;
                }
                tvNum.setText(Num + "");
            }
        });
        tvJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is 1, so the count never reaches 0.
                if(Num>1){
                    Num--;
                }
                tvNum.setText(Num + "");
            }
        });
        llDizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this,AddressActivity.class);
                // The reply is handled in onActivityResult by its result code, not by this request
                // code.
                startActivityForResult(intent,2);
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five address values must be non-empty; with no address chosen, the order
                // stops here before any dialog shows.
                if(shi.equals("") || qu.equals("") || Name.equals("") || phone.equals("") || address.equals("") ){
                    hud.showErrorWithStatus("请把收货信息填写完整");
                }else{

                    // An empty memo keeps whatever othres already holds: the default, or the last
                    // non-empty memo.
                    if(etBeizhu.getText().toString().isEmpty()){

                    }else{
                        othres = etBeizhu.getText().toString();
                    }
                    showOrderDialog();
                }

            }
        });

    }
    AlertDialog log;
    View dialogView ;
    private void showOrderDialog() {

        // A new dialog view is inflated on every press, and log/dialogView point to the latest one.
        dialogView  = LayoutInflater.from(OrderActivity.this).inflate(R.layout.dialog_ok_order, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);

        log = builder.setView(dialogView).create();
        log.show();
        TextView tvOK = (TextView)dialogView. findViewById(R.id.tv_order_diakog_ok);
        TextView tvNO = (TextView)dialogView. findViewById(R.id.tv_order_diakog_no);
        // final so the OK listener can read the typed password.
        final EditText et = (EditText) dialogView.findViewById(R.id.et_order_diakog_pwd);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password keeps the dialog open and shows an error.
                if(et.getText().toString().isEmpty()){
                    hud.showErrorWithStatus("请输入密码");
                }else{
                    pwd = et.getText().toString();
                    // pwd is stored before loadResult starts the thread that reads it.
                    loadResult();
                    log.dismiss();
                }
            }
        });
        tvNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.dismiss();
            }
        });
    }

    private void loadResult() {
        // The black mask blocks the screen until mHandler dismisses the HUD when a reply arrives.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built and sent on a worker thread. Num and the fields are read (and encoded,
                    // leaving the stored text plain for a retry) at the moment the string is built.
                    String json = HttpApi.readJson("action=buy&type=scoreGoods&uid=" + App.currentUser.getUid()
                            +"&token=" +App.currentUser.getToken()+
                            "&aid="+goods.getId()+"&count="+Num  +"&city=" +URLEncoder.encode(shi,"UTF-8") + "&area="+URLEncoder.encode(qu,"UTF-8")
                            + "&address="+URLEncoder.encode(address,"UTF-8")+ "&name="+URLEncoder.encode(Name, "UTF-8")+
                            "&contact="+phone+"&password="+URLEncoder.encode(pwd,"UTF-8")+"&memo="+URLEncoder.encode(othres,"UTF-8"));

                    // arg1 = 1 is the only case mHandler handles.
                    Message mes = new Message();
                    mes.obj = json;
                    mes.arg1 = 1;
                    mHandler.sendMessage(mes);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the main thread because it changes the HUD.
                    mHandler.post(new Runnable() {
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
     * Bound to the main looper, so the reply is handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // The HUD is dismissed first so each branch below can show its own message.
                    hud.dismiss();
                    String js =(String)msg.obj;
                    Log.i("123",js);
                    try {
                        JSONObject obj = new JSONObject(js);
                        // getString throws when "status" is absent; that shows the failure too and
                        // keeps the screen open.
                        String result = obj.getString("status");
                        // Only ok closes the screen; scoreLack, overflow and limit each get their
                        // own error, and any other status gets a generic one, leaving the order
                        // open to try again.
                        if(result.equals("ok")) {
                            Toast.makeText(OrderActivity.this,"兑换成功，我们将会在5个工作日内处理",Toast.LENGTH_SHORT).show();
                            finish();
                        }else if(result.equals("scoreLack")){
                            hud.showErrorWithStatus("积分不足，请充值");
                        }else if(result.equals("overflow")){
                            hud.showErrorWithStatus("商品数量超出");
                        }else if(result.equals("limit")){
                            hud.showErrorWithStatus("登录超时，请重新登录");
                        }else{
                            hud.showErrorWithStatus("兑换失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hud.showErrorWithStatus("兑换失败，请重试");
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 5 is acted on, whatever the request code; any other result leaves the
        // stored address unchanged.
        switch (resultCode){
            case 5 :
                // The five extras fill the fields checked by the OK button, with xiangxi going
                // into address.
                Name =data.getExtras().getString("name");
                phone = data.getExtras().getString("phone");
                address = data.getExtras().getString("xiangxi");
                shi = data.getExtras().getString("shi");
                qu = data.getExtras().getString("qu");
                UPDateUI();
                break;

        }
    }

    /**
     * Only address, phone and name are shown; city and area are kept for the request alone.
     */
    private void UPDateUI() {
        tvAddres.setText(address);
        tvPhone.setText(phone);
        tvMan.setText(Name);
    }
}
