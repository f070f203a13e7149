package com.f1j.ss.report;

import com.f1j.calc.TokenValue;
import com.f1j.data.query.FieldValue;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.Row;
import com.f1j.data.query.RowListener;
import com.f1j.ss.CalcFieldValue;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Value;

/**
 * Binds the fields of a template's result set to the values of each row while a report runs, so
 * that the formulas stamped for the row read them. The bindings are dropped at the end.
 */
class RowBinder implements RowListener
{
	private final TemplateModel m_template;
	/**
	 * For each model field, its index in the rows or -1. It is null until the first row and again
	 * after onEnd.
	 */
	private int[] m_rowIndexes;

	RowBinder(TemplateModel template)
	{
		m_template = template;
	}

	private ResultSetModel getModel()
	{
		return m_template.getResultSetModel();
	}

	/**
	 * For each field of the model, the index of the field with its name in the rows (-1 when the
	 * rows lack it).
	 */
	private void findFields(QueryMetaData metaData)
	{
		ResultSetModel model = getModel();
		int n = model.getFieldCount();
		m_rowIndexes = new int[n];
		for (int i = 0; i < n; i++)
		{
			m_rowIndexes[i] = -1;
			String name = model.getFieldName(i);
			for (int f = 0; metaData != null && f < metaData.getFieldCount(); f++)
			{
				if (name.equalsIgnoreCase(metaData.getFieldName(f)))
				{
					m_rowIndexes[i] = f;
					break;
				}
			}
		}
	}

	public void onRow(Row row) throws F1Exception
	{
		ResultSetModel model = getModel();
		// The index map is rebuilt on the first row and whenever the model's field count changes.
		// A change of fields that keeps the count keeps the old map.
		if (m_rowIndexes == null || m_rowIndexes.length != model.getFieldCount())
			findFields(row.getMetaData());
		Group group = model.getGroup();
		for (int i = 0; i < m_rowIndexes.length; i++)
		{
			ResultSetModel.Field field = (ResultSetModel.Field) model.getFieldArray().getObject(i);
			int index = m_rowIndexes[i];
			// A field the rows lack is bound to null, not to an empty value.
			field.bind(index < 0 ? null : new BoundValue(toValue(row.getFieldValue(index), group)));
		}
	}

	public void onEnd() throws F1Exception
	{
		ResultSetModel model = getModel();
		for (int i = 0; i < model.getFieldCount(); i++)
			((ResultSetModel.Field) model.getFieldArray().getObject(i)).bind(null);
		// Clearing the map makes the next run look its fields up again from its first row.
		m_rowIndexes = null;
	}

	/**
	 * A field value as a cell value: null is empty, dates are serial numbers, numbers stay
	 * numbers, booleans logicals, and anything else text.
	 */
	static Value toValue(FieldValue fieldValue, Group group)
	{
		Value value = new Value();
		if (fieldValue == null || fieldValue.isNull())
			value.setEmpty();
		else if (fieldValue.isDate())
			value.setValue(fieldValue.getExcelDate(group));
		else if (fieldValue.isBoolean())
			value.setValue(fieldValue.getBoolean());
		else if (fieldValue.isNumeric())
			value.setValue(fieldValue.getNumber());
		else
		{
			String text = fieldValue.getString(group);
			// A non-null field whose text is null becomes empty text, so only a null field gives
			// an empty value.
			value.setText(text == null ? "" : text);
		}
		return value;
	}

	private static final class BoundValue implements CalcFieldValue
	{
		private final Value m_value;

		BoundValue(Value value)
		{
			m_value = value;
		}

		public Value getValue()
		{
			return m_value;
		}

		public TokenValue getTokenValue()
		{
			return new TokenValue(m_value, 0);
		}
	}
}
