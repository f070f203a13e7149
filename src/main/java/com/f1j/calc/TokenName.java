package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.DefinedName;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

public class TokenName extends Token
{
   public DefinedName m_definedName;

   public TokenName(DefinedName name, short token, int attributes)
   {
      super(token, attributes);
      m_definedName = name;
   }

   /**
    * Maps a name to its matching name in the target book or sheet; within one sheet the same name
    * is returned.
    */
   static DefinedName copyDefinedName(DefinedName definedNameSrc, CopyInfo copyInfo)
   {
      DefinedName newName = definedNameSrc;

      if (copyInfo.isCopyEntireBook())
      {
         newName = copyInfo.getDstBook().getDefinedName(definedNameSrc.getLegacyNewIndex());
      }
      // within the book only a name of the source sheet is mapped; the others stay as they are
      else if (copyInfo.isCopyBetweenSheets() && (copyInfo.isCopyBetweenBooks() || definedNameSrc.m_sheet == copyInfo.getSrcSheet()))
      {
         // See if we need a new name and formula for the target sheet.
         String defnm = definedNameSrc.getName();
         BookImpl book = copyInfo.isCopyBetweenBooks() ? copyInfo.getDstBook() : copyInfo.getDstSheet().m_book;

         // A sheet-local name is tried first, then a global one.
         DefinedName newDefinedName = book.findDefinedName(defnm, copyInfo.getDstSheet());

         // Is this a global name?
         if (newDefinedName == null)
         {
            newDefinedName = book.findDefinedName(defnm);
         }

         if (newDefinedName == null)
         {
            // Name and formula not previously in dstSheet, so must create.

            // First see if we need a local one
            boolean bSave = copyInfo.isLocalName();

            try
            {
               book.setDefinedName(null, null, 0, 0, defnm, null, book.getGroup().getBasicLocaleInfo(536870912), true);

               newDefinedName = book.findDefinedName(defnm);

               // A name that was local to the source sheet becomes local to the target sheet.
               if (copyInfo.setIsLocalName(definedNameSrc.m_sheet == copyInfo.getSrcSheet()))
               {
                  newDefinedName.m_sheet = copyInfo.getDstSheet();
               }

               if (definedNameSrc.m_formula != null)
               {
                  // clone Formula tokens into dst record. This token is included the formula.
                  newDefinedName.m_formula = definedNameSrc.m_formula.clone(copyInfo);
               }
            }
            catch (F1Exception e)
            {
               // Do nothing - just don't set name.
            }
            finally
            {
               copyInfo.setIsLocalName(bSave);
            }
         }

         newName = newDefinedName;
      }

      return newName;
   }

   public Token clone(CopyInfo copyInfo)
   {
      return new TokenName(copyDefinedName(m_definedName, copyInfo), getToken(), getAttributes());
   }

   public boolean equals(Token token)
   {
      if (!super.equals(token))
      {
         return false;
      }

      TokenName tokenName = (TokenName) token;
      return m_definedName == tokenName.m_definedName;
   }

   public void evaluate(Evaluator evaluator)
      throws InterruptedException
   {
      evaluator.m_calcToken = m_next;
      DefinedName definedName = m_definedName;

      // The following prevents name recursion
      if (evaluator.isBusy(definedName) || definedName.getFormula() == null)
      {
         // Name is busy or has no formula
         evaluator.evaluate((short) 5);
      }
      else
      {
         // Evaluate the formula of the name
         evaluator.startFormula(definedName, evaluator.m_sheet, isValueOperand());
      }
   }

   public int getFormulaFlags()
   {
      return 256;
   }

   public int getUnparseParens()
   {
      int cParens = super.getUnparseParens();
      if (cParens == 0 && m_next != null)
      {
         if (m_definedName != null && m_definedName.requiresParens())
         {
            // Parentheses are added only when the nearest operator is 17 and the name requires
            // them.
            if (findNearestOperator() == 17)
            {
               cParens++;
            }
         }
      }
      return cParens;
   }

   public void hashCode(Formula formula)
   {
      super.hashCode(formula);
      formula.addHash(m_definedName.hashCode());
   }

   public boolean isNameToken()
   {
      return true;
   }

   public void look(Evaluator evaluator)
   {
      evaluator.m_lookToken = m_next;

      DefinedName definedName = m_definedName;

      // If there is a formula for the name, then add the whole formula
      if (definedName.getFormula() != null && !evaluator.isBusy(definedName))
      {
         evaluator.startFormula(definedName, evaluator.m_sheet, isValueOperand());
      }
      else
      {
         // If these is no formula, we must look at the change count.
         if (definedName.getLastChangeCount() > evaluator.m_iMaxChangeCount)
         {
            evaluator.m_iMaxChangeCount = definedName.getLastChangeCount();

            // a change count at the 16-bit maximum falls back to the forced recalc count
            if (evaluator.m_iMaxChangeCount == 65535)
            {
               evaluator.m_iMaxChangeCount = evaluator.m_iChangeCountForForcedRecalc;
            }
         }
      }
   }

   /**
    * Between books, and between sheets for a name of the source sheet where the target sheet has
    * its own name of that name (a copied sheet's), which the copy then reads.
    */
   public boolean needsCopyWithinGroup(CopyInfo copyInfo)
   {
      return copyInfo.isCopyBetweenBooks() || copyInfo.isCopyBetweenSheets() && m_definedName.m_sheet == copyInfo.getSrcSheet()
         && copyInfo.getDstSheet().m_book.findDefinedName(m_definedName.getName(), copyInfo.getDstSheet()) != null;
   }

   public void setUsed()
   {
      m_definedName.setUsedIndexFlag();
   }

   /**
    * A name of another book than the unparser's (a formula going into another book as text) shows
    * that book, and its sheet for a sheet's name, as an extern name does: Book1.vts!Rate.
    */
   public void unparse(Unparser unparser)
   {
      CharBuffer stringBufThis = unparser.m_bufs[unparser.m_iBuf + 1];
      BookImpl book = m_definedName.getBook();
      if (book != unparser.m_book)
         Token3d.unparse(unparser, book.getName(), m_definedName.m_sheet == null ? null : m_definedName.m_sheet.getName(), null);
      else
         unparser.m_iBuf++;
      stringBufThis.append(m_definedName.getName());
   }

   public void write(PostfixPtr pf)
   {
      pf.putOperandToken(getToken());
      // Record indexes are stored one-based.
      pf.putShort(m_definedName.getLegacyNewIndex() + 1); // to/from defined name record index
      pf.putShort(0);

      if (!pf.m_bBiff8)
      {
         // Formats before BIFF8 expect ten more zero bytes after the name reference.
         pf.putZeros(10);
      }
   }
}
