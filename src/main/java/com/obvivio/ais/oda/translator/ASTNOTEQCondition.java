package com.obvivio.ais.oda.translator;

/**
 * not equal tree node
 */
public class ASTNOTEQCondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTNOTEQCondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTNOTEQCondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString(String name) {
		// Column name followed by the operator; the value child supplies the right-hand side.
		return name + " <>";
	}
}
