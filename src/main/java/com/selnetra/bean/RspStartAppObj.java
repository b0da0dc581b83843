/*
 * Carries a start-up response: a result, mode, account type and two password Strings, all final
 * and set in the constructor. The constructor also passes result, message and detail to RspObj.
 */
package com.selnetra.bean;

public class RspStartAppObj extends RspObj {

    private final int result;
    private final int mode;
    private final int accountType;
    private final String scyPassword;
    private final String adminPassword;

    /**
     * Takes accountType before mode, the reverse of the field order and of RspRegisterInf's
     * constructor, and because both are ints a wrong order compiles and silently swaps them.
     */
    public RspStartAppObj(int result, String message, String detail, int accountType, int mode, String scyPassword, String adminPassword) {
        super(result, message, detail);
        this.result = result;
        this.mode = mode;
        this.accountType = accountType;
        this.scyPassword = scyPassword;
        this.adminPassword = adminPassword;
    }

    /**
     * Overrides the parent's getResult to return this class's own result field, which holds the
     * same value the constructor passed to the parent.
     */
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
