package com.selnetra.core.printer.data;

import android.content.Context;

import com.selnetra.JDDD.R;

/**
 * All attributes of the printer paper.
 */
public enum PaperSize {
    /* The 58mm paper. */
    PAPER_58(32, 18, 10,
            R.string.print_ticket_header_58mm,
            R.string.print_ticket_header_58mm_no_price,
            R.string.print_ticket_divider_58mm,
            R.string.print_item_cancelled_58mm,
            R.string.print_item_cancelled_divider_58mm
    ),

    /**
     * Identical to PAPER_58 except for the priced header; the no-price header, divider and
     * cancelled strings are shared with PAPER_58.
     */
    PAPER_58_subtotal(32, 18, 10,
            R.string.print_ticket_header_58mm_subtotal,
            R.string.print_ticket_header_58mm_no_price,
            R.string.print_ticket_divider_58mm,
            R.string.print_item_cancelled_58mm,
            R.string.print_item_cancelled_divider_58mm
    ),

    /* The 80mm paper is for 80mm printer */
    PAPER_80(48, 22, 11,
            R.string.print_ticket_header_80mm,
            R.string.print_ticket_header_80mm_no_price,
            R.string.print_ticket_divider_80mm,
            R.string.print_item_cancelled_80mm,
            R.string.print_item_cancelled_divider_80mm
    ),

    /* The 80mm_42 paper is for 80mm printer with 42 columns */
    PAPER_80_42(42, 18, 10,
            R.string.print_ticket_header_80mm_42,
            R.string.print_ticket_header_80mm_42_no_price,
            R.string.print_ticket_divider_80mm_42,
            R.string.print_item_cancelled_80mm_42,
            R.string.print_item_cancelled_divider_80mm_42
    );
    /** the max ASCII character length of each line */
    private final int lineLen;
    /** the max ASCII character length of food name */
    private final int nameLen;
    /** the max ASCII character length of food price and quantity */
    private final int priceLen;
    /**
     * Resource ids, not text, so each getter resolves the string through the caller's Context and
     * follows its current locale.
     */
    private final int headerResId;
    private final int noPriceHeaderResId;
    private final int dividerResId;
    private final int cancelledResId;
    private final int cancelledDividerResId;

    /**
     * Widths are in ASCII columns. For PAPER_58, name 18 plus price 10 leaves 4 of the 32 columns;
     * for PAPER_80, 22 plus 11 leaves 15 of 48.
     */
    PaperSize(int lineLen, int nameLen, int priceLen, int headerResId, int noPriceHeaderResId, int dividerResId, int cancelledResId, int cancelledDividerResId) {
        this.lineLen = lineLen;
        this.nameLen = nameLen;
        this.priceLen = priceLen;
        this.headerResId = headerResId;
        this.noPriceHeaderResId = noPriceHeaderResId;
        this.dividerResId = dividerResId;
        this.cancelledResId = cancelledResId;
        this.cancelledDividerResId = cancelledDividerResId;
    }

    /**
     * @return the max ASCII character length of each line
     */
    public int getLineLen() {
        return lineLen;
    }

    /**
     * @return the max ASCII character length of food name
     */
    public int getNameLen() {
        return nameLen;
    }

    /**
     * @return the max ASCII character length of food price and quantity
     */
    public int getPriceLen() {
        return priceLen;
    }

    /**
     * Looks the string up on every call; nothing is cached here.
     */
    public String getHeader(Context context) {
        return context.getString(headerResId);
    }

    public String getNoPriceHeader(Context context) {
        return context.getString(noPriceHeaderResId);
    }

    public String getDivider(Context context) {
        return context.getString(dividerResId);
    }

    public String getCancelled(Context context) {
        return context.getString(cancelledResId);
    }

    public String getCancelledDivider(Context context) {
        return context.getString(cancelledDividerResId);
    }

}
