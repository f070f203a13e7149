package com.obvivio.ais.oda.translator;

/**
 * Greater than tree node
 */
public class ASTGTCondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTGTCondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTGTCondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string
	 */
	public String toString(String name) {
    	// Column name followed by the operator; the value child supplies the right-hand side.
    	return name + " >"; 
    }	
}
