/*
 * Declares the online music operations that each music source provides. These cover a song's
 * details, keyword searches for songs, albums and artists, an artist's albums, an album's contents
 * and related songs. Every method returns void and reports through a CallBackListener, and the
 * pageToken arguments carry the position for paged requests. LogicFactory hands out one
 * implementation per numeric source code.
 */
package com.app.anbox.ilogic;

import android.content.Context;

import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.ArtistModel;
import com.app.anbox.model.MusicModel;

public interface INetLogic {


    public void getMusicDetail(Context context, MusicModel model, CallBackListener listener);

    public void getAlbumDetail(Context context, AlbumModel model, String pageToken, CallBackListener listener);

    public void searchMusic(Context context, String keyWord, final String pageToken, CallBackListener listener);

    public void searchAlbum(Context context, String keyWord, final String pageToken, CallBackListener listener);

    public void searchArtist(Context context, String keyWord, final String pageToken, CallBackListener listener);

    public void getArtistAlbum(Context context, ArtistModel model, final String pageToken, CallBackListener listener);

    public void getRelate(Context context, MusicModel model, final String pageToken, CallBackListener listener);

}
