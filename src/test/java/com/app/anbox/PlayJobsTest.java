/*
 * Starts MainActivity through Launcher, plays songs and videos picked from lists, and drives the
 * playing page through its views. It checks the media player that Robolectric creates for each
 * stream. The @Before hook records every created MediaPlayer and makes each data source report a
 * 30 s track. It also swaps the default time zone, which @After restores. Helpers select the chart
 * of source 2, play a row by tapping it and the dialog that follows, and wait until the chosen
 * model's stream is the one the newest player plays. Most actions end in a short runUntil with a
 * never-true condition, which lets posted work run for that many milliseconds.
 */
package com.app.anbox;

import static com.app.anbox.Launcher.rows;
import static com.app.anbox.Launcher.shown;
import static com.app.anbox.Launcher.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.anbox.fragment.CAlbumDetailFragment;
import com.app.anbox.fragment.CPlayingFragment;
import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.ilogic.ILocalDataLogic;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.info.Bridge;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.melritia.move.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The playing screen (play and its controls, the video layout, lyrics, favourites)
 * and the now-playing queue, from the launcher's start with the stand-in server answering. The
 * device's part is the media player answering every stream with a 30 s track.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {

    /**
     * Length of every track in milliseconds; the seek bar's maximum, the "00:30" total time and
     * the seek fractions below are all derived from it.
     */
    private static final int TRACK_MS = 30000;

    /**
     * Filled in creation order by the shadow's create listener, so the last entry is the player
     * for the current stream.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    private final TimeZone zone = TimeZone.getDefault();

    /** A device in a zone half an hour off UTC. */
    @Before
    public void device() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // MediaInfo takes the duration and a preparation delay, here 30000 ms and 100 ms, for
        // every data source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void playFetchesTheSongsStreamAndPausesStepsLoopsSeeksAndSetsTheVolume() {
        MainActivity main = Launcher.start();
        ListView chart = duomiChart(main);
        MusicModel first = play(main, chart, 0);
        MusicModel second = (MusicModel) chart.getAdapter().getItem(1);
        // The model's stream URL is expected to be built from the song's id.
        assertEquals("http://www.duomi.com/third-ajaxthird-play?id=" + first.getMusicId(), playing().getLos());
        // The title shows the position and the count, "1/N" for the first of N rows.
        assertEquals("1/" + rows(chart), text(main, TabPlayingFragment.class, R.id.title));
        // The play time leaves "00:00" only once the player is really running.
        assertTrue("the time goes on", Launcher.runUntil(
                () -> !"00:00".equals(text(main, TabPlayingFragment.class, R.id.m_play_time)), 5000));

        click(view(main, TabPlayingFragment.class, R.id.m_play_or_pause));
        assertFalse(player().isPlaying());
        click(view(main, TabPlayingFragment.class, R.id.m_play_or_pause));
        assertTrue(player().isPlaying());
        // call sets the telephony state and broadcasts it; RINGING pauses and IDLE resumes only a
        // song that the call itself paused.
        call(main, TelephonyManager.CALL_STATE_RINGING);
        assertFalse("a ringing call pauses the song", player().isPlaying());
        call(main, TelephonyManager.CALL_STATE_IDLE);
        assertTrue("the call's end plays it again", player().isPlaying());
        unplugHeadset(main);
        assertFalse("unplugging the headset pauses the song", player().isPlaying());
        // The second unplug comes while already paused; a later call cycle is expected to leave
        // the song paused, not resume it.
        unplugHeadset(main);
        call(main, TelephonyManager.CALL_STATE_RINGING);
        call(main, TelephonyManager.CALL_STATE_IDLE);
        assertFalse("a paused song stays paused", player().isPlaying());
        click(view(main, TabPlayingFragment.class, R.id.m_play_or_pause));
        assertTrue(player().isPlaying());

        click(view(main, TabPlayingFragment.class, R.id.m_ope_next));
        assertPlaying(second);
        assertEquals("2/" + rows(chart), text(main, TabPlayingFragment.class, R.id.title));
        click(view(main, TabPlayingFragment.class, R.id.m_ope_prev));
        assertPlaying(first);

        click(view(main, TabPlayingFragment.class, R.id.m_btn_loop));
        // One press from the starting mode gives 3, the one-song repeat; two further presses give
        // 1, and two more give 3 again.
        assertEquals("one song repeats", 3, AppTool.getInstance().getPlayLoopModel(main));
        SeekBar seek = view(main, TabPlayingFragment.class, R.id.m_play_seek);
        // The seek bar's maximum is set once the player reports its duration, so it is awaited
        // before touching it.
        assertTrue(Launcher.runUntil(() -> seek.getMax() == TRACK_MS, 5000));
        assertEquals("00:30", text(main, TabPlayingFragment.class, R.id.m_total_time));
        // A touch at 0.9 of the track aims at 27000 ms; the check asks only for at least 24000
        // (TRACK_MS * 8 / 10) to allow for padding and rounding.
        touch(seek, 0.9f);
        assertTrue("the seek moves the song on", player().getCurrentPosition() >= TRACK_MS * 8 / 10);
        // With one song repeating, playback past 30 s is expected to restart the same song, seen
        // as a position back under 15000 ms.
        assertTrue("at its end the song starts again", Launcher.runUntil(
                () -> player().isPlaying() && player().getCurrentPosition() < TRACK_MS / 2, 15000));
        assertEquals(first.getMusicId(), playing().getMusicId());
        click(view(main, TabPlayingFragment.class, R.id.m_btn_loop));
        click(view(main, TabPlayingFragment.class, R.id.m_btn_loop));
        assertEquals("songs in order", 1, AppTool.getInstance().getPlayLoopModel(main));
        // In order mode, previous on the first song shows the first-song toast and keeps the same
        // song.
        click(view(main, TabPlayingFragment.class, R.id.m_ope_prev));
        assertEquals(main.getString(R.string.propmt_first), ShadowToast.getTextOfLatestToast());
        assertEquals(first.getMusicId(), playing().getMusicId());

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = view(main, TabPlayingFragment.class, R.id.m_volume_seek);
        // Touching the volume bar at its left end sets the music stream to 0.
        touch(volume, 0f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each ACTION_DOWN of volume up raises the stream by one and the ACTION_UP between them
        // changes nothing: 0, 1, 2; the bar's progress follows.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, volume.getProgress());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(view(main, TabPlayingFragment.class, R.id.m_btn_loop));
        click(view(main, TabPlayingFragment.class, R.id.m_btn_loop));
        assertEquals("one song repeats", 3, AppTool.getInstance().getPlayLoopModel(main));
        // From now on every new player reports an unknown error 500 ms into its track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100);
            broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return broken;
        });
        // The toast count is taken before next, so only toasts caused by the broken stream are
        // counted.
        int toasts = ShadowToast.shownToastCount();
        click(view(main, TabPlayingFragment.class, R.id.m_ope_next));
        // With one song repeating, the error toast is expected to name the first song.
        assertTrue("the stream's error", Launcher.runUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        assertEquals(String.format(main.getString(R.string.play_error), first.getMusicName()), ShadowToast.getTextOfLatestToast());
        // No second toast within 5 s means the failing stream is not retried in a loop.
        assertFalse("a broken song is not tried again and again",
                Launcher.runUntil(() -> ShadowToast.shownToastCount() > toasts + 1, 5000));
    }

    @Test
    public void aKuwoSongChosenWhileTheLastOnesLogoIsLookedUpStillGetsItsStream() throws Exception {
        // inLogoLookup opens once the first lookup reaches setLogoUrl; secondChosen holds that
        // lookup until the second request has been made.
        CountDownLatch inLogoLookup = new CountDownLatch(1);
        CountDownLatch secondChosen = new CountDownLatch(1);
        // The first song's logo lookup holds its answer until the second song is chosen.
        MusicModel first = new MusicModel() {
            @Override
            public void setLogoUrl(String logoUrl) {
                super.setLogoUrl(logoUrl);
                inLogoLookup.countDown();
                try {
                    secondChosen.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, since the exception cleared it.
                    Thread.currentThread().interrupt();
                }
            }
        };
        first.setMusicId("MUSIC_3301");
        MusicModel second = new MusicModel();
        second.setMusicId("MUSIC_3303");
        Launcher.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        // The network logic for source 3; the first request is made without a callback.
        INetLogic kuwo = LogicFactory.getInstance().getLogicBySource(3);
        kuwo.getMusicDetail(context, first, null);
        // Waiting here ensures the second request starts while the first is still inside its logo
        // lookup.
        assertTrue(inLogoLookup.await(30, TimeUnit.SECONDS));
        Answer answer = new Answer();
        kuwo.getMusicDetail(context, second, answer);
        secondChosen.countDown();
        // The Answer is awaited and its "data_key" entry holds the detailed model whose stream URL
        // is checked.
        MusicModel detail = answer.await().get("data_key");
        assertEquals("http://other.web.ra01.sycdn.kuwo.cn/resource/n1/3303.mp3", detail.getLos());
    }

    @Test
    public void videoShowsItsLayoutDescriptionFullScreenAndPlaysARelatedVideo() {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        MusicModel video = play(main, chart, 0);
        // A video row switches the playing page to its video layout and hides the music layout.
        assertEquals(View.VISIBLE, view(main, TabPlayingFragment.class, R.id.layout_video).getVisibility());
        assertEquals(View.GONE, view(main, TabPlayingFragment.class, R.id.layout_music).getVisibility());
        assertEquals(video.getMusicName(), text(main, TabPlayingFragment.class, R.id.title));
        assertEquals(video.getvDesc(), text(main, TabPlayingFragment.class, R.id.video_desc_text));
        assertEquals(String.valueOf(video.getViewCount()), text(main, TabPlayingFragment.class, R.id.video_view_count));

        // Full screen hides the bottom tabs and turns to landscape; Back undoes both, staying on
        // the playing page.
        click(view(main, TabPlayingFragment.class, R.id.full_screen));
        assertEquals(View.GONE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // The related tab loads its own list, awaited for up to 30 s before a row is played.
        click(view(main, TabPlayingFragment.class, R.id.video_relate));
        ListView related = view(main, TabPlayingFragment.class, R.id.video_relate_view);
        assertTrue("related videos", Launcher.runUntil(() -> rows(related) > 0, 30000));
        MusicModel next = play(main, related, 0);
        assertNotEquals(video.getMusicId(), next.getMusicId());
        assertEquals(next.getMusicName(), text(main, TabPlayingFragment.class, R.id.title));
    }

    @Test
    public void lyricsOfTheSongFollowThePlayingTime() {
        MainActivity main = Launcher.start();
        ListView chart = duomiChart(main);
        MusicModel song = play(main, chart, 0);
        ListView lines = view(main, TabPlayingFragment.class, R.id.lrc_list);
        assertTrue("the lyrics show", Launcher.runUntil(() -> lines.getVisibility() == View.VISIBLE, 30000));
        // Once lyrics are shown the pager is on page 1, the lyric page.
        assertEquals(1, ((ViewPager) view(main, TabPlayingFragment.class, R.id.viewpager)).getCurrentItem());
        assertTrue("the song's lines", lines.getAdapter().getCount() > 1);
        // The lit line is read from freshly built row views, so the checks follow the adapter's
        // state, not the visible rows.
        assertTrue("the first line is lit", Launcher.runUntil(() -> litLine(main, lines) == 0, 5000));
        assertTrue("the next line is lit as the time goes on", Launcher.runUntil(() -> litLine(main, lines) == 1, 15000));
        // The last line index is fixed now, so the wait targets the song's final line as listed.
        int last = lines.getAdapter().getCount() - 1;
        assertTrue("the song's last line is lit", Launcher.runUntil(() -> litLine(main, lines) == last, 15000));

        // The right header button on the playing page opens the album of the playing song.
        click(view(main, TabPlayingFragment.class, R.id.right_btn_img));
        assertTrue("the playing song's album page", shown(main, CAlbumDetailFragment.class));
        assertEquals(song.getAlbumName(), text(main, CAlbumDetailFragment.class, R.id.title));
        ListView tracks = view(main, CAlbumDetailFragment.class, R.id.data_list_02);
        assertTrue("the album's tracks", Launcher.runUntil(() -> rows(tracks) > 0, 30000));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows(tracks); i++) {
            MusicModel track = (MusicModel) tracks.getAdapter().getItem(i);
            ids.add(track.getMusicId());
            // Each album track's lyric URL is expected to be built from its id.
            assertEquals("http://lyricv5.duomiyy.com/down/" + track.getMusicId() + ".lrc", track.getLrcUrl());
        }
        assertTrue(ids.contains(song.getMusicId()));
    }

    @Test
    public void collectingThePlayingSongAndOverTheLimitTheInviteScreen() throws Exception {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        MusicModel song = play(main, chart, 0);
        ILocalDataLogic favourites = LogicFactory.getInstance().getLocalLogic(main);
        ImageView collect = view(main, TabPlayingFragment.class, R.id.btn_download);
        boolean before = favourites.musicCollected(main, song);
        // icons[0] is the icon for the starting state and icons[1] the one after a toggle,
        // whatever the song's state at the start.
        int[] icons = before ? new int[] {R.drawable.shouchang_ok, R.drawable.shouchang}
                : new int[] {R.drawable.shouchang, R.drawable.shouchang_ok};
        click(collect);
        assertTrue(Launcher.runUntil(() -> shows(main, collect, icons[1]), 10000));
        assertEquals("collected", !before, favourites.musicCollected(main, song));
        click(collect);
        assertTrue(Launcher.runUntil(() -> shows(main, collect, icons[0]), 10000));
        assertEquals("un-collected", before, favourites.musicCollected(main, song));
        // A song collected at the start is collected once more and then removed, so the count
        // below never includes it.
        if (before) {
            click(collect);
            assertTrue(Launcher.runUntil(() -> shows(main, collect, R.drawable.shouchang), 10000));
        }

        ArrayList<MusicModel> fill = new ArrayList<>();
        // room is how many songs fit before the limit; adding exactly that many fills it, so the
        // next collect goes over.
        int room = AppTool.getInstance().getLimit(main) - favourites.getCollectedCount(main);
        for (int i = 0; i < room; i++) {
            MusicModel model = new MusicModel();
            model.setSource(2);
            model.setMusicId("fill-" + i);
            model.setMusicName("Fill " + i);
            fill.add(model);
        }
        Answer filled = new Answer();
        favourites.addMusics(main, fill, filled);
        // data() on the awaited Answer, as used here, makes the test fail when the add did not
        // succeed.
        filled.await().data();
        try {
            click(collect);
            // Over the limit, collecting is expected to show an AlertDialog, which offers the
            // invite screen.
            assertTrue("over the limit the invite screen is offered", Launcher.runUntil(() ->
                    ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.over_top), shadowOf(offer).getMessage().toString());
            click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(InvitedFriendsActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            Answer emptied = new Answer();
            favourites.deleteMusics(main, fill, emptied);
            emptied.await();
        }
    }

    @Test
    public void nowPlayingQueueListsThePlayingSongsAndJumpsToARow() {
        MainActivity main = Launcher.start();
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        play(main, chart, 0);
        click(view(main, TabPlayingFragment.class, R.id.left_btn_img));
        assertTrue(shown(main, CPlayingFragment.class));
        ListView queue = view(main, CPlayingFragment.class, R.id.data_list);
        // The queue holds the same rows as the chart it was played from.
        assertEquals(rows(chart), rows(queue));
        assertEquals("1/" + rows(chart), text(main, CPlayingFragment.class, R.id.title));
        // Playing queue row 2 gives the chart's row 2, so the queue keeps the chart's order.
        MusicModel third = play(main, queue, 2);
        assertEquals(((MusicModel) chart.getAdapter().getItem(2)).getMusicId(), third.getMusicId());

        String fourth = ((MusicModel) chart.getAdapter().getItem(3)).getMusicId();
        // Next from the third row is expected to reach the fourth chart row, with its stream URL
        // known.
        click(view(main, TabPlayingFragment.class, R.id.ope_next));
        assertTrue(Launcher.runUntil(() -> fourth.equals(playing().getMusicId()) && playing().getLos() != null, 30000));
        Launcher.runUntil(() -> false, 100);
        // The playing page is removed at once and the looper advanced one second, so callbacks it
        // posted run after its removal; the test passes only if none of them throws.
        main.getSupportFragmentManager().beginTransaction()
                .remove(Launcher.fragment(main, TabPlayingFragment.class)).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Chooses the data source "B" (Duomi, source 2) on the more tab, then refreshes the music tab's chart. */
    private static ListView duomiChart(MainActivity main) {
        // The first chart is awaited before switching, so the later check on source 2 sees the
        // refreshed rows, not the first load.
        ListView chart = view(main, TabMusicFragment.class, R.id.data_list_01);
        assertTrue(Launcher.runUntil(() -> rows(chart) > 0, 30000));
        click(main.findViewById(R.id.tab_more_layout));
        click(view(main, TabMoreFragment.class, R.id.layout_setting_source));
        // The source choice appears in a popup window, found through the application's latest
        // popup.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.source_b));
        click(main.findViewById(R.id.tab_music_layout));
        click(view(main, TabMusicFragment.class, R.id.right_btn_img));
        // More than one row is required, since callers also use the second row.
        assertTrue("the Duomi chart", Launcher.runUntil(() -> rows(chart) > 1
                && ((MusicModel) chart.getAdapter().getItem(0)).getSource() == 2, 30000));
        return chart;
    }

    /** Taps a row, then the big ad dialog's play button, and waits until the row's stream plays. */
    private MusicModel play(MainActivity main, ListView list, int row) {
        MusicModel chosen = (MusicModel) list.getAdapter().getItem(row);
        // The row view comes from the adapter itself, so the click carries the same view, position
        // and id a real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        // A 100 ms pause lets the dialog that the tap opens appear before it is read.
        Launcher.runUntil(() -> false, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the dialog shows", dialog.isShowing());
        click(dialog.findViewById(R.id.cancel));
        assertTrue(shown(main, TabPlayingFragment.class));
        assertPlaying(chosen);
        return chosen;
    }

    private void assertPlaying(MusicModel chosen) {
        // The check passes only once the now-playing model is the chosen one, has a stream URL,
        // and the newest player is playing that same URI.
        assertTrue(chosen.getMusicName() + " plays its stream", Launcher.runUntil(() -> playing() != null
                && chosen.getMusicId().equals(playing().getMusicId()) && playing().getLos() != null
                && player().isPlaying() && DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse(playing().getLos())).equals(shadowOf(player()).getDataSource()), 30000));
    }

    private static MusicModel playing() {
        // Reads the now-playing model kept by Bridge; it may be null before a song is chosen,
        // which assertPlaying guards.
        return Bridge.getInstance().getNowPlayingModel(false);
    }

    private MediaPlayer player() {
        // Throws while no player exists; callers only use it after a stream has started.
        return players.get(players.size() - 1);
    }

    /** Whether the button shows the given drawable (drawables of one resource share their state). */
    private static boolean shows(MainActivity main, ImageView button, int drawable) {
        return main.getDrawable(drawable).getConstantState().equals(button.getDrawable().getConstantState());
    }

    /** The lyric row drawn in the main colour, or -1. */
    private static int litLine(MainActivity main, ListView lines) {
        ListAdapter adapter = lines.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView line = adapter.getView(i, null, lines).findViewById(R.id.lrc_text);
            if (line.getCurrentTextColor() == AppTool.getInstance().getMainColor(main)) {
                return i;
            }
        }
        return -1;
    }

    /** The device's call state set, and its PHONE_STATE broadcast sent. */
    private static void call(MainActivity main, int state) {
        // The shadow TelephonyManager reports the new state to the receiver, and the 100 ms pause
        // lets that receiver act on it.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        main.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        Launcher.runUntil(() -> false, 100);
    }

    private static void unplugHeadset(MainActivity main) {
        // A state extra of 0 marks the headset as unplugged.
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Launcher.runUntil(() -> false, 100);
    }

    /** A finger put down and lifted at the given fraction of the bar's track. */
    private static void touch(SeekBar bar, float fraction) {
        assertTrue("the bar is laid out", bar.getWidth() > 0);
        // The touch point lies inside the padding: with width 200, padding 10 on each side and
        // fraction 0.9, x is 10 + 0.9 * 180 = 172.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down, move and up at one point and time act as a tap that sets the bar to that fraction;
        // the 200 ms pause lets its listeners run.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        Launcher.runUntil(() -> false, 200);
    }

    private static void click(View v) {
        // Every click is followed by a 100 ms pause, so work posted by the click has run before
        // the caller checks anything.
        v.performClick();
        Launcher.runUntil(() -> false, 100);
    }

    private static String text(MainActivity main, Class<? extends Fragment> screen, int id) {
        return ((TextView) view(main, screen, id)).getText().toString();
    }
}
