/*
 * Adds registration state, mode, account type and account to RspObj as final fields set once in
 * the constructor.
 */
package com.selnetra.bean;

public class RspRegisterInf extends RspObj {
    private final int regState;
    private final int mode;
    private final int accountType;
    private final String account;

    /**
     * Arguments come in the order regState, mode, accountType, message, detail, account. The
     * account is last here but comes before message in RspPadStateObj, and because all of these
     * are Strings, a swapped position still compiles.
     */
    public RspRegisterInf(int regState, int mode, int accountType, String message, String detail, String account) {
        // regState doubles as the parent's result argument, so the same value reaches both this
        // class and RspObj.
        super(regState, message, detail);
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
