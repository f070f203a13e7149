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
            SimpleNode n0, n1;
            n0 = (SimpleNode) this.children[0];
            n1 = (SimpleNode) this.children[1];
            this.Write(" (" + name + 
            				" BETWEEN" + n0.toString() + 
            				" AND" + n1.toString() +
            				" )");          
        }     
        return;
    }
}
