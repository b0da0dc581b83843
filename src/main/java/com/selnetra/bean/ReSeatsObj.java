/*
 * Carries a reservation status as an integer flag and a description string, exposed through
 * getters and setters.
 */
package com.selnetra.bean;

/****************************************************
	预定状态
 ***************************************************/
public class ReSeatsObj {

	private int  iflag;
	private String sdes;
	
	public int getIflag() {
		return iflag;
	}

	public void setIflag(int iflag) {
		this.iflag = iflag;
	}

	public String getSdes() {
		return sdes;
	}

	public void setSdes(String sdes) {
		this.sdes = sdes;
	}
}
