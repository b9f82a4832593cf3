/*
 * Encodes a section symbol (item, header or footer) into bits 12..15 of a RecyclerView view type
 * by OR-ing it onto a caller type. The symbol is read back by masking and shifting those bits
 * down. The single-bit symbols 0x2, 0x4 and 0x8 are each tested by shifting until exactly 1
 * remains.
 */
package com.kwai.android.widget.support.recycler.adapter;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KwaiViewType {

    public static final int SYMBOL_ITEM = 0x2000;
    public static final int SYMBOL_FOOTER = 0x4000;
    public static final int SYMBOL_HEADER = 0x8000;

    // the symbol occupies bits 12..15 of a view type
    private static final int MASK_SYMBOL = 0xf000;

    @IntDef({SYMBOL_ITEM, SYMBOL_FOOTER, SYMBOL_HEADER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Symbol {
    }

    public static int makeKwaiViewType(int originViewType, @Symbol int symbol) {
        return setSymbol(originViewType, symbol);
    }

    public static boolean isHeaderViewType(@Symbol int viewType) {
        // Only symbol 0x8 shifts to exactly 1 here. Footer and item tests work the same way: a
        // symbol of 0x8 shifted by 2 gives 2, so it does not read as a footer.
        return (getSymbol(viewType) >> 3) == 1;
    }

    public static boolean isFooterViewType(@Symbol int viewType) {
        return (getSymbol(viewType) >> 2) == 1;
    }

    public static boolean isInnerItemViewType(@Symbol int viewType) {
        return (getSymbol(viewType) >> 1) == 1;
    }

    public static boolean isKwaiViewType(int viewType) {
        return isInnerItemViewType(viewType) || isHeaderViewType(viewType) || isFooterViewType(viewType);
    }

    public static int getOriginViewType(@Symbol int viewType) {
        // Clears the symbol bits, for example 0x2005 gives 5.
        return viewType & ~MASK_SYMBOL;
    }

    private static int getSymbol(int viewType) {
        return (viewType & MASK_SYMBOL) >>> 12 ;
    }

    /**
     * Bits 12..15 already set in originViewType stay set and combine with the symbol, as with
     * Short.MAX_VALUE in the adapter's footer type, whose symbol bits read as 0x7.
     */
    private static int setSymbol(int originViewType, @Symbol int symbol) {
        return originViewType | symbol;
    }

}
