package com.obvivio.data.design;

import com.obvivio.util.OrderedProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.xpath.XPathResult;

/**
 * This helper class provides a wrapper around w3c XPath for use within Java
 * which resolves XPath expressions from a node context.
 */
public final class XPathEvaluator
{
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * This constructs an XPathEvaulator without any context defined. Missing the
	 * node context, any query match <code>evalXXX()</code> method will throw an
	 * <code>IllegalStateException</code>.
	 * 
	 * @see setContextNode()
	 */
	public XPathEvaluator( )
	{
		// Both fields stay null until a context is set. Every eval call checks for the context.
		m_xPathResult = null;
		m_contextNode = null;
	}
	
	/**
	 * This constructs an XPathEvaluator with the specified node as the
	 * context.
	 * 
	 * @param expressionContext the node to set as the expression context
	 */
	public XPathEvaluator( Node expressionContext )
	{
		this( );
		setContextNode( expressionContext );
	}


	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Use this method to set the context for subsequent expression evaluation.
	 * @param contextNode the context node to use for subsequent expression
	 * evaluation
	 * @see getContextNode()
	 */
	public void setContextNode( Node contextNode )
	{
		// Null is accepted here, but the next eval then throws IllegalStateException.
		m_contextNode			= contextNode;
	}
	
	/**
	 * @return Node the current context node use for subsequent expression
	 * evaluation
	 * @see setContextNode()
	 */
	public Node getContextNode( )
	{
		return m_contextNode;
	}

	/**
	 * @param expression expression specifying a node test
	 * @return an Iterator of <code>Node</code> instances for a node test match
	 */
	public Iterator evalNodeIterator( String expression )
	{
		// Asks for an ordered snapshot-free iterator, so the document must not change while it is
		// being iterated.
		eval( expression, XPathResult.ORDERED_NODE_ITERATOR_TYPE );
		
		XPathResultNodeIterator result = 
			new XPathResultNodeIterator( m_xPathResult );
			
		// Released by one-shot, shared result container
		m_xPathResult = null;
			
		return result;
	}
	
	/**
	 * @param expression expression specifying a string value (XPath string
	 * function)
	 * @return the string value for the given expression
	 */
	public String evalStringExpr( String expression )
	{
		eval( expression, XPathResult.STRING_TYPE );
		return m_xPathResult.getStringValue( );
	}
	
	/**
	 * @param expression expression specifying a value for an Element instance to
	 * which the expression refers
	 * @return the string representation of the value of the Element instance to
	 * which the expression refers, null if the Element was not found.
	 */
	public String evalStringElementValueExpr( String expression )
	{
		String result = null;

		// Checking for an element first lets a missing element be told apart from an empty string,
		// which evalStringExpr alone would return.
		if ( evalElementExpr( expression ) != null ) {
			result = evalStringExpr( expression );
		}

		return result;
	}
	
	/**
	 * @param expression expression specifying an Element node
	 * @param defaultResult boolean value returned if the given expression does
	 * not resolve to an Element
	 * @return the boolean value of the string value of the given expression if
	 * it resolves to an Element; otherwise, the <code>defaultResult</code>
	 * passed to this method
	 * @see evalStringExpr()
	 * @see java.lang.Boolean
	 */
	public boolean evalBooleanExpr( String expression, boolean defaultResult )
	{
		// Only the string "true", in any case, gives true. Any other text in an existing element
		// gives false.
		return evalElementExpr( expression ) == null ? defaultResult : Boolean.valueOf( evalStringExpr( expression ) ).booleanValue( );
	}
	
	/**
	 * @param expression expression specifying an Element containing one or more
	 * child String Elements for which the string value of each child Element is
	 * returned as a String array.
	 * @return an array of Strings, or null if no child String Elements are found
	 */
	public String[] evalStringArray( String expression )
	{
		// The context is saved because each match temporarily becomes the context for reading its
		// own value.
		Node instanceSave = getContextNode( );
		List stringList = new LinkedList( );
		// Only child elements named String are read. For example, the path "Names" reads
		// Names/String.
		Iterator i = evalNodeIterator( expression + "/String" );
		
		while ( i.hasNext( ) )
		{
			setContextNode( (Node)i.next( ) );
			stringList.add( evalStringExpr( "." ) );
		}

		setContextNode( instanceSave );
		// No matches gives null, not an empty array.
		return stringList.isEmpty( ) ? null : (String[])stringList.toArray( new String[ stringList.size( ) ] );
	}

	/**
	 * @param expression expression specifying a double value (XPath number
	 * function)
	 * @return the double value for the given expression
	 */
	public double evalNumberExpr( String expression )
	{
		eval( expression, XPathResult.NUMBER_TYPE );
		return m_xPathResult.getNumberValue( );
	}
	
	/**
	 * @param expression expression whose string value is read as a boolean
	 * @return the boolean value for the given expression
	 */
	public boolean evalBooleanExpr( String expression )
	{
		// A missing node reads as an empty string, which gives false.
		return Boolean.valueOf( evalStringExpr( expression ) ).booleanValue( );
	}
	
	/**
	 * @param expression expression specifying a single Node
	 * @return the Node instance specified by the given expression or null
	 */
	public Node evalSingleNodeExpr( String expression )
	{
		eval( expression, XPathResult.FIRST_ORDERED_NODE_TYPE );
		// Returns null when nothing matches.
		return m_xPathResult.getSingleNodeValue( );
	}
	
	/**
	 * @param expression expression specifying an Element or a node which resolves
	 * to an Element as defined by the <code>evalSingleNodeExpr()</code> method.
	 * @return the Element instance for the given expression if found and of type
	 * Element, otherwise null
	 * 
	 * @see evalSingleNodeExpr()
	 */
	public Element evalElementExpr( String expression )
	{
		Node n = evalSingleNodeExpr( expression );
		return ( n != null && n.getNodeType( ) == Node.ELEMENT_NODE ) ? (Element)n : null;
	}
	
	/**
	 * @param expression expression specifying a "Properties" Element
	 * @return the Properties instance containing the Properties specified by the
	 * given expression.  If no properties are found at the given expression, 
	 * an empty properties instance is returned.
	 */
	public Properties evalProperties( String expression )
	{
		Node instanceSave = getContextNode( );
		// OrderedProperties is used so the properties keep their document order.
		Properties properties = new OrderedProperties( );
		Iterator i = evalNodeIterator( expression + "/Property" );
		
		while ( i.hasNext( ) )
		{
			setContextNode( (Node)i.next( ) );
			
			// A Property that repeats a Name replaces the earlier Value. A missing Name or Value
			// reads as an empty string.
			properties.put(
				evalStringExpr( "Name" ),
				evalStringExpr( "Value" )
			);
		}

		// The saved context is restored so callers see the context they had set.
		setContextNode( instanceSave );
		return properties;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Methods (Helper)
	///////////////////////////////////////////////////////////////////////////

	private void eval( String expression, short resultType )
	{
		if ( m_contextNode != null )
		{
			// The previous result is passed in so the implementation can reuse it. Each eval
			// therefore invalidates the value read from the last one.
			m_xPathResult = 
				(XPathResult)getXPathEvaluator( ).evaluate( 
					expression, 
					m_contextNode, 
					null, 
					resultType, 
					m_xPathResult
				);
		}
		else
			throw new IllegalStateException( "setContextNode needs to be called before eval" );
	}
	
	// Uses the owner document if it implements XPathEvaluator; otherwise loads
	// the Xalan implementation by name. Returns null if that cannot be created.
	private org.w3c.dom.xpath.XPathEvaluator getXPathEvaluator( )
	{
		// A node with no owner document, such as a Document itself, returns null here and falls
		// through to loading the class by name.
		org.w3c.dom.Document d = m_contextNode.getOwnerDocument( );
		org.w3c.dom.xpath.XPathEvaluator e = null;
		
		if ( d instanceof org.w3c.dom.xpath.XPathEvaluator )
		{
			e = (org.w3c.dom.xpath.XPathEvaluator)d;
		}
		else
		{
			try 
			{
				// Any failure to create the class leaves e null, and the evaluate call in eval
				// then throws a NullPointerException.
				e = (org.w3c.dom.xpath.XPathEvaluator)Class.forName( "org.apache.xpath.domapi.XPathEvaluatorImpl" ).newInstance( );
			}
			catch ( ClassNotFoundException cne ) {}
			catch ( IllegalAccessException iae ) {}
			catch ( InstantiationException ie ) {}
		}
		
		return e;				
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Methods (Inner Class)
	///////////////////////////////////////////////////////////////////////////
	
	private static final class XPathResultNodeIterator
		implements Iterator
	{
		///////////////////////////////////////////////////////////////////////
		// Constructors
		///////////////////////////////////////////////////////////////////////

		XPathResultNodeIterator( XPathResult xPathResult )
		{
			if ( xPathResult != null )
			{
				m_xPathResult = xPathResult;
				// The first node is fetched ahead, so hasNext can answer without moving the
				// result.
				getNext( );
			}
			else
				throw new IllegalArgumentException( );
		}
		
		
		///////////////////////////////////////////////////////////////////////
		// Methods
		///////////////////////////////////////////////////////////////////////

		public void remove( ) { throw new UnsupportedOperationException( ); }
		
		public boolean hasNext( ) { return ( m_nextNode != null ); }
	
		public Object next( )
		{
			if ( hasNext( ) )
			{
				Object result = m_nextNode;
				getNext( );
				return result;
			}
			else
				throw new NoSuchElementException( );
		}
	
	
		///////////////////////////////////////////////////////////////////////
		// Methods (Helper)
		///////////////////////////////////////////////////////////////////////
		
		private void getNext( )
		{
			m_nextNode = null;
				
			// If the document changed after evaluation, the iterator is invalid. Iteration then
			// ends quietly instead of throwing.
			if ( !m_xPathResult.getInvalidIteratorState( ) )
				m_nextNode = m_xPathResult.iterateNext( );
		}


		///////////////////////////////////////////////////////////////////////
		// Properties
		///////////////////////////////////////////////////////////////////////

		private final XPathResult m_xPathResult;
		private Node m_nextNode;
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////////////////////////////
	
	private XPathResult m_xPathResult;
	private Node m_contextNode;
	
}
