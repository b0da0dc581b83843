/*
 * Device registration-state reply that also carries mode and account. regState doubles as the base
 * result code, so getResult and getRegState return the same number.
 */
package com.selnetra.data.remote.response;

/**
 * description: RspPadStateObj  --  响应
 */
public class RspPadStateObj extends BaseResponse {
    private final int regState; // 平板注册状态：0，未注册；1，已注册
    private final int mode;
    private final String account;

    public RspPadStateObj(int regState, int mode, String account, String deviceToken, String serverTime) {
        // The constructor takes no separate result argument; regState is forwarded in its place.
        super(regState, deviceToken, serverTime);
        this.regState = regState;
        this.mode = mode;
        this.account = account;
    }

    public int getRegState() {
        return regState;
    }

    public int getMode() {
        return mode;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "RspPadStateObj{" +
                "regState=" + regState +
                ", mode=" + mode +
                ", account='" + account + '\'' +
                "} " + super.toString();
    }
}
