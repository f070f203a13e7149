package com.obvivio.ais.oda.translator;

/**
 * Less than tree node
 */
public class ASTLTCondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTLTCondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTLTCondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString(String name) {
    	// Column name followed by the operator; the value child supplies the right-hand side.
    	return name + " <"; 
   }
}
