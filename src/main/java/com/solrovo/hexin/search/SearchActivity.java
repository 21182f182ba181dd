/*
 * Searches users by a typed string and lists the matches. The button handler validates the input
 * and then calls downloadData. downloadData disables the button, fetches JSON on a worker thread
 * and sends it to the handler. The handler re-enables the button, turns the "posts" field into
 * ListData items appended to listData, and attaches the adapter. Tapping a row opens
 * FriendActivity with that row's uid. listData is built together with the adapter and is read by
 * the handler and the row click listener on the main thread.
 */
package com.solrovo.hexin.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.ListData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchActivity extends TitleBarActivity {

    private Context context;
    private Button btnSearch;
    private EditText etSearch;
    private ListView listView;
    private String searchContent;
    private List<ListData> listData;
    private SearchFriendAdapter adapter;

    Handler handler = new Handler() {
        // Fields of the anonymous handler, kept across messages. Each message overwrites them.
        JSONObject json;
        String status;
        JSONObject page;
        JSONObject postItem;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Re-enabled first so that a failed or unrecognised reply still lets the user
                // search again. When the download failed, msg.obj is null and the next line throws
                // NullPointerException, which the catch logs.
                btnSearch.setEnabled(true);
                // 取得json数据
                json = (JSONObject) msg.obj;
                status = json.optString("status");

                // A status other than "ok", "empty" or "error" matches no case and gives no
                // feedback.
                switch (status) {
                    case "ok":
                        page = json.optJSONObject("page");
                        // posts在json中是对象时
                        if (json.get("posts") instanceof JSONObject) {
                            // 数据写入 item
                            ListData dataItem = new ListData();
                            JSONObject posts = json.getJSONObject("posts");
                            // 取得各个属性值
                            dataItem.setId(posts.optString("uid"));
                            dataItem.setSummary(
                                posts.optString("summary")
                            );
                            dataItem.setName(
                                posts.optString("username")
                            );
                            dataItem.setAvatarUrl(
                                posts.optString("avatarUrl")
                            );
                            // 表项添加至表列
                            listData.add(dataItem);

                        // posts在json中是数组时
                        } else if (json.get("posts") instanceof JSONArray) {
                            // 取得post表
                            JSONArray posts = json.getJSONArray("posts");
                            // 读取表项
                            for (int i = 0; i < posts.length(); i++) {
                                // 逐项取出
                                postItem = (JSONObject) posts.get(i);
                                // 数据写入 item
                                ListData dataItem = new ListData();
                                // 取得各个属性值
                                dataItem.setId(postItem.optString("uid"));
                                dataItem.setAvatarUrl(
                                    postItem.optString("avatarUrl")
                                );
                                dataItem.setName(
                                    postItem.optString("username")
                                );
                                dataItem.setSummary(
                                    postItem.optString("summary")
                                );
                                // 表项添加至表列
                                listData.add(dataItem);
                            }
                        }
                        // Reattaching the adapter makes the ListView rebuild its rows from the
                        // adapter.
                        listView.setAdapter(adapter);
                        break;
                    case "empty":
                        Toast.makeText(context, "没有找到相关信息", Toast.LENGTH_SHORT).show();
                        break;
                    case "error":
                        Toast.makeText(context, "发生错误,无法获取数据", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索");
        setView(R.layout.search_friend_list);

        context = this;

        listData = new ArrayList<>();
        adapter = new SearchFriendAdapter(this, R.layout.search_friend_list_layout, listData);

        listView = (ListView) findViewById(R.id.list_view);
        btnSearch = (Button) findViewById(R.id.search);
        etSearch = (EditText) findViewById(R.id.search_content);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent = etSearch.getText().toString();
                // Example: "" shows the first toast, "a" the second, and "ab" starts a search.
                if (searchContent.isEmpty()) {
                    Toast.makeText(context, "请输入内容后开始搜索", Toast.LENGTH_SHORT).show();
                } else if (searchContent.length() < 2) {
                    Toast.makeText(context, "字符太少,无法开启搜索", Toast.LENGTH_SHORT).show();
                } else {
                    adapter.clear();
                    downloadData();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used as an index into listData, and that entry's id is sent
                // as the String extra "uid".
                ListData dataItem = listData.get(position);
                startActivity(new Intent(context, FriendActivity.class)
                        .putExtra("uid", String.valueOf(dataItem.getId()))
                );
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     *   自定义函数
     */
    // 从服务器下载数据
    private void downloadData() {
        // Stays disabled until the handler runs, so the button can start only one search at a
        // time.
        btnSearch.setEnabled(false);

        new Thread(new Runnable() {
            JSONObject json;

            @Override
            public void run() {
                try {
                    // 对中文编码
                    String str = URLEncoder.encode(searchContent, "utf8");
                    // 组合参数
                    String param = "action=getData&type=searchUser&string=" + str;
                    // 取得json字符串
                    String string = HttpApi.readJson(param);
                    // 取得json对象
                    JSONTokener jsonTokener = new JSONTokener(string);
                    // On any exception above, this is never assigned and json stays null.
                    json = (JSONObject) jsonTokener.nextValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent even after a failure, with obj null. what stays 0, and the handler does not
                // check it.
                Message msg = new Message();
                msg.obj = json;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
