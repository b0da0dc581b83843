/*
 * Public-field holder for registration state, message, flag and pad kind.
 */
package com.selnetra.bean;

/****************************************************
	注册信息
 ***************************************************/
public class RegisterInf {
	public int reg_state;
	public String message;
	public int flag;
	public int pad_kind;
}
