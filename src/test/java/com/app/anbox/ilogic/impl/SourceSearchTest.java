package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.app.anbox.Answer;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Song search in each music source, answered by the stand-in server (stubs/) from its catalogue:
 * a song matches when the keyword is in its title, artist or album.
 */
@RunWith(RobolectricTestRunner.class)
public class SourceSearchTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ArrayList<MusicModel> search(int source, String keyWord) throws InterruptedException {
        Answer answer = new Answer();
        LogicFactory.getInstance().getLogicBySource(source).searchMusic(context, keyWord, null, answer);
        return answer.await().get("data_key");
    }

    private static List<String> names(ArrayList<MusicModel> songs) {
        List<String> names = new ArrayList<>();
        for (MusicModel song : songs) {
            names.add(song.getMusicName());
        }
        return names;
    }

    @Test
    public void duomiFindsSongsWithTheirLyricsAndCover() throws Exception {
        ArrayList<MusicModel> songs = search(2, "night");
        assertEquals(Arrays.asList("Night Train", "Platform Nine", "Night Bus Home"), names(songs));
        MusicModel first = songs.get(0);
        assertEquals(2, first.getSource());
        assertEquals("2301", first.getMusicId());
        assertEquals("Aoi Hoshino", first.getArtistName());
        assertEquals("2201", first.getAlbumId());
        assertEquals("http://lyricv5.duomiyy.com/down/2301.lrc ", first.getLrcUrl());
        assertEquals("http://photo.cdn.duomi.com/imageproxy2/dimgm/scaleImage?url=url=http://img.kxting.cn/album/2201.jpg"
                + "&w=150&h=150&s=100&c=0&o=0", first.getLogoUrl());
    }

    @Test
    public void kuwoFindsSongsWithPlainNames() throws Exception {
        ArrayList<MusicModel> songs = search(3, "paper");
        assertEquals(Arrays.asList("Paper Planes", "Salt & Honey", "Windowsill", "Morning Light"), names(songs));
        MusicModel second = songs.get(1);
        assertEquals(3, second.getSource());
        assertEquals("MUSIC_3302", second.getMusicId());
        assertEquals("Paper Planes", second.getAlbumName());
        assertEquals("Mei Tanaka", second.getArtistName());
    }

    @Test
    public void netEaseFindsSongsByAlbumAndTitle() throws Exception {
        ArrayList<MusicModel> songs = search(4, "rain");
        assertEquals(Arrays.asList("City of Rain", "Neon Puddles", "Last Umbrella", "After the Rain", "Rainbow Street"),
                names(songs));
        MusicModel last = songs.get(4);
        assertEquals(4, last.getSource());
        assertEquals("4305", last.getMusicId());
        assertEquals("After the Rain", last.getAlbumName());
        assertEquals("4101", last.getArtistId());
        assertEquals("Yuki Arai", last.getArtistName());
    }
}
