/*
 * Gives every test a reset server, a plain Activity in the game's place and an SDK set up through
 * SdkManager.initSDK before the test body runs, as a game does before any other call. Listener
 * answers are caught in AtomicReferences and awaited by idling the main looper while network
 * threads answer, for at most 15 seconds of real time. Login, log checks and finding views by
 * their text are shared by the purchase and share tests.
 */
package com.lordario.sdk.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.provider.Settings;

import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.vellalia.stub.server.LeyoServerStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Plays the game's part: makes its Activity and calls SdkManager.initSDK, as a game does before any other call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * The server the SDK talks to in these tests; started and reset before each test.
     */
    protected LeyoServerStub server;
    protected Activity activity;
    /**
     * initSDK's answer for this test: the realNameType on success, -1 on failure.
     */
    protected int realNameType;

    @Before
    public void initSdk() {
        // reset runs before the Activity and the SDK exist, so no SDK call of this test goes out
        // ahead of it.
        server = LeyoServerStub.start();
        server.reset();
        // setup() brings the Activity to resumed before init is handed it as the game's Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's own id, which a phone has and Robolectric leaves empty.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Init comes after the device id is set, so anything init reads from Settings sees it.
        realNameType = init(true);
    }

    /** Calls SdkManager.initSDK as a game does and returns its answer: the realNameType, or -1. */
    protected int init(boolean isLog) {
        // Integer rather than int, so null can mean no answer yet.
        AtomicReference<Integer> answer = new AtomicReference<>();
        SdkManager.getInstance().initSDK(activity, isLog, new ISdkInitializeListener() {
            @Override
            public void onSuccess(int type) {
                answer.set(type);
            }

            @Override
            public void onFailed(String msg) {
                // A failure becomes -1 so that await still returns and the caller can tell it
                // apart from a type.
                answer.set(-1);
            }
        });
        return await(answer);
    }

    /** Runs the main looper until the listener has answered (network answers come on other threads). */
    protected static <T> T await(AtomicReference<T> answer) {
        // idleUntil never fails by itself; the assertion below does after 15 s without an answer.
        // Idling does not move the clock, so delayed tasks stay queued.
        idleUntil(() -> answer.get() != null);
        assertNotNull("no answer from the listener", answer.get());
        return answer.get();
    }

    /** Waits, as await does, until a request to pathEnd has reached the server; returns the latest. */
    protected LeyoServerStub.Received awaitRequest(String pathEnd) {
        // The same waiting as await, on the server's record of requests whose path ends in
        // pathEnd.
        idleUntil(() -> !server.received(pathEnd).isEmpty());
        List<LeyoServerStub.Received> got = server.received(pathEnd);
        assertFalse("no request to " + pathEnd, got.isEmpty());
        // The last element is the most recent request.
        return got.get(got.size() - 1);
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        // Stops once done or after 15 s of real time, without failing; callers assert afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs only tasks that are due now; the looper's clock stays where it is.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One more idle after the loop runs callbacks posted when the last answer came in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails when any of the values stands in a message logged so far, under any tag. */
    protected static void assertNotLogged(String... values) {
        // All messages are joined, so each value is matched as a substring anywhere in the log.
        String log = ShadowLog.getLogs().stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        for (String value : values) {
            assertFalse(value + " is in the log", log.contains(value));
        }
    }

    /** Logs in without UI (login mode 1) and returns the userId the server gave. */
    protected String loginQuietly() {
        AtomicReference<String> userId = new AtomicReference<>();
        // Mode 1 is the login without UI.
        SdkManager.getInstance().login(1, new IAuthLoginListener() {
            @Override
            public void onSuccess(int loginType, String id, String uid, long cruTime, int status, int purchaseSwitch, long createTimestamp, String createDate) {
                userId.set(id);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                // A failure becomes text starting with "failed", so await returns and the
                // assertion below names the error.
                userId.set("failed " + errCode + " " + errMsg);
            }
        });
        String id = await(userId);
        assertTrue(id, !id.startsWith("failed"));
        return id;
    }

    /** The first view under root showing the given text (or hint), depth first; null when none. */
    protected static View findByText(View root, String text) {
        // The view itself is checked before its children: preorder, depth first.
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            // contentEquals compares with any CharSequence, styled or not; the hint counts as
            // well, for fields with no text.
            if (text.contentEquals(tv.getText()) || (tv.getHint() != null && text.contentEquals(tv.getHint()))) {
                return root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
