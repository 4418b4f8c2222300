package com.app.anbox;

import static com.app.anbox.Launcher.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.customView.DragListView;
import com.app.anbox.fragment.CListDetailFragment;
import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.fragment.TabSearchFragment;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each screen comes up from its layouts with every view and resource its code looks up; the
 * bottom bar switches MainActivity's pages; a playlist's songs are reordered by dragging.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pages MainActivity puts in R.id.content (Glide adds a fragment of its own beside them). */
    private static List<Fragment> pages(MainActivity main) {
        List<Fragment> pages = new ArrayList<Fragment>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content) {
                pages.add(f);
            }
        }
        return pages;
    }

    private static android.app.Activity open(Intent intent) throws Exception {
        Class<? extends android.app.Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void everyScreenComesUpAndTheBottomBarShowsEachTabAlone() throws Exception {
        MainActivity main = Launcher.start();
        assertEquals(11, pages(main).size());
        for (Fragment f : pages(main)) {
            assertNotNull(f.getClass().getSimpleName(), f.getView());
        }
        int[] tabs = {R.id.tab_search_layout, R.id.tab_playing_layout, R.id.tab_playlist_layout, R.id.tab_music_layout, R.id.tab_more_layout};
        List<Class<? extends Fragment>> pages = Arrays.asList(TabSearchFragment.class, TabPlayingFragment.class,
                TabPlaylistFragment.class, TabMusicFragment.class, TabMoreFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            for (Fragment f : pages(main)) {
                assertEquals(f.getClass().getSimpleName(), pages.get(i).isInstance(f), f.getView().isShown());
            }
        }

        View more = fragment(main, TabMoreFragment.class).getView();
        more.findViewById(R.id.layout_setting_region).performClick();
        ListView regions = (ListView) open(shadowOf(main).getNextStartedActivity()).findViewById(R.id.region_list);
        assertEquals(main.getResources().getStringArray(R.array.region_code).length, regions.getAdapter().getCount());
        more.findViewById(R.id.layout_collect_invate).performClick();
        assertTrue(open(shadowOf(main).getNextStartedActivity()) instanceof InvitedFriendsActivity);
        assertTrue(open(new Intent(main, SearchSettingActivity.class)).findViewById(android.R.id.content).isShown());
    }

    @Test
    public void draggingAPlaylistRowReordersItsSongs() throws Exception {
        Launcher.newProcess();
        ILocalDataLogic logic = LogicFactory.getInstance().getLocalLogic(context);
        PlayListModel drive = new PlayListModel();
        drive.setPlayListName("Night drive");
        Answer added = new Answer();
        logic.addPlayList(context, drive, added);
        added.await().data();
        PlayListModel stored = logic.getPlayListByName(context, "Night drive");
        ArrayList<MusicModel> songs = new ArrayList<MusicModel>();
        for (String id : new String[] {"a", "b", "c"}) {
            MusicModel song = new MusicModel();
            song.setSource(2);
            song.setMusicId(id);
            song.setMusicName("song " + id);
            songs.add(song);
        }
        Answer filled = new Answer();
        logic.addMusicsToPlayList(context, songs, stored, filled);
        filled.await().data();

        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        ListView playLists = (ListView) fragment(main, TabPlaylistFragment.class).getView().findViewById(R.id.data_list_01);
        int row = 0;
        while (!"Night drive".equals(((PlayListModel) playLists.getAdapter().getItem(row)).getPlayListName())) {
            row++;
        }
        playLists.performItemClick(null, row, row);
        idle();

        View page = fragment(main, CListDetailFragment.class).getView();
        assertTrue(page.isShown());
        DragListView list = (DragListView) page.findViewById(R.id.data_list);
        Launcher.runUntil(() -> list.getChildCount() >= 3, 30000);
        assertEquals(3, list.getChildCount());
        assertEquals("song c", ((TextView) list.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        page.findViewById(R.id.right_btn).performClick();
        idle();

        View handle = list.getChildAt(0).findViewById(R.id.dragger);
        assertTrue(handle.isShown());
        assertNotNull(((ImageView) handle).getDrawable());
        Launcher.drag(list, 0, 2);

        long end = System.currentTimeMillis() + 30000;
        String order = "";
        while (!order.equals("a b c") && System.currentTimeMillis() < end) {
            Answer read = new Answer();
            logic.getMusicsByPlayList(context, stored, read);
            ArrayList<PlayListDetailModel> rows = read.await().get("data_key");
            StringBuilder ids = new StringBuilder();
            for (PlayListDetailModel detail : rows) {
                ids.append(ids.length() == 0 ? "" : " ").append(detail.getMusicModel().getMusicId());
            }
            order = ids.toString();
        }
        assertEquals("a b c", order);
    }
}
