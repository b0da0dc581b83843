/*
 * Holds one slide entry as public String fields with no methods, so callers read and write them
 * directly.
 */
package com.selnetra.bean;

public class RO_SlideSetting {
    public String seq;
    public String title;
    public String descr;
    public String img;
    public String status;
    public String account;
}
