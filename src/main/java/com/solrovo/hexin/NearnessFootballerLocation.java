/*
 * Sends the user's city and area to the server on a background thread and logs the server's
 * verdict on the main thread. HandShake URL-encodes both values and keeps the encoded forms in
 * fields. It builds a query with the current user's uid and token, parses the reply as a JSON
 * object and posts it to MyHandler with what 1. LocationPlace reads those stored fields and posts
 * its reply with what 2, so HandShake must fill them first.
 */
package com.solrovo.hexin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrovo.hexin.api.HttpApi;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NearnessFootballerLocation {
    /**
     * Hold the URL-encoded forms written by HandShake's worker thread and read by LocationPlace.
     */
    private String city;
    private String area;
    private MyHandler handler = new  MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep the instance alive;
     * once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<NearnessFootballerLocation> weakReference;
        private MyHandler(NearnessFootballerLocation nftLocation) {
            weakReference = new WeakReference<>(nftLocation);
        }
        @Override
        public void handleMessage(Message msg) {
            NearnessFootballerLocation nearnessFootballerLocation = weakReference.get();
            if (nearnessFootballerLocation != null) {
                switch (msg.what) {
                    case 1:
                        // Any status other than "error", including a missing one, is logged as a
                        // successful handshake.
                        if (!((JSONObject) msg.obj).optString("status").equals("error")) {
                            Log.d("NearnessFootballerLoc", "shakeHand成功");

                        } else {
                            Log.d("NearnessFootballerLoc","shibai");
                        }
                        break;
                    case 2:
                        // Reply to LocationPlace, judged by the same status rule as the handshake.
                        if (!((JSONObject) msg.obj).optString("status").equals("error")) {
                            Log.d("NearnessFootballerLoc", "位置上传成功");
                        }else {
                            Log.d("NearnessFootballerLoc","位置上传失败");
                        }
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);

        }


    }
    /**
     * Must have a logged-in App.currentUser, because its uid and token go into the query.
     */
    public void HandShake(final String city, final String area){

        new Thread(new Runnable() {
            @Override
            public void run(){
                try{
                    // Encoding keeps spaces and non-ASCII names intact in the query; a space, for
                    // example, becomes '+'.
                    NearnessFootballerLocation.this.city = URLEncoder.encode(city, "utf-8");
                    NearnessFootballerLocation.this.area = URLEncoder.encode(area, "utf-8");
                    String json = HttpApi.readJson("action=setData" + "&type=handshake&uid=" + App.currentUser.getUid() + "&city=" +
                                                    NearnessFootballerLocation.this.city + "&area=" + NearnessFootballerLocation.this.area+"&token="+ App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jb = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jb;
                    msg.what = 1;
                    // Reached only when the request and parse succeed; on any exception the trace
                    // is printed and the handler gets nothing.
                    handler.sendMessage(msg);}
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Sends the already-encoded city and area stored by HandShake, without a token, and posts the
     * reply with what 2.
     */
    private void LocationPlace(){
         new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    Log.d("NearnessFootballerLoc", "action=update&type=locationPlace&uid="+App.currentUser.getUid() + "&city=" +
                            city + "&area=" + area);
                    String json = HttpApi.readJson("action=update&type=locationPlace&uid=" + App.currentUser.getUid() + "&city=" +
                            city + "&area=" + area);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jb = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jb;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }catch(Exception e){
                    e.printStackTrace();
            }
        }
    }).start();
    }
}
