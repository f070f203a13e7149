package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FieldValue;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.ConsolidationConsumer;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;

/**
 * The producer of a pivot cache fed by a data query of the book (an external data source). On
 * refresh the query's rows go to the consumer, the query's fields naming the columns.
 */
public class F1DataSource implements ConsolidationProducer
{
	private final BookImpl m_book;
	private DataQuery m_query;
	private CacheImpl m_consumer;

	public F1DataSource(BookImpl book)
	{
		m_book = book;
	}

	/**
	 * The producer of a cache read from a file, which names its query by data source and query.
	 * When the book lacks them the producer has no query until one is set.
	 */
	public static F1DataSource create(BookImpl book, CacheImpl cache, String sourceName, String queryName)
	{
		F1DataSource producer = new F1DataSource(book);
		Source source = book.getDataSourceCollection().find(sourceName);
		// When the data source is not found, the query stays null, and refresh throws until
		// setQuery is called.
		if (source != null)
			producer.setQuery(source.getDataQueryCollection().find(queryName));
		// The consumer is set even when no query was found.
		producer.setConsumer(cache);
		return producer;
	}

	public DataQuery getQuery()
	{
		return m_query;
	}

	public void setQuery(DataQuery query)
	{
		m_query = query;
	}

	public CacheImpl getConsumer()
	{
		return m_consumer;
	}

	public void setConsumer(CacheImpl consumer)
	{
		m_consumer = consumer;
	}

	/**
	 * Runs the query and hands its rows to the consumer: numbers, dates, logicals and text by
	 * the kind of each value, and nulls as empty.
	 */
	public void refresh(ConsolidationConsumer consumer) throws com.f1j.util.InvalidDataException
	{
		// With no query, refresh throws before anything reaches the consumer.
		if (m_query == null)
			throw new com.f1j.util.InvalidDataException();
		RowSource rows = null;
		try
		{
			rows = m_query.getRowSource();
			QueryMetaData metaData = rows.getMetaData();
			int count = metaData.getFieldCount();
			CharBuffer[] labels = new CharBuffer[count];
			for (int col = 0; col < count; col++)
				labels[col] = new CharBuffer(metaData.getFieldName(col));
			consumer.start(labels, null);
			Group group = m_book.getGroup();
			while (rows.next())
			{
				consumer.startRow();
				for (int col = 0; col < count; col++)
				{
					FieldValue value = rows.getFieldValue(col);
					// The first kind that matches wins. Null comes first, and anything not a date,
					// logical or number goes in as text.
					if (value == null || value.isNull())
						consumer.putEmpty(col);
					else if (value.isDate())
						consumer.putDateTime(col, value.getExcelDate(group));
					else if (value.isBoolean())
						consumer.putBoolean(col, value.getBoolean());
					else if (value.isNumber())
						consumer.putDouble(col, value.getNumber());
					else
						consumer.putText(col, value.getCharBuffer(group));
				}
			}
			// Reached only when every row was read. After a failure, done is never called.
			consumer.done(true);
		}
		catch (com.f1j.util.InvalidDataException e)
		{
			// Rethrown unchanged so the broader catch below does not wrap it.
			throw e;
		}
		catch (Exception e)
		{
			// Any other failure becomes an InvalidDataException with no cause attached.
			throw new com.f1j.util.InvalidDataException();
		}
		finally
		{
			// The rows are closed on success and on failure. A failure to close does not replace
			// the outcome.
			if (rows != null)
			{
				try
				{
					rows.close();
				}
				catch (Exception e)
				{
					// the rows are read; closing failed
				}
			}
		}
	}
}
