/*
 * Serializable carrier for a single file name, kept in a public field, with a readable toString.
 */
package com.selnetra.bean;

import java.io.Serializable;

public class SyncFileObj implements Serializable {
	private static final long serialVersionUID = 1L;
	public String fileName;


	@Override
	public String toString() {
		return "SyncFileObj [fileName=" + fileName + "]";
	}


}
