/*
 * Abstract base for prepared XQuery statements. It holds the connection, the statement context,
 * and a type checker and module builder taken from the connection, plus sets of used and declared
 * external variables and used external functions that subclasses fill in. compile runs a fixed
 * series of abstract phases and creates the execution context partway through, so anything that
 * writes to that context needs compile to have reached that point first. Name and type lookups
 * read the variable sets. The execution entry points throw UnsupportedOperationException here
 * unless a subclass overrides them.
 */
package oracle.xml.xquery.xdbcimpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.compiler.ExternalVariable;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.MainModule;
import oracle.xml.xquery.operators.ModuleBuilder;
import oracle.xml.xquery.operators.Routine;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.Statement;
import oracle.xml.xquery.xdbc.XQType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.XQueryLogger;

public abstract
class AbstractStatement
    implements Statement
{
    protected XDBCConnection m_connection;
    protected TypeChecker    m_typeChecker;
    protected ModuleBuilder  m_builder;
    protected Context        m_context;

    protected boolean m_hadErrors;
    /**
     * Child of m_context, created by compile after type checking and null before that.
     * setAuditEvent, setTimezone, setDefaultCollectionURI, setTimeout, setUpdateMode and
     * createAtomic all dereference it, so compile must run first.
     */
    protected Context m_execution_context;
    
    /**
     * External variables the query body uses. getExternalVariables(),
     * getExternalVariableNames(false) and getTypeOf search this set.
     */
    protected Set<ExternalVariable>      m_usedExternalVariables;
    protected Set<ForLetVariable>        m_usedGlobalVariables;
    /**
     * External functions the query calls. checkExternalFunctionsArebound requires each one to be
     * bound, and a null set skips that check.
     */
    protected Set<Routine>               m_usedExternalFunctions;
    /**
     * Every declared external variable, used or not. getExternalVariableNames(true) and
     * getXQueryTypeOf read this set.
     */
    protected Set<ExternalVariable>      m_allExternalVariables;

    // properties of the query body expression:
    ExpressionCategory m_category;
    XQueryType     m_returnType;    
    boolean        m_isFunction;
    boolean        m_createsNewNodes;
    
    protected 
    AbstractStatement (Connection connection, Context context) 
    {
        // The cast means only XDBCConnection is accepted; any other Connection implementation
        // fails here with ClassCastException.
        m_connection    = (XDBCConnection) connection;
        boolean fedMode = m_connection.isFederationMode();
        // Taking the type checker from the connection applies its pessimistic-type-checking and
        // federation settings, and the builder gets the same federation flag.
        m_typeChecker   = m_connection.getTypeChecker(); 
        m_builder       = new ModuleBuilder (fedMode, m_typeChecker);
        m_context       = context;
        m_hadErrors     = false;
    }


    public void
    setAuditEvent (AuditEvent ae)
    {
        m_execution_context.setAuditEvent (ae);
    }

    public void
    setTimezone (TimeZone tz)
        throws XQueryException
    {
        m_execution_context.setTimeZone (tz);
    }

    
    public void
    setDefaultCollectionURI (String newDefaultCollectionURI)
        throws XQueryException
    {
        // Only an absolute URI reaches the execution context. A relative one throws
        // UNEXPECTED_RELATIVE_URI carrying the rejected value.
        if (!AnyURI.isAbsolute(newDefaultCollectionURI)) 
        {
            throw XQuerySystemException
                    .UNEXPECTED_RELATIVE_URI
                    .create(newDefaultCollectionURI);               
        }

        m_execution_context.setDefaultCollectionURI(newDefaultCollectionURI);
    }

    
    /**
     * Not supported by this statement type.
     */
    
    public TokenIterator
    executeQuery (String xquery)
        throws XQueryException
    {
        throw new UnsupportedOperationException();
    }
 
    public String
    getQueryPlan()
        throws XQueryException
    {
        throw new UnsupportedOperationException();
    }
    
    public final Context
    getContext()
    {
        return m_context;
    }

    
    /**
     * Used to find out if the previous prepare() had errors.
     *
     * @return  true if the previous prepare() had errors
     */ 
    
    public final boolean
    hadErrors()
    {
        return m_hadErrors;
    }


    public void
    setLogger (XQueryLogger l)
    {
        m_context.setLogger (l);
    }

    
    public void
    setDebugListener(DebugListener listener)
    {
        // The statement context must be in debugger mode, which XDBCConnection sets from its
        // debug-mode property. Otherwise IllegalStateException is thrown and no listener is
        // installed.
        if (!m_context.isDebuggerMode())
        {
            throw new IllegalStateException(
                "Statement should've been compiled with XDBCAttributes.DEBUG feature");
        }

        m_context.setDebugListener(listener);
    }
    

    public final void
    terminate()
    {
        // Delegates to the subclass terminate with a user-termination error, so both overloads
        // stop the query the same way.
        terminate(XQuerySystemException.RT_USER_TERMINATED.create());
    }
    
    
    /**
     * Stops the executing query with an exception.
     * 
     * @param e - exception that triggered the termination.
     */
    public abstract void
    terminate (XQueryException e);
    
    
    /**
     * Gets used AND declared external variables...
     */
    
    public Set<QNameToken>
    getExternalVariableNames()
        throws XQueryException
    {
        return getExternalVariableNames (false);
    }

    
    /**
     * ...or just all declared external variables.
     * Filters out the internal ones.
     */
   
    public Set<QNameToken>
    getExternalVariableNames (boolean returnAll)
        throws XQueryException
    {
        // In compile-only mode this throws QUERY_NOT_EXECUTABLE before any variable set is read.
        checkProcessingMode();        
        Set<QNameToken> ret = new HashSet<QNameToken>();
        Set<ExternalVariable> s = getExternalVariables (returnAll);
        for (ExternalVariable v: s) {
            QNameToken qnt = v.getName();
            // Names equal to CompilerConstants.DOT_VAR are dropped, so callers only see the other
            // names.
            if (!isInternal(qnt)) {
                ret.add (qnt);
            }
        }
        return ret;
    }
    
    
    protected Set<ExternalVariable>
    getExternalVariables (boolean all)
        throws XQueryException
    {
        if (!all) {
            return m_usedExternalVariables;
        }
        return m_allExternalVariables;
    }

    private final boolean
    isInternal (QNameToken qname)
    {
        return CompilerConstants.DOT_VAR.equals (qname);
    }
    
    public Set<ExternalVariable>
    getExternalVariables()
        throws XQueryException
    {
        return m_usedExternalVariables;
    }


    public XQType
    getTypeOf (QNameToken qname)
        throws XQueryException
    {
        // Linear search by QName over the used variables only. A declared but unused variable, or
        // a null set, ends in STATIC_VAR_NAME_NOT_FOUND. A match is wrapped in XQTypeImpl for the
        // public XQType API.
        if (m_usedExternalVariables != null) {
            for (ExternalVariable ev: m_usedExternalVariables) {
                QNameToken evQName = ev.getName();
                if (evQName.equals (qname)) {
                    XQueryType xt = m_typeChecker.returnType (ev);
                    return new XQTypeImpl (xt);
                }
            }
        }      
        throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create
                        (qname.canonicalString());
    }
    

    public XQueryType
    getXQueryTypeOf (QNameToken qname)
        throws XQueryException
    {
        // Same search as getTypeOf(QNameToken), but over all declared variables, and it returns
        // the raw XQueryType.
        if (m_allExternalVariables != null) {
            for (ExternalVariable ev: m_allExternalVariables) {
                QNameToken evQName = ev.getName();
                if (evQName.equals (qname)) {
                    return m_typeChecker.returnType (ev); 
                }
            }
        }      
        throw XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND.create
                        (qname.canonicalString());
    }    
    
    
    public XQType
    getTypeOf (QName qname)
        throws XQueryException
    {
        // The statement's token factory converts the name so the lookup compares QNameToken with
        // QNameToken.
        QNameToken qnt = m_context.getTokenFactory().createQName (qname);
        return getTypeOf (qnt);
    }
    
    
    public XQType
    getTypeOf (String qname)
        throws XQueryException
    {
        QNameToken qnt = m_context.getTokenFactory().createQName (qname);
        return getTypeOf (qnt);
    }    
    
    
    protected boolean
    prepare (OXQEntity es)
        throws XQueryException
    {
        compile (es);
        return !m_hadErrors;
    }

    
    /**
     * Template method
     * Compile query steps
     */
    
    public final boolean
    compile (OXQEntity es)
        throws XQueryException
    {        
        // parse
        MainModule mm = parse (es);
        // Parsing is the only phase followed by an early error check. The later phases all run,
        // and the result reflects m_hadErrors after the last phase reached.
        if (m_hadErrors) {
            return false;
        }

        // normalize
        normalize (mm);

        // static checker
        semanticCheck (mm);

        // type checker
        typeCheck (mm);

        // create the execution context

        m_execution_context = new Context (m_context);

        // compile-only processing mode stops here
        if (m_context.getProcessingMode() == 2) {
            return !m_hadErrors;
        }

        // Optimization runs before extractInfo, so extraction sees the optimized module, and both
        // run before instruction and code generation.
        optimize (mm);

        extractInfo (mm);

        instructionGen (mm);

        codeGen (mm);

        return !m_hadErrors;
    }

    
    protected abstract MainModule parse (OXQEntity es)
        throws XQueryException;
    
    protected abstract void normalize (MainModule mm)
        throws XQueryException;
    
    protected abstract void semanticCheck (MainModule mm)
        throws XQueryException;

    protected abstract void typeCheck (MainModule mm)
        throws XQueryException;

    protected abstract void instructionGen (MainModule mm)
        throws XQueryException;
    
    protected abstract void optimize (MainModule mm)
        throws XQueryException;
    
    protected abstract void extractInfo (MainModule mm)
        throws XQueryException;
    
    protected abstract void codeGen (MainModule mm)
        throws XQueryException;
    

    protected void
    checkEverythingIsBound()
        throws XQueryException
    {
        checkExternalVariablesAreBound();
        checkExternalFunctionsArebound();
    }

    
    protected abstract void
    checkExternalVariablesAreBound()
        throws XQueryException;

    
    protected void
    checkExternalFunctionsArebound()
        throws XQueryException
    {
        if (m_usedExternalFunctions == null) {
            return;
        }
        
        for (Routine fd: m_usedExternalFunctions) {
            
            // Each used routine's implementation details are cast to
            // ExternalImplementationDetails. The first unbound one throws UNBOUND_EXT_FUNC with
            // its source location, its canonical name and an empty third argument.
            Object impl = fd.getImplementationDetails();
            ExternalImplementationDetails eid = (ExternalImplementationDetails)impl;
            if (eid.isBound()) {
                continue;
            }
            throw XQueryStaticException.UNBOUND_EXT_FUNC.create
                    (fd.getSourceLocation(), fd.getName().canonicalString(), "");
        }
    }


    protected void
    setTimeout (int ms, XQueryException e)
        throws XQueryException
    {
        // The factory ties the timeout to the execution context's query terminator and to the
        // exception to raise. A null factory leaves the context unchanged.
        TimeoutFactory tf = TimeoutFactory.newInstance 
                (ms, m_execution_context.getQueryTerminator(), e);
        if (tf != null) {
            m_execution_context.setTimeout (tf);
        }
    }

        
    public Context
    getExecutionContext()
    {
        return m_execution_context;
    }

    
    protected void
    checkProcessingMode()
        throws XQueryException
    {
        // Mode 2 is the compile-only mode that compile stops early for. Operations that need an
        // executable query call this first.
        if (m_context.getProcessingMode() == 2) {
            throw XQuerySystemException.QUERY_NOT_EXECUTABLE.create();
        }
    }

    
    public final TokenIterator
    execute (int ms)
        throws XQueryException
    {
        // After rejecting compile-only statements, this passes RT_USER_TIMEOUT_TERMINATED as the
        // exception raised when ms expires. The two-argument execute throws
        // UnsupportedOperationException here unless it is overridden.
        checkProcessingMode();
        return execute (ms, XQuerySystemException.RT_USER_TIMEOUT_TERMINATED);    
    }

    
    /**
     * Template method
     * Execute the query and return an iterator over the result.
     */
    
    public TokenIterator
    execute (int ms, XQueryException xe)
        throws XQueryException
    {
        throw new UnsupportedOperationException();
    }

    
    
    public TokenIterator
    execute()
        throws XQueryException
    {
        throw new UnsupportedOperationException();
    }


    protected Token
    createAtomic (QNameToken qn, QNameToken type, String value)
        throws XQueryException
    {
        XQueryException e = null;
        AtomicToken ret = null;
        try {
            ret = m_execution_context.getSimpleXMLValidator (m_context)
                    .validate (value, type, BasicTokenFactory.INSTANCE);
        } catch (XQueryException _e) {
            e = _e;
        }
        // ret stays null whenever validate throws, so any caught exception, as well as a null
        // result, becomes BAD_VAR_ASSIGN_TYPE_CAST. The error names the value, the type and the
        // variable, with the original exception as cause.
        if (ret == null || (e != null && e.equals(XQueryDynamicException.BAD_CAST_OR_CTOR_VAL))) {
            throw XQueryTypeException
                    .BAD_VAR_ASSIGN_TYPE_CAST
                    .create(e, value, type.canonicalString(), qn.canonicalString());
        }
        return ret;
    }
    

    public void
    executeUpdate()
        throws XQueryException
    {
        // The result must be empty. The iterator is opened only to test for a first item, any item
        // raises IllegalStateException, and close runs in finally either way.
        TokenIterator it = execute();
        it.open();
        try {
            if (it.hasNext()) {
                throw new IllegalStateException();
            }
        } finally {
            it.close();
        }
    }

    
    protected boolean
    hasUnboundCurrentNodeImpl (Collection<? extends Variable> vars)
        throws XQueryException
    {
        checkProcessingMode();

        // Returns true at the first variable named DOT_VAR. An empty collection gives false.
        for (Variable ev : vars) {
            QNameToken qname = ev.getName();
            if (CompilerConstants.DOT_VAR.equals(qname)) {
                return true;
            }
        }

        return false;
    }    

    
    public void
    setUpdateMode (int mode)
        throws XQException
    {
            // Only mode 2 enables updates; every other value disables them.
            m_execution_context.setEnableUpdates( 
                (mode == 2) );
    }

    
    protected TokenFactory
    getTokenFactory()
    {
        return m_context.getTokenFactory();
    }


    public final XDBCConnection
    getConnection() 
    {
        return m_connection;
    }

    
    public abstract ExpressionCategory
    getCategory();

}
