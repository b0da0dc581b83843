/*
 * Callback for a category button tap, given that category's menu ID.
 */
package com.selnetra.feature.dishList.ui.adapter;

public interface OnClickCategoryButtonListener {
    void onClickCategory(int menuID);
}
