/*
 * Carries a basic response as a public int flag and a message String that callers read and write
 * directly.
 */
package com.selnetra.bean;

public class ReBaseObj {

    public int flag;
    public String message;

}
