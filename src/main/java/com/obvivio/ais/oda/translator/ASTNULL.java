package com.obvivio.ais.oda.translator;

/**
 * null tree node
 */
public class ASTNULL extends  SimpleNode {
	/**
	 * constructor
	 */
	public ASTNULL(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTNULL(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string
	 */
	public String toString(String name) {
    	// Keyword text only; it pairs with the " IS" of the null condition.
    	return " NULL";	    	
    }
}
