package com.obvivio.ais.oda.translator;

/**
 * Greater equal tree node
 */
public class ASTGECondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTGECondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTGECondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string
	 */
	public String toString(String name) {
    	// Column name followed by the operator; the value child supplies the right-hand side.
    	return name + " >="; 
    }
}
