/*
 * Fixes the index layout Palette relies on: 0..7 are named colors with 0 and 1 as the system
 * range, 8..63 form the 56-entry range, and 64..82 are further named entries, giving kNumColors of
 * 83.
 */
package com.f1j.paint;

public interface PaletteConstants {

  // Excel system color palette entries.
  static final byte kWindowText = 0, kWindow = 1, kControl = 2,
        kControlText = 3, kBlack = 4, kWhite = 5, kRed = 6, kGreen = 7;
  static final int kNumExcelSystemColors = 2, kFirstExcelSystemColor =
        kWindowText, kLastExcelSystemColor = kWindow;

  // Excel uses 56 color indices
  static final int kNumExcelColors = 56, kFirstExcelColor = 8, kLastExcelColor =
        63;

  /**
   * kBlue is kLastExcelColor + 1, which is 64, so these entries follow the range directly.
   */
  static final byte kBlue = kLastExcelColor + 1, kGray = 65, kLightGray = 66, kControlLtHighlight = 67, kYellow =
        68, kCyan = 69, kMagenta = 70, kControlDkShadow =
        71, kControlShadow = 72, kControlHighlight = 73, kTextHighlight =
        74, kNavy = 75, kCellHighlight = 76, kPickerHighlight =
        77, kTextHighlightText = 78, kControlLight = 79, kHighlightBase =
        80, kPickerHighlightLight = 81, kPickerHighlightDark = 82;
  static final int kNumColors = kPickerHighlightDark + 1;
}
