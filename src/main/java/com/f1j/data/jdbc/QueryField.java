/*
 * Represents one select-list item (a column, an aggregate over a column, or a literal expression)
 * and renders it as SQL, derives its output name and alias, and saves or loads it through
 * BifBookWriter and BifBookReader. Name normalization and alias uniqueness come from the shared
 * QueryState. Filters are kept per level as a list of lists. The write method and the reader
 * constructor must keep the same field order.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.ESortType;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringHelpers;

import java.util.ArrayList;
import java.util.List;

public class QueryField extends SharedObj {
	
	// type values
	
	public static final int kColumn 					= 0;
	public static final int kAggregate 					= 1;
	public static final int kLiteral					= 2;
		
	// Aggregate codes.
	
	public static final int kAggGroup					= 0;	// normal group
	public static final int kAggSum						= 1;
	public static final int kAggAvg						= 2;
	public static final int kAggMin						= 3;
	public static final int kAggMax						= 4;
	public static final int kAggCount					= 5;	// count
	public static final int kAggWhere					= 6;	// Where filter
	
	// Private members.

	private int m_index 			= -1;

	private String m_strAlias		= null;
	private int    m_iType 			= kColumn;
	private int    m_iAggType			= kAggGroup;
	private boolean m_bShown 		= false;
	private ESortType 				m_sortType = ESortType.None;
	private boolean 				m_bGroup = false;

	/**
	 * Indexed by filter level; each slot holds either null or a list of QueryFilter.
	 */
	private List						m_filters;
	/**
	 * Alias generated once by createAlias and reused on later calls.
	 */
	private String                      m_createdAlias = null;
	
	private Identifier					m_identifier = null;
	
	private QueryState					m_state = null;
	
	/**
	 * Sets only the base part; this class's fields keep their initial values until sharedCopy
	 * fills them, and m_index is not copied there.
	 */
	protected QueryField(QueryField field, CopyInfo copyInfo)
	{
		super(field, copyInfo);
	}
	
	public QueryField(QueryState state, int type, Identifier identifier, String strAlias, int aggType, 
		boolean bShown, ESortType sortType)
	{
		this(state, type, identifier, strAlias, aggType, bShown, sortType, false);
	}
	
	public QueryField(QueryState state, int type, Identifier identifier, String strAlias, int aggType,
		boolean bShown, ESortType sortType, boolean bGroup)
	{		
		m_state      = state;
		m_iType 		= type;
		m_identifier     = identifier;
		m_strAlias 		= strAlias;
		m_iAggType		= aggType;
		m_bShown		= bShown;
		m_sortType 		= sortType;
		m_bGroup = bGroup;
	}

    /**
     * Reads in the same order that write stores: shown, group, sort, aggregate type, type, stored
     * identifier, alias, filter count, then the filters.
     */
    QueryField(QueryState qs, BifBookReader reader) throws Exception {
    	m_state = qs;
		m_bShown = reader.getInt() != 0;
		m_bGroup = reader.getInt() != 0;
		m_sortType = ESortType.getSortType(reader.getInt());
		m_iAggType = reader.getInt();
		m_iType = reader.getInt();
		m_identifier = new Identifier(reader.readString(), 0);
		m_strAlias = reader.readString();
		// Because write stores a null alias as "", an empty alias read back here becomes null
		// again.
		if (m_strAlias.length() < 1)
			m_strAlias = null;
		int nFilters = reader.getInt();
		if (nFilters > 0) {
			for (int i = 0; i < nFilters; ++i) {
				QueryFilter queryFilter = new QueryFilter(reader);
				addFilter(queryFilter);
			}
		}
	}

    public int getIndex() {return m_index;}
    public void setIndex(int i) {m_index = i;}
    
	public Mutable sharedNewInstance(CopyInfo copyInfo) {
		return new QueryField(this, copyInfo);
	}

	public void sharedCopy(Const cnst, CopyInfo copyInfo) {
		QueryField field = (QueryField)cnst;
		m_iType = field.m_iType;
		m_strAlias = field.m_strAlias;
		m_iAggType = field.m_iAggType;
		m_bShown = field.m_bShown;
		m_sortType = field.m_sortType;
		m_bGroup = field.m_bGroup;
		m_createdAlias = field.m_createdAlias;
		// Filters are cloned through Helpers.clone, while the identifier and state are resolved
		// through copyInfo with Helpers.getDstCopy.
		m_filters = Helpers.clone((ArrayList)field.m_filters, copyInfo);
		super.sharedCopy(cnst, copyInfo);
		m_identifier = (Identifier)Helpers.getDstCopy(field.m_identifier, copyInfo);
		m_state      = (QueryState)Helpers.getDstCopy(field.m_state, copyInfo);
	}
	
	/**
	 * Columns compare by identifier alone; aggregates and literals also need an equal aggregate
	 * type and alias, with two null aliases counting as equal.
	 */
	public boolean equals(QueryField field) {
		if (m_iType != field.getType())
			return false;
		if (m_iType != kAggregate && m_iType != kLiteral) {
			return m_identifier.equals(field.m_identifier);
		}
		return m_iAggType == field.getAggregateType() && 
			m_identifier.equals(field.m_identifier) && 
			(m_strAlias == null ? field.getAlias() == null : m_strAlias.equals(field.getAlias()));
		}
	
	public int getAggregateType() {return m_iAggType;}
	public String getName() {
		return m_identifier.toString();
	}

	public String getNormalizedName()
	{
		if (m_iType == kColumn || m_iType == kAggregate) {
			return m_identifier.toNormalizedColumn(m_state, false);
		} else {
			return m_identifier.toString();
		}
	}

	public Identifier getIdentifier() {return m_identifier;}
	public String getAbsoluteName() {
		if (m_iType == kColumn || m_iType == kAggregate) {
			return m_identifier.toString();
		}
		return "";
	}
	
	public String getColumnName(boolean create) {
		// Columns and group or where aggregates are named by their identifier. Other aggregates
		// and literals use their alias, or a generated one when the alias is blank; that generated
		// name is null if create is false and no alias was made earlier.
		if (m_iType == kColumn || (m_iType == kAggregate && (m_iAggType == kAggGroup || m_iAggType == kAggWhere)))
			return getName();
		if (StringHelpers.isNullOrEmpty(m_strAlias, true) &&
				((m_iType == kAggregate && m_iAggType != kAggGroup && m_iAggType != kAggWhere)
				|| (m_iType == kLiteral)))
		{
			return createAlias(create);
		}
		else
			return m_strAlias;
	}
	public String getTableName() {
		if (m_iType == kColumn || m_iType == kAggregate) {
			return m_identifier.getTable();
		}
		return "";
	}
	
	private String getNormalizedString(String inStr)
	  {
		return m_state.getNormalizedString(inStr);
	  }
	
	public String getSQLName(boolean forSelect, boolean bCat, boolean bSch, boolean bTbl) {
		StringBuffer sb = new StringBuffer("");
		// Computed fields (non-group aggregates and literals) are spelled out only when forSelect
		// is true; otherwise the text is just getIndex().
		if (forSelect || m_iType == kColumn || (m_iType == kAggregate && (m_iAggType == kAggGroup || m_iAggType == kAggWhere)))
		{
			switch (m_iType) {
				case kColumn:
					sb.append(m_identifier.toNormalizedString(m_state, bCat, bSch, bTbl, true));
					break;
				case kAggregate:
					if (m_iAggType == kAggGroup || m_iAggType == kAggWhere) {
						// Aggregates always pass true for the table part and ignore bTbl.
						sb.append(m_identifier.toNormalizedString(m_state, bCat, bSch, true, true));
						break;
					}
					// For example, a SUM over column amount renders as "(SUM(<normalized
					// amount>))".
					sb.append('(');
					sb.append(getAggString());
					sb.append('(');
					sb.append(m_identifier.toNormalizedString(m_state, bCat, bSch, true, true));
					sb.append(')');
					sb.append(')');
					break;
				case kLiteral:
					if (m_iAggType == kAggGroup || m_iAggType == kAggWhere) {
						sb.append('(');
						sb.append(getName());
						sb.append(')');
						break;
					}
					sb.append('(');
					sb.append(getAggString());
					sb.append('(');
					sb.append(getName());
					sb.append(')');
					sb.append(')');
					break;
			}
		}
		else {
			sb.append(getIndex());
		}
		return sb.toString();
	}
	/**
	 * An explicit alias wins; without one, computed fields get a generated alias, so such
	 * expressions still carry a name.
	 */
	public String getSelectName(boolean bCat, boolean bSch, boolean bTbl) {
		StringBuffer sb = new StringBuffer("");
		sb.append(getSQLName(true, bCat, bSch, bTbl));
		if  (this.m_strAlias != null && m_strAlias.length() > 0) {
			sb.append(" AS ");
			sb.append(getNormalizedString(m_strAlias));
		}
		else if ((m_iType == kAggregate && (m_iAggType != kAggGroup && m_iAggType != kAggWhere))
				|| (m_iType == kLiteral))
		{
			sb.append(" AS ");
			sb.append(getNormalizedString(createAlias(true)));
		}
		return sb.toString();
	}
	public boolean isGroup() 		 {return m_bGroup;}
	public int getType() 			 {return m_iType;}
	public boolean isAscending() 	 {return m_sortType.isAscending();}
	public boolean isDescending() 	 {return m_sortType.isDescending();}
	public boolean isSorting()       {return !m_sortType.isNoSort();}
	public ESortType getSortType() 	 {return m_sortType;}
	public String getAlias() 		 {return m_strAlias;}
	public boolean isShown() 		 {return m_bShown;}

	void write(BifBookWriter writer) throws Exception {
		writer.putInt(this.m_bShown ? 1 : 0);
		writer.putInt(this.m_bGroup ? 1 : 0);
		writer.putInt(m_sortType.getValue());
		writer.putInt(this.m_iAggType);
		writer.putInt(m_iType);
		writer.writeString(m_identifier.getStoredName());
		writer.writeString(m_strAlias == null ? "" : m_strAlias);
		// The count comes from the flattened list, so filters are written in level order; the
		// reader later files each filter again by its own level through addFilter.
		List filters = getFilters();
		int nFilters = filters == null || filters.size() == 0 ? 0 : filters.size();
		writer.putInt(nFilters);
		for (int i = 0; i < nFilters; ++i) {
			QueryFilter filter = (QueryFilter)filters.get(i);
			filter.write(writer);
		}
	}

	private String createAlias(boolean create) {
		// Built once per field. For example, a SUM over column amount gives the base
		// "SUMofamount", which QueryState then makes unique; literals take their base from a
		// unique alias built on the expression prefix.
		if (m_createdAlias == null && create) {
			StringBuffer sb = new StringBuffer();
			String strAliasBase = m_iType == kLiteral ? 
					m_state.getUniqueAlias(m_state.getExpressionPrefix(), true) :
					m_identifier.getColumn();
			if (m_iAggType != kAggGroup && m_iAggType != kAggWhere)
			{
				sb.append(getAggString());
				sb.append("of");
			}
			sb.append(strAliasBase);
			m_createdAlias = m_state.getUniqueAlias(sb.toString(), false);
		}
		return m_createdAlias;
	}

	private String getAggString() {
		switch (m_iAggType) {
		case kAggSum:
			return "SUM";
		case kAggAvg:
			return "AVG";
		case kAggMin:
			return "MIN";
		case kAggMax:
			return "MAX";
		case kAggCount:
			return "COUNT";
		}
		// Group, where and any unknown code all give an empty string.
		return "";
	}

	public void setGroup(boolean bGroup) {
		m_bGroup = bGroup;
	}
	
	public void setSortType(ESortType sortType) {
		m_sortType = sortType;
	}
	
	public void addFilter(QueryFilter queryFilter) {
		if (m_filters == null) {
			m_filters = new ArrayList();
		}
		// Pads with nulls up to index filterLevel + 1, so on an empty list level 1 creates three
		// slots and fills slot 1; a negative level fails in get.
		int filterLevel = queryFilter.getLevel();
		if (filterLevel + 1 > m_filters.size()) {
			for (int i = m_filters.size(); i <= filterLevel + 1; ++i) {
				m_filters.add(null);
			}
		}
		List levelList = (List)m_filters.get(filterLevel);
		if (levelList == null) {
			levelList = new ArrayList();
			m_filters.set(filterLevel, levelList);
		}
		levelList.add(queryFilter);
	}
	
	/**
	 * Highest level holding at least one filter, or -1 when no level does.
	 */
	public int getMaxFilterLevel() {
		int maxLevel = -1;
		if (m_filters == null)
			return maxLevel;
		int levels = m_filters.size();
		for (int i = 0; i < levels; ++i) {
			List levelList = (List)m_filters.get(i);
			if (levelList == null || levelList.size() == 0)
				continue;
			maxLevel = i;
		}
		return maxLevel;
	}
	
	public void removeAllFilters() {
		m_filters = null;
	}
	
	public List getFilters(int level) {
		if (m_filters == null)
			return null;
		// Returns null for levels never used; negative levels are not checked.
		if (level < m_filters.size())
			return (List)m_filters.get(level);
		else
			return null;
	}
	
	public int getFilterCount() {
		int filterCount = 0;
		if (m_filters == null)
			return filterCount;
		int levels = m_filters.size();
		for (int i = 0; i < levels; ++i) {
			List levelList = (List)m_filters.get(i);
			if (levelList == null) {
				continue;
			}
			int listSize = levelList.size();
			for (int j = 0; j < listSize; ++j) {
				++filterCount;
			}
		}
		return filterCount;
	}

	/**
	 * Returns a new flat list in level order, so changing it leaves the field's filters as they
	 * are.
	 */
	public List getFilters() {
		List filterList = new ArrayList();
		if (m_filters == null)
			return filterList;
		int levels = m_filters.size();
		for (int i = 0; i < levels; ++i) {
			List levelList = (List)m_filters.get(i);
			if (levelList == null) {
				continue;
			}
			int listSize = levelList.size();
			for (int j = 0; j < listSize; ++j) {
				filterList.add(levelList.get(j));
			}
		}
		return filterList;
	}

	/**
	 * When the other field already has filters, this shares that same list rather than a copy, so
	 * later addFilter calls on either field show up in both.
	 */
	public void copyFilters(QueryField field) {
		m_filters = field.m_filters;
	}
}
