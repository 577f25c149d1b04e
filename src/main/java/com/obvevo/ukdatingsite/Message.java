/*
 * Holds one stored chat line: who sent it and its text.
 */
package com.obvevo.ukdatingsite;

public class Message {
    public String from_user;
    public String text;
}
