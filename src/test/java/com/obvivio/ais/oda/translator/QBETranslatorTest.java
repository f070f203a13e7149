package com.obvivio.ais.oda.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QBETranslatorTest {
    private static final int STRING = 0;
    private static final int DATE = 1;
    private static final int INTEGER = 3;

    @Test
    public void numbersTranslateToComparisonsRangesAndLogic() throws Exception {
        assertEquals(" Col >= 5", QBETranslator.QBEToSQL("Col", INTEGER, ">=5"));
        assertEquals(" ( Col BETWEEN 1 AND 5 )", QBETranslator.QBEToSQL("Col", INTEGER, "1-5"));
        assertEquals(" ( ( Col > 1 AND Col < 5 ) OR Col = -7 )",
                QBETranslator.QBEToSQL("Col", INTEGER, ">1 & <5 | -7"));
    }

    @Test
    public void stringsMatchByPrefixUnlessExactOrQuoted() throws Exception {
        assertEquals(" Name LIKE 'ab%'", QBETranslator.QBEToSQL("Name", STRING, "ab"));
        assertEquals(" Name = 'ab'", QBETranslator.QBEToSQL("Name", STRING, "=ab"));
        assertEquals(" Name NOT LIKE 'ab%'", QBETranslator.QBEToSQL("Name", STRING, "!ab"));
        assertEquals(" Name = 'ab'", QBETranslator.QBEToSQL("Name", STRING, "'ab'"));
        assertEquals(" Name IS NOT NULL", QBETranslator.QBEToSQL("Name", STRING, "!null"));
    }

    @Test
    public void quotesInStringsAreDoubled() throws Exception {
        assertEquals(" Name LIKE 'O''Brien%'", QBETranslator.QBEToSQL("Name", STRING, "O'Brien"));
        assertEquals(" Name = 'it''s'", QBETranslator.QBEToSQL("Name", STRING, "'it\\'s'"));
    }

    @Test
    public void datesBecomeTimestamps() throws Exception {
        assertEquals(" D >= TIMESTAMP '2004-01-02 10:30:00'",
                QBETranslator.QBEToSQL("D", DATE, ">=2004-01-02 10:30"));
        assertEquals(" D = TIMESTAMP '2004-01-02 00:00:00'", QBETranslator.QBEToSQL("D", DATE, "1/2/2004"));
    }

    @Test
    public void incompleteOrBadExpressionsAreParseErrors() {
        String[] bad = {">", "(1", "1 2", "abc"};
        for (int i = 0; i < bad.length; i++) {
            try {
                QBETranslator.QBEToSQL("Col", INTEGER, bad[i]);
                fail("no error for " + bad[i]);
            } catch (ParseException expected) {
                // the expression is rejected
            }
        }
    }
}
