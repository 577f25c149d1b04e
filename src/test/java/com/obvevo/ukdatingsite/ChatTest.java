/*
 * Robolectric tests that run the chat and room links against StandIn's server and peers. The first
 * test signs one user in, starts WSService, and has a second user's peer talk to
 * ConversationActivity in both directions. It then checks the stored message, the hidden ad and
 * the conversation list. The second test relays text between the app's room broadcasts and a room
 * member peer. Steps that cross threads are polled with waitFor, and the main looper is idled so
 * posted UI work runs.
 */
package com.obvevo.ukdatingsite;

import static com.obvevo.ukdatingsite.StandIn.signIn;
import static com.obvevo.ukdatingsite.StandIn.waitFor;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoUsersExchangeMessagesAndTheListShowsTheNewOne() throws Exception {
        signIn("alice");
        Robolectric.buildService(WSService.class).create().startCommand(0, 1);
        // The peer's opening line has the same melon_auth form MelonClient sends, here with a
        // token for the other user.
        StandIn.Peer bob = StandIn.peer("melon_auth|simple_uk|" + StandIn.server().userToken("bob", "secret"));

        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("talking_to", "bob")).setup();
        TextView output = (TextView) chat.get().findViewById(R.id.chatTextOutput);
        // The link authenticates once it is open: bob says hi (a "|" in the text too) until alice's screen shows it.
        waitFor(() -> {
            bob.send("m|{\"f\":\"bob\",\"t\":\"alice\",\"m\":\"hi|alice\",\"ns\":\"simple_uk\"}");
            Thread.sleep(100);
            // Idling the main looper lets work queued on the main thread run before the check
            // reads the text view.
            shadowOf(Looper.getMainLooper()).idle();
            return output.getText().toString().contains("bob:hi|alice");
        });

        ((EditText) chat.get().findViewById(R.id.editMessage)).setText("hello bob");
        chat.get().findViewById(R.id.btnSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to five seconds for the peer to receive the app's outgoing line. The line must
        // be in the "m|" JSON form, with the sender and the text.
        String sent = bob.received.poll(5, SECONDS);
        assertTrue(sent, sent.startsWith("m|") && sent.contains("\"m\":\"hello bob\"") && sent.contains("\"f\":\"alice\""));
        // getMessages lists newest first, so index 0 is the line just sent. It is stored under the
        // other user, with this user as sender.
        Message stored = new DatabaseHelper(app).getMessages("bob").get(0);
        assertEquals("alice:hello bob", stored.from_user + ":" + stored.text);
        View firstChild = ((LinearLayout) chat.get().findViewById(R.id.linearLayout)).getChildAt(0);
        assertTrue(firstChild instanceof AdView && firstChild.getVisibility() == View.GONE);
        chat.pause().stop().destroy();

        // The main screen opens the conversations tab by default, so its list view is already
        // there.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) main.findViewById(R.id.listView);
        bob.send("m|{\"f\":\"bob\",\"t\":\"alice\",\"m\":\"are you there?\",\"ns\":\"simple_uk\"}");
        // The new incoming line marks the conversation unseen, and the list row shows this by
        // adding "(new message)" to the name.
        waitFor(() -> "bob(new message)".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.conv_with_user)).getText().toString()));
        list.performItemClick(null, 0, 0);
        // Clicking the row must start a conversation screen for that user, passed in the
        // "talking_to" extra.
        assertEquals("bob", shadowOf(main).getNextStartedActivity().getStringExtra("talking_to"));
        bob.close();
    }

    @Test
    public void roomTextIsRelayedToTheOtherMemberAndBack() throws Exception {
        // The member's opening line puts it in CAYIR_ROOM, the room the app's link is expected to
        // join.
        StandIn.Peer member = StandIn.peer("enter_room|" + SimpleConstants.CAYIR_ROOM);
        List<String> toClient = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toClient.add(intent.getStringExtra("m"));
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        Robolectric.buildService(WSService.class).create().startCommand(0, 1);

        // The link enters its room once it is open: say hello until the other member hears it.
        waitFor(() -> {
            app.sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).setPackage(app.getPackageName())
                    .putExtra("m", "hello room"));
            shadowOf(Looper.getMainLooper()).idle();
            // Each poll waits up to 100 ms for the member to hear the text.
            return "hello room".equals(member.received.poll(100, MILLISECONDS));
        });
        member.send("hello app");
        // The reply must come back to the app as a CAYIR_MESSAGE_TO_CLIENT broadcast.
        waitFor(() -> toClient.contains("hello app"));
        member.close();
    }
}
