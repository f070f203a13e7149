package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.ConsolidationConsumer;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.ValueFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A pivot cache: the records of a data source, split into cache fields, shared by the pivot
 * ranges built on it. The producer (a sheet range or an external query) fills the cache through
 * the ConsolidationConsumer calls on refresh; a cache can also be read from a file. Calculated
 * fields and calculated items are kept here as field formulas and item rules.
 *
 * The data source types are those of the file: 0 a sheet range, 1 and 2 other sheet sources,
 * 3 an external query.
 */
public class CacheImpl extends SharedIndexObj implements AbstractFieldContainer, ConsolidationConsumer
{
	private final BookImpl m_book;
	private ConsolidationProducer m_producer;
	private short m_dataSourceType;

	private final FieldArray m_fields = new FieldArray();
	private int m_numBaseFields;
	private int m_numRecords;
	private short m_recordsPerDBBlock;

	private final Formula.Array m_fieldFormulas = new Formula.Array();
	private final Rule.Array m_itemRules = new Rule.Array();

	private boolean m_isDataSavedWithLayout = true;
	private boolean m_needsRefreshed;
	private boolean m_refreshOnLoad;
	private boolean m_wantOptimizedCache;
	private boolean m_wantBackgroundQuery;
	private boolean m_canRefresh = true;
	private CharBuffer m_lastUser = new CharBuffer();
	private double m_lastRefreshDate;

	/**
	 * The pivot ranges built on the cache, told when it changes.
	 */
	private final transient List m_listeners = new ArrayList();

	/**
	 * During a refresh: the base field of each column of the producer.
	 */
	private transient CacheField[] m_refreshFields;

	/**
	 * The fields of the cache.
	 */
	static class FieldArray extends IndexArray
	{
		private CacheField[] m_array;

		FieldArray()
		{
			super(CacheField.class);
		}

		protected Mutable sharedNewInstance(CopyInfo copyInfo)
		{
			return new FieldArray();
		}

		protected void setObjects(Object[] objs)
		{
			super.setObjects(objs);
			m_array = (CacheField[]) objs;
		}

		CacheField get(int index)
		{
			return m_array[index];
		}
	}

	public CacheImpl(BookImpl book)
	{
		m_book = book;
	}

	/**
	 * A cache of the values of a sheet range (or of the range a producer names).
	 */
	public CacheImpl(BookImpl book, CalcConsolidationRange list)
	{
		this(book);
		if (list instanceof ConsolidationProducer)
			m_producer = (ConsolidationProducer) list;
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheImpl(copyInfo instanceof com.f1j.ss.CopyInfo ? ((com.f1j.ss.CopyInfo) copyInfo).getDstBook() : m_book);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		CacheImpl cache = (CacheImpl) src;
		// a sheet range source is copied too: an undo keeps the range as it was before a fixup
		m_producer = cache.m_producer instanceof CalcConsolidationRange ? ((CalcConsolidationRange) cache.m_producer).getCopy(copyInfo) : cache.m_producer;
		m_dataSourceType = cache.m_dataSourceType;
		m_numBaseFields = cache.m_numBaseFields;
		m_numRecords = cache.m_numRecords;
		m_recordsPerDBBlock = cache.m_recordsPerDBBlock;
		m_isDataSavedWithLayout = cache.m_isDataSavedWithLayout;
		m_needsRefreshed = cache.m_needsRefreshed;
		m_refreshOnLoad = cache.m_refreshOnLoad;
		m_wantOptimizedCache = cache.m_wantOptimizedCache;
		m_wantBackgroundQuery = cache.m_wantBackgroundQuery;
		m_canRefresh = cache.m_canRefresh;
		m_lastUser = new CharBuffer(cache.m_lastUser);
		m_lastRefreshDate = cache.m_lastRefreshDate;
		super.sharedCopy(src, copyInfo);
		m_fields.copy(cache.m_fields, copyInfo);
		m_fieldFormulas.copy(cache.m_fieldFormulas, copyInfo);
		m_itemRules.copy(cache.m_itemRules, copyInfo);
		resetIndexes();
	}

	public BookImpl getBook()
	{
		return m_book;
	}

	public Group getGroup()
	{
		return m_book.getGroup();
	}

	public CalcEngine getCalcEngine()
	{
		return m_book.getCalcEngine();
	}

	/*-------------------------------------------------------------------------
	 *	Fields
	 *-----------------------------------------------------------------------*/

	public int getFieldCount()
	{
		return m_fields.getSize();
	}

	public CacheField getField(int index)
	{
		return m_fields.get(index);
	}

	public void setFieldsSize(int size)
	{
		m_fields.preAllocate(size);
	}

	public int getNumBaseFields()
	{
		return m_numBaseFields;
	}

	public void setNumBaseFields(int numBaseFields)
	{
		m_numBaseFields = numBaseFields;
	}

	/**
	 * Adds a new field (a calculated field when asked) at the end of the cache.
	 */
	public CacheField makeField(boolean isCalcField)
	{
		CacheField field = isCalcField ? new CalcField(this) : new CacheField(this);
		m_fields.add(field);
		field.setLegacyNewIndex(m_fields.getSize() - 1);
		return field;
	}

	/**
	 * Deletes a field, and a calculated field's formula; rules and pivot fields that refer to it go
	 * out of use.
	 */
	public void removeField(CacheField field)
	{
		int index = m_fields.find(field);
		if (index < 0)
			return;
		field.setDeleted();
		m_fields.delete(index, 1);
		if (field instanceof CalcField)
			m_fieldFormulas.remove(((CalcField) field).getFormula());
		// the names of the field in the other formulas are errors, as a deleted item's are
		for (int i = m_fieldFormulas.getSize(); --i >= 0;)
			for (int n = m_fieldFormulas.get(i).getNameCount(); --n >= 0;)
				if (m_fieldFormulas.get(i).getName(n).getField() == field)
					m_fieldFormulas.get(i).getName(n).setNameError(true);
		resetFieldIndexes();
		cacheChanged();
	}

	/**
	 * Numbers the fields by their position.
	 */
	public void resetFieldIndexes()
	{
		m_fields.setNewIndexToIdentity();
	}

	/**
	 * Numbers the fields and the items of every field by their position.
	 */
	public void resetIndexes()
	{
		resetFieldIndexes();
		for (int i = getFieldCount(); --i >= 0;)
			getField(i).resetIndexes();
	}

	/**
	 * @return name followed by the first number (2, 3 ...) that no field of the cache has.
	 */
	public CharBuffer getUniqueFieldName(CharBuffer name)
	{
		String base = name == null ? "" : name.toString();
		for (int n = 2;; n++)
		{
			String candidate = base + n;
			boolean used = false;
			for (int i = getFieldCount(); --i >= 0 && !used;)
			{
				CharBuffer fieldName = getField(i).getName();
				used = fieldName != null && fieldName.toString().equalsIgnoreCase(candidate);
			}
			if (!used)
				return new CharBuffer(candidate);
		}
	}

	/*-------------------------------------------------------------------------
	 *	Records and state
	 *-----------------------------------------------------------------------*/

	public int getNumRecords()
	{
		return m_numRecords;
	}

	public void setNumRecords(int numRecords)
	{
		m_numRecords = numRecords;
	}

	public void setRecordsPerDBBlock(short records)
	{
		m_recordsPerDBBlock = records;
	}

	/**
	 * Checks, once a cache is read, that every base field holds the records the header promised.
	 */
	public void verifyCacheValid(int numRecords) throws com.f1j.util.InvalidFileException
	{
		for (int i = Math.min(m_numBaseFields, getFieldCount()); --i >= 0;)
		{
			CacheField field = getField(i);
			if (field.isBase() && field.getNumRecords() != numRecords)
				throw new com.f1j.util.InvalidFileException();
		}
	}

	public boolean isDataSavedWithLayout() { return m_isDataSavedWithLayout; }
	public void setIsDataSavedWithLayout(boolean b) { m_isDataSavedWithLayout = b; }
	public boolean needsRefreshed() { return m_needsRefreshed; }
	public void setNeedsRefreshed(boolean b) { m_needsRefreshed = b; }
	public boolean refreshOnLoad() { return m_refreshOnLoad; }
	public void setRefreshOnLoad(boolean b) { m_refreshOnLoad = b; }
	public boolean needToOptimize() { return m_wantOptimizedCache; }
	public void setWantOptimizedCache(boolean b) { m_wantOptimizedCache = b; }
	public boolean queryInBackground() { return m_wantBackgroundQuery; }
	public void setWantBackgroundQuery(boolean b) { m_wantBackgroundQuery = b; }
	public boolean refreshEnabled() { return m_canRefresh; }
	public void setCanRefresh(boolean b) { m_canRefresh = b; }

	public String getNameOfLastUser()
	{
		return m_lastUser.toString();
	}

	public void setLastUser(CharBuffer user)
	{
		m_lastUser = user == null ? new CharBuffer() : user;
	}

	public double getLastRefreshDate()
	{
		return m_lastRefreshDate;
	}

	public void setDate(double date)
	{
		m_lastRefreshDate = date;
	}

	/*-------------------------------------------------------------------------
	 *	Data source
	 *-----------------------------------------------------------------------*/

	public short getDataSourceType()
	{
		return m_dataSourceType;
	}

	public void setDataSourceType(short type)
	{
		m_dataSourceType = type;
	}

	public ConsolidationProducer getProducer()
	{
		return m_producer;
	}

	/**
	 * An F1 data source makes the cache one of an external query.
	 */
	public void setProducer(ConsolidationProducer producer)
	{
		m_producer = producer;
		if (producer instanceof F1DataSource)
			m_dataSourceType = 3;
	}

	public DataSourceInfo.EType getSourceTypeForAPI()
	{
		return m_dataSourceType == 3 ? DataSourceInfo.EType.eF1ExternalData : DataSourceInfo.EType.eList;
	}

	/*-------------------------------------------------------------------------
	 *	Formulas
	 *-----------------------------------------------------------------------*/

	public int getFieldFormulaCount()
	{
		return m_fieldFormulas.getSize();
	}

	public Formula getFieldFormula(int index)
	{
		return m_fieldFormulas.get(index);
	}

	/**
	 * Puts the formula of a calculated field at index; index getFieldFormulaCount() appends it.
	 */
	public void setFieldFormula(Formula formula, int index)
	{
		if (index >= m_fieldFormulas.getSize())
			m_fieldFormulas.add(formula);
		else
			m_fieldFormulas.setObject(index, formula);
	}

	public int getItemFormulaCount()
	{
		return m_itemRules.getSize();
	}

	/**
	 * @return the rule of a calculated item; its data is the item's Formula.Item.
	 */
	public Rule getItemRule(int index)
	{
		return m_itemRules.get(index);
	}

	public void addItemFormula(Rule rule)
	{
		m_itemRules.add(rule);
	}

	public void removeItemFormula(int index)
	{
		m_itemRules.delete(index, 1);
	}

	/**
	 * An evaluator over the item rules, finding the calculated item rule that matches a lookup
	 * rule. The rules are gathered into an engine of their own, in order.
	 */
	public RulesEngine.LastRelevantEvaluator getForulaRulesEvaluator(PivotRangeImpl pivotRange)
	{
		RulesEngine engine = new RulesEngine();
		for (int i = 0; i < m_itemRules.getSize(); i++)
			engine.addDirect(m_itemRules.get(i));
		return engine.new LastRelevantEvaluator(pivotRange);
	}

	/**
	 * Marks the formulas of the cache and its sheet range source used, so compacting the book's
	 * formulas keeps them (and the engine goes on fixing the source up).
	 */
	public void visitAllFormulas(boolean markUsed, boolean fixup, boolean includeUndo, boolean option, short sortType)
		throws InterruptedException
	{
		if (!markUsed)
			return;
		if (m_producer instanceof SharedIndexObj)
			((SharedIndexObj) m_producer).setUsedIndexFlag();
		m_fieldFormulas.setUsed();
		for (int i = m_itemRules.getSize(); --i >= 0;)
		{
			Formula formula = (Formula) m_itemRules.get(i).getData();
			if (formula != null && formula.getFormula() != null)
				formula.getFormula().setUsed();
		}
	}

	/*-------------------------------------------------------------------------
	 *	Reading
	 *-----------------------------------------------------------------------*/

	/**
	 * Completes the cache once it is read: numbers the fields and items, completes the groups,
	 * and resolves the names of the formulas.
	 */
	public void finishRead()
	{
		resetIndexes();
		for (int i = 0; i < getFieldCount(); i++)
			getField(i).finishRead();
		for (int i = getFieldFormulaCount(); --i >= 0;)
		{
			Formula formula = getFieldFormula(i);
			for (int n = formula.getNameCount(); --n >= 0;)
				formula.getName(n).finishRead(this);
		}
		for (int i = getItemFormulaCount(); --i >= 0;)
		{
			Rule rule = getItemRule(i);
			rule.finishRead();
			((Formula.Item) rule.getData()).finishRead(this);
		}
	}

	/**
	 * Rebuilds the labels of the label groups, whose texts depend on the locale of the book the
	 * cache was read into.
	 */
	public void updateLabelsAfterRead()
	{
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldGroup group = getField(i).getFieldGroup();
			if (group instanceof LabelFieldGroup)
			{
				try
				{
					group.resetEntries(true);
					group.resetEntries2(true);
				}
				catch (DataConflictException e)
				{
					// the group removed itself
				}
			}
		}
	}

	/*-------------------------------------------------------------------------
	 *	Listeners
	 *-----------------------------------------------------------------------*/

	/**
	 * Registers a pivot range built on the cache.
	 */
	public void updateListener(PivotRangeImpl pivotRange)
	{
		if (!m_listeners.contains(pivotRange))
			m_listeners.add(pivotRange);
	}

	/**
	 * True while some registered pivot range still uses the cache.
	 */
	public boolean hasListeners()
	{
		for (int i = m_listeners.size(); --i >= 0;)
		{
			PivotRangeImpl pivotRange = (PivotRangeImpl) m_listeners.get(i);
			if (pivotRange.getCache() != this)
				m_listeners.remove(i);
		}
		return !m_listeners.isEmpty();
	}

	/**
	 * Tells the pivot ranges on the cache that it changed, so they lay themselves out again.
	 */
	public void cacheChanged()
	{
		if (!hasListeners())
			return;
		for (int i = 0; i < m_listeners.size(); i++)
			((PivotRangeImpl) m_listeners.get(i)).invalidate();
	}

	/**
	 * Drops everything the cache holds; called when the pivot group lets it go.
	 */
	public void die()
	{
		for (int i = getFieldCount(); --i >= 0;)
			getField(i).setDeleted();
		m_fields.clear();
		m_fieldFormulas.clear();
		m_itemRules.clear();
		m_listeners.clear();
		m_producer = null;
	}

	/*-------------------------------------------------------------------------
	 *	Refresh (ConsolidationConsumer)
	 *-----------------------------------------------------------------------*/

	/**
	 * Reads the data again from the producer.
	 */
	public void refresh() throws com.f1j.util.InvalidDataException
	{
		if (m_producer == null)
			throw new com.f1j.util.InvalidDataException();
		m_producer.refresh(this);
	}

	public boolean wantsRowLabels()
	{
		return false;
	}

	public boolean wantsColLabels()
	{
		return true;
	}

	public boolean requiresLabels()
	{
		return true;
	}

	public boolean wantsValueFormats()
	{
		return true;
	}

	/**
	 * A refresh starts: each column is matched by name to a base field (a new one when none
	 * has the name). The items of the fields are kept so the pivot fields keep theirs, but they
	 * are marked unused until a record uses them again.
	 */
	public void start(CharBuffer[] labels, ValueFormat[] formats)
	{
		m_numRecords = 0;
		m_refreshFields = new CacheField[labels.length];
		for (int i = 0; i < getFieldCount(); i++)
		{
			CacheField field = getField(i);
			if (field.isBase() && !field.isCalculatedField())
				field.startRefresh();
		}
		for (int col = 0; col < labels.length; col++)
		{
			CacheField field = null;
			for (int i = 0; i < getFieldCount() && field == null; i++)
			{
				CacheField candidate = getField(i);
				if (candidate.isBase() && !candidate.isCalculatedField() && candidate.getName() != null
					&& !java.util.Arrays.asList(m_refreshFields).contains(candidate)
					&& candidate.getName().compare(labels[col], true) == 0)
					field = candidate;
			}
			if (field == null)
			{
				field = makeField(false);
				field.setName(new CharBuffer(labels[col]));
				field.startRefresh();
			}
			if (formats != null && formats[col] != null)
				field.setValueFormat(formats[col]);
			m_refreshFields[col] = field;
		}
		// a base field whose column the source no longer has leaves the cache
		for (int i = getFieldCount(); --i >= 0;)
			if (getField(i).isBase() && !getField(i).isCalculatedField() && !java.util.Arrays.asList(m_refreshFields).contains(getField(i)))
				removeField(getField(i));
		m_numBaseFields = labels.length;
	}

	/**
	 * Columns without labels are named by their number.
	 */
	public void start(int nCols)
	{
		CharBuffer[] labels = new CharBuffer[nCols];
		for (int col = 0; col < nCols; col++)
		{
			labels[col] = new CharBuffer();
			labels[col].append(col + 1);
		}
		start(labels, null);
	}

	public void startRow()
	{
		m_numRecords++;
	}

	public void startRow(CharBuffer label)
	{
		startRow();
	}

	public void putEmpty(int col)
	{
		m_refreshFields[col].takeValue(new CacheBlank());
	}

	public void putBoolean(int col, boolean value)
	{
		m_refreshFields[col].takeValue(new CacheBool(value));
	}

	public void putDateTime(int col, double value)
	{
		m_refreshFields[col].takeValue(new CacheDateTime(CacheDateTime.getDateLongFromDouble(getGroup(), value)));
	}

	public void putDouble(int col, double value)
	{
		m_refreshFields[col].takeValue(new CacheDouble(value));
	}

	public void putError(int col, short error)
	{
		m_refreshFields[col].takeValue(new CacheError(error));
	}

	public void putText(int col, CharBuffer text)
	{
		m_refreshFields[col].takeValue(new CacheString(text));
	}

	/**
	 * The refresh ends: items no record used are dropped, groups are rebuilt, and the pivot
	 * ranges are told. A failed refresh drops no item, keeps the date of the last refresh and
	 * leaves the cache marked as needing a refresh.
	 */
	public void done(boolean ok)
	{
		m_refreshFields = null;
		for (int i = 0; ok && i < getFieldCount(); i++)
			getField(i).endRefresh();
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldGroup group = getField(i).getFieldGroup();
			try
			{
				if (group != null)
					group.resetEntries(false);
			}
			catch (DataConflictException e)
			{
				// the group removed itself
			}
		}
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldGroup group = getField(i).getFieldGroup();
			try
			{
				if (group != null)
					group.resetEntries2(false);
			}
			catch (DataConflictException e)
			{
				// the group removed itself
			}
		}
		for (int i = 0; i < getFieldCount(); i++)
		{
			FieldGroup group = getField(i).getFieldGroup();
			if (group != null)
				group.resetEntries3();
		}
		resetIndexes();
		if (ok)
			m_lastRefreshDate = DateTime.getCurrentExcelTime();
		m_needsRefreshed = !ok;
		cacheChanged();
	}
}
