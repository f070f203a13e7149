package com.f1j.swing.ui.ss.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.QueryField;
import com.f1j.data.query.QueryFieldImpl;
import com.f1j.data.query.QueryGroup;
import com.f1j.data.query.QueryMetaDataImpl;

import org.junit.Test;

/** The sorts and groups chosen for a report range. */
public class SortingAndGroupingCollectionTest
{
	@Test
	public void groupsDifferOnlyWhenTheGroupedColumnsChanged() throws Exception
	{
		QueryField[] fields = { new QueryFieldImpl("T.a", "a", 1024, -1), new QueryFieldImpl("T.b", "b", 1024, -1) };
		SortingAndGroupingCollection coll = new SortingAndGroupingCollection(null,
				new MetaDataColumnCollection(new QueryMetaDataImpl(fields, new QueryGroup[0])));
		coll.addSortColumn("T.a", ESortType.Ascending, true);

		assertFalse(coll.isGroupsDifferent(new String[] { "T.a" }));
		assertTrue(coll.isGroupsDifferent(new String[] { "T.b" }));
		assertTrue(coll.isGroupsDifferent(new String[0]));
	}
}
