package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityLoader;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A connection used to compile XQuery, XQuery Update and scripting expressions.
 * <p>
 * Example:
 * <pre>
 * Connection conn = ...;
 * XQSEStatement s = conn.prepareXQSEStatement("updating function ...");
 * s.executeUpdate();
 * ...
 * </pre>
 * <p>
 * For the non-XQuery-update and non-scripting variants use {@link PreparedStatement}.
 * <p>
 * XQuery 1.0 expressions can be formulated in XQueryX XML syntax or standard XQuery syntax.
 * The interfaces for converting between these formats are {@link #convertXQueryToXQueryX(OXQEntity)}
 * and {@link #convertXQueryXToXQuery(OXQEntity,java.io.OutputStream,String)}
 * The methods for compiling these formats into a runtime expression that can be executed are
 * {@link #prepareStatement(OXQEntity)} and {@link #prepareStatement(String)} for standard XQuery,
 * and {@link #prepareXQSEStatement(OXQEntity)} and {@link #prepareXQSEStatement(String)} for scripting and XQuery update statements.
 * 
 * @see PreparedStatement
 * @see XQSEStatement
 * @see oracle.xml.xquery.xdbc.util.MaterializedQueryResults
 */
public interface Connection {
    
    /**
     * Each constant below is a feature or option key in URI form. The strings are only
     * identifiers, and no resource needs to exist at these addresses.
     */
    public static final String LANGFEATURE_SCRIPTING_EXTENSION      =
        "http://xmlns.oracle.com/xdk/xquery/langfeature-scripting-extension";
    
    public static final String FEDERATION_MODE                      =
        "http://xmlns.oracle.com/xdk/xquery/federation-mode";
    
    public static final String ENABLE_NON_XDM_UPDATES               =
        "http://xmlns.oracle.com/xdk/xquery/enable-non-xdm-updates";
    
    public static final String XQUF_STREAM_PUT                      =
        "http://xmlns.oracle.com/xdk/xquery/xquf-stream-put";
    
    public static final String PRESERVE_COMPILER_ARTIFACTS          =
        "http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts";

    /**
     * Returns the resolver that entities referenced during compilation are looked up through.
     */
    public OXQEntityResolver getEntityResolver();
    /**
     * Replaces the resolver used by later compilations; statements already prepared are not
     * recompiled.
     */
    public void setEntityResolver(OXQEntityResolver resolver);
    
    /**
     * Compile an XQuery 1.0 expression.
     * @param query the string representation of the XQuery
     * @return see the interface {@link PreparedStatement}.
     * @throws XQueryException 
     */
    public PreparedStatement prepareStatement(String query) throws XQueryException;
    
    /**
     * Compile an XQuery 1.0 expression
     * @param xqueryEntity the XQuery in XQueryX or standard XQuery syntax
     * @return see the interface {@link PreparedStatement}.
     * @throws XQueryException 
     */
    public PreparedStatement prepareStatement(OXQEntity xqueryEntity) throws XQueryException;
    
    /**
     * Compile a scripting and/or XQuery Update expression.
     * <p>
     * 
     * @param query the string representation of the XQuery Script
     * @return see the interface {@link XQSEStatement}.
     * @throws XQueryException 
     */
    public XQSEStatement prepareXQSEStatement(String query) throws XQueryException;

    /**
     * Compile a scripting and/or XQuery Update expression.
     * <p>
     * 
     * @param xqueryEntity the entity holding the XQuery Script
     * @return see the interface {@link XQSEStatement}.
     * @throws XQueryException 
     */
    public XQSEStatement prepareXQSEStatement(OXQEntity xqueryEntity) throws XQueryException;

    /**
     * Return the context of this connection.
     */
    public ConnectionContext getContext();

    /**
     * Converts standard XQuery syntax into XQueryX and returns the XML as a token iterator that
     * the caller reads and closes.
     */
    public TokenIterator convertXQueryToXQueryX(OXQEntity xqueryEntity) throws XQueryException, IOException;
    /**
     * Writes the XQuery text for an XQueryX entity to the stream in the named encoding, so the
     * encoding must be one the platform supports.
     */
    public void convertXQueryXToXQuery(OXQEntity xqueryxEntity, OutputStream os, String encoding) throws XQueryException, IOException;

    /**
     * Creates a resolver factory of the requested class, returned already typed so the caller
     * needs no cast.
     */
    public <T extends OXQEntityResolverFactory> T createEntityResolverFactory(Class<T> clazz) throws XQueryException;
    
    /**
     * Returns the loader for one kind of entity, selected by the integer code.
     */
    public OXQEntityLoader getEntityLoader(int kind);
}
