/*
 * Localized subclass that keeps its own name list and data table in a separate id namespace.
 * Static maps are built between its names and the base names, for both resources and controls, and
 * the constructor registers them on the instance. getResourceData joins the local and base strings
 * for an id.
 */
package com.f1j.ss.pvt;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources
{
	private static final String[] s_localRscNames = {
			"rscDefaultSheetName",
			"rscDefaultChartName",
			"rscChartName"
	};

	protected static final String[] s_localCtlNames = {
	};

	// list of additional/changed data resources

	private static final String[] s_data = {
			"", // rscDefaultSheetName
			"",	// rscDefaultChartName
			""	// rscChartName
	};

// re-map tables

	private static int[] s_rscToBase = RscBase.makeNamespaceMap(
			s_localRscNames, 1073807360,
			Resources.s_baseRscNames, 1073741824
	);
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap(
			Resources.s_baseRscNames, 1073741824,
			s_localRscNames, 1073807360
	);
	private static int[] s_ctlToBase = RscBase.makeNamespaceMap(
			s_localCtlNames, 1073938432,
			Resources.s_baseCtlNames, 1073872896
	);
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(
			Resources.s_baseCtlNames, 1073872896,
			s_localCtlNames, 1073938432
	);

	public Resources_zhs()
	{
		super();

		//  add the namespace extensions to this instance

		addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
		// Maps run in both directions, so an id from either namespace can be resolved against the
		// other.
		addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
		addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
		addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
	}

	public String getResourceData(int id)
	{
		int index;
		String baseS = super.getResourceData(id);
		index = getRscIndex(id, 1073807360);
		String localS = (index < 0) ? null : s_data[index];

		// When only one side is non-null, that string is returned unchanged. When both are, the
		// local string is put before the base string; for example, local "A" and base "B" give
		// "AB".
		if (localS == null)
			return baseS;
		if (baseS == null)
			return localS;
		return localS + baseS;
	}
}
