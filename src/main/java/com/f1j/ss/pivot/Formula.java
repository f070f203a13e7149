/*
 * Holds a parsed pivot-table formula together with the array of PTName references it uses, and
 * turns the formula back into text. Text is produced by priming a PTNameSource with this formula
 * and then having the book's CalcEngine unparse the CalcFormula against that source, so the result
 * depends on both the stored formula and its names. Field ties a formula to a CacheField for
 * calculated fields. Item serves calculated items and can rebuild its formula when a cache item it
 * refers to is deleted. Array keeps a typed view of its storage so formulas can be read without
 * casts.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

//---------------------------------------------------------------------------
//  Pivot Table Formula
//---------------------------------------------------------------------------
public abstract class Formula extends SharedObj {
//---------------------------------------------------------------------------
//  Base class for 'Items' and for 'Fields'
//---------------------------------------------------------------------------
   protected Formula(Formula copy,CopyInfo info) {
      // Used by sharedNewInstance in the subclasses to build the destination object of a shared
      // copy.
      super(copy,info);
   }
   //------------------------------------------------------------------------
   protected Formula(CalcFormula formula,PTName.Array names) {
      // Both values are stored as given, with no copy; the names array is what getNameCount and
      // getName read from.
      m_formula = formula;
      m_names = names;
   }
   //------------------------------------------------------------------------
   public void sharedCopy(Const src,CopyInfo info) {
      Formula copy = (Formula) src;
      super.sharedCopy(copy,info);
      // The formula is cloned, not shared, and the generic CopyInfo is cast to the spreadsheet
      // CopyInfo that clone expects, so a different CopyInfo type fails here with a
      // ClassCastException.
      m_formula = (copy.m_formula == null) ? null : copy.m_formula.clone((com.f1j.ss.CopyInfo) info);
      // The names array is mapped to its counterpart in the copy through the CopyInfo rather than
      // being cloned directly.
      m_names = (PTName.Array) Helpers.getDstCopy(copy.m_names,info);
   }
   //------------------------------------------------------------------------
   public CalcFormula getFormula() {
      return m_formula;
   }
   //------------------------------------------------------------------------
   protected void setFormula(CalcFormula formula) {
      m_formula = formula;
   }
   //------------------------------------------------------------------------
   public int getNameCount() {
      // Reads from m_names, so it must not be called before a names array has been set.
      return m_names.getSize();
   }
   //------------------------------------------------------------------------
   public PTName getName(int index) {
      return m_names.get(index);
   }
   //------------------------------------------------------------------------
   protected void setNames(PTName.Array names) {
      m_names = names;
   }
   //------------------------------------------------------------------------
   protected PTName.Array getNames() {
      return m_names;
   }
   //------------------------------------------------------------------------
   protected CharBuffer getFormulaText(PTNameSource src,BasicLocaleInfo lcinfo) {
      // Includes the leading '=' by default.
      return getFormulaText(src,lcinfo,true);
   }
   //------------------------------------------------------------------------
   protected CharBuffer getFormulaText(PTNameSource src,BasicLocaleInfo lcinfo,boolean includeFormulaIndicator) {
      // With the indicator the text starts with '=', which suits display; updateForDelete passes
      // false because it reparses the text.
      CharBuffer sb = new CharBuffer();

      if(includeFormulaIndicator) {
         sb.append('=');
      }

      // The book is reached through the pivot range, so the source must already belong to a pivot
      // range.
      BookImpl book = src.getPivotRange().getBook();

      // unparse the formula against this name source
      src.initializeWithFormula(this);
      // The source must be initialized with this formula before unparsing, because name references
      // in the formula are resolved against it.
      CalcEngine engine = book.m_cache.getCalcEngine();

      // now append the unparsed text to sb
      sb.append(engine.unparse(m_formula,book,src,lcinfo));

      return sb;
   }
   //------------------------------------------------------------------------
   protected CharBuffer getFormulaText(PTNameSource src) {
      // Uses the locale of the book's group when the caller gives none.
      BasicLocaleInfo lcinfo = src.getPivotRange().getBook().getGroup().getBasicLocaleInfo();
      return getFormulaText(src,lcinfo);
   }
   //------------------------------------------------------------------------
   public static class Array extends com.f1j.util.Array {
      /**
       * Same storage as the base Array, cast to Formula[] in setObjects so get can index it
       * directly.
       */
      private Formula []m_formulas;
      //---------------------------------------------------------------------
      public Array() {
         // The element class is loaded once and cached in the static formulaClass.
         super(formulaClass == null ? formulaClass = loadClass("com.f1j.ss.pivot.Formula") : formulaClass);
      }
      //---------------------------------------------------------------------
      public Mutable newInstance(CopyInfo info) {
         return new Array();
      }
      //---------------------------------------------------------------------
      protected void setObjects(Object[] objects) {
         super.setObjects(objects);
         // Keeping this cast view in step with the base storage is what lets get avoid a cast on
         // each read.
         m_formulas = (Formula[]) objects;
      }
      //---------------------------------------------------------------------
      protected Formula get(int index) {
         return m_formulas[index];
      }
      //---------------------------------------------------------------------
      protected void setUsed() {
         // Marks the CalcFormula of every element, walking the array in index order.
         for(int i=0; i<getSize(); i++) {
            get(i).m_formula.setUsed();
         }
      }
   }
   //------------------------------------------------------------------------
   protected static class Field extends Formula {
//---------------------------------------------------------------------------
//  Formula used by 'Calculated Fields'
//---------------------------------------------------------------------------
      protected Field(Field copy,CopyInfo info) {
         // Only forwards to the Formula copy constructor; m_field is filled by sharedCopy.
         super(copy,info);
      }
      //------------------------------------------------------------------------
      protected Field(CalcField field,CalcFormula formula,PTName.Array names) {
         super(formula,names);
         // The CalcField argument is stored as the CacheField through setField.
         setField(field);
      }
      //------------------------------------------------------------------------
      public Mutable sharedNewInstance(CopyInfo info) {
         return new Field(this,info);
      }
      //------------------------------------------------------------------------
      public void sharedCopy(Const src,CopyInfo info) {
         Field copy = (Field) src;
         super.sharedCopy(copy,info);
         // The cache field is mapped to its counterpart in the copy, keeping the copied formula
         // tied to the copied cache.
         m_field = (CacheField) Helpers.getDstCopy(copy.m_field,info);
      }
      //------------------------------------------------------------------------
      public int compare(Const obj,CopyInfo info) {
         // The base comparison decides first; the cache fields are compared only when it reports
         // equality.
         int result = super.compare(obj,info);
         if(result == 0) {
            Field other = (Field) obj;
            result = m_field.compare(other.m_field,info);
         }

         return result;
      }
      //------------------------------------------------------------------------
      protected CacheField getField() {
         return m_field;
      }
      //------------------------------------------------------------------------
      protected void setField(CacheField field) {
         m_field = field;
      }
      //------------------------------------------------------------------------
      protected int getFieldIndex() {
         return m_fieldIndex;
      }
      //------------------------------------------------------------------------
      protected void setFieldIndex(int index) {
         m_fieldIndex = index;
      }
      //------------------------------------------------------------------------
      protected void finishRead() {
         // Each name is resolved against the cache that owns this formula's field, so m_field must
         // be set before reading finishes.
         for(int i=0; i<getNameCount(); i++) {
            getName(i).finishRead(m_field.getCache());
         }
      }
      //------------------------------------------------------------------------
      protected CharBuffer getNameText(PTNameSource src) {
         PivotRangeImpl pr = src.getPivotRange();
         // The cache's field indexes are reset before the legacy index is read, so the lookup
         // below uses the current numbering.
         pr.getCache().resetFieldIndexes();
         // Returns the display name of the pivot field that matches this calculated field in the
         // source's pivot range.
         return pr.getField(getField().getLegacyNewIndex()).getName();
      }
      //------------------------------------------------------------------------
      private CacheField m_field;
      /**
       * Stored and returned unchanged here; nothing in this class reads it.
       */
      private int m_fieldIndex;
   }
   //------------------------------------------------------------------------
   protected static class Item extends Formula implements Rule.Data {
//---------------------------------------------------------------------------
//  Formula used by 'Calculated Items'
//---------------------------------------------------------------------------
      protected Item(Item copy,CopyInfo info) {
         super(copy,info);
      }
      //------------------------------------------------------------------------
      protected Item(CalcFormula formula,PTName.Array names) {
         // Unlike Field, no cache field is attached; the cache is supplied later to finishRead.
         super(formula,names);
      }
      //------------------------------------------------------------------------
      public Mutable sharedNewInstance(CopyInfo info) {
         return new Item(this,info);
      }
      //------------------------------------------------------------------------
      public void sharedCopy(Const src,CopyInfo info) {
         // Items add no state of their own, so the base copy of formula and names is enough.
         super.sharedCopy(src,info);
      }
      //------------------------------------------------------------------------
      protected void finishRead(CacheImpl cache) {
         // Names are resolved in reverse index order; each is handled on its own, so the order
         // does not change the result.
         for(int i=getNameCount(); --i>=0;) {
            getName(i).finishRead(cache);
         }
      }
      //------------------------------------------------------------------------
      protected void updateForDelete(CacheItem item,PTNameSource src) {
         int nameCount = getNameCount();
         // Records whether any name was flagged, so an untouched formula is not reparsed.
         boolean modified = false;
         for(int i=0; i<nameCount; ++i) {
            PTName name = getName(i);
            // clobber any reference to the item that has been deleted,
            // marking the name reference error
            if(name.isItem() && name.getItem() == item) {
               // Item identity is compared, not equality, so only references to this exact
               // CacheItem are flagged.
               modified = true;
               name.setNameError(true);
            }
         }
         // if the nametable changed, then reparse the formula from its text
         if(modified) {
            // Reparsing rebuilds the formula from the flagged names, so the stored CalcFormula
            // reflects the error references.
            BookImpl book = src.getPivotRange().getBook();

            BasicLocaleInfo lcinfo = book.getGroup().getBasicLocaleInfo();

            CalcEngine engine = book.getCalcEngine();
            try {
               // The text is built without '=' because it is fed straight back to the parser.
               CharBuffer formulaText = getFormulaText(src,lcinfo,false);
               // If parsing throws InvalidArgumentException the old CalcFormula stays in place,
               // while the names keep their error flags.
               setFormula(engine.parse(formulaText,book,src,null,lcinfo));
            }
            catch(com.f1j.ss.InvalidArgumentException e) {
               // the previous formula is kept
            }
         }
      }
   }
   //------------------------------------------------------------------------
   private CalcFormula m_formula;
   /**
    * Protected, so subclasses can also reach the names directly besides getNames.
    */
   protected PTName.Array m_names;

   @SuppressWarnings("unchecked")
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
         // A missing class is reported as a NoClassDefFoundError, which needs no throws clause on
         // callers.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Filled lazily by the Array constructor the first time it runs.
    */
   static Class formulaClass;
}
