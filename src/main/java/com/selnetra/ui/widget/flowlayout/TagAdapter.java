package com.selnetra.ui.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a TagFlowLayout: one view per item, and the positions that start selected.
 */
public abstract class TagAdapter<T> {

    private final List<T> m_Datas;
    private final Set<Integer> m_CheckedPosList = new HashSet<>();

    public TagAdapter(List<T> datas) {
        m_Datas = datas != null ? datas : new ArrayList<>();
    }

    /**
     * Positions selected when the adapter is set on the layout. Call it before setAdapter.
     */
    public void setSelectedList(Set<Integer> set) {
        m_CheckedPosList.clear();
        if (set != null) {
            m_CheckedPosList.addAll(set);
        }
    }

    Set<Integer> getPreCheckedList() {
        return m_CheckedPosList;
    }

    public int getCount() {
        return m_Datas.size();
    }

    public T getItem(int position) {
        return m_Datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
