/*
 * One taste option inside a TasteGroupObj, identified by its taste id, with two flags: whether it
 * is currently selected and whether it may be selected. TasteGroupObj.validate reads and rewrites
 * the selected flag.
 */
package com.selnetra.bean;

public class TasteObj {
	private int m_TasteId;
	private boolean m_Selected;
	private boolean m_Selectable;

	public TasteObj() {
		
	}

	public TasteObj(int tasteId) {
		this();

		setTasteId(tasteId);
		// Both flags start false, so a newly built taste is neither selected nor selectable until
		// set.
		m_Selected = false;
		m_Selectable = false;
	}

	public int getTasteId() {
        return m_TasteId;
    }

    public void setTasteId(int m_TasteId) {
        this.m_TasteId = m_TasteId;
    }

    public boolean isSelected() {
        return m_Selected;
    }

    public void setSelected(boolean m_Selected) {
        this.m_Selected = m_Selected;
    }

	public boolean isSelectable() {
		return m_Selectable;
	}

	public void setSelectable(boolean selectable) {
		this.m_Selectable = selectable;
	}

	@Override
    public String toString() {
        return "TasteObj{" +
                "m_TasteId=" + m_TasteId +
                ", m_Selected=" + m_Selected +
				", m_Selectable=" + m_Selectable +
                '}';
    }
}
