package com.f1j.data.adapter;

import com.f1j.data.query.FieldValue;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.ResultListener;
import com.f1j.data.query.Row;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.TextListener;
import com.f1j.data.query.TextListenerList;
import com.f1j.data.query.TextSource;
import com.f1j.ss.report.GroupedRowsetAdapter;
import com.f1j.ss.report.GroupingLevel;
import com.f1j.ss.report.GroupingModel;
import com.f1j.ss.report.LevelNode;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.CharToken;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.SharedObj;
import com.f1j.xml.StreamXMLMaker;
import com.f1j.xml.XMLMaker;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.Reader;

/**
 * TextSource that generates and fires the Report Structure Markup
 * Language (RSML).  This class encodes the field values of each row
 * in the Row objects passed to the ResultListener created by
 * getRowListener().
 *
 * @see        com.f1j.data.query.ResultListener
 * @see        com.f1j.data.query.Row
 */
public class RsmlGenerator extends SharedObj implements TextSource {

    /*
    * RSML Elements and Attributes
    */
    protected static final String XML_DATA = "data";
    protected static final String XML_FIELD = "field";
    protected static final String XML_GROUP = "group";
    protected static final String XML_METADATA = "metadata";
    protected static final String XML_NAME = "name";
    protected static final String XML_ROW = "row";
    protected static final String XML_RANGE = "range";
    protected static final String XML_RSML = "rsml";
    protected static final String XML_TYPE = "type";
    protected static final String XML_VERSION = "version";

    /**
     * RSML Types
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_DOUBLE = "double";

    /**
     * Constants
     */
    protected static final String ZERO_LENGTH_STRING = "";

    protected final CharBuffer m_buf = new CharBuffer();
    protected QueryMetaData m_metaData;

    private FieldValue[] m_fieldValues;
    private GroupingModel m_groupingModel;
    private String[] m_strTypes;

    private CharToken m_ctEngDecimalSeparator = null;

    private CharArrayWriter m_caw = null;
    private char[] m_charArray = null;

    private Group m_group;
    private GroupingModelInfo m_groupingModelInfo;
    /**
     * Listeners are notified once per range, from closeXMLMaker.
     */
    private final TextListenerList m_textListeners = new TextListenerList(this);
    private XMLMaker m_xmlMaker;

    protected boolean m_bEnableGrouping = true;
    protected boolean m_bIncludeLabel = true;
    protected boolean m_bIncludeTableName = true;
    protected boolean m_bEncodeFloatingPoint = true;
    protected boolean m_bShowFloatingPointValues = false;
    protected boolean m_bTrimStringValues = true;
    protected boolean m_bPretty = false;

    /*
    * Converts the field type (as defined by QueryMetaData) to the RSML
    * data type.
    */
    public static String getTypeName(int iType) {
        String strType = TYPE_TEXT;
        // Bits are tested in order, so a type with any of the 0x300 bits set is boolean even if
        // lower bits are also set. For example, 0x110 gives boolean, not double.
        if ((iType & 0x300) != 0) {
            strType = TYPE_BOOLEAN;
        } else if ((iType & 0xff) != 0) {
            // Only the exact values 32 and 16 become double. Any other value with low bits set,
            // such as 48, becomes number.
            if (iType == 32 || iType == 16) {
                strType = TYPE_DOUBLE;
            } else {
                strType = TYPE_NUMBER;
            }
        } else if ((iType & 0x3c000) != 0) {
            strType = TYPE_NUMBER;
        }

        return strType;
    }

    /**
     * Constructor.
     */
    public RsmlGenerator(Group group, GroupingModelInfo groupingModelInfo) {
        m_group = group;
        m_groupingModelInfo = groupingModelInfo;
    }

    /**
     * Enables or disables pretty printing.
     *
     * @param bPretty  true to enable pretty printing.
     */
    public void setPretty(boolean bPretty) {
        m_bPretty = bPretty;
    }

    /**
     * Enables or disables grouping. If grouping is enabled, group
     * columns are output as group elements instead of row fields.
     *
     * @param bEnableGrouping  boolean indicating whether grouping is
     *                         enabled.
     */
    public void setEnableGrouping(boolean bEnableGrouping) {
        m_bEnableGrouping = bEnableGrouping;
    }

    /**
     * Enables or disables encoding of floating point types.  If set
     * to true (default), the XML field will contain a base-32
     * encoded string containing the number. Otherwise, the XML
     * field will be marked up as a string containing the formatted
     * number.
     *
     * @param bEnable  boolean indicating whether to encode floating point types
     */
    public void setEncodeFloatingPoint(boolean bEnable) {
    	m_bEncodeFloatingPoint = bEnable;
    }

    /**
     * Enables or disables whether to include the label in the
     * metadata.
     *
     * @param bIncludeLabel  boolean indicating whether to include the label
     */
    public void setIncludeLabel(boolean bIncludeLabel) {
        m_bIncludeLabel = bIncludeLabel;
    }

    /**
     * Enables or disables whether to include the table name in the
     * metadata.
     *
     * @param bIncludeTableName  boolean indicating whether to include the
     *                           table name
     */
    public void setIncludeTableName(boolean bIncludeTableName) {
        m_bIncludeTableName = bIncludeTableName;
    }

    /**
     * Enables or disables showing floating point values in field
     * elements, even though encoded floating point fields are enabled.
     * If enabled, encoded floating point fields also get a value
     * attribute containing the formatted number.
     *
     * @param bShowFloatingPointValues  boolean indicating whether
     *                                  to include the formatted values
     */
    public void setShowFloatingPointValues(boolean bShowFloatingPointValues) {
        m_bShowFloatingPointValues = bShowFloatingPointValues;
    }

    /**
     * Enables or disables trimming of string values.
     *
     * @param bTrimStringValues  boolean indicating whether to trim leading and
     *                           trailing spaces from string values
     */
    public void setTrimStringValues(boolean bTrimStringValues) {
        m_bTrimStringValues = bTrimStringValues;
    }

    /**
     * Adds a TextListener. When the XML has been generated, the
     * TextListeners are notified.
     *
     * @param textListener  TextListener listening for the XML output
     */
    public void addListener(TextListener textListener) {
        m_textListeners.addListener(textListener);
    }

    /**
     * Removes a TextListener
     *
     * @param textListener  TextListener to be removed
     * @see #addListener
     */
    public void removeListener(TextListener textListener) {
        m_textListeners.removeListener(textListener);
    }

    /**
     * Returns a Reader to the generated XML text.
     *
     * @return  Reader to the generated XML text
     */
    public Reader getReader() {
        // After closeXMLMaker has finished, m_charArray is null again. A reader requested outside
        // a text event therefore has no text to read.
        return new CharArrayReader(m_charArray);
    }

    /**
     * Returns the generated XML text as an array of chars.
     *
     * @return  array of chars or null if it is not generated yet.
     */
    public char[] getChars() {
        // This is non-null only while the text event is being fired.
        return m_charArray;
    }

    /**
     * Nothing to release.
     */
    public void close() {
    }

    /**
     * Returns the ResultListener that handles the grouped rowset
     * from the source and generates the XML.
     *
     * @return  the listener
     */
    public ResultListener getRowListener() {
        // Each call returns a new adapter, but all of them share this generator's state, such as
        // the maker, the cached metadata and the field values.
        return new GroupedRowsetAdapter() {
            /**
            * @return  The group associated with this num to string conversion
            */
            protected Group getGroup() {
                return RsmlGenerator.this.getGroup();
            }

            /**
             * @see com.f1j.ss.report.GroupedRowsetAdapter#getRangeGroupingLevel()
             */
            protected GroupingLevel getRangeGroupingLevel() {
                return RsmlGenerator.this.getGroupingModel().getRangeNode();
            }

            /**
             * @see com.f1j.ss.report.GroupedRowsetAdapter#createRowBinder()
             */
            protected RowListener createRowBinder() {
                return RsmlGenerator.this.createRowListener();
            }

            /**
             * @see com.f1j.ss.report.GroupedRowsetAdapter#createRowsetListener()
             */
            protected GroupedRowsetAdapter.RowsetListener createRowsetListener() {
                return RsmlGenerator.this.createRangeListener(RsmlGenerator.this.getGroupingModel());
            }
        };
    }

    /**
     * Returns the XMLMaker used to construct the XML.
     *
     * @return    XMLMaker
     */
    protected XMLMaker getXMLMaker() throws F1Exception {
        if (m_xmlMaker == null) {
            // The writer and the maker are created lazily together. Both are dropped at range end,
            // so the next range starts with a new buffer.
            m_caw = new CharArrayWriterExt();
            m_xmlMaker = new StreamXMLMaker(m_caw, m_bPretty);
        }

        return m_xmlMaker;
    }

    /**
     * The maker must be closed before its buffer is copied, so that all pending output is
     * included. The references are cleared first so that a listener calling getXMLMaker starts a
     * new document.
     */
    private void closeXMLMaker() throws F1Exception {
        m_xmlMaker.close();
        m_xmlMaker = null;
        m_charArray = m_caw.toCharArray();
        m_caw = null;

        m_textListeners.fireTextEvent();

        // Free something sized with the size of the final RSML string
        m_charArray = null;
    }

    /**
    * Returns the group associated with this number to string conversion.
    */
    protected Group getGroup() {
        return m_group;
    }

    protected GroupingModelInfo getGroupingModelInfo() {
        return m_groupingModelInfo;
    }

    private GroupingModel getGroupingModel() {
        if (m_groupingModel == null) {
            m_groupingModel = new GroupingModel(m_group, m_groupingModelInfo);
        }

        return m_groupingModel;
    }

    /**
     * Called at the beginning of the range.  Starts the range element.
     */
    protected void startRange() throws F1Exception {
        getXMLMaker().startElement(XML_RANGE);
    }

    /**
     * Called at the end of the range.  Ends the range element.
     */
    protected void endRange() throws F1Exception {
        getXMLMaker().endElement();
    }

    /**
     * Called before the first row of data for the range.
     */
    protected void startData(QueryMetaData metaData) throws F1Exception {
    }

    /**
     * Called at the end of the data for the range
     */
    protected void endData() throws F1Exception {
    }

    /**
     * Called at the start of each group level in the range
     * Derived classes define this method to generate appropriate RSML
     */
    protected void startGroup(String strName, int iLevel, FieldValue fieldValue) throws F1Exception {
    }

    /**
     * Called at the end of each group level in the range
     * Derived classes define this method to generate appropriate RSML
     */
    protected void endGroup(String strName) throws F1Exception {
    }

    /**
     * Called at the start of each row in the range
     * Derived classes define this method to generate appropriate RSML
     */
    protected void startRow() throws F1Exception {
        getXMLMaker().startElement(XML_ROW);
    }

    /**
     * Called at the end of each row in the range
     * Derived classes define this method to generate appropriate RSML
     */
    protected void endRow() throws F1Exception {
        getXMLMaker().endElement();
    }

    /**
     * Called for each field value in the rowset
     *
     * @param index       The field index
     * @param fieldValue  The field value
     */
    protected void onField(int index, FieldValue fieldValue) throws F1Exception {
    }

    private String getString(double dResult) {
        m_buf.clear();

        // The lock is held while m_ctEngDecimalSeparator is created and the number is appended. It
        // is released even if formatting throws.
        m_group.getLock();

        try {
            if (m_ctEngDecimalSeparator == null) {
                // The token is created once per generator and forces '.' as the decimal separator,
                // independent of the group's locale.
                m_ctEngDecimalSeparator = new CharToken(m_group, 1073807362, '.');
            }

            m_group.append(dResult, m_buf, m_ctEngDecimalSeparator);
        } finally {
            m_group.releaseLock();
        }

        return fixString(m_buf.toString());
    }

    protected String fixString(String s) {
        if (s == null) {
            s = ZERO_LENGTH_STRING;
        } else if (m_bTrimStringValues) {
            s = s.trim();
        }

        return s;
    }

    protected String getString(FieldValue fieldValue) {
        // The order of checks matters. A date is converted to an Excel date number before the
        // floating point test could treat it differently.
        if (fieldValue.isDate()) {
            return getString(fieldValue.getExcelDate(getGroup()));
        } else if (fieldValue.isFloatingPoint()) {
            return getString(fieldValue.getNumber());
        } else if (fieldValue.isBoolean()) {
            return (fieldValue.getBoolean()) ? "true" : "false";
        } else if (fieldValue.isNull()) {
            return ZERO_LENGTH_STRING;
        } else {
            return fixString(fieldValue.getString());
        }
    }

    private void onRow() throws F1Exception {
        // Nothing is written until the first row has supplied values. An empty result produces no
        // row elements.
        if (m_fieldValues != null) {
            startRow();
            try {
                for (int i = 0; i < m_fieldValues.length; ++i) {
                    onField(i, m_fieldValues[i]);
                }
            } finally {
                endRow();
            }
        }
    }

    protected String getTypeName(String strName) {
        // Looks up by field name, so duplicate names resolve to whichever index findFieldName
        // returns.
        return getTypeName(m_metaData.getFieldType(m_metaData.findFieldName(strName)));
    }

    protected String getColumnType(int iColumn) {
        if (m_strTypes == null) {
            m_strTypes = new String[m_metaData.getFieldCount()];

            for (int i = 0; i < m_strTypes.length; ++i) {
                m_strTypes[i] = getTypeName(m_metaData.getFieldName(i));
            }
        }

        return m_strTypes[iColumn];
    }

    protected void outputColumnType(int iColumn) throws F1Exception {
        String strType = getColumnType(iColumn);

        // Text columns get no type attribute, and double is written as number.
        if (!strType.equals(TYPE_TEXT)) {
            if (strType.equals(TYPE_DOUBLE)) {
                strType = TYPE_NUMBER;
            }

            getXMLMaker().addElementAttribute(XML_TYPE, strType);
        }
    }

    public void setMetaData(QueryMetaData metaData) {
        m_metaData = metaData;
    }

    public QueryMetaData getMetaData() {
        return m_metaData;
    }

    private RowListener createRowListener() {
        return new RowListener() {
            public void onRow(Row row) throws F1Exception {
                // The first row fixes the field count, calls startData, and sets metadata from the
                // row if none was given. Later rows reuse the same array.
                if (m_fieldValues == null) {
                    if (getMetaData() == null) {
                        setMetaData(row.getMetaData());
                    }

                    startData(getMetaData());
                    m_fieldValues = new FieldValue[getMetaData().getFieldCount()];
                }

                // Values are only captured here. They are written when a row-level group ends, so
                // group listeners can read the key from m_fieldValues first.
                for (int i = 0; i < m_fieldValues.length; ++i) {
                    m_fieldValues[i] = row.getFieldValue(i);
                }
            }

            public void onEnd() throws F1Exception {
                if (m_fieldValues == null) {
                    // The result set has no rows, still need to call
                    // startData and endData or the XML will not be
                    // valid
                    startData(getMetaData());
                }

                endData();
            }
        };
    }

    private RangeListener createRangeListener(GroupingModel groupingModel) {
        return new RangeListener(groupingModel);
    }

    private class RangeListener implements GroupedRowsetAdapter.RowsetListener {
        private RangeListener(GroupingModel groupingModel) {
            // Create listener for each grouping entry.  GroupingEntry 0
            // is the range grouping entry.
            Array array = groupingModel.createGroupArray();

            for (int i = 0; i < array.getSize(); ++i) {
                // Entry 0 is the range and the last entry is the row level, so neither has a key
                // name. Entry i between them maps to group info i - 1.
                String strName = (i != 0 && i != array.getSize() - 1)
                                    ? getGroupingModelInfo().getGroupInfo(i - 1).getKeyName()
                                    : null;
                createGroupListener((LevelNode) array.getObject(i), strName);
            }
        }

        // Methods of RowsetListener
        public void onStart() throws F1Exception {
            // The maker is started before startRange so the root element is the first output.
            m_fieldValues = null;
            getXMLMaker().start();
            startRange();
        }

        public void onEnd() throws F1Exception {
            endRange();
            closeXMLMaker();
        }
    }

    private GroupListener createGroupListener(LevelNode levelNode, String strMetaDataName) {
        return new GroupListener(levelNode, strMetaDataName);
    }

    private class GroupListener implements GroupingLevel.Listener {
        private final String m_strGroup;
        private final String m_strMetaDataName;
        private final boolean m_bIsRow;
        private final boolean m_bIsGroup;
        private int m_iGroupIndex = -1;

        private GroupListener(LevelNode node, String strMetaDataName) {
            m_strGroup = node.getName();
            m_bIsRow = node.isRowGroup();
            m_bIsGroup = !m_bIsRow && !node.isRangeGroup();
            m_strMetaDataName = strMetaDataName;

            node.addListener(this);
        }

        private int getGroupIndex() {
            // The index is resolved once and cached. If neither name is found, it stays -1 and the
            // lookup is retried on every call.
            if (m_iGroupIndex == -1) {
                // Try the metadata name first
                if (m_strMetaDataName != null) {
                    m_iGroupIndex = m_metaData.findFieldName(m_strMetaDataName);
                }

                // If not found, try the group name
                if (m_iGroupIndex == -1) {
                    m_iGroupIndex = m_metaData.findFieldName(m_strGroup);
                }
            }

            return m_iGroupIndex;
        }

        // Methods of GroupingLevel.Listener
        public void onBeginGroup() throws F1Exception {
            if (m_bIsGroup && m_bEnableGrouping) {
                // This needs a row already captured in m_fieldValues and a resolved index. A -1
                // index or a null array fails here.
                RsmlGenerator.this.startGroup(m_strGroup, getGroupIndex(), m_fieldValues[getGroupIndex()]);
            }
        }

        public void onEndGroup() throws F1Exception {
            // The end of a row-level group is the point at which the captured row is emitted.
            if (m_bIsRow) {
                onRow();
            } else if (m_bIsGroup && m_bEnableGrouping) {
                RsmlGenerator.this.endGroup(m_strGroup);
            }
        }
    }
}
