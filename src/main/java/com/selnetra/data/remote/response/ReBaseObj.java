/*
 * Minimal public-field reply holding only a flag and a message.
 */
package com.selnetra.data.remote.response;

public class ReBaseObj {
    public int flag;
    public String message;
}
