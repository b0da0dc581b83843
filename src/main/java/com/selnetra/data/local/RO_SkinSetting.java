/*
 * Read-only skin settings: a colour string, several texts, a pass_set value and two integer hide
 * flags read as booleans.
 */
package com.selnetra.data.local;

public class RO_SkinSetting {

	private String color;

	private String name;

	private String des1;

	private String des2;

	private String pass_set;

	private int is_des1_hidden;

	private int is_name_hidden;

	public String getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public String getDes1() {
		return des1;
	}

	public String getDes2() {
		return des2;
	}

	public String getPass_set() {
		return pass_set;
	}

	public boolean isDescHidden() {
		// Only exactly 1 counts as hidden; 0, 2 or -1 all return false.
		return is_des1_hidden == 1;
	}

	public boolean isNameHidden() {
		return is_name_hidden == 1;
	}
}
