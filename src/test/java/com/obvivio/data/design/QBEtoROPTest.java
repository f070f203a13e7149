package com.obvivio.data.design;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;

public class QBEtoROPTest {
    private static String toXml(String qbe, String type) throws Exception {
        org.w3c.dom.Document doc = QBEtoROP.toDocument("Filter", qbe, type);
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    @Test
    public void conditionsBecomeRopMarkup() throws Exception {
        assertEquals("<Filter><AND><GE>5</GE><LT>9</LT></AND></Filter>", toXml(">=5 & <9", "Integer"));
        assertEquals("<Filter><EQ>ab</EQ></Filter>", toXml("ab", "String"));
    }

    @Test
    public void dateRangesHaveFromAndToInRopDateForm() throws Exception {
        assertEquals("<Filter><Range><From>2004-01-02T00:00:00</From><To>2004-02-03T00:00:00</To></Range></Filter>",
                toXml("1/2/2004-2/3/2004", "Date"));
    }
}
