/*
 * Callbacks fired after a dish is added to the cart, one also getting an animation view.
 */
package com.selnetra.feature.dishList.ui.adapter;

import android.view.View;

public interface OnAddDishListener {
    void onAddDish(int dishID, int addNum);
    void onAddDishWithAnim(int dishID, int addNum, View animView,
                           String dishThumbnailName);
}
