/*
 * Public-field holder for version name, description, download URL, flag and message.
 */
package com.selnetra.bean;

public class Version {

	public String version;
	public String version_des;
	public String download_url;
	public int flag;
	
	public String message;
	
		
}
