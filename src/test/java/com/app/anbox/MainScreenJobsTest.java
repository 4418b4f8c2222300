/*
 * Drives MainActivity under Robolectric from Launcher.start() and checks the main screen through
 * its views and dialogs. Each bottom tab shows its own page and tints its label. Back leaves an
 * inner page, and at the top it opens the exit dialog. The tests also cover the notice dialog, the
 * banner and the big ad, and the rate prompt from the second start. Helpers find the single
 * visible fragment and the showing dialog that holds a given view id. Each action is followed by
 * idling the main looper, so posted work has run before the assertions.
 */
package com.app.anbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.app.anbox.fragment.CCateRankFragment;
import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.fragment.TabMusicFragment;
import com.app.anbox.fragment.TabPlayingFragment;
import com.app.anbox.fragment.TabPlaylistFragment;
import com.app.anbox.fragment.TabSearchFragment;
import com.app.anbox.tool.AppTool;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tabs and Back, the notice, the ads, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task already queued on the main looper, so clicks, fragment transactions and
     * dialog shows posted by the app take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one page of MainActivity on screen. */
    private static Class<?> page(MainActivity main) {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().isShown()) {
                // More than one visible fragment fails the test at once; with none visible the
                // method returns null.
                assertNull("two pages on screen", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static Dialog shownDialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, since the shadow list also keeps dismissed ones;
            // the first match wins.
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    /** Back at the top: the exit dialog, its one button saying Exit. */
    private Dialog backToExitDialog(MainActivity main) {
        // Back is pressed with a tab page on top, where the activity is expected to ask before
        // exiting rather than leave a page.
        main.onBackPressed();
        idle();
        Dialog exit = shownDialogWith(R.id.center_line);
        assertNotNull("no exit dialog", exit);
        assertEquals(app.getString(R.string.exit), ((Button) exit.findViewById(R.id.confirm)).getText().toString());
        return exit;
    }

    @Test
    public void bottomTabsInnerScreenAndBackUpToTheExitDialog() {
        MainActivity main = Launcher.start();
        // The three arrays are parallel: index i pairs a tab's layout, its label and the fragment
        // class it should show.
        int[] tabs = {R.id.tab_search_layout, R.id.tab_playing_layout, R.id.tab_playlist_layout, R.id.tab_more_layout, R.id.tab_music_layout};
        int[] texts = {R.id.tab_search_text, R.id.tab_playing_text, R.id.tab_playlist_text, R.id.tab_more_text, R.id.tab_music_text};
        Class<?>[] pages = {TabSearchFragment.class, TabPlayingFragment.class, TabPlaylistFragment.class, TabMoreFragment.class, TabMusicFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(pages[i], page(main));
            // The chosen tab's label takes the colour AppTool reports as the main colour.
            assertEquals(AppTool.getInstance().getMainColor(main), ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
        }

        // The loop ends on the music tab, whose left header button opens the rank page; Back then
        // returns to the music tab with no exit dialog.
        main.findViewById(R.id.left_btn_img).performClick();
        idle();
        assertEquals(CCateRankFragment.class, page(main));
        main.onBackPressed();
        idle();
        assertEquals(TabMusicFragment.class, page(main));
        assertNull(shownDialogWith(R.id.center_line));

        // The rank page is opened again and then a tab is chosen, so the later Back starts from
        // the playlist tab and not from an inner page.
        main.findViewById(R.id.left_btn_img).performClick();
        idle();
        main.findViewById(R.id.tab_playlist_layout).performClick();
        idle();
        assertEquals(TabPlaylistFragment.class, page(main));
        Dialog exit = backToExitDialog(main);
        // Opening the exit dialog leaves the current page in place.
        assertEquals(TabPlaylistFragment.class, page(main));
        exit.findViewById(R.id.confirm).performClick();
        assertFalse(exit.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theServicesNoticeShowsInADialog() {
        Launcher.start();
        // A one-slot array lets the lambda store the dialog it finds, since lambdas may only
        // capture effectively final locals.
        Dialog[] notice = new Dialog[1];
        // Launcher.runUntil is used throughout as true once the condition holds within the given
        // milliseconds; the notice gets up to 30 s.
        assertTrue("no notice", Launcher.runUntil(() -> (notice[0] = shownDialogWith(R.id.notice_web)) != null, 30000));
        WebView web = notice[0].findViewById(R.id.notice_web);
        // The notice is loaded as HTML data with a base URL, so its text is checked in the data
        // passed, not in a loaded URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Welcome to Move</h3>"));
        notice[0].findViewById(R.id.confirm).performClick();
        assertFalse(notice[0].isShowing());
    }

    @Test
    public void bannerFromTheServersSettingsAndTheBigAdInTheExitDialog() throws Exception {
        MainActivity main = Launcher.start();
        ViewGroup banner = main.findViewById(R.id.ad_layout);
        assertEquals(1, banner.getChildCount());
        assertEquals("http://ads.example/advertise/android/bottom.html", shadowOf((WebView) banner.getChildAt(0)).getLastLoadedUrl());
        WebView bannerPage = (WebView) banner.getChildAt(0);
        // Five load errors are fed to the banner's WebViewClient; the assertion below expects only
        // three reloads, so retries stop at a bound.
        for (int i = 0; i < 5; i++) {
            shadowOf(bannerPage).getWebViewClient().onReceivedError(bannerPage, -2, "offline", "http://ads.example/");
        }
        assertEquals("an unreachable banner is not reloaded without end", 3, shadowOf(bannerPage).getReloadInvocations());

        Dialog exit = backToExitDialog(main);
        ViewGroup ad = exit.findViewById(R.id.ad_layout);
        // The big ad is attached to the dialog later, so its child is awaited for up to 10 s.
        assertTrue("no big ad", Launcher.runUntil(() -> ad.getChildCount() > 0, 10000));
        assertEquals("the bundled page, set up before the login's settings",
                "file:///android_asset/center.html", shadowOf((WebView) ad.getChildAt(0)).getLastLoadedUrl());
        // Opening the asset throws if center.html is not bundled, which fails the test, so the URL
        // above names a real file.
        app.getAssets().open("center.html").close();
        // Close dismisses the dialog but, unlike confirm, leaves the activity running.
        exit.findViewById(R.id.close_btn).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        ViewGroup again = backToExitDialog(main).findViewById(R.id.ad_layout);
        assertTrue("big ad not moved to the new dialog", Launcher.runUntil(() -> again.getChildCount() > 0, 10000));
        // The old dialog's container is now empty, so the one ad view moved over instead of a
        // second being added.
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void theRatePromptFromTheSecondStartLeadsToThePlayStore() {
        // The store package is installed before the first start, so the package manager reports it
        // when the prompt builds its intent.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);

        MainActivity first = Launcher.start();
        assertNull("asked on the first start", ShadowAlertDialog.getLatestAlertDialog());
        // The limit is read after the first start, so the reward from rating can be measured
        // against it.
        int limit = AppTool.getInstance().getLimit(first);

        MainActivity second = Launcher.start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.five_comment_message), shadowOf(rate).getMessage().toString());
        // The positive button is expected to start an activity aimed at the store package and to
        // raise the favourites limit.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent play = shadowOf(second).getNextStartedActivity();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), play.getDataString());
        assertEquals("rating gives 20 more favourites", limit + 20, AppTool.getInstance().getLimit(second));
    }
}
