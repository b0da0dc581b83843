/*
 * Keeps one process-wide shopping cart: a list of ordered dish entries plus a map from dish ID to
 * a manually entered price for dishes whose price is editable. orderDish and updateOrderedDish
 * merge entries that share dish ID, selected sub-dish index and taste set, and otherwise add or
 * replace them in place. The count methods sum entry counts across the whole cart, for one dish,
 * one category or one tag, and use the linked-dish sets from DishInfoManager. setCart,
 * updateOrderedDish and validate rebuild or prune the price map so it only covers dishes still in
 * the cart; validate also refreshes prices and limits from DishInfoManager and drops entries that
 * are no longer orderable.
 */
package com.selnetra.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ShoppingCartManager {
	// Data Members
	private List<JDDD_Dish> m_ArrayDishOrdered;
	/**
	 * Keyed by the ID of an entry's selected dish (getSelectedDish), not the entry's own ID; a
	 * stored price is copied onto that selected dish whenever the dish enters the cart or is
	 * revalidated.
	 */
	private Map<Integer, Money> m_TempPriceMap;

	// the only instance of ShoppingCartManager
	private static ShoppingCartManager m_ShoppingCartManager;
	
	/**
	 * Default Constructor
	 */
	private ShoppingCartManager() {
		// Going through reset means both collections exist before any other method runs;
		// getOrderDishesCount and the price methods dereference them without null checks.
		reset();
	}
		
	
	/**
	 * Method     : getInstance
	 * Parameters : none
	 * Returns    : ShoppingCartManager
	 * Purpose    : get the only instance of ShoppingCartManager
	 */
	public static ShoppingCartManager getInstance() {
		// Created on first call and then kept in the static field for the life of the process.
		if (m_ShoppingCartManager == null) {
			m_ShoppingCartManager = new ShoppingCartManager();
		}
		return m_ShoppingCartManager;
	}

	/**
	 * The old list is cleared before being replaced, so a caller still holding the list from
	 * getCart sees it empty as well.
	 */
	public void reset() {
		if (m_ArrayDishOrdered != null) {
			m_ArrayDishOrdered.clear();
		}
		m_ArrayDishOrdered = new ArrayList<JDDD_Dish>();

		if (m_TempPriceMap != null) {
			m_TempPriceMap.clear();
		}
		m_TempPriceMap = new HashMap<Integer, Money>();
	}
	
	
	public int orderDish(JDDD_Dish dish) {
		return orderDish(dish, 1);
	}
	
	/**
	 * Method     : orderDish
	 * Parameters : JDDD_Dish, int
	 * Returns    : int
	 * Purpose    : order required number of a dish, return current order dish total number
	 */
	public int orderDish(JDDD_Dish dish, int addedNum) {
		
		Intent intent = null;
		// Limits are checked against getItemCount, which sums every entry with this dish ID
		// whatever its tastes or sub-dish; e.g. entries of 3 and 2 with a limit of 6 plus 2 more
		// gives 7, which is rejected.
		int totalNum = getItemCount(dish) + addedNum;

		if (dish.getMaxSubmitQuantity() > 0 && totalNum > dish.getMaxSubmitQuantity())
			intent = new Intent("event.exceed.add2CartLimit");
		
		// A limit of zero or below means no limit; when both limits are exceeded this check runs
		// second, so only its event is broadcast.
		if (dish.getMaxQuantityPerOrder() > 0 && totalNum > dish.getMaxQuantityPerOrder())
			intent = new Intent("event.exceed.maxQuantityPerOrder");
		
		if (intent != null) {
			LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
			// A rejected add returns 0 and leaves the cart unchanged.
			return 0;
		}

		// This aliases m_ArrayDishOrdered, so the changes below go straight into the cart list.
		List<JDDD_Dish> arrayDishOrdered = new ArrayList<JDDD_Dish>();
		if (m_ArrayDishOrdered != null) {
			arrayDishOrdered = m_ArrayDishOrdered;
		}
		
		int position = -1;
		for (int i = 0; i < arrayDishOrdered.size(); i++) {
			JDDD_Dish mDish = arrayDishOrdered.get(i);
			List<JDDD_Taste> tasteList1 = dish.getTasteList();
			List<JDDD_Taste> tasteList2 = mDish.getTasteList();
			// Two entries are the same line item only when dish ID, selected sub-dish index and
			// taste set (compared by ID, in any order) all match.
			if ((
					dish.getID() == mDish.getID()
					&& dish.getSelectedSubDishIdx() == mDish.getSelectedSubDishIdx()
					&& isTasteArrayIdentical(tasteList1, tasteList2))) {
				position = i;
				break;
			}
		}
		
		if (position > -1) {
			JDDD_Dish mDish = arrayDishOrdered.get(position);
			final int TotalNum = mDish.getCount() + addedNum;
			// A merge that would pass 9999 keeps the old count, and the method still returns the
			// full cart total; a new entry below takes addedNum without this cap.
			if (TotalNum <= 9999) {
				mDish.setCount(TotalNum);
				arrayDishOrdered.set(position, mDish);
				m_ArrayDishOrdered = arrayDishOrdered;
			}
		} else {
			// The passed object itself is stored and its count overwritten with addedNum, so later
			// changes to it by the caller show in the cart.
			dish.setCount(addedNum);
			arrayDishOrdered.add(dish);
			
			JDDD_Dish _dish = dish.getSelectedDish();
			// A manual price already recorded for the selected dish is applied to the new entry.
			if (_dish.isEditablePrice()) {
				Money _price = m_TempPriceMap.get(_dish.getID());
				if (_price != null) {
					_dish.setPrice(_price);
				}
			}
		}

		return getOrderDishesCount();
	}


	/**
	 * Method     : updateOrderedDish
	 * Parameters : JDDD_Dish dish, int position
	 * Returns    : int
	 * Purpose    : udpate order dish which has been ordered already
	 */
	public int updateOrderedDish(JDDD_Dish dish, int position) {
		
		List<JDDD_Dish> arrayDishOrdered = new ArrayList<JDDD_Dish>();
		if (m_ArrayDishOrdered != null) {
			arrayDishOrdered = m_ArrayDishOrdered;
		}
		
		int samePos = -1;
		// position is the index of the entry being edited; the loop skips it and looks for another
		// entry that now has the same identity.
		for (int i = 0; i < arrayDishOrdered.size(); i++) {
			if (i == position) {
				continue;
			}
			JDDD_Dish mDish = arrayDishOrdered.get(i);
			List<JDDD_Taste> tasteList1 = dish.getTasteList();
			List<JDDD_Taste> tasteList2 = mDish.getTasteList();
			if ((
					dish.getID() == mDish.getID()
					&& dish.getSelectedSubDishIdx() == mDish.getSelectedSubDishIdx()
					&& isTasteArrayIdentical(tasteList1, tasteList2))
					) {
				samePos = i;
				break;
			}
		}

		if (samePos > -1) {
			int newCount = dish.getCount();
			// The two entries merge into the lower index and the higher one is removed, so the
			// survivor keeps its place and the set index stays valid. E.g. edited entry at 3 with
			// count 2 matching entry 1 with count 4 leaves entry 1 at 6; edited entry at 1
			// matching entry 3 puts the edited dish at 1 with 6.
			if (samePos < position) {
				JDDD_Dish _dish = arrayDishOrdered.get(samePos);
				newCount += _dish.getCount();
				_dish.setCount(newCount);
				arrayDishOrdered.set(samePos, _dish);
				arrayDishOrdered.remove(position);
			} else {
				newCount += arrayDishOrdered.get(samePos).getCount();
				dish.setCount(newCount);
				arrayDishOrdered.set(position, dish);
				arrayDishOrdered.remove(samePos);
			}
			m_ArrayDishOrdered = arrayDishOrdered;
		} else {
			// With no duplicate, the edited object simply replaces the entry at position.
			arrayDishOrdered.set(position, dish);
		}

		// An edit can change the selected sub-dish, so prices for dishes no longer in the cart are
		// dropped.
		validateTempPrice();
		
		return getOrderDishesCount();
	}

	
	/**
	 * Method     : getOrderDishesCount
	 * Parameters : void
	 * Returns    : int
	 * Purpose    : get number of all ordered dishes
	 */
	public int getOrderDishesCount() {
		
		int number = 0;
		
		// The list is never null here, because reset, setCart and validate always assign one.
		for (Iterator<JDDD_Dish> iterator = m_ArrayDishOrdered.iterator(); iterator.hasNext();){
			JDDD_Dish dish = iterator.next();
			number += dish.getCount();
		}
		
		return number;
	}

	
	/**
	 * Method     : getOrderDishesCount
	 * Parameters : int category ID
	 * Returns    : int
	 * Purpose    : get number of ordered dishes of one category
	 */
	public int getOrderDishesCount(int category_ID) {
		JDDD_Category category = DishInfoManager.getInstance().getCategory(category_ID);
		LinkedHashSet<Integer> linkedDishList = category.getLinkedDishList();

		int number = 0;
		
		// The else-if counts each entry once, either by its own category or through the category's
		// linked-dish set.
		for (JDDD_Dish dish : m_ArrayDishOrdered) {
			if (dish.getCategoryID() == category_ID) {
				number += dish.getCount();
			} else if (linkedDishList != null && linkedDishList.contains(dish.getID())) {
				number += dish.getCount();
			}
		}
		
		return number;
	}
	
	
	/**
	 * Method     : getOrderDishesCount
	 * Parameters : int category ID, int tag ID
	 * Returns    : int
	 * Purpose    : get number of ordered dishes of one tag
	 */
	public int getOrderDishesCount(int category_ID, int tag_ID) {
		JDDD_Category category = DishInfoManager.getInstance().getCategory(category_ID);
		LinkedHashSet<Integer> linkedDishList = category.getLinkedDishList();
		
		int number = 0;
		
		for (JDDD_Dish dish : m_ArrayDishOrdered) {
			if (dish.getCategoryID() == category_ID) {
				// A category entry counts when its tag equals tag_ID or when tag_ID is
				// Integer.MAX_VALUE, which is treated as every tag.
				if (dish.getTagID() == tag_ID) {
					number += dish.getCount();
					continue;
				} else if (tag_ID == Integer.MAX_VALUE) {
					number += dish.getCount();
					continue;
				} else if (dish.getTagID() == 0 && tag_ID == 0) {
					number += dish.getCount();
					continue;
				}
			}
			// dishes not counted by their own category may still be counted as linked dishes
			if (linkedDishList != null && linkedDishList.contains(dish.getID())) {
				// A linked dish has no tag in this category, so it counts only for the all-tags
				// value or tag 0; e.g. with tag_ID 5 a linked dish adds nothing.
				if (tag_ID == Integer.MAX_VALUE || tag_ID == 0) {
					number += dish.getCount();
				}
			}
		}
		
		return number;
	}
	
	/**
	 * Method     : isTasteArrayIdentical
	 * Parameters : List<JDDD_Taste>, List<JDDD_Taste>
	 * Returns    : boolean
	 * Purpose    : compare two JDDD_Taste array, return true if two arrays are identical
	 */
	private boolean isTasteArrayIdentical(List<JDDD_Taste> tasteArray1, List<JDDD_Taste> tasteArray2) {
		
		// A null list and an empty list count as the same: no tastes.
		boolean empty1 = (tasteArray1 == null || tasteArray1.isEmpty());
		boolean empty2 = (tasteArray2 == null || tasteArray2.isEmpty());
		if (empty1 && empty2) {
			return true;
		}
		if (empty1 != empty2) {
			return false;
		}

		// Sizes must match, and each taste ID of the first list must occur in the second; order is
		// ignored, so [A,B] matches [B,A].
		boolean identical = tasteArray1.size() == tasteArray2.size();
		
		if (identical) {
			for (JDDD_Taste _taste1 : tasteArray1) {
				boolean _identical = false;
				for (JDDD_Taste _taste2 : tasteArray2) {
					if (_taste1.getId().equals(_taste2.getId())) {
						_identical = true;
						break;
					}
				}
				if (!_identical) {
					identical = false;
					break;
				}
			}
		}
		
		return identical;
	}
	
	
	/**
	 * Counts by dish ID only, adding up every taste and sub-dish variant of the dish.
	 */
	public int getItemCount(JDDD_Dish dish) {
		return getItemCount(dish.getID());
	}
	
	
	/**
	 * Method     : getItemCount
	 * Parameters : int
	 * Returns    : int
	 * Purpose    : get ordered number of a specific dish by given dish ID
	 */
	public int getItemCount(int dish_ID) {
		if (m_ArrayDishOrdered == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < m_ArrayDishOrdered.size(); i++) {
			if (dish_ID == m_ArrayDishOrdered.get(i).getID()) {
				num += m_ArrayDishOrdered.get(i).getCount();
			}
		}
		return num;
	}
	
	
	/**
	 * Method     : getCart
	 * Parameters : NULL
	 * Returns    : List<JDDD_Dish>
	 * Purpose    : return the ordered dish array
	 */
	public List<JDDD_Dish> getCart() {
		// Returns the live list, so changes by the caller change the cart directly.
		return m_ArrayDishOrdered;
	}
	
	
	/**
	 * Method     : setCart
	 * Parameters : List<JDDD_Dish>
	 * Returns    : NULL
	 * Purpose    : set the ordered dish array
	 */
	public void setCart(List<JDDD_Dish> dishArray) {
		// Entries are copies made with the JDDD_Dish copy constructor rather than the passed
		// objects; a null argument leaves an empty cart and keeps the old price map.
		m_ArrayDishOrdered = new ArrayList<JDDD_Dish>();
		
		if (dishArray == null) {
			return;
		}
		
		// The replacement price map holds only prices for editable-price dishes present in the new
		// cart.
		Map<Integer, Money> mapPrice = new HashMap<Integer, Money>();
		for (JDDD_Dish dish : dishArray) {
			JDDD_Dish dish2 = new JDDD_Dish(dish);
			m_ArrayDishOrdered.add(dish2);
			
			JDDD_Dish _dish = dish2.getSelectedDish();
			if (_dish.isEditablePrice()) {
				Money _price = m_TempPriceMap.get(_dish.getID());
				if (_price != null) {
					_dish.setPrice(_price);
					mapPrice.put(_dish.getID(), _price);
				}
			}
		}
		m_TempPriceMap = mapPrice;
	}
	
	
	public boolean isPriceAssigned(int dish_ID) {
		return m_TempPriceMap.containsKey(dish_ID);
	}
	
	public Money getTempPrice(int dish_ID) {
		Money price = m_TempPriceMap.get(dish_ID);
		// When no price is stored, null goes through Money.zeroIfNull.
		return Money.zeroIfNull(price);
	}
	
	/**
	 * Passing null removes the stored price, so isPriceAssigned becomes false for that ID.
	 */
	public void setTempPrice(Money price, int dish_ID) {
		if (price == null) {
			m_TempPriceMap.remove(dish_ID);
		} else {
			m_TempPriceMap.put(dish_ID, price);
		}
	}

	private void validateTempPrice() {
		List<Integer> residual = new ArrayList<Integer>();
		
		for (Entry<Integer, Money> entry : m_TempPriceMap.entrySet()) {
			Integer dish_ID = entry.getKey();
			boolean found = false;
			for (JDDD_Dish _dish : m_ArrayDishOrdered) {
				JDDD_Dish dish = _dish.getSelectedDish();
				if (dish.getID() == dish_ID) {
					found = true;
					break;
				}
			}
			if (!found) {
				residual.add(dish_ID);
			}
		}
		
		// IDs are collected first and removed after the loop, because removing from a HashMap
		// while iterating its entrySet throws ConcurrentModificationException.
		for (Integer dish_ID : residual) {
			m_TempPriceMap.remove(dish_ID);
		}
	}
	
	public void validate() {
		// The entries are copied out first, since the list is cleared and rebuilt while they are
		// walked; clearing also empties any list obtained earlier from getCart.
		List<JDDD_Dish> orders = new ArrayList<JDDD_Dish>(m_ArrayDishOrdered);
		Map<Integer, Money> mapPrice = new HashMap<Integer, Money>();
		m_ArrayDishOrdered.clear();
		m_ArrayDishOrdered = new ArrayList<JDDD_Dish>();
		
		DishInfoManager dimInstance = DishInfoManager.getInstance();
		boolean bLinkedItemsDisplayed = CommonUtils.isAllLinkedItemsDisplayed();
		
		for (JDDD_Dish _dish : orders) {
			// JDDD_Dish has a embedded JDDD_Dish field (a.k.a. _orderDish),
			// you should be concerned about the info of both _orderDish and _availableDish!
			
			JDDD_Dish _orderDish = _dish.getSelectedDish();
			
			// Both the entry's dish and its selected sub-dish must still exist in DishInfoManager,
			// be available and not be hidden; otherwise the entry is dropped.
			JDDD_Dish _dish1 = dimInstance.getDish(_dish.getID());
			JDDD_Dish _dish2 = dimInstance.getDish(_orderDish.getID());
			
			if (_dish1 != null && _dish2 != null && _dish1.isAvailable() && !_dish1.isHidden()
					&& _dish2.isAvailable() && !_dish2.isHidden()) {
				
				JDDD_Category category = dimInstance.getCategory(_dish1.getCategoryID());				
				// A hidden category still allows the dish when the setting to display all linked
				// items is on and another category links the dish.
				boolean ifCategoryAvailable =
					category != null
					&& (
						(!category.isHidden())
						|| (bLinkedItemsDisplayed && DishInfoManager.isDishLinkedByOtherCategories(_dish1))
					);
				
				if (ifCategoryAvailable) {
					
					// Price, discount and the editable-price settings are refreshed on the
					// selected dish from the current catalog data.
					_orderDish.setDiscountPrice(_dish2.getDiscountPrice());
					_orderDish.setPrice(_dish2.getPrice());
					_orderDish.setEditablePrice(_dish2.isEditablePrice());
					_orderDish.setEditablePriceName(_dish2.getEditablePriceName());
					
					int maxSubmitUnit = _dish2.getMaxSubmitQuantity();
					_orderDish.setMaxSubmitQuantity(maxSubmitUnit);
					// The count is clamped to the submit limit, e.g. count 8 with limit 5 becomes
					// 5; zero means no limit.
					if ((maxSubmitUnit > 0) && (_dish.getCount() > maxSubmitUnit)) {
						_dish.setCount(maxSubmitUnit);
					}
					
					if (_dish2.isEditablePrice()) {
						// Looking up by _orderDish and storing under _dish2 uses one ID, since
						// _dish2 was fetched by that ID.
						Money _price = m_TempPriceMap.get(_orderDish.getID());
						if (_price != null) {
							_orderDish.setPrice(_price);
							mapPrice.put(_dish2.getID(), _price);
						}
					}
					
					m_ArrayDishOrdered.add(_dish);
				}
				
			}
			
		}
		
		// The map is replaced so that prices for dropped entries or dishes no longer editable are
		// discarded.
		m_TempPriceMap = mapPrice;
		
	}
	
}
