package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.QueryMetaData;

import java.util.Arrays;

/**
 * The columns of a query's result: each with its qualified name (table.column), its plain
 * name, and the parts of the qualified name for display.
 */
class MetaDataColumnCollection extends CollectionBase
{
	MetaDataColumnCollection(QueryMetaData metaData)
	{
		setMetaData(metaData);
	}

	/** Takes the columns of another result; null leaves no columns. */
	void setMetaData(QueryMetaData metaData)
	{
		clear();
		if (metaData == null)
			return;
		int count = metaData.getFieldCount();
		for (int i = 0; i < count; i++)
		{
			String qualified = metaData.getQualifiedFieldName(i);
			String plain = metaData.getFieldName(i);
			// Columns without a qualified name use their plain name.
			if (qualified == null || qualified.length() == 0)
				qualified = plain;
			// Splits on literal dots: "orders.id" gives {"orders", "id"}, and a name without a dot
			// gives one part.
			add(new ItemBase(qualified.split("\\."), plain));
		}
	}

	/** The qualified names of the columns in alphabetical order. */
	String[] getOrderedQualifiedColumns()
	{
		String[] columns = getQualifiedColumns();
		// Sorts ignoring case, so "b" and "B" sort together.
		Arrays.sort(columns, String.CASE_INSENSITIVE_ORDER);
		return columns;
	}
}
