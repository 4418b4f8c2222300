/*
 * Drives the search tab of a started MainActivity through its views. results() types a keyword,
 * taps the search icon, then taps each of the three type tabs in turn and collects each list's row
 * titles once rows show. tab() clicks a bottom tab button and idles the main looper so the
 * fragment transaction commits before it looks up the fragment's view. Robolectric records started
 * intents instead of launching them, so the settings and region screens are built by open() from
 * the last started intent. chooseSource() works through the more tab's popup, and later searches
 * then use the chosen source.
 */
package com.app.anbox;

import static com.app.anbox.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabSearchFragment;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.YTTool;
import com.melritia.move.R;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The search tab and its settings, from the launcher's start, with the stand-in server answering:
 * search in each source, more pages, suggestions, the video search settings and the region.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void searchShowsSongsAlbumsAndArtistsOfEachSourceAndMorePagesButRefusesAnEmptyKeyword() {
        MainActivity main = Launcher.start();
        View page = searchTab(main);
        EditText input = page.findViewById(R.id.input_box);
        input.setText("parade");
        // With a keyword in the box, del_ico clears it, so the enter key below is pressed on an
        // empty keyword. The assertions then check that the box stayed empty, no loading bar came
        // up and no song rows arrive.
        page.findViewById(R.id.del_ico).performClick();
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", input.getText().toString());
        assertFalse(page.findViewById(R.id.loading_bar).isShown());
        // assertFalse expects runUntil to run out its time and return false. The two-second limit
        // keeps this wait short.
        assertFalse(Launcher.runUntil(() -> rows(list(page, 1)) > 0, 2000));

        // For the same keyword, the default source's song rows read "artist - title", while source
        // A's rows at the end of this test show the bare titles.
        assertEquals(Arrays.asList(
                Arrays.asList("Midnight Parade - Parade (Live at the Dome)", "Midnight Parade - Confetti (Official Video)",
                        "Midnight Parade - Night Parade (Tour Documentary)", "Midnight Parade - Old Demo (Removed)"),
                Arrays.asList("Midnight Parade Live"), Arrays.asList("Midnight Parade")), results(page, "parade"));

        search(page, "studio");
        ListView songs = list(page, 1);
        // The last adapter position is the load-more footer. Its view is fetched once, before any
        // second page loads, and the loop below reads and clicks that same view.
        View more = songs.getAdapter().getView(songs.getAdapter().getCount() - 1, null, songs)
                .findViewById(R.id.load_more_layout);
        // Each click loads one more page, so the counts run 10, 20, 25, 30: pages of ten, then two
        // of five. The footer stays visible below 30 rows and is gone at 30, so the loop clicks
        // only while shown is under 30.
        for (int shown : new int[] {10, 20, 25, 30}) {
            assertTrue("rows " + rows(songs), Launcher.runUntil(() -> rows(songs) == shown, 30000));
            assertEquals(shown < 30, more.getVisibility() == View.VISIBLE);
            if (shown < 30) {
                more.performClick();
            }
        }
        // Thirty distinct titles means no page repeated rows from an earlier page.
        assertEquals(30, new HashSet<String>(titles(songs)).size());

        // chooseSource leaves the more tab showing, so searchTab is called again to click back to
        // the search tab before each search.
        chooseSource(main, R.id.source_b);
        assertEquals(Arrays.asList(
                Arrays.asList("Night Train", "Platform Nine", "Night Bus Home", "Summer Letters", "Paper Fans"),
                Arrays.asList("Night Train", "Summer Letters"), Arrays.asList("Aoi Hoshino")),
                results(searchTab(main), "aoi"));
        // The first song row's model from this source carries a lyrics file address.
        assertEquals("the song's lyrics file", "http://lyricv5.duomiyy.com/down/2301.lrc",
                ((MusicModel) list(page, 1).getAdapter().getItem(0)).getLrcUrl());
        chooseSource(main, R.id.source_c);
        assertEquals(Arrays.asList(
                Arrays.asList("Salt & Honey", "Rainy Season", "Rain on Tin Roofs", "Umbrella", "After Rain",
                        "Letters Home (Live)"),
                Arrays.asList("Rainy Season"), Arrays.asList("Aoi Hoshino")),
                results(searchTab(main), "ho"));
        chooseSource(main, R.id.source_a);
        assertEquals(Arrays.asList(
                Arrays.asList("Parade", "Confetti", "Marching Band", "Night Parade"),
                Arrays.asList("Parade"), Arrays.asList("Midnight Parade")),
                results(searchTab(main), "parade"));
    }

    @Test
    public void aNetEaseSearchSendsTheWholeKeywordAmpersandIncluded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Source 4's logic is taken straight from the factory, without going through the views.
        INetLogic netEase = LogicFactory.getInstance().getLogicBySource(4);
        // Each call gets its own Answer. All three searches start before the first await, so they
        // run side by side.
        Answer songs = new Answer();
        Answer albums = new Answer();
        Answer artists = new Answer();
        netEase.searchMusic(context, "parade & rain", null, songs);
        netEase.searchAlbum(context, "parade & rain", null, albums);
        netEase.searchArtist(context, "parade & rain", null, artists);
        // No title holds "parade", "&" and "rain" together; a keyword cut at the "&" finds the parade ones.
        assertEquals(0, songs.await().<ArrayList<?>>get("data_key").size());
        assertEquals(0, albums.await().<ArrayList<?>>get("data_key").size());
        assertEquals(0, artists.await().<ArrayList<?>>get("data_key").size());
    }

    @Test
    public void aSuggestionShowsWhileTypingAndTappingItSearchesIt() {
        MainActivity main = Launcher.start();
        View page = searchTab(main);
        EditText input = page.findViewById(R.id.input_box);
        input.setText("night b");
        ListView think = page.findViewById(R.id.data_list_think);
        assertTrue(Launcher.runUntil(() -> think.isShown() && think.getAdapter().getCount() > 0, 30000));
        assertEquals(Arrays.asList("Night Bus Home", "Session: Night Bus Home",
                "Studio Live Sessions - Night Bus Home (Session 3)"), titles(think));

        // Tapping the first suggestion copies it into the box, hides the suggestion list and runs
        // a search. That search finds one song, although three suggestions matched.
        think.performItemClick(think.getAdapter().getView(0, null, think), 0, 0);
        assertEquals("Night Bus Home", input.getText().toString());
        assertFalse(think.isShown());
        assertTrue(Launcher.runUntil(() -> rows(list(page, 1)) > 0, 30000));
        assertEquals(Arrays.asList("Studio Live Sessions - Night Bus Home (Session 3)"), titles(list(page, 1)));
    }

    @Test
    public void theVideoSearchFollowsTheChosenOrderLengthAndUploadTime() {
        MainActivity main = Launcher.start();
        View page = searchTab(main);
        Activity settings = settings(main, page).get();
        // Options are picked on the settings screen and confirmed with right_btn, which must
        // finish the screen. The next search then uses date order and the long length.
        settings.findViewById(R.id.order_by_date).performClick();
        settings.findViewById(R.id.length_long).performClick();
        settings.findViewById(R.id.right_btn).performClick();
        assertTrue(settings.isFinishing());

        search(page, "studio");
        assertTrue(Launcher.runUntil(() -> rows(list(page, 1)) > 0, 30000));
        List<String> lengths = new ArrayList<String>();
        for (int i = 0; i < rows(list(page, 1)); i++) {
            lengths.add(((TextView) row(list(page, 1), i).findViewById(R.id.timeText)).getText().toString());
        }
        // All ten rows are over twenty minutes long. The lengths follow the date order, so they
        // are not sorted.
        assertEquals(Arrays.asList("22:30", "21:14", "21:23", "21:08", "21:17", "21:02", "21:11", "21:26", "21:20",
                "21:05"), lengths);

        // The box still holds "studio", so this click clears it. settings() then clicks del_ico
        // again, and only on an empty box does that open the settings.
        page.findViewById(R.id.del_ico).performClick();
        settings = settings(main, page).get();
        // On reopening, the earlier date-order and long-length picks are still marked.
        assertTrue(settings.findViewById(R.id.order_select_image_date).isShown());
        assertTrue(settings.findViewById(R.id.length_select_image_long).isShown());
        // Choosing the week window and leaving with left_btn still applies the window: the next
        // search shows the no-data prompt.
        settings.findViewById(R.id.time_week).performClick();
        settings.findViewById(R.id.left_btn).performClick();
        search(page, "studio");
        assertTrue(Launcher.runUntil(() -> page.findViewById(R.id.propmt_textview).isShown(), 30000));
        assertEquals(main.getString(R.string.no_data),
                ((TextView) page.findViewById(R.id.propmt_textview)).getText().toString());

        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours from UTC, so a value built in local time would miss by hours. The
        // default zone is restored in finally, so code run after this test sees the zone it had
        // before.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 7 × 24 × 60 × 60 = 604,800 seconds, times 1000L gives 604,800,000 ms in long
            // arithmetic.
            long weekAgo = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
            // Instant.parse accepts only ISO-8601 UTC text such as the form ending in Z, so the
            // value must be in that form. It must then lie within a minute of the test's own
            // figure.
            long after = Instant.parse(YTTool.getInstance().getPublishedAfterTime(main)).toEpochMilli();
            assertTrue("a week back, in UTC, on a device away from UTC", Math.abs(after - weekAgo) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void thePickedRegionIsKept() {
        MainActivity main = Launcher.start();
        ActivityController<? extends Activity> settings = settings(main, searchTab(main));
        // Before anything is picked, the region shown is Japan.
        assertEquals("Japan", ((TextView) settings.get().findViewById(R.id.source_setting_region)).getText().toString());
        settings.get().findViewById(R.id.layout_setting_region).performClick();
        // The settings controller is paused while the region screen opens on top and is resumed
        // after that screen finishes. That is the point at which it shows the new region.
        settings.pause();
        Activity region = open(shadowOf(settings.get()).getNextStartedActivity()).get();
        ListView regions = region.findViewById(R.id.region_list);
        // The row position comes from the region_code array, so the region list is taken to follow
        // that array's order.
        int us = Arrays.asList(main.getResources().getStringArray(R.array.region_code)).indexOf("US");
        regions.performItemClick(row(regions, us), us, us);
        region.findViewById(R.id.right_btn).performClick();
        assertTrue(region.isFinishing());
        settings.resume();
        assertEquals("United States",
                ((TextView) settings.get().findViewById(R.id.source_setting_region)).getText().toString());

        settings.get().findViewById(R.id.layout_setting_region).performClick();
        regions = open(shadowOf(settings.get()).getNextStartedActivity()).get().findViewById(R.id.region_list);
        // When the picker reopens, only the chosen row shows its check mark.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            assertEquals(i == us, row(regions, i).findViewById(R.id.region_check).getVisibility() == View.VISIBLE);
        }
    }

    private static View searchTab(MainActivity main) {
        return tab(main, R.id.tab_search_layout, TabSearchFragment.class);
    }

    /**
     * Throws AssertionError when no attached fragment is of the given class.
     */
    private static View tab(MainActivity main, int button, Class<? extends Fragment> page) {
        main.findViewById(button).performClick();
        // The tab click posts a fragment transaction. Idling the main looper runs it, so the
        // fragment's view exists when the loop looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Picks a data source in the more tab's source menu. */
    private static void chooseSource(MainActivity main, int entry) {
        tab(main, R.id.tab_more_layout, TabMoreFragment.class).findViewById(R.id.layout_setting_source).performClick();
        // The source menu is a popup window. Robolectric's application shadow returns the latest
        // one, whose content view holds the source entries.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
                .performClick();
    }

    /** Opens the search settings from the empty search box's settings button. */
    private static ActivityController<? extends Activity> settings(MainActivity main, View page) {
        page.findViewById(R.id.del_ico).performClick();
        // Takes the intent that the del_ico click started and builds its screen.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // The screen's class is found by the name in the intent's component. setup() takes the
            // screen through create, start and resume, with the same intent so its extras reach
            // the screen.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void search(View page, String keyword) {
        ((EditText) page.findViewById(R.id.input_box)).setText(keyword);
        page.findViewById(R.id.search_ico).performClick();
    }

    /** Searches and gives the titles in the songs, albums and artists tabs. */
    private static List<List<String>> results(View page, String keyword) {
        // Ends by clicking back to the songs tab, so the next call and list(page, 1) start from
        // songs.
        search(page, keyword);
        List<List<String>> results = new ArrayList<List<String>>();
        for (int type = 1; type <= 3; type++) {
            page.findViewById(type == 1 ? R.id.rank_text_01 : type == 2 ? R.id.rank_text_02 : R.id.rank_text_03)
                    .performClick();
            ListView list = list(page, type);
            // Waits up to 30 seconds per tab for the list to be shown and to hold rows. The
            // message names the keyword and type if the wait fails.
            assertTrue(keyword + " " + type, Launcher.runUntil(() -> list.isShown() && rows(list) > 0, 30000));
            results.add(titles(list));
        }
        page.findViewById(R.id.rank_text_01).performClick();
        return results;
    }

    private static ListView list(View page, int type) {
        // Type 1 is songs, 2 is albums, and any other value is artists.
        return page.findViewById(type == 1 ? R.id.data_list_01 : type == 2 ? R.id.data_list_02 : R.id.data_list_03);
    }

    private static View row(ListView list, int position) {
        // Passes no view to recycle, so each call builds a new row from the adapter's current
        // item.
        return list.getAdapter().getView(position, null, list);
    }

    /** The titles the rows show. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            View row = row(list, i);
            TextView title = row.findViewById(R.id.titleText);
            // Song, album and artist rows have titleText. Suggestion rows lack it, so their
            // think_text is read instead.
            titles.add((title != null ? title : (TextView) row.findViewById(R.id.think_text)).getText().toString());
        }
        return titles;
    }
}
