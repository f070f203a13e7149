package com.f1j.data.jdbc;

import com.f1j.data.query.DatabaseQueryTable;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.sql.SQLException;

/**
 * Database Schema Class
 *
 */
public class Schema extends DatabaseObject
{

	/** Copy constructor */
	protected Schema(Schema db, CopyInfo copyInfo)
	{
		super(db, copyInfo);
	}

	private static Identifier getIdentifier(String catalog, String strSchema)
	{
		return new Identifier(catalog, strSchema, null, null);
	}


	/**
	 * Create a Schema from a Querystate
	 */
	Schema(QueryState state, String catalog, String strSchema)
	{
		super(state, null, getIdentifier(catalog, strSchema));
	}

	/**
	 * Read from a BifReader
	 */
	Schema(QueryState state, BifBookReader reader) throws Exception
	{
		// The table count and tables follow the name, in the order write emits them.
		super(state, null, new Identifier(reader.readString(), 2));

		// create tables
		int count = reader.getInt();
		for (int i = 0; i < count; ++i)
			addChild(new Table(state, this, reader));

	}

	/**
	 * Method:   getName
	 *
	 * Purpose:  Gets the name of this schema
	 *
	 */
	public String getName()
	{
		return m_identifier.getSchema();
	}


	/** {@inheritDoc} */
	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new Schema(this, copyInfo);
	}

	/** {@inheritDoc} */
	public void sharedCopy(Const src, CopyInfo copyInfo)
	{

		super.sharedCopy(src, copyInfo);
	}


	/**
	 * Method:   getTableCount
	 *
	 * Purpose:  Returns the number of tables in this schema
	 *
	 */
	public int getTableCount()
	{
		return super.getChildCount();
	}

	/**
	 * Method:   getTable
	 *
	 * Purpose:  Returns the table at the specified index
	 *
	 * @param index		The index to use
	 */
	public Table getTable(int index)
	{
		return (Table) super.getChildAt(index);
	}

	/**
	 * Method:   getTable
	 *
	 * Purpose:  Get the table with the specified name in this Schema
	 *
	 * @param strTable		The table name
	 */
	public Table getTable(String strTable)
	{
		return (Table) super.getChild(strTable, true);
	}

	public void deleteTable(Table table)
	{
		// forget about the whole sharedCopy business here and take care of business.
		int pos = getChildIndex(table.getName(), false);
		// An unknown table name leaves the children unchanged.
		if (pos >= 0)
			m_children.delete(pos, 1);
	}

	/**
	 * Write to the BifBookWriter
	 */
	protected void write(BifBookWriter writer) throws Exception
	{
		super.write(writer);

		// store tables
		int count = (m_children != null ? m_children.getSize() : 0);
		writer.putInt(count);
		Table table;
		for (int i = 0; i < count; ++i)
		{
			table = (Table) m_children.getObject(i);
			table.write(writer);
		}
	}


	/**
	 * Return the catalog in which this schema resides
	 *
	 * @return The catalog name
	 */
	public String getCatalog()
	{
		return m_identifier == null ? null : m_identifier.getCatalog();
	}

	/**
	 * Build the tables of the schema from the database info, reusing existing tables
	 */
	protected static Array refreshTables(Array oldTables, Schema db, QueryState state)
	{
		Array tables = new Array(DatabaseObject.class);

		try
		{
			String catalog = db == null ? null : db.getCatalog();
			String schema = db == null ? null : db.getName();

			DatabaseQueryTable[] tableList = state.getDBInfo().getDatabaseTables(catalog, schema);

			if (tableList != null)
			{
				// find only new tables in db info and add them to tables array
				for (int i = 0; i < tableList.length; ++i)
				{
					DatabaseQueryTable table = tableList[i];
					Table _table = null;
					int index = -1;

					if (oldTables != null)
						index = getIndexByName(oldTables, table.getName());

					// Existing tables are reused by name so their state survives a refresh; only
					// unseen names get a new Table.
					_table = (index != -1) ? (Table) oldTables.getObject(index) : null;
					if (_table == null)
						_table = new Table(state, table.getName(), db, table.getType());

					// add the table to the Array
					tables.add(_table);
				}

				int size = oldTables != null ? oldTables.getSize() : 0;

				// All existing tables for whom the aliasTable still exists to be
				// added to the tables in the tables Array
				for (int i = 0; i < size; ++i)
				{
					Table table = (Table) oldTables.getObject(i);

					if (table.isAliasType())
					{
						Table aliasTable = table.getAliasTable();
						int index = getIndexByName(tables, aliasTable.getName());
						if (index != -1)
							tables.add(table);
					}
				}
			}
		}
		catch (SQLException e)
		{
			// keep the existing tables when the database info cannot be read
			tables = new Array(DatabaseObject.class);
			int size = oldTables != null ? oldTables.getSize() : 0;
			for (int i = 0; i < size; ++i)
				tables.add(oldTables.getObject(i));
		}
		return tables;
	}


	protected void refreshChildren()
	{
		Array tables = refreshTables(m_children, this, m_state);

		// clear children and use tables Array as children
		clearChildren();
		m_children = tables;
	}
}
