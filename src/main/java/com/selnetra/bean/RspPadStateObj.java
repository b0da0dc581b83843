/*
 * Adds registration state, mode and account to RspObj as final fields that are set once in the
 * constructor and read through getters.
 */
package com.selnetra.bean;

public class RspPadStateObj extends RspObj {

    private final int regState;
    private final int mode;
    private final String account;

    public RspPadStateObj(int regState, int mode, String account, String message, String detail) {
        // regState is also passed as the parent's first argument, so the parent receives the same
        // number this class keeps; any change to one must be made to both.
        super(regState, message, detail);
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
