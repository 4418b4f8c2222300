/*
 * Plays the first chart video and then picks the small quality from the quality popup. After each
 * step, plays() is polled until the now-playing model is that video, its stream address holds the
 * expected marker, and the newest MediaPlayer is playing that same address. The create listener
 * records every player made, so the last one in the list belongs to the latest stream.
 */
package com.app.anbox.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ListView;

import com.app.anbox.Launcher;
import com.app.anbox.MainActivity;
import com.app.anbox.info.Bridge;
import com.app.anbox.model.MusicModel;
import com.melritia.move.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Choosing another quality plays that quality's stream. */
@RunWith(RobolectricTestRunner.class)
public class QualityChangeTest {

    /** The video stream's itag for the small quality (240p). */
    private static final String SMALL = "itag=36";

    @Test
    public void choosingAnotherQualityPlaysThatQualitysStream() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player made from here on is appended, so the last in the list is the most recent.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports 180 seconds and a 100 ms preparation delay, so playing waits on the
        // looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 100));

        MainActivity main = Launcher.start();
        ListView chart = main.findViewById(R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> Launcher.chartRows(main) > 0, 30000));
        MusicModel video = (MusicModel) chart.getAdapter().getItem(0);
        chart.performItemClick(chart.getAdapter().getView(0, null, chart), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping a chart row opens a dialog first. Cancelling it still lets the video play.
        dialog.findViewById(R.id.cancel).performClick();
        // An empty marker matches any address, so this only waits for playback. The next line then
        // shows the first stream is not the small one.
        assertTrue("the video plays", Launcher.runUntil(() -> plays(players, video, ""), 30000));
        assertFalse(Bridge.getInstance().getNowPlayingModel(false).getLos().contains(SMALL));

        main.findViewById(R.id.btn_quality).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quality_small).performClick();
        assertTrue("the small stream plays", Launcher.runUntil(() -> plays(players, video, SMALL), 30000));
    }

    private static boolean plays(List<MediaPlayer> players, MusicModel video, String stream) {
        MusicModel playing = Bridge.getInstance().getNowPlayingModel(false);
        // Assumes at least one player exists, since get(size - 1) on an empty list throws.
        MediaPlayer player = players.get(players.size() - 1);
        // The now-playing model and its address are checked for null before use.
        // DataSource.toDataSource builds the same key the shadow keeps for a Uri source, so
        // equality means the player received this address.
        return playing != null && video.getMusicId().equals(playing.getMusicId()) && playing.getLos() != null
                && playing.getLos().contains(stream) && player.isPlaying()
                && DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(playing.getLos()))
                        .equals(shadowOf(player).getDataSource());
    }
}
