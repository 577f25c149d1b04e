/*
 * Stores chat data and small settings in SQLite through SimpleSqliteHelper. It uses three tables:
 * configs holds name/value pairs, conversations holds one row per other user, and messages holds
 * each line. addMessage writes a conversation row and a message row, and the two list queries read
 * them back newest first, by update time or by message id. Every method opens the database through
 * database(), whose lock is class-wide and covers only the opening; the queries run outside it.
 */
package com.obvevo.ukdatingsite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper {
    private final SimpleSqliteHelper mHelper;

    public DatabaseHelper(Context context) {
        mHelper = new SimpleSqliteHelper(context);
    }

    /** Opens the database one helper at a time, so that two threads don't both create its tables. */
    private SQLiteDatabase database() {
        synchronized (DatabaseHelper.class) {
            return mHelper.getWritableDatabase();
        }
    }

    public String getConfig(String name) {
        Cursor c = database().query(SimpleSqliteHelper.TABLE_CONFIGS,
                new String[] {SimpleSqliteHelper.CONFIG_VALUE}, SimpleSqliteHelper.CONFIG_NAME + "=?",
                new String[] {name}, null, null, null);
        try {
            // Returns null when no row has this name.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void setConfig(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(SimpleSqliteHelper.CONFIG_NAME, name);
        values.put(SimpleSqliteHelper.CONFIG_VALUE, value);
        // CONFLICT_REPLACE swaps out a stored row that the new one conflicts with. LocalStoreTest
        // relies on a second setConfig for the same name leaving only the newer value readable.
        database().insertWithOnConflict(SimpleSqliteHelper.TABLE_CONFIGS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a chat message and moves its conversation to the top: unseen when it came in, seen when we sent it. */
    public void addMessage(String from_user, String text, String conversation_with, boolean is_seen) {
        SQLiteDatabase db = database();
        ContentValues conversation = new ContentValues();
        conversation.put(SimpleSqliteHelper.CONVERSATION_WITH_USER, conversation_with);
        // getConversations sorts on this time, so the conversation with the latest message comes
        // first.
        conversation.put(SimpleSqliteHelper.CONVERSATION_UPDATED_AT, System.currentTimeMillis());
        // Each message overwrites the seen flag. One we sent marks the conversation seen; one
        // received marks it unseen again, even if it had been read.
        conversation.put(SimpleSqliteHelper.CONVERSATION_IS_SEEN, is_seen ? 1 : 0);
        String[] with = new String[] {conversation_with};
        // update returns how many rows changed. Zero means this user has no row yet, so the same
        // values are inserted as a new conversation.
        if (db.update(SimpleSqliteHelper.TABLE_CONVERSATIONS, conversation,
                SimpleSqliteHelper.CONVERSATION_WITH_USER + "=?", with) == 0) {
            db.insert(SimpleSqliteHelper.TABLE_CONVERSATIONS, null, conversation);
        }
        ContentValues message = new ContentValues();
        message.put(SimpleSqliteHelper.MESSAGE_FROM_USER, from_user);
        message.put(SimpleSqliteHelper.MESSAGE_TEXT, text);
        message.put(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH, conversation_with);
        db.insert(SimpleSqliteHelper.TABLE_MESSAGES, null, message);
    }

    /** The messages with a user, newest first. */
    public List<Message> getMessages(String with_user) {
        Cursor c = database().query(SimpleSqliteHelper.TABLE_MESSAGES,
                new String[] {SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH + "=?", new String[] {with_user},
                null, null, SimpleSqliteHelper.MESSAGE_ID + " DESC");
        List<Message> messages = new ArrayList<Message>();
        while (c.moveToNext()) {
            Message m = new Message();
            m.from_user = c.getString(0);
            m.text = c.getString(1);
            messages.add(m);
        }
        c.close();
        return messages;
    }

    /** The conversations, newest first. */
    public List<Conversation> getConversations() {
        Cursor c = database().query(SimpleSqliteHelper.TABLE_CONVERSATIONS,
                new String[] {SimpleSqliteHelper.CONVERSATION_ID, SimpleSqliteHelper.CONVERSATION_WITH_USER,
                        SimpleSqliteHelper.CONVERSATION_IS_SEEN, SimpleSqliteHelper.CONVERSATION_UPDATED_AT},
                null, null, null, null, SimpleSqliteHelper.CONVERSATION_UPDATED_AT + " DESC");
        List<Conversation> conversations = new ArrayList<Conversation>();
        while (c.moveToNext()) {
            Conversation conv = new Conversation();
            // All four columns are read as strings, so is_seen arrives as "0" or "1" and
            // updated_at as the millisecond count in text.
            conv._id = c.getString(0);
            conv.talking_with = c.getString(1);
            conv.is_seen = c.getString(2);
            conv.updated_at = c.getString(3);
            conversations.add(conv);
        }
        c.close();
        return conversations;
    }

    public void setConversationSeen(String with_user) {
        ContentValues values = new ContentValues();
        // Leaves the update time alone, so marking a conversation seen doesn't move it in the
        // list; a user with no conversation row changes nothing.
        values.put(SimpleSqliteHelper.CONVERSATION_IS_SEEN, 1);
        database().update(SimpleSqliteHelper.TABLE_CONVERSATIONS, values,
                SimpleSqliteHelper.CONVERSATION_WITH_USER + "=?", new String[] {with_user});
    }
}
