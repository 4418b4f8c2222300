package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.AppTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LocalDataLogicImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalDataLogicImpl logic = new LocalDataLogicImpl();

    static class Result implements CallBackListener {
        volatile boolean done;
        HashMap<String, Object> data;
        ErrorInfo error;

        @Override
        public void onComplete(HashMap<String, Object> data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(ErrorInfo error) {
            this.error = error;
            done = true;
        }
    }

    /** Starts the call, then runs the main looper until the worker's answer has been delivered. */
    private Result call(Consumer<CallBackListener> start) throws InterruptedException {
        Result result = new Result();
        start.accept(result);
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", result.done);
        return result;
    }

    private void assertOk(Result result) {
        if (result.error != null) {
            fail("error " + result.error.getErrorCode() + " " + result.error.getErrorMessage());
        }
    }

    private static MusicModel song(String id) {
        MusicModel model = new MusicModel();
        model.setSource(2);
        model.setMusicId(id);
        model.setMusicName("name " + id);
        return model;
    }

    private static ArrayList<MusicModel> songs(MusicModel... models) {
        return new ArrayList<MusicModel>(Arrays.asList(models));
    }

    @SuppressWarnings("unchecked")
    private static <T> ArrayList<T> list(Result result) {
        return (ArrayList<T>) result.data.get("data_key");
    }

    private static String musicIds(ArrayList<?> rows) {
        StringBuilder ids = new StringBuilder();
        for (Object row : rows) {
            MusicModel model = row instanceof PlayListDetailModel ? ((PlayListDetailModel) row).getMusicModel() : (MusicModel) row;
            ids.append(model.getMusicId()).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void favouritesCollectRefuseRepeatReorderAndUncollect() throws Exception {
        MusicModel a = song("a");
        MusicModel b = song("b");
        assertOk(call(l -> logic.addMusics(context, songs(a), l)));
        assertOk(call(l -> logic.addMusics(context, songs(b), l)));
        assertTrue(logic.musicCollected(context, a));
        assertEquals(2, logic.getCollectedCount(context));
        assertEquals(-101, call(l -> logic.addMusics(context, songs(song("a")), l)).error.getErrorCode());

        ArrayList<MusicModel> all = list(call(l -> logic.getAllMusic(context, l)));
        assertEquals("b a", musicIds(all));
        assertOk(call(l -> logic.exchangeMusic(context, all.get(0), all.get(1), l)));
        assertEquals("a b", musicIds(list(call(l -> logic.getAllMusic(context, l)))));

        assertOk(call(l -> logic.deleteMusics(context, songs(song("a")), l)));
        assertFalse(logic.musicCollected(context, a));
        assertEquals("b", musicIds(list(call(l -> logic.getAllMusic(context, l)))));
    }

    @Test
    public void collectingBeyondTheLimitIsRefusedWith300() throws Exception {
        AppTool.getInstance().setLimit(context, 2);
        assertOk(call(l -> logic.addMusics(context, songs(song("a"), song("b")), l)));
        assertEquals(-300, call(l -> logic.addMusics(context, songs(song("c")), l)).error.getErrorCode());
        assertEquals(2, logic.getCollectedCount(context));
        assertFalse(logic.musicCollected(context, song("c")));
    }

    @Test
    public void playlistCreateRefuseNameAddSongsSwapDeleteAndRemove() throws Exception {
        PlayListModel road = new PlayListModel();
        road.setPlayListName("Road");
        assertOk(call(l -> logic.addPlayList(context, road, l)));
        PlayListModel again = new PlayListModel();
        again.setPlayListName("Road");
        assertEquals(-102, call(l -> logic.addPlayList(context, again, l)).error.getErrorCode());

        ArrayList<PlayListModel> playLists = logic.getAllPlayList(context, null);
        assertEquals(2, playLists.size());
        assertEquals("ALL_MUSIC_NAME", playLists.get(0).getPlayListName());
        PlayListModel stored = playLists.get(1);
        assertEquals("Road", stored.getPlayListName());

        assertOk(call(l -> logic.addMusicsToPlayList(context, songs(song("a"), song("b"), song("c")), stored, l)));
        assertEquals(-101, call(l -> logic.addMusicsToPlayList(context, songs(song("b")), stored, l)).error.getErrorCode());
        ArrayList<PlayListDetailModel> rows = list(call(l -> logic.getMusicsByPlayList(context, stored, l)));
        assertEquals("c b a", musicIds(rows));
        assertEquals(3, logic.getPlayListByName(context, "Road").getPlayListCount());
        assertEquals(3, logic.getCollectedCount(context));

        assertOk(call(l -> logic.exchangeMusicInPlayList(context, rows.get(0), rows.get(2), l)));
        ArrayList<PlayListDetailModel> swapped = list(call(l -> logic.getMusicsByPlayList(context, stored, l)));
        assertEquals("a b c", musicIds(swapped));

        ArrayList<PlayListDetailModel> remove = new ArrayList<PlayListDetailModel>();
        remove.add(swapped.get(1));
        assertOk(call(l -> logic.deleteMusicsFromPlayList(context, remove, stored, l)));
        assertEquals("a c", musicIds(list(call(l -> logic.getMusicsByPlayList(context, stored, l)))));
        assertEquals(2, logic.getPlayListByName(context, "Road").getPlayListCount());

        assertOk(call(l -> logic.deletePlayLists(context, new ArrayList<PlayListModel>(Arrays.asList(stored)), l)));
        assertEquals(1, logic.getAllPlayList(context, null).size());
    }
}
