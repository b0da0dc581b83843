/*
 * Serializable group record holding a branch number, a branch name and a category list. Only
 * getters and toString are declared, so the class itself never assigns these fields.
 */
package com.selnetra.data.local;

import java.io.Serializable;
import java.util.List;

public class RO_CategoryGroup implements Serializable {

    private static final long serialVersionUID = 13994321L;

    private String branch_no;
    private String branch_name;
    private List<RO_Category> cat_lst;

    public String getBranch_no() {
        return branch_no;
    }

    public String getBranch_name() {
        return branch_name;
    }

    public List<RO_Category> getCat_lst() {
        return cat_lst;
    }

    @Override
    public String toString() {
        return "RO_CategoryGroup [branch_no=" + branch_no + ", branch_name="
                + branch_name + ", cat_lst=" + cat_lst + "]";
    }

}
