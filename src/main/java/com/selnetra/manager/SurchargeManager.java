package com.selnetra.manager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.SurchargeSetting;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Surcharge;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches MAX_SURCHARGES settings, read from the database with ids 1 to MAX_SURCHARGES.
 */
public class SurchargeManager {
	public static final int MAX_SURCHARGES = 3;
	
	private List<SurchargeSetting> m_SurchargeSettingList;
	
	// the only instance of SurchargeManager
	private static SurchargeManager m_SurchargeManager;
	
	/**
	 * Default Constructor
	 */
	private SurchargeManager() {

		loadData();
	}
		
	
	/**
	 * Method     : getInstance
	 * Parameters : none
	 * Returns    : SurchargeManager
 	 * Purpose    : get the only instance of SurchargeManager
	 */
	public static SurchargeManager getInstance() {
		if (m_SurchargeManager == null) {
			m_SurchargeManager = new SurchargeManager();
		}
		return m_SurchargeManager;
	}

	
	// reloads the surcharge settings from the database
	public void reload() {
		loadData();
	}

	
	private void loadData() {
		m_SurchargeSettingList = new ArrayList<>();
		for (int i = 0; i < MAX_SURCHARGES; i++) {
			// The returned setting is dereferenced, so it must be non-null for every id.
			SurchargeSetting setting = DBManager.getInstance().getSurchargeSetting(i + 1);
			// An empty name is replaced by the default name in memory only, not in the database.
			if (StrUtils.isEmptyStr(setting.getName())) {
				String _name = EasyOrder.getInstance().getResources().getString(R.string.setting_surcharge_default_name);
				setting.setName(_name);
			}
			m_SurchargeSettingList.add(setting);
		}
		
	}


	/**
	 * Method     : getSurchargeSettingList
	 * Parameters : NULL
	 * Returns    : List<SurchargeSetting>
	 * Purpose    : get the information of surcharge setting list
	 */
	public List<SurchargeSetting> getSurchargeSettingList() {
		// Returns the live cached list.
		return m_SurchargeSettingList;
	}
	
	
	/**
	 * Method     : getSurchargeList
	 * Parameters : NULL
	 * Returns    : List<JDDD_Surcharge>
	 * Purpose    : get all active surcharges
	 */
	public List<JDDD_Surcharge> getSurchargeList() {
		List<JDDD_Surcharge> list = new ArrayList<>();
		for (SurchargeSetting setting : m_SurchargeSettingList) {
			if (setting.isOn()) {
				JDDD_Surcharge surcharge = new JDDD_Surcharge();
				surcharge.setName(setting.getName());
				// Type 0 treats the rate as a fixed amount; any other type treats it as a ratio.
				if (setting.getType() == 0)
					surcharge.setAmount(setting.getRate());
				else
					surcharge.setRatio(setting.getRate());
				list.add(surcharge);
			}
		}
		return list;
	}
	
	
	/**
	 * Method     : updateSurchargeSetting
	 * Parameters : SurchargeSetting
	 * Returns    : boolean
	 * Purpose    : udpate a surcharge setting in the list
	 */
	public boolean updateSurchargeSetting(SurchargeSetting setting) {
		// The cache changes only after the database update succeeds. It returns false if the id is
		// not cached, even though the database was updated.
		if (!DBManager.getInstance().updateSurchargeSetting(setting)) return false;
		
		for (SurchargeSetting mSetting : m_SurchargeSettingList) {
			if (mSetting.getId() == setting.getId()) {
				mSetting.setIsOn(setting.isOn());
				mSetting.setName(setting.getName());
				mSetting.setType(setting.getType());
				mSetting.setRate(setting.getRate());
				return true;
			}
		}

		return false;
	}
}
