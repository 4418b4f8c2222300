/*
 * Lets a test wait on the asynchronous logic callbacks. A test passes an Answer to a logic call,
 * await runs the looper until onComplete or onError sets done, then data, get or error reads the
 * result and fails the test if the other outcome arrived. An instance is meant for a single call.
 */
package com.app.anbox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.app.anbox.errorinfo.ErrorInfo;
import com.app.anbox.listener.CallBackListener;

import java.util.HashMap;

/**
 * A listener that keeps the one answer a call gives, running the main looper (where the app's
 * handlers deliver) until it has come.
 */
public class Answer implements CallBackListener {

    /**
     * volatile so a write from any thread is seen by the condition that runUntil keeps polling.
     */
    private volatile boolean done;
    private HashMap<String, Object> data;
    private ErrorInfo error;

    @Override
    public void onComplete(HashMap<String, Object> data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onError(ErrorInfo error) {
        this.error = error;
        done = true;
    }

    public Answer await() throws InterruptedException {
        // runUntil returns false once the 30000 ms limit passes without done becoming true.
        if (!Launcher.runUntil(() -> done, 30000)) {
            fail("no answer within 30 s");
        }
        return this;
    }

    /** The completed answer's values; an error fails the test. */
    public HashMap<String, Object> data() {
        if (error != null) {
            fail("onError " + error.getErrorCode() + " " + error.getErrorMessage());
        }
        return data;
    }

    /**
     * The cast is unchecked, so a value of another type shows up as a ClassCastException at the
     * caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // Going through data() first means an onError answer fails with its code and message
        // instead of a bare null.
        assertNotNull("no values", data());
        return (T) data.get(key);
    }

    public ErrorInfo error() {
        assertNotNull("completed where an error was expected", error);
        return error;
    }
}
