/*
 * Drives the hot tab's news, video, article-comment and match screens end to end under Robolectric
 * against a TestServer started fresh for each test. Each test seeds the server's store, builds the
 * activity or MainActivity tab under test, waits for its asynchronous loads with waitFor, acts
 * through views, then checks both the screen and the records the server stored. The article, count
 * and last helpers read and write the same store the screens talk to. Shared steps such as tab,
 * scrollToEnd and lastShare come from HotTest.
 */
package com.solrovo.hexin.hot;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solrovo.hexin.App;
import com.solrovo.hexin.MainActivity;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TestServer;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.database.DatabaseHelper;
import com.solrovo.hexin.hotRelease.HotCommentRelease;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.server.Server;
import com.solrovo.hexin.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solrovo.hexin.TestServer.logIn;
import static com.solrovo.hexin.TestServer.text;
import static com.solrovo.hexin.TestServer.type;
import static com.solrovo.hexin.TestServer.waitFor;
import static com.solrovo.hexin.hot.HotTest.lastShare;
import static com.solrovo.hexin.hot.HotTest.scrollToEnd;
import static com.solrovo.hexin.hot.HotTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, videos, article comments and the match pages of the hot tab. */
@RunWith(RobolectricTestRunner.class)
public class HotNewsTest {
    /**
     * The test server started in setUp; its store is where tests seed articles and where posted
     * comments are counted.
     */
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        // A fresh server per test keeps seeded rows and posted comments from one test out of the
        // next.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // City and area are set before any screen is built, so location-dependent screens start
        // with a known place.
        App.setCity("深圳市");
        App.setArea("南山区");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test so the server's background work is finished before the next test
        // starts.
        TestServer.finishWorkers();
    }

    @Test
    public void newsTabPagesOpensAnArticleAndKeepsThePagesForOfflineReading() throws Exception {
        String newest = null;
        for (int i = 1; i <= 10; i++) {
            // Each call stores one more article; the last one written is the newest and should
            // head the list.
            newest = article("news", "本周新闻" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) tab(main, HotNews.class).getView().findViewById(R.id.list_view);
        // The list is ready once the first page of 10 rows is in and the banner header has been
        // added, which makes list position 0 the header.
        waitFor(() -> rows(list).getCount() == 10 && list.getHeaderViewsCount() == 1);
        assertEquals("本周新闻10", rows(list).getItem(0).getTitle());
        // Reaching the end asks for the next page; a count above 10 shows it arrived.
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() > 10);
        // Position 1 is the first data row because position 0 is the banner header, so the newest
        // article's aid should be in the intent.
        list.performItemClick(null, 1, 0);
        assertEquals(newest, shadowOf(main).getNextStartedActivity().getStringExtra("aid"));

        // With no active network the second MainActivity has to work from what the first run kept.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView kept = (ListView) tab(offline, HotNews.class).getView().findViewById(R.id.list_view);
        // The offline list is expected to hold as many rows as the online list had after both
        // pages loaded.
        waitFor(() -> rows(kept).getCount() == rows(list).getCount() && kept.getHeaderViewsCount() == 1);
        assertEquals("业余联赛春季赛开幕", rows(kept).getItem(0).getTitle());
        ((ViewPager) ((ViewGroup) kept.findViewById(R.id.list_head_viewpager)).getChildAt(0)).getChildAt(0).performClick();
        // The banner click started HotNewsContent; built while still offline, it must show its
        // no-internet view.
        HotNewsContent page = Robolectric.buildActivity(HotNewsContent.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        assertTrue(page.findViewById(R.id.no_internet).isShown());
    }

    @Test
    public void newsArticleShowsItsCommentCountTakesACommentAndSharesOutAndIntoAPost() throws Exception {
        logIn("newsReader", "13900006001");
        String aid = article("news", "球场开放时间调整");
        final HotNewsContent page = Robolectric.buildActivity(HotNewsContent.class, new Intent(app, HotNewsContent.class)
                .putExtra("aid", aid).putExtra("imageUrl", "http://app.example/news/" + aid + ".jpg")).setup().get();
        // The comment count label only reads zero once the article has loaded, so this wait marks
        // the page as ready.
        waitFor(() -> text(page, R.id.more_comment).equals("更多评论(0)"));
        assertEquals("球场开放时间调整", text(page, R.id.title));
        type(page, R.id.commenter_content, "早上也开就好了");
        page.findViewById(R.id.release).performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // Aid and content are joined with a bar so one assertion checks both fields of the newest
        // stored comment.
        assertEquals(aid + "|早上也开就好了", last("articleComments").getString("aid") + "|" + last("articleComments").getString("content"));

        share(page, R.id.wx_area);
        // The recorded share is target, title, summary, share link and image path joined by bars;
        // the summary and link are the ones article() stored.
        assertEquals("Wechat|球场开放时间调整|球场开放时间调整的摘要|http://app.example/mobile/news.html?aid=" + aid + "|/sdcard/Hexin/shareImage.png", lastShare());
        // This target does not share out; it starts HotCommentRelease with the article quoted.
        share(page, R.id.wx_hot_area);
        final HotCommentRelease post = Robolectric.buildActivity(HotCommentRelease.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("球场开放时间调整", text(post, R.id.quote_title));
        type(post, R.id.release_content, "大家看看");
        post.findViewById(R.id.nav_action).performClick();
        waitFor(post::isFinishing);
        // A post written from the quote is stored with quote type news and the article's aid as
        // its quote id.
        assertEquals("news|" + aid, last("hotComments").getString("quoteType") + "|" + last("hotComments").getString("quoteId"));
    }

    @Test
    public void videoTabPagesKeepsThePageAndOpensAVideo() throws Exception {
        String newest = null;
        for (int i = 1; i <= 10; i++) {
            newest = article("videos", "训练视频" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) tab(main, HotVideo.class).getView().findViewById(R.id.list_video_content);
        // The video list has no banner wait here; 10 rows is the first page.
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals("训练视频10", rows(list).getItem(0).getTitle());
        scrollToEnd(list);
        waitFor(() -> rows(list).getCount() > 10);
        // Opens the app's own database file at the app's version code; try-with-resources closes
        // the cursor.
        try (Cursor kept = new DatabaseHelper(app, "database.db", null, AppUtil.getVersionCode()).getReadableDatabase()
                .rawQuery("select title from video", null)) {
            assertTrue(kept.moveToFirst());
            // The first kept title is the newest video and the kept row count matches the list
            // after both pages, so every loaded page was written to the video table.
            assertEquals("训练视频10", kept.getString(0));
            assertEquals(rows(list).getCount(), kept.getCount());
        }
        // Position 0 is the newest video here, with no header row ahead of it.
        list.performItemClick(null, 0, 0);
        assertEquals(newest, shadowOf(main).getNextStartedActivity().getStringExtra("aid"));
    }

    @Test
    public void videoPageShowsTheVideoTakesACommentAndShares() throws Exception {
        logIn("viewer", "13900006002");
        String aid = article("videos", "任意球教学");
        final HotVideoContent page = Robolectric.buildActivity(HotVideoContent.class, new Intent(app, HotVideoContent.class)
                .putExtra("aid", aid).putExtra("imageUrl", "http://app.example/video/" + aid + ".jpg")).setup().get();
        // The title only appears once the video's details have loaded.
        waitFor(() -> text(page, R.id.title).equals("任意球教学"));
        assertEquals("更多评论(0)", text(page, R.id.more_comment));
        type(page, R.id.commenter_content, "学到了");
        page.findViewById(R.id.release).performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(aid, last("articleComments").getString("aid"));
        share(page, R.id.wx_favorite);
        assertTrue(lastShare().startsWith("WechatFavorite|任意球教学|"));
    }

    @Test
    public void articleCommentsPageAndTakeANewOne() throws Exception {
        logIn("commenter", "13900006003");
        String aid = article("news", "评论很多的新闻");
        // Twelve comments, two more than one page, all by the same user id.
        for (int i = 1; i <= 12; i++) {
            server.store.table("articleComments").add(new JSONObject().put("id", server.store.newId()).put("aid", aid)
                    .put("uid", "50001").put("content", "评论" + i).put("dateline", "2016-05-02 10:00:00"));
        }
        final HotNewsContent news = Robolectric.buildActivity(HotNewsContent.class, new Intent(app, HotNewsContent.class)
                .putExtra("aid", aid)).setup().get();
        // The article page reports the full count of 12, not just one page.
        waitFor(() -> text(news, R.id.more_comment).equals("更多评论(12)"));
        news.findViewById(R.id.more_comment).performClick();
        final ArticleMoreComment comments = Robolectric.buildActivity(ArticleMoreComment.class, shadowOf(news).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.listView);
        // The comment screen's first page holds 10; item 0 is the last one added, with the
        // poster's name filled in from the user record.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("评论12|阿杰", ((ListData) list.getAdapter().getItem(0)).getContent() + "|" + ((ListData) list.getAdapter().getItem(0)).getName());
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        type(comments, R.id.commenter_content, "我也说两句");
        comments.findViewById(R.id.release).performClick();
        // The new comment is appended at index 12, after the 12 loaded ones, rather than placed at
        // the top.
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("我也说两句", ((ListData) list.getAdapter().getItem(12)).getContent());
        assertEquals(13, count("articleComments", aid));
    }

    @Test
    public void emptyAndLoggedOutCommentsAreRefused() throws Exception {
        String aid = article("news", "没人评论的新闻");
        final ArticleMoreComment comments = Robolectric.buildActivity(ArticleMoreComment.class, new Intent(app, ArticleMoreComment.class)
                .putExtra("aid", aid).putExtra("title", "没人评论的新闻")).setup().get();
        // Logged out, the release button is refused with a login HUD before anything is sent.
        comments.findViewById(R.id.release).performClick();
        assertTrue(HotTest.hud("亲，登录后才能发表"));
        logIn("silent", "13900006004");
        // Logged in but with an empty box, the send fails and nothing reaches the store.
        comments.findViewById(R.id.release).performClick();
        waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count("articleComments", aid));
    }

    @Test
    public void leagueGridAndMatchListOpenTheMatchPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView leagues = (GridView) tab(main, HotMatchNav.class).getView().findViewById(R.id.gridView);
        // Six leagues in the grid; clicking position 1 toasts its name and starts HotMatchContent.
        assertEquals(6, leagues.getAdapter().getCount());
        leagues.performItemClick(null, 1, 0);
        assertEquals("英超", ShadowToast.getTextOfLatestToast());
        Intent match = shadowOf(main).getNextStartedActivity();
        assertEquals(HotMatchContent.class.getName(), match.getComponent().getClassName());
        ListView matches = (ListView) tab(main, HotMatch.class).getView().findViewById(R.id.list_content);
        // The adapter holds one row beyond the five matches.
        assertEquals(5, matches.getAdapter().getCount() - 1);
        matches.performItemClick(null, 0, 0);
        assertEquals(HotMatchContent.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        HotMatchContent page = Robolectric.buildActivity(HotMatchContent.class, match).setup().get();
        assertTrue(HotTest.hasText(page.getWindow().getDecorView(), "赛事详情暂未开放"));
    }

    /** The share button of an article page, then one target of its share sheet. */
    private void share(TitleBarActivity page, int target) throws Exception {
        page.findViewById(R.id.nav_action).performClick();
        // The popup appears asynchronously, so the click waits until it is showing.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(target).performClick();
    }

    /**
     * Unwraps the HeaderViewListAdapter a ListView uses once it has headers or footers; with a
     * plain adapter the cast throws.
     */
    @SuppressWarnings("unchecked")
    private static ArrayAdapter<ListData> rows(ListView list) {
        return (ArrayAdapter<ListData>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** A news item or video in the store; the newest is the first row of its list. */
    private String article(String table, String title) throws Exception {
        String aid = server.store.newId();
        server.store.table(table).add(new JSONObject().put("aid", aid).put("title", title).put("summary", title + "的摘要")
                .put("titleImage", "http://app.example/news/" + aid + ".jpg").put("focus", "0").put("author", "足球核心")
                .put("dateline", "2016-05-01 09:30:00").put("shareLink", "http://app.example/mobile/news.html?aid=" + aid)
                .put("content", "<p>" + title + "</p>"));
        return aid;
    }

    /**
     * Counts records in a table whose aid matches; optString turns a missing aid into an empty
     * string, so such records do not count.
     */
    private int count(String table, String aid) {
        int n = 0;
        for (JSONObject o : server.store.table(table)) {
            n += o.optString("aid").equals(aid) ? 1 : 0;
        }
        return n;
    }

    /**
     * The most recently added record of a table; the table must not be empty.
     */
    private JSONObject last(String table) {
        return server.store.table(table).get(server.store.table(table).size() - 1);
    }
}
