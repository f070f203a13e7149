/*
 * Holds the ordered bands of a report template: header bands, then the one row band, then footer
 * bands, with each band covering a block of rows in the sheet's report range. Bands are built from
 * the grouping model's level nodes, with the range's rows split among them, or read back from a
 * binary stream in the order that write produces. Visitors and the visible-band lookups classify
 * each band by its position relative to m_rowBand. Offsetting, group insertion, deletion and moves
 * reorder or reposition bands and then tell the template model through fireReportRangeChanged. A
 * shared copy sets m_needsOffset so that the next range anchor offset moves the copied bands.
 */
package com.f1j.ss.report;

import com.obvivio.util.Collections;
import com.obvivio.util.IteratorEnumerator;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifWriter;
import com.f1j.ss.Constants;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.TCell;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringHelpers;

import java.io.IOException;
import java.util.ArrayList;

public class BandList extends SharedObj
{
	/**
	 * Set by sharedCopy for every copy except an undo copy, and cleared by onRangeAnchorOffset
	 * once the offset has been applied.
	 */
	private transient boolean m_needsOffset;		/* Offset the bands on the next range anchor offset */
	private Array m_bands;					/* Bands comprising the template */
	protected TemplateModel m_templateModel;	/* Back pointer to the model */
	/**
	 * The detail band; visit, getType and getBand treat bands before it in m_bands as headers and
	 * bands after it as footers.
	 */
	private Band m_rowBand;					/* Row Band */

	/**
	 * Walks the bands from the first one in the list through each later visible band, and stops at
	 * the first band whose own boundary test matches.
	 */
	public boolean isOverAnyBoundary(TAreaConst a) {
		Band b = null;

		while ((b = getNextVisibleBand(b)) != null) {
			if (b.isOverAnyBoundary(a)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Continues through every band by default, so a subclass can override only the callbacks it
	 * needs.
	 */
	public static class BandVisitorAdapter implements BandVisitor {
		public boolean onHeader(Band band) {
			return true;
		}

		public boolean onRow(Band band) {
			return true;
		}

		public boolean onFooter(Band band) {
			return true;
		}
	}

	/**
	 * Sends all three callbacks to onBand, for visitors that do not care which kind of band they
	 * get.
	 */
	public static abstract class SimpleBandVisitor implements BandVisitor {
		public boolean onHeader(Band band) {
			return onBand(band);
		}

		public boolean onRow(Band band) {
			return onBand(band);
		}

		public boolean onFooter(Band band) {
			return onBand(band);
		}

		public abstract boolean onBand(Band band);
	}

	public static interface BandVisitor {
		/**
		 * Called when a header is encountered
		 * @return <code>true</code> to continue the visitation
		 */
		public boolean onHeader(Band band);

		/**
		 * Called when the row band is encountered
		 * @return <code>true</code> to continue the visitation
		 */
		public boolean onRow(Band band);

		/**
		 * Called when a footer is encountered.
		 * @return <code>true</code> to continue the visitation
		 */
		public boolean onFooter(Band band);
	}

	/**
	 * Typed array of Band objects; the element class is loaded once into bandClass and then reused
	 * by every constructor.
	 */
	public static class Array extends com.f1j.util.Array
	{
		private Band m_bands[];

		public Array()
		{
			super(bandClass != null ? bandClass : (bandClass = loadClass("com.f1j.ss.report.Band")));
		}

		public Array(int n)
		{
			super(bandClass != null ? bandClass : (bandClass = loadClass("com.f1j.ss.report.Band")), n);
		}


		public Array(int sizeIn, java.util.Iterator it) {
			super(bandClass != null ? bandClass : (bandClass = loadClass("com.f1j.ss.report.Band")), sizeIn, it);
		}


		/**
		 * Keeps a Band[] alias of the backing store so that get can return a Band without a cast.
		 */
		protected void setObjects(Object obj[])
		{
			super.setObjects(obj);
			m_bands = (Band[]) obj;
		}

		protected Band get(int n)
		{
			return m_bands[n];
		}

		/**
		 * Returns an empty Array; the copy machinery fills it in.
		 */
		public Mutable newInstance(CopyInfo ci){
			return new Array();
		}
	}

	/** Returns the canonical row counts of the bands for the given number of levels. */
	protected static int[] getCanonicalBandRowCounts(int levelCount) {
		return BandRowCounts.getCanonicalBandRowCounts(levelCount);
	}

	/**
	 * Copy constructor used by sharedNewInstance; the fields are filled in afterwards by
	 * sharedCopy.
	 */
	protected BandList(BandList bandList, CopyInfo copyInfo)
	{
		super(bandList, copyInfo);
	}

	/**
	 * If fCanonicalBands is true, builds bands from the canonical row counts; an
	 * InvalidArgumentException leaves m_bands unset.
	 */
	BandList(TemplateModel templateModel, boolean fCanonicalBands)
	{
		m_templateModel = templateModel;
		if (fCanonicalBands) {
			try{
				initializeBands(templateModel.getGroupingModel(), null);
			} catch(InvalidArgumentException iae){
				// ignored
			}
		}
	}

	/**
	 * Tries the given row counts first and, if they are rejected, falls back to the canonical
	 * counts.
	 */
	BandList(TemplateModel templateModel, int[] iArray)
	{
		m_templateModel = templateModel;

		try{
			initializeBands(templateModel.getGroupingModel(), iArray);
		} catch(InvalidArgumentException iae){
			// fall back to the canonical row counts
			try{
				initializeBands(templateModel.getGroupingModel(), null);
			} catch(InvalidArgumentException iae2){
				// ignored
			}
		}
	}

	public BandList(TemplateModel templateModel)
	{
		this(templateModel, true);
	}

	/**
	 * Maps each GroupInfo of the template's grouping model to its name, in iteration order.
	 */
	private String[] getGroupNames()
	{
		java.util.Iterator it = Collections.collect(getTemplateModel().getGroupingModelInfo().iterator(),
			new Collections.Collector()
			{
				public Object collect(Object element)
				{
					return ((GroupingModelInfo.GroupInfo)element).getName();
				}
			});

		return (String[])StringHelpers.asArrayOfStrings(new IteratorEnumerator(it));
	}


	/**
	 * Checks and completes the requested row counts against the group names and the report range
	 * height; null input requests the canonical counts.
	 */
	private int[] initializeBandRowCounts(int[] input) throws InvalidArgumentException{
		int rangeRowCount = getTemplateModel().getReportRange().getRange().getNrRows();

		BandRowCounts brc = BandRowCounts.create(getGroupNames(), input, rangeRowCount);

		return brc.getBandRowCountsArray();
	}


	/**
	 * Hands out consecutive row blocks of the report range, each spanning the range's full width.
	 * Example: range rows 10..19 with lengths {2,3,5} gives rows 10-11, then 12-14, then 15-19.
	 */
	private java.util.Iterator getRangeIterator(final int[] lengths){
		return new java.util.Iterator(){
			final TArea m_range = getTemplateModel().getReportRange().getRange();
			int m_topRow = m_range.getRow1();
			int m_index = 0;

			public boolean hasNext(){
				return m_index < lengths.length;
			}

			public Object next(){
				TArea answer = new TArea(m_topRow, m_range.getCol1(), m_topRow+lengths[m_index++]-1, m_range.getCol2());
				m_topRow = answer.getRow2() + 1;
				return answer;
			}

			public void remove(){

			}
		};
	}

	/**
	 * Follows first-child links from the range node down to a leaf, which becomes the row band,
	 * then follows parent links up until null. Each node above the leaf therefore gets one band on
	 * the way down and one on the way up. Each band takes the next row block in list order.
	 */
	private void initializeBands(GroupingModel rootGroup, int[] lengths) throws InvalidArgumentException{

		lengths = initializeBandRowCounts(lengths);

		java.util.Iterator rangeIterator = getRangeIterator(lengths);

		ArrayList bandsList = new ArrayList();
		m_rowBand = null;

		for (LevelNode node = rootGroup.getRangeNode(); node != null;){
			Band band = new Band(node, this);
			bandsList.add(band);

			if(m_rowBand == null){
				LevelNode child = node.getFirstChildNode();

				if(child == null){
					m_rowBand = band;
					node = node.getParentNode();
				}
				else{
					node = child;
				}
			}
			else{
				node = node.getParentNode();
			}

			band.setRange((TArea)rangeIterator.next());
		}

		m_bands = new Array(bandsList.size(), bandsList.iterator());
	}

	/**
	 * Reads what write produced: a reserved int, the band count, the row band's index, then each
	 * band. Nodes come from the round-trip iterator; if it runs out first, the remaining bands get
	 * a null node.
	 */
	BandList(TemplateModel templateModel, BifBookReader reader)
		throws InvalidFileException, IOException
	{
		m_templateModel = templateModel;
		m_rowBand = null;
		reader.getInt(); // reserved, written as 0
		int nBands = reader.getInt();
		m_bands = new Array(nBands);
		int row = reader.getInt();

		java.util.Iterator it = templateModel.getGroupingModel().getRangeNode().getRoundTripIterator();
		for (int i = 0; i < nBands; i++){
			LevelNode node = (it.hasNext() ? (LevelNode)it.next() : null);
			m_bands.add(new Band(node, this, reader));
		}
		m_rowBand = m_bands.get(row);
	}

	public Mutable sharedNewInstance(CopyInfo ci){
		return new BandList(this, ci);
	}

	/**
	 * Bands are cloned first so that getDstCopy can map m_rowBand onto its cloned counterpart.
	 */
	public void sharedCopy(Const c, CopyInfo copyInfo)
	{
		BandList bandListIn = (BandList)c;
		m_bands = Helpers.clone(bandListIn.m_bands,copyInfo);
		super.sharedCopy(c, copyInfo);
		TemplateModel fromTemplateModel = bandListIn.m_templateModel;
		m_templateModel = (TemplateModel)Helpers.getDstCopy(fromTemplateModel,copyInfo);
		m_rowBand = (Band)Helpers.getDstCopy(bandListIn.m_rowBand,copyInfo);
		// An undo copy keeps its positions; any other copy waits to be offset by the next range
		// anchor offset.
		m_needsOffset = ! copyInfo.isUndo();
	}

	public TemplateModel getTemplateModel()
	{
		return m_templateModel;
	}

	/** Cache the range of every band. */
	void cacheRanges()
	{
		int nBands = getBandCount();
		for (int i = 0; i < nBands; i++)
			m_bands.get(i).cacheRange();
	}

	/**
	 * Calls attachToSheet(false) on each band in list order; detachFromSheet mirrors this.
	 */
	public void attachToSheet(){
		int nBands = getBandCount();
		for (int i = 0; i < nBands; i++)
			m_bands.get(i).attachToSheet(false);
	}

	public void detachFromSheet(){
		int nBands = getBandCount();
		for (int i = 0; i < nBands; i++)
			m_bands.get(i).detachFromSheet(false);
	}

	void restoreRanges()
	{
		int nBands = getBandCount();
		for (int i = 0; i < nBands; i++){
			m_bands.get(i).restoreRange();
		}
	}

	public int getBandCount()
	{
		return m_bands.getSize();
	}

	public Group getGroup()
	{
		return getSheet().getBook().getGroup();
	}

	protected SheetImpl getSheet()
	{
		return m_templateModel.getSheet();
	}

	/** Return the band containing the given region.
	 *
	 * @param r (Constant) The region in question.
	 * @return (Band) The band containing <tt>r</tt> or null if not found.
	 */
	public Band getBandContainingRegion(Region r)
	{
		// Scans in list order, so if regions overlap the first matching band wins.
		Band found = null;

		/* Note: we do not skip invisible bands here! */
		for(java.util.Iterator it = m_bands.iterator(); it.hasNext();){
			Band b = (Band) it.next();
			if ( b.contains(r) ){
				found = b;
				break;
			}
		}

		return found;
	}

	/** Return the band comprising the given cell (row, col).
	 *
	 * @param row (int) The row in question.
	 * @param col (int) The col in question.

	 * @return (Band) The band containing the cell or null if not found.
	 */
	public Band getBand(int row, int col)
	{
		Band found = null;

		/* Note: we do not skip invisible bands here! */
		for(java.util.Iterator it = m_bands.iterator(); it.hasNext();){
			Band b = (Band)it.next();
			if ( b.intersects(row, col) ) {
				found = b;
				break;
			}
		}

		return found;
	}

	/**
	 * Return the range that contains all of the bands. When this method is
	 * called, it will scan all of the bands, skipping over invisible bands. The
	 * range is the union of the ranges of the visible bands.
	 *
	 * @param a (TArea) The range to contain the range
	 * @return (TArea) The range that contains all of the bands (<i>a</i>).
	 */
	public TArea getRange(TArea a)
	{
		// Starts from an invalid area; the first visible band's range is copied in and each later
		// one is unioned in. With no visible band, the area stays as set here.
		a.set(-1, -1);

		for(java.util.Iterator it = m_bands.iterator(); it.hasNext();){
			Band b = (Band)it.next();
			if (b.isVisible()) {
				TArea t = b.getRange();
				if (a.isInvalid())
					a.copy(t);

				else
					a.union(a, t);
			}
		}

		return a;
	}

	public TArea getRange(){
		return getRange(new TArea());
	}

	/**
	 * Each intersects overload recomputes the union of the visible bands on every call.
	 */
	public boolean intersects(TCell c){
		return getRange().intersects(c.getRow(), c.getCol(), c.getRow(), c.getCol());
	}

	public boolean intersects(int r, int c){
		return getRange().intersects(r, c, r, c);
	}

	public boolean intersects(int r1, int c1, int r2, int c2){
		return getRange().intersects(r1, c1, r2, c2);
	}

	/**
	 * Starts at the first visible band, so every visible band is shifted.
	 */
	void offset(int rowOffset, int colOffset)
	{
		offset(getFirstVisibleBand(), rowOffset, colOffset);
	}


	/**
	 * Offset the visible bands starting at the given band, skipping over
	 * invisible bands.
	 */
	void offset(Band firstBand, int rowOffset, int colOffset)
	{
		// The band list is only marked in range once firstBand is reached, so earlier bands stay
		// put. If firstBand is not in the list, nothing moves and no change is fired.
		boolean fChanged = false;
		if (rowOffset != 0 || colOffset != 0)
		{
			boolean fInRange = false;
			int nBands = getBandCount();

			for (int i = 0; i < nBands; i++)
			{
				Band b = m_bands.get(i);
				if (b == firstBand)
					fInRange = true;

				if (fInRange && b.isVisible())
				{
					b.offset(rowOffset, colOffset);
					fChanged = true;
				}
			}

			if (fChanged)
				fireReportRangeChanged();
		}
	}

	/**
	 * The order of fields must match the BifBookReader constructor. cacheRanges runs before the
	 * bands are written so that each band writes its current range.
	 */
	void write(BifWriter writer)
		throws Exception
	{
		writer.putInt(0);					// reserved
		int bands;
		writer.putInt(bands = getBandCount());
		writer.putInt(m_bands.findEquals(m_rowBand));
		cacheRanges();
		for (int i = 0; i < bands; i++) {
			m_bands.get(i).write(writer);
		}
	}

	/**
	 * Scan the bands in the range, visiting those that are visible. Invisible bands
	 * are skipped and do not produce callbacks to the handler functions.
	 */
	public void visitVisibleBands(final BandVisitor visitor)
	{
		visit(new BandVisitor(){
			public boolean onHeader(Band band){
				return (band.isVisible()) ? visitor.onHeader(band) : true;
			}
			public boolean onRow(Band band){
				return (band.isVisible()) ? visitor.onRow(band) : true;
			}
			public boolean onFooter(Band band){
				return (band.isVisible()) ? visitor.onFooter(band) : true;
			}
		});
	}

	/**
	 * Bands before m_rowBand get onHeader, m_rowBand gets onRow, and every later band gets
	 * onFooter. The walk stops as soon as any callback returns false.
	 */
	public void visit(BandVisitor visitor){
		java.util.Iterator it;
		boolean fInFooters = false;
		boolean fContinue = true;
		// stops as soon as a callback returns false
		for (it = m_bands.iterator(); fContinue && it.hasNext();){
			Band band = (Band)it.next();
			if (fInFooters) {
				fContinue = visitor.onFooter(band);
			}
			else if (band == m_rowBand) {
				fInFooters = true;
				fContinue = visitor.onRow(band);
			}
			else {
				fContinue = visitor.onHeader(band);
			}
		}
	}

	/**
	 * Uses the same classification as visit: header until the row band is passed, then footer. A
	 * band that is not in the list ends the scan typed as a footer, or as a header if there is no
	 * row band.
	 */
	Band.EType getType(Band band){
		java.util.Iterator it;
		Band.EType type = Band.EType.EHeader;

		for (it = m_bands.iterator(); it.hasNext();){
			Band bandCur = (Band)it.next();
			if (bandCur == band) {
				if (bandCur == m_rowBand)
					type = Band.EType.EDetail;

				return type;
			}
			if (bandCur == m_rowBand)
				type = Band.EType.EFooter;
		}

		return type;
	}

	int findBand(Band band)
	{
		return m_bands.find(band);
	}

	/**
	 * Each callback returns false once a band matches both the type and the group name, which
	 * stops visit at the first match. A null groupName, or no match, returns null.
	 */
	Band getBand(final String groupName, final Band.EType type) {
		final Band answerHolder[] = new Band[1];

		if (groupName != null){
			visit(new BandVisitor(){
				private boolean check(Band.EType typeIn, Band bandIn){
				boolean answer = 	type == typeIn && bandIn.isGroupNameEqual(groupName);
				if(answer)
					answerHolder[0] = bandIn;
				return answer;
				}

				public boolean onHeader(Band band){
					return !check(Band.EType.EHeader, band);
				}

				public boolean onRow(Band band){
					return !check(Band.EType.EDetail, band);
				}

				public boolean onFooter(Band band){
					return !check(Band.EType.EFooter, band);
				}
			});
		}

		return answerHolder[0];
	}

	public Band getFirstVisibleBand()
	{
		int nBands = getBandCount();
		for (int i = 0; i < nBands; i++)
		{
			Band band = m_bands.get(i);
			if (band.isVisible())
				return band;
		}
		return null;
	}

	public Band getLastVisibleBand()
	{
		int nBands = getBandCount();
		for (int i = nBands; --i >= 0; )
		{
			Band band = m_bands.get(i);
			if (band.isVisible())
				return band;
		}

		return null;
	}

	/**
	 * With null, returns the last band in the list without checking its visibility. For the first
	 * band, or a band not in the list, returns null.
	 */
	public Band getPreviousVisibleBand(Band curBand)
	{
		Band precedingBand = null;
		if (curBand == null) {
			int nBands = getBandCount();
			precedingBand = m_bands.get(nBands - 1);
		} else {
			int i = findBand(curBand);
			if (i >=1) {
				for (i--; i >= 0; i--) {
					Band prevBand = m_bands.get(i);
					if (prevBand.isVisible()) {
						precedingBand = prevBand;
						break;
					}
				}
			}
		}

		return precedingBand;
	}

	/**
	 * With null, returns the band at index 0. A band not in the list is treated as index 0, so the
	 * search starts at index 1.
	 */
	public Band getNextVisibleBand(Band curBand)
	{
		Band followingBand = null;
		if (curBand == null) {
			followingBand = m_bands.get(0);
		} else {
			int i = findBand(curBand);
			int nBands = getBandCount();
			if (i < 0) i = 0;
			for (i++; i < nBands; i++) {
				Band nextBand = m_bands.get(i);
				if (nextBand.isVisible()) {
					followingBand = nextBand;
					break;
				}
			}
		}

		return followingBand;
	}

	private void dump(Band band)
	{
	}

	/**
	 * Only visible bands whose columns differ are widened or narrowed, and rows are kept. Returns
	 * true if any band changed.
	 */
	protected boolean setAllBandWidths(int col1, int col2){
		boolean answer = false;

		for(int i = 0, n = getBandCount(); i < n; i++){
			Band band = m_bands.get(i);
			TArea range = band.getRange();
			if((band.isVisible()) && ((range.getCol1() != col1) || (range.getCol2() != col2))){
				band.setRange(range.getRow1(), col1, range.getRow2(), col2);
				answer = true;
			}
		}
		return answer;
	}

	/**
	 * Bands are detached from the sheet before the references are dropped.
	 */
	public void delete(){
		detachFromSheet();
		m_bands = null;
		m_rowBand = null;
	}

	public int[] getRowCounts()
	{
		int[] array = new int[getBandCount()];
		for (int i = 0; i < array.length; i++){
			array[i] = m_bands.get(i).getRowCount();
		}
		return array;
	}

	/**
	 * A null array, or one shorter than the band list, sets the remaining bands to zero rows.
	 */
	public void setRowCounts(int[] array)
		throws F1Exception
	{
		for (int i = 0, n = getBandCount(); i < n; i++){
			m_bands.get(i).setRowCount(array != null && i < array.length ? array[i] : 0);
		}
	}

	/**
	 * Detaches before offsetting and reattaches after, so the bands are re-registered at their new
	 * positions.
	 */
	public void onRangeAnchorOffset(int rowOffset, int colOffset){
		if (m_needsOffset){
			detachFromSheet();
			offset(rowOffset, colOffset);
			attachToSheet();
			m_needsOffset = false;
		}
	}

	private void fireReportRangeChanged(){
		getTemplateModel().fireReportRangeChanged();
	}

	/** Rebuilds the band list after a group has been inserted. */
	void onGroupInserted(GroupingModel.Group group){
		// Rebuilds from the template's level nodes, last to first. A row group contributes its
		// existing detail band. Every other level wraps the list built so far: a header is
		// prepended and a footer appended, each reusing an existing band of that group when
		// getBand finds one.
		int nCurSize = getBandCount();
		ArrayList list = new ArrayList(nCurSize + 2);

		com.f1j.util.Array levelNodes = getTemplateModel().createGroupArray();
		for(int i = levelNodes.getSize(); --i >= 0; ){
			LevelNode levelNode =(LevelNode)levelNodes.getObject(i);
			if (levelNode.isRowGroup()){
				list.add(getBand(levelNode.getName(), Band.EType.EDetail));
			}
			else{
				Band b = getBand(levelNode.getName(), Band.EType.EHeader);
				Band c = (b != null) ? b : new Band(levelNode, this);
				list.add(0, c); // head
				b = getBand(levelNode.getName(), Band.EType.EFooter);
				c = (b != null) ? b : new Band(levelNode, this);
				list.add(c); // foot
			}
		}

		// The lookups above read the old list, so the list must only be replaced after all of them
		// are done.
		m_bands.clear();
		m_bands.addAll(list.iterator());
		fireReportRangeChanged();
	}

	/** Removes the bands of a deleted group, hiding them.
	 * @throws F1Exception */
	void onGroupDeleted(GroupingLevel group) throws F1Exception{
		// Bands of the deleted group are hidden and left out; every other band keeps its relative
		// order.
		int nCurSize = getBandCount();
		ArrayList list = new ArrayList(nCurSize - 2);

		for (int i = 0; i < nCurSize; i++) {
			Band band = m_bands.get(i);
			if (band.getGroup() == group)
				band.setVisible(false);
			else
				list.add(band);
		}


		m_bands.clear();
		m_bands.addAll(list.iterator());
		fireReportRangeChanged();
	}

/**
 * Move a group in the band list, swapping the header and footer bands of the
 * outer and inner group of the pair, both in the list and on the sheet.
 * @param level (GroupingLevel) The group being moved
 * @param direction (GroupingModel.Group.EPosition) The direction of the move
 */
public void onGroupMoved(final GroupingLevel level, final GroupingModel.Group.EPosition direction)
{
	// When the direction is inner, the level is the inner group and its parent is the outer one.
	// Otherwise the level is the outer group and its first child is the inner one.
	final GroupingLevel outer = (direction.isInner()) ? level.getParent() : level;
	final GroupingLevel inner = (direction.isInner()) ? level : level.getFirstChild();

	// The moving flag stays set during the whole swap and is cleared in finally even if the swap
	// throws.
	m_templateModel.setIsMovingGroup(true);

	try{
		class SwapBands implements Constants {

			private final int	m_bandCount;
			private TArea 		m_rangeArea;
			private final int	m_col1;
			private final int	m_col2;
			private Band		m_outerHeader;
			private Band		m_innerHeader;
			private Band		m_outerFooter;
			private Band		m_innerFooter;
			private int			m_iRowOffset;

			/**
			 * Snapshots the band count and the column span of the visible range; every sheet move
			 * below uses these columns.
			 */
			public SwapBands(){
				m_bandCount = getBandCount();
				m_rangeArea = getRange();
				m_col1 = m_rangeArea.getCol1();
				m_col2 = m_rangeArea.getCol2();
			}


			/**
			 * The whole report is moved below the sheet's content, swapped there with bands
			 * detached, then moved back by the same row offset. An F1Exception aborts the
			 * remaining steps silently.
			 */
			void swap(){
				try {
					moveToBottomOfSheet();

					detachFromSheet();

					reorderBandsInList();

					swapHeaders();
					swapFooters();

					attachToSheet();

					moveToOriginalLocationOnSheet();
				}
				catch (F1Exception e) {
				}
			}

			private void resetReportRangeArea(){
				getTemplateModel().getReportRange().updateRangeSize(m_rangeArea);
			}


			/**
			 * The first band of either group found is a header pair and the next match is the
			 * footer pair, each assumed to sit next to its partner. Fields are named for their
			 * roles after the swap: the first header becomes the inner header and the second
			 * footer becomes the outer footer. The i++ skips the partner just swapped.
			 */
			private void reorderBandsInList() {
				boolean fHeadFound = false;
				for (int i = 0; i < m_bandCount; i++) {
					Band band = m_bands.get(i);
					if (band.getGroup() == outer || band.getGroup() == inner) {

						int nextIndex = i + 1;
						Band bandNext = m_bands.get(nextIndex);

						if (fHeadFound == false) {
							m_outerHeader = bandNext;
							m_innerHeader = band;
							m_bands.setObject(i, m_outerHeader);
							m_bands.setObject(nextIndex, m_innerHeader);
							fHeadFound = true;
						}
						else {
							m_outerFooter = band;
							m_innerFooter = bandNext;
							m_bands.setObject(i, m_innerFooter);
							m_bands.setObject(nextIndex, m_outerFooter);
						}
						i++;
					}
				}
			}

			/**
			 * Both ranges are copied so that the bands are only updated after the sheet rows have
			 * moved. The swap is skipped if either range is invalid.
			 */
			private void swapHeaders() {

				TArea innerHeadArea = new TArea(m_innerHeader.getRange());
				TArea outerHeadArea = new TArea(m_outerHeader.getRange());
				if (!(innerHeadArea.isInvalid() || outerHeadArea.isInvalid())) {

					swapRangesVerticallyAdjacent(innerHeadArea, outerHeadArea);

					m_outerHeader.setRange(outerHeadArea);
					m_innerHeader.setRange(innerHeadArea);
				}
			}

			private void swapFooters() {

				TArea outerFootArea = new TArea(m_outerFooter.getRange());
				TArea innerFootArea = new TArea(m_innerFooter.getRange());
				if (!(outerFootArea.isInvalid() || innerFootArea.isInvalid())) {

					swapRangesVerticallyAdjacent(outerFootArea, innerFootArea);

					m_innerFooter.setRange(innerFootArea);
					m_outerFooter.setRange(outerFootArea);
				}
			}

			/**
			 * Three sheet moves: shift everything from the top area down by the bottom area's
			 * height, pull the shifted bottom area up into the gap, then close the gap below.
			 * Example: top rows 5-6 and bottom rows 7-9; the first move puts them at 8-9 and
			 * 10-12, the second moves the bottom up 5 rows to 5-7, and the third shifts the rows
			 * after row 12 up 3.
			 */
			private void swapRangesVerticallyAdjacent(TArea areaTop, TArea areaBottom) {
				int nInterimRows = areaBottom.getNrRows();

				try{
					final int iTmpStartRowOutsideSheet = 1073741823 - nInterimRows;
					// open a gap the height of the bottom area at the top area
					getSheet().move(areaTop.getRow1(), m_col1, iTmpStartRowOutsideSheet, m_col2, nInterimRows, 0, true, false, true, false, 0);

					// move the bottom area into the gap
					getSheet().move(areaBottom.getRow1() + nInterimRows, m_col1, areaBottom.getRow2() + nInterimRows, m_col2,
						-(nInterimRows + areaTop.getNrRows()), 0, false, false, true, false, 0);

					// close the gap left behind by the bottom area
					getSheet().move(areaBottom.getRow2() + nInterimRows + 1, m_col1, m_rangeArea.getRow2() + nInterimRows, m_col2,
						-nInterimRows, 0, false, false, true, false, 0);
				}
				catch(F1Exception e){
				}

				// The report range size is reset to the snapshot, since the moves above changed
				// it.
				resetReportRangeArea();

				swapAreasVerticallyAdjacent(areaTop, areaBottom);
				}

			/**
			 * Applies the same swap to the stored areas. Example: top 5-6 and bottom 7-9 become
			 * top 8-9 and bottom 5-7.
			 */
			private void swapAreasVerticallyAdjacent(TArea areaRow1, TArea areaRow2) {
				// update both areas to their swapped positions
				int nTopGroupRows = areaRow1.getNrRows();
				int nBottomGroupRows = areaRow2.getNrRows();
				areaRow1.setRow1(areaRow1.getRow1() + nBottomGroupRows);
				areaRow1.setRow2(areaRow1.getRow1() + nTopGroupRows - 1);
				areaRow2.setRow1(areaRow2.getRow1() - nTopGroupRows);
				areaRow2.setRow2(areaRow2.getRow1() + nBottomGroupRows -1);
			}

			private void moveToBottomOfSheet()
				throws F1Exception
			{
				TArea tAreaBeforeMove = getRange();
				SheetImpl sheet = getSheet();

				// Example: if the last sheet row is 100 and the report starts at row 10, the
				// offset is 91, so the report starts at row 101, one past the last row.
				m_iRowOffset = sheet.getLastRow() - tAreaBeforeMove.getRow1() + 1;

				sheet.move(tAreaBeforeMove.getRow1(), tAreaBeforeMove.getCol1(), tAreaBeforeMove.getRow2(), tAreaBeforeMove.getCol2(),
						m_iRowOffset, 0, false, false, true, false, 0);

				updateRange();

			}

			/**
			 * Undoes moveToBottomOfSheet using the saved offset; the report's height is unchanged
			 * by the swap, so it lands back on its original rows.
			 */
			private void moveToOriginalLocationOnSheet()
				throws F1Exception
			{
				TArea tAreaBeforeMove = getRange();
				getSheet().move(tAreaBeforeMove.getRow1(), tAreaBeforeMove.getCol1(), tAreaBeforeMove.getRow2(), tAreaBeforeMove.getCol2(),
						-m_iRowOffset, 0, false, false, true, false, 0);

				updateRange();

			}

			private void updateRange() {
				m_rangeArea  = getRange();
			}
		} // end group swap class

		new SwapBands().swap();
	}
	finally{
		m_templateModel.setIsMovingGroup(false);
	}
	fireReportRangeChanged();
}



	static Class bandClass;

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, so a failed load surfaces as an
	 * unchecked error when the array is built.
	 */
	static Class loadClass(String key){
		try{
			return Class.forName(key);
		}
		catch(java.lang.ClassNotFoundException ce){
			throw new NoClassDefFoundError(ce.getMessage());
		}
	}





}
