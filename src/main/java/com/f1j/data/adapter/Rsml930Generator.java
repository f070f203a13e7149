/*
 * Writes RSML through the base class callbacks. The root element carries a version, and a metadata
 * block describes each group key and every non-group field. Data then holds nested group elements,
 * each with a field for its key value, and rows that leave out group-key columns. Floating point
 * columns can be written as base-32 text built in the shared buffer. Which columns are group keys
 * is worked out once from m_metaData and cached.
 */
package com.f1j.data.adapter;

import com.f1j.data.query.FieldValue;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.QueryMetaData;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.xml.XMLMaker;

public class Rsml930Generator extends RsmlGenerator {

    /**
     * Per field index, true when that column is a group key. It is filled on first use and never
     * reset, so it belongs to one metadata layout.
     */
    private boolean[] m_bGroups = null;

    public Rsml930Generator(Group group, GroupingModelInfo groupingModelInfo) {
        super(group, groupingModelInfo);
    }

    /**
     * @see com.f1j.data.adapter.RsmlGenerator#startRange()
     */
    public void startRange() throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();

        xmlMaker.startElement(XML_RSML);
            // The root element stays open; the inherited endRange closes it with its single
            // endElement.
            xmlMaker.addElementAttribute(XML_VERSION, "10.0.0");
    }

    protected void startData(QueryMetaData metaData) throws F1Exception {
        outputMetaData(metaData);

        getXMLMaker().startElement(XML_DATA);
    }

    private void outputMetaData(QueryMetaData metaData) throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();
        xmlMaker.startElement(XML_METADATA);

        GroupingModelInfo groupingModelInfo = getGroupingModelInfo();
        int groupCount = groupingModelInfo.getGroupCount();

        // Group elements are left open so that later groups nest inside earlier ones. The loop
        // after the row element closes them, one per group.
        for (int i = 0; i < groupCount; ++i) {
            xmlMaker.startElement(XML_GROUP);
            GroupingModelInfo.GroupInfo group = groupingModelInfo.getGroupInfo(i);
            xmlMaker.addElementAttribute(XML_NAME, group.getName());
            xmlMaker.addElementAttribute(XML_FIELD, group.getKeyName());

            xmlMaker.startElement(XML_FIELD);
                xmlMaker.addElementAttribute(XML_NAME, group.getKeyName());
                xmlMaker.addElementAttribute(XML_TYPE, getTypeName(group.getKeyName()));
            xmlMaker.endElement();
        }

        // Only non-group columns are listed, matching onField, which skips group columns.
        xmlMaker.startElement(XML_ROW);

        int fieldCount = metaData.getFieldCount();

        for (int i = 0; i < fieldCount; ++i) {
            if (!isGroupColumn(i)) {
                xmlMaker.startElement(XML_FIELD);
                    xmlMaker.addElementAttribute(XML_NAME, metaData.getFieldName(i));
                    xmlMaker.addElementAttribute(XML_TYPE, getColumnType(i));
                xmlMaker.endElement();
            }
        }

        xmlMaker.endElement();

        for (int i = 0; i < groupCount; ++i) {
            xmlMaker.endElement();
        }

        // Closes the metadata element opened at the start.
        xmlMaker.endElement();
    }

    protected void endData() throws F1Exception {
        getXMLMaker().endElement();
    }

    /**
     * @see com.f1j.data.adapter.RsmlGenerator#startGroup(String, int, com.f1j.data.query.FieldValue)
     */
    protected void startGroup(String strName, int iLevel, FieldValue fieldValue) throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();
        xmlMaker.startElement(XML_GROUP);

        // The caller passes the key's field index as iLevel, so outputField can apply per-column
        // encoding. The group element stays open until endGroup.
        outputField(iLevel, fieldValue);
    }

    /**
     * @see com.f1j.data.adapter.RsmlGenerator#endGroup(String)
     */
    protected void endGroup(String name) throws F1Exception {
        getXMLMaker().endElement();
    }

    private boolean isGroupColumn(String strName) {
        // Walks the groups from last to first and returns true on the first key name equal to the
        // field name; an empty model gives false.
        int i = getGroupingModelInfo().getGroupCount() - 1;

        while (i >= 0) {
            if (getGroupingModelInfo().getGroupInfo(i).getKeyName().equals(strName)) {
                return true;
            }

            --i;
        }

        return false;
    }

    protected boolean isGroupColumn(int index) {
        // With grouping off, no column counts as a group key, so every field goes into rows.
        if (m_bEnableGrouping) {
            if (m_bGroups == null) {
                m_bGroups = new boolean[m_metaData.getFieldCount()];

                for (int i = 0; i < m_bGroups.length; ++i) {
                    m_bGroups[i] = isGroupColumn(m_metaData.getFieldName(i));
                }
            }

            return m_bGroups[index];
        } else {
            return false;
        }
    }

    private String getEncodedString(FieldValue fieldValue) {
        if (fieldValue.isNull()) {
            // Null values become empty text and are never encoded.
            return ZERO_LENGTH_STRING;
        }

        m_buf.clear();
        m_buf.appendBase32Encoded(fieldValue.getNumber());
        return fixString(m_buf.toString());
    }

    /**
     * @see com.f1j.data.adapter.RsmlGenerator#onField(int, com.f1j.data.query.FieldValue)
     */
    protected void onField(int index, FieldValue fieldValue) throws F1Exception {
        if (!isGroupColumn(index)) {
            outputField(index, fieldValue);
        }
    }

    private void outputField(int index, FieldValue fieldValue) throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();
        xmlMaker.startElement(XML_FIELD);
            // Encoding needs both the switch and a column whose type is one of the two codes that
            // getTypeName maps to double. The value attribute, when enabled, goes before the
            // encoded element text.
            if (m_bEncodeFloatingPoint && isEncodeFloatingPoint(index)) {
                if (m_bShowFloatingPointValues) {
                    xmlMaker.addElementAttribute("value", getString(fieldValue));
                }

                xmlMaker.addElementValue(getEncodedString(fieldValue));
            } else {
                xmlMaker.addElementValue(getString(fieldValue));
            }
        xmlMaker.endElement();
    }

    private boolean isEncodeFloatingPoint(int index) {
        int fieldType = m_metaData.getFieldType(index);
        // These are the same two type codes that getTypeName reports as double.
        return (fieldType == 32) || (fieldType == 16);
    }
}
