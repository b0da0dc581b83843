/*
 * Groups dishes under one category: a category number and name, the list of dishes, and a list of
 * category tastes. Nothing in the class assigns these fields, so they are filled from outside.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.List;

public class RO_DishGroup implements Serializable {

    private static final long serialVersionUID = 1399001L;

    private String cat_name1;
    private String cat_no;

    private List<RO_Dish> menu_items;
    private List<RO_CategoryTaste> cykw_lst; //菜系口味表

    public String getCat_no() {
        return cat_no;
    }

    /**
     * Returns the cat_name1 field, although the getter name has no 1.
     */
    public String getCat_name() {
        return cat_name1;
    }

    /**
     * Returns the list reference itself, so changes made through it change this group.
     */
    public List<RO_Dish> getMenu_items() {
        return menu_items;
    }

    public List<RO_CategoryTaste> getCykw_lst() {
        return cykw_lst;
    }
}
