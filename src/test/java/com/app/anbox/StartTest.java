/*
 * Checks what a cold start leaves behind: a region list built from the region_code and region_name
 * arrays, the limit, ad settings, sources and video key stored from the login reply, and chart
 * rows on the music tab. The second test starts LoadingActivity on its own after
 * Launcher.newProcess(). It checks that the login reply and a later timer together start the next
 * screen only once.
 */
package com.app.anbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.app.anbox.info.Bridge;
import com.app.anbox.model.RegionModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.SourceTool;
import com.app.anbox.tool.YTTool;
import com.melritia.move.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheMusicTabWithChartRows() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Launcher.start();

        String[] codes = app.getResources().getStringArray(R.array.region_code);
        ArrayList<RegionModel> regions = Bridge.getInstance().getRegionList();
        // Each region_code entry becomes one RegionModel in array order. The list is checked at
        // both ends: the last code, and the first name and drawable.
        assertEquals(codes.length, regions.size());
        assertEquals(codes[codes.length - 1], regions.get(codes.length - 1).getRegionCode());
        assertEquals(app.getResources().getStringArray(R.array.region_name)[0], regions.get(0).getRegionTitle());
        assertEquals(R.drawable.gq_ja, regions.get(0).getRegionResId());

        assertEquals("the login's limitation", 50, AppTool.getInstance().getLimit(app));
        assertEquals(1, AppTool.getInstance().getAdEnble(app));
        assertEquals("http://ads.example/advertise/android/bottom.html", AppTool.getInstance().getBottom(app));
        assertEquals("http://ads.example/advertise/android/confirm.html", AppTool.getInstance().getCenter(app));
        assertEquals(5, SourceTool.getInstance().getSource(app));
        assertEquals(2, SourceTool.getInstance().getSearchSource(app));
        // Only the key's prefix is fixed, so the rest of the key may vary.
        assertTrue("the login's video keys", YTTool.getInstance().getKey(app).startsWith("stub-yt-key-"));

        assertTrue("no chart rows from the server", Launcher.runUntil(() -> Launcher.chartRows(main) > 0, 30000));
    }

    @Test
    public void theLoginsReplyAndTheFallbackTimerStartTheMainScreenOnce() {
        Launcher.newProcess();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Robolectric's getNextStartedActivity removes the intent it returns. After five more
        // seconds of main-looper time, any second intent therefore means the main screen was
        // started again.
        assertTrue(Launcher.runUntil(() -> shadowOf(loading).getNextStartedActivity() != null, 30000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("a second main screen", shadowOf(loading).getNextStartedActivity());
    }
}
