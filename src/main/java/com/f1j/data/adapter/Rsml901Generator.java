package com.f1j.data.adapter;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.xml.XMLMaker;

/**
 * Generates RSML of schema version 9.0.1. Queries made before version 9 have no grouping of their
 * own, so their rows are written without group elements.
 */
public class Rsml901Generator extends Rsml930Generator {

    public Rsml901Generator(Group group, boolean b9xQueryOrLater, GroupingModelInfo groupingModelInfo) {
        super(group, groupingModelInfo);
        // Queries of version 9 or later keep the grouping the superclass set up.
        if (!b9xQueryOrLater) {
            setEnableGrouping(false);
        }
    }

    public void startRange() throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();
        // Written like the superclass's root element, but with version 9.0.1.
        xmlMaker.startElement(XML_RSML);
        xmlMaker.addElementAttribute(XML_VERSION, "9.0.1");
    }
}
