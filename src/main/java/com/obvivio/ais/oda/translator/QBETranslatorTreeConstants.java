package com.obvivio.ais.oda.translator;

/**
 * interface for parser tree
 */
public interface QBETranslatorTreeConstants
{
  public int JJTVOID = 0;
  public int JJTVALUE = 1;
  /**
   * These ids are compared against node.id in the condition dump methods.
   */
  public int JJTLITERALSTRING = 2;
  public int JJTEXPRESSIONSTRING = 3;
  public int JJTNULLCONDITION = 4;
  public int JJTNOT = 5;
  public int JJTNULL = 6;
  public int JJTGTCONDITION = 7;
  public int JJTGECONDITION = 8;
  public int JJTLTCONDITION = 9;
  public int JJTLECONDITION = 10;
  public int JJTNOTCONDITION = 11;
  public int JJTNOTEQCONDITION = 12;
  public int JJTRANGECONDITION= 13;
  public int JJTEQCONDITION= 14;
  public int JJTEQ = 15;
  public int JJTOR = 16;
  public int JJTAND = 17;
  public int JJTSTART = 18;


  /**
   * Indexed by node id, so it must stay aligned with the JJT constants.
   */
  public String[] jjtNodeName = {
    "void",
    "Value",
    "LiteralString",
    "ExpressionString",
    "NULLCondition",
    "NOT",
    "NULL",
    "GTCondition",
    "GECondition",
    "LTCondition",
    "LECondition",
    "NOTCondition",
    "NOTEQCondition",
    "RANGECondition",
    "EQCondition",
    "EQ",
    "Or",
    "And",
    "Start",
  };
}
