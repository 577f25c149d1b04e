/*
 * Holds the helpers the tests share: a StandInServer started lazily on the ports in
 * SimpleConstants' URLs, the app's default preferences, a polling wait that runs the main looper,
 * sign-in through MainActivity's form, and Peer, a chat WebSocket client that queues what it
 * receives. signIn and peer start the server before anything connects to it. The server keeps its
 * accounts in memory for the whole test process, so each test uses its own usernames.
 */
package com.obvevo.ukdatingsite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The stand-in server of stubs/ on the test's ports, and the waits that the tests share. */
class StandIn {
    /**
     * One server per test process, created on first use. No code here stops it.
     */
    private static StandInServer server;

    /**
     * Synchronized so that concurrent first callers cannot both try to bind the same two ports.
     */
    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(URI.create(SimpleConstants.SIMPLE_URL).getPort(),
                    URI.create(SimpleConstants.MELON_WS_URL).getPort());
        }
        return server;
    }

    /**
     * The default preferences of the Robolectric application, where the tests look for username
     * and simple_token.
     */
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, as the network answers come in on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so a condition that already holds returns at
        // once. Otherwise the loop makes 250 rounds of idle plus a 20 ms sleep, about 5 seconds,
        // and then fails with "timed out".
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 250);
            // Runs the tasks queued on the main looper, such as callbacks posted by network
            // threads. The sleep then gives those threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Signs in through the sign-in form of MainActivity, which makes the account the first time. */
    static MainActivity signIn(String username, String password) throws Exception {
        // Starts the server before the activity exists, so its requests reach a listening port.
        server();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        // The click only starts the sign-in; the caller must wait for its outcome.
        activity.findViewById(R.id.buttonSignIn).performClick();
        return activity;
    }

    /**
     * Uses the fixed password "secret" and waits until a username is stored. For an account that
     * already has a different password, this waits until the timeout fails.
     */
    static void signIn(String username) throws Exception {
        signIn(username, "secret");
        waitFor(() -> preferences().getString("username", null) != null);
    }

    /** Another user's chat connection, which sends the given messages first. */
    static Peer peer(String... firstMessages) throws Exception {
        server();
        Peer peer = new Peer();
        // Blocks until the handshake finishes, so the sends below go over an open connection.
        peer.connectBlocking();
        for (String message : firstMessages) {
            // Sent in the given order. StandInServer reads each message by its prefix; for
            // example, "melon_auth" with a known user token ties this connection to that user.
            peer.send(message);
        }
        return peer;
    }

    static class Peer extends WebSocketClient {
        /**
         * Filled by the client's network thread in onMessage and read by the test thread, hence a
         * blocking, thread-safe queue.
         */
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        Peer() {
            super(URI.create(SimpleConstants.MELON_WS_URL), new Draft_17());
        }

        @Override
        public void onMessage(String message) {
            received.add(message);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Errors are ignored, so a failed peer shows up only as messages that never reach
         * received.
         */
        @Override
        public void onError(Exception ex) {
        }
    }
}
