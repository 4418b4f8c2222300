/*
 * Checks that LrcParse turns a lyrics resource into an LrcInfo whose keys are millisecond times in
 * ascending order, each mapped to its line of text.
 */
package com.app.anbox.info;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LrcParseTest {

    @Test
    public void gbkLyricsGiveSortedTimesAndTheirLines() throws Exception {
        // The resource sits in the test class's package and is turned into an absolute file path,
        // because parse takes a path, not a stream.
        String path = new File(getClass().getResource("song.lrc").toURI()).getAbsolutePath();
        // Source 2 (Duomi) lyrics are read as GBK.
        LrcInfo info = LrcParse.getInstance().parse(path, 2);

        // Times are in milliseconds, so 20500 is 20.5 seconds into the song.
        assertEquals(Arrays.asList(5000L, 20500L, 40000L, 62500L), info.getInfoKeys());
        assertEquals("第一行", info.getInfos().get(5000L));
        assertEquals("第二行", info.getInfos().get(20500L));
        assertEquals("最后一行", info.getInfos().get(40000L));
        // The same text appears under two times, and each time keeps its own entry, so four keys
        // give four entries.
        assertEquals("第一行", info.getInfos().get(62500L));
        assertEquals(4, info.getInfos().size());
    }
}
