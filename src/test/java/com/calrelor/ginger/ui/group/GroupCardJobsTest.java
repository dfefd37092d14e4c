/*
 * Drives the group-card home screen from the app's start against the test backend. Each test
 * registers users and creates groups through the app's own requests, starts the app at
 * StubActivity and reaches the GroupCardFragment. It then checks the cards, the grid and its ad
 * banner, card message playback, search, and how often group data is fetched. One Screens instance
 * tracks every started activity and closes them after each test. Loading is asynchronous, so
 * lookups poll with waitFor and lay the window out at 480 by 800 on each poll, so views exist
 * before they are read.
 */
package com.calrelor.ginger.ui.group;

import static com.calrelor.ginger.Screens.nextIntent;
import static com.calrelor.ginger.Screens.picture;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.api.ApiSendTextMessage;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.api.ApiGetGroupTextMessage;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.GroupExtraInfo;
import com.calrelor.ginger.model.group.ApiGetTopGroupList;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.group.GetAdsApi;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.protocol.group.ProtocolAds;
import com.calrelor.ginger.protocol.group.ProtocolGetAdsResp;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.ui.tag.TagActivity;
import com.calrelor.ginger.ui.webview.WebViewActivity;
import com.calrelor.ginger.util.PlatformInfo;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The group cards home from the app's start, against the backend stand-in: the recommended groups
 * as cards with join or enter, the grid with the ad banner, the card messages, the search.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCardJobsTest {
    /**
     * Holds every activity a test starts; closeScreens closes them after each test so none carries
     * into the next.
     */
    private final Screens screens = new Screens();

    @Before
    public void backend() throws Exception {
        // Runs before every test, so each one starts with a running backend and the what's-new
        // marker already stored.
        backendAndWhatsNewSeen();
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    /** The stand-in runs and this version's what's-new was seen, so the start goes home. */
    static void backendAndWhatsNewSeen() throws Exception {
        TestBackend.start();
        // Storing this last version name lets the start skip the what's-new screen; home(Screens)
        // depends on it because it expects StubActivity to lead straight to HomeTabActivity.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
    }

    @Test
    public void recommendedGroupsShowAsCardsThatJoinEnterOrOpenTheProfile() throws Exception {
        // User 0 makes the boys-only group (permission 2), then user 1 signs in and makes its own,
        // so the viewer is a non-member of the first and the creator of the second.
        TestBackend.register(0);
        long theirs = createGroup("深夜读书会", "一起读书", 2);
        TestBackend.register(1);
        long mine = createGroup("快乐的俱乐部", "", 0);

        GroupCardFragment cards = home();
        View theirCard = card(cards, "深夜读书会");
        assertEquals("一起读书", text(theirCard, R.id.content_tv));
        // Only the creator belongs to the group, so the count reads one.
        assertEquals("1人", text(theirCard, R.id.group_number));
        // a boys-only group says so instead of showing the member icon
        assertEquals(cards.getString(R.string.group_permission_card_only_boy), text(theirCard, R.id.group_permission_tv));
        assertEquals(View.VISIBLE, theirCard.findViewById(R.id.group_permission_tv).getVisibility());
        assertEquals(View.GONE, theirCard.findViewById(R.id.group_number_iv).getVisibility());
        View myCard = card(cards, "快乐的俱乐部");
        // An empty intro falls back to the default card intro, and with permission 0 the
        // permission text is hidden and the member icon shows.
        assertEquals(cards.getString(R.string.group_card_default_intro), text(myCard, R.id.content_tv));
        assertEquals(View.GONE, myCard.findViewById(R.id.group_permission_tv).getVisibility());
        assertEquals(View.VISIBLE, myCard.findViewById(R.id.group_number_iv).getVisibility());

        // The viewer is not a member, so join leads to GroupQueueActivity with the group id rather
        // than straight into chat.
        theirCard.findViewById(R.id.join_btn).performClick();
        Intent queue = nextIntent(cards.getActivity());
        assertEquals(GroupQueueActivity.class.getName(), queue.getComponent().getClassName());
        assertEquals(theirs, queue.getLongExtra("intent_group_id", 0));

        // The creator's own card goes straight to ChatActivity, with talker type 1 as for every
        // group chat in these tests.
        myCard.findViewById(R.id.join_btn).performClick();
        Intent chat = nextIntent(cards.getActivity());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(mine, chat.getLongExtra("chat_talker", 0));
        assertEquals(1, chat.getIntExtra("chat_talkertype", 0));

        // Tapping the card's image opens the group profile instead of joining.
        theirCard.findViewById(R.id.img_iv).performClick();
        Intent profile = nextIntent(cards.getActivity());
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(theirs, profile.getLongExtra("intent_group_id", 0));
    }

    @Test
    public void menuSwitchesToTheGridWhoseBannerOpensTheAdPage() throws Exception {
        TestBackend.register(0);
        long group = createGroup("周末爬山队", "", 0);
        GroupCardFragment cards = home();
        // Waits for the group's card first, so the switch to the grid happens with data already
        // loaded.
        card(cards, "周末爬山队");

        // Menu item 1 swaps the card gallery for the grid; the same call at the end of the test
        // swaps them back.
        menu(cards, 1);
        assertEquals(View.GONE, cards.getView().findViewById(R.id.gallery_area).getVisibility());
        RecyclerView grid = (RecyclerView) cards.getView().findViewById(R.id.grid);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // the banner heads the grid with one page and one dot per ad; a tap opens the ad's page
        ViewPager banner = (ViewPager) waitForView(grid, R.id.viewpager);
        // Two pages means two ads came from the backend, and the dot row beside the pager holds
        // one dot per page.
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) ((View) banner.getParent()).findViewById(R.id.dot_area)).getChildCount());
        banner.getChildAt(0).performClick();
        Intent ad = nextIntent(cards.getActivity());
        assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
        String url = ad.getStringExtra("intent_url");
        // The ad address points at a file on the local backend with a miiikrversion query holding
        // the app's version; the file name is matched by pattern, not by a fixed name.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/ad_\\d\\.html\\?miiikrversion="
                + PlatformInfo.getVersionName()));

        // gridCell scrolls the grid until the group's cell is laid out, and that cell's avatar
        // opens the profile.
        View cell = gridCell(grid, "周末爬山队");
        cell.findViewById(R.id.avatar).performClick();
        Intent profile = nextIntent(cards.getActivity());
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(group, profile.getLongExtra("intent_group_id", 0));

        menu(cards, 1);
        assertEquals(View.VISIBLE, cards.getView().findViewById(R.id.gallery_area).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void cardMessagesScrollOnTheCardAndTheMenuClosesAndOpensThem() throws Exception {
        TestBackend.register(0);
        long group = createGroup("猫咪交流群", "", 0);
        for (String line : new String[] {"大家好", "今天喂猫了吗", "晒猫时间到"}) {
            // The owner posts three lines, and index 1 of each run result must be 0.
            assertEquals(0, TestBackend.run(new ApiSendTextMessage(group, 1, line))[1]);
        }
        // Switching to user 1 makes a non-owner view home, with the card previewing the owner's
        // messages.
        TestBackend.register(1);
        GroupCardFragment cards = home();
        ViewPager pager = (ViewPager) cards.getView().findViewById(R.id.viewpager);
        // A card's tag holds its page index, so this jumps the pager to that card without smooth
        // scrolling.
        pager.setCurrentItem((Integer) card(cards, "猫咪交流群").getTag(), false);

        // four blank rows, then the lines, scrolled into view one a second from the first line.
        // The card is looked up once no request is out: a card-message answer restarts the play,
        // and a group-info answer rebuilds the pages, so the current page can get another card
        // view while the one it had stops playing.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        final RecyclerView lines = (RecyclerView) card(cards, "猫咪交流群").findViewById(R.id.msg_preview_recyclerview);
        // Waits for eight rows in all, with the first line already on screen, before any clock
        // time passes.
        waitFor(() -> lines.getAdapter().getItemCount() == 8 && shownLines(lines).contains("大家好"));
        LinearLayoutManager rows = (LinearLayoutManager) lines.getLayoutManager();
        int first = rows.findFirstVisibleItemPosition();
        // Four seconds of main-looper time plays the scroll: the last line comes into view, the
        // first visible row moves down, and the last visible index becomes 7, the final row of
        // eight.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(shownLines(lines).toString(), shownLines(lines).contains("晒猫时间到"));
        assertTrue(rows.findFirstVisibleItemPosition() > first);
        assertEquals(7, rows.findLastVisibleItemPosition());

        // Menu item 3 turns card messages off and empties the list; the second tap refills all
        // eight rows.
        menu(cards, 3);
        assertEquals(0, lines.getAdapter().getItemCount());
        menu(cards, 3);
        assertEquals(8, lines.getAdapter().getItemCount());
    }

    @Test
    public void searchListsHighlightedMatchesPageByPageFindsAnIdAndSaysWhenNothingMatches() throws Exception {
        // Seven users, alternating register(0) and register(1), make three groups each: 21 groups
        // numbered 0 to 20 that share the keyword, enough for one full page of 20 and a second
        // page of one.
        List<Long> hiking = new ArrayList<Long>();
        for (int user = 0; user < 7; user++) {
            TestBackend.register(user % 2);
            for (int i = 0; i < 3; i++) {
                hiking.add(createGroup("徒步" + (user * 3 + i) + "队", "周末一起走", 0));
            }
        }
        GroupCardFragment cards = home();
        cards.getView().findViewById(R.id.search_bar_area).performClick();
        Intent intent = nextIntent(cards.getActivity());
        assertEquals(SearchGroupActivity.class.getName(), intent.getComponent().getClassName());
        // The intent captured from the search bar is started for real, so the search screen's own
        // code runs.
        SearchGroupActivity search = screens.start(SearchGroupActivity.class, intent);
        assertTrue(search.getActionBar().isShowing()); // the search box is in the action bar
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recyclerview);

        // a keyword: the first page of 20, the word highlighted in each name
        submit(search, "徒步");
        waitFor(() -> results.getAdapter().getItemCount() == 20);
        View row = row(results, 0);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.group_name_tv)).getText();
        ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // Exactly one span covers the keyword in the first result's name, in the search highlight
        // color, and a keyword hit shows the intro title under the name.
        assertEquals(1, marks.length);
        assertEquals("徒步", name.subSequence(name.getSpanStart(marks[0]), name.getSpanEnd(marks[0])).toString());
        assertEquals(search.getResources().getColor(R.color.search_highlight), marks[0].getForegroundColor());
        assertEquals(search.getString(R.string.search_intro), text(row, R.id.group_intro_title_tv));

        // pushing up past the end loads page 2, the last one
        pushUp(search, results);
        // The first push loads the 21st group; the second push, at the end of the list, leaves the
        // count at 21 because no further page exists.
        waitFor(() -> results.getAdapter().getItemCount() == 21);
        pushUp(search, results);
        assertEquals(21, results.getAdapter().getItemCount());

        // a group id: that group, its id shown and highlighted under the id title
        long wanted = hiking.get(5);
        // Typing an id without submitting fills the id bar with the typed digits; tapping the bar
        // runs the id search.
        typeQuery(search, String.valueOf(wanted));
        assertEquals(String.valueOf(wanted), text(search.findViewById(android.R.id.content), R.id.search_id_tv));
        search.findViewById(R.id.group_id_bar).performClick();
        // Also waits for the list to be visible, because the id answer replaces the keyword
        // results that were there before.
        waitFor(() -> results.getAdapter().getItemCount() == 1 && results.getVisibility() == View.VISIBLE);
        row = row(results, 0);
        assertEquals("徒步5队", text(row, R.id.group_name_tv));
        assertEquals(search.getString(R.string.search_id), text(row, R.id.group_intro_title_tv));
        assertEquals(String.valueOf(wanted), text(row, R.id.group_intro_tv));
        row.performClick();
        Intent profile = nextIntent(search);
        assertEquals(GroupProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(wanted, profile.getLongExtra("intent_group_id", 0));

        // no match: the empty text
        submit(search, "没有这个群");
        // A keyword with no match shows the empty text and leaves the list with zero rows.
        waitFor(() -> search.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());

        // a new search sent while the last is out: only the new one's answer is listed
        submit(search, "徒步");
        submit(search, "没有这个群");
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void topGroupsAdsAndCardMessagesAreFetchedAtMostEvery3Minutes2HoursAndAnHour() throws Exception {
        // The server handle gives access to the request log read by count; @Before has already
        // called start once.
        BackendServer server = TestBackend.start();
        TestBackend.register(0);
        long group = createGroup("早起打卡群", "", 0);
        assertEquals(0, TestBackend.run(new ApiSendTextMessage(group, 1, "早"))[1]);
        // Each fetch is made once directly, then the log counts are taken as the baseline the
        // refresh calls are measured against.
        TestBackend.run(new ApiGetTopGroupList());
        TestBackend.run(new GetAdsApi());
        TestBackend.run(new ApiGetGroupTextMessage(group, 0));
        int tops = count(server, "/Index/TopGroupList/");
        int ads = count(server, "/Index/Ads/");
        int lines = count(server, "/Message/GetGroupTextMessages/");

        // Right after those fetches, the refresh calls and viewing the group must send nothing;
        // once the queue is idle every count still equals its baseline.
        GroupHelper.refreshGroupInfo();
        GroupHelper.refreshGroupConfig();
        GroupHelper.onGroupViewed(group);
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        assertEquals(tops, count(server, "/Index/TopGroupList/"));
        assertEquals(ads, count(server, "/Index/Ads/"));
        assertEquals(lines, count(server, "/Message/GetGroupTextMessages/"));

        long now = System.currentTimeMillis();
        // 3*60*1000 + 1000 = 181000 ms back, one second past the three-minute limit.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.TOP_GROUP_CHECK_TS, now - 3 * 60 * 1000 - 1000);
        // 2*3600*1000 + 1000 = 7201000 ms back, one second past the two-hour limit.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.ADS_CHECK_TIME, now - 2 * 3600 * 1000 - 1000);
        GroupExtraInfo extra = AppFacade.getInstance().getGroupExtraStore().getGroupExtraInfo(group);
        // Exactly 3600000 ms back; the test expects a card-message fetch at exactly one hour, so
        // an age of one hour counts as due.
        extra.setCardMsgUpdateTime(now - 3600 * 1000);
        AppFacade.getInstance().getGroupExtraStore().insertOrUpdate(extra);
        GroupHelper.refreshGroupInfo();
        GroupHelper.refreshGroupConfig();
        GroupHelper.onGroupViewed(group);
        // Each of the three requests must go out exactly once more.
        waitFor(() -> count(server, "/Index/TopGroupList/") == tops + 1 && count(server, "/Index/Ads/") == ads + 1
                && count(server, "/Message/GetGroupTextMessages/") == lines + 1);
    }

    @Test
    public void theBannerShowsTheCachedAdsAndAddsTheVersionToAnAddressWithAQuery() throws Exception {
        TestBackend.register(1);
        createGroup("看海小队", "", 0);
        // An ad whose web address already has a query is cached as JSON under ADS_KEY.
        ProtocolAds ad = new ProtocolAds();
        ad.imgUrl = NetworkManager.BASE_URL + "/files/ad_1.jpg";
        ad.webUrl = "http://www.example.com/sale?id=7";
        ProtocolGetAdsResp ads = new ProtocolGetAdsResp();
        ads.ads = Collections.singletonList(ad);
        AppFacade.getInstance().getPushConfig().put(ConfigKey.ADS_KEY,
                AppFacade.getInstance().getObjectMapper().writeValueAsString(ads));
        // A check time of now keeps the two-hour limit from fetching the backend's ads, so the
        // banner shows only the cached one.
        AppFacade.getInstance().getPushConfig().put(ConfigKey.ADS_CHECK_TIME, System.currentTimeMillis());

        GroupCardFragment cards = home();
        menu(cards, 1);
        RecyclerView grid = (RecyclerView) cards.getView().findViewById(R.id.grid);
        ViewPager banner = (ViewPager) waitForView(grid, R.id.viewpager);
        assertEquals(1, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        // The address already has a query, so the version is joined with & rather than ?.
        assertEquals("http://www.example.com/sale?id=7&miiikrversion=" + PlatformInfo.getVersionName(),
                nextIntent(cards.getActivity()).getStringExtra("intent_url"));
    }

    /**
     * Counts the log lines that begin with POST, the path and a space; the trailing space stops a
     * path from also matching a longer path that starts with it.
     */
    private static int count(BackendServer server, String path) {
        int count = 0;
        for (String line : server.getLog()) {
            count += line.startsWith("POST " + path + " ") ? 1 : 0;
        }
        return count;
    }

    // ---------------------------------------------------------------- driving the screens

    /** Types into the search box in the action bar. */
    private static void typeQuery(Activity search, String key) {
        ((EditText) search.getActionBar().getCustomView().findViewById(R.id.search_text)).setText(key);
    }

    /** Types and presses the keyboard's search key. */
    private static void submit(Activity search, String key) {
        typeQuery(search, key);
        EditText box = (EditText) search.getActionBar().getCustomView().findViewById(R.id.search_text);
        // IME_ACTION_SEARCH is what the keyboard's search key sends, so the screen's own editor
        // listener starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static View row(RecyclerView list, int position) {
        // Lays out first so a holder exists for the position; findViewHolderForAdapterPosition
        // gives null for rows that are not laid out, and the next step would then throw.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the results to their end, then drags them up by a finger and lets go. */
    private static void pushUp(Activity search, RecyclerView results) {
        // Scrolling to the last item and laying out puts the list at its end before the drag.
        results.scrollToPosition(results.getAdapter().getItemCount() - 1);
        layout(results);
        View refresh = search.findViewById(R.id.search_refreshview);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at y 600 and moves up in 20-pixel steps to 100, a 500-pixel pull,
        // before it is lifted.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int y = 580; y >= 100; y -= 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        // One second of looper time lets the load of the next page run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the fragment's menu item as the action bar would. */
    static void menu(GroupCardFragment cards, int id) {
        // A true return shows the fragment handled the id; idling the looper then applies any view
        // changes it posted.
        assertTrue(cards.onOptionsItemSelected(new RoboMenuItem(id)));
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the card message rows on screen. */
    private static List<String> shownLines(RecyclerView lines) {
        layout(lines);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            String line = ((TextView) lines.getChildAt(i)).getText().toString();
            // Everything up to the first colon is dropped; a row with no colon stays whole, since
            // indexOf gives -1 and substring(0) keeps it all.
            shown.add(line.substring(line.indexOf(':') + 1));
        }
        return shown;
    }

    private static View waitForView(final View parent, final int id) {
        // Each poll lays out again, because views such as the banner the grid adds once ads are
        // bound appear only after a layout pass.
        waitFor(() -> {
            layout(parent);
            return parent.findViewById(id) != null;
        });
        return parent.findViewById(id);
    }

    private static View gridCell(final RecyclerView grid, final String subject) {
        final View[] found = {null};
        // Each poll compares the subject of every attached cell and, if none matches, scrolls 200
        // pixels down, so cells off screen are reached on later polls; the one-element array lets
        // the lambda store the result.
        waitFor(() -> {
            layout(grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                View subjectView = grid.getChildAt(i).findViewById(R.id.subject);
                if (subjectView != null && subject.equals(((TextView) subjectView).getText().toString())) {
                    found[0] = grid.getChildAt(i);
                }
            }
            if (found[0] == null) {
                grid.scrollBy(0, 200);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** From the app's start to home, whose default tab is the group cards. */
    private GroupCardFragment home() {
        return home(screens);
    }

    static GroupCardFragment home(Screens screens) {
        // StubActivity must lead to HomeTabActivity, since the what's-new screen was marked seen.
        HomeTabActivity home = screens.next(screens.start(StubActivity.class, null), HomeTabActivity.class);
        // a new user is first asked for like tags; that screen is not part of these jobs
        assertEquals(TagActivity.class.getName(), nextIntent(home).getComponent().getClassName());
        // The card fragment is found among the support fragments; if there is none the test fails
        // with an AssertionError.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupCardFragment) {
                return (GroupCardFragment) fragment;
            }
        }
        throw new AssertionError("no group cards on home");
    }

    /** The card that shows the group's name, once the cards have loaded. */
    static View card(GroupCardFragment cards, final String subject) {
        final ViewPager pager = (ViewPager) cards.getView().findViewById(R.id.viewpager);
        final View[] found = {null};
        // Each poll lays out the pager and checks the titles of the attached pages, which are only
        // the pages near the current one.
        waitFor(() -> {
            layout(pager);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View card = pager.getChildAt(i);
                if (subject.equals(text(card, R.id.group_title))) {
                    found[0] = card;
                }
            }
            // When no match is found and a later page exists, the pager moves one page on, so the
            // next poll sees pages further along; on the last page it stops and keeps polling.
            if (found[0] == null && pager.getAdapter().getCount() > pager.getCurrentItem() + 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void layout(View view) {
        // Every lookup lays out the whole window at a fixed 480 by 800, so sizes and visibility
        // are the same from run to run.
        Screens.layout(view.getRootView(), 480, 800);
    }

    // ---------------------------------------------------------------- arranging the backend

    /** A group the signed-in user creates through the app's own request; returns its id. */
    static long createGroup(String subject, String intro, int permission) throws Exception {
        // Uses the app's own ApiSetGroup request; a zero at index 1 of the run result is asserted,
        // and the request then holds the new group's id.
        ApiSetGroup create = new ApiSetGroup("add", subject, intro, Collections.singletonList(41L),
                picture().getPath(), null, null, permission);
        assertEquals(0, TestBackend.run(create)[1]);
        return create.getGroupId();
    }
}
