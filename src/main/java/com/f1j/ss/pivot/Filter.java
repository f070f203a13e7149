/*
 * Declares what every pivot filter must answer: which line items, items and records it hits, its
 * name and field, and whether it matches another filter. It also defines bit masks that select
 * kinds of lines.
 */
package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Obj;

/**
 * Base class of the filters applied to pivot fields, items and line items.
 */
public abstract class Filter extends Obj
{
  public static final int kDataLines = 1 << 0;
  /**
   * Bits 1 to 12; together with kDataLines it makes kDataAndSubtotalLines equal 0x1FFF.
   */
  public static final int kSubtotalLines = 0x1FFE;
  public static final int kBlankLine = 0x4000;
  public static final int kDataAndSubtotalLines = kDataLines | kSubtotalLines;
  /**
   * Equals 0x5FFF, so bits 0x2000 and 0x8000 stay clear.
   */
  public static final int kAllLinesExceptGTs = kDataLines | kSubtotalLines | kBlankLine;  // Excludes grand total lines
  public static final int kAllLines = 0xFFFF;

  abstract boolean appliesToLineItems(final PivotRangeImpl pivotRange, final int flagSubtTypes, final int myLevel);

  abstract boolean hitItems(final PivotRangeImpl pivotRange);

  abstract boolean isUnused();
  protected boolean isItemFilter() { return false;}

  abstract boolean matches( Filter other );

  abstract boolean anyMatch( AbstractField abstractField, AbstractItem item );
  abstract void setItemsUsed();
  abstract CharBuffer getName(final PivotRangeImpl pivotRange);
  abstract boolean meetsCriteria( RCArea rcArea, LineItem.Record rec, int dataFieldCount );
  abstract AbstractField getAbstractField();

  abstract void finishRead();
  protected boolean isPositional() { return false;}
}
