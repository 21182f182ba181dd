/*
 * Tests the message tab and chat screens together with the RongIM classes the app uses. Data is
 * seeded straight into server.store (users, friendships, team and club memberships) and a user is
 * logged in. The screens are then driven until a list row, a toast, an IM cache entry or the badge
 * reflects that data. The system properties hexin.city and hexin.district set the located place
 * and are cleared in finally blocks so later tests do not inherit them. The private helpers open
 * chats the way the IM does and check the intents and lists that result.
 */
package com.solrovo.hexin.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.login.Login;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.Action;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The message tab, chats, the IM's names and unread count, the location handshake. */
public class MessageTest extends TestServer {
    @Test
    public void theMessageTabListsFriendsTeamsAndClubsToChatIn() throws Exception {
        // Starting score 10; removing the friend below must bring it to 7.
        JSONObject me = logIn("host16", "13900004001").put("score", 10);
        JSONObject pal = server.store.addUser("pal16", "13900004002", "pw");
        befriend(me, pal);
        // The returned ids are the targets the team and club rows must open as group chats.
        String tid = group("teams", "teamMembers", "tid", server.store.newId(), me, "福田队");
        String cid = group("clubs", "clubMembers", "clubId", server.store.newId() + "0", me, "曼联球迷会");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        // Each page's list is awaited until it has a row, so row 0 exists for the clicks below.
        ListView friends = loaded(main, MessageFriendship.class), teams = loaded(main, MessageGroup.class), clubs = loaded(main, MessageClub.class);
        friends.performItemClick(null, 0, 0);
        // A friend row opens a private chat with the friend's uid; team and club rows open group
        // chats with their own ids.
        assertChat(shadowOf(main).getNextStartedActivity(), "private", uid(pal));
        teams.performItemClick(null, 0, 0);
        assertChat(shadowOf(main).getNextStartedActivity(), "group", tid);
        clubs.performItemClick(null, 0, 0);
        assertChat(shadowOf(main).getNextStartedActivity(), "group", cid);
        longPress(friends, 0);
        // Confirms the dialog raised by the long press.
        tap("确定");
        waitFor(() -> shows("删除好友成功。 积分 -3"));
        assertNull(server.store.find("friends", "friendUid", uid(pal)));
        // 10 minus the 3 points named in the toast gives 7.
        assertEquals(7, me.getInt("score"));
    }

    @Test
    public void theChatTitleOpensTheOtherSideAndALocationCanBeSent() throws Exception {
        JSONObject me = logIn("chatter16", "13900004003");
        String tid = group("teams", "teamMembers", "tid", server.store.newId(), me, "宝安队");
        String cid = group("clubs", "clubMembers", "clubId", server.store.newId() + "0", me, "切尔西球迷会");
        // The title action depends on the chat: a private chat opens FriendActivity with uid, a
        // team chat FootballTeamInfo with tid, a club chat FootballClubInfo with cid.
        assertEquals(FriendActivity.class, titleAction(chat(false, "12345", "小王"), "uid", "12345"));
        assertEquals(FootballTeamInfo.class, titleAction(chat(true, tid, "宝安队"), "tid", tid));
        MessageConversation club = chat(true, cid, "切尔西球迷会");
        assertEquals(FootballClubInfo.class, titleAction(club, "cid", cid));
        // A one-element array lets the lambda record the message it receives.
        LocationMessage[] sent = new LocationMessage[1];
        club.onStartLocation(club, message -> sent[0] = message);
        Intent locate = shadowOf(club).getNextStartedActivity();
        assertEquals(SOSOLocationActivity.class.getName(), locate.getComponent().getClassName());
        // Sets the city the location screen reports; cleared in finally.
        System.setProperty("hexin.city", "深圳市");
        try {
            SOSOLocationActivity location = open(SOSOLocationActivity.class, locate);
            waitFor(() -> text(location, R.id.soso_location_place).startsWith("深圳市"));
            location.findViewById(R.id.soso_location_send).performClick();
            // Sending from the location screen hands a LocationMessage to the callback given to
            // onStartLocation.
            assertNotNull(sent[0]);
        } finally {
            System.clearProperty("hexin.city");
        }
    }

    @Test
    public void theImShowsTeamsAndTeammatesFromTheServerAfterLogin() throws Exception {
        JSONObject me = server.store.addUser("member16", "13900004004", "secret");
        JSONObject mate = server.store.addUser("mate16", "13900004005", "pw");
        String tid = group("teams", "teamMembers", "tid", server.store.newId(), mate, "龙岗队");
        // Adds the logging-in user to the mate's team as a plain member, neither captain nor
        // admin.
        server.store.table("teamMembers").add(new JSONObject().put("tid", tid).put("uid", uid(me)).put("isCaptain", "0").put("isAdmin", "0"));
        Login login = open(Login.class);
        type(login, R.id.username, "member16");
        type(login, R.id.password, "secret");
        login.findViewById(R.id.next).performClick();
        // After login the IM's caches must hold the teammate and the team, filled without opening
        // any chat screen.
        waitFor(() -> RongContext.getInstance().getUserInfoFromCache(uid(mate)) != null
                && RongContext.getInstance().getGroupInfoFromCache(tid) != null);
        UserInfo user = RongContext.getInstance().getUserInfoFromCache(uid(mate));
        assertEquals("mate16", user.getName());
        // The portrait URI is the stored avatarUrl unchanged.
        assertEquals(mate.getString("avatarUrl"), user.getPortraitUri().toString());
        Group team = RongContext.getInstance().getGroupInfoFromCache(tid);
        assertEquals("龙岗队", team.getName());
    }

    @Test
    public void theUnreadCountShowsOnTheBadge() throws Exception {
        logIn("reader16", "13900004006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connectivity broadcast is delivered and handled on the main looper before any unread
        // count is set.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) main.findViewById(R.id.badge);
        RongIM.getInstance().setUnreadCount(3);
        // A count of 3 shows the badge with the text 3; a count of 0 hides it with GONE.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));
        RongIM.getInstance().setUnreadCount(0);
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void theOldPrivateMessageScreenOpens() {
        MessagePrivateContent screen = open(MessagePrivateContent.class);
        // Only checks that the screen opens without finishing itself.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theLocatedCityIsSentToTheServerAtStartAndAfterALogin() throws Exception {
        JSONObject first = logIn("located16", "13900004007");
        JSONObject second = server.store.addUser("later16", "13900004008", "secret");
        // Location permissions are granted before MainActivity is built so it can read the
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.CONTROL_LOCATION_UPDATES, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.LOCATION_HARDWARE, Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("hexin.city", "广州市");
        System.setProperty("hexin.district", "天河区");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Building MainActivity alone sends the place for the user already logged in; the
            // server stores the district as area and the city as city.
            waitFor(() -> "天河区".equals(first.optString("area")));
            assertEquals("广州市", first.getString("city"));
            // After logout, a login by a second user must send the place again, for that account.
            Action.logout();
            Login login = open(Login.class);
            type(login, R.id.username, "later16");
            type(login, R.id.password, "secret");
            login.findViewById(R.id.next).performClick();
            waitFor(() -> "天河区".equals(second.optString("area")));
        } finally {
            System.clearProperty("hexin.city");
            System.clearProperty("hexin.district");
        }
    }

    /** Opens a chat as the IM does (RongIM.startGroupChat / startPrivateChat from a screen). */
    private MessageConversation chat(boolean group, String id, String title) {
        // A blank Activity acts as the caller, so the chat intent the IM starts can be read from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (group) {
            RongIM.getInstance().startGroupChat(from, id, title);
        } else {
            RongIM.getInstance().startPrivateChat(from, id, title);
        }
        // The chat screen is built from the intent the IM started, and its title must be the one
        // passed in.
        MessageConversation chat = Robolectric.buildActivity(MessageConversation.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals(title, text(chat, R.id.nav_title));
        return chat;
    }

    /** Taps the chat's title action; returns the screen it opened, checking its id extra. */
    private static Class<?> titleAction(MessageConversation chat, String extra, String id) throws Exception {
        chat.findViewById(R.id.nav_action).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(id, next.getStringExtra(extra));
        // Returns the started screen's class so the caller can compare it.
        return Class.forName(next.getComponent().getClassName());
    }

    private void assertChat(Intent intent, String type, String targetId) {
        // The intent is resolved through the package manager, so the manifest must map this chat
        // URI to MessageConversation.
        assertEquals(MessageConversation.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Uri uri = intent.getData();
        // The URI's last path segment is the conversation type, private or group, and its targetId
        // parameter is the partner's or group's id.
        assertEquals(type, uri.getLastPathSegment());
        assertEquals(targetId, uri.getQueryParameter("targetId"));
    }

    /** The list of the message tab's page, once it has a row. */
    private static ListView loaded(MainActivity main, Class<? extends Fragment> page) throws Exception {
        // list and rows are re-read on each poll because the page may not exist yet.
        waitFor(() -> list(main, page) != null && rows(list(main, page)) > 0);
        return list(main, page);
    }
}
