/*
 * Tests LocalDataLogicImpl's favourites and playlists on the Robolectric application context. Each
 * asynchronous call goes through call(), which hands an Answer to the method as its listener and
 * waits for the reply. Refusals arrive as error codes: -101 for a song already present, -102 for a
 * playlist name in use, -300 for collecting past the stored limit. Song lists come back newest
 * first. musicIds() turns any list into one id string, so order is checked in a single assertion.
 * The last test starts with external storage removed, then mounts it, and checks that the database
 * file on the card gets written.
 */
package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.app.anbox.Answer;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.AppTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LocalDataLogicImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDataLogicImpl logic = new LocalDataLogicImpl();

    /** Starts the call, then runs the main looper until the worker's answer has been delivered. */
    private static Answer call(Consumer<CallBackListener> start) throws InterruptedException {
        Answer answer = new Answer();
        start.accept(answer);
        return answer.await();
    }

    private static MusicModel song(String id) {
        // Every test song uses source 2. A new model with an existing id counts as the same song,
        // as the repeat checks show.
        MusicModel model = new MusicModel();
        model.setSource(2);
        model.setMusicId(id);
        model.setMusicName("name " + id);
        return model;
    }

    private static ArrayList<MusicModel> songs(MusicModel... models) {
        // Wraps the songs in a new ArrayList, since the logic methods take ArrayList parameters.
        return new ArrayList<MusicModel>(Arrays.asList(models));
    }

    private static String musicIds(ArrayList<?> rows) {
        StringBuilder ids = new StringBuilder();
        for (Object row : rows) {
            // Playlist detail rows are unwrapped to their song, and plain lists are cast directly.
            // trim then drops the trailing space.
            MusicModel model = row instanceof PlayListDetailModel ? ((PlayListDetailModel) row).getMusicModel() : (MusicModel) row;
            ids.append(model.getMusicId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void favouritesCollectRefuseRepeatReorderAndUncollect() throws Exception {
        MusicModel a = song("a");
        MusicModel b = song("b");
        // a and b are added in separate calls, so b is newer and is listed first.
        call(l -> logic.addMusics(context, songs(a), l)).data();
        call(l -> logic.addMusics(context, songs(b), l)).data();
        assertTrue(logic.musicCollected(context, a));
        assertEquals(2, logic.getCollectedCount(context));
        // A fresh model with a's id is refused as a repeat, even though it is another object.
        assertEquals(-101, call(l -> logic.addMusics(context, songs(song("a")), l)).error().getErrorCode());

        ArrayList<MusicModel> all = call(l -> logic.getAllMusic(context, l)).get("data_key");
        assertEquals("b a", musicIds(all));
        // Swapping the two stored rows turns "b a" into "a b".
        call(l -> logic.exchangeMusic(context, all.get(0), all.get(1), l)).data();
        assertEquals("a b", musicIds(call(l -> logic.getAllMusic(context, l)).get("data_key")));

        // Deletion matches on the song's id, so a new model for "a" removes the stored one.
        call(l -> logic.deleteMusics(context, songs(song("a")), l)).data();
        assertFalse(logic.musicCollected(context, a));
        assertEquals("b", musicIds(call(l -> logic.getAllMusic(context, l)).get("data_key")));
    }

    @Test
    public void collectingBeyondTheLimitIsRefusedWith300() throws Exception {
        // The limit is lowered to 2 before any song is stored. Both songs of the first call fit,
        // and the third is refused with nothing stored for it.
        AppTool.getInstance().setLimit(context, 2);
        call(l -> logic.addMusics(context, songs(song("a"), song("b")), l)).data();
        assertEquals(-300, call(l -> logic.addMusics(context, songs(song("c")), l)).error().getErrorCode());
        assertEquals(2, logic.getCollectedCount(context));
        assertFalse(logic.musicCollected(context, song("c")));
    }

    @Test
    public void playlistCreateRefuseNameAddSongsSwapDeleteAndRemove() throws Exception {
        PlayListModel road = new PlayListModel();
        road.setPlayListName("Road");
        call(l -> logic.addPlayList(context, road, l)).data();
        PlayListModel again = new PlayListModel();
        again.setPlayListName("Road");
        assertEquals(-102, call(l -> logic.addPlayList(context, again, l)).error().getErrorCode());

        // With a null listener the result is returned directly. The all-music entry always comes
        // first, so one created playlist makes two entries.
        ArrayList<PlayListModel> playLists = logic.getAllPlayList(context, null);
        assertEquals(2, playLists.size());
        assertEquals("ALL_MUSIC_NAME", playLists.get(0).getPlayListName());
        PlayListModel stored = playLists.get(1);
        assertEquals("Road", stored.getPlayListName());

        // Adding to a playlist also collects the songs, which is why the collected count is 3
        // below.
        call(l -> logic.addMusicsToPlayList(context, songs(song("a"), song("b"), song("c")), stored, l)).data();
        // b is already in this playlist, so the add is refused with -101.
        assertEquals(-101, call(l -> logic.addMusicsToPlayList(context, songs(song("b")), stored, l)).error().getErrorCode());
        ArrayList<PlayListDetailModel> rows = call(l -> logic.getMusicsByPlayList(context, stored, l)).get("data_key");
        // Three songs added in one call come back as "c b a": later entries in a call count as
        // newer.
        assertEquals("c b a", musicIds(rows));
        assertEquals(3, logic.getPlayListByName(context, "Road").getPlayListCount());
        assertEquals(3, logic.getCollectedCount(context));

        // Swapping the first and last rows turns "c b a" into "a b c", and b stays in the middle.
        call(l -> logic.exchangeMusicInPlayList(context, rows.get(0), rows.get(2), l)).data();
        ArrayList<PlayListDetailModel> swapped = call(l -> logic.getMusicsByPlayList(context, stored, l)).get("data_key");
        assertEquals("a b c", musicIds(swapped));

        ArrayList<PlayListDetailModel> remove = new ArrayList<PlayListDetailModel>();
        // The row to remove comes from the list read after the swap, so it stands for the stored
        // row as it now is.
        remove.add(swapped.get(1));
        call(l -> logic.deleteMusicsFromPlayList(context, remove, stored, l)).data();
        assertEquals("a c", musicIds(call(l -> logic.getMusicsByPlayList(context, stored, l)).get("data_key")));
        assertEquals(2, logic.getPlayListByName(context, "Road").getPlayListCount());

        // Deleting the playlist leaves only the all-music entry.
        call(l -> logic.deletePlayLists(context, new ArrayList<PlayListModel>(Arrays.asList(stored)), l)).data();
        assertEquals(1, logic.getAllPlayList(context, null).size());
    }

    @Test
    public void songsAlreadyInAPlaylistAreNotCountedAgain() throws Exception {
        PlayListModel road = new PlayListModel();
        road.setPlayListName("Road");
        call(l -> logic.addPlayList(context, road, l)).data();
        PlayListModel stored = logic.getPlayListByName(context, "Road");
        call(l -> logic.addMusicsToPlayList(context, songs(song("a"), song("b")), stored, l)).data();
        // b is in both calls, so only c is added the second time: 2 + 1 = 3.
        call(l -> logic.addMusicsToPlayList(context, songs(song("b"), song("c")), stored, l)).data();
        assertEquals(3, logic.getPlayListByName(context, "Road").getPlayListCount());
    }

    @Test
    public void aCardMountedAfterTheFirstCallKeepsSongsEvenInAFileLeftWithoutTables() throws Exception {
        // While the card is removed, an empty file is put at the card's database path. That file
        // has no tables, and the first call has to work without the card, giving 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File file = new File(Environment.getExternalStorageDirectory(),
                ".anbox/" + context.getPackageName() + "/database/music_database.db");
        // Both mkdirs and createNewFile must succeed, which also shows the path did not exist
        // before.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        assertEquals(0, logic.getCollectedCount(context));

        // Once mounted, adding a song must go to the file on the card and set up its tables, so
        // the file's length rises above zero.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        call(l -> logic.addMusics(context, songs(song("a")), l)).data();
        assertTrue(logic.musicCollected(context, song("a")));
        assertTrue("stored on the card", file.length() > 0);
    }
}
