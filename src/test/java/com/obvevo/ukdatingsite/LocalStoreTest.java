/*
 * Robolectric tests of DatabaseHelper and of the screens that read it. They cover the unseen
 * marker and bold row from ConversationArrayAdapter, message order and the seen flag once
 * ConversationActivity opens, list order by update time, and config replacement.
 */
package com.obvevo.ukdatingsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @Test
    public void storedMessageIsNewInTheListAndOpeningTheConversationShowsItAndMarksItSeen() {
        // Our message comes first, then one received, so the conversation ends up unseen.
        db.addMessage("me", "hello", "bob", true);
        db.addMessage("bob", "hi there", "bob", false);

        TextView row = (TextView) new ConversationArrayAdapter(app, db.getConversations())
                .getView(0, null, new FrameLayout(app)).findViewById(R.id.conv_with_user);
        assertEquals("bob(new message)", row.getText().toString());
        assertEquals(Typeface.BOLD, row.getTypeface().getStyle());

        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app, ConversationActivity.class).putExtra("talking_to", "bob")).setup().get();
        String chat = ((TextView) activity.findViewById(R.id.chatTextOutput)).getText().toString();
        // The chat text must show the older line before the newer one, although getMessages
        // returns them newest first.
        assertTrue(chat, chat.indexOf("me:hello") >= 0 && chat.indexOf("me:hello") < chat.indexOf("bob:hi there"));
        // Opening the conversation marks it seen, which reads back as "1".
        assertEquals("1", db.getConversations().get(0).is_seen);
    }

    @Test
    public void newestConversationAndMessageComeFirstAndSentMessagesAreSeen() throws Exception {
        db.addMessage("ann", "first", "ann", false);
        // Two milliseconds between writes give each one a distinct update time, so the order
        // checked below is certain.
        Thread.sleep(2);
        db.addMessage("me", "to carl", "carl", true);
        Thread.sleep(2);
        db.addMessage("ann", "second", "ann", false);

        List<Conversation> conversations = db.getConversations();
        // The repeated partner's second message updates that row rather than adding one, so three
        // messages make two conversations.
        assertEquals(2, conversations.size());
        assertEquals("ann", conversations.get(0).talking_with);
        assertEquals("0", conversations.get(0).is_seen);
        assertEquals("carl", conversations.get(1).talking_with);
        // The conversation that holds only our own message is seen.
        assertEquals("1", conversations.get(1).is_seen);
        assertEquals("second", db.getMessages("ann").get(0).text);
        assertEquals(2, db.getMessages("ann").size());
    }

    @Test
    public void configValueIsReplaced() {
        db.setConfig("user_token", "old");
        db.setConfig("user_token", "new");
        assertEquals("new", db.getConfig("user_token"));
    }
}
