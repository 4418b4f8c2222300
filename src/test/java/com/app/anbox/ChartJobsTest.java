/*
 * Tests drive the main activity under Robolectric through Launcher's start, view, shown, rows and
 * runUntil. Every interaction goes through tap or click, which run the main looper for 100 ms
 * afterwards so posted work and answers are delivered. Waits poll a condition with runUntil up to
 * a timeout, and settlesAt also checks that the count holds. Playing a song opens a dialog first,
 * and adding one passes through the playlist tab.
 */
package com.app.anbox;

import static com.app.anbox.Launcher.rows;
import static com.app.anbox.Launcher.shown;
import static com.app.anbox.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.fragment.CAlbumDetailFragment;
import com.app.anbox.fragment.CAlbumsFragment;
import com.app.anbox.fragment.CCateRankFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.IMeLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.jsonparse.DuomiJsonParse;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.MusicModel;
import com.melritia.move.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The charts of the music tab, the category charts, the artist page and the
 * album page, from the launcher's start with the stand-in server answering.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    /**
     * Runs before each test so every media source reports 180000 ms (three minutes) of length and
     * 0 ms of preparation; otherwise the shadow player has no info for stream sources and playback
     * fails.
     */
    @Before
    public void streamsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * The chart loads ten rows. One footer tap makes 20, and refresh goes back to ten. Row 3 is
     * played with the dialog's cancel button, and another song is added with confirm.
     */
    @Test
    public void chartShowsTenAtATimeRefreshesAndPlaysOrAddsASong() {
        MainActivity main = Launcher.start();
        ListView songs = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(songs) > 0, 30000));
        assertEquals(10, rows(songs));
        // The assert follows right after click's 100 ms of looper time, so the second page must
        // already be there without a longer wait.
        click(footer(songs));
        assertEquals(20, rows(songs));

        click(view(main, TabMusicFragment.class, R.id.right_btn_img));
        assertTrue("refresh shows the first ten again", Launcher.runUntil(() -> rows(songs) == 10, 30000));

        // tap returns the item it read before the click, so the model is still known after the
        // screen changes to the playing tab.
        MusicModel played = (MusicModel) tap(songs, 3);
        dialogButton(R.id.cancel);
        assertNowPlaying(main, played);

        // Going back to the music tab makes songs the visible chart again before the second tap.
        click(main.findViewById(R.id.tab_music_layout));
        ILocalDataLogic favourites = LogicFactory.getInstance().getLocalLogic(main);
        // Takes the first song not yet collected, so the final check shows the add happened now
        // and was not already true before.
        int row = 0;
        while (favourites.musicCollected(main, (MusicModel) songs.getAdapter().getItem(row))) {
            row++;
        }
        MusicModel added = (MusicModel) tap(songs, row);
        dialogButton(R.id.confirm);
        addToAllFavourites(main);
        assertTrue("the song is among the favourites", Launcher.runUntil(() -> favourites.musicCollected(main, added), 10000));
    }

    /**
     * The category page opens from the left button. Picking Live from the pop-up list renames the
     * title at once, then loads ten rows with the load-more footer visible.
     */
    @Test
    public void categoryListOpensTheChosenCategorysChart() {
        MainActivity main = Launcher.start();
        click(view(main, TabMusicFragment.class, R.id.left_btn_img));
        assertTrue(shown(main, CCateRankFragment.class));
        ListView songs = view(main, CCateRankFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(songs) > 0, 30000));

        click(view(main, CCateRankFragment.class, R.id.right_btn_img));
        // The category list lives in a pop-up window and not in the fragment, so it is found
        // through the application shadow's latest pop-up.
        ListView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listView);
        // The loop does not break, so with duplicates the last row named Live wins, and -1 remains
        // when none matches.
        int live = -1;
        for (int i = 0; i < cates.getAdapter().getCount(); i++) {
            if ("Live".equals(((CateModel) cates.getAdapter().getItem(i)).getCateName())) {
                live = i;
            }
        }
        assertTrue("the category list holds Live", live >= 0);
        tap(cates, live);
        TextView title = view(main, CCateRankFragment.class, R.id.title);
        // The title is checked right after the tap, with no wait, so it must change before the
        // chart's answer arrives.
        assertEquals("Live", title.getText().toString());
        assertTrue(Launcher.runUntil(() -> rows(songs) == 10 && footer(songs).getVisibility() == View.VISIBLE, 30000));
    }

    /**
     * Calls the logic layer directly, without UI: the first category's chart answer must carry a
     * music list under data_music_key and must not hold its own map as a value.
     */
    @Test
    public void aCategorysChartAnswerHoldsTheParsedListsButNotItself() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IMeLogic charts = LogicFactory.getInstance().getMeLogic(context);
        Answer cates = new Answer();
        charts.getCate(context, cates);
        // data_key holds the parsed category list; an empty list would fail at get(0).
        ArrayList<CateModel> list = cates.await().get("data_key");
        Answer chart = new Answer();
        charts.getCateDetail(context, list.get(0), chart);
        HashMap<String, Object> values = chart.await().data();
        assertTrue(values.containsKey("data_music_key"));
        // containsValue compares by equals, and a map equals itself, so this catches the answer
        // map having been put inside itself.
        assertFalse("the answer holds itself", values.containsValue(values));
    }

    /**
     * Opens the named artist from the artists tab. Albums go from ten to 20 with one footer tap,
     * and songs reach 30 rows after three footer taps.
     */
    @Test
    public void artistPageListsAlbumsAndSongsAndLoadsMore() {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        // rank_text_03 switches the music tab to its third list, the artists in data_list_03.
        click(view(main, TabMusicFragment.class, R.id.rank_text_03));
        ListView artists = view(main, TabMusicFragment.class, R.id.data_list_03);
        ArtistModel artist = null;
        // Stops at the first matching artist, keeping it so the page title can be compared with
        // its name.
        for (int i = 0; i < rows(artists); i++) {
            if ("Studio Live Sessions".equals(((ArtistModel) artists.getAdapter().getItem(i)).getArtistName())) {
                artist = (ArtistModel) tap(artists, i);
                break;
            }
        }
        assertTrue(shown(main, CAlbumsFragment.class));
        TextView title = view(main, CAlbumsFragment.class, R.id.title);
        assertEquals(artist.getArtistName(), title.getText().toString());

        ListView albums = view(main, CAlbumsFragment.class, R.id.data_list01);
        assertTrue("the artist's albums", Launcher.runUntil(() -> rows(albums) == 10, 30000));
        click(footer(albums));
        assertEquals(20, rows(albums));

        click(view(main, CAlbumsFragment.class, R.id.rank_text_02));
        ListView songs = view(main, CAlbumsFragment.class, R.id.data_list02);
        assertTrue("the artist's songs", Launcher.runUntil(() -> rows(songs) == 10, 30000));
        // The three footer taps each get only 100 ms of looper time, so some may land while an
        // earlier page is still loading; the wait allows up to 30 s for exactly 30 rows.
        click(footer(songs));
        click(footer(songs));
        click(footer(songs));
        assertTrue("a second page of songs", Launcher.runUntil(() -> rows(songs) == 30, 30000));
    }

    /**
     * From the albums tab, the first album's page plays track 1. After reopening the page, the
     * right button adds every track to the all-favourites list.
     */
    @Test
    public void albumPagePlaysOneTrackAndAddsAll() {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        click(view(main, TabMusicFragment.class, R.id.rank_text_02));
        ListView albums = view(main, TabMusicFragment.class, R.id.data_list_02);
        AlbumModel album = (AlbumModel) tap(albums, 0);
        assertTrue(shown(main, CAlbumDetailFragment.class));
        TextView title = view(main, CAlbumDetailFragment.class, R.id.title);
        assertEquals(album.getAlbumName(), title.getText().toString());
        ListView tracks = view(main, CAlbumDetailFragment.class, R.id.data_list_01);
        // More than one row is needed because position 1 is tapped next.
        assertTrue("the album's tracks", Launcher.runUntil(() -> rows(tracks) > 1, 30000));

        MusicModel played = (MusicModel) tap(tracks, 1);
        dialogButton(R.id.cancel);
        assertNowPlaying(main, played);

        click(main.findViewById(R.id.tab_music_layout));
        // albums is still the music tab's list, so tapping it again reopens the same album's page
        // after the playing tab took over.
        tap(albums, 0);
        assertTrue(shown(main, CAlbumDetailFragment.class));
        click(view(main, CAlbumDetailFragment.class, R.id.right_btn_img));
        dialogButton(R.id.confirm);
        addToAllFavourites(main);
        ILocalDataLogic favourites = LogicFactory.getInstance().getLocalLogic(main);
        // Counts only when every row's model is collected, and retries for up to 10 s while the
        // adds land.
        assertTrue("every track is among the favourites", Launcher.runUntil(() -> {
            for (int i = 0; i < rows(tracks); i++) {
                if (!favourites.musicCollected(main, (MusicModel) tracks.getAdapter().getItem(i))) {
                    return false;
                }
            }
            return true;
        }, 10000));
    }

    /**
     * Two refresh taps, and two category picks, fire before any answer arrives; the list must
     * settle on the last request's rows and not add the earlier ones.
     */
    @Test
    public void aSecondRefreshOrCategoryShowsOnlyTheLatestAnswer() {
        MainActivity main = Launcher.start();
        ListView songs = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(songs) > 0, 30000));
        View refresh = view(main, TabMusicFragment.class, R.id.right_btn_img);
        // performClick is used directly rather than click, so no looper time passes between the
        // taps and both requests are in flight together.
        refresh.performClick();
        refresh.performClick();
        assertTrue("refresh tapped twice shows the first ten once", settlesAt(songs, 10));

        click(view(main, TabMusicFragment.class, R.id.left_btn_img));
        ListView cateSongs = view(main, CCateRankFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(cateSongs) > 0, 30000));
        click(view(main, CCateRankFragment.class, R.id.right_btn_img));
        ListView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listView);
        // performItemClick with a null view picks position 4 and then position 0 with no looper
        // run between them; position 0 is the category whose title is then checked.
        cates.performItemClick(null, 4, 4);
        cates.performItemClick(null, 0, 0);
        TextView title = view(main, CCateRankFragment.class, R.id.title);
        assertEquals("Pop", title.getText().toString());
        // Four rows, not ten, tell this category's answer apart from the position-4 pick and from
        // the earlier chart.
        assertTrue("only the last chosen category's four songs", settlesAt(cateSongs, 4));
    }

    /**
     * After paging the artist's albums to 20, refresh must return to the first ten, starting with
     * the same album, and two quick refreshes must still leave only those ten.
     */
    @Test
    public void artistPageRefreshShowsTheFirstPageOnce() {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        click(view(main, TabMusicFragment.class, R.id.rank_text_03));
        ListView artists = view(main, TabMusicFragment.class, R.id.data_list_03);
        // No break here, so every row with that name is tapped.
        for (int i = 0; i < rows(artists); i++) {
            if ("Studio Live Sessions".equals(((ArtistModel) artists.getAdapter().getItem(i)).getArtistName())) {
                tap(artists, i);
            }
        }
        ListView albums = view(main, CAlbumsFragment.class, R.id.data_list01);
        assertTrue(Launcher.runUntil(() -> rows(albums) == 10, 30000));
        // Kept so the refreshed first page can be compared with the original first album.
        String first = ((AlbumModel) albums.getAdapter().getItem(0)).getAlbumName();
        click(footer(albums));
        assertEquals(20, rows(albums));

        View refresh = view(main, CAlbumsFragment.class, R.id.right_btn_img);
        click(refresh);
        assertTrue("refresh starts at the first page", settlesAt(albums, 10));
        assertEquals(first, ((AlbumModel) albums.getAdapter().getItem(0)).getAlbumName());
        // Direct performClick calls with no looper between them, so both refresh requests overlap.
        refresh.performClick();
        refresh.performClick();
        assertTrue("refresh tapped twice shows the first page once", settlesAt(albums, 10));
    }

    /** The list comes to the rows and keeps them while the answer of any earlier request lands. */
    private static boolean settlesAt(ListView list, int count) {
        // The second wait must time out: a count that reaches the target within 30 s and then
        // stays there for 2 s passes, while one that jumps from 10 to 20 because a late answer was
        // appended fails.
        return Launcher.runUntil(() -> rows(list) == count, 30000) && !Launcher.runUntil(() -> rows(list) != count, 2000);
    }

    /**
     * A track with null album and null artists must still be parsed into the album's list with its
     * title as the music name.
     */
    @Test
    public void aDuomiAlbumKeepsATrackWhoseArtistsAreNull() {
        // The album starts as an empty AlbumModel and comes back filled from the JSON text.
        AlbumModel album = DuomiJsonParse.parseAlbumDetailData(new AlbumModel(), "{\"id\": \"2201\", \"name\": \"Night Train\","
                + " \"cover\": \"album/2201.jpg\", \"artists\": [{\"id\": \"2101\", \"name\": \"Aoi Hoshino\"}],"
                + " \"tracks\": [{\"id\": \"2301\", \"title\": \"Night Train\", \"album\": null, \"artists\": null}]}");
        assertEquals("Night Train", album.getMusicList().get(0).getMusicName());
    }

    /** Picks the all-favourites row of the playlist tab, which the add button opened for choosing. */
    private static void addToAllFavourites(MainActivity main) {
        // The add button must have switched to the playlist tab; rows must load within 10 s before
        // row 0 is tapped.
        assertTrue(shown(main, TabPlaylistFragment.class));
        ListView lists = view(main, TabPlaylistFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(lists) > 0, 10000));
        tap(lists, 0);
    }

    private static void assertNowPlaying(MainActivity main, MusicModel chosen) {
        assertTrue("the playing tab shows", shown(main, TabPlayingFragment.class));
        // Compared by music id and not by object, since the playing model need not be the same
        // instance the list held.
        MusicModel playing = Bridge.getInstance().getNowPlayingModel(false);
        assertEquals(chosen.getMusicId(), playing.getMusicId());
    }

    /** Taps a button of the big ad dialog: confirm is "add", cancel is "play". */
    private static void dialogButton(int id) {
        // Only the most recent dialog is checked, and it must still be showing before its button
        // is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the dialog shows", dialog.isShowing());
        click(dialog.findViewById(id));
    }

    private static Object tap(ListView list, int position) {
        // The item is read before the click because the click can change or replace the adapter.
        Object item = list.getAdapter().getItem(position);
        // A fresh row view is built with no recycled view, since the list may not have laid out
        // children for performItemClick to use.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        // The condition is never true, so this only runs the main looper for the full 100 ms to
        // deliver posted work.
        Launcher.runUntil(() -> false, 100);
        return item;
    }

    private static void click(View v) {
        // The same fixed 100 ms of looper time follows every click, so tests can check the effects
        // of a click that completes at once without an explicit wait.
        v.performClick();
        Launcher.runUntil(() -> false, 100);
    }

    private static View footer(ListView list) {
        // The footer is taken to be the adapter's last row; the click goes to load_more_layout
        // inside a newly built view of that row.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.load_more_layout);
    }
}
