/*
 * Holds the settings of one printer, identified by m_PrinterID, and persists them. Nearly every
 * setter stores its field and then calls autoSave, which, while auto-save is on, hands the whole
 * object to CommonUtils.setPrinterConfigJSON under the current printer ID. The auto-save switch
 * and the resolved Charset are transient, so serializers that honour that modifier skip them; the
 * Charset is rebuilt from the integer encoding code through a static code-to-name table. All
 * auto-print choices share one int used as a bit set. Static helpers load printers 1 to 9 to list
 * the active ones and supply localized default names.
 */
package com.selnetra.bean;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings for a single printer slot; the field defaults below are what a freshly constructed
 * instance reports until setters or a stored configuration change them.
 */
public class PrinterSetting {
    /**
     * Type codes; isLANPrinter treats any value other than PRINTER_TYPE_BLUETOOTH as LAN.
     */
    public static final int PRINTER_TYPE_LAN = 0;
    public static final int PRINTER_TYPE_BLUETOOTH = 1;

    /**
     * Paper mode codes. Only PRINTER_MODE_80 selects the wider width in getImageWidth; the other
     * three use the narrow one.
     */
    public static final int PRINTER_MODE_58 = 0;
    public static final int PRINTER_MODE_80 = 1;
    public static final int PRINTER_MODE_58_LARGER = 2;
    public static final int PRINTER_MODE_80_42 = 3;

    /**
     * Widths returned by getImageWidth for the two groups of modes.
     */
    public static final int PRINTER_58_IMAGE_WIDTH = 380;
    public static final int PRINTER_80_IMAGE_WIDTH = 570;

    /**
     * Single-bit masks combined into m_AutoPrintBits. Their values are 1, 2, 4, 8, 16 and 32, so
     * each flag has its own bit and can be set or cleared without touching the others.
     */
    public static final byte AUTO_PRINT_ADD_ON_ORDER = 1;
    public static final byte AUTO_PRINT_ADD_ON_ORDER_SUMMARY = 1 << 1;
    public static final byte AUTO_PRINT_UPDATED_ORDER = 1 << 2;
    public static final byte AUTO_PRINT_UPDATED_ORDER_SUMMARY = 1 << 3;
    public static final byte AUTO_PRINT_MERGED_ORDER = 1 << 4;
    public static final byte AUTO_PRINT_CANCELLED_ORDER = 1 << 5;

    /**
     * Has no entry in m_CharSetNameMap, so it always resolves through the fallback in
     * getCharSet(int).
     */
    public static final int TEXT_ENCODING_DEFAULT = 0;

    /**
     * Codes stored in m_TextEncoding; every one of these is mapped to a Java charset name in the
     * static block below.
     */
    public static final int TEXT_ENCODING_WEST_EUR_ISO = 513;
    public static final int TEXT_ENCODING_WEST_EUR_WIN = 1280;
    public static final int TEXT_ENCODING_WEST_EUR_CP = 1040;
    public static final int TEXT_ENCODING_CENTRAL_EUR_ISO = 514;
    public static final int TEXT_ENCODING_CENTRAL_EUR_WIN = 1281;
    public static final int TEXT_ENCODING_CENTRAL_EUR_CP = 1042;

    public static final int TEXT_ENCODING_CYRILLIC_ISO = 517;
    public static final int TEXT_ENCODING_CYRILLIC_WIN = 1282;
    public static final int TEXT_ENCODING_CYRILLIC_CP = 1051;

    public static final int TEXT_ENCODING_ARABIC_ISO = 518;
    public static final int TEXT_ENCODING_ARABIC_WIN = 1286;
    public static final int TEXT_ENCODING_ARABIC_CP = 1049;

    public static final int TEXT_ENCODING_GREEK_ISO = 519;
    public static final int TEXT_ENCODING_GREEK_WIN = 1283;
    public static final int TEXT_ENCODING_GREEK_CP = 1029;

    public static final int TEXT_ENCODING_HEBREW_ISO = 520;
    public static final int TEXT_ENCODING_HEBREW_WIN = 1285;
    public static final int TEXT_ENCODING_HEBREW_CP = 1047;

    public static final int TEXT_ENCODING_BALTIC_ISO = 516;
    public static final int TEXT_ENCODING_BALTIC_WIN = 1287;

    public static final int TEXT_ENCODING_TURKISH_ISO = 521;
    public static final int TEXT_ENCODING_TURKISH_CP = 1044;

    public static final int TEXT_ENCODING_NORDIC_ISO = 522;
    public static final int TEXT_ENCODING_NORDIC_CP = 1050;

    public static final int TEXT_ENCODING_THAI = 1053;

    public static final int TEXT_ENCODING_LATIN_ISO = 527;

    public static final int TEXT_ENCODING_VIET = 1288;

    public static final int TEXT_ENCODING_CHN_BIG5 = 2563;
    public static final int TEXT_ENCODING_JPN = 2561;
    public static final int TEXT_ENCODING_KOR = 2368;

    /**
     * Lookup from encoding code to charset name. It is filled once in the static block before any
     * instance exists, which the m_CharSet field initializer depends on.
     */
    private static final SparseArray<String> m_CharSetNameMap = new SparseArray<>();

    static {
        // A code added as a constant but not put here silently resolves to the fallback charset
        // instead of failing.
        m_CharSetNameMap.put(TEXT_ENCODING_CHN_BIG5, "BIG5");
        m_CharSetNameMap.put(TEXT_ENCODING_JPN, "Shift_JIS");
        m_CharSetNameMap.put(TEXT_ENCODING_KOR, "EUC-KR");

        m_CharSetNameMap.put(TEXT_ENCODING_THAI, "Windows-874");
        m_CharSetNameMap.put(TEXT_ENCODING_VIET, "Windows-1258");

        m_CharSetNameMap.put(TEXT_ENCODING_WEST_EUR_CP, "CP850");
        m_CharSetNameMap.put(TEXT_ENCODING_WEST_EUR_WIN, "Windows-1252");
        m_CharSetNameMap.put(TEXT_ENCODING_WEST_EUR_ISO, "ISO-8859-1");
        m_CharSetNameMap.put(TEXT_ENCODING_CENTRAL_EUR_CP, "CP852");
        m_CharSetNameMap.put(TEXT_ENCODING_CENTRAL_EUR_WIN, "Windows-1250");
        m_CharSetNameMap.put(TEXT_ENCODING_CENTRAL_EUR_ISO, "ISO-8859-2");
        m_CharSetNameMap.put(TEXT_ENCODING_BALTIC_WIN, "Windows-1257");
        m_CharSetNameMap.put(TEXT_ENCODING_BALTIC_ISO, "ISO-8859-4");
        m_CharSetNameMap.put(TEXT_ENCODING_CYRILLIC_CP, "CP866");
        m_CharSetNameMap.put(TEXT_ENCODING_CYRILLIC_WIN, "Windows-1251");
        m_CharSetNameMap.put(TEXT_ENCODING_CYRILLIC_ISO, "ISO-8859-5");
        m_CharSetNameMap.put(TEXT_ENCODING_ARABIC_CP, "CP864");
        m_CharSetNameMap.put(TEXT_ENCODING_ARABIC_WIN, "Windows-1256");
        m_CharSetNameMap.put(TEXT_ENCODING_ARABIC_ISO, "ISO-8859-6");
        m_CharSetNameMap.put(TEXT_ENCODING_GREEK_CP, "CP737");
        m_CharSetNameMap.put(TEXT_ENCODING_GREEK_WIN, "Windows-1253");
        m_CharSetNameMap.put(TEXT_ENCODING_GREEK_ISO, "ISO-8859-7");
        m_CharSetNameMap.put(TEXT_ENCODING_HEBREW_CP, "CP862");
        m_CharSetNameMap.put(TEXT_ENCODING_HEBREW_WIN, "Windows-1255");
        m_CharSetNameMap.put(TEXT_ENCODING_HEBREW_ISO, "ISO-8859-8");
        m_CharSetNameMap.put(TEXT_ENCODING_TURKISH_CP, "CP857");
        m_CharSetNameMap.put(TEXT_ENCODING_TURKISH_ISO, "ISO-8859-9");
        m_CharSetNameMap.put(TEXT_ENCODING_NORDIC_CP, "CP865");
        m_CharSetNameMap.put(TEXT_ENCODING_NORDIC_ISO, "ISO-8859-10");
        m_CharSetNameMap.put(TEXT_ENCODING_LATIN_ISO, "ISO-8859-15");
    }

    private transient boolean m_AutoSave = true;

    private int m_PrinterID = 0;
    private boolean m_IsOn = false;
    private boolean m_IsPrintRemark = true;
    private boolean m_IsSavingMode = true;
    private boolean m_IsOneSheetPerItem = false;
    private boolean m_IsCashier = false;
    private boolean m_IsPrintNewOrder = true;
    private boolean m_IsLeftRightAligned = true;
    private boolean m_IsPrintItemPrice = true;
    private boolean m_IsPrintItemSubtotal = false;
    private boolean m_IsPrintTotal = true;
    private boolean m_IsEnlargeShopName = true;
    private boolean m_IsEnlargeTableNum = false;
    private boolean m_IsEnlargeItemRow = false;
    private boolean m_IsEnlargeTotalPrice = false;
    private boolean m_IsSmartTextWrapping = false;
    private boolean m_IsOneTastePerRow = false;
    private boolean m_IsItemOrderByName = false;
    private int m_Mode = PRINTER_MODE_58;
    private int m_Type = PRINTER_TYPE_LAN;
    /**
     * Bit set of AUTO_PRINT_* masks; the default 1 enables only AUTO_PRINT_ADD_ON_ORDER.
     */
    private int m_AutoPrintBits = 1;
    private String m_Name = "";
    private String m_PrinterIP = "192.168.1.87";
    private String m_Header = "";
    private String m_Footer = "";
    /**
     * getNonPrintableCategory hands out this same set, so changes made through it are not
     * persisted until save() is called.
     */
    private Set<String> m_NonPrintableCategory = new HashSet<>();

    private boolean m_IsPrintShopName = true;
    private boolean m_IsPrintDeviceName = false;
    private boolean m_IsPrintCategoryName = false;
    private boolean m_IsFixedLineHeight = false;
    private boolean m_IsPrintHeaderImage = false;
    private boolean m_IsPrintFooterImage = false;
    private int m_HeaderImageSizeScale = 68;
    private int m_FooterImageSizeScale = 68;
    private String m_FooterImageDesc = "";
    private String m_BTName = "";
    private String m_BTAddress = "";
    private String m_BTServiceUUID = "";
    private String m_BTCharUUID = "";
    private boolean m_UTF8Encoding = false;
    private int m_BottomBlankLineCount = 3;
    private int m_LineSpacing = 45;
    private int m_TextEncoding = TEXT_ENCODING_DEFAULT;
    /**
     * Computed during construction from m_TextEncoding's default of 0, which resolves to GB18030.
     * Only setTextEncoding refreshes it, so assigning m_TextEncoding any other way leaves the two
     * out of step.
     */
    private transient Charset m_CharSet = getCharSet(m_TextEncoding);

    /**
     * Only runs the field initializers above, including the Charset lookup.
     */
    public PrinterSetting() {

    }

    /**
     * With auto-save off, a caller can apply many setters and write once with save(); with it on,
     * each setter triggers its own write.
     */
    public void setAutoSave(boolean autoSave) {
        m_AutoSave = autoSave;
    }

    /**
     * Writes the whole object under the current m_PrinterID, so the ID must be set first or the
     * configuration lands under another slot (0 by default). It runs regardless of m_AutoSave.
     */
    public void save() {
        CommonUtils.setPrinterConfigJSON(m_PrinterID, this);
    }

    /**
     * Called by the setters after changing a field; does nothing while m_AutoSave is false.
     */
    private void autoSave() {
        if (m_AutoSave) {
            save();
        }
    }

    public int getPrinterID() {
        return m_PrinterID;
    }

    /**
     * Unlike the other setters this does not auto-save; the new ID only takes effect as the
     * storage key at the next save().
     */
    public void setPrinterID(int printerID) {
        m_PrinterID = printerID;
    }

    public boolean isOn() {
        return m_IsOn;
    }

    /**
     * Switching off excludes the printer from getActivePrinters whatever its IP or Bluetooth
     * address.
     */
    public void setOn(boolean on) {
        m_IsOn = on;
        autoSave();
    }

    public boolean isPrintRemark() {
        return m_IsPrintRemark;
    }

    public void setPrintRemark(boolean printNote) {
        m_IsPrintRemark = printNote;
        autoSave();
    }

    public boolean isSavingMode() {
        return m_IsSavingMode;
    }

    public void setSavingMode(boolean savingMode) {
        m_IsSavingMode = savingMode;
        autoSave();
    }

    public boolean isOneSheetPerItem() {
        return m_IsOneSheetPerItem;
    }

    public void setOneSheetPerItem(boolean oneSheetPerItem) {
        m_IsOneSheetPerItem = oneSheetPerItem;
        autoSave();
    }

    public boolean isCashier() {
        return m_IsCashier;
    }

    public void setCashier(boolean cashier) {
        m_IsCashier = cashier;
        autoSave();
    }

    public boolean isPrintNewOrder() {
        return m_IsPrintNewOrder;
    }

    public void setPrintNewOrder(boolean printNewOrder) {
        m_IsPrintNewOrder = printNewOrder;
        autoSave();
    }

    public boolean isPrintItemPrice() {
        return m_IsPrintItemPrice;
    }

    public void setPrintItemPrice(boolean printItemPrice) {
        m_IsPrintItemPrice = printItemPrice;
        autoSave();
    }

    public boolean isPrintItemSubtotal() {
        return m_IsPrintItemSubtotal;
    }

    public void setPrintItemSubtotal(boolean printItemSubtotal) {
        m_IsPrintItemSubtotal = printItemSubtotal;
        autoSave();
    }

    public boolean isPrintTotal() {
        return m_IsPrintTotal;
    }

    public void setPrintTotal(boolean printTotal) {
        m_IsPrintTotal = printTotal;
        autoSave();
    }

    public boolean isEnlargeShopName() {
        return m_IsEnlargeShopName;
    }

    public void setEnlargeShopName(boolean enlargeShopName) {
        m_IsEnlargeShopName = enlargeShopName;
        autoSave();
    }

    public boolean isEnlargeTableNum() {
        return m_IsEnlargeTableNum;
    }

    public void setEnlargeTableNum(boolean enlargeTableNum) {
        m_IsEnlargeTableNum = enlargeTableNum;
        autoSave();
    }

    public boolean isEnlargeItemRow() {
        return m_IsEnlargeItemRow;
    }

    public void setEnlargeItemRow(boolean enlargeItemRow) {
        m_IsEnlargeItemRow = enlargeItemRow;
        autoSave();
    }

    public boolean isEnlargeTotalPrice() {
        return m_IsEnlargeTotalPrice;
    }

    public void setEnlargeTotalPrice(boolean enlargeTotalPrice) {
        m_IsEnlargeTotalPrice = enlargeTotalPrice;
        autoSave();
    }

    public int getMode() {
        return m_Mode;
    }

    /**
     * Any int is stored without a range check; getImageWidth reads it immediately.
     */
    public void setMode(int mode) {
        m_Mode = mode;
        autoSave();
    }

    public int getType() {
        return m_Type;
    }

    /**
     * Example: a type of 5 is not Bluetooth and therefore counts as LAN, so isActive then checks
     * the IP.
     */
    public boolean isLANPrinter() { return m_Type != PRINTER_TYPE_BLUETOOTH; }

    public void setType(int type) {
        m_Type = type;
        autoSave();
    }

    /**
     * A null or empty stored name falls back to the localized default for this ID, e.g. ID 3 gives
     * the printer3_name string; IDs outside 1 to 9, or no current activity context, yield "".
     */
    public String getPrinterName() {
        if (m_Name == null || m_Name.isEmpty()) {
            return getDefaultName(m_PrinterID);
        } else {
            return m_Name;
        }
    }

    public void setPrinterName(String name) {
        m_Name = name;
        autoSave();
    }

    public String getPrinterIP() {
        return m_PrinterIP;
    }

    /**
     * An empty IP makes a switched-on LAN printer inactive in isActive.
     */
    public void setPrinterIP(String printerIP) {
        m_PrinterIP = printerIP;
        autoSave();
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public Set<String> getNonPrintableCategory() {
        return m_NonPrintableCategory;
    }

    /**
     * Keeps the caller's set reference, so later changes the caller makes to that set show through
     * here without being saved.
     */
    public void setNonPrintableCategory(Set<String> nonPrintableCategory) {
        m_NonPrintableCategory = nonPrintableCategory;
        autoSave();
    }

    public boolean isLeftRightAligned() {
        return m_IsLeftRightAligned;
    }

    public void setLeftRightAligned(boolean leftRightAligned) {
        m_IsLeftRightAligned = leftRightAligned;
        autoSave();
    }

    public String getHeader() {
        return m_Header;
    }

    public void setHeader(String header) {
        m_Header = header;
        autoSave();
    }

    public String getFooter() {
        return m_Footer;
    }

    public void setFooter(String footer) {
        m_Footer = footer;
        autoSave();
    }

    public boolean isSmartTextWrapping() {
        return m_IsSmartTextWrapping;
    }

    public void setSmartTextWrapping(boolean smartTextWrapping) {
        m_IsSmartTextWrapping = smartTextWrapping;
        autoSave();
    }

    public boolean isOneTastePerRow() {
        return m_IsOneTastePerRow;
    }

    public void setOneTastePerRow(boolean oneTastePerRow) {
        m_IsOneTastePerRow = oneTastePerRow;
        autoSave();
    }

    public boolean isItemOrderByName() {
        return m_IsItemOrderByName;
    }

    public void setItemOrderByName(boolean itemOrderByName) {
        m_IsItemOrderByName = itemOrderByName;
        autoSave();
    }

    public boolean isFixedLineHeight() {
        return m_IsFixedLineHeight;
    }

    public void setFixedLineHeight(boolean fixedLineHeight) {
        m_IsFixedLineHeight = fixedLineHeight;
        autoSave();
    }

    public boolean isPrintShopName() {
        return m_IsPrintShopName;
    }

    public void setPrintShopName(boolean printShopName) {
        m_IsPrintShopName = printShopName;
        autoSave();
    }

    public boolean isPrintDeviceName() {
        return m_IsPrintDeviceName;
    }

    public void setPrintDeviceName(boolean printDeviceName) {
        m_IsPrintDeviceName = printDeviceName;
        autoSave();
    }
    public boolean isPrintCategoryName() { return  m_IsPrintCategoryName; }

    public void setPrintCategoryName(boolean printCategoryName) {
        m_IsPrintCategoryName = printCategoryName;
        autoSave();
    }
    public boolean isPrintHeaderImage() {
        return m_IsPrintHeaderImage;
    }

    public void setPrintHeaderImage(boolean printHeaderImage) {
        m_IsPrintHeaderImage = printHeaderImage;
        autoSave();
    }
    public boolean isPrintFooterImage() {
        return m_IsPrintFooterImage;
    }

    public void setPrintFooterImage(boolean printFooterImage) {
        m_IsPrintFooterImage = printFooterImage;
        autoSave();
    }
    public int getHeaderImageSizeScale() {
        return m_HeaderImageSizeScale;
    }

    public void setHeaderImageSizeScale(int headerImageSizeScale) {
        m_HeaderImageSizeScale = headerImageSizeScale;
        autoSave();
    }
    public int getFooterImageSizeScale() {
        return m_FooterImageSizeScale;
    }

    public void setFooterImageSizeScale(int footerImageSizeScale) {
        m_FooterImageSizeScale = footerImageSizeScale;
        autoSave();
    }
    public String getFooterImageDesc() {
        return m_FooterImageDesc;
    }

    public void setFooterImageDesc(String footerImageDesc) {
        m_FooterImageDesc = footerImageDesc;
        autoSave();
    }

    /**
     * Checks in order: with no current activity context it returns ""; with no paired address it
     * returns the unpaired label even if a name is stored; with an address but no name it returns
     * the unknown label; only otherwise the stored name.
     */
    public String getBTName() {
        Context context = EasyOrder.getInstance().getCurrentActivityContext();
        if (context == null) {
            return "";
        } else if (!isBTPaired()) {
            return context.getString(R.string.setting_printer_unpaired);
        } else if (m_BTName == null || m_BTName.isEmpty()) {
            return context.getString(R.string.setting_printer_unknown);
        }
        return m_BTName;
    }

    public void setBTName(String BTName) {
        m_BTName = BTName;
        autoSave();
    }

    /**
     * Pairing is judged purely by a non-empty stored address; the name and UUIDs play no part.
     */
    public boolean isBTPaired() {
        return m_BTAddress != null && !m_BTAddress.isEmpty();
    }

    public String getBTAddress() {
        return m_BTAddress;
    }

    /**
     * Clearing the address makes isBTPaired false, switches getBTName to the unpaired label and
     * makes a Bluetooth printer inactive.
     */
    public void setBTAddress(String BTAddress) {
        m_BTAddress = BTAddress;
        autoSave();
    }

    public String getBTServiceUUID() {
        return m_BTServiceUUID;
    }

    public void setBTServiceUUID(String BTServiceUUID) {
        m_BTServiceUUID = BTServiceUUID;
        autoSave();
    }

    public String getBTCharUUID() {
        return m_BTCharUUID;
    }

    public void setBTCharUUID(String BTCharUUID) {
        m_BTCharUUID = BTCharUUID;
        autoSave();
    }

    /**
     * True when the mask's bit is present; e.g. bits 5 (1 + 4) give true here and for updated
     * orders, false for the other flags.
     */
    public boolean isAutoPrintAddOnOrder() {
        return (m_AutoPrintBits & AUTO_PRINT_ADD_ON_ORDER) > 0;
    }

    /**
     * Each auto-print setter flips one bit through setAutoPrintBit(int, boolean) and then
     * auto-saves, leaving the other bits unchanged.
     */
    public void setAutoPrintAddOnOrder(boolean autoPrintAddOnOrder) {
        setAutoPrintBit(AUTO_PRINT_ADD_ON_ORDER, autoPrintAddOnOrder);
        autoSave();
    }

    public boolean isAutoPrintAddOnOrderSummary() {
        return (m_AutoPrintBits & AUTO_PRINT_ADD_ON_ORDER_SUMMARY) > 0;
    }

    public void setAutoPrintAddOnOrderSummary(boolean autoPrintAddOnOrderSummary) {
        setAutoPrintBit(AUTO_PRINT_ADD_ON_ORDER_SUMMARY, autoPrintAddOnOrderSummary);
        autoSave();
    }

    public boolean isAutoPrintUpdatedOrder() {
        return (m_AutoPrintBits & AUTO_PRINT_UPDATED_ORDER) > 0;
    }

    public void setAutoPrintUpdatedOrder(boolean autoPrintUpdatedOrder) {
        setAutoPrintBit(AUTO_PRINT_UPDATED_ORDER, autoPrintUpdatedOrder);
        autoSave();
    }

    public boolean isAutoPrintUpdatedOrderSummary() {
        return (m_AutoPrintBits & AUTO_PRINT_UPDATED_ORDER_SUMMARY) > 0;
    }

    public void setAutoPrintUpdatedOrderSummary(boolean autoPrintUpdatedOrderSummary) {
        setAutoPrintBit(AUTO_PRINT_UPDATED_ORDER_SUMMARY, autoPrintUpdatedOrderSummary);
        autoSave();
    }

    public boolean isAutoPrintMergedOrder() {
        return (m_AutoPrintBits & AUTO_PRINT_MERGED_ORDER) > 0;
    }

    public void setAutoPrintMergedOrder(boolean autoPrintMergedOrder) {
        setAutoPrintBit(AUTO_PRINT_MERGED_ORDER, autoPrintMergedOrder);
        autoSave();
    }

    public boolean isAutoPrintCancelledOrder() {
        return (m_AutoPrintBits & AUTO_PRINT_CANCELLED_ORDER) > 0;
    }

    public void setAutoPrintCancelledOrder(boolean autoPrintCancelledOrder) {
        setAutoPrintBit(AUTO_PRINT_CANCELLED_ORDER, autoPrintCancelledOrder);
        autoSave();
    }

    /**
     * Dispatches to the set or clear helper; it overloads the one-argument form below.
     */
    private void setAutoPrintBit(int bit, boolean state) {
        if (state) {
            setAutoPrintBit(bit);
        } else {
            clearAutoPrintBit(bit);
        }
    }

    /**
     * OR adds the bit, e.g. 1 | 4 gives 5; setting a bit that is already set leaves the value
     * unchanged.
     */
    private void setAutoPrintBit(int bit) {
        m_AutoPrintBits = m_AutoPrintBits | bit;
    }

    /**
     * AND with the complement removes only that bit, e.g. 5 & ~1 gives 4; clearing an unset bit
     * changes nothing.
     */
    private void clearAutoPrintBit(int bit) {
        m_AutoPrintBits = m_AutoPrintBits & (~bit);
    }

    /**
     * Replaces all flags at once and, unlike the per-flag setters, does not auto-save.
     */
    public void setAutoPrintBits(int autoPrintBits) {
        m_AutoPrintBits = autoPrintBits;
    }

    public boolean isUTF8Encoding() {
        return m_UTF8Encoding;
    }

    public void setUTF8Encoding(boolean UTF8Encoding) {
        m_UTF8Encoding = UTF8Encoding;
        autoSave();
    }

    public int getBottomBlankLineCount() {
        return m_BottomBlankLineCount;
    }

    public void setBottomBlankLineCount(int bottomBlankLineCount) {
        m_BottomBlankLineCount = bottomBlankLineCount;
        autoSave();
    }

    public int getLineSpacing() { return m_LineSpacing; }

    public void setLineSpacing(int lineSpacing) {
        m_LineSpacing = lineSpacing;
        autoSave();
    }

    public int getTextEncoding() {
        return m_TextEncoding;
    }

    /**
     * Updates the code and the cached Charset together so getCharSet() matches the stored code,
     * then persists.
     */
    public void setTextEncoding(int textEncoding) {
        m_TextEncoding = textEncoding;
        m_CharSet = getCharSet(textEncoding);
        autoSave();
    }

    // Unmapped encodings fall back to GB18030
    private Charset getCharSet(int codepage) {
        // SparseArray.get returns the second argument when the key is absent, e.g.
        // TEXT_ENCODING_DEFAULT (0) yields GB18030.
        String charSetName = m_CharSetNameMap.get(codepage, "GB18030");
        Charset charSet = null;
        // Charset.forName throws when the name is not supported on the device; the error is only
        // logged and null is returned, so getCharSet() can then return null.
        try {
            charSet = Charset.forName(charSetName);
        } catch (Exception e) {
            Log.e("Charset.forName", e.toString());
        }

        return charSet;
    }

    /**
     * Result of the last setTextEncoding call, or of construction if none.
     */
    public Charset getCharSet() {
        return m_CharSet;
    }

// #region functions
    public static List<PrinterSetting> getActivePrinters() {
        // Scans the fixed slots 1 to 9 in ascending order, so the list keeps that order and holds
        // at most nine entries. Each loaded setting is dereferenced, so
        // CommonUtils.getPrinterSetting must return an object for every slot.
        List<PrinterSetting> printers = new ArrayList<>();

        for (int i = 1; i <= 9; i++) {
            PrinterSetting printerSetting = CommonUtils.getPrinterSetting(i);
            if (printerSetting.isActive()) {
                printers.add(printerSetting);
            }
        }

        return printers;
    }

    /**
     * Needs the current activity context to read string resources; returns "" when there is none
     * or when the ID is outside 1 to 9.
     */
    public static String getDefaultName(int printerID) {
        Context context = EasyOrder.getInstance().getCurrentActivityContext();
        if (context == null) {
            return "";
        }
        switch (printerID) {
            case 1:
                return context.getString(R.string.printer1_name);
            case 2:
                return context.getString(R.string.printer2_name);
            case 3:
                return context.getString(R.string.printer3_name);
            case 4:
                return context.getString(R.string.printer4_name);
            case 5:
                return context.getString(R.string.printer5_name);
            case 6:
                return context.getString(R.string.printer6_name);
            case 7:
                return context.getString(R.string.printer7_name);
            case 8:
                return context.getString(R.string.printer8_name);
            case 9:
                return context.getString(R.string.printer9_name);
            default:
                return "";
        }
    }

    /**
     * Example: PRINTER_MODE_80 gives 570, while PRINTER_MODE_80_42 (3) and PRINTER_MODE_58_LARGER
     * (2) fall through to 380 like PRINTER_MODE_58.
     */
    public int getImageWidth() {
        return m_Mode == PRINTER_MODE_80 ? PRINTER_80_IMAGE_WIDTH : PRINTER_58_IMAGE_WIDTH;
    }

    /**
     * A printer counts as active only when it is switched on and has a target: a non-empty IP for
     * LAN types, a non-empty Bluetooth address otherwise.
     */
    public boolean isActive() {
        if (!isOn()) {
            return false;
        }
        if (isLANPrinter()) {
            return !getPrinterIP().isEmpty();
        }
        return !getBTAddress().isEmpty();
    }

    /**
     * Turns a spacing value into its multiple of 30 as text, e.g. 60 gives "2.0". The field
     * default 45 and any unlisted value both give "1.5".
     */
    public static String getLineSpaceScaleString(int lineSpacing) {
        switch (lineSpacing) {
            case 15:
                return "0.5";
            case 30:
                return "1.0";
            case 45:
                return "1.5";
            case 60:
                return "2.0";
            default:
                return "1.5";
        }
    }
// #endregion
}
