package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.CalcFieldValue;
import com.f1j.ss.CalcIdentifier;
import com.f1j.util.CharBuffer;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcIdentifierSourceImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.SharedObj;
import com.f1j.util.StringToken;

import java.io.IOException;
import java.util.Vector;

/**
 * The fields of the rows a report range's query gives: their names and types, in the order of
 * the query. Formulas in the template refer to the fields by name.
 */
public class ResultSetModel extends SharedObj
{
	/**
	 * A field of the result set, and its identifier in formulas.
	 */
	public static class Field extends SharedIndexObj implements CalcIdentifier
	{
		private StringToken m_name;
		private int m_type;
		/**
		 * Left out of sharedNewInstance() and sharedCopy(), so a copied field starts unbound.
		 */
		private transient CalcFieldValue m_value;

		Field(StringToken name, int type)
		{
			m_name = name;
			m_type = type;
		}

		public Mutable sharedNewInstance(CopyInfo copyInfo)
		{
			return new Field(m_name, m_type);
		}

		public void sharedCopy(Const src, CopyInfo copyInfo)
		{
			Field field = (Field) src;
			// The copy refers to the same name token as the source.
			m_name = field.m_name;
			m_type = field.m_type;
			super.sharedCopy(src, copyInfo);
		}

		public StringToken getNameToken()
		{
			return m_name;
		}

		public String getName()
		{
			return m_name.toString();
		}

		public int getType()
		{
			return m_type;
		}

		public String toString()
		{
			return getName();
		}

		public StringToken getUnparsedToken()
		{
			return m_name;
		}

		public void unparse(CharBuffer buf)
		{
			buf.append(m_name);
		}

		public CalcIdentifier getFixup()
		{
			return null;
		}

		/**
		 * The value of the field in the row being stamped, while a report runs.
		 */
		public CalcFieldValue getBoundValue()
		{
			return m_value;
		}

		public void bind(CalcFieldValue value)
		{
			m_value = value;
		}
	}

	private final Group m_group;
	private final DataRange m_range;
	private final IndexArray m_fields = new IndexArray(Field.class);
	/**
	 * write() does not save this. After a read it stays null until useRangeGrouping() gets the
	 * query's metadata, so writeGroupIndices() writes -1 for every field until then.
	 */
	private transient QueryMetaData m_metaData;

	/**
	 * The fields of the range's query, as its metadata gives them now.
	 */
	public ResultSetModel(Group group, DataRange range)
	{
		m_group = group;
		m_range = range;
		QueryMetaData metaData = getQueryMetaData();
		// With no query, or metadata that fails to load, the model has no fields instead of
		// raising an error.
		for (int i = 0; metaData != null && i < metaData.getFieldCount(); i++)
			m_fields.add(new Field(new StringToken(group, metaData.getFieldName(i)), metaData.getFieldType(i)));
		m_metaData = metaData;
	}

	/**
	 * Reads the fields written by write(): the count, then each name and type.
	 */
	public ResultSetModel(Group group, DataRange range, BifBookReader in) throws InvalidFileException, IOException
	{
		m_group = group;
		m_range = range;
		// The same order write() uses: the count, then the name and type of each field.
		int count = in.getInt();
		for (int i = 0; i < count; i++)
		{
			String name = in.readString();
			int type = in.getInt();
			m_fields.add(new Field(new StringToken(group, name), type));
		}
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		// The copy points at the range that CopyInfo gives for this one and keeps the same group.
		// It starts without fields, which sharedCopy() then copies.
		return new ResultSetModel(m_group, m_range == null ? null : (DataRange) com.f1j.util.Helpers.getDstCopy(m_range, copyInfo), 0);
	}

	/**
	 * The unused int only tells this constructor apart from the public one, which would load the
	 * fields from the query.
	 */
	private ResultSetModel(Group group, DataRange range, int unused)
	{
		m_group = group;
		m_range = range;
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		ResultSetModel model = (ResultSetModel) src;
		super.sharedCopy(src, copyInfo);
		m_fields.copy(model.m_fields, copyInfo);
		m_metaData = model.m_metaData;
	}

	private QueryMetaData getQueryMetaData()
	{
		DataQuery query = m_range == null ? null : m_range.getQuery();
		if (query == null)
			return null;
		try
		{
			return query.getMetaData(true);
		}
		catch (Exception e)
		{
			// Any failure to get the metadata counts as no metadata.
			return null;
		}
	}

	public Group getGroup()
	{
		return m_group;
	}

	public IndexArray getFieldArray()
	{
		return m_fields;
	}

	public int getFieldCount()
	{
		return m_fields.getSize();
	}

	public String getFieldName(int index)
	{
		return ((Field) m_fields.getObject(index)).getName();
	}

	public int getFieldType(int index)
	{
		return ((Field) m_fields.getObject(index)).getType();
	}

	/**
	 * @return the index of the field named name (ignoring case), or -1.
	 */
	public int getFieldIndex(String name)
	{
		// Searched in order, so if two fields differ only in case, the first one wins.
		for (int i = 0; i < m_fields.getSize(); i++)
			if (getFieldName(i).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/**
	 * The metadata of the range's query; null until the query has given it.
	 */
	public QueryMetaData getMetaData()
	{
		return m_metaData;
	}

	/**
	 * Takes the grouping of the fields from the range's query, whose metadata places each field
	 * in a group level.
	 */
	public void useRangeGrouping()
	{
		// The old metadata is kept when the query now gives none.
		QueryMetaData metaData = getQueryMetaData();
		if (metaData != null)
			m_metaData = metaData;
	}

	/**
	 * The source of the fields' identifiers for formulas.
	 */
	public CalcIdentifierSource createCalcFieldSource()
	{
		return new FieldSource();
	}

	private class FieldSource extends CalcIdentifierSourceImpl
	{
		protected java.util.Enumeration getElements()
		{
			// Built fresh on each call, so fields added later show up the next time the elements
			// are asked for.
			Vector fields = new Vector();
			for (int i = 0; i < m_fields.getSize(); i++)
				fields.add(m_fields.getObject(i));
			return fields.elements();
		}

		private ResultSetModel getModel()
		{
			return ResultSetModel.this;
		}

		public boolean equals(Const value)
		{
			// Two sources are equal when they serve the same model, so two calls to
			// createCalcFieldSource() give equal sources.
			return value instanceof FieldSource && ((FieldSource) value).getModel() == getModel();
		}
	}

	public void write(BifBookWriter out) throws Exception
	{
		out.putInt(m_fields.getSize());
		for (int i = 0; i < m_fields.getSize(); i++)
		{
			out.putString(getFieldName(i));
			out.putInt(getFieldType(i));
		}
	}

	/**
	 * Writes the group level of each field (-1 for a field of the rows): the count, then one
	 * short per field, in field order. Without metadata every field counts as a row field.
	 */
	public void writeGroupIndices(com.f1j.ss.BifWriter out) throws Exception
	{
		int count = m_fields.getSize();
		// Written here as a short, while write() writes its count as an int.
		out.putShort((short) count);
		for (int i = 0; i < count; i++)
		{
			int level = -1;
			if (m_metaData != null)
			{
				// Fields are matched to the metadata by name, ignoring case, not by position. A
				// field the metadata no longer has keeps -1.
				int index = findMetaDataIndex(getFieldName(i));
				if (index >= 0)
					level = m_metaData.getFieldGroup(index);
			}
			out.putShort((short) level);
		}
	}

	private int findMetaDataIndex(String name)
	{
		for (int f = 0; f < m_metaData.getFieldCount(); f++)
			if (name.equalsIgnoreCase(m_metaData.getFieldName(f)))
				return f;
		return -1;
	}
}
