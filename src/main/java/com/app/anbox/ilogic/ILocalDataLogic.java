/*
 * Declares the contract for music kept on the device. It covers reading all local or stored songs,
 * adding, deleting and reordering songs, and managing named playlists with their song entries.
 * Most operations report their outcome asynchronously through a CallBackListener, while the
 * existence checks and the collected count return their answer directly. Songs travel as
 * MusicModel and playlists as PlayListModel. Songs already inside a playlist travel as
 * PlayListDetailModel, so the playlist-scoped swap and delete take that type rather than the plain
 * song type.
 */
package com.app.anbox.ilogic;

import android.content.Context;

import com.app.anbox.listener.CallBackListener;
import com.app.anbox.model.MusicModel;
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.model.PlayListModel;

import java.util.ArrayList;

public interface ILocalDataLogic {

    public void getAllLocalMusic(Context context, final CallBackListener listener);

    public void getAllMusic(Context context, CallBackListener listener);

    public int getCollectedCount(Context context);

    public boolean musicCollected(Context context, MusicModel model);

    public void exchangeMusic(Context context, MusicModel music1, MusicModel music2, CallBackListener listener);

    public void exchangeMusicInPlayList(Context context, PlayListDetailModel music1, PlayListDetailModel music2, CallBackListener listener);

    public void addMusics(Context context, ArrayList<MusicModel> models, CallBackListener listener);

    public void deleteMusics(Context context, ArrayList<MusicModel> models, CallBackListener listener);

    public void getMusicsByPlayList(Context context, final PlayListModel model, CallBackListener listener);

    public void addMusicsToPlayList(Context context, final ArrayList<MusicModel> models, final PlayListModel model, CallBackListener listener);

    public void deleteMusicsFromPlayList(Context context, final ArrayList<PlayListDetailModel> models, final PlayListModel model, CallBackListener listener);

    public boolean musicExistInPlayList(Context context, MusicModel model, PlayListModel playListModel);

    public boolean playListExist(Context context, PlayListModel model);

    /**
     * Declared both to return the playlists and to take a listener, so an implementation can
     * answer directly, through the callback, or both.
     */
    public ArrayList<PlayListModel> getAllPlayList(Context context, CallBackListener listener);

    /**
     * Looks a playlist up by its name and hands it back as a return value instead of through a
     * callback.
     */
    public PlayListModel getPlayListByName(Context context, String name);

    public void addPlayList(Context context, PlayListModel model, CallBackListener listener);

    public void addPlayLists(Context context, ArrayList<PlayListModel> models, CallBackListener listener);

    public void deletePlayLists(Context context, ArrayList<PlayListModel> models, CallBackListener listener);

    public void updatePlayList(Context context, PlayListModel model, CallBackListener listener);


}
