/*
 * Tests the source-5 network logic under Robolectric. setUp installs keys through YTTool and takes
 * the logic from LogicFactory. Each test hands that logic an Answer and blocks on await until the
 * callback reports a result.
 */
package com.app.anbox.ilogic.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.app.anbox.Answer;
import com.app.anbox.ilogic.INetLogic;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.YTTool;

import java.util.ArrayList;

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

    /**
     * Builds a minimal model carrying only the source and the id, which is all the detail lookup
     * is given here.
     */
    private static MusicModel video(String id) {
        MusicModel model = new MusicModel();
        model.setSource(5);
        model.setMusicId(id);
        return model;
    }

    @Test
    public void aVideoWithNoPlayableStreamIsAnError() throws Exception {
        MusicModel withdrawn = video("vWithdrwn12");
        Answer answer = new Answer();
        logic.getMusicDetail(context, withdrawn, answer);
        // The test passes only if the answer ends in an error. The model's getLos must then still
        // be null, so a failed lookup leaves no stream data on the model.
        answer.await().error();
        assertNull(withdrawn.getLos());
    }

    @Test
    public void aKeyOverTheDailyLimitIsReplacedByAnother() throws Exception {
        YTTool.getInstance().setKeys(context, "stub-yt-key-over-limit,stub-yt-key-alpha");
        // getKey draws at random: eight searches start with the over-limit key all but surely.
        for (int i = 0; i < 8; i++) {
            Answer answer = new Answer();
            logic.searchMusic(context, KEYWORD, null, answer);
            // Every search must still return a non-empty list under "data_key". That only holds if
            // a request that drew the over-limit key was served with the other key.
            assertFalse(answer.await().<ArrayList<MusicModel>>get("data_key").isEmpty());
        }
    }
}
