package com.f1j.data.adapter;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.xml.XMLMaker;

/**
 * Generates RSML of schema version 9.0.0: flat rows, no group elements, and numbers written as
 * formatted text.
 */
public class Rsml900Generator extends Rsml930Generator {

    public Rsml900Generator(Group group, GroupingModelInfo groupingModelInfo) {
        super(group, groupingModelInfo);
        // Both are turned off after the superclass constructor, whatever it set.
        setEnableGrouping(false);
        setEncodeFloatingPoint(false);
    }

    public void startRange() throws F1Exception {
        XMLMaker xmlMaker = getXMLMaker();
        // Written like the superclass's root element, but with version 9.0.0.
        xmlMaker.startElement(XML_RSML);
        xmlMaker.addElementAttribute(XML_VERSION, "9.0.0");
    }
}
