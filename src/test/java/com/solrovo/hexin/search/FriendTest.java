/*
 * Checks the profile screen, FriendActivity, against the test server: what it shows, the
 * add-friend and chat action on its second button, and team and club invites on its first. Also
 * covers user search from the message tab and the older FriendInfoActivity request screen. Each
 * test seeds users, groups and notices into the store, acts through the UI, then reads the store
 * for the notice or friendship the server should have written. Seeding, waiting and view reads
 * come from TestServer; only the profile opener is defined here.
 */
package com.solrovo.hexin.search;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.message.MessageConversation;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.util.SimpleImageBanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile and what it offers (friend, chat, invite), search, the old request screen. */
public class FriendTest extends TestServer {
    @Test
    public void showsAProfileWithItsTeamsClubsAndAlbum() throws Exception {
        logIn("viewer16", "13900003001");
        JSONObject guo = server.store.addUser("guo16", "13900003002", "pw");
        // These fields are set on the object addUser returned, and the profile must show them in
        // the formats asserted below.
        guo.put("summary", "中场发动机").put("birthYear", "1990").put("height", "178").put("weight", "70").put("position", "中场")
                .put("fav_city", "深圳市").put("fav_area", "南山区").put("fav_place", "科技园球场");
        // This group helper takes the id and name explicitly; club ids get a trailing 0 here too.
        String tid = group("teams", "teamMembers", "tid", server.store.newId(), guo, "南头雄鹰");
        String cid = group("clubs", "clubMembers", "clubId", server.store.newId() + "0", guo, "巴萨球迷会");
        for (int i = 0; i < 2; i++) {
            server.store.table("userImages").add(new JSONObject().put("id", server.store.newId()).put("uid", uid(guo))
                    .put("imageUrl", "http://app.example/upload/userImage/" + i + ".jpg"));
        }
        FriendActivity profile = profile(guo);
        assertEquals("中场发动机", text(profile, R.id.summary));
        // Age is the current year minus the birth year, with no birthday adjustment.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(profile, R.id.age));
        assertEquals("178cm", text(profile, R.id.height));
        assertEquals("70kg", text(profile, R.id.weight));
        assertEquals("中场", text(profile, R.id.position));
        // City, area and place are joined with " - ".
        assertEquals("深圳市 - 南山区 - 科技园球场", text(profile, R.id.fav_area));
        assertEquals(app.getString(R.string.action_add_friend), text(profile, R.id.operation_two));
        // Avatar and background images load asynchronously, so both are polled.
        waitFor(() -> ((ImageView) profile.findViewById(R.id.avatar)).getDrawable() != null
                && ((ImageView) profile.findViewById(R.id.avatar_background)).getDrawable() != null);
        GridView teams = (GridView) profile.findViewById(R.id.joined_team), clubs = (GridView) profile.findViewById(R.id.joined_club);
        assertEquals(1, teams.getAdapter().getCount());
        teams.performItemClick(null, 0, 0);
        Intent team = shadowOf(profile).getNextStartedActivity();
        assertEquals(FootballTeamInfo.class.getName(), team.getComponent().getClassName());
        assertEquals(tid, team.getStringExtra("tid"));
        clubs.performItemClick(null, 0, 0);
        Intent club = shadowOf(profile).getNextStartedActivity();
        assertEquals(FootballClubInfo.class.getName(), club.getComponent().getClassName());
        assertEquals(cid, club.getStringExtra("cid"));
        assertNotNull(((ViewGroup) profile.findViewById(R.id.album)).findViewById(R.id.list_head_viewpager));
        assertTrue(profile.findViewById(R.id.list_head_viewpager) instanceof SimpleImageBanner);
    }

    @Test
    public void asksAUserToBeAFriendOnce() throws Exception {
        JSONObject me = logIn("asker16", "13900003003");
        JSONObject he = server.store.addUser("asked16", "13900003004", "pw");
        FriendActivity profile = profile(he);
        profile.findViewById(R.id.operation_two).performClick();
        waitFor(() -> shows(app.getString(R.string.toast_request_send_success)));
        // Only one notice addressed to this user exists, so find returns the request; its aid
        // carries the asker's uid.
        JSONObject notice = server.store.find("notice", "to", uid(he));
        assertEquals("addFriend", notice.getString("typeName"));
        assertEquals(uid(me), notice.getString("aid"));
        // A second tap must not send again; the toast says the request was already sent.
        profile.findViewById(R.id.operation_two).performClick();
        waitFor(() -> shows(app.getString(R.string.toast_request_send_already)));
    }

    @Test
    public void chatsWithAFriendFromTheProfile() throws Exception {
        JSONObject me = logIn("talker16", "13900003005");
        JSONObject he = server.store.addUser("listener16", "13900003006", "pw");
        // The two become friends before the profile opens, so the second button reads as talk, not
        // add.
        befriend(me, he);
        FriendActivity profile = profile(he);
        assertEquals(app.getString(R.string.action_talk), text(profile, R.id.operation_two));
        profile.findViewById(R.id.operation_two).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        // The chat intent is resolved through the package manager, and its data carries the
        // friend's uid as the targetId query parameter.
        assertEquals(MessageConversation.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        MessageConversation conversation = Robolectric.buildActivity(MessageConversation.class, chat).setup().get();
        assertEquals("listener16", text(conversation, R.id.nav_title));
        assertEquals(uid(he), chat.getData().getQueryParameter("targetId"));
    }

    @Test
    public void invitesAUserIntoMyTeamAndOneOfMyClubs() throws Exception {
        JSONObject me = logIn("inviter16", "13900003007");
        JSONObject he = server.store.addUser("invitee16", "13900003008", "pw");
        // One team and two clubs. The team invite needs no choice, but the club invite must offer
        // a choice dialog whose second option is the later club.
        String tid = group("teams", "teamMembers", "tid", server.store.newId(), me, "罗湖猛虎");
        group("clubs", "clubMembers", "clubId", server.store.newId() + "0", me, "皇马球迷会");
        String cid = group("clubs", "clubMembers", "clubId", server.store.newId() + "0", me, "米兰球迷会");
        FriendActivity profile = profile(he);
        profile.findViewById(R.id.operation_one).performClick();
        tap("邀请入球队");
        waitFor(() -> shows(app.getString(R.string.toast_invite_send_success)));
        JSONObject invite = server.store.find("notice", "to", uid(he));
        assertEquals("inviteToTeam", invite.getString("typeName"));
        assertEquals(tid, invite.getString("aid"));
        profile.findViewById(R.id.operation_one).performClick();
        tap("邀请入球迷会");
        // The choice dialog appears only after the club list loads, so its second option is polled
        // for.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_onekey_two) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("米兰球迷会", ((TextView) choice.findViewById(R.id.tv_onekey_two)).getText().toString());
        choice.findViewById(R.id.tv_onekey_two).performClick();
        // Polls until a notice whose aid is the chosen club's id exists; it must be addressed to
        // the invitee.
        waitFor(() -> server.store.find("notice", "aid", cid) != null);
        assertEquals(uid(he), server.store.find("notice", "aid", cid).getString("to"));
    }

    @Test
    public void searchesUsersFromTheMessageTab() throws Exception {
        logIn("seeker16", "13900003009");
        JSONObject found = server.store.addUser("striker16", "13900003010", "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        waitFor(() -> main.findViewById(R.id.search) != null);
        main.findViewById(R.id.search).performClick();
        SearchActivity search = open(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        // A one-character query must be refused with a toast.
        type(search, R.id.search_content, "s");
        search.findViewById(R.id.search).performClick();
        assertEquals("字符太少,无法开启搜索", ShadowToast.getTextOfLatestToast());
        type(search, R.id.search_content, "striker16");
        search.findViewById(R.id.search).performClick();
        ListView list = (ListView) search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid(found), profile.getStringExtra("uid"));
    }

    @Test
    public void theOldRequestScreenAcceptsAFriend() throws Exception {
        JSONObject me = logIn("accepter16", "13900003011");
        JSONObject he = server.store.addUser("applicant16", "13900003012", "pw");
        // Seeds the addFriend notice the old screen acts on when accepting.
        server.store.notice("notice", uid(me), "typeName", "addFriend", "aid", uid(he), "uid", uid(he), "content", "applicant16 请求加您为好友");
        // Passes the extras the old screen reads: the applicant id, title, time and content, and
        // the fid, cid, tid and mid values.
        Intent intent = new Intent(app, FriendInfoActivity.class).putExtra("applyId", uid(he)).putExtra("title", "好友申请")
                .putExtra("time", "2016-05-01 10:00:00").putExtra("content", "applicant16 请求加您为好友")
                .putExtra("fid", "1").putExtra("cid", "0").putExtra("tid", "0").putExtra("mid", "0");
        FriendInfoActivity request = open(FriendInfoActivity.class, intent);
        waitFor(() -> "applicant16".equals(text(request, R.id.name)));
        assertEquals("好友申请", text(request, R.id.title));
        request.findViewById(R.id.agree).performClick();
        waitFor(request::isFinishing);
        // Accepting finishes with result code 1 and stores a friendship row with the applicant as
        // friendUid.
        assertEquals(1, shadowOf(request).getResultCode());
        assertNotNull(server.store.find("friends", "friendUid", uid(he)));
    }

    /** Opens a user's profile as every caller does (extra uid) and waits for it to load. */
    private static FriendActivity profile(JSONObject user) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class).putExtra("uid", uid(user));
        FriendActivity profile = open(FriendActivity.class, intent);
        // The name matching the username is the sign the profile has loaded.
        waitFor(() -> user.getString("username").equals(text(profile, R.id.name)));
        return profile;
    }
}
