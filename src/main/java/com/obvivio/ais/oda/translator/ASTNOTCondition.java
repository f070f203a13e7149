package com.obvivio.ais.oda.translator;

/**
 * not tree node
 */
public class ASTNOTCondition extends SimpleNode implements QBETranslatorTreeConstants {
	/**
	 * constructor
	 */
	public ASTNOTCondition(int id) {
		super(id);
	}
	
	/**
	 * wrap parse constructor
	 */
	  public ASTNOTCondition(QBETranslator p, int id) {
		    super(p, id);
	 }
	  
	 /**
	   * overridden to literal string 
	   */
	 public String toString(String name) {
	     return name + " <>"; 
	 }
	 
	 public void dump(String name) {
	        if (this.children != null) {
	            // data type 0 is string
	            if (parser.GetDataType() != 0) {
	            	super.dump(name);
	            } else {

	            	// Only single-child string conditions are written; any other child count gives
	            	// no output.
	            	if (this.children.length == 1) {
		               SimpleNode n = (SimpleNode) this.children[0];
		               // A literal gives "<>"; an expression becomes a NOT LIKE prefix match with
		               // '%' appended.
		               if (n.id == QBETranslatorTreeConstants.JJTLITERALSTRING) {
		            	   this.Write(name + " <>");
		               } else if (n.id == QBETranslatorTreeConstants.JJTEXPRESSIONSTRING) {
		            	   ((ASTExpressionString) n).setExportMatch();
		            	   this.Write(name + " NOT LIKE");
		               }
		               
		               n.dump(name);		            	   
		            }	
	            }
	        }
	        return;
	    }
}
