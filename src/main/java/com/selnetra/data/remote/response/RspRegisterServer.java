/*
 * Registration reply with the same shape as CheckExpiryDateResponse: shared base fields plus an
 * expiry date string, all fixed at construction.
 */
package com.selnetra.data.remote.response;

/**
 * description: RspRegisterServer  --  响应
 */
public class RspRegisterServer extends BaseResponse {

    private final String expiryDate;

    public RspRegisterServer(int result, String deviceToken, String serverTime, String expiryDate) {
        super(result, deviceToken, serverTime);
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
