/*
 * Holds skin display settings: a color, a name, two descriptions, a pass setting, and two int
 * flags for hiding the description and the name. Nothing here assigns the fields, so an unfilled
 * instance returns null and 0, and unlike the dish classes it is not Serializable.
 */
package com.selnetra.bean;

public class RO_SkinSetting {

    private String color;
    private String name;
    private String des1;
    private String des2;

    private String pass_set;
    private int is_desc_hidden;
    private int is_name_hidden;

    public String getColor() { return color;}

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

    public int getIs_desc_hidden() {
        return is_desc_hidden;
    }

    public int getIs_name_hidden() {
        return is_name_hidden;
    }
}
