/*
 * Holds one stored conversation row as plain strings; is_seen "0" marks unread.
 */
package com.obvevo.ukdatingsite;

public class Conversation {
    public String _id;
    public String talking_with;
    public String is_seen;
    public String updated_at;
    public String is_anon;
}
