/*
 * A serializable, generic holder for a named group of settings: a key-value map plus a name,
 * creation time, selectable flag, a long mask and a sequence number. Groups sort by sequence
 * number in ascending order, and creation time breaks ties, so a sorted list puts lower sequence
 * numbers first.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.Map;

public class SettingsGroup <K, V> implements Serializable, Comparable<SettingsGroup<K, V>> {
	
	private static final long serialVersionUID = 1L;
	private String m_Name = "";
	private String m_CreatedTime = "";
	private boolean m_Selectable = false;
	private long m_UnsupportedLanguageMask = 0;
	/**
	 * Starts as null until setSettingsMap is called, so callers of getSettingsMap must handle
	 * null.
	 */
	private Map<K, V> m_SettingsMap = null;
	private int m_Seq;
	
	public String getName() {
		return m_Name;
	}

	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}

	public String getCreatedTime() {
		return m_CreatedTime;
	}

	public void setCreatedTime(String m_CreatedTime) {
		this.m_CreatedTime = m_CreatedTime;
	}

	public boolean isSelectable() {
		return m_Selectable;
	}

	public void setSelectable(boolean m_Selectable) {
		this.m_Selectable = m_Selectable;
	}

	public long getUnsupportedLanguageMask() {
		return m_UnsupportedLanguageMask;
	}

	public void setUnsupportedLanguageMask(long m_UnsupportedLanguageMask) {
		this.m_UnsupportedLanguageMask = m_UnsupportedLanguageMask;
	}

	public Map<K, V> getSettingsMap() {
		return m_SettingsMap;
	}

	public void setSettingsMap(Map<K, V> m_SettingsMap) {
		this.m_SettingsMap = m_SettingsMap;
	}

	public int getSeq() {
		return m_Seq;
	}

	public void setSeq(int m_Seq) {
		this.m_Seq = m_Seq;
	}

	@Override
	public int compareTo(SettingsGroup group) {
		// If either creation time is null, the two groups compare as equal whatever their sequence
		// numbers.
		if (this.getCreatedTime() == null || group.getCreatedTime() == null)
			return 0;

		// Equal sequence numbers fall back to a lexicographic comparison of the creation-time
		// strings. Otherwise the difference decides: seq 1 against seq 3 gives -2, so the seq 1
		// group sorts first.
		if(this.getSeq() == group.getSeq())
			return this.getCreatedTime().compareTo(group.getCreatedTime());
		else
			return this.getSeq() - group.getSeq();  // 根據sequence大小排序
	}
}
