/*
 * Adds one final expiry-date String to RspObj, with the same fields and constructor as
 * RspExpiryDate. Result, message and detail go to the parent constructor, and toString prints the
 * date and then the parent's toString.
 */
package com.selnetra.bean;

/**
 * 系统服务注册 || 返回类
 */
public class RspRegisterServer extends RspObj {
    private final String expiryDate;

    public RspRegisterServer(int result, String message, String detail, String expiryDate) {
        super(result, message, detail);
        this.expiryDate = expiryDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String toString() {
        return "RspRegisterServer{" +
                "expiryDate='" + expiryDate + '\'' +
                "} " + super.toString();
    }
}
