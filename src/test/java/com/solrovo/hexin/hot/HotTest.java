package com.solrovo.hexin.hot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.hotRelease.Bimp;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.hotRelease.PhotoActivity;
import com.solrovo.hexin.notice.NoticeCenter;
import com.solrovo.hexin.server.Server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.type;
import static com.solrovo.hexin.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        App.setCity("深圳市");
        App.setArea("南山区");
    }

    @Test
    public void hotTabShowsTheCitysFeed() throws Exception {
        App.setCity(null);
        System.setProperty("hexin.city", "深圳市");
        System.setProperty("hexin.district", "南山区");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CONTROL_LOCATION_UPDATES, Manifest.permission.LOCATION_HARDWARE);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> hasText(main.getWindow().getDecorView(), "今天的比赛赢了，开心！"));
        assertTrue(hasText(main.getWindow().getDecorView(), "热论"));
    }

    @Test
    public void postWithAPictureUploadsIt() throws Exception {
        logIn("poster", "13900005001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bimp.drr.add(picture.getPath());
        final HotCommentRelease release = Robolectric.buildActivity(HotCommentRelease.class,
                new Intent(app, HotCommentRelease.class)).setup().get();
        type(release, R.id.release_content, "周日约球");
        release.findViewById(R.id.nav_action).performClick();
        waitFor(release::isFinishing);
        JSONObject post = server.store.table("hotComments").get(server.store.table("hotComments").size() - 1);
        assertEquals("周日约球", post.getString("content"));
        assertEquals(1, post.getJSONObject("imageUrls").getJSONArray("images").length());
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "updateHotComment".equals(i.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void photoPreviewDeletesThePictureShown() {
        Bimp.bmp.clear();
        Bimp.drr.clear();
        for (String path : new String[]{"/a/1.jpg", "/a/2.jpg"}) {
            Bimp.drr.add(path);
            Bimp.bmp.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }
        Bimp.max = 2;
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                new Intent(app, PhotoActivity.class).putExtra("ID", 1)).setup().get();
        photo.findViewById(R.id.hot_photo_delete).performClick();
        photo.findViewById(R.id.nav_action).performClick();
        assertEquals("/a/1.jpg", Bimp.drr.get(0));
        assertEquals(1, Bimp.bmp.size());
        assertEquals(1, Bimp.max);
    }

    @Test
    public void noticeCentreListsTheUsersNotices() throws Exception {
        String uid = logIn("reader", "13900005002").getString("uid");
        server.store.notice("notice", uid, "typeName", "joinTeam", "type", "team", "aid", "50002", "uid", "50002",
                "tid", "50101", "title", "小林申请加入南山飓风", "content", "请求加入球队");
        final Activity center = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        waitFor(() -> hasText(center.getWindow().getDecorView(), "小林申请加入南山飓风"));
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
