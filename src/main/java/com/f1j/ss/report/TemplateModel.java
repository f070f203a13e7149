/*
 * Binds a report template to its report range on a sheet, tying together a result-set model of
 * fields, a grouping model, a band list of template rows and, only in run mode, a template cache.
 * The mode depends only on whether the cache is held: runMode snapshots the bands and defined
 * names into a new cache and detaches the bands, while designMode writes the cache back to the
 * sheet, drops it and calls update to restore and reattach the bands. Calc identifier sources for
 * fields, groupings and virtual names are built lazily through the book's calc engine and reset
 * whenever the models they come from change. The reading constructor and write use the same order:
 * flags, minor version, result set, grouping, bands, then an optional cache. A grouping listener
 * keeps the band list and grouping source in step with group edits.
 */
package com.f1j.ss.report;

import com.f1j.data.BifReader;
import com.f1j.data.DataRange;
import com.f1j.data.RefreshContext;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.ResultListener;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.ss.AreaParser;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BifWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcValue;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.Constants;
import com.f1j.ss.DefinedName;
import com.f1j.ss.RCInfoItem;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.TCell;
import com.f1j.ss.report.xsl.Generator;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.IndexArray;
import com.f1j.util.InvalidFileException;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringToken;

import java.io.IOException;
import java.io.OutputStream;

public class TemplateModel extends SharedObj implements Constants {
    /**
     * Only the report range is copied here; the models and calc sources are filled in later by
     * sharedCopy.
     */
    protected TemplateModel(TemplateModel that, CopyInfo copyInfo) {
        super(that, copyInfo);
        m_range = (ReportRange) Helpers.getDstCopy(that.m_range, copyInfo);
    }

    public TemplateModel(ReportRange rr) {
        m_range = rr;
    }

    /**
     * Reads in the same order that write() emits. The band list is read without attaching to the
     * sheet; attaching happens later in update, which also applies any cache from the file.
     */
    TemplateModel(ReportRangeImpl range, BifReader reader)
            throws IOException, F1Exception {
        this(range);

        BifBookReader in = reader.getBifBookReader();

        m_flags = in.getInt();

        // A file that carries a cache is rejected unless its minor value is -1, which is the value
        // write() puts out.
        int versionMinor = in.getInt();
        if (versionMinor != -1 && (m_flags & Flags.FILE_HAS_CACHE) != 0)
            throw new F1Exception((short) 12);

        // The result set model has to be set first because the grouping model below is built
        // against getResultSetModel().
        setResultSetModel(new ResultSetModel(getGroup(), range, in));
        // write() sets this flag on every file it produces, so files it writes are read with
        // localized constants.
        boolean useLocalizedNameConstants =
                (m_flags & Flags.FILE_HAS_LOCALIZED_RANGE_NAME_CONSTANTS) != 0;
        setGroupingModel(new GroupingModel(getResultSetModel(),
                useLocalizedNameConstants, reader, getCalcEngine(), range.getQueryGroupingModelInfo()));
        setBandList(new BandList(this, in), false /*do not attach*/);

        // Holding a cache puts the loaded template in run mode, because isDesignMode tests only
        // for a null cache.
        if ((m_flags & Flags.FILE_HAS_CACHE) != 0)
            m_cache = new TemplateCache(this, in);

        // create the field source up front
        getCalcFieldSource();

        getResultSetModel().useRangeGrouping();
    }

    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new TemplateModel(this, copyInfo);
    }

    /**
     * Clones the four models, then wraps a clone of the virtual name source in this book's calc
     * engine. After the base copy, data extensions are invalidated and the field and grouping
     * sources are rebuilt against the cloned models.
     */
    public void sharedCopy(Const that, CopyInfo copyInfo) {
        TemplateModel thatTemplateModel = (TemplateModel) that;

        m_fields = Helpers.clone(thatTemplateModel.m_fields,
                copyInfo);
        m_groups = Helpers.clone(thatTemplateModel.m_groups,
                copyInfo);
        m_bands = Helpers.clone(thatTemplateModel.m_bands, copyInfo);
        m_cache = Helpers.clone(thatTemplateModel.m_cache,
                copyInfo);

        m_calcVirtualNameSource = getCalcEngine().makeNewVirtualNameSource(
                Helpers.clone(thatTemplateModel.m_calcVirtualNameSource,
                        copyInfo));

        // Registers this copy's own handler on the cloned grouping model, so that group events
        // update this copy's band list.
        m_groups.getListenerList().addListener(m_eventHandler);

        super.sharedCopy(that, copyInfo);

        getCalcEngine().invalidateAllDataExtensions();
        m_calcFieldSource = null;
        m_calcGroupingSource = null;
        // the copy's field and grouping sources are made up front, as formulas unparsed find them
        getCalcFieldSource();
        getCalcGroupingSource();
    }

    /**
     * Returns null in design mode, because the caching sheet exists only inside the cache.
     */
    public SheetImpl getCachingSheet() {
        return isDesignMode() ? null : m_cache.getCachingSheet();
    }

    protected void cacheBandRanges() {
        getBandList().cacheRanges();
    }

    protected TArea restoreBandRanges() {
        getBandList().restoreRanges();
        return getRange();
    }

    /**
     * Swapping the result set model makes existing field identifiers stale, so the field source is
     * reset and the whole sheet is invalidated.
     */
    protected void populateFromQuery(DataRange range) {
        setResultSetModel(new ResultSetModel(getGroup(), range));
        invalidateCalcFieldSource();
        getSheet().invalidateAll(false, true);
    }

    public void exportXsl(OutputStream stream) throws InvalidStateException,
            IOException {
        Generator generator = new Generator();
        generator.build(this);
        generator.writeGeneratedXsl(stream);
    }

    public BandList getBandList() {
        return m_bands;
    }

    /**
     * Deletes the old list before replacing it. Passing null with false, as delete() does, just
     * frees the list.
     */
    private void setBandList(BandList model, boolean doAttach) {
        if (m_bands != null) {
            m_bands.delete();
        }

        m_bands = model;

        if (m_bands != null && doAttach) {
            attachToSheet();
        }
    }

    public BandingModel getBandingModel() {
        return BandingModelImpl.create(this);
    }

    public ChooseBandsDlgModel getChooseBandsDlgModel() {
        return new ChooseBandsDlgModel(this);
    }

    public IndexArray getFieldArray() {
        return getResultSetModel().getFieldArray();
    }

    public Array createGroupArray() {
        return m_groups.createGroupArray();
    }

    public GroupingLevel getGroupingLevel(TCell cell) {
        return getGroupingLevel(cell.getRow(), cell.getCol());
    }

    /**
     * Returns null when no band covers the cell.
     */
    public GroupingLevel getGroupingLevel(int row, int col) {
        Band band = getBandList().getBand(row, col);
        return band == null ? null : band.getGroup();
    }

    public GroupingLevel getGroupingLevel(TArea area) {
        return null;
    }

    public boolean intersects(TCell cell) {
        return getBandList().intersects(cell);
    }

    public boolean intersects(int row, int col) {
        return getBandList().intersects(row, col);
    }

    /**
     * Returns false when the band list is null, for example after delete().
     */
    public boolean intersects(int row1, int col1, int row2, int col2) {
        return getBandList() != null
                && getBandList().intersects(row1, col1, row2, col2);
    }

    public boolean intersects(TAreaConst area) {
        return intersects(area.getRow1(), area.getCol1(), area.getRow2(),
                area.getCol2());
    }

    public SheetImpl getSheet() {
        return (SheetImpl) m_range.getSheet();
    }

    public BookImpl getBook() {
        return getReportRangeImpl().getBook();
    }

    public Group getGroup() {
        return getBook().getGroup();
    }

    public StyleCollection getStyles() {
        return new StyleCollection(this);
    }

    /**
     * Does nothing when already in run mode. Band ranges are cached before detaching. m_nameRgnMap
     * holds the names found while the template is still in design mode, so
     * getContainedDefinedNames returns that snapshot during the try block; it is cleared in
     * finally even if the cache fails. Assigning m_cache switches isDesignMode to false.
     */
    public void runMode() throws F1Exception {
        if (isDesignMode()) {
            cacheBandRanges();
            m_nameRgnMap = getContainedDefinedNames();
            try {
                detachFromSheet();
                m_cache = new TemplateCache(this);
                m_cache.fromSheet();

                // Reapplies the cached column attributes once the rows have been generated.
                m_columnInfoStamper = new ColumnInfoStamper();
            } finally {
                m_nameRgnMap = null;
            }
        }
    }

    /**
     * The old band area is taken before the cache is written back. Clearing m_cache returns the
     * template to design mode before update restores and attaches the bands, and the report range
     * is then resized relative to that old area.
     */
    public void designMode() throws F1Exception {
        if (!isDesignMode()) {
            TArea oldArea = getBandList().getRange();
            m_cache.toSheet();
            m_cache = null;
            update();
            getReportRange().updateRangeSize(oldArea);
        }
    }

    public void prepareForDesignMode() throws F1Exception {
        if (!isDesignMode()) {
            m_cache.prepareReportRangeForTemplate();
        }
    }

    public void setUsed() {
        if (!isDesignMode())
            m_cache.setUsed();
    }

    /**
     * Mode depends only on the cache: null means design mode.
     */
    public boolean isDesignMode() {
        return m_cache == null;
    }

    public boolean visit(CellVisitor visitor) {
        return new CellIterator(getSheet(), m_bands.getRange()).visit(visitor);
    }

    public void restoreVirtualReferences() {
        restoreVirtualReferences(getSheet());
    }

    /**
     * Returns at once when a virtual name source already exists, so references are restored only
     * while that source is still unset. The grouping source is made first. Each used reference
     * with a non-null name is added to the new source, and shared names are invalidated when at
     * least one reference was found, even if its name was null.
     */
    public void restoreVirtualReferences(SheetImpl externalSheet) {
        if (m_calcVirtualNameSource != null) {
            return;
        }

        getCalcGroupingSource();
        CalcVirtualNameSource vns = (CalcVirtualNameSource)
                getCalcVirtualNameSource();

        // mark and add as we visit
        externalSheet.markUsedDataExtensions(m_range);
        CalcVirtualReference[] refs =
                externalSheet.m_book.getCalcEngine().getUsedVirtualReferences();
        boolean changed = false;
        for (int i = 0; i < refs.length; ++i) {
            // no group name parsing
            StringToken name = refs[i].getVirtualName(null);
            if (name != null) {
                vns.add(name);
            }
            changed = true;
        }
        if (changed) {
            externalSheet.m_book.getCalcEngine().invalidateSharedVirtualNames();
        }
    }

    public interface VirtualReferenceVisitor {
        boolean onVRef(CalcVirtualReference vref);
    }

    /**
     * Stops and returns false as soon as the visitor returns false; returns true when every
     * reference was accepted or there were none.
     */
    public boolean visit(VirtualReferenceVisitor visitor) {
        // in design mode we can mark used data extensions on visit pass,
        // in run mode we'll use cached sheet.
        SheetImpl sheet = isDesignMode() ? getSheet()
                : getCachingSheet();
        sheet.markUsedDataExtensions(m_range);
        CalcVirtualReference[] refs =
                sheet.m_book.getCalcEngine().getUsedVirtualReferences();
        for (int i = 0; i < refs.length; ++i) {
            if (!visitor.onVRef(refs[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Base visitor that resolves each reference's group and virtual names through the sources the
     * subclass supplies, and keeps the current reference and its parsed cell for the helpers.
     */
    public abstract static class VirtualReferenceVisitorImpl implements
            VirtualReferenceVisitor {
        /**
         * m_cell is reset for each reference, so getCell parses afresh. A reference without a
         * virtual name is skipped with true, so the visit goes on; the group name passed on may be
         * null.
         */
        public boolean onVRef(CalcVirtualReference vref) {
            m_vref = vref;
            m_cell = null;
            StringToken groupName = m_vref.getGroupName(getCalcGroupingSource());
            StringToken vRefName = m_vref.getVirtualName(getCalcVirtualNameSource());
            String groupNameStr = groupName != null ? groupName.toString() : null;
            return vRefName == null || onVRef(groupNameStr, vRefName.toString());
        }

        protected abstract boolean onVRef(String groupName, String vRefName);

        protected abstract CalcIdentifierSource getCalcGroupingSource();

        protected abstract CalcIdentifierSource getCalcVirtualNameSource();

        protected abstract TemplateModel getTemplateModel();

        /**
         * Parses the name once for each reference and caches the cell, so later calls during the
         * same onVRef return the first cell whatever name they pass.
         */
        protected TCell getCell(String vRefName) {
            if (m_cell == null) {
                AreaParser parser = new AreaParser();
                parser.cvtArea(getTemplateModel().getSheet().getBook().getGroup().getStringParser(vRefName),
                        true);
                m_cell = new TCell(parser.getRow1(), parser.getCol1());
            }
            return m_cell;
        }

        protected String getGroupNameOfVirtualName(String vRefName) {
            TCell cell = getCell(vRefName);
            return getGroupNameOfVirtualName(cell.getRow(), cell.getCol());
        }

        /**
         * Returns null when no band covers the cell.
         */
        protected String getGroupNameOfVirtualName(int row, int col) {
            Band band = getTemplateModel().getBandList().getBand(row, col);
            return band != null ? band.getGroupName() : null;
        }

        protected TCell m_cell;
        protected CalcVirtualReference m_vref;
    }

    protected CalcEngine getCalcEngine() {
        return getBook().getCalcEngine();
    }

    /**
     * Built on first request from the result set model; invalidateCalcFieldSource clears it so the
     * next call rebuilds it.
     */
    public CalcIdentifierSource getCalcFieldSource() {
        if (m_calcFieldSource == null) {
            m_calcFieldSource = getCalcEngine().makeNewFieldSource(
                    getResultSetModel().createCalcFieldSource());
        }
        return m_calcFieldSource;
    }

    public CalcIdentifierSource getCalcGroupingSource() {
        if (m_calcGroupingSource == null) {
            m_calcGroupingSource = getCalcEngine().makeNewGroupingSource(
                    getGroupingModel().createCalcGroupingSource());
        }
        return m_calcGroupingSource;
    }

    /**
     * restoreVirtualReferences treats a non-null source as proof that references were already
     * restored, so creating this source early would make that method return without restoring
     * anything.
     */
    public CalcIdentifierSource getCalcVirtualNameSource() {
        if (m_calcVirtualNameSource == null) {
            m_calcVirtualNameSource = getCalcEngine().makeNewVirtualNameSource(
                    new CalcVirtualNameSource(this));
        }
        return m_calcVirtualNameSource;
    }

    public CalcIdentifier getCalcGroupingLevel(int row, int col) {
        return getGroupingLevel(row, col).getCalcIdentifier();
    }

    public ResultSetModel getResultSetModel() {
        return m_fields;
    }

    public GroupingModel getGroupingModel() {
        return m_groups;
    }

    private void setGroupingModel(GroupingModel model) {
        setGroupingModel(model, true);
    }

    /**
     * Does nothing when the model is unchanged. Otherwise the listener moves from the old model to
     * the new one, and the new model's namespace is the current result set model.
     */
    private void setGroupingModel(GroupingModel model, boolean attachListener) {
        if (model != m_groups) {
            if (m_groups != null) {
                m_groups.getListenerList().removeListener(m_eventHandler);
            }
            m_groups = model;
            if (m_groups != null) {
                m_groups.setNamespace(getResultSetModel());
                if (attachListener) {
                    m_groups.getListenerList().addListener(m_eventHandler);
                }
            }
        }
    }

    /**
     * Points the grouping model's namespace at the new fields and fires a range change; in the
     * reading constructor the grouping model is still null at this point.
     */
    private void setResultSetModel(ResultSetModel model) {
        if (model != m_fields) {
            m_fields = model;
            GroupingModel groupingModel = getGroupingModel();
            if (groupingModel != null) {
                groupingModel.setNamespace(model);
            }
            fireReportRangeChanged();
        }
    }

    private boolean isMovingGroup() {
        return m_isMovingGroup;
    }

    protected void setIsMovingGroup(boolean isMovingGroup) {
        m_isMovingGroup = isMovingGroup;
    }

    /**
     * While a group is being moved, the report range's own range is used instead of the band
     * list's range.
     */
    public TArea getRange() {
        return isMovingGroup() ? m_range.getRange() : m_bands.getRange();
    }

    public ReportRange getReportRange() {
        return m_range;
    }

    ReportRangeImpl getReportRangeImpl() {
        return (ReportRangeImpl) m_range;
    }

    public ConditionalFormatCollection getConditionalFormats() {
        return new ConditionalFormatCollection(this);
    }

    /**
     * Mirrors the reading constructor. The localized-constants flag is always set, the cache flag
     * and cache are written only in run mode, and the minor value is -1, which the reader accepts
     * together with a cache.
     */
    void write(BifBookWriter out) throws Exception {
        int flags = m_flags | Flags.FILE_HAS_LOCALIZED_RANGE_NAME_CONSTANTS;
        if (!isDesignMode()) {
            flags |= Flags.FILE_HAS_CACHE;
        }
        out.putInt(flags);
        out.putInt(-1/*minor*/);

        m_fields.write(out);
        m_groups.write(out);
        m_bands.write(out);

        if (!isDesignMode()) {
            m_cache.write(out);
        }
    }

    /** 
     * Writes the grouping indices for the grouping that the current template
     * is mapped to.
     * 
     * @param bifWriter 
     * @throws Exception 
     */
    void writeGroupIndices(BifWriter bifWriter) throws Exception {
        // Create the field source before writing
        getCalcFieldSource();

        getResultSetModel().writeGroupIndices(bifWriter);
    }

    /**
     * Only acts in design mode. Virtual names are shifted first; if any changed, shared names are
     * invalidated and fixups reset before the data extension fixup runs over the range, and
     * finish() runs even if a step throws.
     */
    public void fixup(TArea oldArea, TArea exclusionArea, int byValue,
                      boolean shift) {
        if (isDesignMode()) {
            CalcVirtualNameSource vns = (CalcVirtualNameSource) getCalcVirtualNameSource();

            SheetImpl.CalcDataExtensionFixup fixup = getSheet().new CalcDataExtensionFixup();
            fixup.begin(getReportRange());
            boolean changed = false;
            try {
                changed = vns.fixup(oldArea, exclusionArea, byValue, shift);
                if (changed) {
                    getCalcEngine().invalidateSharedVirtualNames();
                    // the formulas, spelled with the new names, parse to them
                    vns.resetFixups();
                }
                fixup.fixup(getRange(), false);
            } finally {
                fixup.finish();
            }
        }
    }

    /**
     * Called when a group is renamed: shared groupings are invalidated, then formulas across the
     * whole report range are fixed in one step.
     */
    private void fixupCalcGroupings() {
        getCalcEngine().invalidateSharedGroupings();
        getSheet().new CalcDataExtensionFixup().oneStepFixup(getReportRange(),
                getReportRange().getRange(), true);
    }

    public void detachFromSheet() {
        getBandList().detachFromSheet();
    }

    /**
     * In run mode the bands stay detached; only design mode attaches them.
     */
    public void attachToSheet() {
        if (isDesignMode())
            getBandList().attachToSheet();
    }

    /**
     * Invalidates the engine's shared fields and drops the cached source, so getCalcFieldSource
     * builds a new one.
     */
    private void invalidateCalcFieldSource() {
        getCalcEngine().invalidateSharedFields();
        m_calcFieldSource = null;
    }

    private void invalidateCalcGroupingSource() {
        getCalcEngine().invalidateSharedGroupings();
        m_calcGroupingSource = null;
    }

    public void setCalcExtensionsAsUsed() {
        if (m_calcFieldSource != null)
            m_calcFieldSource.setUsed();
        if (m_calcGroupingSource != null)
            m_calcGroupingSource.setUsed();
        if (m_calcVirtualNameSource != null)
            m_calcVirtualNameSource.setUsed();
    }

    public NameRegionMap cloneNameRegionMap(NameRegionMap map, CopyInfo info) {
        return (NameRegionMap) map.clone(info);
    }

    public NameRegionMap createNamedRegionMap(BifBookReader in)
            throws InvalidFileException, IOException {
        return new NameRegionMap(getBook(), getSheet(), in);
    }

    /**
     * Checks three sources in order: the snapshot held during runMode, the cache's names in run
     * mode, and otherwise a scan of the book's defined names.
     */
    public NameRegionMap getContainedDefinedNames() {
        if (m_nameRgnMap != null) // optimization
            return m_nameRgnMap;
        if (m_cache != null)
            return m_cache.getDefinedNames();

        BookImpl book = getBook();
        NameRegionMap s = new NameRegionMap(getBook(), getSheet());
        for (int i = 0; i < book.getDefinedNameCount(); ++i) {
            // only virtual names on this sheet that lie within the range are collected
            DefinedName name = book.getDefinedName(i);
            if (!name.isVirtual())
                continue;
            SheetImpl sheet = getSheet();
            // Each virtual name's formula is evaluated at 0,0 on this sheet; the name is kept only
            // if the result is on this sheet, has a region and lies within the report range.
            CalcValue value = getCalcEngine().evaluate(name.getFormula(), sheet, 0, 0, false);
            if (value.getSheet() != sheet)
                continue;
            Region rgn = new Region();
            if (!value.getRegion(rgn))
                continue;
            if (m_range.getRange().contains(rgn)) {
                // A name scoped to a sheet gets that sheet's name as a prefix, so a name Total
                // scoped to sheet Data is stored as Data!Total.
                String nameStr = name.m_sheet != null ?
                        name.m_sheet.getName() + "!" : "";
                nameStr += name.getName();
                s.addDefinedName(nameStr, rgn);
            }
        }
        return s;
    }

    /**
     * The band list, cache and name map are freed first; clearing the grouping model removes the
     * listener, and clearing the result set fires a range change.
     */
    public void delete() {
        setBandList(null, false /*not attach*/);
        if (m_cache != null) {
            m_cache.delete();
            m_cache = null;
        }
        if (m_nameRgnMap != null) {
            m_nameRgnMap.delete();
            m_nameRgnMap = null;
        }
        setGroupingModel(null);
        setResultSetModel(null);
    }

    /**
     * Band ranges are restored and, in design mode only, reattached before any cache from the file
     * is applied.
     */
    protected void update() throws F1Exception {
        restoreBandRanges();
        attachToSheet();
        // The cache from the file is applied at most once, only while it is still held, and the
        // flag is cleared before update runs.
        if ((m_flags & Flags.FILE_HAS_CACHE) != 0) {
            m_flags &= ~Flags.FILE_HAS_CACHE;
            if (m_cache != null) {
                m_cache.update();
            }
        }
        // a template in design mode has its virtual references on its own sheet
        if (isDesignMode()) {
            restoreVirtualReferences();
        }
    }

    public int[] getBandRowCounts() {
        return getBandList().getRowCounts();
    }

    public void setBandRowCounts(int[] counts) throws F1Exception {
        getBandList().setRowCounts(counts);
    }

    static class ColumnInfo {
        ColumnInfo(RCInfoItem colInfo, boolean bPageBreak) {
            m_colInfo = colInfo;
            m_bPageBreak = bPageBreak;
        }

        public RCInfoItem getColInfo() {
            return m_colInfo;
        }

        public boolean isPageBreak() {
            return m_bPageBreak;
        }

        private final RCInfoItem m_colInfo;
        private final boolean m_bPageBreak;
    }

    /**
     * Created by runMode; once rows are generated, it reapplies cached column attributes to each
     * column of the current range that has a cache entry.
     */
    class ColumnInfoStamper {
        void onEnd() {
            applyColumnAttributesFromCache();
        }

        private void applyColumnAttributesFromCache() {
            final int col1 = getRange().getCol1();
            final int col2 = getRange().getCol2();
            for (int i = col1; i <= col2; ++i) {
                ColumnInfo cachedColumnInfo = getCachedColumnInfo(i);
                if (cachedColumnInfo != null) {
                    RefreshContext.setColumnAttributes(getSheet(), i,
                            cachedColumnInfo.getColInfo(),
                            cachedColumnInfo.isPageBreak());
                }
            }
        }
    }

    /**
     * The adapter supplies the group, the range grouping node, a row binder and a range stamper to
     * the grouped row handling.
     */
    public ResultListener getRowListener() {
        return new GroupedRowsetAdapter() {
            protected Group getGroup() {
                return TemplateModel.this.getGroup();
            }

            protected GroupingLevel getRangeGroupingLevel() {
                return TemplateModel.this.getGroupingModel().getRangeNode();
            }

            protected RowListener createRowBinder() {
                return new RowBinder(TemplateModel.this);
            }

            protected RowsetListener createRowsetListener() {
                return new RangeStamper(TemplateModel.this);
            }

            // The column stamper runs even when super.onEnd throws, and the exception is rethrown
            // afterwards. The stamper is cleared, so it runs once for each runMode.
            @Override
            public void onEnd() throws F1Exception {
                F1Exception exception = null;
                try {
                    super.onEnd();
                } catch (F1Exception e) {
                    exception = e;
                }
                if (m_columnInfoStamper != null) {
                    m_columnInfoStamper.onEnd();
                    m_columnInfoStamper = null;
                }
                if (exception != null) {
                    throw exception;
                }
            }
        };
    }

    TemplateCache getTemplateCache() {
        return m_cache;
    }

    TemplateCache.CachedRowInfo getCachedRowInfo(int row) {
        return getTemplateCache() != null ?
                getTemplateCache().getCachedRowInfo(row) : null;
    }

    ColumnInfo getCachedColumnInfo(int col) {
        return getTemplateCache() != null ?
                getTemplateCache().getCachedColumnInfo(col) : null;
    }

    protected GroupingModelInfo getGroupingModelInfo() {
        return new GroupingModelInfoImpl(getGroupingModel());
    }

    /**
     * Current band row counts are kept only when the group count does not change: three groups
     * before and three after keeps them, while three before and four after passes null to the new
     * band list. The grouping source is reset before the band list is rebuilt and attached.
     */
    protected void applyGroupingModelInfo(GroupingModelInfo groupingModelInfo)
            throws F1Exception {
        GroupingModel groupingModel = getGroupingModel();
        int[] rowCounts;
        if (groupingModel == null) {
            rowCounts = null;
            setGroupingModel(new GroupingModel(getGroup(), groupingModelInfo));
        } else {
            rowCounts = getGroupingModelInfo().getGroupCount()
                    == groupingModelInfo.getGroupCount() ?
                    getBandRowCounts() : null;
            groupingModel.applyGroupingModelInfo(groupingModelInfo);
            groupingModel.setNamespace(getResultSetModel());
        }

        // now make sure that the report range is OK
        invalidateCalcGroupingSource();
        setBandList(new BandList(this, rowCounts), true /*attach*/);

        fireReportRangeChanged();
    }

    /**
     * With no grouping model, the sorting goes through applyGroupingModelInfo, which creates the
     * grouping model and band list; otherwise it is applied in place and a range change is fired.
     */
    protected void applyDetailSortingModelInfo(
            SortingModelInfo sortingModelInfo) throws F1Exception {
        GroupingModel groupingModel = getGroupingModel();
        if (groupingModel == null) {
            GroupingModelInfo groupingModelInfo = getGroupingModelInfo();
            groupingModelInfo.applyDetailSortingModelInfo(sortingModelInfo);
            applyGroupingModelInfo(groupingModelInfo);
        } else {
            groupingModel.applyDetailSortingModelInfo(sortingModelInfo);
            fireReportRangeChanged();
        }
    }

    /**
     * Exceptions thrown while firing the change are dropped, so callers and listeners never see
     * them.
     */
    void fireReportRangeChanged() {
        try {
            getReportRangeImpl().fireReportRangeChanged();
        } catch (F1Exception ignoredException) {
        }
    }

    /**
     * Bit flags stored as the first int of the file and kept in m_flags.
     */
    private interface Flags {
        int FILE_HAS_CACHE = 0x0001;
        int FILE_HAS_LOCALIZED_RANGE_NAME_CONSTANTS = 0x0002;
    }

    private static final int NO_ALT_SHEET_INDEX = -1;

    private GroupingModelEventListener m_eventHandler = new GroupingModelEventListener();

    /**
     * Insert, delete and move edits update the band list and reset the grouping source; a failed
     * band deletion is ignored. A change fixes up formulas only when the group's name differs from
     * the new info's name.
     */
    private class GroupingModelEventListener implements GroupingModel.Listener {
        public void onGroupInserted(GroupingModel groupModel,
                                    GroupingModel.Group groupNode) {
            getBandList().onGroupInserted((LevelNode) groupNode);
            invalidateCalcGroupingSource();
        }

        public void onGroupDeleted(GroupingModel groupModel,
                                   GroupingModel.Group groupNode) {
            try {
                getBandList().onGroupDeleted((LevelNode) groupNode);
            } catch (F1Exception ignoredException) {
            }
            invalidateCalcGroupingSource();
        }

        public void onGroupMoved(GroupingModel groupModel,
                                 GroupingModel.Group groupNode,
                                 GroupingModel.Group.EPosition where) {
            getBandList().onGroupMoved((LevelNode) groupNode, where);
            invalidateCalcGroupingSource();
        }

        public void onGroupChanged(GroupingModel groupModel, GroupingModel.Group groupNode,
                                   GroupingModelInfo.GroupInfo groupInfo) {
            if (!groupNode.getName().equals(groupInfo.getName())) {
                fixupCalcGroupings();
            }
            fireReportRangeChanged();
        }
    }

    /**
     * Non-null only while runMode is running.
     */
    private NameRegionMap m_nameRgnMap;
    private BandList m_bands;
    private ResultSetModel m_fields;
    private GroupingModel m_groups;
    /**
     * Null means design mode.
     */
    private TemplateCache m_cache;
    private CalcIdentifierSource m_calcFieldSource;
    private CalcIdentifierSource m_calcGroupingSource;
    /**
     * Non-null means virtual references were restored, or the source was copied in sharedCopy.
     */
    private CalcIdentifierSource m_calcVirtualNameSource;
    /**
     * Set by runMode and consumed then cleared by the row listener's onEnd.
     */
    private ColumnInfoStamper m_columnInfoStamper;
    private boolean m_isMovingGroup;
    private final ReportRange m_range;
    /**
     * Bits from Flags; update clears FILE_HAS_CACHE so the cache read from the file is applied at
     * most once.
     */
    private int m_flags;
}
