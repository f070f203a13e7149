package com.obvivio.ais.oda.translator;

/**
 * equal operator tree node
 */
public class ASTEQ extends SimpleNode {
	/**
	 * constructor
	 */
	  public ASTEQ(int id) {
		    super(id);
	  }
	
	  /**
	   * Returns an empty string
	   * @param name column name
	   */
	  public String toString(String name) {
		  // Contributes no text of its own, so rendering this node adds nothing around its
		  // children.
		  return "";
	  }
	  
	  /**
	   * wrap parse constructor
	   */  
	  public ASTEQ(QBETranslator p, int id) {
		    super(p, id);
	  }
}
