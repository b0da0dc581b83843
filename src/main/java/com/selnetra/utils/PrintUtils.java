/*
 * Turns an order, or an order-change log, into printed tickets and sends them one line at a time
 * to a Wi-Fi receipt printer through WifiPrintDriver. printTicket picks between the full order and
 * the log's items, drops dishes in non-printable categories and wraps the inputs in a
 * PrintContent. It then prints either one cut ticket per dish, an 80 mm layout (mode 1) or a 58 mm
 * layout. Each layout opens a driver job and prints the optional header image, header, item rows
 * and optional totals, then the footer feeds and cuts the paper. Font, bold, underline and
 * alignment stay set in the driver across lines, so every change is followed by a reset. Each line
 * is sent at once, and a failed send throws PrintException, which abandons the rest of the ticket.
 */
package com.selnetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.RT_Printer.WIFI.WifiPrintDriver;
import com.selnetra.JDDD.R;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.JDDD_Surcharge;
import com.selnetra.bean.KWObj;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.constant.ConstantsValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PrintUtils {
	/**
	 * Checked exception thrown whenever WifiPrintDriver.execute reports failure; the message names
	 * the step or the text that failed.
	 */
	public static class PrintException extends Exception {
		public PrintException(String message) {
			super(message);
		}
	}

	/**
	 * Font-size codes passed straight to WifiPrintDriver.setFontEnlarge; the doc on setFontEnlarge
	 * lists the encodings.
	 */
	private static final byte PRINTER_STRING_ENLARGE_NORMAL = 0;
	private static final byte PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT = 0x01;
	private static final byte PRINTER_STRING_ENLARGE_DOUBLE = 0x11;
	private static final byte PRINTER_STRING_ENLARGE_TRIPLE = 0x22;

	/**
	 * Alignment codes for WifiPrintDriver.setAlignMode; a setting stays in force for later lines,
	 * so centered blocks are followed by a return to left alignment.
	 */
	private static final byte PRINTER_LEFT_ALIGNED = 0;
	private static final byte PRINTER_CENTER_ALIGNED = 1;
	private static final byte PRINTER_RIGHT_ALIGNED = 2;

	private static final byte DEFAULT_Y_MOVEMENT_UNIT = -56;  //算一行走纸的1/4,每次变更这个值都要改lineSpace值
	private static final byte DEFAULT_LINE_SPACE = 45;  //两倍高字体未占4的最低行距
	/**
	 * printImage sets this spacing for the image's line feed, so callers set the ticket spacing
	 * again after an image (the layouts right after the header image, printFooter after the footer
	 * image).
	 */
	private static final byte IMAGE_LINE_SPACE = 12;
	private static final byte LARGER_LINE_SPACE = 60;  //两倍高字体占两个单位最低行距

	/**
	 * Print columns per line on 58 mm and 80 mm paper. The item-row field widths add up to these:
	 * 80 mm with prices 22+4+11+11 = 48, 58 mm with prices 18+4+10 = 32, and without prices 40+8 =
	 * 48 and 24+8 = 32.
	 */
	private static final int LINE_LEN_58 = 32;
	private static final int LINE_LEN_80 = 48;
	private static final int LEN_FIELD_NAME_58 = 18;
	private static final int LEN_FIELD_NAME_80 = 22;
	private static final int LEN_FIELD_NUMBER = 4;
	private static final int LEN_FIELD_PRICE_58 = 10;
	private static final int LEN_FIELD_NUM_NO_PRICE = 8;
	private static final int LEN_FIELD_PRICE_80 = 11;

	/**
	 * Holds one print job's inputs; most getters read from the log when m_IsPrintChangesOnly is
	 * set and from the order otherwise, falling back to "", 0 or -1 when that source is null.
	 */
	private static class PrintContent {
		Context m_Context;
		/**
		 * Set by printTicket; decides whether the table, time, order id, remark and totals come
		 * from m_Log or from m_Order.
		 */
		boolean m_IsPrintChangesOnly;
		JDDD_Order m_Order;
		OrderChangeLog m_Log;
		List<JDDD_Dish> m_DishList;
		PrinterSetting m_Setting;
		boolean m_IsPrintAll; //总的是否将所有点单都打印

		/**
		 * Filled lazily by getHeaderImage and getFooterImage, so the repeated calls in the layouts
		 * decode each file once.
		 */
		private Bitmap m_HeaderImage;
		private Bitmap m_FooterImage;

		PrintContent(Context context, boolean isPrintChangesOnly, boolean isPrintAll,
		             JDDD_Order order, OrderChangeLog log, List<JDDD_Dish> dishList, PrinterSetting setting) {
			m_Context = context;
			m_IsPrintChangesOnly = isPrintChangesOnly;
			m_Order = order;
			m_Log = log;
			m_DishList = dishList;
			m_Setting = setting;
			m_IsPrintAll = isPrintAll;

			m_HeaderImage = m_FooterImage = null;
		}

		private List<? extends JDDD_Dish> getDishList() {
			return m_DishList;
		}

		private String getTableCode() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getTableId(); }
			} else {
				if (m_Order != null) { return m_Order.getTableCode(); }
			}
			return "";
		}

		private String getTime() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getLocalLogTime(); }
			} else {
				if (m_Order != null) { return m_Order.getOrderTime(); }
			}
			return "";
		}

		private String getOrderId() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getOrderNum(); }
			} else {
				if (m_Order != null) { return m_Order.getID(); }
			}
			return "";
		}

		private String getRemarks() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getRemarks(); }
			} else {
				if (m_Order != null) { return m_Order.getRemark(); }
			}
			return "";
		}

		private float getTotalPrice() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getTotalPriceDiff(); }
			} else {
				if (m_Order != null) { return m_Order.getTotalPrice(); }
			}
			return 0;
		}

		/**
		 * The -1 fallback is the no-discount value that makes printTotal skip the after-discount
		 * line.
		 */
		private float getDiscountPrice() {
			if (m_IsPrintChangesOnly) {
				if (m_Log != null) { return m_Log.getDiscountPrice(); }
			} else {
				if (m_Order != null) { return m_Order.getDiscountPrice(); }
			}
			return -1;  //-1 表示无折扣
		}

		/**
		 * Payment values always come from the order, even on change-only tickets; with no order
		 * they read as 0 and unpaid, so printTotal prints no payment lines.
		 */
		private float getTxnPrice() {
			if (m_Order != null) { return m_Order.getTxnPrice(); }
			return 0;
		}

		private float getPayAmount() {
			if (m_Order != null) { return m_Order.getPayAmount(); }
			return 0;
		}

		private boolean isPaid() {
			if (m_Order != null) { return m_Order.isPaid(); }
			return false;
		}

		/**
		 * A non-empty list switches printTotal to the subtotal, surcharge lines and final total
		 * layout.
		 */
		private boolean hasSurcharge() {
			if (m_Order != null) { return !m_Order.getSurchargeList().isEmpty(); }
			return false;
		}

		/**
		 * Returns an empty list without an order, so the loops in printTotal simply run zero
		 * times.
		 */
		private List<JDDD_Surcharge> getSurchargeList() {
			if (m_Order != null) { return m_Order.getSurchargeList(); }
			else { return new ArrayList<>(); }
		}

		private String getPayTypeName() {
			if (m_Order != null) { return m_Order.getPayTypeName(); }
			return "";
		}

		/**
		 * Decodes the configured header file sampled to the printer image width, then scales it.
		 * Only a non-null result is cached, so with the setting off or a failed decode this
		 * returns null and the layouts skip the image.
		 */
		private Bitmap getHeaderImage() {
			if (m_HeaderImage == null && m_Setting.isPrintHeaderImage()) {
				m_HeaderImage = ImageUtils.decodeSampledBitmapFromFile(ConstantsValue.IMAGE_PRINTER_HEADER, m_Setting.getImageWidth(), 0);
				m_HeaderImage = resizedBitmap(m_HeaderImage, m_Setting.getHeaderImageSizeScale());
			}
			return m_HeaderImage;
		}

		private Bitmap getFooterImage() {
			if (m_FooterImage == null && m_Setting.isPrintFooterImage()) {
				m_FooterImage = ImageUtils.decodeSampledBitmapFromFile(ConstantsValue.IMAGE_PRINTER_FOOTER, m_Setting.getImageWidth(), 0);
				m_FooterImage = resizedBitmap(m_FooterImage, m_Setting.getFooterImageSizeScale());
			}
			return m_FooterImage;
		}

		/**
		 * Scales the bitmap to percent of the configured image width, keeping its aspect ratio,
		 * with the height rounded down to a multiple of 24 because draw2PxPoint emits 24-row
		 * bands. Example: width 384 at 50% is 192; a 400x300 bitmap has ratio 0.75, so height 144
		 * (already a multiple of 24) and width back to 192.
		 */
		private Bitmap resizedBitmap(Bitmap bitmap, int percent) {
			if (bitmap == null) { return null; }
			float widthF = (m_Setting.getImageWidth() * percent) * 0.01f;
			float sizeRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
			int heightInt = (int) (widthF * sizeRatio + 0.5f);
			// Rounds down, e.g. 150 becomes 144; the width below is then recomputed from the
			// rounded height so the ratio is kept.
			heightInt = heightInt - heightInt % 24;
			return ImageUtils.resizeBitmap(bitmap, (int) (heightInt / sizeRatio + 0.5f), heightInt);
		}
	}  //class

	/******************************************************
	 * 依据DishLog内已筛选好的内容，生成打印数据
	 *******************************************************/
	public static void printTicket(Context context, JDDD_Order order, OrderChangeLog log, PrinterSetting setting) throws PrintException {
		// Returns silently, with nothing printed, when there is no input, when the printer setting
		// is missing or off, or when filtering leaves no dish.
		if (order == null && log == null) { return; }
		if (setting == null || !setting.isOn()) { return; }

		boolean isPrintChangesOnly = false;
		// A missing order forces change-only printing; the first check then guarantees log is
		// non-null. With an order present, isPrintChangesOnly decides from the log action and the
		// auto-summary settings.
		if (order == null || isPrintChangesOnly(log, setting)) { isPrintChangesOnly = true; }

		// Change-only tickets list the log's dishes; otherwise the order's full dish list is used.
		List<? extends JDDD_Dish> dishList = isPrintChangesOnly ? log.getDishList() : order.getDishList();
		List<JDDD_Dish> printableDishList = getPrintableDishList(dishList, setting);
		if (printableDishList.size() == 0) { return; }

		// m_IsPrintAll is true only when category filtering removed no dish.
		PrintContent content = new PrintContent(context, isPrintChangesOnly, printableDishList.size() == dishList.size(), order, log, printableDishList, setting);

		// Mode 1 selects the 80 mm layout; every other mode uses 58 mm.
		if (!isOneSheetPerItem(content)) {
			if (setting.getMode() == 1) { print80Ticket(content); }
			else { print58Ticket(content); }
		} else { printDividingItemWithData(content); }
	}

	/**
	 * True only when the setting is on and either there is no log, or an APPEND or UPDATE log is
	 * not configured to print a full order summary; MERGE, DELETE and other actions always get one
	 * combined ticket.
	 */
	private static boolean isOneSheetPerItem(PrintContent content) {
		if (!content.m_Setting.isOneSheetPerItem()) { return false; }
		if (content.m_Log == null) { return true; }
		if (content.m_Log.getAction() == OrderChangeLog.LogAction.APPEND) { return !content.m_Setting.isAutoPrintAddOnOrderSummary(); }
		if (content.m_Log.getAction() == OrderChangeLog.LogAction.UPDATE) { return !content.m_Setting.isAutoPrintUpdatedOrderSummary(); }
		return false;
	}

	/***
	 * 打印小票(80mm)
	 ***/
	private static void print80Ticket(PrintContent content) throws PrintException {
		// Prints a complete 80 mm ticket in one driver job: header image, header, column titles,
		// item rows with tastes, an omission marker, optional totals, then the footer, which feeds
		// and cuts.
		Context context = content.m_Context;
		PrinterSetting setting = content.m_Setting;
		List<? extends JDDD_Dish> list = content.getDishList();
		if (list == null) { return; }
		boolean isSavingMode = setting.isSavingMode();
		boolean isPrintTotal = setting.isPrintTotal();
		boolean isLargeItem = setting.isEnlargeItemRow();

		int printCount = list.size();
		// With no connection this returns without printing and without throwing.
		if (WifiPrintDriver.isNoConnection()) { return; }

		//超过最小行距之后,每少1行,行距增大3wqq;算一行走纸的1/4, 0.5*4*3=6
		int lineSpace = setting.isLargerLineSpacing() ? LARGER_LINE_SPACE : DEFAULT_LINE_SPACE;
		if (!isSavingMode && printCount <= 10) {  //为减少打印期间的卡顿现象（第一次点打印时,缓存打印下来也很快)
			// Example: 4 items give 45 + 6*3 = 63, and 10 items give 45. This replaces the larger
			// spacing chosen above. The list is never empty here, so the largest value is 72,
			// which fits the byte cast.
			lineSpace = DEFAULT_LINE_SPACE + (10 - printCount) * 3;
		}

		final String dividerLine80 = context.getResources().getString(R.string.print_ticket_divider_80mm);
		String item80mm = context.getResources().getString(R.string.print_ticket_header_80mm);
		if (!setting.isPrintItemPrice()) {
			item80mm = context.getResources().getString(R.string.print_ticket_header_80mm_no_price);
		}

		// Starts the driver job; everything up to the cut in printFooter belongs to it.
		WifiPrintDriver.begin();

		if (content.getHeaderImage() != null) {
			printImage(content.getHeaderImage(), setting);
		}
		// Set after the header image because printImage leaves IMAGE_LINE_SPACE in force.
		setLineSpacing(setting, (byte) lineSpace);
		printHeader(content);
		printText(dividerLine80);
		printText(item80mm);

		// Double height stays on for all item rows and tastes until the reset after the loop.
		if (isLargeItem) {
			setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
		}

		for (JDDD_Dish dishOrder : list) {
			String itemString = "";
			// A count of zero marks a cancelled dish; its rows are framed by centered cancel
			// banners above and below.
			boolean isCanceledItem = dishOrder.getCount() == 0;
			if (isCanceledItem) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				printText(context.getString(R.string.print_item_cancelled_80mm));
				setAlignment(PRINTER_LEFT_ALIGNED);
			}

			String dishName = dishOrder.getDisplayName();
			// Log dishes show getVariation, other dishes their count; the same number drives the
			// row total below.
			int num = dishOrder instanceof OrderChangeLog.Dish ? ((OrderChangeLog.Dish) dishOrder).getVariation() : dishOrder.getCount();
			String nameFromGlobal = "";

			if (setting.isPrintItemPrice()) {
				// A name wider than the 22-column field is printed on its own line first, and the
				// row's name field is left blank so the numeric columns stay aligned.
				if (StrUtils.getStrPrintLen(dishName) > LEN_FIELD_NAME_80) { printText(dishName); } else { nameFromGlobal = dishName; }
				float tempUnit = dishOrder.getSubtotalPrice();
				String unitPrice = StrUtils.normalizePrice(tempUnit, true);
				// Row total is the unit subtotal times the shown quantity, e.g. 12.50 x 2 = 25.00.
				String totalPice = StrUtils.normalizePrice(tempUnit * num, true);
				String num80mm = String.valueOf(num);
				itemString = getNewStr(nameFromGlobal, LEN_FIELD_NAME_80, 0);
				itemString += getNewStr(num80mm, LEN_FIELD_NUMBER, 1);
				itemString += getNewStr(unitPrice, LEN_FIELD_PRICE_80, 1);
				itemString += getNewStr(totalPice, LEN_FIELD_PRICE_80, 1);
			} else {
				// 40 columns for the name plus 8 for the quantity fill the 48-column line.
				int lenMax = 22 * 2 - LEN_FIELD_NUMBER;  //算最长可多占用名字的位,不考虑价格位了
				if (StrUtils.getStrPrintLen(dishName) > lenMax) { printText(dishName); } else { nameFromGlobal = dishName; }
				itemString = getNewStr(nameFromGlobal, lenMax, 0);
				String num80mm = String.valueOf(num);
				itemString += getNewStr(num80mm, 8, 1);
			}

			printText(itemString);
			// Underline is on only while tastes print, so the item row itself is not underlined.
			setUnderlineEnabled(true);
			if (dishOrder.getTasteList() != null && dishOrder.getTasteList().size() != 0) {
				printTaste(dishOrder.getTasteList(), setting, LINE_LEN_80);
			}
			setUnderlineEnabled(false);

			if (isCanceledItem) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				printText(context.getString(R.string.print_item_cancelled_divider_80mm));
				setAlignment(PRINTER_LEFT_ALIGNED);
			}
		}

		// Normal size is restored before the totals; when filtering dropped dishes, a centered
		// "..." marks that the list is incomplete.
		setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
		if (!content.m_IsPrintAll) {
			setAlignment(PRINTER_CENTER_ALIGNED);
			printText("");
			printText("...");
			printText("");
		}
		// printFooter, called after this, prints remark and footer, then feeds and cuts, which
		// ends the job.
		if (isPrintTotal) { printText(dividerLine80); printTotal(content); }

		//尾部语及走纸
		printFooter(content, (byte) lineSpace);
	}

	/***
	 * 打印小票(58mm)
	 ***/
	private static void print58Ticket(PrintContent content) throws PrintException {
		// Same flow as print80Ticket. With prices, the rows hold only name, quantity and unit
		// price (18+4+10 = 32 columns), with no row total.
		Context context = content.m_Context;
		PrinterSetting setting = content.m_Setting;
		List<? extends JDDD_Dish> list = content.getDishList();
		if (list == null) { return; }
		boolean isSavingMode = setting.isSavingMode();
		boolean isPrintTotal = setting.isPrintTotal();
		boolean isLargeItem = setting.isEnlargeItemRow();

		int printCount = list.size();
		if (WifiPrintDriver.isNoConnection()) { return; }

		//超过最小行距之后,每少1行,行距增大3wqq;算一行走纸的1/4, 0.5*4*3=6
		int lineSpace = setting.isLargerLineSpacing() ? LARGER_LINE_SPACE : DEFAULT_LINE_SPACE;
		if (!isSavingMode && printCount <= 10) {  //为减少打印期间的卡顿现象（第一次点打印时,缓存打印下来也很快)
			lineSpace = DEFAULT_LINE_SPACE + (10 - printCount) * 3;
		}

		final String dividerLine58 = context.getResources().getString(R.string.print_ticket_divider_58mm);
		String item58mm = context.getResources().getString(R.string.print_ticket_header_58mm);
		if (!setting.isPrintItemPrice()) {
			item58mm = context.getResources().getString(R.string.print_ticket_header_58mm_no_price);
		}

		WifiPrintDriver.begin();

		if (content.getHeaderImage() != null) {
			printImage(content.getHeaderImage(), setting);
		}
		setLineSpacing(setting, (byte) lineSpace);
		printHeader(content);
		printText(dividerLine58);
		printText(item58mm);

		if (isLargeItem) {
			setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
		}

		for (JDDD_Dish dishOrder : list) {
			String itemString = "";
			boolean isCanceledItem = dishOrder.getCount() == 0;

			if (isCanceledItem) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				printText(context.getString(R.string.print_item_cancelled_58mm));
				setAlignment(PRINTER_LEFT_ALIGNED);
			}

			String dishName = dishOrder.getDisplayName();
			int num = dishOrder instanceof OrderChangeLog.Dish ? ((OrderChangeLog.Dish) dishOrder).getVariation() : dishOrder.getCount();
			String numTemp = num + "";
			String nameFromGlobal = "";

			if (setting.isPrintItemPrice()) {
				if (StrUtils.getStrPrintLen(dishName) > LEN_FIELD_NAME_58) { printText(dishName); } else { nameFromGlobal = dishName; }
				float tempUnit = dishOrder.getSubtotalPrice();
				// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale,
				// e.g. 12.5 prints as "12.50".
				String unitPrice = String.format(Locale.ENGLISH, "%.2f", tempUnit);
				itemString = getNewStr(nameFromGlobal, LEN_FIELD_NAME_58, 0);
				itemString += getNewStr(numTemp, LEN_FIELD_NUMBER, 1);
				itemString += getNewStr(unitPrice, LEN_FIELD_PRICE_58, 1);
			} else {
				// 24 columns for the name plus 8 for the quantity fill the 32-column line.
				int lenMax = 24;  //算最长可多占用名字的位,不考虑价格位了
				if (StrUtils.getStrPrintLen(dishName) > lenMax) { printText(dishName); } else { nameFromGlobal = dishName; }
				itemString = getNewStr(nameFromGlobal, lenMax, 0);
				itemString += getNewStr(numTemp, LEN_FIELD_NUM_NO_PRICE, 1);
			}

			printText(itemString);
			setUnderlineEnabled(true);
			if (dishOrder.getTasteList() != null && dishOrder.getTasteList().size() != 0) {
				printTaste(dishOrder.getTasteList(), setting, LINE_LEN_58);
			}
			setUnderlineEnabled(false);

			if (isCanceledItem) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				printText(context.getString(R.string.print_item_cancelled_divider_58mm));
				setAlignment(PRINTER_LEFT_ALIGNED);
			}
		}

		setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
		if (!content.m_IsPrintAll) {
			setAlignment(PRINTER_CENTER_ALIGNED);
			printText("");
			printText("...");
			printText("");
		}
		if (isPrintTotal) { printText(dividerLine58); printTotal(content); }

		//尾部语及走纸
		printFooter(content, (byte) lineSpace);
	}

	/**
	 * Joins a dish's taste entries into one text block sent with a single printText call: one
	 * entry per row, smart wrapping, or plain comma separation. The list must be non-empty because
	 * entry 0 is read first; callers check this.
	 */
	private static void printTaste(List<KWObj> list, PrinterSetting setting, int lineMaxLen) throws PrintException {
		StringBuilder sb = new StringBuilder(list.get(0).toString());

		// The modulo keeps only the part of the first entry that lands on its last printed line.
		int lineCharUsed = StrUtils.getStrPrintLen(sb.toString()) % lineMaxLen;
		int listSize = list.size();
		for (int i = 1; i < listSize; i++) {
			String taste = list.get(i).toString();
			if (setting.isOneTastePerRow()) {
				sb.append("\n");
				sb.append(taste);
			} else if (setting.isSmartTextWrapping()) {
				int tasteLen = StrUtils.getStrPrintLen(taste);
				if (i == listSize - 1) { tasteLen -= 2; }  //out of bounds offset
				// The 4 reserves the ", " before this entry and room for the one after it; the
				// last entry has nothing after it, so 2 was taken off its length. Example at 32
				// columns: 20 used plus an 8-wide middle entry gives 32, not over, so it stays and
				// used becomes 30. On a wrap the comma stays at the end of the old line.
				if (lineCharUsed + tasteLen + 4 > lineMaxLen) { sb.append(", ").append("\n").append(taste); lineCharUsed = tasteLen % lineMaxLen; }
				else { sb.append(", ").append(taste); lineCharUsed += tasteLen + 2; }
			} else {
				sb.append(", ");
				sb.append(taste);
			}
		}

		printText(sb.toString());
	}

	/**
	 * Prints the shop name (bold, double size when enabled), the optional header text and the
	 * action banner. It then prints table, time and order number, either as "label value" lines or
	 * spread across the line by printLeftRightAlignedString.
	 */
	private static void printHeader(PrintContent content) throws PrintException {
		PrinterSetting setting = content.m_Setting;
		Context context = content.m_Context;
		int lineMaxLength = setting.getMode() == 1 ? LINE_LEN_80 : LINE_LEN_58;
		boolean isEnlargedShopName = setting.isEnlargeShopName();
		boolean isEnlargedTableNum = setting.isEnlargeTableNum();
		boolean isLeftRightAligned = setting.isLeftRightAligned();
		String shopName = CommonUtils.getRestaurantName(); // 餐馆名称
		String header = setting.getHeader();

		setAlignment(PRINTER_CENTER_ALIGNED);
		if (isEnlargedShopName) {
			setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
		} else {
			setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
		}
		setBoldEnabled(true);
		printText(shopName);
		setBoldEnabled(false);
		setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);

		if (header.length() > 0) {
			printText(header);
		}

		String actionTitle = getActionTitle(content);
		if (actionTitle.length() > 0) {
			setAlignment(PRINTER_CENTER_ALIGNED);
			// 80 mm prints the banner at double width and height, 58 mm only at double height.
			if (setting.getMode() == 1) {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
			} else {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
			}
			setBoldEnabled(true);
			actionTitle = "** " + actionTitle + " **";
			printText(actionTitle);
			setBoldEnabled(false);
			setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
		}

		setAlignment(PRINTER_LEFT_ALIGNED);
		printText("");  //被加粗大之后补行空行

		if (!isLeftRightAligned) {
			String strTable = context.getResources().getString(R.string.print_table_no) + " " + content.getTableCode();
			String strTime = context.getResources().getString(R.string.print_time) + " " + content.getTime();
			String strOrderNumber = context.getResources().getString(R.string.print_order_no) + " " + content.getOrderId();
			if (isEnlargedTableNum) {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
				setBoldEnabled(true);
				printText(strTable);
				setBoldEnabled(false);
				setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
				printText("");  //被加粗大之后补行空行
			} else {
				printText(strTable);
			}

			printText(strTime);
			printText(strOrderNumber);
		} else {  //Left-right aligned
			if (isEnlargedTableNum) {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
				setBoldEnabled(true);
				// At double size each character takes two columns, so the line length is halved,
				// e.g. 24 on 80 mm paper.
				printLeftRightAlignedString(context.getResources().getString(R.string.print_table_no), content.getTableCode(), lineMaxLength / 2);
				setBoldEnabled(false);
				setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
				printText("");  //被加粗大之后补行空行
			} else {
				printLeftRightAlignedString(context.getResources().getString(R.string.print_table_no), content.getTableCode(), lineMaxLength);
			}
			printLeftRightAlignedString(context.getResources().getString(R.string.print_time), content.getTime(), lineMaxLength);
			printLeftRightAlignedString(context.getResources().getString(R.string.print_order_no), content.getOrderId(), lineMaxLength);
		}
	}

	/**
	 * Prints the optional remark, footer text and footer image, then feeds the paper and cuts,
	 * which ends the job started by the layout.
	 */
	private static void printFooter(PrintContent content, byte lineSpace) throws PrintException {
		PrinterSetting setting = content.m_Setting;
		Context context = content.m_Context;
		boolean isPrintRemark = setting.isPrintRemark();
		String footer = setting.getFooter();
		String dividerLine = context.getResources().getString(R.string.print_ticket_divider_58mm);
		if (setting.getMode() == 1) {
			dividerLine = context.getResources().getString(R.string.print_ticket_divider_80mm);
		}
		String remark = content.getRemarks();

		// The remark prints only when enabled and non-empty, after a blank line and a divider.
		if (isPrintRemark && remark != null && !remark.equals("")) {
			String strRemark = context.getResources().getString(R.string.print_remark) + " " + remark;
			setAlignment(PRINTER_LEFT_ALIGNED);
			printText(" ");
			printText(dividerLine);
			printText(strRemark);
		}

		if (footer.length() > 0) {
			setAlignment(PRINTER_CENTER_ALIGNED);
			printText(dividerLine);
			printText(footer);
		}

		if (content.getFooterImage() != null) {
			//空一行,让走纸
			printText("");
			printImage(content.getFooterImage(), setting);
			String footerImageDesc = setting.getFooterImageDesc();
			if (footerImageDesc.length() > 0) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				setLineSpacing(setting, lineSpace);
				printText(footerImageDesc);
			}
			// printImage left IMAGE_LINE_SPACE in force, so the ticket spacing is set again; the
			// description above needs it set before it prints.
			setLineSpacing(setting, lineSpace);
		}

		// Five line feeds, each executed on its own, move the printed text past the cutter before
		// cutPaper; any failed send throws.
		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printFooter()"); }
		WifiPrintDriver.clearData();

		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printFooter()"); }
		WifiPrintDriver.clearData();

		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printFooter()"); }
		WifiPrintDriver.clearData();

		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printFooter()"); }
		WifiPrintDriver.clearData();
		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printFooter()"); }
		WifiPrintDriver.clearData();

		cutPaper();
	}

	/**
	 * Prints the total block, right-aligned: total or subtotal, optional after-discount price,
	 * surcharges with the final total, and the paid amount with change.
	 */
	private static void printTotal(PrintContent content) throws PrintException {
		Context context = content.m_Context;
		PrinterSetting setting = content.m_Setting;
		String dividerLine = context.getResources().getString(R.string.print_ticket_divider_58mm);
		int lineMaxLen = LINE_LEN_58;
		if (setting.getMode() == 1) {
			dividerLine = context.getResources().getString(R.string.print_ticket_divider_80mm);
			lineMaxLen = LINE_LEN_80;
		}

		boolean hasSurcharge = content.hasSurcharge();
		// Change is the paid amount minus the transaction price, e.g. 50.00 paid on 43.20 gives
		// 6.80; unpaid orders use 0.
		float change = content.isPaid() ? content.getPayAmount() - content.getTxnPrice() : 0;

		String totalString = StrUtils.getPriceString(content.getTotalPrice(), false, true);
		String discountString = StrUtils.getPriceString(content.getDiscountPrice(), false, true);
		String txnString = StrUtils.getPriceString(content.getTxnPrice(), false, true);
		String payAmountString = StrUtils.getPriceString(content.getPayAmount(), false, true);
		String changeString = StrUtils.getPriceString(change, false, true);

		// pricesTextLength becomes the widest of all price strings, surcharges included, so
		// printPrice can pad every amount into one column.
		int pricesTextLength = getPricePrintLength(totalString);
		int len = getPricePrintLength(discountString);
		if (len > pricesTextLength) { pricesTextLength = len; }
		len = getPricePrintLength(txnString);
		if (len > pricesTextLength) { pricesTextLength = len; }
		len = getPricePrintLength(payAmountString);
		if (len > pricesTextLength) { pricesTextLength = len; }
		len = getPricePrintLength(changeString);
		if (len > pricesTextLength) { pricesTextLength = len; }

		for (JDDD_Surcharge surcharge : content.getSurchargeList()) {
			len = getPricePrintLength(StrUtils.getPriceString(surcharge.getAmount(), false, true));
			if (len > pricesTextLength) { pricesTextLength = len; }
		}

		String totalText = context.getResources().getString(R.string.print_total);
		// With surcharges the first line is a subtotal and is not bold; the bold total printed
		// later uses the transaction price.
		if (hasSurcharge) { totalText = context.getResources().getString(R.string.print_subtotal); }

		setAlignment(PRINTER_RIGHT_ALIGNED);
		if (setting.isEnlargeTotalPrice()) {
			setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
		}

		setBoldEnabled(!hasSurcharge);
		printPrice(totalText, totalString, setting, pricesTextLength, lineMaxLen);
		// -1 is PrintContent's no-discount value.
		if (content.getDiscountPrice() != -1) {
			printPrice(context.getResources().getString(R.string.print_after_discount), discountString, setting, pricesTextLength, lineMaxLen);
		}
		setBoldEnabled(false);
		setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);

		if (hasSurcharge) {
			for (JDDD_Surcharge surcharge : content.getSurchargeList()) {
				String amountString = StrUtils.getPriceString(surcharge.getAmount(), false, true);
				String surchargeName = surcharge.getName();
				float ratio = surcharge.getRatio();
				if (ratio < 0) {  // 如果比例小于0，则直接显示价格，不显示比例了
					surchargeName = surchargeName + ":";
				} else {  // 否则显示 name(ratio):
					String strRatio = StrUtils.normalizePrice(ratio);
					surchargeName = surchargeName + "(" + strRatio + "%):";
				}
				printPrice(surchargeName, amountString, setting, pricesTextLength, lineMaxLen);
			}
			printText(dividerLine);
			if (setting.isEnlargeTotalPrice()) {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
			}
			setBoldEnabled(true);
			printPrice(context.getResources().getString(R.string.print_total), txnString, setting, pricesTextLength, lineMaxLen);
			setBoldEnabled(false);
			setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
		}
		if (content.isPaid()) {
			setBoldEnabled(true);
			String payTypePaid = content.getPayTypeName() + " " + context.getResources().getString(R.string.print_paid);
			printPrice(payTypePaid, payAmountString, setting, pricesTextLength, lineMaxLen);
			setBoldEnabled(false);
			printPrice(context.getResources().getString(R.string.print_change), changeString, setting, pricesTextLength, lineMaxLen);
		}
	}

	/**
	 * In left-right mode the title and amount go to opposite line ends. Otherwise the line is the
	 * title, a space and the amount padded on the left to pricesTextLength, e.g. width 6 turns
	 * "8.00" into "  8.00". The driver is right-aligned at this point, so the amounts line up at
	 * the right margin.
	 */
	private static void printPrice(String priceTitle, String priceString, PrinterSetting setting, int pricesTextLength, int lineMaxLen) throws PrintException {
		if (setting.isLeftRightAligned()) {
			printLeftRightAlignedString(priceTitle, priceString, lineMaxLen);
		} else {
			String content = priceTitle + " " + getNewStr(priceString, pricesTextLength, 1);
			printText(content);
		}
	}

	/**
	 * Prints one cut ticket per dish, each with action banner, table, time, order number, the dish
	 * name at triple size, its tastes and its quantity. If remarks are enabled and present, one
	 * more ticket for the remark follows. There is no image, footer or total.
	 */
	private static void printDividingItemWithData(PrintContent content) throws PrintException {
		PrinterSetting setting = content.m_Setting;
		Context context = content.m_Context;
		List<? extends JDDD_Dish> list = content.getDishList();
		if (list == null) { return; }
		int mode = setting.getMode();
		boolean isPrintRemark = setting.isPrintRemark();
		boolean isEnlargedTableNum = setting.isEnlargeTableNum();
		int lineSpace = setting.isLargerLineSpacing() ? LARGER_LINE_SPACE : DEFAULT_LINE_SPACE;

		String actionTitle = getActionTitle(content);
		if (actionTitle.length() > 0) {
			actionTitle = "** " + actionTitle + " **";
		}
		String strTable = context.getResources().getString(R.string.print_table_no) + " " + content.getTableCode();
		String strTime = context.getResources().getString(R.string.print_time) + " " + content.getTime();
		String strOrderNumber = context.getResources().getString(R.string.print_order_no) + " " + content.getOrderId();
		String strRemark = context.getResources().getString(R.string.print_remark) + " " + content.getRemarks();

		String dividerLine58 = context.getResources().getString(R.string.print_ticket_divider_58mm);
		if (mode == 1) {
			dividerLine58 = context.getResources().getString(R.string.print_ticket_divider_80mm);
		}

		for (JDDD_Dish jdddDish : list) {
			String itemName = jdddDish.getDisplayName();
			int variation = jdddDish instanceof OrderChangeLog.Dish ? ((OrderChangeLog.Dish) jdddDish).getVariation() : jdddDish.getCount();
			String itemCount = String.valueOf(variation);

			// A negative variation shows the change and the resulting count, e.g. "-2 >>> x 3";
			// when the count is 0 or less, the cancelled text replaces the count.
			if (variation < 0) {
				int total = jdddDish.getCount();
				itemCount = total > 0 ? variation + " >>> x " + total : variation + " >>> x " + context.getString(R.string.order_change_log_item_cancelled);
			}

			// Each dish gets its own driver job, ended by five blank lines and the cut at the
			// bottom of the loop body.
			WifiPrintDriver.begin();

			//头部,打印桌号、时间等
			setLineSpacing(setting, (byte) lineSpace);
			if (actionTitle.length() > 0) {
				setAlignment(PRINTER_CENTER_ALIGNED);
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
				setBoldEnabled(true);
				printText(actionTitle);
				setBoldEnabled(false);
			}
			setAlignment(PRINTER_LEFT_ALIGNED);
			setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
			if (isEnlargedTableNum) {
				setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);
				printText(strTable);
				setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
				printText("");
			} else {
				printText(strTable);
			}
			printText(strTime);
			printText(strOrderNumber);
			printText(dividerLine58);

			//中间部分(菜名及口味)
			setFontEnlarge(PRINTER_STRING_ENLARGE_TRIPLE);
			printText(itemName);
			setFontEnlarge(PRINTER_STRING_ENLARGE_DOUBLE);

			setUnderlineEnabled(true);
			if (jdddDish.getTasteList() != null && jdddDish.getTasteList().size() != 0) {
				// Half the divider length is used because the tastes print at the double size set
				// just above.
				printTaste(jdddDish.getTasteList(), setting, dividerLine58.length() / 2);
			}
			setUnderlineEnabled(false);

			//底部,打印数量
			setAlignment(PRINTER_RIGHT_ALIGNED);
			itemCount = "x " + itemCount;
			printText(itemCount);

			//走纸后切纸
			printText("");
			printText("");
			printText("");
			printText("");
			printText("");
			cutPaper();
		}

		// Repeats table, time and order number above the remark, which prints at triple size and
		// is then fed and cut.
		if (isPrintRemark && content.getRemarks() != null && !content.getRemarks().equals("")) {
			setAlignment(PRINTER_LEFT_ALIGNED);
			setFontEnlarge(PRINTER_STRING_ENLARGE_NORMAL);
			printText(strTable);
			printText(strTime);
			printText(strOrderNumber);
			printText(dividerLine58);
			setFontEnlarge(PRINTER_STRING_ENLARGE_TRIPLE);
			printText(strRemark);

			//走纸后切纸
			printText("");
			printText("");
			printText("");
			printText("");
			printText("");
			cutPaper();
		}
	}

	/**
	 * Sends one line immediately: queue the text, add a line feed, execute. A failed execute
	 * throws with the text; clearData runs only after a successful send.
	 */
	private static void printText(String content) throws PrintException {
		WifiPrintDriver.importData(content);
		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printText:" + content); }
		WifiPrintDriver.clearData();
	}

	/**
	 * Pads with spaces so that the right text ends at the line end, e.g. on 32 columns "Table:"
	 * (6) and "12" (2) get 24 spaces between them. Widths are taken modulo the line, so only the
	 * last line of wrapped text counts. If both parts do not fit on one line, the padding pushes
	 * the right text to the end of the next line: 20 + 20 on 32 columns gives 24 spaces.
	 */
	private static void printLeftRightAlignedString(String left, String right, int lineLength) throws PrintException {
		int leftLen = StrUtils.getStrPrintLen(left) % lineLength;
		int rightLen = StrUtils.getStrPrintLen(right) % lineLength;
		int numberOfSpaces = lineLength - leftLen;
		if (leftLen + rightLen > lineLength) { numberOfSpaces += lineLength - rightLen; }
		else { numberOfSpaces -= rightLen; }

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numberOfSpaces; ++i) { sb.append(" "); }

		String text = left + sb + right;
		printText(text);
	}

	/**
	 * Centers the image, queues its raster bytes with a line feed at IMAGE_LINE_SPACE and sends
	 * them; the caller must then set the ticket spacing again.
	 */
	private static void printImage(Bitmap bmp, PrinterSetting setting) throws PrintException {
		if (bmp == null) { return; }

		setAlignment(PRINTER_CENTER_ALIGNED);
		byte[] printBuff = draw2PxPoint(bmp);
		WifiPrintDriver.importData(printBuff, printBuff.length);

		setLineSpacing(setting, IMAGE_LINE_SPACE);
		WifiPrintDriver.LF();
		if (!WifiPrintDriver.execute()) { throw new PrintException("printImage()"); }
		WifiPrintDriver.clearData();

	}

	/**
	 * Runs as its own driver job and does nothing, without throwing, when there is no connection.
	 */
	private static void cutPaper() throws PrintException {
		if (WifiPrintDriver.isNoConnection()) { return; }
		WifiPrintDriver.begin();
		WifiPrintDriver.cutPaper();
		if (!WifiPrintDriver.execute()) { throw new PrintException("cutPaper()"); }
		WifiPrintDriver.clearData();
	}

	/**
	 * Sets both the regular and the Chinese-character underline, so mixed text is underlined the
	 * same way.
	 */
	private static void setUnderlineEnabled(boolean enabled) {
		if (enabled) {
			WifiPrintDriver.setUnderline((byte) 1);
			WifiPrintDriver.setChineseUnderline((byte) 1);
		} else {
			WifiPrintDriver.setUnderline((byte) 0);
			WifiPrintDriver.setChineseUnderline((byte) 0);
		}
	}

	private static void setBoldEnabled(boolean enabled) {
		if (enabled) { WifiPrintDriver.setBold((byte) 1); }
		else { WifiPrintDriver.setBold((byte) 0); }
	}

	/**
	 * normal: 0
	 * doubleHeight: 0x01
	 * doubleWidth: 0x10
	 * doubleAll: 0x11
	 * tripleWidth: 0x20
	 * tripleAll: 0x22
	 */
	private static void setFontEnlarge(byte mode) {
		WifiPrintDriver.setFontEnlarge(mode);
	}

	private static void setAlignment(byte align) {
		WifiPrintDriver.setAlignMode(align);
	}

	//lineSpace应大于lineMin,判断是否为80mm打印机,并设置默认上下位移单位及两倍高字体下的最小行距
	private static void setLineSpacing(PrinterSetting setting, byte lineSpace) {
		// For modes 1 and 2 a fixed 4-byte command carrying DEFAULT_Y_MOVEMENT_UNIT is queued
		// before the spacing; per that constant's note, the spacing values depend on it.
		if (setting.getMode() == 1 || setting.getMode() == 2) {
			WifiPrintDriver.importData(new byte[]{0x1D, 0x50, 0x00, DEFAULT_Y_MOVEMENT_UNIT}, 4);
		}

		WifiPrintDriver.setLineSpacing(lineSpace);
	}

	/*****************************************************
	 * 按打印占位补齐空格或循环截取字符串
	 **********************************************/
	private static String getNewStr(String strSpace, int lengthMax, int position) {
		//position是算对齐方向的,0左对齐,1右对齐

		int strLenRaw = StrUtils.getStrPrintLen(strSpace);
		if (strLenRaw == lengthMax) { return strSpace; }  //正常情况下在调前已处理,英文非整字符时可能整个strSpace进来
		StringBuilder sb;
		int i;
		// Pads with spaces to lengthMax print columns: position 0 pads on the right
		// (left-aligned), any other value pads on the left, e.g. ("12", 4, 1) gives "  12".
		if (strLenRaw < lengthMax) {
			sb = new StringBuilder();
			for (i = 0; i < lengthMax - strLenRaw; i++) { sb.append(" "); }
			if (position == 0) { return strSpace + sb; }
			return sb + strSpace;
		}

		//超长时从尾部逐字截取,直到占位不超过lengthMax
		String strNewText = "";
		i = strSpace.length();
		int tmpNo27 = 0;
		boolean hasGotBreak = false;

		// The first iteration always exceeds lengthMax and sets tmpNo27, so the loop stops at the
		// longest prefix no wider than lengthMax, e.g. "ABCDEF" with 4 gives "ABCD". The result is
		// not padded, so a two-column character at the limit leaves it one column short.
		for (; i >= 0; i--) {
			String strTxt = strSpace.substring(0, i);

			int length = StrUtils.getStrPrintLen(strTxt);
			if (length > lengthMax) { tmpNo27 = i; }
			else if (length == lengthMax || tmpNo27 != 0) {
				strNewText = strTxt;
				hasGotBreak = true;
				break;
			}
		}
		if (!hasGotBreak) { strNewText += strSpace; }

		return strNewText;
	}

	/** 筛选出可打印的菜品(排除不打印的分类),按设置按名称排序 */
	private static List<JDDD_Dish> getPrintableDishList(List<? extends JDDD_Dish> dishes, PrinterSetting setting) {
		List<JDDD_Dish> newList = new ArrayList<>();
		Set<String> nonPrintableCategory = setting.getNonPrintableCategory();
		for (JDDD_Dish dish : dishes) {
			// Excluded categories are held as strings, so the numeric category id is converted
			// before the lookup.
			if (!nonPrintableCategory.contains(String.valueOf(dish.getCategoryID()))) {
				newList.add(dish);
			}
		}

		if (newList.size() > 1 && setting.isItemOrderByName()) {
			// Sorts by getName, not by the display name printed; Collections.sort is stable, so
			// equal names keep their order.
			Collections.sort(newList, (o1, o2) -> (o1.getName().compareTo(o2.getName())));
		}

		return newList;
	}

	/** 取价格字符串打印时占用的长度,部分货币符号多占1个字符位 */
	private static int getPricePrintLength(String priceString) {
		// Example: "€9.50" has length 5 and counts as 6.
		int length = priceString.length();
		String currencySymbol = CommonUtils.getCurrencySymbol();
		if (currencySymbol.equals("￥") ||  // 0xFFE5
				currencySymbol.equals("€") ||  // 欧元 0x20AC
				currencySymbol.equals("￡")) { length++; } // 0xFFE1
		return length;
	}

	/**
	 * Null log prints the full order. APPEND and UPDATE print only the changes unless the matching
	 * auto-summary setting is on. MERGE and DELETE print the full order, and any other action
	 * prints only the changes.
	 */
	private static boolean isPrintChangesOnly(OrderChangeLog log, PrinterSetting setting) {
		if (log == null) { return false; }
		if (log.getAction() == OrderChangeLog.LogAction.APPEND) { return !setting.isAutoPrintAddOnOrderSummary(); }
		else if (log.getAction() == OrderChangeLog.LogAction.UPDATE) { return !setting.isAutoPrintUpdatedOrderSummary(); }
		else if (log.getAction() == OrderChangeLog.LogAction.MERGE) { return false; }
		else if (log.getAction() == OrderChangeLog.LogAction.DELETE) { return false; }

		return true;
	}

	/**
	 * Builds the banner text: empty without a log or for any other action, and the cancelled-order
	 * text, with no number, for DELETE. Full-order prints get the summary text plus " #seq", and
	 * only when seq is above 0. Change-only prints name the action with its number, e.g. " #3".
	 */
	private static String getActionTitle(PrintContent content) {
		Context context = content.m_Context;
		OrderChangeLog log = content.m_Log;
		if (log == null) { return ""; }
		OrderChangeLog.LogAction logAction = log.getAction();
		if (!(logAction == OrderChangeLog.LogAction.DELETE || logAction == OrderChangeLog.LogAction.MERGE
				|| logAction == OrderChangeLog.LogAction.UPDATE || logAction == OrderChangeLog.LogAction.APPEND)) {
			return "";
		}
		if (logAction == OrderChangeLog.LogAction.DELETE) { return context.getString(R.string.order_change_log_cancelled_order); }
		String seqStr = " #" + log.getSeq();
		if (!content.m_IsPrintChangesOnly) {
			if (log.getSeq() <= 0) { return ""; }
			return context.getString(R.string.order_change_log_summary) + seqStr;
		}
		switch (log.getAction()) {
			case APPEND:
				return context.getString(R.string.order_change_log_addon_order) + seqStr;
			case MERGE:
				return context.getString(R.string.order_change_log_merged_order) + seqStr;
			case UPDATE:
				return context.getString(R.string.order_change_log_modified_order) + seqStr;
			default:
				return "";
		}
	}

	/*******************************************************************************/
	private static byte[] draw2PxPoint(Bitmap bmp) {
		// Converts the bitmap to raster bytes: a 3-byte prefix, then for each 24-row band a 5-byte
		// header, 3 bytes per column and a newline. The header's last two bytes are the width as
		// low and high byte, so 384 gives 128 and 1. For the multiple-of-24 heights from
		// resizedBitmap the array is large enough: 384x48 writes 3 + 2*(3*384+6) = 2319 of 2352
		// bytes.
		int length = bmp.getWidth() * bmp.getHeight() / 8 + bmp.getHeight() * 8 / 8;
		byte[] bt = new byte[length];
		int n = 0;
		bt[n++] = 27;
		bt[n++] = 51;
		bt[n++] = 0;

		// The band count is the height divided by 24, rounded up; rows past the bottom read as
		// blank through px2Byte.
		for (int row = 0; row < bmp.getHeight() / 24f; row++) {
			bt[n++] = 27;
			bt[n++] = 42;
			bt[n++] = 33;
			bt[n++] = (byte) (bmp.getWidth() % 256);
			bt[n++] = (byte) (bmp.getWidth() / 256);
			for (int col = 0; col < bmp.getWidth(); col++) {
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 8; j++) {
						// Each byte packs 8 vertical pixels with the top pixel in the highest bit:
						// adding the byte to itself shifts earlier bits left before the new bit is
						// added, e.g. pixels 1,0,1 build 1, 2, 5.
						byte b = px2Byte(col, row * 24 + i * 8 + j, bmp);
						bt[n] += bt[n] + b;
					}

					n++;
				}
			}

			bt[n++] = '\n';
		}

		Log.e("Data pointer", n + "");
		return bt;
	}

	/**
	 * Returns 1 (a printed dot) when the pixel's gray level is below 224 and 0 otherwise; alpha is
	 * ignored, and coordinates outside the bitmap give 0.
	 */
	private static byte px2Byte(int x, int y, Bitmap bit) {
		byte b;
		int threshold = 224;
		int pixel;
		int red;
		int green;
		int blue;
		int color;
		if (x < bit.getWidth() && y < bit.getHeight()) {
			pixel = bit.getPixel(x, y);
			red = (pixel & 0xff0000) >> 16;
			green = (pixel & 0xff00) >> 8;
			blue = pixel & 0xff;
			color = RGB2Gray(red, green, blue);
			b = (byte) (color < threshold ? 1 : 0);
		} else { b = 0; }
		return b;
	}

	/**
	 * Weighted sum of the channels in the range 0 to 255; pure red (255, 0, 0) gives 76, which
	 * px2Byte prints as a dot.
	 */
	private static int RGB2Gray(int r, int g, int b) {
		return (int) (0.299 * r + 0.587 * g + 0.114 * b);
	}
	/*************************************************************/

	public static void main(String[] args) {}
}
