/*
 * Supplies resource text for one locale by adding a local namespace of resource names on top of
 * the inherited Resources lookup. Maps are built once, at class load, from the local and base name
 * lists. They translate local IDs to base IDs and back, for both resources and controls. The
 * constructor registers these maps with the instance. getResourceData then fetches the base text
 * and prepends the entry from the local data array whenever the ID has a local index.
 */
package com.f1j.ss;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources
{
	// local namespaces
	private static final String[] s_localRscNames =
	{
		"rscCorruptFile",
		"rscUnexpectedEOF",
		"rscUnsupportedExcelFeature",
		"",
		"rscUnableToOverwrite",
		"rscUnsupportedOldFileFormat",
		"rscUnableToReadBook",
		"rscDuplicateSheetName",
		"rscDuplicateCodeName",
		"rscFreezePanesConflict",
		"rscLockedCells",
		"rscSheetIsProtected",
		"rscPartialMergedCell",
		"rscPartialArrayFormula",
		"rscNoMultipleSheets",
		"",
		"rscInsertShiftOffWorkbook",
		"rscOnlyOneArea",
		"rscPasteOverflowsSheet",
		"rscBadExtractRange",
		"rscReportPreviewException",
		"rscBookIsProtected",
		"",
		"rscValidationFailed",
		"rscOnlyOneCell",
		"rscLastSheet",
		"rscCopyPasteOverlap",
		"rscIllegalRange",
		"rscDuplicateObjectName",
		"rscErrorInvalidObjectType",
		"rscNoFormulaWithValidationRule",
		"rscValidationRuleFailed",
		"rscBadValidationRule",
		"rscInvalidSheetName",
		"rscInvalidCodeName",
		"rscNoSingleRowColumnSource",
		"rscMissingRowFieldName",
		"rscMissingColumnFieldName",
		"rscInvalidSourceReference",
		"rscMatrixScriptError",
		"rscBadOrMissingExcelTemplate",
		"rscAutoFillItems1",
		"rscAutoFillItems2",
		"rscAutoFillItems3",
		"rscAutoFillItems4",
		"rscAutoFillItems5",
		"rscAutoFillItems6",
		"rscAutoFillItems7",
		"rscAutoFillItems8",
		"rscAutoFillItems9",
		"rscAutoFillItems10",
		"rscAutoFillItems11",
		"rscAutoFillItems12",
		"rscUnsupportedSheetType",
		"rscUnsupportedVBModule",
		"rscUnsupportedMacroSheet",
		"rscHiddenFormat",
		"rscCaptionHeaderText",
		"rscConfirmClearSelectedCells",
		"rscCaptionClearSelectedCells",
		"rscConfirmClearSelectedObjects",
		"rscCaptionClearSelectedObjects",
		"rscCaptionCellText",
		"rscCopyFormatsOverlappingRanges",
		"rscCopyingFormatsNewCells",
		"rscCaptionFormatPainter",
		"rscSheetNamePrompt",
		"rscAutoFilterAll",
		"rscAutoFilterTop10",
		"rscAutoFilterCustom",
		"rscAutoFilterBlanks",
		"rscAutoFilterNonBlanks",
		"rscObjButtonText",
		"rscObjCheckBoxText",
		"rscObjRadioButtonText",
		"rscDefaultPrintHeader",
		"rscDefaultPrintFooter",
		"rscUndoEdit",
		"rscUndoEntry",
		"rscUndoArrayFormulaEntry",
		"rscUndoRowHeight",
		"rscUndoColumnWidth",
		"rscUndoFillRange",
		"rscUndoFillDown",
		"rscUndoFillRight",
		"rscUndoCopyRange",
		"rscUndoMoveRange",
		"rscUndoClearRange",
		"rscUndoFormatCells",
		"rscUndoCreateObject",
		"rscUndoEditObject",
		"rscUndoDeleteObject",
		"",
		"rscEditCopy",
		"rscEditPaste",
		"rscEditPasteSpecial",
		"rscRange",
		"rscHeader",
		"rscDetail",
		"rscFooter",
		"",
		"rscParameter"
	};

	// local namespaces
	protected static final String[] s_localCtlNames =
	{
	};

	// our arrays
	private static final String[] s_data = {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		""
	};

	// build ID-maps from local ID to base ID and vice versa
	private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 1073807360, s_baseRscNames, 1073741824);
	/**
	 * Reverse of the map built just above: it is built from base names to local names with the two
	 * namespace bases swapped, so a base ID can reach its local slot.
	 */
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap(s_baseRscNames, 1073741824, s_localRscNames, 1073807360);

	/**
	 * Same pairing for control names. The local control list is empty, so these maps are built
	 * with nothing on the local side.
	 */
	private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432, s_baseCtlNames, 1073872896);
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(s_baseCtlNames, 1073872896, s_localCtlNames, 1073938432);
	
	/**
	 * Registers all four maps. Each call passes the same pair of bases its map was built with, in
	 * the same order, so these arguments must stay in step with the static initialisers.
	 */
	public Resources_zhs()
	{
		addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
		addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
		
		addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
		addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
	}

	/**
	 * Returns the local piece followed by the base text when both exist, whichever one exists when
	 * only one does, and null when neither does.
	 */
	public String getResourceData(int rsc)
	{
		// The base lookup always runs first, whether or not a local override exists.
		String base = super.getResourceData(rsc);
		// check for override resource data
		int indexL = getRscIndex(rsc, 1073807360);
		String local = null;
		// A negative index means the ID has no slot in the local namespace, so local stays null
		// and the base text comes back unchanged.
		if (indexL >= 0)
		{
			local = s_data[indexL];
		}
		
		if (local == null)
		{
			return base;
		}
		// Without this guard, a missing base entry would reach the StringBuffer append, which
		// writes the literal text null after the local piece.
		if (base == null)
		{
			return local;
		}
		
		// prepend the localized piece
		return new StringBuffer().append(local).append(base).toString();
	}
}
