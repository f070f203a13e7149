package com.f1j.ss;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The anchor of a merged cell area on a sheet. It moves with its cells and grows with rows or
 * columns inserted inside it, but not with those inserted just before or after it; it is copied
 * and cleared with its cells. A change that would take only part of the area (a move, or an
 * insert or delete that shears it) is refused, since a merged cell cannot be split.
 */
public class MergedCellsAnchor extends AreaAnchor
{
	private static final int kFlags = kNoSizeWithPrepend | kNoSizeWithAppend
		| kNoPrependsByDefault | kNoAppendsByDefault;

	public MergedCellsAnchor(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2)
	{
		// Every anchor of this class has the merged cell type and the same fixed flags.
		super(sheet, iRow1, iCol1, iRow2, iCol2, eMergedCell, kFlags);
	}

	protected MergedCellsAnchor(MergedCellsAnchor dup, CopyInfo info)
	{
		super(dup, info);
	}

	public Mutable newInstance(CopyInfo info)
	{
		return new MergedCellsAnchor(this, info);
	}

	public void checkPartialChange(Params params) throws DataConflictException
	{
		// Refused whatever params holds: no change may take only part of a merged area.
		throw new DataConflictException(DataConflictException.ePartialMergedCell);
	}

	public void checkShear(Params params) throws DataConflictException
	{
		// A shear always throws too, so an insert or delete cutting through the area fails.
		throw new DataConflictException(DataConflictException.ePartialMergedCell);
	}
}
