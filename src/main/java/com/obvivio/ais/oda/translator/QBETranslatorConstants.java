package com.obvivio.ais.oda.translator;

/**
 * interface of translator syntax
 */
public interface QBETranslatorConstants {

  int EOF = 0;
  /**
   * Token kinds 1 to 5 are the whitespace entries in tokenImage; values index that array.
   */
  int EQ = 6;
  int GT = 7;
  int GE = 8;
  int LT = 9;
  int LE = 10;
  int NOT = 11;
  int NOTEQ = 12;
  int RANGE = 13;
  int OR = 14;
  int AND = 15;
  int LPAREN = 16;
  int RPAREN = 17;
  int SQUOTE = 18;
  int NULL = 19;
  int MATCH_ONE = 20;
  int MATCH_MORE = 21;
  int LBRACKET = 22;
  int RBRACKET = 23;
  int SQL_DATE_TIME = 24;
  int QBE_DATE_TIME = 25;
  int SQL_DATE = 26;
  int SQL_TIME = 27;
  int PD = 28;
  int YEAR = 29;
  int MONTH = 30;
  int MONTH_OPT = 31;
  int DAY_OPT = 32;
  int DAY = 33;
  int HOUR12_OPT = 34;
  int HOUR24 = 35;
  int MINUTE = 36;
  int SECOND = 37;
  int INTEGER = 38;
  int BOOLEAN = 39;
  int CURRENCY = 40;
  int DOUBLE = 41;
  int LiteralString = 42;
  int ExpressionString = 43;

  /**
   * Lexical state numbers, separate from the token kinds above.
   */
  int DEFAULT = 0;
  int WITHIN_STRING = 1;
  int WITHIN_DOUBLE = 2;
  int WITHIN_DATE = 3;
  int WITHIN_CURRENCY = 4;
  int WITHIN_BOOLEAN = 5;
  int WITHIN_INTEGER = 6;

  /**
   * Indexed by token kind, so the order must match the constants above.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"=\"",
    "\">\"",
    "\">=\"",
    "\"<\"",
    "\"<=\"",
    "\"!\"",
    "<NOTEQ>",
    "\"-\"",
    "<OR>",
    "\"&\"",
    "\"(\"",
    "\")\"",
    "\"\\\'\"",
    "\"null\"",
    "\"_\"",
    "\"%\"",
    "\"[\"",
    "\"]\"",
    "<SQL_DATE_TIME>",
    "<QBE_DATE_TIME>",
    "<SQL_DATE>",
    "<SQL_TIME>",
    "<PD>",
    "<YEAR>",
    "<MONTH>",
    "<MONTH_OPT>",
    "<DAY_OPT>",
    "<DAY>",
    "<HOUR12_OPT>",
    "<HOUR24>",
    "<MINUTE>",
    "<SECOND>",
    "<INTEGER>",
    "<BOOLEAN>",
    "<CURRENCY>",
    "<DOUBLE>",
    "<LiteralString>",
    "<ExpressionString>",
  };

}
