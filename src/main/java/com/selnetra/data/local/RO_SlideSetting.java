/*
 * Mutable record for one slide, with every field a public string.
 */
package com.selnetra.data.local;

public class RO_SlideSetting {
	
	public String title;
	
	public String descr;
	
	public String account;
	
	public String seq;
	
	public String status;

	public String img;
}
