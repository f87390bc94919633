/*
 * Builds a connection from optional Properties. Flags such as import sharing, pessimistic type
 * checking, federation mode and debug mode are read once, in the constructor, into final fields
 * and into a ConnectionContext. Every statement and module context is created as a child of that
 * ConnectionContext. The prepare methods get a statement context from createStatementContext,
 * which either reuses one shared module loader or builds a new one per statement, then sets the
 * base URI and query language from the entity. The class also creates resolver factories, converts
 * between XQuery and XQueryX, and provides one lazily created daemon Timer.
 */
package oracle.xml.xquery.xdbcimpl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Timer;

import oracle.xml.xquery.OXQCompositeResolverFactory;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.OXQFileResolverFactory;
import oracle.xml.xquery.OXQHttpResolverFactory;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.compiler.parser.XQueryGenerator;
import oracle.xml.xquery.compiler.parser.XQueryXGenerator;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.resolvers.XQueryEntityResolverTools;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.schema.SchemaLoader;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.util.MediaType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.ConnectionContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.XQSEStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCCompositeResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCContextEntityLoader;
import oracle.xml.xquery.xqjimpl.OXQCDataFactory;
import oracle.xml.xquery.xqjimpl.OXQCEntityLoader;
import oracle.xml.xquery.xqjimpl.OXQCFileResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCHttpResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCJavaResolverFactory;
import oracle.xml.xquery.xqjimpl.OXQCStaticContext;

public final
class XDBCConnection
    implements Connection
{
    /**
     * Created lazily by getTimer and shared by every connection in the class loader.
     */
    private static Timer TIMER;
    
    private final boolean              m_importSharing;
    private final boolean              m_optimisticTypeChecking;
    private final boolean              m_federationMode;
    private final boolean              m_preserveCompilerArtifacts;
    private final OXQCContextEntityLoader  m_connectionEntityLoader;
    private final OXQCEntityLoader         m_sharedStatementEntityLoader;
    private final ConnectionContext    m_context;

    
    /**
     * Default ctor.
     */
    
    public
    XDBCConnection()
        throws XQueryException
    {
        this (null, null);
    }

    
    public
    XDBCConnection(Properties properties) 
        throws XQueryException 
    {
        this(null, properties);
    }


    public
    XDBCConnection (Context c, Properties p) 
        throws XQueryException 
    {
        // A null context falls back to Context.staticContext, which is why the two shorter
        // constructors, which pass null, root connections there.
        if (c == null) {
            c = Context.staticContext;
        }
        
        // With null Properties every fetched flag is false, so type checking is optimistic unless
        // pessimistic-type-checking is set to true.
        m_importSharing = fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/import-sharing");
        m_optimisticTypeChecking = !fetchBoolean(p,
                "http://xmlns.oracle.com/xdk/xquery/pessimistic-type-checking");
        m_federationMode = fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/federation-mode");
        m_preserveCompilerArtifacts = fetchBoolean(p,
                "http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts");
        
        // The ConnectionContext needs the module loader, and the module loader needs the schema
        // loader, so the schema loader is pointed back at the ConnectionContext only after that
        // context exists.
        SchemaLoader sl         = new SchemaLoader();
        LibraryModuleLoader lml = createModuleLoader (sl);
        
        ConnectionContext conContext = new ConnectionContext(this, c, lml);
        sl.setResolverProvider(conContext);
        
        // Debug mode is a connection-wide setting.
        
        boolean dm = fetchBoolean (p, "http://xmlns.oracle.com/xdk/xquery/debug-mode");
        
        conContext.setDebuggerMode(dm);
        conContext.setUseExternalStorage(
            fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/use-external-storage"));

        boolean isScripting =
            fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/langfeature-scripting-extension");

        if (isScripting) {
            conContext.setLanguageProfile(LanguageProfile.SCRIPTING_EXTENSION);
        }

        Boolean domPassThrough = fetchBooleanIfExists(p, "http://xmlns.oracle.com/xdk/xquery/dom-pass-through");

        // Applied only when the property is present, so an absent property keeps the
        // ConnectionContext's own setting, while an explicit "false" turns it off.
        if (domPassThrough != null) {
            conContext.setDomPassthrough(domPassThrough);
        }

        conContext.setFederationMode(m_federationMode);

        // Federation mode also forces X_PRESERVE_FULL construction and PRESERVE_NO_INHERIT
        // copy-namespaces on the connection context.
        if (m_federationMode) {
            conContext.setConstructionMode(ConstructionMode.X_PRESERVE_FULL);
            conContext.setCopyNamespacesMode(CopyNamespacesMode.PRESERVE_NO_INHERIT);
        }

        conContext.setEnableNonXDMUpdates(
            fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/enable-non-xdm-updates"));
        
        conContext.setRelaxXQUFChecks(
            fetchBoolean(p, "http://xmlns.oracle.com/xdk/xquery/xquf-stream-put"));
        
        OXQCContextEntityLoader cel = new OXQCContextEntityLoader (conContext);
        OXQCEntityLoader scel = null;
 
        // With import sharing, a second schema and module loader pair is built once here,
        // resolving through the connection context, and every statement context later uses it.
        // Without it the shared loader stays null and getEntityLoader(2) throws.
        if (m_importSharing) {
            SchemaLoader scl = new SchemaLoader();
            scl.setResolverProvider(conContext);
            LibraryModuleLoader slml = createModuleLoader (scl);
            scel = new OXQCEntityLoader (slml);
        } 
        
        m_connectionEntityLoader      = cel; 
        m_sharedStatementEntityLoader = scel;
        m_context                     = conContext;
    }

    
    // API

    
    public void
    setEntityResolver (OXQEntityResolver er)
    {
        m_context.setEntityResolver(er);
    }
    
    
    public OXQEntityResolver
    getEntityResolver()
    {
        return m_context.getEntityResolver();
    }

    
    public ConnectionContext
    getContext()
    {
        return m_context;        
    }

    
    /**
     * Inherits all public variables, options and knobs from connection 
     */
        
    public PreparedStatement
    prepareStatement (String query) 
        throws XQueryException 
    {
        return prepareStatement (new OXQEntity (query));
    }

    
    /**
     * Inherits all public variables, options and knobs from connection 
     */
        
    public PreparedStatement
    prepareStatement (OXQEntity es) 
        throws XQueryException 
    {
        Context sc = createStatementContext (es, null);        
        return prepareStatement (es, sc);
    }    

    
    /**
     * Inherits all public variables, options and knobs from context 
     */
        
    public PreparedStatement
    prepareStatement (OXQEntity es, Context sc) 
        throws XQueryException 
    {
        XQueryPreparedStatementImpl xdbcstatement =  
            new XQueryPreparedStatementImpl (this, sc, es);

        PreparedStatement ret;
        
        // When the prepared statement reports isUVM, it is wrapped in an XQSEStatementImpl, so
        // callers may get either type behind PreparedStatement.
        if (xdbcstatement.isUVM()) {
            XQSEStatementImpl xsi = new XQSEStatementImpl (xdbcstatement);
            ret = xsi;
        }
        else {
            ret = xdbcstatement;
        }
        
        return ret;
    }    

    
    /**
     * Inherits all public variables, options and knobs from connection 
     */
    
    public XQSEStatement
    prepareXQSEStatement (String query)
        throws XQueryException
    {
        return prepareXQSEStatement (new OXQEntity (query));
    }    
    
    
    /**
     * Inherits all public variables, options and knobs from connection 
     */
        
    public XQSEStatement
    prepareXQSEStatement (OXQEntity es) 
        throws XQueryException 
    {
        Context sc = createStatementContext (es, null);        
        return prepareXQSEStatement (es, sc);
    }    

    
    /**
     * Inherits all public variables, options and knobs from context 
     */
        
    public XQSEStatementImpl
    prepareXQSEStatement (OXQEntity es, Context sc) 
        throws XQueryException 
    {
        XQSEStatementImpl xqse =  new XQSEStatementImpl (this, sc, es);
        return xqse;
    }    

    
    /*
     * Creation of the statement context.
     */
    
    public Context
    createStatementContext (OXQEntity es, OXQCStaticContext sc)
        throws XQueryException
    {
        Context statementContext;
        
        // With sharing, all statements load through one module loader. Otherwise each statement
        // gets a fresh loader pair whose schema loader resolves through the new statement context,
        // which is linked once that context exists.
        if (m_importSharing) {
            statementContext = new Context (m_context, false, 
                            m_sharedStatementEntityLoader.getModuleLoader());
        } 
        else {
            SchemaLoader scl        = new SchemaLoader();
            LibraryModuleLoader lml = createModuleLoader(scl);
            statementContext        = new Context (m_context, false, lml);
            scl.setResolverProvider (statementContext);
        }
        
        // The static context is applied first and the entity's base URI and language afterwards,
        // so non-null values from the entity win.
        if (sc != null) {
            sc.applyToContext(statementContext);
        }
        
        setBaseURIEntity (statementContext, es, null);
        setLanguage (statementContext, es);
        return statementContext;
    }       
    
    
    private void
    setBaseURIEntity (
            Context     c,
            OXQEntity   es,
            String      baseURI) 
        throws XQueryException
    {
        // An explicit baseURI wins; otherwise the entity's system id is used. When both are null,
        // this method sets nothing.
        if (baseURI == null && es != null) {
            baseURI = XQueryEntityResolverTools.getSystemId (es);
        }
        
        if (baseURI != null) {
            c.setBaseURIEntity (new AnyURI (baseURI));
        }
    }

    
    private void
    setLanguage (Context c, OXQEntity es)
        throws XQueryException
    {
        if (es != null) {
            // Each step may yield null (no custom media type, or no base type), and the language
            // is set only when the whole chain resolves.
            MediaType mt = MediaType.Custom.getMediaType(es);
            if (mt != null) {
                MediaType.Base mtb = mt.getBaseType();
                if (mtb != null) {
                    String lang = mtb.getXQJLanguageType();
                    c.setQueryLanguageTypeAndVersion(lang);
                }
            }
        }    
    }
        
    
    public Context
    createModuleContext (
            OXQEntity                e, 
            OXQCStaticContext        sc,
            String                   baseURI,
            LibraryModuleLoader      lml) 
        throws XQueryException
    {
        // Unlike createStatementContext, the caller supplies the module loader, and a given
        // baseURI overrides the entity's system id.
        Context newc = new Context (m_context, false, lml);
        
        if (sc != null) {
            sc.applyToContext(newc);
        }
        
        setBaseURIEntity (newc, e, baseURI);
        setLanguage (newc, e);
        return newc;
    }    

    
    private LibraryModuleLoader
    createModuleLoader(SchemaLoader sl)
    {
        return new LibraryModuleLoader(this, sl, m_federationMode);
    }

    
    public TokenIterator
    convertXQueryToXQueryX (OXQEntity es)
        throws XQueryException, IOException
    {
        // A null entity skips base URI and language setup, so the conversion context carries only
        // connection settings plus the loader that createStatementContext picks.
        Context sc = createStatementContext (null, null);
        return XQueryXGenerator.convertXQueryToXQueryX (es, sc);
    }


    public void
    convertXQueryXToXQuery (
            OXQEntity    es, 
            OutputStream output,
            String       outputEncoding) 
        throws XQueryException, IOException
    {
        Context sc = new Context (m_context, true);
        
        // The XQueryX entity is read as an XML document into tokens, which the generator writes
        // out as XQuery text in outputEncoding.
        TokenIterator tokens = Doc.createDocumentIterator (
                            es, 
                            null,
                            sc, 
                            m_context, 
                            BasicTokenFactory.INSTANCE, 
                            null,
                            false).getIterator();

        XQueryGenerator xqueryGenerator = XQueryGenerator.getInstance();
        
        xqueryGenerator.convertXQueryXToXQuery (
                tokens, 
                sc, 
                output, 
                outputEncoding);
    }    

    
    public OXQCEntityLoader
    getEntityLoader(int scope)
    {
        // Scope 1 returns the connection-wide loader. Scope 2 needs import sharing and otherwise
        // throws IllegalStateException. Any other value, e.g. 3, throws IllegalArgumentException
        // "Invalid entity loader scope: 3".
        switch (scope) {
            case 1:
                return m_connectionEntityLoader;
            
            case 2:
                if (m_sharedStatementEntityLoader == null) {
                    String err = "Not available. Use connection property: " + 
                                 "http://xmlns.oracle.com/xdk/xquery/import-sharing";
                    throw new IllegalStateException (err);
                } 
                else {
                    return m_sharedStatementEntityLoader;
                }
        }
        String err = "Invalid entity loader scope: " + String.valueOf(scope);
        throw new IllegalArgumentException (err);
    }

    
    public <T extends OXQEntityResolverFactory>
    T createEntityResolverFactory(Class<T> factoryClass) 
        throws XQueryException
    {
        return createEntityResolverFactory (factoryClass, null);
    }

    
    public <T extends OXQEntityResolverFactory>
    T createEntityResolverFactory (
            final Class<T> clazz, 
            OXQCDataFactory fct)
        throws XQueryException
    {
        if (clazz == null) {
            throw new NullPointerException();
        }

        Object o;
        
        // Classes are compared with ==, so only these four classes are accepted; a subclass or any
        // other class throws IllegalArgumentException carrying its name.
        if (clazz == OXQCompositeResolverFactory.class) {
            o = new OXQCCompositeResolverFactory();
        } 
        else if (clazz == OXQFileResolverFactory.class) {
            o = new OXQCFileResolverFactory();
        } 
        else if (clazz == OXQHttpResolverFactory.class) {
            o = new OXQCHttpResolverFactory();
        } 
        else if (clazz == OXQJavaResolverFactory.class) {
            // The Java resolver factory needs a data factory. Without one, it builds one from this
            // connection, and a failure there is rethrown unchecked as IllegalStateException.
            if (fct == null) {
                try {
                    fct = new OXQCDataFactory (this);
                }
                catch (XQueryException xqe) {
                    throw new IllegalStateException(xqe);
                }
            }
            
            o = new OXQCJavaResolverFactory(fct);
        } 
        else {
            throw new IllegalArgumentException (clazz.getName());
        }

        return clazz.cast (o);
    }

    
    // other
    
    
    public TypeChecker
    getTypeChecker()
    {
        // Configured with this connection's optimistic and federation flags. The AbstractStatement
        // constructor calls this once per statement.
        return TypeCheckerImpl.createInstance(m_optimisticTypeChecking, 
                                              m_federationMode);
    }
    
    
    public boolean
    isFederationMode()
    {
        return m_federationMode;
    }

    
    public boolean
    presereCompilerArtifacts()
    {
        return m_preserveCompilerArtifacts;
    }

    
    // connection utils

    
    private static boolean
    fetchBoolean(Properties p, String name)
    {
        // Boolean.valueOf ignores case and treats null as false, so "TRUE" gives true, while
        // "yes", a missing property or null Properties give false.
        return (p != null && Boolean.valueOf(p.getProperty(name)));
    }


    private static Boolean
    fetchBooleanIfExists(Properties p, String name)
    {
        // Returns null rather than false when the property is absent, so callers can tell an unset
        // property from an explicit "false".
        String s = (p == null) ? null : p.getProperty(name);
        return (s != null) ? Boolean.valueOf(s) : null;
    }


    public static synchronized Timer
    getTimer()
    {
        // synchronized makes the check-then-create atomic, so concurrent callers share one Timer.
        // It is a daemon, so pending timeouts do not keep the JVM alive.
        if (TIMER == null) {
            TIMER = new Timer("XQuery engine timer", true);
        }
        return TIMER;
    }

    
    
}
