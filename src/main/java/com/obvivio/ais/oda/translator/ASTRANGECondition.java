package com.obvivio.ais.oda.translator;

public class ASTRANGECondition extends SimpleNode {
	/**
	 * constructor
	 */
	public ASTRANGECondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	public ASTRANGECondition(QBETranslator p, int id) {
		super(p, id);
	}
	
    public void dump(String name) {
        // Written only with exactly two bounds, e.g. " ( col BETWEEN 1 AND 5 )". Any other count
        // writes nothing.
        if (this.children != null && this.children.length == 2) {
            SimpleNode lower, upper;
            lower = (SimpleNode) this.children[0];
            upper = (SimpleNode) this.children[1];
            this.Write(" (" + name + 
            				" BETWEEN" + lower.toString() + 
            				" AND" + upper.toString() +
            				" )");          
        }     
        return;
    }
}
