package com.obvivio.ais.oda.translator;

/**
 * Less equal tree node
 */
public class ASTLECondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTLECondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTLECondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString(String name) {
    	// Column name followed by the operator; the value child supplies the right-hand side.
    	return name + " <="; 
    }
}
