package com.f1j.data.wizard;

import com.f1j.util.Group;
import com.f1j.util.RscBase;

/**
 * A style of the range wizard: the DRML attributes (name and value pairs, see XML2Format) given
 * to the cells and to the rows of each kind of row a layout writes. This base style gives none,
 * so the rows keep the formats of the range.
 */
public class Style extends LayoutStyleBase {
	/**
	 * Shared by all getters; with length 0 callers cannot change it.
	 */
	private static final String[][] kNone = new String[0][];

	public Style(RscBase rsc, Group group, int nameId, int pictureId) {
		super(rsc, group, nameId, pictureId);
	}

	public String[][] getRangeHeaderCellFormats() {
		return kNone;
	}

	public String[][] getRangeHeaderRowFormats() {
		return kNone;
	}

	/**
	 * The level is not used here, so every group level gets the same (no) attributes.
	 */
	public String[][] getGroupHeaderCellFormats(int level) {
		return kNone;
	}

	public String[][] getGroupHeaderRowFormats(int level) {
		return kNone;
	}

	public String[][] getDetailHeaderCellFormats() {
		return kNone;
	}

	public String[][] getDetailHeaderRowFormats() {
		return kNone;
	}

	public String[][] getDetailCellFormats() {
		return kNone;
	}

	public String[][] getDetailRowFormats() {
		return kNone;
	}

	public String[][] getDetailFooterCellFormats() {
		return kNone;
	}

	public String[][] getDetailFooterRowFormats() {
		return kNone;
	}

	public String[][] getRangeFooterCellFormats() {
		return kNone;
	}

	public String[][] getRangeFooterRowFormats() {
		return kNone;
	}

	public String[][] getGroupFooterCellFormats(int level) {
		return kNone;
	}

	public String[][] getGroupFooterRowFormats(int level) {
		return kNone;
	}
}
