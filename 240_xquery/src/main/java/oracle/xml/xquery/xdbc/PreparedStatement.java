package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;
import oracle.xml.xquery.xqjimpl.OXQCVariableValue;

import org.w3c.dom.Node;

/**
 *
 * A compiled XQuery 1.0 expression. Calling {@link #executeQuery()} executes the expression.
 * <p>
 * This interface is similar to the JDBC 4 PreparedStatement interface.
 * Each PreparedStatement has an associated ({@link oracle.xml.xquery.types.XQueryType}),
 *  used for type information and type inference.
 * <p>
 * Each PreparedStatement has associated {@link RuntimeConstraints}.
 * <p>
 * Purpose: reuse of costly-to-create statements.
 * Expensive creation costs are a parse and a compile, and creation of runtime objects.
 * PreparedStatements are created by {@link Connection#prepareStatement(String)}
 *  or {@link Connection#prepareStatement(oracle.xml.xquery.OXQEntity)}
 * <p>
 * See {@link Connection} for a description of scripting and XQuery Update expressions.
 * 
 * @see RuntimeConstraints
 * 
 */
public interface PreparedStatement extends Statement {

    /**
     * 
     * Clone this Statement. The underlying compiled code is reused.
     * <p> 
     * It is not a deep clone: any setVariables state is not cloned. 
     * So, even if this statement has already variables set, 
     *  the clone will be as if {@link #clearParameters()} had been called on it.
     * <p>
     * Parallellism. The resulting PreparedStatement instance and the clone
     *  are safe to be executed by separate threads.
     * <p>
     * A typical use is to create one instance as prototype, and clone it when needed. 
     * @throws XQueryException 
     * 
     */
    public PreparedStatement cloneStatement() throws XQueryException;
    
    /**
     * Trigger compilation of the query (when it was previously delayed).
     * Does nothing when the query is already compiled.
     * WARNING: this method possibly runs for a very long time (main compiler phase).
     * @throws XQueryException  
     */
    public void compileQuery() throws XQueryException;
    /**
     * Tells whether running the query builds new nodes, which affects whether node results can be
     * streamed.
     */
    public boolean createsNewNodes() throws XQueryException;
	/**
	 * Tells whether the compiled expression is a function and not a main query.
	 */
	public boolean isFunction();
     
    /**
     * Execute a query and return an iterator on the results.
     * It is an error if an iterator was previously obtained and it is still open.
     * <p>
     * The default is streaming of node results.
     * @return an iterator on the results
     *  
     * @throws XQueryException 
     *  
     * @see #createsNewNodes()
     */
    public TokenIterator executeQuery() throws XQueryException;

    /**
     * Execute a query with the given option and return an iterator on the results.
     * The iterator is open.
     * @return an open iterator on the results
     * @throws XQueryException  
     * 
     */
    public TokenIterator executeQuery(int option) throws XQueryException;

	
    /**
     * Execute an XQuery Update or scripting expression. If the expression happens to
     * return an iterator of nodes, that iterator is returned.
     *
     * The query runs eagerly. To run lazily use the API execute(int).
     * 
     * @throws XQueryException 
     * 
     * @see #execute(int)
     */
    public TokenIterator execute() throws XQueryException;
    
    /**
     * Execute an update query. It is an error if the query is not an
     * XQuery Update expression or a scripting expresssion.
     * Results, when any, are discarded.
     *
     * The query runs eagerly. To run lazily use the API execute(int).
     * 
     * @see #execute(int)
     * 
     * @throws XQueryException 
     */
	public void executeUpdate() throws XQueryException;

    /**
     * Execute an XQuery Update or scripting expression.
     * 
     * @param options {@link Statement#CREATE_ITERATOR}
     *           
     */
	public TokenIterator execute(int options) throws XQueryException;
    
    /**
     * Static type of an external variable in the richer XQueryType form.
     */
    public XQueryType getXQueryTypeOf(QNameToken varName) throws XQueryException;
    public XQueryType getReturnXQueryType();
     
    /**
     * Return type in XQType form, as opposed to the XQueryType form above.
     */
    public XQType getReturnType();
	
    /** return the external variables of this statement.
        Variables occuring in this query of declared by external functions
        called directly, but not the variables occuring in possible called internal functions.
    * @throws XQueryException  
    *
    * @see Context#getExternalVariableNames()
    */
    public Set<QNameToken> getExternalVariableNames() throws XQueryException;
	/**
	 * With the flag set, lists the external variables as seen from a scripting statement.
	 */
	public Set<QNameToken> getExternalVariableNames(boolean inScriptingStatement)  throws XQueryException;

	/**
	 * The three getTypeOf overloads take the same variable named three ways: as a token, a QName
	 * or a string.
	 */
	public XQType getTypeOf(QNameToken qname) throws XQueryException;
	public XQType getTypeOf(QName qn) throws XQueryException;
	public XQType getTypeOf(String name) throws XQueryException;
	
    /**
     * Whether the current node of this statement has not been bound.
     * 
     * @throws XQueryException
     */
	public boolean hasUnboundCurrentNode() throws XQueryException;
    
    
    /**
     * setBoolean and setCharData asume the arg is a schema fully valid lexical rep of the type,
     *  for a timing advantage.
     */
	public void setBoolean(QNameToken qname, boolean value) throws XQueryException;
	/**
	 * Every setter group has QNameToken, QName and String overloads that bind the same external
	 * variable.
	 */
	public void setBoolean(QName qn, boolean value) throws XQueryException;
	public void setBoolean(String name, boolean value) throws XQueryException;

	public void setCharData(QNameToken qname, String value) throws XQueryException;
	public void setCharData(QName qn, String value) throws XQueryException;
	public void setCharData(String name, String value) throws XQueryException;
	
	public void setDecimal(QNameToken qname, BigDecimal value) throws XQueryException;
	public void setDecimal(QName qn, BigDecimal value) throws XQueryException;
	public void setDecimal(String name, BigDecimal value) throws XQueryException;
	
	public void setDouble(QNameToken qname, double value) throws XQueryException;
	public void setDouble(QName qn, double value) throws XQueryException;
	public void setDouble(String name, double value) throws XQueryException;
	
	/**
	 * The value is given as a double even though the variable is xs:float.
	 */
	public void setFloat(QNameToken qname, double value) throws XQueryException;  // no f or any other suffix
	public void setFloat(QName qn, double value) throws XQueryException;
	public void setFloat(String name, double value) throws XQueryException;
	
	/** setString checks that the argment is a valid lexical representation.
	*/
	public void setString(QNameToken qname, String value) throws XQueryException;
	public void setString(QName qn, String value) throws XQueryException;
	public void setString(String name, String value) throws XQueryException;
	
	public void setURI(QNameToken qname, String uri) throws XQueryException;
    public void setURI(QName qn, String uri) throws XQueryException;
    public void setURI(String name, String uri) throws XQueryException;
    
    /**
     * Only int range is accepted here, so larger integers have to go through setAtomic or
     * setString.
     */
    public void setInteger(QNameToken qname, int value) throws XQueryException;
	public void setInteger(QName qn, int value) throws XQueryException;
	public void setInteger(String name, int value) throws XQueryException;
	
	/**
	 * The date is passed in its lexical string form.
	 */
	public void setDate(QNameToken qname, String value) throws XQueryException;
	public void setDate(QName qn, String value) throws XQueryException;
	public void setDate(String name, String value) throws XQueryException;
	
	/**
	 * Binds any atomic type named by typeName, starting from its lexical string.
	 */
	public void setAtomic(QNameToken qname, QNameToken typeName, String value) throws XQueryException;
	public void setAtomic(QName qn, QNameToken typeName, String value) throws XQueryException;
	public void setAtomic(String name, QNameToken typeName, String value) throws XQueryException;
	public void setAtomic(QNameToken qname, QName qnType, String value) throws XQueryException;
	public void setAtomic(QName qn, QName qnType, String value) throws XQueryException;
	public void setAtomic(String name, QName qnType, String value) throws XQueryException;
	
    /**
     * Sets the context item of the query, given as tokens, a variable value or a DOM node.
     */
    public void setCurrentNode(TokenIterator params) throws XQueryException;
    public void setCurrentNode(OXQCVariableValue values) throws XQueryException;
    public void setCurrentNode(Node n) throws XQueryException;
    
    /**
     * setComplex binds an external variable to a value given as a token source,
     * a token iterator, an input stream, a stream reader or a DOM node.
     */
	public void setComplex(QNameToken qname, TokenSource value) throws XQueryException;
    public void setComplex(QNameToken qname, TokenIterator tokensProducer) throws XQueryException;
    public void setComplex(QNameToken qname, InputStream is) throws XQueryException, IOException;
	public void setComplex(QNameToken qname, XMLStreamReader xsr) throws XQueryException;
	
	public void setComplex(QName qname, TokenSource value) throws XQueryException;
	public void setComplex(QName qname, TokenIterator value) throws XQueryException;
	/**
	 * Only the QName form has an OXQCVariableValue overload.
	 */
	public void setComplex(QName qname, OXQCVariableValue value) throws XQueryException;
	public void setComplex(QName qname, InputStream is) throws XQueryException, IOException;
    public void setComplex(QName qname, XMLStreamReader xsr) throws XQueryException;
	
	public void setComplex(String qname, TokenSource value) throws XQueryException;
    public void setComplex(String qname, TokenIterator tokenIterProducer) throws XQueryException;
	public void setComplex(String qname, InputStream is) throws XQueryException, IOException;
    public void setComplex(QName qname, Node n) throws XQueryException;
    public void setComplex(QNameToken qname, Node n) throws XQueryException;
	public void setComplex(String qname, XMLStreamReader xsr) throws XQueryException;

    /**
     * True while an execution is running.
     */
    public boolean isCurrentlyExecuting();
    
    public RuntimeConstraints getRuntimeConstraints();
    
    
    /**
     * Category of the compiled expression, such as plain query, update or scripting.
     */
    public ExpressionCategory getCategory();
}
