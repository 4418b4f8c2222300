package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.anbox.Answer;
import com.app.anbox.ilogic.IMeLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.CateModel;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.SourceTool;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Charts of the chosen source and the device's region, and the category charts, answered by the
 * stand-in server (stubs/): songs ranked by their plays in the region, albums and artists by
 * their songs' plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class ChartsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final IMeLogic meLogic = LogicFactory.getInstance().getMeLogic(context);

    @Test
    public void chartOfTheChosenSourceInTheDevicesRegion() throws Exception {
        SourceTool.getInstance().setSource(context, 3);
        Answer answer = new Answer();
        meLogic.getItunesRank(context, answer);
        answer.await();

        ArrayList<MusicModel> songs = answer.get("data_music_key");
        assertEquals(12, songs.size());
        assertEquals("Paper Planes", songs.get(0).getMusicName());
        assertEquals("Salt & Honey", songs.get(1).getMusicName());
        assertEquals("Rainy Season", songs.get(2).getMusicName());
        assertEquals("MUSIC_3304", songs.get(2).getMusicId());
        assertEquals(3, songs.get(2).getSource());
        ArrayList<AlbumModel> albums = answer.get("data_album_key");
        assertEquals("Paper Planes", albums.get(0).getAlbumName());
        assertEquals("Northbound Live", albums.get(2).getAlbumName());
        ArrayList<ArtistModel> artists = answer.get("data_artist_key");
        assertEquals("Zhou Ran", artists.get(1).getArtistName());
        assertEquals(3, artists.get(1).getSource());
    }

    @Test
    public void categoriesAndTheChartOfOne() throws Exception {
        Answer list = new Answer();
        meLogic.getCate(context, list);
        ArrayList<CateModel> cates = list.await().get("data_key");
        assertEquals(8, cates.size());
        CateModel chill = cates.get(5);
        assertEquals("Chill", chill.getCateName());

        Answer chart = new Answer();
        meLogic.getCateDetail(context, chill, chart);
        chart.await();
        ArrayList<MusicModel> videos = chart.get("data_music_key");
        assertEquals(4, videos.size());
        MusicModel first = videos.get(0);
        assertEquals("Aoi Hoshino - Blue Hour (Acoustic)", first.getMusicName());
        assertEquals(5, first.getSource());
        assertEquals("PT5M02S", first.getvDuration());
        assertEquals(402300, first.getViewCount());
        assertEquals("Studio Live Sessions - Rainy Season (Jazz Trio)", videos.get(3).getMusicName());
        ArrayList<AlbumModel> playlists = chart.get("data_album_key");
        assertEquals("Aoi Hoshino Hits", playlists.get(0).getAlbumName());
        assertEquals("Studio Sessions", playlists.get(1).getAlbumName());
    }
}
