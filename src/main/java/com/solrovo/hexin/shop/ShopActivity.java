/*
 * Loads the goods list off the main thread and renders it. downloadData sends the raw JSON string,
 * or null on failure, to handler. handler rebuilds listData in place and notifies the adapter. The
 * adapter wraps listData itself, so the list changes only inside handleMessage on the main thread.
 * onCreate and pull-to-refresh start the same download, and the refresh spinner is cleared on
 * every outcome.
 */
package com.solrovo.hexin.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.Goods;
import com.solrovo.hexin.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The points shop: lists the goods (getData/scoreShop without aid); a tap opens GoodsActivity
 * with the goods id, the header action opens the exchange records.
 */
public class ShopActivity extends Activity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayAdapter<Goods> adapter;
    private List<Goods> listData = new ArrayList<>();

    /**
     * Created on the main thread, so this Handler uses the main looper and handleMessage may touch
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            swipeRefreshLayout.setRefreshing(false);
            // null means the read threw; the list shown before stays as it was.
            if (msg.obj == null) {
                Toast.makeText(ShopActivity.this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // Cleared before parsing. A non-ok status therefore shows an empty list, and a parse
            // error keeps only the goods parsed before it.
            listData.clear();
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                // optString gives "" for a missing status, which is handled like any non-ok
                // status.
                if ("ok".equals(json.optString("status"))) {
                    JSONArray posts = json.getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        listData.add(new Goods().build(posts.getJSONObject(i)));
                    }
                } else {
                    Toast.makeText(ShopActivity.this, "暂无商品", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ShopActivity.this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
            }
            // Runs after every parsed or failed response, so items that were cleared also
            // disappear from the screen.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        findViewById(R.id.iv_back_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_shop_exchanged).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopActivity.this, ExchangedActivity.class));
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.shop_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadData();
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_shop_content);
        // The adapter shares the listData instance. Data must be changed in that same list,
        // because assigning a new list to the field would not reach the adapter.
        adapter = new ArrayAdapter<Goods>(this, R.layout.item_shop_goods, listData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled. A new row is inflated only when convertView is null, using
                // the parent for layout params without attaching it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shop_goods, parent, false);
                }
                Goods goods = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_shop_goods_title)).setText(goods.title);
                ((TextView) convertView.findViewById(R.id.tv_shop_goods_score)).setText(goods.score + "积分");
                ((TextView) convertView.findViewById(R.id.tv_shop_goods_count)).setText("剩余 " + goods.count + "   已兑换 " + goods.exchangedCount);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv_shop_goods_image);
                // An empty URL shows the default picture. Cancelling first stops a pending load
                // started for a recycled row from overwriting that picture later.
                if (goods.titleImageUrl.length() > 0) Picasso.with(getContext()).load(goods.titleImageUrl).into(image);
                else {
                    Picasso.with(getContext()).cancelRequest(image);
                    image.setImageResource(R.drawable.default_news_image);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped goods' id to GoodsActivity as the "id" extra.
                startActivity(new Intent(ShopActivity.this, GoodsActivity.class).putExtra("id", listData.get(position).id));
            }
        });
        downloadData();
    }

    private void downloadData() {
        // When offline, any spinner started by a pull is stopped and no thread is started.
        if (!CheckUtil.isNetworkConnected()) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.toast_network_connection_failed), Toast.LENGTH_SHORT).show();
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when readJson throws, which handleMessage reports as an error.
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=scoreShop");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The what value 0 is never inspected; only obj carries the response body.
                handler.sendMessage(handler.obtainMessage(0, json));
            }
        }).start();
    }
}
