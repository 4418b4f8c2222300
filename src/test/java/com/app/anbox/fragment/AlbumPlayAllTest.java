/*
 * Opens the first album in the music tab's albums list and waits until the album detail fragment
 * shows and lists more than one track. It then taps play all and cancels the dialog that opens.
 * The test passes when the playing tab is showing and the now-playing song has the id of the
 * album's first track. The dialog title must be the album's name.
 */
package com.app.anbox.fragment;

import static com.app.anbox.Launcher.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.app.anbox.Launcher;
import com.app.anbox.MainActivity;
import com.app.anbox.info.Bridge;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** "Play all" on an album page starts the album's first track, under the album's name. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlayAllTest {

    @Test
    public void playAllFromAnAlbumPageStartsItsFirstTrack() {
        // Every media source reports a 180-second length and no preparation delay, so players get
        // ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MainActivity main = Launcher.start();
        Fragment music = fragment(main, TabMusicFragment.class);
        assertTrue(Launcher.runUntil(() -> Launcher.chartRows(main) > 0, 30000));
        music.getView().findViewById(R.id.rank_text_02).performClick();
        ListView albums = music.getView().findViewById(R.id.data_list_02);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);

        Fragment album = fragment(main, CAlbumDetailFragment.class);
        ListView tracks = album.getView().findViewById(R.id.data_list_01);
        // More than one track is required, so "first" is a real choice among several tracks.
        assertTrue(Launcher.runUntil(() -> !album.isHidden() && tracks.getAdapter().getCount() > 1, 30000));
        MusicModel first = (MusicModel) tracks.getAdapter().getItem(0);
        album.getView().findViewById(R.id.play_btn_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title is read before cancel closes the dialog. Cancelling still lets the
        // album start.
        assertEquals(((AlbumModel) albums.getAdapter().getItem(0)).getAlbumName(),
                ((TextView) dialog.findViewById(R.id.ad_title)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        // The condition is never true, so this just runs the looper for 100 ms and lets the play
        // request finish.
        Launcher.runUntil(() -> false, 100);

        assertFalse("the playing tab shows", fragment(main, TabPlayingFragment.class).isHidden());
        // Compares ids rather than models, because the now-playing model need not be the same
        // object as the list's.
        assertEquals(first.getMusicId(), Bridge.getInstance().getNowPlayingModel(false).getMusicId());
    }
}
