package com.obvivio.ais.oda.translator;

/**
 * null condition tree node
 */
public class ASTNULLCondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTNULLCondition(int id) {
		super(id);
	}
	
	public ASTNULLCondition(QBETranslator p, int id) {
		super(p, id);
	}
	
	/**
	 * overridden to literal string 
	 */
	public String toString() {
    	// Overrides the no-argument toString, not toString(String), so the column-name form is
    	// inherited.
    	return " IS";
    }
}
