/*
 * Tests the profile screen UserModifyActivity and its field editors under Robolectric against the
 * server from TestServer. The profile starts each editor for a result with its own request code.
 * The editor finishes with a result code equal to that number and the new value in a "result"
 * extra, and the profile writes it into the matching row, adding " cm" or " kg" for height and
 * weight. openProfile reaches the profile through the mine tab, edit runs one editor on its own,
 * photo answers camera intents with generated PNGs, and mine filters a server table to the user's
 * rows.
 */
package com.solrovo.hexin.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.imageViewer.ImageViewer;
import com.solrovo.hexin.mine.mine_time_select.OnWheelScrollListener;
import com.solrovo.hexin.mine.teamItemModify.widget.WheelView;
import com.solrovo.hexin.mine.userItemModify.ChangeActivityArea;
import com.solrovo.hexin.mine.userItemModify.ChangeAddress;
import com.solrovo.hexin.mine.userItemModify.ChangeBirthday;
import com.solrovo.hexin.mine.userItemModify.ChangeEmail;
import com.solrovo.hexin.mine.userItemModify.ChangeHead;
import com.solrovo.hexin.mine.userItemModify.ChangeHeight;
import com.solrovo.hexin.mine.userItemModify.ChangeIdentity;
import com.solrovo.hexin.mine.userItemModify.ChangeName;
import com.solrovo.hexin.mine.userItemModify.ChangePhone;
import com.solrovo.hexin.mine.userItemModify.ChangePosition;
import com.solrovo.hexin.mine.userItemModify.ChangeSex;
import com.solrovo.hexin.mine.userItemModify.ChangeSummary;
import com.solrovo.hexin.mine.userItemModify.ChangeWeight;
import com.solrovo.hexin.mine.userItemModify.PhotoChange;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends TestServer {
    @Before
    public void setUp() {
        // Every test starts with photo access granted, which the avatar and album flows need
        // before they start the camera.
        grantPhotos();
    }

    @Test
    public void profileLoadsFromTheServerAndEachRowShowsItsEditorsResult() throws Exception {
        JSONObject me = logIn("profile", "13900008001");
        me.put("realname", "林小明").put("sex", "2").put("height", "180").put("birthYear", "1990").put("birthMonth", "5")
                .put("birthDay", "3").put("fav_city", "深圳市").put("fav_area", "南山区").put("fav_place", "大沙河");
        UserModifyActivity profile = openProfile(mineTab().get());
        assertEquals("林小明", text(profile, R.id.name));
        // A stored sex of "2" is shown as 女.
        assertEquals("女", text(profile, R.id.sex));
        assertEquals("180 cm", text(profile, R.id.height));
        assertEquals("1990 年 5 月 3 日", text(profile, R.id.date));
        // The three area parts are joined with " - ".
        assertEquals("深圳市 - 南山区 - 大沙河", text(profile, R.id.activity_area));
        assertEquals("13900008001", text(profile, R.id.phone));
        // Each row holds the clicked view id, the expected editor class, its request code, the
        // view that shows the result, and the suffix added to it.
        Object[][] rows = {{R.id.change_name, ChangeName.class, 1, R.id.name, ""}, {R.id.change_date, ChangeBirthday.class, 2, R.id.date, ""},
                {R.id.change_sex, ChangeSex.class, 4, R.id.sex, ""}, {R.id.change_phone, ChangePhone.class, 5, R.id.phone, ""},
                {R.id.change_Email, ChangeEmail.class, 6, R.id.email, ""}, {R.id.change_summary, ChangeSummary.class, 7, R.id.summary, ""},
                {R.id.change_position, ChangePosition.class, 8, R.id.position, ""}, {R.id.change_height, ChangeHeight.class, 9, R.id.height, " cm"},
                {R.id.change_weight, ChangeWeight.class, 10, R.id.weight, " kg"}, {R.id.change_identity, ChangeIdentity.class, 11, R.id.identity, ""},
                {R.id.change_activity_area, ChangeActivityArea.class, 12, R.id.activity_area, ""}};
        for (Object[] row : rows) {
            profile.findViewById((Integer) row[0]).performClick();
            ShadowActivity.IntentForResult editor = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(((Class<?>) row[1]).getName(), editor.intent.getComponent().getClassName());
            assertEquals(row[2], editor.requestCode);
            // The result code equals the request code, and the returned value encodes that number,
            // so a row wired to the wrong field fails the text check.
            shadowOf(profile).receiveResult(editor.intent, (Integer) row[2], new Intent().putExtra("result", "新值" + row[2]));
            assertEquals("新值" + row[2] + row[4], text(profile, (Integer) row[3]));
        }
        // The photo row starts PhotoChange without asking for a result.
        profile.findViewById(R.id.ll_change_photo).performClick();
        assertEquals(PhotoChange.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachEditorSavesItsFieldOnTheServer() throws Exception {
        JSONObject me = logIn("editor", "13900008002");
        // The space typed into the name is removed from the returned value.
        assertEquals("林小明", edit(ChangeName.class, 1, a -> type(a, R.id.name, "林 小明")));
        assertEquals("1990 年 4 月 30 日", edit(ChangeBirthday.class, 2, a -> {
            ((WheelView) a.findViewById(R.id.year)).setCurrentItem(70);
            ((WheelView) a.findViewById(R.id.day)).setCurrentItem(30);
            ((WheelView) a.findViewById(R.id.month)).setCurrentItem(3);
            // The day is set before the month, so day index 30 (the 31st) is out of range for
            // April (index 3). Firing the scroll listener on the month clamps it to 30, while year
            // index 70 gives 1990.
            ReflectionHelpers.<OnWheelScrollListener>getField(a, "scrollListener").onScrollingFinished(a.findViewById(R.id.month));
        }));
        // Here the month is set first: indices 4 and 2 give the 5th month and the 3rd day, so no
        // clamping happens.
        assertEquals("1990 年 5 月 3 日", edit(ChangeBirthday.class, 2, a -> {
            ((WheelView) a.findViewById(R.id.year)).setCurrentItem(70);
            ((WheelView) a.findViewById(R.id.month)).setCurrentItem(4);
            ((WheelView) a.findViewById(R.id.day)).setCurrentItem(2);
        }));
        assertEquals("女", edit(ChangeSex.class, 4, a -> a.findViewById(R.id.girl).performClick()));
        assertEquals("lin@example.com", edit(ChangeEmail.class, 6, a -> type(a, R.id.email, "lin@example.com")));
        assertEquals("周末踢球", edit(ChangeSummary.class, 7, a -> type(a, R.id.summary, "周末踢球")));
        assertEquals("中锋", edit(ChangePosition.class, 8, a -> ((WheelView) a.findViewById(R.id.change_position)).setCurrentItem(1)));
        assertEquals("175", edit(ChangeHeight.class, 9, a -> ((WheelView) a.findViewById(R.id.change_height)).setCurrentItem(3)));
        assertEquals("80", edit(ChangeWeight.class, 10, a -> ((WheelView) a.findViewById(R.id.change_weight)).setCurrentItem(8)));
        assertEquals("教练", edit(ChangeIdentity.class, 11, a -> ((WheelView) a.findViewById(R.id.change_identity)).setCurrentItem(2)));
        assertEquals("北京市 - 西城区 - 大沙河", edit(ChangeActivityArea.class, 12, a -> {
            ((WheelView) a.findViewById(R.id.place_area)).setCurrentItem(1);
            type(a, R.id.place_detail, "大沙河");
        }));
        assertEquals("13900008999", edit(ChangePhone.class, 5, a -> {
            type(a, R.id.change_phone_mobile, "13900008999");
            a.findViewById(R.id.change_phone_send_code).performClick();
            // SMSSDK.issuedCode gives the code sent for this number after send_code, so
            // verification passes.
            type(a, R.id.change_phone_check_code, SMSSDK.issuedCode("13900008999"));
        }));
        // Key and value pairs; the key is the assertion message, so a failure names the field. me
        // is the live server row, so it reflects every save above.
        String[] keys = {"realname", "林小明", "birthYear", "1990", "birthMonth", "5", "birthDay", "3", "sex", "2", "email", "lin@example.com",
                "summary", "周末踢球", "position", "中锋", "height", "175", "weight", "80", "identity", "教练", "fav_city", "北京市",
                "fav_area", "西城区", "fav_place", "大沙河", "mobile", "13900008999"};
        for (int i = 0; i < keys.length; i += 2) {
            assertEquals(keys[i], keys[i + 1], me.getString(keys[i]));
        }
        // Summary and position must also be copied into App.currentUser, not only saved on the
        // server.
        assertEquals("周末踢球", App.currentUser.getSummary());
        assertEquals("中锋", App.currentUser.getPosition());
    }

    @Test
    public void refusesAMalformedEmailAndAWrongPhoneCode() throws Exception {
        JSONObject me = logIn("careless", "13900008004");
        ChangeEmail email = open(ChangeEmail.class);
        type(email, R.id.email, "lin@example");
        email.findViewById(R.id.nav_action).performClick();
        // The address lacks a domain suffix and is refused at once, without waiting, so this check
        // runs before any request.
        assertTrue(shows("请输入正确的邮箱地址"));
        ChangePhone phone = open(ChangePhone.class);
        type(phone, R.id.change_phone_mobile, "13900008998");
        phone.findViewById(R.id.change_phone_send_code).performClick();
        // Prefixing "x" makes the code wrong; verification is asynchronous, hence the wait for the
        // failure toast.
        type(phone, R.id.change_phone_check_code, "x" + SMSSDK.issuedCode("13900008998"));
        phone.findViewById(R.id.nav_action).performClick();
        waitFor(() -> shows("验证失败,请核对验证码"));
        // With proxy port 1, a valid email still fails at the request and shows the generic error
        // toast.
        System.setProperty("http.proxyPort", "1");
        type(email, R.id.email, "lin@example.com");
        email.findViewById(R.id.nav_action).performClick();
        String error = app.getString(R.string.toast_error);
        waitFor(() -> shows(error));
        server.useAsProxy();
        // Neither editor may finish on failure, and the server row keeps its former email and
        // mobile.
        assertFalse(email.isFinishing() || phone.isFinishing());
        assertEquals("", me.getString("email"));
        assertEquals("13900008004", me.getString("mobile"));
    }

    @Test
    public void changesTheAvatarAndTheMineTabShowsIt() throws Exception {
        JSONObject me = logIn("face", "13900008003");
        MainActivity main = mineTab().get();
        UserModifyActivity profile = openProfile(main);
        profile.findViewById(R.id.change_head).performClick();
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        ChangeHead head = open(ChangeHead.class, open.intent);
        head.findViewById(R.id.take_photo).performClick();
        // The PNG's 37-pixel width is what the final check looks for on the mine tab's avatar.
        File photo = photo(head, 37, 23);
        head.findViewById(R.id.nav_action).performClick();
        waitFor(head::isFinishing);
        // The avatar editor finishes with result code 0.
        assertEquals(0, shadowOf(head).getResultCode());
        // The uploaded bytes, stored under the path of avatarUrl, must equal the file the camera
        // produced.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.store.file(new URI(me.getString("avatarUrl")).getPath()).data);
        final ImageView avatar = (ImageView) main.findViewById(R.id.mine_avatar);
        // An intrinsic width of 37 shows that the tab loaded the new upload and not an older
        // picture.
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() == 37);
    }

    @Test
    public void myAlbumShowsUploadsAndDeletesSeveral() throws Exception {
        JSONObject me = logIn("album", "13900008005");
        for (int i = 0; i < 3; i++) {
            server.store.table("userImages").add(new JSONObject().put("id", server.store.newId()).put("uid", me.getString("uid"))
                    .put("imageUrl", "http://app.example/upload/userImage/seed" + i + ".jpg"));
        }
        PhotoChange album = open(PhotoChange.class);
        final GridView grid = (GridView) album.findViewById(R.id.show_image);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Tapping cell 1 opens ImageViewer with every URL and index 1.
        tapRow(grid, 1);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://app.example/upload/userImage/seed1.jpg", viewer.getStringArrayListExtra("image_urls").get(1));
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        album.findViewById(R.id.nav_action).performClick();
        // nav_action opens a menu; 相机拍摄 starts the camera, which photo() answers.
        tap("相机拍摄");
        photo(album, 20, 20);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(4, mine("userImages", me).size());
        album.findViewById(R.id.nav_action).performClick();
        tap("删除");
        // Row 1's id is kept before selection, because cells 0, 2 and 3 are selected below and
        // only row 1 should survive.
        String kept = mine("userImages", me).get(1).getString("id");
        for (int cell : new int[]{0, 2, 3}) {
            grid.performItemClick(grid.getChildAt(cell), cell, cell);
        }
        // The first delete runs with the proxy broken and must fail with the error toast; the
        // retry after useAsProxy succeeds.
        System.setProperty("http.proxyPort", "1");
        album.findViewById(R.id.delete).performClick();
        waitFor(() -> shows(app.getString(R.string.toast_error)));
        server.useAsProxy();
        album.findViewById(R.id.delete).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, mine("userImages", me).size());
        assertEquals(kept, mine("userImages", me).get(0).getString("id"));
        settle();
        // After the delete, the remaining cell's checkbox is hidden again, so the grid has left
        // selection mode.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.multiple_choice).getVisibility());
    }

    @Test
    public void changeAddressOpensWhenStarted() {
        ChangeAddress address = open(ChangeAddress.class);
        assertEquals("修改所在地", text(address, R.id.nav_title));
        // Saving with nothing entered leaves the screen open.
        address.findViewById(R.id.nav_action).performClick();
        assertFalse(address.isFinishing());
    }

    /** Taps the profile row of the mine tab and waits for the profile to load. */
    private static UserModifyActivity openProfile(MainActivity main) throws Exception {
        // The row is usable only once it exists and has a listener, which happens after the tab
        // loads.
        waitFor(() -> main.findViewById(R.id.userModify) != null && main.findViewById(R.id.userModify).hasOnClickListeners());
        main.findViewById(R.id.userModify).performClick();
        final UserModifyActivity profile = open(UserModifyActivity.class, shadowOf(main).getNextStartedActivity());
        // The phone text matching the current user's mobile shows the profile has been filled from
        // the server.
        waitFor(() -> text(profile, R.id.phone).equals(App.currentUser.getMobile()));
        return profile;
    }

    /** Opens an editor as UserModifyActivity does, fills it in, saves; returns the "result" it hands back. */
    private String edit(Class<? extends Activity> editor, int resultCode, Consumer<Activity> fill) throws Exception {
        // Built from a plain intent to the editor class, as UserModifyActivity starts it, so the
        // editor sees no extra extras.
        final Activity a = Robolectric.buildActivity(editor, new Intent(app, editor)).setup().get();
        fill.accept(a);
        a.findViewById(R.id.nav_action).performClick();
        waitFor(a::isFinishing);
        // The result code proves which editor replied, and the "result" extra carries the value
        // the profile would display.
        assertEquals(resultCode, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getStringExtra("result");
    }

    /** Answers the camera intent the screen just started with a PNG of this size. */
    private static File photo(Activity screen, int width, int height) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // Recorded starts with a negative request code were plain launches and not result
        // requests, so they are skipped until the camera request appears.
        while (camera.requestCode < 0) {
            camera = shadowOf(screen).getNextStartedActivityForResult();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is expected to write to the EXTRA_OUTPUT Uri, so the image is saved at that
        // path.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // RESULT_OK with no data intent, because the image is already at the output path.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return file;
    }

    private List<JSONObject> mine(String table, JSONObject me) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : server.store.table(table)) {
            // optString yields an empty string for a row without uid instead of throwing, and rows
            // stay in table order, which the album test relies on.
            if (o.optString("uid").equals(me.optString("uid"))) {
                rows.add(o);
            }
        }
        return rows;
    }
}
