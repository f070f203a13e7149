package com.obvivio.data.design;

import com.obvivio.ais.oda.translator.ASTStart;
import com.obvivio.ais.oda.translator.Node;
import com.obvivio.ais.oda.translator.ParseException;
import com.obvivio.ais.oda.translator.QBETranslator;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 	Translates a QBE string expression into ROP markup, i.e. XML element
 	nodes appended to a DOM.
 */
public class QBEtoROP
{
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////
	
	
	/**
	 	The ROP node is rendered to this DOM
	 */
	final Document m_doc;
	
	/**
	 	The default element label denoting the rootmost node
	 */
	final String m_rootElementName;
	
	/**
	 	QBE type name maps to an integer used to parse a QBE string expression
	 */
	final ETypeQBE m_dataTypeQBE;

	/**
	 	@param rootElementName the default rootmost element container name
	 	@param	e the DOM used to create the markup nodes
	 	@param dataType the ROP type name of the values in the expression
	 */
	public QBEtoROP( String rootElementName, org.w3c.dom.Document e, String dataType )
	{
		// A null name is accepted here, but a later call that builds a root element from it may
		// then fail.
		m_rootElementName = rootElementName;
		m_doc = new Document( e );
		// An unknown type name throws IllegalArgumentException, so no instance ever exists without
		// a type.
		m_dataTypeQBE = ETypeQBE.getQBEDataTypeFromROPTypeName( dataType );
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 	@param qbe the string to parse
	 	@return the abstract syntax tree of the specified string
	 	
	 	@throws ParseException if the string cannot be parsed
	 */
	public ASTStart parse( String qbe )
	throws
	com.obvivio.ais.oda.translator.ParseException
	{
		StringReader in = new StringReader( qbe );
		QBETranslator p = new QBETranslator( in );
		// The data type must be set before Start() so the parser reads literals as that type.
		p.SetDataType( m_dataTypeQBE.getQBEDataType() );
		return p.Start();
	}

	//---------------------------------------------------------------------------
	// Static Entry-Level Methods
	//---------------------------------------------------------------------------

	/**
	 	Creates a new document and appends to it a root element, named by
	 	rootElementName, holding the markup constructed from the specified QBE string.
	 	
	 	@param rootElementName the name of the root element to append
	 	@param qbe the string to parse
	 	@param dataType the ROP type name of the values in the expression
	 	@return the new DOM with the appended child node
	 	
	 	@throws ParseException if the string cannot be parsed
	 */
	public static final org.w3c.dom.Document toDocument( 
		String rootElementName,
		String qbe, 
		String dataType  
	)
	throws
	com.obvivio.ais.oda.translator.ParseException
	{
		//we need to create the document first
		final org.w3c.dom.Document result = createDocument( );
		// If no builder could be configured, createDocument returns null, and the call below then
		// fails on it.
		toDocument( rootElementName, result, qbe, dataType );
		return result;
	}

	/**
	 	Performs a document mutation by appending a root element, named by
	 	rootElementName, holding the markup constructed from the specified QBE string.
	 	
		@param rootElementName the name of the root element to append
		@param e the destination DOM to append the QBE string
		@param qbe the string to parse
		@param dataType the ROP type name of the values in the expression
		
		@throws ParseException if the string cannot be parsed
	 */
	public static void toDocument( 
		String rootElementName,
		org.w3c.dom.Document e, 
		String qbe, 
		String dataType
	)
	throws
	com.obvivio.ais.oda.translator.ParseException
	{
		// A new translator is built on every call, so the static entry points keep no state
		// between calls.
		QBEtoROP dest = new QBEtoROP( rootElementName, e, dataType );
		
		dest.toDocument( qbe );
	}

	/**
	 	Performs a document mutation by simply appending a child node constructed from
	 	the QBE string supplied.
	 */
	public void toDocument( String qbe )
	throws com.obvivio.ais.oda.translator.ParseException
	{
		toDocument( parse( qbe ) );
	}
	
	/**
	 * Builds the fragment through the given document without adding it to that document; the
	 * caller decides where it goes.
	 */
	public static DocumentFragment toDocumentFragment( 
		org.w3c.dom.Document phantomDocFactory,
		String rootElementName, 
		String qbe, 
		String dataType 
	)
	throws com.obvivio.ais.oda.translator.ParseException
	{
		QBEtoROP d = new QBEtoROP( rootElementName, phantomDocFactory, dataType );
		return d.toDocumentFragment( qbe );
	}
	
	/**
	 	Creates a document fragment holding the markup constructed from the QBE string.
	 
		@param qbe the string to parse
	 */
	public DocumentFragment toDocumentFragment( String qbe )
	throws com.obvivio.ais.oda.translator.ParseException
	{
		return toDocumentFragment( parse( qbe ) );
	}	
	
	//---------------------------------------------------------------------------
	// Methods (User Entry Point)
	//---------------------------------------------------------------------------

	/**
	 	Creates the markup from a QBE string, appending it to the specified element.
	 	
	 	@throws ParseException if the string cannot be parsed
	 */
	public static void toElement( 
		org.w3c.dom.Document phantomDoc, 
		Element e, 
		String qbe, 
		String dataType 
	)
	throws com.obvivio.ais.oda.translator.ParseException
	{
		// This path never creates the root element, so the null root name is never used.
		QBEtoROP d = new QBEtoROP( null, phantomDoc, dataType );  //the root name doesn't matter in this case
		d.toElement( e, qbe );
	}	

	/**
	 	Creates the markup from a QBE string, appending it to the specified element.
	 	
	 	@throws ParseException if the string cannot be parsed
	 */
	public void toElement( Element parent, String qbe )
	throws com.obvivio.ais.oda.translator.ParseException
	{
		toElement( parent, parse( qbe ) );
	}
	
													
	//-------------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------------

	/**
	 	Creates an empty default document; returns null if no builder can be configured
	 */
	public static org.w3c.dom.Document createDocument( ) 
	{ 
		// A new factory and builder are made on each call; nothing is cached between calls.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance( );
			DocumentBuilder db = dbf.newDocumentBuilder( );
			return db.newDocument( );
		} catch ( ParserConfigurationException e ) {
			e.printStackTrace( );
		}
		
		// Reached only after a ParserConfigurationException, which is printed and not rethrown.
		return null;
	}
	
	/**
	 	Appends the markup of the tree to the element.
	 	@param e the element to add the conversion to
	 	@param expr the <i>AST</i> to translate
	 */
	private void toElement( Element e, ASTStart expr )
	{
		// The tree's markup is appended straight under the given element, with no root element
		// around it.
		ROPNode root = createROPNode( expr );
		root.toXml( e );
	}
	
	/**
	 	Appends the document fragment generated from the tree to the document
	 	
	 	@param root the tree from which to generate markup
	 */
	private void toDocument( ASTStart root ) 
	{
		// Appending a fragment moves its children into the document; the fragment itself ends up
		// empty.
		m_doc.appendChild( toDocumentFragment( root ) );
	}	

	/**
	 	Creates a document fragment node from a QBE parse tree node
	 	
		@param root the root of the tree from which to generate markup and return as 
		a document fragment
	 */
	private DocumentFragment toDocumentFragment( ASTStart root )
	{
		// Both the fragment and the root element come from the same document, so they can be
		// appended to it without importing.
		DocumentFragment result = m_doc.createDocumentFragment( );
		
		Element rootElement = m_doc.createElement( m_rootElementName );
		createROPNode( root ).toXml( rootElement );
		result.appendChild( rootElement );
		return result;
	}

	/**
	 	Translates from the <i>AST</i> node to a <i>ROP</i> node.

	 	@param root the tree in <i>AST</i> form that is being translated to <i>ROP</i>.
		
	 	@return an <i>ROP</i> node which is used to render a particular tree mapping 
	 	the <i>QBE</i> string to XML markup
	 */
	ROPNode createROPNode( Node root )
	{
		// Matching uses the exact runtime class. A subclass of one of these node classes is not
		// matched.
		Class c = root.getClass( );
		// Each node class is loaded by name the first time it is compared and cached in its static
		// field after that. If a node class matches none of these, the result is null and setNode
		// below throws a NullPointerException. Every node type the parser can produce must
		// therefore appear in this chain.
		ROPNode result = 		
			c == ( astAndClass == null							? ( astAndClass = loadClass( "com.obvivio.ais.oda.translator.ASTAnd" ) ) : astAndClass ) ?
																															new ROPElementNode( "AND" )																	
			: c == ( astEQClass == null							? ( astEQClass = loadClass( "com.obvivio.ais.oda.translator.ASTEQ" ) ) : astEQClass ) ?
																															new ROPNode( "EQ" )																			
			: c == ( astEQConditionClass == null				? ( astEQConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTEQCondition" ) ) : astEQConditionClass ) ?
																															new ROPElementNode( "EQ" )
			: c == ( astExpressionStringClass == null	   		?	( astExpressionStringClass = loadClass( "com.obvivio.ais.oda.translator.ASTExpressionString" ) ) : astExpressionStringClass ) ?
																															new ROPValueNode( )
			: c == ( astGEConditionClass == null				? ( astGEConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTGECondition" ) ) : astGEConditionClass ) ? 
																															new ROPElementNode( "GE" )
			: c == ( astGTConditionClass == null				? ( astGTConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTGTCondition" ) ) : astGTConditionClass ) ?
																															new ROPElementNode( "GT" )
			: c == ( astLEConditionClass == null				? ( astLEConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTLECondition" ) ) : astLEConditionClass ) ?
																															new ROPElementNode( "LE" )
			: c == ( astLiteralStringClass == null				? ( astLiteralStringClass = loadClass( "com.obvivio.ais.oda.translator.ASTLiteralString" ) ) : astLiteralStringClass ) ?
																															new ROPValueNode( ) 	
			: c == ( astLTConditionClass == null				? ( astLTConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTLTCondition" ) ) : astLTConditionClass ) ?
																															new ROPElementNode( "LT" )
			: c == ( astNOTClass == null						? ( astNOTClass = loadClass( "com.obvivio.ais.oda.translator.ASTNOT" ) ) : astNOTClass ) ?
																															new ROPValueNode( )
			: c == ( astNOTConditionClass == null				? ( astNOTConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTNOTCondition" ) ) : astNOTConditionClass ) ?
																															new ROPElementNode( "NOT" )
			: c == ( astNOTEQConditionClass == null				?	( astNOTEQConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTNOTEQCondition" ) ) : astNOTEQConditionClass ) ?
																															new ROPElementNode( "NE" )
			: c == ( astNULLClass == null						? ( astNULLClass = loadClass( "com.obvivio.ais.oda.translator.ASTNULL" ) ) : astNULLClass ) ?
																															new ROPValueNode( )
			: c == ( astNULLConditionClass == null				? ( astNULLConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTNULLCondition" ) ) : astNULLConditionClass ) ?
																															new ROPElementNode( "IS" )
			: c == ( astOrClass == null							? ( astOrClass = loadClass( "com.obvivio.ais.oda.translator.ASTOr" ) ) : astOrClass ) ?
																															new ROPElementNode( "OR" )
			: c == ( astRANGEConditionClass == null				?	( astRANGEConditionClass = loadClass( "com.obvivio.ais.oda.translator.ASTRANGECondition" ) ) : astRANGEConditionClass ) ?
																															new ROPRangeNode( "Range" )
			: c == ( astStartClass == null						? ( astStartClass = loadClass( "com.obvivio.ais.oda.translator.ASTStart" ) ) : astStartClass ) ?
																															new ROPStartNode( )
			: c == ( astValueClass == null						? ( astValueClass = loadClass( "com.obvivio.ais.oda.translator.ASTValue" ) ) : astValueClass ) ?
																															new ROPValueNode( )
			: null;
			
		// The factory nodes are built with no node, so the node must be attached here before any
		// rendering reads it.
		result.setNode( root );
		return result;
	}	
		
	/**
	 * A missing class is rethrown as an Error, so lookup failures are not checked exceptions for
	 * callers.
	 */
	static Class loadClass( String className )
	{
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage( ) );
		}
	}

	/**
	 * These are loaded lazily by createROPNode. A null value only means the class has not yet been
	 * compared.
	 */
	static Class astAndClass;
	static Class astEQClass;
	static Class astEQConditionClass;
	static Class astExpressionStringClass;
	static Class astGEConditionClass;
	static Class astGTConditionClass;

	static Class astLEConditionClass;
	static Class astLiteralStringClass;
	static Class astLTConditionClass;
	static Class astNOTClass;
	static Class astNOTConditionClass;
	static Class astNOTEQConditionClass;
	static Class astNULLClass;
	static Class astNULLConditionClass;

	static Class astOrClass;
	static Class astRANGEConditionClass;
	static Class astStartClass;
	static Class astValueClass;

	/**
	 	Represents an <code>XML Node</code> intermediary between the <i>AST</i> and
	 	the final document markup equivalent of the <i>QBE</i> string. 
	 */
	class ROPNode
	{
		/**
		 	Constructs this node.
		 	
			@param n the source expression node from which to derive this node
			@param label the default tag label to use when rendering markup
		 */
		ROPNode( Node n, String label )
		{
			// The node may be null until setNode is called. Child access and getString need it set
			// first.
			m_astNode = n;
			m_tagLabel = label;
		}
		
		/**
		 	Constructs an empty node.
		 */
		ROPNode( String label )
		{
			this( null, label );
		}
			
		void setNode( Node n )
		{
			m_astNode = n;
		}
		
		ROPNode createROPNode( Node root )
		{
			// Goes back to the outer translator so that children share its document and data type.
			return QBEtoROP.this.createROPNode( root );
		}
		
		void visitChildren( Element e )
		{
			// Children are rendered in index order, so the markup keeps the order of the
			// expression.
			for ( int n = 0, max = getNumChildren( ); n < max; n++ )
			{
				Node child = getChild( n );
				ROPNode childNode = createROPNode( child );
				childNode.toXml( e );
			}
		}

		
		/**
		 * The base node renders nothing. Subclasses decide what markup to produce.
		 */
		protected void toXml( Element parent ) {}
		
		
		//----- Helpers -----
		
		/**
		 * @return the number of <i>AST</i> children of this node
		 */
		protected int getNumChildren( )
		{
			return m_astNode.jjtGetNumChildren( );
		}

		/**
		 	@return the child if applicable at the specified index
		 */
		protected Node getChild( int value )
		{
			return m_astNode.jjtGetChild( value );
		}

		Text createTextNode( )
		{
			// The text node is created in the translator's document, so it can be appended under
			// that document's elements.
			return m_doc.createTextNode( getString( ) );			
		}

		Node m_astNode;
		final String m_tagLabel;

		public String getString( )
		{
			// Only one pair of enclosing single quotes is removed, the inside is trimmed again and
			// its doubled quotes (the SQL escape) become single. For example, " 'abc ' " becomes
			// "abc" and " 'O''Brien' " becomes "O'Brien". A single "'" has last == 0, so it is
			// kept as is.
			String s = m_astNode.toString( ).trim( );
			int last = s.length( ) - 1;
			if ( last > 0 )
				if ( s.charAt( 0 ) == '\'' && s.charAt( last ) == '\'' ) 
					 s = s.substring( 1, last ).trim( ).replace( "''", "'" );
				
			//any type-specific formatting of the value is done here
			return m_dataTypeQBE.formatValue( s );
		}
		
		/**
		 	@return the default XML tag label for this node
		 */
		String getTagLabel( )
		{
			return m_tagLabel;
		}
	}


	class ROPStartNode extends ROPNode 
	{ 
		ROPStartNode( ) 
		{ 
			// Start nodes have no tag of their own. They only render their children under the
			// given element.
			this( null ); 
		}
		
		ROPStartNode( Node n ) 
		{ 
			super( n, "" ); 
		}
		
		protected void toXml( Element e ) 
		{ 
			visitChildren( e );
		} 
	}

	class ROPValueNode extends ROPNode 
	{ 
		ROPValueNode( ) 
		{ 
			this( null ); 
		}
		
		ROPValueNode( Node n ) 
		{ 
			super( n, "" ); 
		}
		
		protected void toXml( Element e ) 
		{ 
			// Adds the value as text to the parent, without a wrapping element.
			e.appendChild( createTextNode( ) );
		} 
	}

	class ROPElementNode extends ROPNode
	{
		/**
		 	Constructs an empty node.
		 */
		ROPElementNode( String tagLabel )
		{
			this( null, tagLabel );
		}
					
		ROPElementNode( Node n, String tagLabel )
		{
			super( n, tagLabel );
		}
		
			
		protected void toXml( Element parent )
		{
			//the label of this element is the name of the QBE node converted
			Element element = m_doc.createElement( getTagLabel( ) );
			parent.appendChild( element );	
		
			visitChildren( element );
		}
	}
	
	class ROPRangeNode extends ROPElementNode
	{
		ROPRangeNode( String tagLabel )
		{
			super( tagLabel );
		}
					
		ROPRangeNode( Node n, String tagLabel )
		{
			super( n, tagLabel );
		}
		
		//renders the range element with its two bounds wrapped in From and To elements
		protected void toXml( Element e )
		{
			// Bounds are written only when there are exactly two children. Any other count gives
			// an empty range element.
			Element range = m_doc.createElement( getTagLabel( ) );
			e.appendChild( range );
			if ( getNumChildren( ) == 2 )
			{
				append( "From", range, getChild( 0 ) );
				append( "To", range, getChild( 1 ) );											
			}
		}
		
		//wraps the markup of the given node in an element with the given name
		private void append( String nodename, Element range, Node node )
		{
			// Each bound is rendered through the normal factory. It is then wrapped in its own
			// element, which is appended to the range after it has been filled.
			ROPNode fromNode = createROPNode( node );
			Element element = m_doc.createElement( nodename );
			fromNode.toXml( element );
			range.appendChild( element );
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	// Properties
	///////////////////////////////////////////////////////////////////////////	
	
	/**
 		Maps a ROP type name to the integer code identifying the data type to the
 		QBE parser, and converts values from the QBE to the ROP representation.
	 */
	static class ETypeQBE
	{		
		/**
		 	@return the ROP name of this type
		 */
		public String getROPTypeName( )
		{
			return m_ropTypeName;
		}
		 
		/**
		 	@return this integer code used to indicate a respective data type to 
		 	the QBE parser
		 */
		public int getQBEDataType( )
		{
			return m_qbeType;
		}
	
		
		/**
		 	Converts in this context from the <i>QBE</i> to <i>ROP</i> representation.
		 	
		 	@param value the <i>QBE</i> representation of the data value
		 	
		 	@return the corresponding <i>ROP</i> value.
		 */
		public String formatValue( String value )
		{
			return value;
		}
		/**
		 	Constructs this explicit type driver mapping a friendly name to an
		 	integer used in identifying a type to the parser.
		 	
		 	@param qbeType the integer used to identify a data type to the parser
		 	@param ropTypeName the ROP name of the type
		 */
		private ETypeQBE( 
			String ropTypeName, 
			int qbeType
		) { 
			m_qbeType = qbeType;
			m_ropTypeName = ropTypeName;
		}
		
		
		//----- Helpers -----
	
		static void addType( ETypeQBE type )
		{
			// Keyed by the ROP type name. Adding a name twice replaces the earlier entry.
			s_types.put( type.getROPTypeName( ), type );
		}
		
		/**
		 	QBE type name maps to an integer used to parse a QBE string expression
		 */
		private final int m_qbeType;
		private final String m_ropTypeName;
		private static final HashMap s_types = new HashMap( );
		
		private static ETypeQBE getQBEDataTypeFromROPTypeName( String dataType )
		{
			// The lookup is case sensitive. A null name is not in the map, so it throws as well.
			ETypeQBE result = (ETypeQBE) s_types.get( dataType );
			if ( result != null )
				return result;
			
			throw new IllegalArgumentException( "'" + dataType + "'" + " is not a valid ROP type name" );
		}
	
		static 
		{
			// The integer codes are what the parser expects for each type; they must stay in step
			// with QBETranslator.SetDataType.
			addType( new ETypeQBE( "String", 0 ) );
			addType( new ETypeQBE( "Integer", 3 ) );
			addType( new ETypeQBE( "Double", 2 ) );
			addType( 
				new ETypeQBE( "Date", 1 ) 
				{ 
					
					public synchronized String formatValue( String value )
					{
						Date date;
						try {
							// Any parse failure, including input that does not match the QBE
							// pattern, is turned into the marker text below instead of an
							// exception.
							date = getQBEFormat( ).parse( value );
						} catch ( Exception e ) {
							return "<Bad date>";
						}
						
						//the ROP form is a basic dateTime without a time zone
						return getROPFormat( ).format( date ); 
					}		
					
					private SimpleDateFormat m_qbeDateFormat;
					private SimpleDateFormat m_ropDateFormat;
					
					private SimpleDateFormat getQBEFormat( )
					{
						// Built on first use and then reused by every later call.
						if ( m_qbeDateFormat == null )
						{
							StringBuffer pattern = new StringBuffer( 25 );
							// The quoted parts are matched literally. For example, TIMESTAMP
							// '2004-01-02 03:04:05' is parsed and later written out as
							// 2004-01-02T03:04:05.
							pattern.append( "'TIMESTAMP '''" );
							pattern.append( "yyyy-MM-dd" ); 
							pattern.append( " HH:mm:ss" ); //no fraction seconds here
							pattern.append( "''" );
							// Locale.US keeps the pattern digits and text the same whatever the
							// default locale is.
							m_qbeDateFormat = new SimpleDateFormat( pattern.toString( ), Locale.US );
						}
						return m_qbeDateFormat;
					}
					
					private SimpleDateFormat getROPFormat( )
					{
						if ( m_ropDateFormat == null )
						{
							StringBuffer pattern = new StringBuffer( 25 );
							pattern.append( "yyyy-MM-dd" ); 
							pattern.append( "'T'" );
							pattern.append( "HH:mm:ss" );
							m_ropDateFormat = new SimpleDateFormat( pattern.toString( ), Locale.US );
						}
						return m_ropDateFormat;
					}
				 } 
			);
			addType( new ETypeQBE( "Currency", 4 ) );
			addType( new ETypeQBE( "Boolean", 5 ) );
		}
		
	}
}
