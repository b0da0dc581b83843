/*
 * Start-up reply with mode, account type and two password strings besides the base fields. The
 * class keeps its own copy of result and overrides getResult to return it. The same value is also
 * passed to the base constructor, so both copies hold the same number.
 */
package com.selnetra.data.remote.response;

/**
 * description: RspStartAppObj  --  响应
 */

public class RspStartAppObj extends BaseResponse {
    private final int result;
    private final int mode;
    private final int accountType;
    private final String scyPassword;
    private final String adminPassword;

    /**
     * accountType comes before mode in the arguments even though the fields are declared the other
     * way round; positional callers must follow the argument order.
     */
    public RspStartAppObj(int result, String deviceToken, String serverTime, int accountType, int mode, String scyPassword, String adminPassword) {
        super(result, deviceToken, serverTime);
        this.result = result;
        this.mode = mode;
        this.accountType = accountType;
        this.scyPassword = scyPassword;
        this.adminPassword = adminPassword;
    }

    @Override
    public int getResult() {
        return result;
    }

    public int getMode() {
        return mode;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getScyPassword() {
        return scyPassword;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    @Override
    public String toString() {
        return "RspStartAppObj{" +
                "result=" + result +
                ", mode=" + mode +
                ", accountType=" + accountType +
                ", scyPassword='" + scyPassword + '\'' +
                ", adminPassword='" + adminPassword + '\'' +
                "} " + super.toString();
    }
}
