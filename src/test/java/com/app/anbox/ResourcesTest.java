package com.app.anbox;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melritia.move.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesKeepTheirPinnedNumbers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f0a0000, R.string.app_name);
        assertEquals(R.string.app_name, context.getResources().getIdentifier("app_name", "string", "com.melritia.move"));
    }
}
