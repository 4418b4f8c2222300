package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.app.anbox.Answer;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.YTTool;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The video source (5) against the stand-in server: run with stubs/with-server.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class YtLogicImplTest {

    private static final String KEYWORD = "session";

    private Context context;
    private INetLogic logic;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        YTTool.getInstance().setKeys(context, "stub-yt-key-alpha");
        logic = LogicFactory.getInstance().getLogicBySource(5);
    }

    private static MusicModel video(String id) {
        MusicModel model = new MusicModel();
        model.setSource(5);
        model.setMusicId(id);
        return model;
    }

    @Test
    public void searchesSongsAndAlbumsPageByPage() throws Exception {
        Answer first = new Answer();
        logic.searchMusic(context, KEYWORD, null, first);
        ArrayList<MusicModel> songs = first.await().get("data_key");
        assertEquals(25, songs.size());
        assertEquals(5, songs.get(0).getSource());
        assertNotNull(songs.get(0).getvDuration());
        assertTrue(songs.get(0).getViewCount() >= 0);
        String token = first.get("page_token");
        assertNotNull(token);

        Answer second = new Answer();
        logic.searchMusic(context, KEYWORD, token, second);
        ArrayList<MusicModel> more = second.await().get("data_key");
        assertFalse(more.isEmpty());
        HashSet<String> ids = new HashSet<>();
        for (MusicModel m : songs) {
            ids.add(m.getMusicId());
        }
        for (MusicModel m : more) {
            assertFalse(m.getMusicId(), ids.contains(m.getMusicId()));
        }

        Answer albums = new Answer();
        logic.searchAlbum(context, KEYWORD, null, albums);
        ArrayList<AlbumModel> albumList = albums.await().get("data_key");
        assertEquals(25, albumList.size());
        Answer moreAlbums = new Answer();
        logic.searchAlbum(context, KEYWORD, albums.<String>get("page_token"), moreAlbums);
        assertFalse(moreAlbums.await().<ArrayList<AlbumModel>>get("data_key").isEmpty());

        Answer detail = new Answer();
        logic.getAlbumDetail(context, albumList.get(0), null, detail);
        AlbumModel opened = detail.await().get("data_key");
        assertFalse(opened.getMusicList().isEmpty());
        assertEquals(5, opened.getMusicList().get(0).getSource());
    }

    @Test
    public void videoDetailGivesTheStreamOfTheChosenQuality() throws Exception {
        String[][] itags = {{YTTool.QUALITY_HD, "22"}, {YTTool.QUALITY_MEDIUM, "18"}, {YTTool.QUALITY_SMALL, "36"}};
        for (String[] quality : itags) {
            YTTool.getInstance().setQuality(context, quality[0]);
            Answer answer = new Answer();
            logic.getMusicDetail(context, video("vNightTrn01"), answer);
            String los = answer.await().<MusicModel>get("data_key").getLos();
            assertEquals(quality[0], quality[1], Uri.parse(los).getQueryParameter("itag"));
            HttpURLConnection connection = (HttpURLConnection) new URL(los).openConnection();
            assertEquals(200, connection.getResponseCode());
            connection.disconnect();
        }

        MusicModel withdrawn = video("vWithdrwn12");
        Answer answer = new Answer();
        logic.getMusicDetail(context, withdrawn, answer);
        answer.await().error();
        assertNull(withdrawn.getLos());
    }

    @Test
    public void relatedVideosLeaveOutThePlayingOne() throws Exception {
        Answer answer = new Answer();
        logic.getRelate(context, video("vNightTrn01"), null, answer);
        ArrayList<MusicModel> related = answer.await().get("data_key");
        assertFalse(related.isEmpty());
        for (MusicModel m : related) {
            assertFalse(m.getMusicId().equals("vNightTrn01"));
            assertNotNull(m.getLogoUrl());
        }
    }

    @Test
    public void aKeyOverTheDailyLimitIsReplacedByAnother() throws Exception {
        YTTool.getInstance().setKeys(context, "stub-yt-key-over-limit,stub-yt-key-alpha");
        // getKey draws at random: eight searches start with the over-limit key all but surely.
        for (int i = 0; i < 8; i++) {
            Answer answer = new Answer();
            logic.searchMusic(context, KEYWORD, null, answer);
            assertFalse(answer.await().<ArrayList<MusicModel>>get("data_key").isEmpty());
        }
    }
}
