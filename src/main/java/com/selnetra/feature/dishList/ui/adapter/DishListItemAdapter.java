/*
 * Callbacks a dish list adapter offers its items: visible position, section header check and
 * padding.
 */
package com.selnetra.feature.dishList.ui.adapter;

public interface DishListItemAdapter {
    void updateVisiblePosition(int position);

    boolean isSectionHeader(int position);

    void updatePadding(int position, int bottomPadding);
}
