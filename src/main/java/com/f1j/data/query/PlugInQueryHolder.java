/*
 * Wraps a query created by a plug-in source so it fits the synchronous query machinery. The
 * constructor sets the data handler type from the kind of query the plug-in returns, rows or RSML,
 * and keeps a typed reference for that kind. Copying, comparing and book reading and writing all
 * go through the plug-in's byte state from write() and read(), first for the general query and
 * then for the typed one. After a refresh, the handler type decides whether results come from a
 * row source or from RSML text.
 */
package com.f1j.data.query;

import com.f1j.data.DataRange;
import com.f1j.data.adapter.Adapter;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.RSML;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInQuery;
import com.f1j.data.plugin.PlugInRSMLQuery;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.plugin.PlugInRowQuery;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

import java.io.InputStream;
import java.util.Arrays;

public class PlugInQueryHolder extends DataQuerySynchronousImpl {
   private PlugInQuery m_plugInQuery;
   private PlugInRowQuery m_plugInRowQuery;
   private PlugInRSMLQuery m_plugInRSMLQuery;

   protected PlugInQueryHolder(PlugInQueryHolder template, CopyInfo copyInfo) {
      super(template, copyInfo);
   }

   public PlugInQueryHolder(String name, Source source, BookImpl book) throws F1Exception {
      super(name, source, book);
      // The source is cast to PlugInSourceHolder, so a source of any other class fails with a
      // ClassCastException; if the plug-in returns neither a row query nor an RSML query, both
      // typed fields stay null and no handler type is set here.
      this.m_plugInQuery = ((PlugInSourceHolder)source).getPlugInSource().createPlugInQuery(this);
      if (this.m_plugInQuery instanceof PlugInRowQuery) {
         this.m_plugInRowQuery = (PlugInRowQuery)this.m_plugInQuery;
         this.setDataHandlerTypeImpl(Handler.kRows);
      } else if (this.m_plugInQuery instanceof PlugInRSMLQuery) {
         this.m_plugInRSMLQuery = (PlugInRSMLQuery)this.m_plugInQuery;
         this.setDataHandlerTypeImpl(Handler.kRSML);
      }

   }

   public void sharedCopy(Const otherObject, CopyInfo copyInfo) {
      PlugInQueryHolder otherQueryHolder = (PlugInQueryHolder)otherObject;

      try {
         this.m_plugInQuery.read(otherQueryHolder.m_plugInQuery.write());
         // kRows has no break and falls through to the break under default, so after copying row
         // state control goes on to the superclass copy; kRSML is the last case and needs no
         // break.
         switch(this.getDataHandlerType()) {
         case Handler.kRows:
            this.m_plugInRowQuery.read(otherQueryHolder.m_plugInRowQuery.write());
         case Handler.kDelimitedText:
         case Handler.kXML:
         case Handler.kPositionalText:
         default:
            break;
         case Handler.kRSML:
            this.m_plugInRSMLQuery.read(otherQueryHolder.m_plugInRSMLQuery.write());
         }

         super.sharedCopy(otherObject, copyInfo);
      } catch (F1PlugInException e) {
         ;
      }

   }

   public Mutable sharedNewInstance(CopyInfo copyInfo) {
      return new PlugInQueryHolder(this, copyInfo);
   }

   public int compare(Const o, CopyInfo info) {
      int result = super.compare(o, info);
      if (result == 0) {
         if (o instanceof PlugInQueryHolder) {
            PlugInQueryHolder other = (PlugInQueryHolder)o;

            try {
               // Equal byte states count as equal; any difference or plug-in failure gives 1,
               // never a negative value, so the result only tells equal from unequal.
               result = Arrays.equals(this.m_plugInQuery.write(), other.m_plugInQuery.write()) ? 0 : 1;
               if (result == 0) {
                  switch(this.getDataHandlerType()) {
                  case Handler.kRows:
                     result = Arrays.equals(this.m_plugInRowQuery.write(), other.m_plugInRowQuery.write()) ? 0 : 1;
                     break;
                  case Handler.kDelimitedText:
                  case Handler.kXML:
                  case Handler.kPositionalText:
                  default:
                     break;
                  case Handler.kRSML:
                     result = Arrays.equals(this.m_plugInRSMLQuery.write(), other.m_plugInRSMLQuery.write()) ? 0 : 1;
                     break;
                  }
               }
            } catch (F1PlugInException e) {
               result = 1;
            }
         } else {
            result = 1;
         }
      }

      return result;
   }

   public QueryMetaData[] getAllRawMetaDataDirect() throws Exception {
      return new QueryMetaData[]{this.getRawMetaDataDirect()};
   }

   public String getDetailString() {
      return this.m_plugInQuery.getDetailString();
   }

   public ResultTypeInfo getResultType() {
      return ResultTypeInfo.getResultTypeInfoFromHandlerType(this.getDataHandlerType());
   }

   public void finishRefresh(Adapter adapter) throws Exception {
      Handler dataHandler = this.getDataHandler();
      if (dataHandler != null) {
         // With no data handler nothing is set; handler types other than rows and RSML raise error
         // code 94.
         switch(this.getDataHandlerType()) {
         case Handler.kRows:
            this.m_cache.setResultRowSource(this.m_plugInRowQuery.getRowSource());
            break;
         case Handler.kRSML:
            this.m_cache.setResultTextSource(dataHandler.getTextSource(this.m_plugInRSMLQuery.getRSML(), true));
            break;
         default:
            throw new F1Exception((short)94);
         }
      }

   }

   public PlugInQuery getPlugInQuery() {
      return this.m_plugInQuery;
   }

   protected QueryMetaData getRawMetaDataDirect() throws Exception {
      QueryMetaData metaData = null;
      switch(this.getDataHandlerType()) {
      case Handler.kRows:
         metaData = this.m_plugInRowQuery.getMetaData();
         break;
      case Handler.kRSML:
         // The stream is closed in finally even when reading metadata fails; exceptions inside the
         // try are swallowed, which leaves the metadata null.
         InputStream rsml = null;

         try {
            rsml = this.m_plugInRSMLQuery.getRSML();
            RSML dataHandler = (RSML)this.getDataHandler();
            if (dataHandler != null) {
               metaData = dataHandler.getMetaData(rsml);
            }
         } catch (Exception e) {
            ;
         } finally {
            if (rsml != null) {
               rsml.close();
            }

         }
         break;
      default:
         throw new F1Exception((short)94);
      }

      return metaData;
   }

   public String getQueryName() {
      return this.getName();
   }

   public PlugInRangeEditor getPlugInRangeEditor(DataRange range) throws F1Exception {
      return this.m_plugInQuery.createPlugInRangeEditor(range);
   }

   public boolean isValidQueryName(String queryName) {
      // A name is valid only when no query in the source's collection has it, so this holder's own
      // current name counts as taken.
      return this.m_source.getDataQueryCollection().find(queryName) == null;
   }

   public void setQueryName(String queryName) throws F1PlugInException {
      try {
         this.setName(queryName);
      } catch (F1Exception e) {
         // The failure is rethrown as a plug-in exception with code 95, and the original exception
         // is dropped.
         throw new F1PlugInException((short)95);
      }

   }

   public boolean isParameterUsed(String parameterName) {
      return this.m_plugInQuery.isParameterUsed(parameterName);
   }

   public boolean isParameterRequired(String parameterName) {
      return this.m_plugInQuery.isParameterRequired(parameterName);
   }

   protected void read(QueryMetaData[] metaDataArray, BifBookReader reader) throws Exception {
      super.read(metaDataArray, reader);
      // Reads the length prefix that write() stores; a length of zero means no state, and the
      // plug-in's read is not called.
      int length = reader.getInt();
      byte[] plugInState = null;
      if (length > 0) {
         plugInState = new byte[length];
         reader.get(plugInState, 0, length);
         this.m_plugInQuery.read(plugInState);
      }

   }

   public void write(BifBookWriter writer) throws Exception {
      super.write(writer);
      byte[] plugInState = this.m_plugInQuery.write();
      // A null state and an empty state are both stored as length 0, which read() then skips.
      if (plugInState == null) {
         writer.putInt(0);
      } else {
         writer.putInt(plugInState.length);
         writer.put(plugInState);
      }

   }
}
