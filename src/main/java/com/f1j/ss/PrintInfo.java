/*
 * Holds a sheet's print settings: row and column page breaks, gridline and heading flags, header
 * and footer text, and a start and end page. Setters that call modified() pass the change up to
 * the superclass and then mark the owning book as changed. The *Impl setters and copy() write
 * fields without that notification. init() restores defaults, loading the localized header and
 * footer for the sheet's group.
 */
package com.f1j.ss;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.Mutable;

public class PrintInfo extends com.f1j.mvc.PrintInfo implements SizerInfo {
   final PageBreaks m_rowBreaks = new PageBreaks(this);
   final PageBreaks m_colBreaks = new PageBreaks(this);
   boolean m_bShowGridLines;
   boolean m_bShowRowHeading;
   boolean m_bShowColHeading;
   String m_header;
   String m_footer;
   /**
    * -1 is the value init() resets these to.
    */
   private int m_iStartPageIndex = -1;
   private int m_iEndPageIndex = -1;
   int m_nCurPage;
   final SheetImpl m_sheet;

   PrintInfo(SheetImpl sheet) {
      this.m_sheet = sheet;
   }

   /**
    * Only the destination sheet is resolved here. copy() fills in the settings.
    */
   protected PrintInfo(PrintInfo source, com.f1j.util.CopyInfo info) {
      this.m_sheet = source.m_sheet.getDstCopy(info);
   }

   public void clear() {
      this.m_footer = null;
      this.m_header = null;
      this.m_rowBreaks.clear();
      this.m_colBreaks.clear();
   }

   public PageBreaks getColBreaks() {
      return this.m_colBreaks;
   }

   public int getEndPage() {
      return this.m_iEndPageIndex;
   }

   public String getFooter() {
      return this.m_footer;
   }

   public String getHeader() {
      return this.m_header;
   }

   public PageBreaks getRowBreaks() {
      return this.m_rowBreaks;
   }

   public int getStartPage() {
      return this.m_iStartPageIndex;
   }

   public boolean isShowColHeading() {
      return this.m_bShowColHeading;
   }

   /**
    * The page argument is ignored, so every page gets the same flag.
    */
   public boolean isShowColHeading(int page) {
      return this.m_bShowColHeading;
   }

   public boolean isShowGridLines() {
      return this.m_bShowGridLines;
   }

   public boolean isShowRowHeading() {
      return this.m_bShowRowHeading;
   }

   public boolean isShowRowHeading(int page) {
      return this.m_bShowRowHeading;
   }

   public void setEndPage(int endPage) {
      this.m_iEndPageIndex = endPage;
      this.modified();
   }

   public void setFooter(String footer) {
      this.setFooterImpl(footer);
      this.modified();
   }

   /**
    * Stores the footer without calling modified(), so copy() and init() can set it without marking
    * the book changed.
    */
   public void setFooterImpl(String footer) {
      this.m_footer = footer;
   }

   public void setHeader(String header) {
      this.setHeaderImpl(header);
      this.modified();
   }

   public void setHeaderImpl(String header) {
      this.m_header = header;
   }

   public void setShowColHeading(boolean show) {
      this.m_bShowColHeading = show;
      this.modified();
   }

   public void setShowGridLines(boolean show) {
      this.m_bShowGridLines = show;
   }

   public void setShowRowHeading(boolean show) {
      this.m_bShowRowHeading = show;
   }

   public void setStartPage(int startPage) {
      this.m_iStartPageIndex = startPage;
      this.modified();
   }

   public Mutable newInstance(com.f1j.util.CopyInfo info) {
      return new PrintInfo(this, info);
   }

   public void copy(Const c, com.f1j.util.CopyInfo info) {
      PrintInfo source = (PrintInfo)c;
      this.m_bShowGridLines = source.m_bShowGridLines;
      this.m_bShowRowHeading = source.m_bShowRowHeading;
      this.m_bShowColHeading = source.m_bShowColHeading;
      this.setHeaderImpl(source.m_header);
      this.setFooterImpl(source.m_footer);
      this.m_iStartPageIndex = source.m_iStartPageIndex;
      this.m_iEndPageIndex = source.m_iEndPageIndex;
      this.m_rowBreaks.copy(source.m_rowBreaks);
      this.m_colBreaks.copy(source.m_colBreaks);
      // The superclass copies its own state after the local fields and breaks.
      super.copy(c, info);
   }

   public void init(BasicLocaleInfo info) {
      super.init(info);
      this.clear();
      this.m_bShowColHeading = false;
      this.m_bShowRowHeading = false;
      this.m_bShowGridLines = true;
      // Header and footer defaults depend on the book's group and the UI locale id.
      Resources resources = Resources.getResources(this.m_sheet.getBook().getGroup(), info.m_lcidUI);
      this.setHeaderImpl(resources.getString(Resources.rscDefaultPrintHeader));
      this.setFooterImpl(resources.getString(Resources.rscDefaultPrintFooter));
      this.m_iEndPageIndex = -1;
      this.m_iStartPageIndex = -1;
   }

   /**
    * A plain modification goes through modified(false), which marks the book but does not repaint.
    */
   public void modified() {
      super.modified();
      this.modified(false);
   }

   /**
    * The flag is passed to the book inverted. When invalidate is true, the whole sheet is also
    * invalidated for redrawing. A null sheet skips both steps.
    */
   void modified(boolean invalidate) {
      if(this.m_sheet != null) {
         SheetImpl sheet = this.m_sheet;
         sheet.m_book.modified(!invalidate);
         if(invalidate) {
            sheet.invalidateAll(false, false, false);
         }
      }

   }
}
