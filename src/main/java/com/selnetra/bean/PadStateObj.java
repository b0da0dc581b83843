/*
 * Public-field holder for a pad's account, registration, kind and version details, plus a message
 * and a flag.
 */
package com.selnetra.bean;

public class PadStateObj {
    public String account;
    public String pass;
    public int reg_state;//根据reg_state的值来判断平板的注册状态
    public String reg_date;
    public int pad_kind;
    public String ver_name;
    public String ver_src;
    public String message;
    public int flag;
}
