package com.f1j.ss.pivot;

/**
 * Constants shared by the pivot BIF readers and writers.
 */
public interface BifConstants
{
	/**
	 * The bit of a custom subtotal in the subtotal flags of a view field record, by subtotal slot
	 * (0 to 10, in the order of BaseFieldSettings.s_functions). Bit 0 stands for the automatic
	 * subtotal, so slot i has bit i + 1, as the reader expects.
	 */
	public static final int[] convertFieldSubtotalIndexToBit =
	{
		0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800
	};

	/**
	 * The grouping flag bits of a date field group, by the date type the group holds as read
	 * from the file (1 seconds to 7 years; 0 for none). The type sits in bits 2 to 4, where the
	 * reader takes it from with (flags & 0x1C) >> 2.
	 */
	public static final int[] conversionBits =
	{
		0, 1 << 2, 2 << 2, 3 << 2, 4 << 2, 5 << 2, 6 << 2, 7 << 2
	};
}
