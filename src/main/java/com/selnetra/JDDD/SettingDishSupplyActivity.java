/*
 * Shows every dish with controls for availability, visibility and a discount price, and writes the
 * edits to storage. The rows come from m_FilteredDishList, which filterDishes derives from the
 * dish list loaded from DishInfoManager and the category picked in a popup menu. Each row writes
 * through setAvailable, setVisible or setDiscountPrice, which find the dish by ID via DishIdxMap
 * and clear m_IsSaved. save() writes every dish when m_IsSaved is false and runs on back and in
 * onStop. The Save button stores a named snapshot, and Load opens another activity whose result
 * reloads the list.
 */
package com.selnetra.JDDD;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.RO_Category;
import com.selnetra.bean.RO_CategoryGroup;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDishSupplyActivity extends JDDDActivity implements OnClickListener {

	/**
	 * Maps a dish ID to its index in m_DishList, filled once in initData and read only by getDish.
	 */
	private final SparseIntArray DishIdxMap = new SparseIntArray();

	private ListView m_CategoryListView;
	private ListView m_DishSupplyListView;
	private DishSupplySetAdapter m_DishSupplySetAdapter;
	private LinearLayout m_BlockActionLayout;
	private LinearLayout m_DishListLayout;
	private TextView m_TitleTextView;
	private Button m_DishKindBtn;

	private List<JDDD_Dish> m_DishList;
	/**
	 * Either the same list object as m_DishList or a new list holding the same dish objects, so an
	 * edit made through a row changes the dish in m_DishList as well.
	 */
	private List<JDDD_Dish> m_FilteredDishList;
	private RO_CategoryGroup m_DishMenuKind;
	private InputMethodManager m_Imm;

	/**
	 * Cleared by every setter; save() writes nothing while it is true.
	 */
	private boolean m_IsSaved = true;
	private String m_Dir;
	/**
	 * Position in the category popup: 0 means all dishes, and n > 0 means entry n - 1 of
	 * m_DishMenuKind's category list.
	 */
	private int m_SelectedItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dish);
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 8 is the one used by onClickButtonLoad; only result 33 reloads the dishes
		// from the manager and reapplies the current category filter.
		if (8 == requestCode) {
			if (33 == resultCode) {
				m_DishList = DishInfoManager.getInstance().getDishList(false);
				filterDishes();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		m_Imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		m_DishListLayout = (LinearLayout) findViewById(R.id.layout_dish_supply_settings);
		m_BlockActionLayout = (LinearLayout) findViewById(R.id.layout_block_action);
		m_TitleTextView = (TextView) findViewById(R.id.dish_supply_set_title_tv);
		m_DishSupplyListView = (ListView) findViewById(R.id.dish_supply_set_lv);

		// The title starts on "all" because m_SelectedItem starts at 0.
		String titleText = getResources().getString(R.string.dish_supply) + " - " + getResources().getString(R.string.all);
		m_TitleTextView.setText(titleText);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_load).setOnClickListener(this);
		m_DishKindBtn = (Button) findViewById(R.id.kind_btn);
		m_DishKindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initKindMenu();
			}
		});
	}

	private void initData() {
		m_DishList = DishInfoManager.getInstance().getDishList(false);
		// The first view is unfiltered and shares the list object itself.
		m_FilteredDishList = m_DishList;
		for (int i = 0; i < m_DishList.size(); i++) {
			JDDD_Dish jddd_Dish = m_DishList.get(i);
			DishIdxMap.put(jddd_Dish.getID(), i);
		}

		m_Dir = EasyOrder.getInstance().getItemRscDir();

		m_DishSupplyListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter must exist before filterDishes runs, because filterDishes calls
		// notifyDataSetChanged on it.
		m_DishSupplyListView.setAdapter(m_DishSupplySetAdapter = new DishSupplySetAdapter());
		// Lets the discount EditText inside each row take focus, which the price commit depends
		// on.
		m_DishSupplyListView.setItemsCanFocus(true);

		changeSkin();
	}

	private void initDishKindData() {
		// The category file is named after the order of the first category group and is parsed
		// again each time the popup opens, so m_DishMenuKind is replaced on every open.
		String strRcdPath = "category_" + EasyOrder.getInstance().m_CategoryGroupInfoArray.get(0).getMg_order() + ".txt";
		String path = EasyOrder.getInstance().getItemRscDir() + strRcdPath;
		m_DishMenuKind = FileUtils.parseCategoryGroup("local", this, path);

		final BaseAdapter kindAdapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = LayoutInflater.from(SettingDishSupplyActivity.this).inflate(R.layout.pop_dish_kind_item, parent, false);
				TextView kindName = (TextView) view.findViewById(R.id.kind_name);
				ImageView kindState = (ImageView) view.findViewById(R.id.kind_state);
				// Position 0 is the added "all" entry, so the category positions shift by one:
				// position 3 shows category index 2.
				if (position == 0) {
					kindName.setText(getResources().getString(R.string.all));
				} else {
					RO_Category category = (RO_Category) m_DishMenuKind.getCat_lst().get(position - 1);
					kindName.setText(category.getCat_name1());
				}

				// The mark appears only on the row matching m_SelectedItem, which is why a click
				// calls notifyDataSetChanged.
				if (position == m_SelectedItem) {
					kindState.setVisibility(View.VISIBLE);
				} else {
					kindState.setVisibility(View.GONE);
				}

				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position == 0 ? null : m_DishMenuKind.getCat_lst().get(position - 1);
			}

			@Override
			public int getCount() {
				// One more than the category count, for the "all" entry.
				return m_DishMenuKind.getCat_lst().size() + 1;
			}
		};
		m_CategoryListView.setAdapter(kindAdapter);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_show_2_fast);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		m_CategoryListView.setLayoutAnimation(lac);

		m_CategoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored before filterDishes, which reads it.
				m_SelectedItem = position;
				kindAdapter.notifyDataSetChanged();

				filterDishes();

				String strTitle = getResources().getString(R.string.dish_supply) + " - ";
				if (position == 0) {
					strTitle = strTitle + getResources().getString(R.string.all);
				} else {
					strTitle = strTitle + ((RO_Category) m_DishMenuKind.getCat_lst().get(position - 1)).getCat_name1();
				}
				m_TitleTextView.setText(strTitle);
			}
		});
	}

	private void filterDishes() {
		if (0 == m_SelectedItem) {
			m_FilteredDishList = m_DishList;
		} else {
			// The category number string is parsed and compared with each dish's category ID: for
			// category number "5", only dishes whose getCategoryID() is 5 are kept.
			int cat_idx = Integer.parseInt(((RO_Category) m_DishMenuKind.getCat_lst().get(m_SelectedItem - 1)).getCat_no());
			m_FilteredDishList = new ArrayList<JDDD_Dish>();
			for (JDDD_Dish jddd_Dish : m_DishList) {
				if (jddd_Dish.getCategoryID() == cat_idx) {
					m_FilteredDishList.add(jddd_Dish);
				}
			}
		}
		// getCount reads m_FilteredDishList directly, so notifying the adapter is enough to show
		// the new list.
		m_DishSupplySetAdapter.notifyDataSetChanged();
	}

	private void changeSkin() {
		// A color of 0 leaves the title's layout color unchanged.
		if (0 != EasyOrder.getInstance().m_Color) {
			m_TitleTextView.setTextColor(EasyOrder.getInstance().m_Color);
		}
		UIUtils.loadSkinImage(m_DishListLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
		// The title image is loaded after the first layout pass; the listener removes itself so it
		// runs only once, using the removal method that matches the API level.
		m_DishListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					m_DishListLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					m_DishListLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Persists edits when the activity leaves the screen; this costs nothing when m_IsSaved is
		// true.
		save();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		} else if (v.getId() == R.id.btn_save) {
			onClickButtonSave();
		} else if (v.getId() == R.id.btn_load) {
			onClickButtonLoad();
		}
	}

	private void onClickButtonSave() {
		final InputDialog dialog = new InputDialog(this, getString(R.string.prompt_file_save_title), false);
		dialog.setOKListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				final String fileName = dialog.getInputContent();
				// An empty name shows an error toast and saves nothing.
				if (fileName.isEmpty()) {
					UIUtils.showToast(SettingDishSupplyActivity.this, R.string.prompt_file_save_error);
					return;
				}
				// Passing false means an existing name leads to an overwrite prompt instead of a
				// silent replace.
				saveSetting(fileName, false);
			}
		});
		dialog.setCancelListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		dialog.show();
	}

	private void onClickButtonLoad() {
		Intent intent = new Intent(this, SettingLoadItemActivity.class);
		startActivityForResult(intent, 8);
		overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
	}

	/**
	 * The edit box is made focusable again, because the focus-loss handler turns focusability off
	 * after each commit, and then the soft keyboard is shown.
	 */
	private void activeEditText(EditText priceEdit) {
		priceEdit.setFocusable(true);
		priceEdit.setFocusableInTouchMode(true);
		priceEdit.requestFocus();
		m_Imm.showSoftInput(priceEdit, 0);
	}

	@Override
	public void onBackPressed() {
		// Without an SD card, back does nothing but show a toast, so nothing is saved and the
		// activity stays open.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		// Taking focus away from a row's edit box fires its focus-loss handler, which commits the
		// typed price before save() runs.
		m_BlockActionLayout.requestFocus();
		save();
		// Result 23 is returned to the activity that started this one.
		setResult(23);
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	private void initKindMenu() {
		// The popup is 300dp wide, matches the parent's height and is shown at the end edge.
		final int viewWidth = UIUtils.dip2px(this, 300);
		View view = LayoutInflater.from(this).inflate(R.layout.pop_dish_kind, null);
		// m_CategoryListView is assigned before initDishKindData, which sets its adapter and click
		// listener.
		m_CategoryListView = (ListView) view.findViewById(R.id.dish_kind_list);
		initDishKindData();

		final PopupWindow popupWindow = new PopupWindow(view, viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimStyle3);
		popupWindow.showAtLocation(m_DishKindBtn, Gravity.END, 0, 0);

		Button breakBtn = (Button) view.findViewById(R.id.dish_kind_break);
		breakBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	class DishSupplySetAdapter extends BaseAdapter {

		/**
		 * Position of the row whose price box last lost focus; getView inflates a new view for
		 * that position instead of reusing convertView.
		 */
		int m_LastFocusedPos = -1;

		@Override
		public int getCount() {
			return m_FilteredDishList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed only by position into m_FilteredDishList, so getItem and
			// getItemId are not used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled views are reused except at m_LastFocusedPos, which always gets a fresh
			// layout.
			if (null == convertView || position == m_LastFocusedPos) {
				convertView = LayoutInflater.from(SettingDishSupplyActivity.this).inflate(R.layout.activity_setting_dish_item, parent, false);
			}
			ImageView iv_supply_item = (ImageView) convertView.findViewById(R.id.iv_supply_item);
			TextView tv_supply_item = (TextView) convertView.findViewById(R.id.supply_name_text);
			TextView tv_supply_price = (TextView) convertView.findViewById(R.id.supply_price_text);
			CheckBox chk_supply_set = (CheckBox) convertView.findViewById(R.id.chk_supply_set);
			CheckBox chk_supply_visible = (CheckBox) convertView.findViewById(R.id.supply_visible_checkbox);

			final JDDD_Dish dish = m_FilteredDishList.get(position);

			FileUtils.loadThumbnailImage(iv_supply_item, m_Dir + dish.getThumbnailName());
			tv_supply_item.setText(dish.getDisplayName());
			tv_supply_price.setText(StrUtils.getPriceString(dish.getPrice(), false));

			chk_supply_set.setChecked(dish.isAvailable());
			chk_supply_set.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// setChecked during binding runs before the new listener is set, so a recycled
					// view's old listener, still bound to another dish, fires too; the isPressed
					// check lets only a real touch change a dish.
					if (!buttonView.isPressed()) {
						return;
					}
					setAvailable(dish.getID(), isChecked);
				}
			});

			chk_supply_visible.setChecked(!dish.isHidden());
			chk_supply_visible.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!buttonView.isPressed()) {
						return;
					}
					setVisible(dish.getID(), isChecked);
				}
			});

			final EditText editText = (EditText) convertView.findViewById(R.id.supply_price_edit);
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.supply_price_set_checkbox);
			final TextView tvDiscountPrice = (TextView) convertView.findViewById(R.id.supply_price_final);
			// a discount price of -1 means no discount price is set
			if (dish.getDiscountPrice() == -1.0F) {
				editText.setVisibility(View.INVISIBLE);
				editText.setText("");
				tvDiscountPrice.setVisibility(View.VISIBLE);
				tvDiscountPrice.setText(getResources().getString(R.string.setting_dish_no_supply));
			} else {
				tvDiscountPrice.setVisibility(View.INVISIBLE);
				editText.setVisibility(View.VISIBLE);
				editText.setText("");
				editText.append(StrUtils.normalizePrice(dish.getDiscountPrice()));
			}

			// The price checkbox shows whether a discount price is set, using the same -1 rule as
			// above.
			checkBox.setChecked(!(dish.getDiscountPrice() == -1.0F));
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!buttonView.isPressed()) {
						return;
					}
					// Checking the box only opens an empty edit box and focuses it, and the price
					// is stored later when the box loses focus; unchecking clears the discount to
					// -1 at once.
					if (isChecked) {
						if (dish.getDiscountPrice() == -1.0F) {
							editText.setText("");
						}
						editText.setVisibility(View.VISIBLE);
						tvDiscountPrice.setVisibility(View.INVISIBLE);
						activeEditText(editText);
					} else {
						editText.setVisibility(View.INVISIBLE);
						tvDiscountPrice.setVisibility(View.VISIBLE);
						setDiscountPrice(dish.getID(), -1.0F);
						if (m_Imm.isActive()) {
							m_Imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						}
					}
				}
			});

			editText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						// The commit parses the typed text: "" or "." gives -1; "12.5" is parsed,
						// passed through normalizePrice and parsed again; "-3" becomes -1 because
						// it is negative; text that fails to parse also gives -1.
						m_LastFocusedPos = position;
						String inputStr = editText.getText().toString();
						float value;
						try {
							if ("".equals(inputStr) || ".".equals(inputStr)) {
								value = -1.0F;
							} else {
								value = Float.parseFloat(StrUtils.normalizePrice(Float.parseFloat(inputStr), true));
							}
						} catch (Exception e) {
							e.printStackTrace();
							value = -1.0F;
						}
						if (value < 0) {
							value = -1.0F;
						}
						setDiscountPrice(dish.getID(), value);
						// The checkbox is synced to the stored value, so a rejected entry leaves
						// it unchecked.
						checkBox.setChecked(!(dish.getDiscountPrice() == -1.0F));
						// The whole list is redrawn so the row shows either the stored price or
						// the no-supply text.
						m_DishSupplySetAdapter.notifyDataSetChanged();

						if (m_Imm.isActive()) {
							m_Imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
						}
						// Focusability is turned off again so that touching the box goes through
						// its click listener and activeEditText.
						editText.setFocusable(false);
						editText.setFocusableInTouchMode(false);
						m_BlockActionLayout.setVisibility(View.INVISIBLE);
					} else {
						// m_BlockActionLayout is visible only while a price box has focus.
						m_BlockActionLayout.setVisibility(View.VISIBLE);
					}
				}
			});

			editText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					activeEditText(editText);
				}
			});

			editText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The Done key moves focus to m_BlockActionLayout, which triggers the
					// focus-loss commit; returning false leaves the event to the default handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						m_BlockActionLayout.requestFocus();
					}
					return false;
				}
			});

			return convertView;
		}
	}

	/**
	 * Ignores IDs that getDish cannot resolve; otherwise it updates the shared dish object and
	 * marks the data unsaved.
	 */
	private void setAvailable(int dish_id, boolean isAvailable) {
		JDDD_Dish dish = getDish(dish_id);
		if (null == dish) {
			return;
		}
		dish.setAvailable(isAvailable);

		m_IsSaved = false;
	}

	/**
	 * -1 is the value the rows read as "no discount price".
	 */
	private void setDiscountPrice(int dish_id, float discountPrice) {
		JDDD_Dish dish = getDish(dish_id);
		if (null == dish) {
			return;
		}
		dish.setDiscountPrice(discountPrice);

		m_IsSaved = false;
	}

	/**
	 * Visibility is stored inverted, as the dish's hidden flag.
	 */
	private void setVisible(int dish_id, boolean isVisible) {
		JDDD_Dish dish = getDish(dish_id);
		if (null == dish) {
			return;
		}
		dish.setHidden(!isVisible);

		m_IsSaved = false;
	}

	private JDDD_Dish getDish(int dish_id) {
		// The index comes from the map built in initData; the range check returns null when it
		// falls outside the current m_DishList, which onActivityResult can replace.
		int idx = DishIdxMap.get(dish_id);
		if (idx < 0 || idx >= m_DishList.size()) {
			return null;
		}

		return m_DishList.get(idx);
	}

	/**
	 * Writes the whole m_DishList, not the filtered view, as a map keyed by the dish ID as a
	 * string; a later dish with the same ID replaces an earlier one.
	 */
	private void save() {
		if (m_IsSaved) {
			return;
		}

		Map<String, DishSupplyObj> map = new HashMap<String, DishSupplyObj>();
		for (JDDD_Dish dish : m_DishList) {
			map.put(Integer.toString(dish.getID()), new DishSupplyObj(dish));
		}
		// With no dishes, nothing is written and m_IsSaved stays false.
		if (map.size() == 0) {
			return;
		}

		FileUtils.saveDishSupplyObjMap(map);

		m_IsSaved = true;
	}

	/**
	 * Reads every stored settings group and finds one with the same name; if there is one and
	 * overwrite is false, it asks first, and the confirm choice calls this method again with
	 * overwrite true.
	 */
	private void saveSetting(final String fileName, boolean overwrite) {
		List<SettingsGroup<DishSupplyObj>> groups = FileUtils.readDishSettings();
		SettingsGroup<DishSupplyObj> existingGroup = null;
		for (SettingsGroup<DishSupplyObj> group : groups) {
			if (fileName.equals(group.getM_Name())) {
				existingGroup = group;
				break;
			}
		}
		if (null != existingGroup && !overwrite) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.prompt_file_overwrite_title);
			builder.setCancelable(false);
			// The positive button is labeled cancel and only closes the dialog, while the negative
			// button, labeled confirm, overwrites.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveSetting(fileName, true);
				}
			});
			builder.create().show();
			return;
		}

		String createDate = DateUtils.getTime(Calendar.getInstance().getTime());

		Map<String, DishSupplyObj> map = new HashMap<String, DishSupplyObj>();
		for (JDDD_Dish dish : m_DishList) {
			map.put(Integer.toString(dish.getID()), new DishSupplyObj(dish));
		}
		// An empty dish list ends here with no toast and no write.
		if (map.size() == 0) {
			return;
		}

		SettingsGroup<DishSupplyObj> settingsGroup = new SettingsGroup<DishSupplyObj>();
		settingsGroup.setM_SettingsMap(map);
		settingsGroup.setM_Name(fileName);
		settingsGroup.setM_CreatedTime(createDate);
		// The old group with this name is removed so that the list holds one group per name before
		// sorting.
		if (null != existingGroup) {
			groups.remove(existingGroup);
		}
		groups.add(settingsGroup);
		Collections.sort(groups);

		// Every group is written back and the result is reported by toast; m_IsSaved is not
		// changed, since this snapshot is separate from the supply file written by save().
		if (FileUtils.saveDishSettings(groups)) {
			UIUtils.showToast(this, R.string.prompt_file_save_success);
		} else {
			UIUtils.showToast(this, R.string.prompt_file_save_failure);
		}
	}
}
