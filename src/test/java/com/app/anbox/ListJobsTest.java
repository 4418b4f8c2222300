/*
 * Exercises the playlist tab, a playlist's page, the all-favourites page and the more tab through
 * real taps on screens that Launcher starts. Each test first resets the app's singletons. Some
 * then seed songs or playlists through the local data logic and wait on Answer until each write is
 * done. Each test registers a media length with ShadowMediaPlayer for any address it will play,
 * and only then launches. DeviceSongs answers the music-library queries behind the device song
 * list. Waits go through Launcher.runUntil because loading and playing finish on background work
 * that posts to the main looper.
 */
package com.app.anbox;

import static com.app.anbox.Launcher.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.adapter.PlaylistAdapter;
import com.app.anbox.fragment.CAllMusicFragment;
import com.app.anbox.fragment.CListDetailFragment;
import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.DeviceInfoTool;
import com.melritia.move.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The playlist tab, a playlist's page (its reordering by drag is ScreensTest's), the
 * page of all favourites and the more tab, from the launcher's start. The device's part: its music
 * library (a MediaStore provider with a few songs), the media each played address holds, the Play
 * Store app.
 */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Milliseconds. 185000 ms is 3:05, and the same value serves as the library's duration column
     * and as the player's media length, so playing() expects "03:05" as the total time.
     */
    private static final int LENGTH = 185000;
    /**
     * Each row holds id, title, artist, file path and album, in the order of DeviceSongs.COLUMNS.
     * The path at index 3 is what selections match and what the second song is played from.
     */
    private static final String[][] DEVICE_SONGS = {
            {"31", "Harbour Walk", "The Porch Band", "/storage/emulated/0/Music/harbour_walk.mp3", "Home Tapes"},
            {"32", "Kitchen Radio", "The Porch Band", "/storage/emulated/0/Music/kitchen_radio.mp3", "Home Tapes"},
            {"33", "Late Tram", "Mira Sol", "/storage/emulated/0/Music/late_tram.mp3", "Night Lines"}};

    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's music library, answering the columns asked for from its songs. */
    public static class DeviceSongs extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection asks for every column this library knows.
            String[] columns = projection == null ? COLUMNS : projection;
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] song : DEVICE_SONGS) {
                // Any selection is treated as a match of the path against args[0], whatever its
                // text. A query for the second song's path gives one row; a query with no
                // selection gives all three.
                if (selection != null && !song[3].equals(args[0])) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column is looked up by name among COLUMNS. DURATION is
                    // answered with LENGTH, and any other unknown column is null: a projection of
                    // TITLE and DURATION gives "Harbour Walk", 185000 for the first song.
                    int at = Arrays.asList(COLUMNS).indexOf(columns[i]);
                    row[i] = at >= 0 ? song[at] : columns[i].equals(MediaStore.Audio.Media.DURATION) ? LENGTH : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are accepted and ignored: insert gives no address, and delete and update report
         * zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The songs and playlists a test puts in go to this test's storage, which the app then opens. */
    @Before
    public void newProcess() {
        // Runs before each test's seeding, so the songs and playlists put in through local() reach
        // the logic the launched app will use.
        Launcher.newProcess();
    }

    private ILocalDataLogic local() {
        // The logic is looked up on every call rather than kept in a field, so it follows the
        // reset done before each test.
        return LogicFactory.getInstance().getLocalLogic(context);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> View page(MainActivity main, Class<T> type) {
        return Launcher.fragment(main, type).getView();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Taps a button of the big ad dialog that stands before play, add and delete. */
    private static void tapBigAd(int id) {
        // Takes the latest dialog to be the ad dialog and fails if it is not showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The buttons are looked up in the dialog's own window, not in the activity.
        tap(dialog.getWindow().getDecorView(), id);
    }

    /** The titles the list's rows show. */
    private static List<String> titles(ListView list) {
        // Only the rows currently laid out are read, and rows without a titleText view, such as
        // footers, are skipped.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleText);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static boolean shows(ListView list, String... titles) {
        // Idling first lets pending list updates land before the rows are compared, in exact order
        // and count.
        idle();
        return list.isShown() && titles(list).equals(Arrays.asList(titles));
    }

    private static void tapRow(ListView list, String title) {
        int row = titles(list).indexOf(title);
        assertTrue(title + " not in " + titles(list), row >= 0);
        // The adapter position is the first visible position plus the child index, which matters
        // once the list has scrolled.
        list.performItemClick(list.getChildAt(row), list.getFirstVisiblePosition() + row, row);
        idle();
    }

    /** Types a name into the new playlist dialog the add button opens and confirms it. */
    private static void newPlaylist(View tab, String name) {
        // The dialog's own view is the name field, so its text is set directly before the positive
        // button confirms.
        tap(tab, R.id.left_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void media(String address) {
        // ShadowMediaPlayer plays only data sources it has media info for. Each address gets
        // LENGTH as its duration and a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(address)),
                new ShadowMediaPlayer.MediaInfo(LENGTH, 10));
    }

    /** The playing tab comes up with the song and its player runs through the media's length. */
    private static boolean playing(MainActivity main, String title) {
        View playing = page(main, TabPlayingFragment.class);
        // The song is taken as playing only when the playing tab is shown, carries the title and
        // shows the total time formatted from LENGTH.
        return playing.isShown()
                && title.equals(((TextView) playing.findViewById(R.id.music_title)).getText().toString())
                && DateFormat.format("mm:ss", LENGTH).toString().equals(
                        ((TextView) playing.findViewById(R.id.m_total_time)).getText().toString());
    }

    private static ArrayList<MusicModel> songs(String... idsAndNames) {
        ArrayList<MusicModel> songs = new ArrayList<MusicModel>();
        // Arguments come in id and name pairs: songs("1", "A", "2", "B") gives two models. An odd
        // count runs past the end of the array.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            MusicModel song = new MusicModel();
            song.setSource(2);
            song.setMusicId(idsAndNames[i]);
            song.setMusicName(idsAndNames[i + 1]);
            songs.add(song);
        }
        return songs;
    }

    @Test
    public void playlistsAreMadeFilledOpenedAndDeletedAndTheDeviceSongsPlay() {
        // The provider is registered before launch, so the device list's query reaches
        // DeviceSongs.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        // Only the second song gets media info, because it is the one played at the end.
        media(DEVICE_SONGS[1][3]);
        MainActivity main = Launcher.start();
        assertTrue(Launcher.runUntil(() -> Launcher.chartRows(main) > 0, 30000));
        ListView chart = page(main, TabMusicFragment.class).findViewById(R.id.data_list_01);
        // The chart's first song is the one later expected as Drive's only entry.
        String chosen = ((MusicModel) chart.getAdapter().getItem(0)).getMusicName();

        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        View tab = page(main, TabPlaylistFragment.class);
        ListView lists = tab.findViewById(R.id.data_list_01);
        // An empty name is refused with a toast and creates no playlist.
        newPlaylist(tab, "");
        assertEquals(context.getString(R.string.name_not_null), ShadowToast.getTextOfLatestToast());
        newPlaylist(tab, "Drive");
        assertTrue(Launcher.runUntil(() -> titles(lists).contains("Drive"), 10000));
        // A second "Drive" is refused with a toast, and the list still holds exactly one.
        newPlaylist(tab, "Drive");
        assertTrue(Launcher.runUntil(() -> context.getString(R.string.palylist_exist).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, Collections.frequency(titles(lists), "Drive"));

        main.findViewById(R.id.tab_music_layout).performClick();
        idle();
        // Tapping a chart song and confirming the ad switches to the playlist tab as a picker,
        // with the type switch hidden. Picking Drive adds the song and returns to the chart.
        chart.performItemClick(chart.getChildAt(0), 0, 0);
        idle();
        tapBigAd(R.id.confirm);
        assertTrue(tab.isShown());
        assertEquals(View.GONE, tab.findViewById(R.id.type_layout).getVisibility());
        tapRow(lists, "Drive");
        assertTrue(Launcher.runUntil(chart::isShown, 10000));

        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        tapRow(lists, "Drive");
        View drive = page(main, CListDetailFragment.class);
        assertTrue(Launcher.runUntil(() -> shows((ListView) drive.findViewById(R.id.data_list), chosen), 10000));
        tap(drive, R.id.left_btn);
        assertTrue(lists.isShown());
        // right_btn turns on edit mode, the row tap selects Drive, and the second press asks to
        // delete. The ad's cancel button still lets the delete go through, as the wait below
        // shows.
        tap(tab, R.id.right_btn);
        tapRow(lists, "Drive");
        tap(tab, R.id.right_btn);
        tapBigAd(R.id.cancel);
        assertTrue(Launcher.runUntil(() -> !titles(lists).contains("Drive"), 10000));
        // Storage must also have lost the playlist, not only the list on screen.
        assertNull(local().getPlayListByName(context, "Drive"));

        // The device list must show the three songs in the library's order. Tapping the second and
        // confirming the ad plays it with the registered length.
        tap(tab, R.id.type_text_02);
        ListView device = tab.findViewById(R.id.data_list_02);
        assertTrue(Launcher.runUntil(() -> shows(device, DEVICE_SONGS[0][1], DEVICE_SONGS[1][1], DEVICE_SONGS[2][1]), 10000));
        tapRow(device, DEVICE_SONGS[1][1]);
        tapBigAd(R.id.confirm);
        assertTrue(Launcher.runUntil(() -> playing(main, DEVICE_SONGS[1][1]), 10000));
    }

    @Test
    public void theEmptyDeviceListReloadsWhenItsPromptIsTapped() {
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        View tab = page(main, TabPlaylistFragment.class);
        tap(tab, R.id.type_text_02);
        // No library provider is registered yet, so the device list is empty and the prompt shows.
        assertTrue(Launcher.runUntil(() -> tab.findViewById(R.id.propmt_layout).isShown(), 10000));
        // The library becomes available only after the prompt is up, so the songs can appear only
        // through the prompt's reload.
        Robolectric.setupContentProvider(DeviceSongs.class, MediaStore.AUTHORITY);
        tap(tab, R.id.propmt_layout);
        ListView device = tab.findViewById(R.id.data_list_02);
        assertTrue(Launcher.runUntil(() -> shows(device, DEVICE_SONGS[0][1], DEVICE_SONGS[1][1], DEVICE_SONGS[2][1]), 10000));
        assertFalse(tab.findViewById(R.id.propmt_layout).isShown());
    }

    @Test
    public void aRecycledPlaylistRowKeepsNoImageOfTheRowBefore() {
        MainActivity main = Launcher.start();
        PlayListModel pictured = new PlayListModel();
        pictured.setPlayListName("Pictured");
        pictured.setPlayListImageUrl("http://img.kxting.cn/album/recycled.jpg");
        PlayListModel plain = new PlayListModel();
        plain.setPlayListName("Plain");
        PlaylistAdapter adapter = new PlaylistAdapter(main, new ArrayList<PlayListModel>(Arrays.asList(pictured, plain)));
        ListView lists = page(main, TabPlaylistFragment.class).findViewById(R.id.data_list_01);
        // The "Plain" row is built fresh and measured 480 px wide so it has a size before being
        // reused.
        View row = adapter.getView(1, null, lists);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // The same row is bound to "Pictured", which has an image address, and then back to
        // "Plain".
        adapter.getView(0, row, lists);
        adapter.getView(1, row, lists);
        ImageView image = row.findViewById(R.id.imageView);
        // The condition is the image being empty or anything other than def2. The test passes only
        // if, for the whole 3 s, "Plain" keeps def2, meaning no image requested for "Pictured"
        // lands on the reused row.
        assertFalse(Launcher.runUntil(() -> image.getDrawable() == null
                || shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.def2, 3000));
    }

    @Test
    public void aPlaylistPageShowsDeletesAndPlaysItsSongs() throws Exception {
        PlayListModel seaside = new PlayListModel();
        seaside.setPlayListName("Seaside");
        Answer made = new Answer();
        local().addPlayList(context, seaside, made);
        // The playlist must exist before songs are added, since they are added to the playlist
        // looked up by name.
        made.await().data();
        Answer filled = new Answer();
        local().addMusicsToPlayList(context, songs("2310", "Harbor Lights", "2311", "Tide Line", "2312", "Lighthouse"),
                local().getPlayListByName(context, "Seaside"), filled);
        filled.await().data();
        // Media info is registered only for song 2311, "Tide Line", the one this test plays.
        media("http://www.duomi.com/third-ajaxthird-play?id=2311");
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        tapRow((ListView) page(main, TabPlaylistFragment.class).findViewById(R.id.data_list_01), "Seaside");

        View page = page(main, CListDetailFragment.class);
        ListView songs = page.findViewById(R.id.data_list);
        // The page lists the songs in reverse order of adding.
        assertTrue(Launcher.runUntil(() -> shows(songs, "Lighthouse", "Tide Line", "Harbor Lights"), 10000));
        // Edit mode, a tap selecting "Lighthouse", then the delete press. The ad's cancel button
        // lets the delete through.
        tap(page, R.id.right_btn);
        tapRow(songs, "Lighthouse");
        tap(page, R.id.right_btn);
        tapBigAd(R.id.cancel);
        assertTrue(Launcher.runUntil(() -> shows(songs, "Tide Line", "Harbor Lights"), 10000));
        // Outside edit mode, a tap plays the song once the ad is dismissed.
        tapRow(songs, "Tide Line");
        tapBigAd(R.id.cancel);
        assertTrue(Launcher.runUntil(() -> playing(main, "Tide Line"), 10000));
    }

    @Test
    public void allFavouritesAreListedReorderedDeletedAndPlayed() throws Exception {
        Answer collected = new Answer();
        local().addMusics(context, songs("2304", "Summer Letters", "2305", "Paper Fans", "2306", "Blue Hour"), collected);
        collected.await().data();
        // Media info is registered only for song 2304, "Summer Letters", the one played last.
        media("http://www.duomi.com/third-ajaxthird-play?id=2304");
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        tapRow((ListView) page(main, TabPlaylistFragment.class).findViewById(R.id.data_list_01), context.getString(R.string.all_music));

        View page = page(main, CAllMusicFragment.class);
        ListView songs = page.findViewById(R.id.data_list);
        // The titles on screen are taken as the starting order instead of assuming one.
        assertTrue(Launcher.runUntil(() -> songs.getChildCount() == 3, 10000));
        List<String> shown = titles(songs);
        tap(page, R.id.right_btn);
        // Dragging the first row onto the third is expected to swap them: A, B, C becomes C, B, A.
        drag(songs, 0, 2);
        Collections.swap(shown, 0, 2);
        assertTrue(Launcher.runUntil(() -> shows(songs, shown.toArray(new String[0])), 10000));
        // remove(1) both picks the middle title to tap and drops it from the expected order.
        tapRow(songs, shown.remove(1));
        tap(page, R.id.right_btn);
        tapBigAd(R.id.cancel);
        assertTrue(Launcher.runUntil(() -> shows(songs, shown.toArray(new String[0])), 10000));
        // Tapping outside edit mode plays the song once the ad is dismissed.
        tapRow(songs, "Summer Letters");
        tapBigAd(R.id.cancel);
        assertTrue(Launcher.runUntil(() -> playing(main, "Summer Letters"), 10000));
    }

    @Test
    public void moreSetsColourSourceAndRegionOpensRateAndFeedbackAndShowsCountAndVersion() throws Exception {
        Answer collected = new Answer();
        local().addMusics(context, songs("2307", "Quiet Harbour"), collected);
        collected.await().data();
        // A store package is installed so the rating row has an app to aim its intent at.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(store);
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_more_layout).performClick();
        idle();
        View more = page(main, TabMoreFragment.class);
        // One seeded favourite out of a limit of 50.
        assertEquals("1/50", text(more, R.id.limit_collect_space));
        assertEquals("1.0", text(more, R.id.version_others_version));

        tap(more, R.id.layout_setting_color);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker's content holds rows of swatches; this is the third swatch of the second row.
        // Its colour is read from its own background, so the check does not depend on the palette.
        View swatch = ((ViewGroup) swatches.getChildAt(1)).getChildAt(2);
        int colour = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
        swatch.performClick();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(colour, ((ColorDrawable) more.findViewById(R.id.title_root_layout).getBackground()).getColor());

        assertEquals("YouTube", text(more, R.id.source_setting_source));
        assertEquals("Japan", text(more, R.id.source_setting_region));
        tap(more, R.id.layout_setting_source);
        // The popup is found through the application's latest popup window. Choosing source B
        // hides the region row.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.source_b);
        assertEquals("B", text(more, R.id.source_setting_source));
        assertFalse(more.findViewById(R.id.layout_setting_region).isShown());
        // Switching back to the first source brings the region row back, so it can be tapped.
        tap(more, R.id.layout_setting_source);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.source_youtube);
        tap(more, R.id.layout_setting_region);
        // The region list opens as its own activity from the recorded intent.
        Activity regions = Robolectric.buildActivity(RegionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = regions.findViewById(R.id.region_list);
        assertTrue(Launcher.runUntil(() -> list.getChildCount() > 1, 5000));
        assertEquals("Taiwan", text(list.getChildAt(1), R.id.region_title));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // right_btn confirms the picked region and finishes the region screen.
        tap(regions.findViewById(android.R.id.content), R.id.right_btn);
        assertTrue(regions.isFinishing());
        // Leaving the tab and coming back makes the more tab show the newly saved region.
        main.findViewById(R.id.tab_music_layout).performClick();
        idle();
        main.findViewById(R.id.tab_more_layout).performClick();
        idle();
        assertEquals("Taiwan", text(more, R.id.source_setting_region));

        tap(more, R.id.layout_collect_official);
        // The rating intent is bound to the store package and opens the app's details page by
        // package name.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.vending", rate.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), rate.getDataString());
        tap(more, R.id.layout_others_feedback);
        // Feedback goes through a chooser whose wrapped send intent carries the device id after
        // "UUID:".
        Intent feedback = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).contains("UUID:" + DeviceInfoTool.getMac(context)));
    }

    /**
     * Takes any root view, so it serves fragment pages, list rows and activity content alike.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
