/*
 * Defines the local SQLite store for chat data: a messages table, a conversations table and a
 * name/value configs table, plus their indexes. SQLiteOpenHelper calls onCreate the first time
 * "database.db" is opened. It calls onUpgrade when the stored database has a lower version than
 * DATABASE_VERSION. The column-name constants are public so other classes can build queries
 * against the same schema.
 */
package com.obvevo.ukdatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SimpleSqliteHelper extends SQLiteOpenHelper{
    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this to 3 makes onUpgrade(db, 2, 3) run on the next open. That drops all three
     * tables, with every saved message, and rebuilds them empty.
     */
    private static final int DATABASE_VERSION = 2;
    
    public static final String TABLE_MESSAGES="messages";
    /**
     * The "_id" name follows Android's convention for row ids, which CursorAdapter requires.
     */
    public static final String MESSAGE_ID="_id";
    public static final String MESSAGE_FROM_USER="from_user";
    public static final String MESSAGE_TEXT="text";
    public static final String MESSAGE_CONVERSATION_WITH="conversation_with";
    /**
     * This column defaults to strftime('%s','now'), the current time in whole seconds since the
     * Unix epoch, when an insert leaves it out. Its "timestamp" type gives it numeric affinity, so
     * SQLite stores the text result as an integer.
     */
    public static final String MESSAGE_UNIX_TIME="unix_time";
    public static final String MESSAGE_CONVERSATION_ID="conversation_id";
    public static final String MESSAGE_IS_SEEN_BY_PERSON="is_seen_by_person";
    public static final String MESSAGE_IS_SEEN_BY_SERVER="is_seen_by_server";
    public static final String MESSAGE_UUID="uuid";
    
    public static final String TABLE_CONVERSATIONS="conversations";
    public static final String CONVERSATION_ID="_id";
    public static final String CONVERSATION_WITH_USER="with_user";
    public static final String CONVERSATION_UPDATED_AT="updated_at";
    public static final String CONVERSATION_IS_SEEN="is_seen";
    
    public static final String TABLE_CONFIGS="configs";
    public static final String CONFIG_ID="_id";
    public static final String CONFIG_NAME="name";
    public static final String CONFIG_VALUE="value";
    

    // Database creation sql statement
    private static final String TABLE_CREATE_MESSAGES = "create table "
        + TABLE_MESSAGES + "(" 
        + MESSAGE_ID + " integer primary key autoincrement, "
        + MESSAGE_FROM_USER + " text" + ","
        + MESSAGE_TEXT + " text not null" + ","
        + MESSAGE_CONVERSATION_WITH + " text" + ","
        + MESSAGE_UNIX_TIME + " timestamp default (strftime('%s', 'now'))" + ","
        + MESSAGE_CONVERSATION_ID + " integer" + ","
        + MESSAGE_UUID + " text" + ","
        + MESSAGE_IS_SEEN_BY_SERVER + " text" + ","
        + MESSAGE_IS_SEEN_BY_PERSON + " text"
        + " );";
    
    // Database creation sql statement
    private static final String TABLE_CREATE_CONVERSATIONS = "create table "
        + TABLE_CONVERSATIONS + "(" 
        + CONVERSATION_ID + " integer primary key autoincrement, "
        + CONVERSATION_WITH_USER + " text" + ","
        + CONVERSATION_UPDATED_AT + " integer" + ", "
        + CONVERSATION_IS_SEEN + " integer default 0"
        + "  );";
    
    // Database creation sql statement
    private static final String TABLE_CREATE_CONFIGS = "create table "
        + TABLE_CONFIGS + "(" 
        + CONFIG_ID + " integer primary key autoincrement, "
        + CONFIG_NAME + " text not null" + ","
        + CONFIG_VALUE + " text"
        + "  );";
    
    public SimpleSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_MESSAGES);
        database.execSQL(TABLE_CREATE_CONVERSATIONS);
        database.execSQL(TABLE_CREATE_CONFIGS);
        // The unique index lets each config name appear only once. A plain insert with an existing
        // name fails with a constraint error.
        database.execSQL("CREATE UNIQUE INDEX index_config " + " on "
                + TABLE_CONFIGS + " (" + CONFIG_NAME + ");");
        // This composite index serves lookups by conversation partner filtered or ordered by time.
        // The next index covers lookups by message uuid.
        database.execSQL("CREATE INDEX common_index_on_messages " + " on "
                + TABLE_MESSAGES + " (" + MESSAGE_CONVERSATION_WITH + "," + MESSAGE_UNIX_TIME + ");");
        database.execSQL("CREATE INDEX uuid_index_on_messages " + " on "
                + TABLE_MESSAGES + " (" + MESSAGE_UUID + ");");
        database.execSQL("CREATE INDEX common_index_on_conversations " + " on "
                + TABLE_CONVERSATIONS + " (" + CONVERSATION_WITH_USER + "," + CONVERSATION_UPDATED_AT + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SimpleSqliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing on a missing table. onCreate then rebuilds the
        // tables and their indexes, since dropping a table also drops its indexes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);
        onCreate(db);
    }

}
