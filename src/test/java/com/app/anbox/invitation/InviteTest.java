package com.app.anbox.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.anbox.Answer;
import com.app.anbox.ilogic.factory.LogicFactory;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The invite service (answered by the stand-in server, stubs/): a code per device, the service's
 * settings at login, and a friend entering the code. Two devices are two installs: the app's
 * saved preferences are swapped between them.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final IInvitationLogic logic = LogicFactory.getInstance().getInvitationLogic(context);

    private InvitationModel login() throws InterruptedException {
        Answer answer = new Answer();
        logic.login(context, true, answer);
        return answer.await().get(InvitationTool.DATA_KEY);
    }

    private Answer enter(String code) throws InterruptedException {
        Answer answer = new Answer();
        logic.invitation(context, code, answer);
        return answer.await();
    }

    private String[] prefFiles() {
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        return files == null ? new String[0] : files;
    }

    private Map<String, Map<String, ?>> saveInstall() {
        Map<String, Map<String, ?>> install = new HashMap<>();
        for (String file : prefFiles()) {
            String name = file.replace(".xml", "");
            install.put(name, new HashMap<>(context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll()));
        }
        return install;
    }

    private void useInstall(Map<String, Map<String, ?>> install) {
        for (String file : prefFiles()) {
            context.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        for (Map.Entry<String, Map<String, ?>> prefs : install.entrySet()) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefs.getKey(), Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, ?> e : prefs.getValue().entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) editor.putString(e.getKey(), (String) v);
                else if (v instanceof Integer) editor.putInt(e.getKey(), (Integer) v);
                else if (v instanceof Long) editor.putLong(e.getKey(), (Long) v);
                else if (v instanceof Float) editor.putFloat(e.getKey(), (Float) v);
                else if (v instanceof Boolean) editor.putBoolean(e.getKey(), (Boolean) v);
            }
            editor.commit();
        }
    }

    @Test
    public void aFriendEntersMyCode() throws Exception {
        InvitationModel me = login();
        String myCode = me.getInvitationId();
        assertNotNull(myCode);
        assertEquals(0, me.getInvitationCount());
        assertEquals(50, AppTool.getInstance().getLimit(context));
        assertTrue(YTTool.getInstance().getKey(context).startsWith("stub-yt-key-"));
        Map<String, Map<String, ?>> myInstall = saveInstall();

        useInstall(new HashMap<String, Map<String, ?>>());
        String friendsCode = login().getInvitationId();
        assertNotEquals(myCode, friendsCode);
        assertEquals(InvitationConfig.STATE_OWN, enter(friendsCode).error().getErrorCode());
        assertEquals(InvitationConfig.STATE_NOT_EXIST, enter("NO-SUCH-CODE").error().getErrorCode());
        assertFalse(logic.isInvitated(context));
        assertNull(enter(myCode).data());
        assertTrue(logic.isInvitated(context));
        assertEquals(InvitationConfig.STATE_INVITED, enter(myCode).error().getErrorCode());

        useInstall(myInstall);
        assertEquals(1, login().getInvitationCount());
        assertEquals(70, AppTool.getInstance().getLimit(context));
    }
}
