/*
 * Drives the invite screen end to end on one simulated device that plays two people in turn. The
 * first pass opens the screen, reads this device's code and checks copying and every share route.
 * Clearing the device and invitation preference files then makes a second launch get a new
 * identity, which acts as the friend: it tries an empty code, its own code, a refused code, and
 * then the first code twice. Writing the first device id back under uuid_key and refreshing the
 * first screen must then show one invited friend and a limit raised by 20. The steps share
 * preference files and the singletons Launcher resets, so their order matters.
 */
package com.app.anbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.anbox.fragment.TabMoreFragment;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.DeviceInfoTool;
import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The invite screen from the more tab, with the invite service of the stand-in server. A
 * friend's phone is this device after its id and invite data are wiped, then given back.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    /**
     * The application context reads the same preference files and resources as the app, so
     * preferences cleared or written here are what later screens see.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs only the main-looper tasks already due and does not move its clock. Clicks whose
     * handlers post work need this before their effect is visible.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Starts the app, opens the invite screen from the more tab and waits for the device's code. */
    private static Activity inviteScreen() {
        MainActivity main = Launcher.start();
        main.findViewById(R.id.tab_more_layout).performClick();
        idle();
        // The fragment is picked by type because the manager can hold several fragments at once,
        // one per tab.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMoreFragment) {
                // The click starts the invite screen by intent, and Robolectric only records that
                // intent.
                f.getView().findViewById(R.id.layout_collect_invate).performClick();
            }
        }
        // The recorded intent goes into a new controller, so the invite screen gets exactly the
        // extras the more tab sent.
        Activity screen = Robolectric.buildActivity(InvitedFriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen counts as ready once the code text is non-empty and the loading bar is no
        // longer visible. The code arrives from a request whose result is posted back to the main
        // looper, so this polls for up to 30 s of real time.
        assertTrue(Launcher.runUntil(() -> text(screen, R.id.invite_myid).length() > 0
                && screen.findViewById(R.id.title_loading_bar).getVisibility() != View.VISIBLE, 30000));
        return screen;
    }

    /** Enters a friend's code and gives the dialog the service's refusal brings, if any. */
    private static AlertDialog enter(Activity screen, String code) {
        // The dialog showing before the send is kept so that a refusal can be told apart from an
        // earlier dialog. The comparison at the end is by identity, so only a different dialog
        // object counts as a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.invite_input)).setText(code);
        tap(screen, R.id.invite_send_btn);
        // The wait's result is not checked; if the bar stays up, the dialog comparison below still
        // runs.
        Launcher.runUntil(() -> screen.findViewById(R.id.title_loading_bar).getVisibility() != View.VISIBLE, 30000);
        Dialog after = ShadowDialog.getLatestDialog();
        // Null means no new dialog appeared, either because the code was accepted or because
        // nothing was sent.
        return after == before ? null : (AlertDialog) after;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The text an invite leaves the app with: a chooser's message, or the address a page opens. */
    private static String sent(Intent intent) {
        // Routes that go through a chooser wrap the real intent in EXTRA_INTENT, and its
        // EXTRA_TEXT holds the message. Routes that open a page carry the code in the data
        // address, which is decoded so that contains() still finds an encoded code.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? inner.getStringExtra(Intent.EXTRA_TEXT) : Uri.decode(intent.getDataString());
    }

    @Test
    public void myCodeIsCopiedAndSharedAndAFriendEntersItAfterTheRefusedCodes() {
        Activity mine = inviteScreen();
        String myCode = text(mine, R.id.invite_myid);
        // The limit is read before the friend's invite so it can be compared with limit + 20 at
        // the end.
        int limit = AppTool.getInstance().getLimit(context);
        assertEquals("0", text(mine, R.id.invite_num));
        ClipboardManager clipboard = (ClipboardManager) mine.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying must put text containing the code on the clipboard and also show a dialog whose
        // message is invite_message formatted with that code.
        tap(mine, R.id.invite_copy_btn);
        assertTrue(clipboard.getText().toString().contains(myCode));
        assertEquals(context.getString(R.string.invite_message, myCode), message(ShadowAlertDialog.getLatestAlertDialog()));
        // Each of these routes starts an activity. getNextStartedActivity consumes the recorded
        // intent, so each pass reads only the intent its own tap produced.
        for (int way : new int[] {R.id.invite_email, R.id.invite_twitter, R.id.invite_line, R.id.invite_other}) {
            tap(mine, way);
            assertTrue(sent(shadowOf(mine).getNextStartedActivity()).contains(myCode));
        }
        // These two apps are not installed on the simulated device, so a not_installed dialog is
        // expected. The code is still copied; clearing the clipboard first proves that this tap
        // wrote it.
        for (int way : new int[] {R.id.invite_facebook, R.id.invite_mixi}) {
            clipboard.setText("");
            tap(mine, way);
            assertEquals(context.getString(R.string.not_installed), message(ShadowAlertDialog.getLatestAlertDialog()));
            assertTrue(clipboard.getText().toString().contains(myCode));
        }

        // The first device's id is kept before the wipe so it can be written back under uuid_key
        // later.
        String myDevice = DeviceInfoTool.getMac(context);
        context.getSharedPreferences("device_config", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing both files gives this second launch another identity, which the next assertion
        // checks by comparing the codes.
        Activity friends = inviteScreen();
        String friendsCode = text(friends, R.id.invite_myid);
        assertNotEquals(myCode, friendsCode);
        // An empty code shows no dialog at all.
        assertNull(enter(friends, ""));
        // The order matters: the friend's own code and "000000" are refused with different
        // messages, the first code is then accepted with a done toast, and entering it again is
        // refused as already invited.
        assertEquals(context.getString(R.string.invite_own_error), message(enter(friends, friendsCode)));
        assertEquals(context.getString(R.string.invite_id_error), message(enter(friends, "000000")));
        assertNull(enter(friends, myCode));
        assertEquals(context.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.invite_invited_error), message(enter(friends, myCode)));

        // Only uuid_key is restored; invitation_config stays cleared. The refresh then asks the
        // service about the first device.
        context.getSharedPreferences("device_config", Context.MODE_PRIVATE).edit().putString("uuid_key", myDevice).commit();
        tap(mine, R.id.right_btn_img);
        // The invited count is polled until the refreshed reply shows the one friend.
        assertTrue(Launcher.runUntil(() -> text(mine, R.id.invite_num).equals("1"), 30000));
        assertEquals(myCode, text(mine, R.id.invite_myid));
        assertEquals("a friend raises the limit", limit + 20, AppTool.getInstance().getLimit(context));
        // isShown is also false when an ancestor is hidden, so the bar must not show in any way
        // once the refresh is done.
        assertFalse(mine.findViewById(R.id.title_loading_bar).isShown());
    }
}
