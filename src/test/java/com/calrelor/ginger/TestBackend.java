/*
 * Gives tests one shared BackendServer and the helpers that drive the app's own ApiBase tasks
 * against it. start creates the server lazily and points NetworkManager.BASE_URL at it on every
 * call. run pushes a task through AppFacade's ApiQueue and pumps the Robolectric main looper until
 * that task's listener fires. smsCode reads a code back from the server's log, and register chains
 * all three to create and log in a fresh account, so start must come before any run.
 */
package com.calrelor.ginger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrelor.ginger.model.account.RegisterTask;
import com.calrelor.ginger.model.account.SmsCodeTask;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.ApiQueue;

import java.io.File;

import backend.BackendServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the backend stand-in once per JVM on a free port of 127.0.0.1 and points the app at it;
 * runs the app's own tasks against it and registers users through them.
 */
public final class TestBackend {
    /**
     * Created by the first start and then kept for the rest of the JVM, so every test class shares
     * one server and one log.
     */
    private static BackendServer server;
    /**
     * Counter mixed into generated phone numbers so that repeated register calls in one run get
     * different phones.
     */
    private static int phones = 0;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set on every call, not only when the server is created, so each start points the app
        // back at this server.
        NetworkManager.BASE_URL = server.getBaseUrl();
        return server;
    }

    /** Runs the task through the queue and waits for its result: {errorType, errorCode}. */
    public static int[] run(final ApiBase api) throws InterruptedException {
        // The value -1 means no answer has arrived yet; the one-element arrays let the anonymous
        // listener hand values back.
        final int[] result = {-1, -1};
        final boolean[] done = {false};
        ApiListener listener = new ApiListener() {
            @Override
            public void onApiResult(ApiBase apiBase, int error, int code) {
                if (apiBase != api) {
                    return; // another request of this API, such as one the app queued itself
                }
                result[0] = error;
                result[1] = code;
                done[0] = true;
            }
        };
        ApiQueue queue = AppFacade.getInstance().getApiQueue();
        queue.addListener(api.getApiId(), listener);
        queue.enqueue(api);
        // Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so
        // results posted there reach the listener.
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Removed before the assertion so a task that timed out leaves no listener behind on the
        // shared queue.
        queue.removeListener(api.getApiId(), listener);
        assertTrue("no result for API " + api.getApiId(), done[0]);
        return result;
    }

    /** The last SMS code the stand-in "sent" to the phone. */
    public static String smsCode(String phone) {
        String code = null;
        for (String line : server.getLog()) {
            String[] parts = line.split(" ");
            // Log lines read "SMS <phone> <type> <code>"; the loop keeps the last match, so after
            // a resend the newest code wins.
            if (parts.length == 4 && parts[0].equals("SMS") && parts[1].equals(phone)) {
                code = parts[3];
            }
        }
        return code;
    }

    /** Registers a new account (sex 1 boy, 0 girl) through the SMS code and logs it in; returns its id. */
    public static long register(int sex) throws Exception {
        start();
        // For example, phones becomes 1 and nanoTime % 1000 is 42: 1 + 4200 = 4201, formatted as
        // 13900004201.
        String phone = String.format("139%08d", ++phones + (int) (System.nanoTime() % 1000) * 100);
        run(new SmsCodeTask(SmsCodeTask.SEND, phone, SmsCodeTask.REG, ""));
        File avatar = File.createTempFile("avatar", ".jpg");
        // Index 1 is the error code, where 0 means success; the nickname is "u" plus the last four
        // digits of the phone.
        assertEquals(0, run(new RegisterTask(phone, avatar.getPath(), "u" + phone.substring(7), smsCode(phone),
                631152000000L, sex, null))[1]);
        return AppFacade.getInstance().getLoginUserId();
    }

    private TestBackend() {
    }
}
