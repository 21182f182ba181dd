/*
 * Lets the user pay the price passed in the Intent through a wallet, Alipay or WeChat Pay. A click
 * on a method sets platform, and downloadData sends a trade request on a background thread with
 * buyType and num. The reply goes to the main-thread handler with an arg1 code naming what to do,
 * except for WeChat Pay, whose request is built and sent from the worker. For Alipay the handler
 * reads the order string, pay() runs the SDK on another thread, and its result comes back with
 * code 100.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.HUD;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayResult;

/**
 * 
 * @ClassName: PayActicity
 * @Description: 支付界面
 */
public class PayActicity extends Activity implements
		android.view.View.OnClickListener {

	private LinearLayout llALipay, llWeixinpay, llMoneypay;
	private TextView tv_money, tv_type, tv_no;
	/**
	 * type and privce are only displayed; buyType and num go into the trade request.
	 */
	private String type;
	private String privce;
	private HUD hud;
	private String buyType;
	private String num;

	String payInfo;

	/**
	 * Read by the worker thread after the request returns, to choose how the reply is handled.
	 */
	String platform = new String();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_pay);
		hud=new HUD(this);
		llMoneypay = (LinearLayout) findViewById(R.id.ll_qiangbaopay);
		llWeixinpay = (LinearLayout) findViewById(R.id.ll_weixinpay);
		llALipay = (LinearLayout) findViewById(R.id.ll_alipay);
		tv_type = (TextView) findViewById(R.id.tv_pay_type);
		tv_money = (TextView) findViewById(R.id.tv_money_pay);
		tv_no = (TextView) findViewById(R.id.tv_no_pay);
		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hud.showErrorWithStatus("支付已取消");
				finish();
			}
		});
		
		type = getIntent().getStringExtra("type");
		privce = getIntent().getStringExtra("privce");
		buyType = getIntent().getStringExtra("buyType");
		num = getIntent().getStringExtra("num");
		tv_money.setText(privce + "元");
		tv_type.setText(type);

		llMoneypay.setOnClickListener(this);
		llWeixinpay.setOnClickListener(this);
		llALipay.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_alipay:
			platform = "alipay";
			break;
		case R.id.ll_weixinpay:
			platform = "wxpay";
			break;
		case R.id.ll_qiangbaopay:
			platform = "hexin";
			break;
		}
		// Each click starts its own trade request.
		downloadData();
	}

	private void downloadData() {
		hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
		Thread tt = new Thread(new Runnable() {
			String json = new String();

			@Override
			public void run() {
				try {
					// uid and token identify the user; amount carries num as it came in the
					// Intent.
					json = HttpApi.readJson("action=setData&type=trade&uid="
							+ App.currentUser.getUid() + "&token="
							+ App.currentUser.getToken() + "&platform="
							+ platform + "&buyType=" + buyType + "&amount="
							+ num);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Codes: 0 is the wallet reply and 1 the Alipay order reply; 100, 404 and 405 come
				// from pay() and WeixinPay.
				Message mse=new Message();
				if(platform.equals("hexin")){
					mse.arg1=0;
					mse.obj=json;
					handler.sendMessage(mse);
				}else if(platform.equals("alipay")){
					mse.arg1=1;
					mse.obj=json;
					handler.sendMessage(mse);
					
				}
				else if(platform.equals("wxpay")){
					try {
						// Runs on this worker thread and sends a message only when WeChat is
						// missing or unsupported, so on success the overlay stays until onResume.
						WeixinPay(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		tt.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hud.dismiss();
			super.handleMessage(msg);
			switch (msg.arg1) {			
			case 0://钱包支付
				try {
					String json=(String) msg.obj;
					JSONObject js = new JSONObject(json);
					// Any status other than ok is shown as insufficient wallet balance, and the
					// screen stays open.
					if (js.getString("status").equals("ok")) {
						Toast.makeText(PayActicity.this, "购买成功", Toast.LENGTH_SHORT).show();
						finish();
						
					}else{
						Toast.makeText(PayActicity.this, "钱包剩余金额不足", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1://支付宝服务器下单
				try {
					String json=(String) msg.obj;
					JSONObject js = new JSONObject(json);
					// A status other than ok only dismisses the overlay; no message is shown.
					if (js.getString("status").equals("ok")) {
						payInfo = js.getJSONObject("posts").getString("alipayData");
						pay();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 100:	//支付宝回调
				// PayResult parses the string returned by PayTask.pay; only its status code
				// decides the message.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					hud.showInfoWithStatus("支付成功");
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						hud.showInfoWithStatus("支付结果确认中");
					} else {
						hud.showInfoWithStatus("支付失败");
					}
				}
				break;
			case 404://微信支付未安装
				Toast.makeText(PayActicity.this, "未安装微信", Toast.LENGTH_SHORT).show();
				break;
			case 405://微信不能支付
				Toast.makeText(PayActicity.this, "当前版本不支持支付功能",Toast.LENGTH_SHORT).show();
				break;
				
			}
		};
	};

	
	//支付宝支付
	public void pay() {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
				// posts its result back through the handler.
				PayTask alipay = new PayTask(PayActicity.this);
				String result = alipay.pay(payInfo, true);
				Message msg=new Message();
				msg.arg1=100;
				msg.obj=result;
				handler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	//微信支付
	public void WeixinPay(String js) throws JSONException{
		 // Expects posts.wxpayData with appid, mch_id, prepay_id, nonce_str, timeStamp, package
		 // and sign; a missing key throws JSONException, which the caller catches.
		 JSONObject json = new JSONObject(js).getJSONObject("posts").getJSONObject("wxpayData");
		 IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
		 // The app id comes from the reply, so registration happens for each payment, before the
		 // install and API checks.
		 wxApi.registerApp(json.getString("appid"));
		Message mse=new Message();
		if(!wxApi.isWXAppInstalled()){
			 mse.arg1=404;
			 handler.sendMessage(mse);
		}else if(!wxApi.isWXAppSupportAPI()){
			mse.arg1=405;
			 handler.sendMessage(mse);
		}else{
			 PayReq req = new PayReq();
			 req.appId     = json.getString("appid");
			 req.partnerId = json.getString("mch_id");
			 req.prepayId  = json.getString("prepay_id");
			 req.nonceStr  = json.getString("nonce_str");
			 req.timeStamp = json.getString("timeStamp");
			 req.packageValue = json.getString("package");
			 req.sign      = json.getString("sign");
			 // Hands the order to WeChat; no reply to it is read here.
			 wxApi.sendReq(req);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the overlay when the user comes back, which covers the WeChat path that sends no
		// message.
		hud.dismiss();
	}
}
