/*
 * Builds the editable taste options for one dish under one tag. Every taste from DishInfoManager
 * is walked, IDs that the database lists as uneditable for this tag and dish are skipped, and the
 * selected and selectable flags come from the dish's stored taste record when one exists;
 * otherwise the TasteObj constructor defaults apply.
 */
package com.selnetra.manager;

import com.selnetra.bean.TasteObj;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Taste;

import java.util.ArrayList;
import java.util.List;

public class TasteInfoManager {
	
	public static List<TasteObj> getEditableTastes(int tag_ID, int dish_ID) {
		List<JDDD_Taste> tempList = DishInfoManager.getInstance().getTasteList();
		List<TasteObj> selectedList = DBManager.getInstance().getTastes(dish_ID);
		List<Integer> hideList = DBManager.getInstance().getUneditableTastes(tag_ID,dish_ID);
		
		List<TasteObj> dTasteArray = new ArrayList<TasteObj>();
		
		label:
		for (int i = 0; i < tempList.size(); i++){
			// Taste IDs are strings, so a non-numeric ID throws NumberFormatException here.
			int _taste_id = Integer.parseInt(tempList.get(i).getId());
			
			for (Integer _temp: hideList){
				if (_taste_id == _temp)
					continue label;
			}
			
			TasteObj tasteObj = new TasteObj(_taste_id);
			for (TasteObj dbObj: selectedList){
				if (dbObj.getTasteId() == _taste_id){
					tasteObj.setSelected(dbObj.isSelected());
					tasteObj.setSelectable(dbObj.isSelectable());
					break;
				}
			}
			dTasteArray.add(tasteObj);
		}
		
		return dTasteArray;
	}
	
	
}
