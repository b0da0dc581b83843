/*
 * Turns an order, or one change-log entry on it, into receipt printing. printTicket builds a
 * PrintContent, resets the printer's encoding state, then lays out either one slip per dish or a
 * whole wide (PAPER_80, PAPER_80_42) or narrow (PAPER_58) ticket, and finally sends the buffered
 * data. Text lines go through printText, which imports the text, adds a line feed, executes and
 * clears the printer buffer, so a failed step surfaces at once as a PrintException naming that
 * step. Size, bold, underline, alignment and line spacing are modal printer state, so each section
 * switches them on and back off in order around its text. getAlertMsg, getErrMsg and onPrintError
 * turn a failure into user and log messages and a local broadcast.
 */
package com.selnetra.core.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.printer.BasePrinter;
import com.selnetra.core.printer.data.PaperSize;
import com.selnetra.core.printer.data.PrintContent;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.domain.model.JDDD_Taste;

import java.util.List;
import java.util.Map;

/**
 * Holds only static members; the BasePrinter passed in carries the state shared between calls,
 * such as the current encoding mode, the UTF-8 flag and the buffered command data.
 */
public class PrintUtils {

    /**
     * Checked failure for any print step; the message names the step that failed, e.g.
     * "cutPaper()", "feedLine" or "printText:" followed by the line's text.
     */
    public static class PrintException extends Exception {
        public PrintException(String errorMsg) { super(errorMsg); }
    }

    // 通用设置
    private static final byte PRINTER_STRING_ENLARGE_NORMAL = 0x00; // 放大 - 普通
    private static final byte PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT = 0x01; // 放大 - 仅放大高度
    private static final byte PRINTER_STRING_ENLARGE_DOUBLE = 0x11; // 放大 - 放大宽高
    private static final byte PRINTER_LEFT_ALIGNED = 0x00; // 对齐 - 左对齐
    private static final byte PRINTER_CENTER_ALIGNED = 0x01; // 对齐 - 居中
    private static final byte PRINTER_RIGHT_ALIGNED = 0x02; // 对齐 - 右对齐
    // 打印菜品项
    private static final int LEN_FIELD_NUMBER = 4; // 数量字段长度
    private static final int LEN_FIELD_NUM_NO_PRICE = 8; // 数量字段长度 (不打印价格模式)
    /**
     * Line spacing set right after an image; printImage leaves it in place, so callers set spacing
     * again from content.getLineSpace() before printing text.
     */
    private static final byte IMAGE_LINE_SPACE = 12; // 图片行距
    /**
     * Added to the line spacing by setFontEnlarge when fixed line height is on and the text is
     * doubled in height, e.g. a base spacing of 30 becomes 46.
     */
    private static final byte FONT_HEIGHT = 16;
    /**
     * Written as the last byte of the GS P command that setLineSpacing queues for MODE_80 and
     * MODE_58_LARGER printers.
     */
    private static final byte DEFAULT_Y_MOVEMENT_UNIT = -56;

    public static void printTicket(Context context, BasePrinter printer,
                                   JDDD_Order order, OrderChangeLog log, PrinterSetting setting) throws PrintException {
        // A null content means there is nothing to print for this order and log; returning here
        // also skips sendPrintData, so no exception is thrown.
        PrintContent content = PrintContent.createPrintContent(context, order, log, setting);
        if (content == null) return;
        // 设置编码
        printer.setEncodingMode(BasePrinter.EncodingMode.UNKNOWN); // 编码置为UNKNOWN
        // With the mode just reset to UNKNOWN, printUTF8Text starts a new run at the first
        // character of the ticket instead of continuing the mode left by an earlier ticket on the
        // same printer.
        printer.setUseUTF8(setting.isUTF8Encoding()); // 设置是否使用UTF8
        printer.setCharset(setting.getCharSet()); // 设置字符集
        // 打印
        if (isOneSheetPerItem(content)) {
            // Per-item slips take priority; otherwise MODE_80 and MODE_80_42 share the wide layout
            // and every other mode uses the narrow one. sendPrintData runs after whichever layout
            // was chosen, even when that layout returned early for a null dish list or a missing
            // connection, and a false result becomes a PrintException.
            printDividingItemWithData(printer, content);
        } else {
            if (setting.getMode() == PrinterSetting.PRINTER_MODE_80
                    || setting.getMode() == PrinterSetting.PRINTER_MODE_80_42)
                print80Ticket(printer, content);
            else print58Ticket(printer, content);
        }
        // 发送 - 检查结果
        if (!printer.sendPrintData())
            throw new PrintException("sendPrintData()");
    }

    /**
     * 打印失败提示消息
     */
    public static String getAlertMsg(Context context, PrinterSetting setting) {
        // Builds the connection-error text followed by the printer address in full-width
        // parentheses: the IP for a LAN printer, otherwise the Bluetooth name.
        String printName;
        if (setting.isLANPrinter())
            printName = context.getResources().getString(R.string.conn_err) + "（IP：" + setting.getPrinterIP() + "）";
        else
            printName = context.getResources().getString(R.string.conn_err) + "（BT：" + setting.getBTName() + "）";
        return printName;
    }

    /**
     * 本地日志提示消息
     */
    public static String getErrMsg(Context context, JDDD_Order order, OrderChangeLog log, PrinterSetting setting) {
        // Returns null when there is no printable content, matching printTicket's early return;
        // otherwise four lines joined by "\n": printer name, IP or BT address, table code and
        // ticket time.
        PrintContent content = PrintContent.createPrintContent(context, order, log, setting);
        if (content == null) return null;
        String remark = context.getResources().getString(R.string.error_log_scope_printer) + ":"
                + setting.getPrinterName();
        remark = remark + "\n" + (setting.isLANPrinter() ? "IP:" + setting.getPrinterIP() : "BT:" + setting.getBTName());
        remark = remark + "\n" + context.getResources().getString(R.string.print_table_no) + content.getTableCode();
        remark = remark + "\n" + context.getResources().getString(R.string.print_time) + content.getTime();
        return remark;
    }

    /**
     * Null messages are ignored, so the null from getErrMsg for empty content can be passed
     * straight in.
     */
    public static void onPrintError(String errMsg) {
        if (errMsg == null) return;
        // Sent through LocalBroadcastManager on the application instance, so only receivers
        // registered in this process for this action see it, with the text under
        // "extra.printFailureMsg".
        Intent intent = new Intent("event.print.failure");
        intent.putExtra("extra.printFailureMsg", errMsg);
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
    }

    /* - - - - - - - - - - - - - - private methods - - - - - - - - - - - - - - */

    /* --- process data --- */
    private static boolean isOneSheetPerItem(PrintContent content) {
        // Decides per-item slips: the setting off gives false; a whole order with no log gives
        // true; an APPEND or UPDATE log gives true only when the matching auto-print summary
        // option is off, so the summary ticket takes precedence; any other action gives false.
        PrinterSetting setting = content.getSetting();
        if (!setting.isOneSheetPerItem()) return false;
        OrderChangeLog log = content.getLog();
        if (log == null) return true;
        if (log.getAction() == OrderChangeLog.LogAction.APPEND)
            return !setting.isAutoPrintAddOnOrderSummary();
        else if (log.getAction() == OrderChangeLog.LogAction.UPDATE)
            return !setting.isAutoPrintUpdatedOrderSummary();
        else return false;
    }

    /* --- print context --- */
    private static void print80Ticket(BasePrinter printer, PrintContent content) throws PrintException {
        // 载入设置
        Context context = content.getContext();
        // Lays out the wide ticket: header image, header block, column header, one row per dish
        // with optional category breaks, tastes and cancelled markers, a "..." marker when the
        // list is cut, totals, then footer and cut. A null dish list or no connection returns
        // before printer.begin(), so nothing is buffered.
        PrinterSetting setting = content.getSetting();
        Map<Integer, String> categoryHeaderMap = content.getCategoryHeaderMap();
        List<JDDD_Dish> dishList = content.getDishList();
        if (dishList == null) return;
        // 小票样式
        PaperSize paperSize = null;
        // MODE_80 uses PAPER_80; given printTicket's dispatch, the only other mode that reaches
        // this method is MODE_80_42.
        if (setting.getMode() == PrinterSetting.PRINTER_MODE_80)
            paperSize = PaperSize.PAPER_80;
        else
            paperSize = PaperSize.PAPER_80_42;
        // 获取设置项
        boolean savingMode = setting.isSavingMode();
        boolean printTotal = setting.isPrintTotal();
        boolean enlargeItemRow = setting.isEnlargeItemRow();
        // 无连接则不打印
        if (printer.isNoConnection()) return;
        // 计算行距
        int dishCount = dishList.size();
        // Spacing starts from the setting and grows by 3 for each dish short of 10 unless saving
        // mode is on; e.g. spacing 30 with 4 dishes gives 30 + 6 * 3 = 48, while 10 or more dishes
        // keep 30. The result is narrowed to a byte.
        content.setLineSpace((byte) setting.getLineSpacing());
        if (!savingMode && dishCount <= 10)
            content.setLineSpace((byte) (content.getLineSpace() + (10 - dishCount) * 3));
        // 提取样式字符串
        String stringDivider = paperSize.getDivider(context);
        String stringHeader = paperSize.getHeader(context);
        // With prices off, the column header without price columns is used, matching the two-field
        // rows built in the loop below.
        if (!setting.isPrintItemPrice())
            stringHeader = paperSize.getNoPriceHeader(context);
        String separatedItem = null;

        // begin() comes after the connection check and before any buffered command. Spacing is set
        // again after the header image because printImage leaves it at IMAGE_LINE_SPACE.
        printer.begin();
        // 打印页眉图片
        if (content.getHeaderImage() != null)
            printImage(printer, content.getHeaderImage(), setting);
        // 打印抬头和订单内容
        setLineSpacing(printer, setting, content.getLineSpace());
        // printHeader ends with left alignment and normal size, so the divider and column header
        // that follow print plainly.
        printHeader(printer, content);
        printText(printer, stringDivider);
        printText(printer, stringHeader);
        // Double height stays on for every dish row, category break and taste line until the reset
        // after the loop; with fixed line height, setFontEnlarge also adds FONT_HEIGHT to the
        // spacing.
        if (enlargeItemRow)
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
        for (int i = 0; i < dishList.size(); i++) {
            JDDD_Dish item = dishList.get(i);
            // categoryHeaderMap is keyed by dish index, so a category name prints, after a
            // divider, right before the first dish of that category.
            if (setting.isPrintCategoryName() && categoryHeaderMap != null) {
                separatedItem = categoryHeaderMap.get(i);
                if (separatedItem != null) {
                    printText(printer, stringDivider);
                    printText(printer, separatedItem);
                }
            }
            // 退菜项
            boolean cancelled = item.getCount() == 0;
            // A count of zero marks a cancelled dish: a centered banner goes above its row and a
            // centered divider below its tastes, with alignment returned to left each time.
            if (cancelled) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                printText(printer, paperSize.getCancelled(context));
                setAlignment(printer, PRINTER_LEFT_ALIGNED);
            }
            // 打印内容
            String itemName = item.getFullName();
            // Change-log dishes show their getVariation() value; other dishes show their count.
            int itemNumber = item instanceof OrderChangeLog.Dish ?
                    ((OrderChangeLog.Dish) item).getVariation() : item.getCount();
            String ticket = null;
            if (setting.isPrintItemPrice()) {
                // A name wider than the name column gets its own line, and the row is then built
                // with an empty name so the quantity and price columns stay aligned.
                if (StrUtils.getStrPrintLen(itemName) > paperSize.getNameLen()) {
                    printText(printer, itemName);
                    itemName = "";
                }
                // The unit price column comes from getSubtotalPrice(), and the last column is that
                // value times itemNumber; e.g. 12.50 with 3 gives 37.50.
                Money itemPrice = item.getSubtotalPrice();
                String priceString = StrUtils.normalizePrice(itemPrice, true);
                Money totalPrice = itemPrice.multiply(itemNumber);
                String subtotalString = StrUtils.normalizePrice(totalPrice, true);

                // getNewStr pads each field to a fixed print width, the name left-aligned and the
                // rest right-aligned, so the rows form columns across the line.
                ticket = getNewStr(itemName, paperSize.getNameLen(), PRINTER_LEFT_ALIGNED, printer.isUseUTF8()) + // 品名
                        getNewStr(String.valueOf(itemNumber), LEN_FIELD_NUMBER, PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()) +  // 右对齐 数量
                        getNewStr(priceString, paperSize.getPriceLen(), PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()) + // 右对齐 单价
                        getNewStr(subtotalString, paperSize.getPriceLen(), PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()); // 右对齐 小计
            } else {
                // Without prices the name takes the whole line except the 8-wide quantity field;
                // e.g. a line length of 48 leaves 40 for the name.
                int fieldNameLen = paperSize.getLineLen() - LEN_FIELD_NUM_NO_PRICE;
                if (StrUtils.getStrPrintLen(itemName) > fieldNameLen) {
                    printText(printer, itemName);
                    itemName = "";
                }
                ticket = getNewStr(itemName, fieldNameLen, PRINTER_LEFT_ALIGNED, printer.isUseUTF8()) + // 品名
                        getNewStr(String.valueOf(itemNumber), LEN_FIELD_NUM_NO_PRICE, PRINTER_RIGHT_ALIGNED, printer.isUseUTF8());  // 右对齐 数量
            }
            printText(printer, ticket);
            // 打印口味
            setUnderlineEnabled(printer, true);
            // Tastes print underlined between the two toggles; with a null or empty list only the
            // toggles are sent.
            if (item.getTasteList() != null && !item.getTasteList().isEmpty())
                printTaste(printer, item.getTasteList(), setting, paperSize.getLineLen());
            setUnderlineEnabled(printer, false);
            // 退菜项
            if (cancelled) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                printText(printer, paperSize.getCancelledDivider(context));
                setAlignment(printer, PRINTER_LEFT_ALIGNED);
            }
        }
        // Resets the size set for item rows; with fixed line height this also restores the base
        // spacing from content.
        setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
        // 菜品过多，仅打印部分
        if (!content.isPrintAll()) {
            // When content reports that only part of the dishes is included, a centered "..." line
            // marks the cut; the empty strings around it print nothing, since printText skips
            // empty text.
            setAlignment(printer, PRINTER_CENTER_ALIGNED);
            printText(printer, "");
            printText(printer, "...");
            printText(printer, "");
        }
        // 计算总价
        if (printTotal) {
            // The divider precedes the totals; printTotal picks its own widths from the mode and
            // leaves bold off and size normal.
            printText(printer, stringDivider);
            printTotal(printer, content);
        }
        // 页脚
        printFooter(printer, content);
    }

    /**
     * Same flow as print80Ticket on narrow paper, except that each row has a single price column,
     * and isPrintItemSubtotal picks both the paper layout and whether that column shows the item
     * total or the unit price.
     */
    private static void print58Ticket(BasePrinter printer, PrintContent content) throws PrintException {
        // 载入设置
        Context context = content.getContext();
        PrinterSetting setting = content.getSetting();
        Map<Integer, String> categoryHeaderMap = content.getCategoryHeaderMap();
        List<JDDD_Dish> dishList = content.getDishList();
        if (dishList == null) return;
        // 获取设置项
        boolean savingMode = setting.isSavingMode();
        boolean printTotal = setting.isPrintTotal();
        boolean enlargeItemRow = setting.isEnlargeItemRow();
        boolean printSubtotal = setting.isPrintItemSubtotal();
        // 小票样式
        PaperSize paperSize = null;
        if (printSubtotal)
            paperSize = PaperSize.PAPER_58_subtotal;
        else
            paperSize = PaperSize.PAPER_58;
        // 无连接则不打印
        if (printer.isNoConnection()) return;
        // 计算行距
        int dishCount = dishList.size();
        // Same spacing rule as the wide ticket: +3 per dish below 10 unless saving mode is on,
        // e.g. 24 with 7 dishes becomes 33.
        content.setLineSpace((byte) setting.getLineSpacing());
        if (!savingMode && dishCount <= 10)
            content.setLineSpace((byte) (content.getLineSpace() + (10 - dishCount) * 3));
        // 提取样式字符串
        String stringDivider = paperSize.getDivider(context);
        String stringHeader = paperSize.getHeader(context);
        if (!setting.isPrintItemPrice())
            stringHeader = paperSize.getNoPriceHeader(context);
        String separatedItem = null;

        printer.begin();
        // 打印页眉图片
        if (content.getHeaderImage() != null)
            printImage(printer, content.getHeaderImage(), setting);
        // 打印抬头和订单内容
        setLineSpacing(printer, setting, (byte) content.getLineSpace());
        printHeader(printer, content);
        printText(printer, stringDivider);
        printText(printer, stringHeader);
        if (enlargeItemRow)
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
        for (int i = 0; i < dishList.size(); i++) {
            JDDD_Dish item = dishList.get(i);
            if (setting.isPrintCategoryName() && categoryHeaderMap != null) {
                separatedItem = categoryHeaderMap.get(i);
                if (separatedItem != null) {
                    printText(printer, stringDivider);
                    printText(printer, separatedItem);
                }
            }
            // 退菜项
            boolean cancelled = item.getCount() == 0;
            if (cancelled) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                printText(printer, paperSize.getCancelled(context));
                setAlignment(printer, PRINTER_LEFT_ALIGNED);
            }
            // 打印内容
            String itemName = item.getFullName();
            int itemNumber = item instanceof OrderChangeLog.Dish ?
                    ((OrderChangeLog.Dish) item).getVariation() : item.getCount();
            String ticket = null;
            if (setting.isPrintItemPrice()) {
                // Long names get their own line, leaving an empty name field so the quantity and
                // price still line up.
                if (StrUtils.getStrPrintLen(itemName) > paperSize.getNameLen()) {
                    printText(printer, itemName);
                    itemName = "";
                }
                // 打印小计时用总价，否则用单价
                Money itemPrice = printSubtotal ? item.getTotalPrice() : item.getSubtotalPrice();
                // The price field shows getTotalPrice() when subtotals are on and
                // getSubtotalPrice() otherwise; this layout has no separately multiplied column.
                String priceString = StrUtils.normalizePrice(itemPrice, true);
                ticket = getNewStr(itemName, paperSize.getNameLen(), PRINTER_LEFT_ALIGNED, printer.isUseUTF8()) + // 品名
                        getNewStr(String.valueOf(itemNumber), LEN_FIELD_NUMBER, PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()) +  // 右对齐 数量
                        getNewStr(priceString, paperSize.getPriceLen(), PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()); // 右对齐 价格
            } else {
                // Without prices the name field is the line length minus the 8-wide quantity
                // field, as on the wide ticket.
                int fieldNameLen = paperSize.getLineLen() - LEN_FIELD_NUM_NO_PRICE;
                if (StrUtils.getStrPrintLen(itemName) > fieldNameLen) {
                    printText(printer, itemName);
                    itemName = "";
                }
                ticket = getNewStr(itemName, fieldNameLen, PRINTER_LEFT_ALIGNED, printer.isUseUTF8()) + // 品名
                        getNewStr(String.valueOf(itemNumber), LEN_FIELD_NUM_NO_PRICE, PRINTER_RIGHT_ALIGNED, printer.isUseUTF8()); // 右对齐 数量
            }
            printText(printer, ticket);
            // 打印口味
            setUnderlineEnabled(printer, true);
            // Underline wraps only the taste line; a null or empty list leaves just the two
            // toggles.
            if (item.getTasteList() != null && !item.getTasteList().isEmpty())
                printTaste(printer, item.getTasteList(), setting, paperSize.getLineLen());
            setUnderlineEnabled(printer, false);
            // 退菜项
            if (cancelled) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                printText(printer, paperSize.getCancelledDivider(context));
                setAlignment(printer, PRINTER_LEFT_ALIGNED);
            }
        }
        setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
        // 菜品过多，仅打印部分
        if (!content.isPrintAll()) {
            // The "..." marker for a partial dish list prints centered; the empty-string calls
            // around it add nothing.
            setAlignment(printer, PRINTER_CENTER_ALIGNED);
            printText(printer, "");
            printText(printer, "...");
            printText(printer, "");
        }
        // 计算总价
        if (printTotal) {
            printText(printer, stringDivider);
            printTotal(printer, content);
        }
        // 页脚
        printFooter(printer, content);
    }

    /**
     * Joins all tastes into one string and prints it with a single printText call, which adds one
     * line feed; embedded "\n" characters split it into rows. The first taste starts the string
     * and each later one is placed by one of three rules: one per row, smart wrapping, or a plain
     * ", " join. Element 0 is read unconditionally, so the list must not be empty; both callers
     * check this.
     */
    private static void printTaste(BasePrinter printer, List<JDDD_Taste> tasteList, PrinterSetting setting, int lineLength)
            throws PrintException {
        StringBuilder sb = new StringBuilder(tasteList.get(0).toString());
        // len tracks the print width used on the current row; the modulo keeps it below lineLength
        // when the first taste alone is wider than a row.
        int len = StrUtils.getStrPrintLen(sb.toString()) % lineLength, lenTaste = 0;
        int count = tasteList.size();
        String taste;
        for (int i = 1; i < count; i++) {
            taste = tasteList.get(i).toString();
            // 方式2: 每口味占一行
            if (setting.isOneTastePerRow()) {
                // One-taste-per-row takes precedence over smart wrapping when both settings are
                // on.
                sb.append("\n");
                sb.append(taste);
                continue;
            }
            // 方式3: 智能换行
            if (setting.isSmartTextWrapping()) {
                // Smart wrapping checks the used width plus this taste plus 4 against lineLength.
                // Example with lineLength 16: a first taste of width 6 gives len 6; a next taste
                // of width 4 fits (6+4+4=14), so len becomes 12; a last taste of width 5 counts as
                // 3, and 12+3+4=19 overflows, so it starts a new row with len 3.
                lenTaste = StrUtils.getStrPrintLen(taste);
                // 末项长度减2
                if (count - 1 == i)
                    lenTaste = lenTaste - 2;
                // 判断方式
                if (len + lenTaste + 4 > lineLength) {
                    // The comma stays at the end of the previous row and the taste opens the next
                    // one, so len restarts at this taste's width.
                    sb.append(", \n");
                    sb.append(taste);
                    len = lenTaste % lineLength;
                } else {
                    sb.append(", ");
                    sb.append(taste);
                    // The extra 2 accounts for the ", " separator just appended.
                    len = len + lenTaste + 2;
                }
                continue;
            }
            // 方式1: 默认
            sb.append(", ");
            // Default rule: everything on one string separated by ", ", left to the printer to
            // wrap.
            sb.append(taste);
        }
        printText(printer, sb.toString());
    }

    /**
     * Prints the shop name, optional header text and action title centered, then table code, time,
     * order id and optionally the printer name, either as label-plus-value lines or as left/right
     * aligned pairs across the paper width. It ends with left alignment, normal size and bold off,
     * which the ticket layouts rely on for the rows that follow.
     */
    private static void printHeader(BasePrinter printer, PrintContent content) throws PrintException {
        // 打印抬头
        PrinterSetting setting = content.getSetting();
        Context context = content.getContext();
        // 根据设置（纸张）确定行长
        int totalLen = PaperSize.PAPER_58.getLineLen();
        if (setting.getMode() == PrinterSetting.PRINTER_MODE_80)
            totalLen = PaperSize.PAPER_80.getLineLen();
        else if (setting.getMode() == PrinterSetting.PRINTER_MODE_80_42)
            totalLen = PaperSize.PAPER_80_42.getLineLen();
        boolean printRestName = setting.isPrintShopName();
        boolean printPrinterId = setting.isPrintDeviceName();
        boolean enlargeRestName = setting.isEnlargeShopName();
        boolean enlargeTableCode = setting.isEnlargeTableNum();
        boolean leftRight = setting.isLeftRightAligned();
        String restName = CommonUtils.getRestaurantName(); // 店名
        String headerStr = setting.getHeader(); // 小票抬头
        String printerName = setting.getPrinterName(); // 打印机
        setAlignment(printer, PRINTER_CENTER_ALIGNED);
        // 打印店名
        if (printRestName) {
            // The shop name is bold at double or normal size, then size is reset so the header
            // text after it prints normal.
            if (enlargeRestName)
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
            else setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
            setBoldEnabled(printer, true);
            printText(printer, restName);
            setBoldEnabled(printer, false);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
        }
        if (!headerStr.isEmpty())
            printText(printer, headerStr);
        // 打印标题行
        String title = getActionTitle(content);
        // The title comes from the change log; an empty title, as with no log, prints nothing.
        // Only MODE_80 gets double width and height; every other mode gets double height only.
        if (!title.isEmpty()) {
            setAlignment(printer, PRINTER_CENTER_ALIGNED);
            if (setting.getMode() == PrinterSetting.PRINTER_MODE_80)
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
            else setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
            setBoldEnabled(printer, true);
            printText(printer, "** " + title + " **");
            setBoldEnabled(printer, false);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
        }
        setAlignment(printer, PRINTER_LEFT_ALIGNED);
        printText(printer, "");
        // Stacked layout: each label and value share one line separated by a space, with no
        // padding to the paper width.
        if (!leftRight) {
            String tableCode = context.getResources().getString(R.string.print_table_no) + " " + content.getTableCode();
            String timeStr = context.getResources().getString(R.string.print_time) + " " + content.getTime();
            String orderIdStr = context.getResources().getString(R.string.print_order_no) + " " + content.getOrderId();
            String printerIdStr = context.getResources().getString(R.string.print_printer_id) + " " + printerName;
            // An enlarged table code is printed bold at double size, then size returns to normal
            // before the time and order lines.
            if (enlargeTableCode) {
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
                setBoldEnabled(printer, true);
                printText(printer, tableCode);
                setBoldEnabled(printer, false);
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
                printText(printer, "");
            } else {
                printText(printer, tableCode);
            }
            printText(printer, timeStr);
            printText(printer, orderIdStr);
            if (printPrinterId)
                printText(printer, printerIdStr);
        } else {
            String str;
            // Double width halves how many cells fit on a line, so the enlarged table row is
            // aligned within totalLen / 2; e.g. a 48-wide line leaves 24.
            if (enlargeTableCode) {
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
                setBoldEnabled(printer, true);
                str = context.getResources().getString(R.string.print_table_no);
                printLeftRightAlignedString(printer, str, content.getTableCode(), totalLen / 2);
                setBoldEnabled(printer, false);
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
                printText(printer, "");
            } else {
                printLeftRightAlignedString(printer, context.getResources().getString(R.string.print_table_no), content.getTableCode(), totalLen);
            }
            // Time and order id rows always use the full width at normal size.
            printLeftRightAlignedString(printer, context.getResources().getString(R.string.print_time), content.getTime(), totalLen);
            printLeftRightAlignedString(printer, context.getResources().getString(R.string.print_order_no), content.getOrderId(), totalLen);
            if (printPrinterId) {
                printLeftRightAlignedString(printer, context.getResources().getString(R.string.print_printer_id), printerName, totalLen);
            }
        }
    }

    /**
     * Finishes a ticket: optional remark after a divider, centered footer text, footer image with
     * its caption, then blank feeds and a paper cut. Each part is skipped when its setting or its
     * data is empty.
     */
    private static void printFooter(BasePrinter printer, PrintContent content) throws PrintException {
        PrinterSetting setting = content.getSetting();
        Context context = content.getContext();
        // 提取设置
        boolean printRemark = setting.isPrintRemark();
        String footer = setting.getFooter();
        // The divider follows the mode the same way as in printHeader and printTotal: PAPER_58 by
        // default, PAPER_80 or PAPER_80_42 when set.
        String divider = PaperSize.PAPER_58.getDivider(context);
        if (setting.getMode() == PrinterSetting.PRINTER_MODE_80)
            divider = PaperSize.PAPER_80.getDivider(context);
        else if (setting.getMode() == PrinterSetting.PRINTER_MODE_80_42)
            divider = PaperSize.PAPER_80_42.getDivider(context);
        String remark = content.getRemarks();
        // 打印备注
        if (printRemark && remark != null && !remark.isEmpty()) {
            // The remark is skipped when the setting is off or the remark is null or empty; a
            // single-space line, which printText does not skip, separates it from the rows above.
            remark = context.getResources().getString(R.string.print_remark) + " " + remark;
            setAlignment(printer, PRINTER_LEFT_ALIGNED);
            printText(printer, " ");
            printText(printer, divider);
            printText(printer, remark);
        }
        // 设置底部文本
        if (!footer.isEmpty()) {
            // Footer text prints centered, and alignment stays centered for the image that may
            // follow.
            setAlignment(printer, PRINTER_CENTER_ALIGNED);
            printText(printer, divider);
            printText(printer, footer);
        }
        // 设置图片页脚
        if (content.getFooterImage() != null) {
            // printImage leaves spacing at IMAGE_LINE_SPACE, so spacing is restored from content
            // before the caption and again after the image whether or not a caption exists.
            printText(printer, "");
            printImage(printer, content.getFooterImage(), setting);
            String desc = setting.getFooterImageDesc();
            if (!desc.isEmpty()) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                setLineSpacing(printer, setting, content.getLineSpace());
                printText(printer, desc);
            }
            setLineSpacing(printer, setting, content.getLineSpace());
        }
        // 留白
        feedLines(printer, setting.getBottomBlankLineCount() + 2);
        // bottomBlankLineCount + 2 feeds run before the cut, e.g. a setting of 3 gives 5 line
        // feeds, each executed on its own; cutPaper then does nothing without a connection.
        cutPaper(printer);
    }

    /**
     * Prints the price summary right-aligned: total or subtotal, optional discounted price, each
     * surcharge followed by a final total, then the paid amount and change when the order is paid.
     * Outside left/right mode all prices are padded to the widest price string, so their right
     * edges line up.
     */
    private static void printTotal(BasePrinter printer, PrintContent content) throws PrintException {
        // 预处理数据
        Context context = content.getContext();
        PrinterSetting setting = content.getSetting();
        String divider = PaperSize.PAPER_58.getDivider(context);
        // 根据设置（纸张）确定长度
        int totalLen = PaperSize.PAPER_58.getLineLen();
        if (setting.getMode() == PrinterSetting.PRINTER_MODE_80) {
            divider = PaperSize.PAPER_80.getDivider(context);
            totalLen = PaperSize.PAPER_80.getLineLen();
        } else if (setting.getMode() == PrinterSetting.PRINTER_MODE_80_42) {
            divider = PaperSize.PAPER_80_42.getDivider(context);
            totalLen = PaperSize.PAPER_80_42.getLineLen();
        }
        boolean hasSurcharge = content.hasSurcharge();
        Money totalPrice;
        Money discountPrice;
        Money txnPrice;
        Money payPrice;
        Money changePrice = Money.zero();
        boolean isPaid = content.isPaid();
        totalPrice = content.getTotalPrice();
        String totalStr = StrUtils.getPriceString(totalPrice, false, true);
        discountPrice = content.getDiscountPrice();
        // A missing discount becomes an empty string, so it adds nothing to the width scan, and
        // its row is skipped below.
        String discountStr = discountPrice != null ?
                StrUtils.getPriceString(discountPrice, false, true) : "";
        txnPrice = content.getTxnPrice();
        String txnStr = StrUtils.getPriceString(txnPrice, false, true);
        payPrice = content.getPayAmount();
        String payStr = StrUtils.getPriceString(payPrice, false, true);
        // Change stays zero unless the order is paid; when paid it is the pay amount minus the
        // transaction price, e.g. 100.00 paid on 86.50 gives 13.50.
        if (isPaid) {
            changePrice = payPrice.subtract(txnPrice);
        }
        String changeStr = StrUtils.getPriceString(changePrice, false, true);

        // 获取最长的文本长度
        int maxTextLen = PrintStrUtils.getTextLength(totalStr, printer.isUseUTF8());
        // maxTextLen ends as the widest printed price among total, discount, transaction, pay,
        // change and every surcharge amount, measured with the printer's current UTF-8 setting.
        int temp = PrintStrUtils.getTextLength(discountStr, printer.isUseUTF8());
        if (temp > maxTextLen) maxTextLen = temp;
        temp = PrintStrUtils.getTextLength(txnStr, printer.isUseUTF8());
        if (temp > maxTextLen) maxTextLen = temp;
        temp = PrintStrUtils.getTextLength(payStr, printer.isUseUTF8());
        if (temp > maxTextLen) maxTextLen = temp;
        temp = PrintStrUtils.getTextLength(changeStr, printer.isUseUTF8());
        if (temp > maxTextLen) maxTextLen = temp;
        // Surcharge amounts count toward the width here even though they print later, so every
        // price row shares one width.
        for (JDDD_Surcharge surcharge : content.getSurchargeList()) {
            String surchargeStr = StrUtils.getPriceString(surcharge.getAmount(), false, true);
            temp = PrintStrUtils.getTextLength(surchargeStr, printer.isUseUTF8());
            if (temp > maxTextLen) maxTextLen = temp;
        }

        // 打印总计
        String totalTipStr = context.getResources().getString(R.string.print_total);
        // With surcharges, the first line is labeled subtotal and printed plain; the bold,
        // optionally enlarged total comes after the surcharge lines and shows txnStr.
        if (hasSurcharge)
            totalTipStr = context.getResources().getString(R.string.print_subtotal);
        setAlignment(printer, PRINTER_RIGHT_ALIGNED);
        if (setting.isEnlargeTotalPrice() && !hasSurcharge)
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
        // Bold applies to the first line only when it is the final total, i.e. when there are no
        // surcharges.
        setBoldEnabled(printer, !hasSurcharge);
        printPrice(printer, totalTipStr, totalStr, setting, maxTextLen, totalLen);

        // 无优惠不打印
        if (discountPrice != null) {
            // The discounted price row keeps whatever bold and size the total row set.
            String discountTipStr = context.getResources().getString(R.string.print_after_discount);
            printPrice(printer, discountTipStr, discountStr, setting, maxTextLen, totalLen);
        }
        // Bold and size are reset together after the total and discount rows.
        setBoldEnabled(printer, false);
        setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);

        // 打印附加费
        if (hasSurcharge) {
            for (JDDD_Surcharge surcharge : content.getSurchargeList()) {
                String surchargeAmount = StrUtils.getPriceString(surcharge.getAmount(), false, true);
                float surchargeRatio = surcharge.getRatio();
                String surchargeName;
                // A negative ratio prints only the name and a colon; otherwise the ratio follows
                // as a percentage, e.g. the name plus "(10%):" for a ratio of 10.
                if (surchargeRatio < 0)
                    surchargeName = surcharge.getName() + ":";
                else {
                    String ratioStr = StrUtils.normalizePrice(surchargeRatio);
                    surchargeName = surcharge.getName() + "(" + ratioStr + "%):";
                }
                printPrice(printer, surchargeName, surchargeAmount, setting, maxTextLen, totalLen);
            }
            // A divider separates the surcharge lines from the final total.
            printText(printer, divider);
            if (setting.isEnlargeTotalPrice())
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT);
            setBoldEnabled(printer, true);
            printPrice(printer, context.getResources().getString(R.string.print_total), txnStr, setting, maxTextLen, totalLen);
            setBoldEnabled(printer, false);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
        }
        // 打印实收
        if (isPaid) {
            // The paid line is bold and labeled with the payment type name; the change line after
            // it is plain.
            setBoldEnabled(printer, true);
            printPrice(printer, content.getPayTypeName() + " " + context.getResources().getString(R.string.print_paid),
                    payStr, setting, maxTextLen, totalLen);
            setBoldEnabled(printer, false);
            printPrice(printer, context.getResources().getString(R.string.print_change), changeStr, setting, maxTextLen, totalLen);
        }
    }

    /**
     * In left/right mode the label and price are spread across totalLen and maxTextLen is unused;
     * otherwise the price is right-padded to maxTextLen and printed after the label and a space,
     * and with the right alignment printTotal sets, equal widths put every price's right edge in
     * the same place.
     */
    private static void printPrice(BasePrinter printer, String description, String priceString,
                                   PrinterSetting setting, int maxTextLen, int totalLen) throws PrintException {
        // 打印左右结构的文本
        if (setting.isLeftRightAligned()) {
            printLeftRightAlignedString(printer, description, priceString, totalLen);
        } else {
            // 指定长度
            String priceStr = getNewStr(priceString, maxTextLen, PRINTER_RIGHT_ALIGNED, printer.isUseUTF8());
            printText(printer, description + " " + priceStr);
        }
    }

    /**
     * Prints one cut slip per dish, each repeating the title, table code, time and order id, then
     * the dish name, tastes and quantity at double size, followed by feeds and a cut. The remark,
     * when enabled and non-empty, gets its own final slip. Labels and the divider are built once
     * before the loop and reused for every slip.
     */
    private static void printDividingItemWithData(BasePrinter printer, PrintContent content) throws PrintException {
        // 提取数据
        PrinterSetting setting = content.getSetting();
        Context context = content.getContext();
        List<JDDD_Dish> dishList = content.getDishList();
        if (dishList == null) return;
        int mode = setting.getMode();
        boolean printRemark = setting.isPrintRemark();
        //打印普通菜品时，检测餐号打印是否放大
        boolean enlargeTableNum = setting.isEnlargeTableNum();
        // 创建数据
        content.setLineSpace((byte) setting.getLineSpacing());
        // Spacing here is the plain setting value; unlike the ticket layouts there is no extra
        // spacing for short dish lists.
        String title = getActionTitle(content);
        if (!title.isEmpty()) title = "** " + title + " **";
        String tableCode = context.getResources().getString(R.string.print_table_no) + " " + content.getTableCode();
        String timeStr = context.getResources().getString(R.string.print_time) + " " + content.getTime();
        String orderIdStr = context.getResources().getString(R.string.print_order_no) + " " + content.getOrderId();
        // remarkStr is built even when there is no remark; it is printed only under the check
        // after the loop.
        String remarkStr = context.getResources().getString(R.string.print_remark) + " " + content.getRemarks();
        String divider = PaperSize.PAPER_58.getDivider(context);
        if (mode == PrinterSetting.PRINTER_MODE_80)
            divider = PaperSize.PAPER_80.getDivider(context);
        else if (mode == PrinterSetting.PRINTER_MODE_80_42)
            divider = PaperSize.PAPER_80_42.getDivider(context);
        // 遍历菜品并打印
        for (JDDD_Dish item : dishList) {
            String itemName = item.getFullName();
            int itemNumber = item instanceof OrderChangeLog.Dish ?
                    ((OrderChangeLog.Dish) item).getVariation() : item.getCount();
            // 处理更改
            String numberText;
            // A negative variation shows the change and the resulting count, e.g. variation -2
            // with count 3 gives "-2 >>> x 3"; with a count of 0 or less the cancelled label
            // replaces the count. Zero or positive values print as they are.
            if (itemNumber < 0) {
                int realNumber = item.getCount();
                if (realNumber > 0)
                    numberText = itemNumber + " >>> x " + realNumber;
                else  // realNumber <= 0
                    numberText = itemNumber + " >>> x "
                            + context.getString(R.string.order_change_log_item_cancelled);
            } else numberText = String.valueOf(itemNumber);
            // 打印小票
            printer.begin();
            // Each slip starts its own buffer with begin() and sets spacing again, since the
            // previous slip ended with a cut.
            setLineSpacing(printer, setting, content.getLineSpace());
            // 打印标题行
            if (!title.isEmpty()) {
                setAlignment(printer, PRINTER_CENTER_ALIGNED);
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
                setBoldEnabled(printer, true);
                printText(printer, title);
                setBoldEnabled(printer, false);
            }
            // Left alignment and normal size are restored after the enlarged title for the table,
            // time and order lines.
            setAlignment(printer, PRINTER_LEFT_ALIGNED);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
            if (enlargeTableNum) {
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
                printText(printer, tableCode);
                setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
                printText(printer, "");
            } else {
                printText(printer, tableCode);
            }
            printText(printer, timeStr);
            printText(printer, orderIdStr);
            printText(printer, divider);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
            printText(printer, itemName);
            // The size stays double after the name, so tastes and the quantity also print at
            // double size.
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
            // 打印口味
            setUnderlineEnabled(printer, true);
            // Taste wrapping uses half of the divider's character count as the row width, since
            // double-width text fits half as many characters.
            if (item.getTasteList() != null && !item.getTasteList().isEmpty())
                printTaste(printer, item.getTasteList(), setting, divider.length() / 2);
            setUnderlineEnabled(printer, false);
            setAlignment(printer, PRINTER_RIGHT_ALIGNED); // 数量右对齐
            // The quantity line reads "x " plus numberText, e.g. "x 2" or "x -2 >>> x 3".
            printText(printer, "x " + numberText);
            // 留白
            feedLines(printer, setting.getBottomBlankLineCount() + 2);
            cutPaper(printer);
        }
        // 打印备注
        if (printRemark && content.getRemarks() != null && !content.getRemarks().isEmpty()) {
            // The remark slip repeats table code, time and order id at normal size and prints the
            // remark at double size.
            setAlignment(printer, PRINTER_LEFT_ALIGNED);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_NORMAL);
            printText(printer, tableCode);
            printText(printer, timeStr);
            printText(printer, orderIdStr);
            printText(printer, divider);
            setFontEnlarge(printer, content, PRINTER_STRING_ENLARGE_DOUBLE);
            printText(printer, remarkStr);
            // 留白
            feedLines(printer, setting.getBottomBlankLineCount() + 2);
            cutPaper(printer);
        }
    }

    /* --- print functions --- */
    private static void feedLine(BasePrinter printer) throws PrintException {
        // Each line feed is executed and the buffer cleared on its own, so a failure reports
        // "feedLine" at the exact feed.
        printer.LF();
        if (!printer.execute()) {
            throw new PrintException("feedLine");
        }
        printer.clearData();
    }

    /**
     * Runs n separate feeds; n of zero or less does nothing.
     */
    private static void feedLines(BasePrinter printer, int n) throws PrintException {
        for (int i = 0; i < n; i++) {
            feedLine(printer);
        }
    }

    /**
     * Writes one line: without UTF-8 the text goes to importData as a string, with UTF-8 it is
     * split into encoding runs first; then a line feed, execute and clearData. A false execute
     * throws with the text in the message. Null or empty text is skipped entirely, with no line
     * feed, so passing "" never produces a blank line.
     */
    private static void printText(BasePrinter printer, String text) throws PrintException {
        if (text == null || text.isEmpty()) return;
        if (!printer.isUseUTF8()) printer.importData(text);
        else printUTF8Text(printer, text);
        printer.LF();
        if (!printer.execute()) {
            throw new PrintException("printText:" + text);
        }
        printer.clearData();
    }

    /**
     * Splits text into runs of characters that map to the same encoding mode and writes each run
     * through appendText with its mode command. The printer's current mode is read and updated
     * here, so the first run can continue the mode left by the previous line. Example: if "a" and
     * "b" share one mode and the third character another, "ab" is written when the mode changes
     * and the third character after the loop.
     */
    private static void printUTF8Text(BasePrinter printer, String text) {
        if (StrUtils.isEmptyStr(text)) return;
        int len = text.length(), lastIndex = 0;
        for (int i = 0; i < len; i++) {
            BasePrinter.EncodingMode encodingMode = PrintStrUtils.encodingModeForCode(text.charAt(i));
            if (encodingMode != printer.getEncodingMode()) { // different
                // A run is written only when the mode it used is known, so characters that map to
                // UNKNOWN, and any text before the first known mode, are not written.
                if (printer.getEncodingMode() != BasePrinter.EncodingMode.UNKNOWN)
                    appendText(printer, text, lastIndex, i - lastIndex, printer.getEncodingMode());
                printer.setEncodingMode(encodingMode);
                lastIndex = i;
            }
        }
        // The last run is written after the loop, again only when its mode is known.
        if (printer.getEncodingMode() != BasePrinter.EncodingMode.UNKNOWN)
            appendText(printer, text, lastIndex, len - lastIndex, printer.getEncodingMode()); // 拼接最后一段
    }

    /**
     * Emits the mode command and then the bytes of text from stIndex to stIndex + len; getBytes()
     * without an argument uses the platform default charset. An empty slice writes only the
     * command.
     */
    private static void appendText(BasePrinter printer, String text, int stIndex, int len,
                                   BasePrinter.EncodingMode encodingMode) {
        // 设置编码
        setEncodingMode(printer, encodingMode);
        // 输出数据
        byte[] data = text.substring(stIndex, len + stIndex).getBytes();
        if (data.length > 0) printer.importData(data, data.length);
    }

    /**
     * Queues a three-byte command whose last byte is encodingMode.val; appendText sends it before
     * every run, even when the mode matches the previous run.
     */
    private static void setEncodingMode(BasePrinter printer, BasePrinter.EncodingMode encodingMode) {
        byte[] encCmd = {0x1B, 0x74, (byte) encodingMode.val};
        printer.importData(encCmd, encCmd.length);
    }

    /**
     * PrintStrUtils joins leftStr and rightStr into one line for the width totalChineseLen,
     * measured according to the printer's UTF-8 flag, and the result prints as a single line.
     */
    private static void printLeftRightAlignedString(BasePrinter printer, String leftStr, String rightStr,
                                                    int totalChineseLen) throws PrintException {
        //设置指定长度后，拼接左右两段文本
        String printStr = PrintStrUtils.getStringWithLeftRightAlign(leftStr,
                rightStr, totalChineseLen, printer.isUseUTF8());
        printText(printer, printStr);
    }

    /**
     * Prints a bitmap centered with IMAGE_LINE_SPACE spacing and one line feed, executing and
     * clearing at once. It leaves alignment centered and spacing at 12, so callers set both again
     * before text. A null bitmap does nothing.
     */
    private static void printImage(BasePrinter printer, Bitmap bitmap, PrinterSetting setting) throws PrintException {
        if (bitmap == null) return;
        setAlignment(printer, PRINTER_CENTER_ALIGNED);
        printer.importImageData(bitmap);
        setLineSpacing(printer, setting, IMAGE_LINE_SPACE);
        printer.LF();
        if (!printer.execute()) {
            throw new PrintException("printImage()");
        }
        printer.clearData();
    }

    /**
     * Returns without output when there is no connection; otherwise starts a fresh buffer, queues
     * the cut, executes and clears, throwing "cutPaper()" when execute fails.
     */
    private static void cutPaper(BasePrinter printer) throws PrintException {
        // 无连接则不切纸
        if (printer.isNoConnection()) return;
        printer.begin();
        printer.cutPaper();
        if (!printer.execute()) {
            throw new PrintException("cutPaper()");
        }
        printer.clearData();
    }

    /* --- setting --- */
    private static void setUnderlineEnabled(BasePrinter printer, boolean underline) {
        // The regular and the Chinese underline flags are switched together, so taste lines mixing
        // scripts are underlined throughout.
        if (underline) {
            printer.setUnderline((byte) 0x01);
            printer.setChineseUnderline((byte) 0x01);
        } else {
            printer.setUnderline((byte) 0x00);
            printer.setChineseUnderline((byte) 0x00);
        }
    }

    /**
     * Maps the flag to the byte setBold expects: 0x01 on, 0x00 off.
     */
    private static void setBoldEnabled(BasePrinter printer, boolean bold) {
        byte def = bold ? (byte) 0x01 : (byte) 0x00;
        printer.setBold(def);
    }

    /**
     * Sets the character size and, when fixed line height is on, recomputes spacing from content's
     * base spacing: double height or double size adds FONT_HEIGHT, normal restores the base. E.g.
     * a base of 30 gives 46 for enlarged text and 30 again after the reset. Without fixed line
     * height, spacing is left as it is.
     */
    private static void setFontEnlarge(BasePrinter printer, PrintContent content, byte fontEnlarge) {
        printer.setFontEnlarge(fontEnlarge);
        if (!content.getSetting().isFixedLineHeight()) return;
        // 调整行距
        int lineSpacing = content.getLineSpace();
        if (fontEnlarge == PRINTER_STRING_ENLARGE_DOUBLE_HEIGHT
                || fontEnlarge == PRINTER_STRING_ENLARGE_DOUBLE)
            lineSpacing = lineSpacing + FONT_HEIGHT;
        setLineSpacing(printer, content.getSetting(), (byte) lineSpacing);
    }

    private static void setAlignment(BasePrinter printer, byte alignMode) {
        printer.setAlignMode(alignMode);
    }

    /**
     * For MODE_80 and MODE_58_LARGER, a GS P command ending in DEFAULT_Y_MOVEMENT_UNIT is queued
     * before every spacing change; other modes only set the spacing.
     */
    private static void setLineSpacing(BasePrinter printer, PrinterSetting setting, byte lineSpacing) {
        if ((setting.getMode() == PrinterSetting.PRINTER_MODE_80) || (setting.getMode() == PrinterSetting.PRINTER_MODE_58_LARGER)) {
            // 设置移动单位 (GS P)
            final byte[] Command_line_no = new byte[]{0x1D, 0x50, 0x00, DEFAULT_Y_MOVEMENT_UNIT};
            printer.importData(Command_line_no, Command_line_no.length);
        }
        printer.setLineSpacing(lineSpacing);
    }

    /* --- common --- */
    private static String getNewStr(String originalStr, int totalChineseLen, int alignType, boolean isTransCode) {
        // Maps the local align byte to the PrintStrUtils enum: LEFT only for PRINTER_LEFT_ALIGNED,
        // RIGHT for anything else, including PRINTER_CENTER_ALIGNED. Every caller passes the
        // printer's UTF-8 flag as isTransCode.
        String newStr = "";
        PrintStrUtils.PrinterAlignment align = PrintStrUtils.PrinterAlignment.RIGHT;
        align = alignType == PRINTER_LEFT_ALIGNED ?
                PrintStrUtils.PrinterAlignment.LEFT : PrintStrUtils.PrinterAlignment.RIGHT;
        newStr = PrintStrUtils.getStringWithAlign(originalStr, totalChineseLen, align, isTransCode);
        return newStr;
    }

    private static String getActionTitle(PrintContent content) {
        // 数据
        Context context = content.getContext();
        // Returns "" when there is no log or when its action is not DELETE, MERGE, UPDATE or
        // APPEND.
        OrderChangeLog log = content.getLog();
        if (log == null) return "";
        if (log.getAction() != OrderChangeLog.LogAction.DELETE
                && log.getAction() != OrderChangeLog.LogAction.MERGE
                && log.getAction() != OrderChangeLog.LogAction.UPDATE
                && log.getAction() != OrderChangeLog.LogAction.APPEND)
            return "";
        // DELETE gives the cancelled-order label alone, without a sequence number.
        if (log.getAction() == OrderChangeLog.LogAction.DELETE)
            return context.getString(R.string.order_change_log_cancelled_order);
        // The other titles end with " #" and the log sequence, e.g. an APPEND with seq 3 in
        // changes-only mode gives the add-on label followed by " #3".
        String title = " #" + log.getSeq();
        //是否仅打印更改
        if (!content.issPrintChangesOnly()) {
            // When full summaries are printed, a sequence of zero or less yields no title; a
            // positive one gets the summary label.
            if(log.getSeq()<=0){
                return "";
            }else {
                title = context.getString(R.string.order_change_log_summary) + title;
            }
        } else {
            // Changes-only mode labels the title by action; MERGE gets its own label only here,
            // since summaries share one label.
            switch (log.getAction()) {
                case APPEND:
                    title = context.getString(R.string.order_change_log_addon_order) + title;
                    break;
                case MERGE:
                    title = context.getString(R.string.order_change_log_merged_order) + title;
                    break;
                case UPDATE:
                    title = context.getString(R.string.order_change_log_modified_order) + title;
                    break;
                default:
                    title = "";
            }
        }
        return title;
    }

    public static void main(String[] args) {
    }
}
