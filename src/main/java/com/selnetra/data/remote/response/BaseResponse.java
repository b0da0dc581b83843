/*
 * Immutable holder for the result code, device token and server-time text shared by the response
 * types that extend it. Subclasses pass these three values to this constructor, and their toString
 * methods append this one's output.
 */
package com.selnetra.data.remote.response;

/**
 * description: BaseResponse  --  基础响应
 */

public class BaseResponse {

    private final int result; // 结果码
    private final String deviceToken; // 设备令牌
    private final String serverTime; // 服务端时间

    public BaseResponse(int result, String deviceToken, String serverTime) {
        this.result = result;
        this.deviceToken = deviceToken;
        this.serverTime = serverTime;
    }

    public int getResult() {
        return result;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getServerTime() {
        return serverTime;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "result=" + result +
                ", deviceToken='" + deviceToken + '\'' +
                ", serverTime='" + serverTime + '\'' +
                '}';
    }
}
