/*
 * Seeds the local store with a playlist of three songs through the same ILocalDataLogic the
 * screens read. It then opens the playlist from the playlist tab, turns on the drag handles and
 * drags the top row to the bottom with Launcher.drag. Finally it polls the store until the songs
 * read back in the expected order. Each write waits on its Answer before the next step.
 */
package com.app.anbox;

import static com.app.anbox.Launcher.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.customView.DragListView;
import com.app.anbox.fragment.CListDetailFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A playlist's songs are reordered by dragging.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingAPlaylistRowReordersItsSongs() throws Exception {
        // A new process is set up before any logic is fetched, so the data written below is
        // written through it.
        Launcher.newProcess();
        ILocalDataLogic logic = LogicFactory.getInstance().getLocalLogic(context);
        PlayListModel drive = new PlayListModel();
        drive.setPlayListName("Night drive");
        Answer added = new Answer();
        logic.addPlayList(context, drive, added);
        added.await().data();
        // Read back by name so the model used afterwards is the stored playlist, not the unsaved
        // instance.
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
        // Walks the rows until the seeded name, with no bound, so the playlist must be listed.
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
        // The last added song, c, is expected in the top row.
        assertEquals("song c", ((TextView) list.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
        // After the right button the drag handle of each row is expected to show.
        page.findViewById(R.id.right_btn).performClick();
        idle();

        View handle = list.getChildAt(0).findViewById(R.id.dragger);
        assertTrue(handle.isShown());
        assertNotNull(((ImageView) handle).getDrawable());
        // Moves row 0 to position 2, the last of the three rows.
        Launcher.drag(list, 0, 2);

        // The new order is saved in the background, so the store is read again and again for up to
        // 30 s, each read waiting on its Answer.
        long end = System.currentTimeMillis() + 30000;
        String order = "";
        while (!order.equals("a b c") && System.currentTimeMillis() < end) {
            Answer read = new Answer();
            logic.getMusicsByPlayList(context, stored, read);
            ArrayList<PlayListDetailModel> rows = read.await().get("data_key");
            StringBuilder ids = new StringBuilder();
            for (PlayListDetailModel detail : rows) {
                // Joins the ids with single spaces: a, b and c give "a b c".
                ids.append(ids.length() == 0 ? "" : " ").append(detail.getMusicModel().getMusicId());
            }
            order = ids.toString();
        }
        assertEquals("a b c", order);
    }
}
