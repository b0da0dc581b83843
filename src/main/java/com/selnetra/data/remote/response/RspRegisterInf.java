/*
 * Registration reply with registration state, mode, account type and account. As in
 * RspPadStateObj, regState is also passed up as the base result code, so getResult returns it.
 */
package com.selnetra.data.remote.response;

/**
 * description: 注册App   --  响应
 */
public class RspRegisterInf extends BaseResponse {
    private final int regState; // 平板注册状态：0，未注册；1，已注册
    private final int mode;
    private final int accountType;
    private final String account;

    /**
     * The argument order puts deviceToken and serverTime between accountType and account, so
     * positional callers must follow exactly this order.
     */
    public RspRegisterInf(int regState, int mode, int accountType, String deviceToken, String serverTime, String account) {
        super(regState, deviceToken, serverTime);
        this.regState = regState;
        this.mode = mode;
        this.accountType = accountType;
        this.account = account;
    }

    public int getRegState() {
        return regState;
    }

    public int getMode() {
        return mode;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "RspRegisterInf{" +
                "regState=" + regState +
                ", mode=" + mode +
                ", accountType=" + accountType +
                ", account='" + account + '\'' +
                "} " + super.toString();
    }
}
