package com.obvivio.ais.oda.translator;

/**
 * not Tree node
 */
public class ASTNOT extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTNOT(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTNOT(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string
	 */
	public String toString(String name) {
    	// Keyword text only; any operand comes from children.
    	return " NOT";	    	
    }
}
