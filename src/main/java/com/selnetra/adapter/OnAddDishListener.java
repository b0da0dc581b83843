/*
 * Receives dish-added events; rows call the animated variant, passing the tapped row's view.
 */
package com.selnetra.adapter;

import android.view.View;

public interface OnAddDishListener {
    void onAddDish(int dishID, int count);
    void onAddDishWithAnim(int dishID, int count, final View view, String snapshotUrl);
}
