/*
 * Searches "studio" and pages the songs tab up to 25 rows, then loads the albums tab's first page,
 * and then searches "parade". The test checks that the second keyword's albums and songs start
 * from their own first rows, not at the page reached for the first keyword. The search fragment's
 * view is found by type among the attached fragments.
 */
package com.app.anbox.fragment;

import static com.app.anbox.Launcher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.app.anbox.Launcher;
import com.app.anbox.MainActivity;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.model.MusicModel;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A second keyword's video search starts from its own first page, not from the page the first
 * keyword's results had reached.
 */
@RunWith(RobolectricTestRunner.class)
public class NewKeywordTest {

    @Test
    public void aSecondKeywordsSearchReturnsItsFirstPage() {
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_search_layout).performClick();
        View page = null;
        // No looper idle follows the tab click, so this relies on the search fragment already
        // being attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabSearchFragment) {
                page = f.getView();
            }
        }
        ListView songs = page.findViewById(R.id.data_list_01);
        ListView albums = page.findViewById(R.id.data_list_02);

        search(page, "studio");
        assertTrue(Launcher.runUntil(() -> rows(songs) == 10, 30000));
        // With ten rows loaded, position 10 is the load-more footer.
        View more = songs.getAdapter().getView(10, null, songs).findViewById(R.id.load_more_layout);
        // Two clicks in a row load two more pages: 10 + 10 + 5 = 25 rows. The footer stays visible
        // afterwards.
        more.performClick();
        more.performClick();
        assertTrue(Launcher.runUntil(() -> rows(songs) == 25, 30000));
        assertEquals(View.VISIBLE, more.getVisibility());
        // The albums tab loads its own first page of ten for "studio", while the songs tab is left
        // at 25 rows.
        page.findViewById(R.id.rank_text_02).performClick();
        assertTrue(Launcher.runUntil(() -> rows(albums) == 10, 30000));

        // The new keyword is searched while the albums tab shows. Its first album, and all four
        // songs from the top, must appear rather than any later page.
        search(page, "parade");
        assertTrue(Launcher.runUntil(() -> rows(albums) > 0, 30000));
        assertEquals("Midnight Parade Live", ((AlbumModel) albums.getAdapter().getItem(0)).getAlbumName());
        page.findViewById(R.id.rank_text_01).performClick();
        assertTrue(Launcher.runUntil(() -> rows(songs) > 0, 30000));
        assertEquals(4, rows(songs));
        assertEquals("Midnight Parade - Parade (Live at the Dome)",
                ((MusicModel) songs.getAdapter().getItem(0)).getMusicName());
    }

    private static void search(View page, String keyword) {
        ((EditText) page.findViewById(R.id.input_box)).setText(keyword);
        page.findViewById(R.id.search_ico).performClick();
    }
}
