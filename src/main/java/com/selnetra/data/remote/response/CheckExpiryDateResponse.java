/*
 * Reply that adds an expiry date string to the shared result code, device token and server time;
 * every value is fixed at construction.
 */
package com.selnetra.data.remote.response;

/**
 * description: CheckExpiryDateResponse  --  响应
 */
public class CheckExpiryDateResponse extends BaseResponse {

    /**
     * Kept as the received text; no date parsing happens here.
     */
    private final String expiryDate;

    public CheckExpiryDateResponse(int result, String deviceToken, String serverTime, String expiryDate) {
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
