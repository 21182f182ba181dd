package com.solrovo.hexin.hot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.hotRelease.Bimp;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.hotRelease.PhotoActivity;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.notice.NoticeCenter;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.util.Action;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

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
        final AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotFragment()).commitNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(main.getWindow().getDecorView(), "今天的比赛赢了，开心！");
            }
        });
        assertTrue(hasText(main.getWindow().getDecorView(), "热论"));
    }

    @Test
    public void postWithAPictureUploadsIt() throws Exception {
        logIn("50001", "seed50001", "阿杰");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bimp.drr.add(picture.getPath());
        final HotCommentRelease release = Robolectric.buildActivity(HotCommentRelease.class,
                new Intent(app, HotCommentRelease.class)).setup().get();
        ((EditText) release.findViewById(R.id.release_content)).setText("周日约球");
        release.findViewById(R.id.nav_action).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return release.isFinishing();
            }
        });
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
        logIn("50001", "seed50001", "阿杰");
        server.store.notice("notice", "50001", "typeName", "joinTeam", "type", "team", "aid", "50002", "uid", "50002",
                "tid", "50101", "title", "小林申请加入南山飓风", "content", "请求加入球队");
        final Activity center = Robolectric.buildActivity(NoticeCenter.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hasText(center.getWindow().getDecorView(), "小林申请加入南山飓风");
            }
        });
    }

    private static void logIn(String uid, String token, String name) {
        User user = new User();
        user.setUid(uid);
        user.setToken(token);
        user.setUsername(name);
        Action.setLocalUserData(user);
        App.currentUser = user;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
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
