/*
 * Adds one final expiry-date String to RspObj. The constructor passes result, message and detail
 * to the parent and keeps the date, and toString puts the parent's text after the date.
 */
package com.selnetra.bean;

/**
 * 系统服务注册 || 返回类
 */
public class RspExpiryDate extends RspObj {
    private final String expiryDate;

    public RspExpiryDate(int result, String message, String detail, String expiryDate) {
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
