/*
 * Shows one score-shop item. It reads the id from the "id" Intent extra (default -1), fetches the
 * item on a background thread, and handles the reply on the main thread in mHandler. mHandler
 * parses the reply into a Goods, loads the HTML content into the WebView, and calls setUI to fill
 * the text views and start the image banner. A masked HUD shown in onCreate is dismissed when the
 * reply arrives. A null reply or a status other than "ok" shows an error. The order button passes
 * the parsed Goods to OrderActivity.
 */
package com.solrovo.hexin.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.util.HUD;
import com.solrovo.hexin.util.SimpleImageBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends TitleBarActivity {

	private List<ListData> listAD;
	private Button btnOk;
	private TextView tvSummary, tvGoodsxianjia, tvYuanjie, tvNumNow, tvNumOut;
	private WebView webShop;
	private HUD hud;
	private Goods goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_goods);
		setTitle("商品详情");
		initUI();
		hud = new HUD(this);

		setWebSettings();
		setWebViewClient();
		setWebChromeClient();
		// Must be set before downloadData, whose thread puts it into the request as aid.
		goodsId = getIntent().getIntExtra("id", -1);
		
		// The black mask blocks the screen until mHandler dismisses the HUD.
		hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
		downloadData();
	}

	/**
	 * Holds the item id sent as aid.
	 */
	int goodsId;

	private void initUI() {
		btnOk = (Button) findViewById(R.id.btn_ok_goods);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsActivity.this, OrderActivity.class);
				// Enabled by setUI, once goods has parsed.
				intent.putExtra("goods", goods);
				startActivity(intent);
			}
		});

		webShop = (WebView) findViewById(R.id.web_goods);
		tvSummary = (TextView) findViewById(R.id.tv_good_type);
		tvGoodsxianjia = (TextView) findViewById(R.id.tv_goods_xianjia);
		tvYuanjie = (TextView) findViewById(R.id.tv_goods_yuanjia);
		tvNumNow = (TextView) findViewById(R.id.tv_goods_now);
		tvNumOut = (TextView) findViewById(R.id.tv_goods_out);
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; it does not
	 * branch on msg.what.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed first, so each path below starts with the loading HUD hidden before any
			// error status is shown.
			hud.dismiss();

			String s = (String) msg.obj;
			// obj is null when readJson threw, because json keeps its initial null.
			if (s == null) {
				hud.showErrorWithStatus("服务器繁忙");
				return;
			}
			try {
				JSONObject obj = new JSONObject(s);
				// optString does not throw, so a reply without a status takes the error branch.
				String status = obj.optString("status");
				if ("ok".equals(status)) {
					JSONObject js = obj.getJSONObject("posts");
					goods = new Goods();
					goods.setId(js.getInt("id"));
					goods.setScore(js.getInt("score"));
					goods.setOriginal(js.getInt("original"));
					goods.setCount(js.getInt("count"));
					goods.setExchangedCount(js.getInt("exchangedCount"));
					goods.setSummary(js.getString("summary"));
					goods.setTitle(js.getString("title"));
					goods.setTitleImageUrl(js.getString("titleImageUrl"));
					// Renders the content string as HTML with no base URL, so it is not stored on
					// goods.
					webShop.loadDataWithBaseURL(null, js.getString("content"), "text/html", "utf-8", null);
					JSONArray jsa = js.getJSONArray("images");
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < jsa.length(); i++) {
						list.add(jsa.getString(i));
					}
					goods.setImages(list);
					setUI();
				} else {
					hud.showErrorWithStatus("服务器繁忙");
				}
			}  catch (JSONException e) {
				// 解析出错啦
				e.printStackTrace();

			}

		};
	};

	public void downloadData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = null;

				try {
					json = HttpApi.readJson("action=getData&type=scoreShop&aid=" + goodsId);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sent on failure too, so the handler always runs and the HUD is always dismissed.
				Message msg = new Message();
				msg.obj = json;
				msg.what = 11;
				mHandler.sendMessage(msg);
				if (json != null) {
					Log.i("123", json);
				}
			}
		}).start();
	}

	private void setUI() {
		tvGoodsxianjia.setText(goods.getScore() + "");
		tvYuanjie.setText(goods.getOriginal() + "积分");
		tvNumOut.setText("已兑换 " + goods.getExchangedCount());
		tvNumNow.setText("剩余 " + goods.getCount());
		tvSummary.setText(goods.getSummary() + "");
		btnOk.setEnabled(true);
		
		// Builds one ListData per image URL, in reply order, for the banner source.
		listAD = new ArrayList<ListData>();
		for (int i = 0; i < goods.getImages().size(); i++) {
			String imgURL = goods.getImages().get(i);
			imgURL.substring(0, imgURL.length() - 1);
			ListData d = new ListData();
			d.setImageUrl(imgURL);
			listAD.add(d);
		}

		bannerAnimation(listAD);
	}

	private void setWebChromeClient() {
		webShop.setWebChromeClient(new WebChromeClient() {
		});
	}

	private void setWebViewClient() {
		// 设置WebView不使用默认浏览器打开网页
		webShop.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;// 返回true，表示由自己处理跳转等动作
			}
		});// 复写shouldOverrideUrlLoading()方法,使得打开网页时不调用系统浏览器,
			// 而是在本WebView中显示
	}

	private void setWebSettings() {
		final WebSettings webSettings = webShop.getSettings();
		// 设置WebView属性,能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放按钮
		webSettings.setDisplayZoomControls(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
	}

	private SimpleImageBanner sib;

	private void bannerAnimation(List<ListData> objects) {
		sib = (SimpleImageBanner) findViewById(R.id.simpleimagebanner_good);
		// With no images, the banner is not given a source and does not scroll.
		if (objects.size() > 0) {
			sib.setSelectAnimClass(ZoomInEnter.class).setSource(objects).startScroll();
		}
	}
}
