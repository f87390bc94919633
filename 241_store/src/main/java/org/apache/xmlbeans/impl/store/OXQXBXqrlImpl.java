/*
 * Compiles XPath and XQuery expressions into prepared statements on one shared engine connection,
 * then runs them against the node under an XmlBeans cursor. A path result is consumed by
 * XqrlPathEngine: each result token that carries a store position is added to the cursor's
 * selection, and the rest of that item's tokens are skipped. A query result is split by
 * SegmentedIterator into top-level items, and loadTokenStream turns each item into store content
 * through a load context. External functions called from a query are sent to a reflective
 * evaluator, which loads a Java class by name, wraps each argument as XML and converts the return
 * value back into tokens. The MappedXQueryTypes helpers map between Java classes, integer type
 * codes and XQuery type names, and cast or bind simple values.
 */
package org.apache.xmlbeans.impl.store;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.OXQFunctionContext;
import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.BasicMaterializedTokenStream;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.SimpleListIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;
import oracle.xml.xquery.xdbcimpl.AbstractStatement;
import oracle.xml.xquery.xqjimpl.OXQCImmutableDynamicContext;
import oracle.xml.xquery.xqjimpl.OXQCImmutableStaticContext;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.XmlRuntimeException;

/**
 * XPath and XQuery support for XmlBeans backed by the Oracle XQuery engine.
 */
public final class OXQXBXqrlImpl
{
// ============================================================================================
// Compilation API
// ============================================================================================
    public static Path compilePath(String pathExpr, String annotation, Boolean original)
        throws XmlException
    {
        // The path is prepared right away, so syntax errors and non-selection paths fail here. The
        // Boolean is unboxed by the constructor, so a null value throws NullPointerException.
        return new CompiledPath(pathExpr, annotation, original);
    }

    public static Query compileQuery(String queryExpr, String annotation, Boolean original)
        throws XmlException
    {
        // The third argument is the media type given to the engine with the expression text; paths
        // use the XPath media type instead.
        return new CompiledQuery(queryExpr, annotation, "application/xquery", original);
    }
 
// ============================================================================================
// Instance Classes
// ============================================================================================
    private static class CompiledPath extends Path
    {
        /**
         * A path is a CompiledQuery prepared as XPath; all execution goes through this statement.
         */
        private CompiledQuery _query;

        CompiledPath(String expr, String annotation, boolean original)
            throws XmlException
        {
            super(expr);
            _query = new CompiledQuery(expr, annotation, "application/vnd.oracle.xml.xpath", original);
            // A path is rejected when its statement builds new nodes or its return type fails the
            // selection test. Either way an unchecked XmlRuntimeException is thrown, not the
            // declared XmlException.
            if ( !_query.isValidSelection() ) {
                XmlError err = XmlError.forMessage("XPath expression invalid, not a selection: " + expr);
                throw new XmlRuntimeException(err);
            }
        }

        PathEngine execute(Cur c, XmlOptions options)
        {
            // Each call runs a fresh execution over the cursor's current node, and the engine
            // opens the returned iterator at once.
            return new XqrlPathEngine(_query.exec(c, options));
        }
    }

    /**
     * Walks a path result stream one item per next call and records each store-backed item in the
     * cursor's selection.
     */
    private static class XqrlPathEngine implements Path.PathEngine
    {
        /**
         * Set to null by release, which makes any later release call a no-op.
         */
        private TokenIterator       _ti;
        /**
         * -1 until the first next call. From then on it holds the locale's versionAll value, so
         * edits to the document between calls can be detected.
         */
        private long                _version = -1;

        XqrlPathEngine(TokenIterator ti)
        {
            _ti = ti;
            // Opened here so that next can read without a separate open step; engine exceptions
            // become unchecked.
            try { _ti.open(); } 
            catch (XQueryException e) { throw new RuntimeException(e.getMessage(), e); }
        }

        public void release()
        {
            if (_ti != null)
            {
                try { _ti.close(); }
                catch (XQueryException e) { throw new RuntimeException(e.getMessage(), e); }
                _ti = null;
            }
        }

        /**
         * Returns null at the end of the stream; engine exceptions are rethrown unchecked.
         */
        private Token nextToken()
        {
            try { return _ti.next(); }
            catch (XQueryException e) { throw new RuntimeException(e.getMessage(), e); }
        }

        /**
         * Returns false at the end of the stream, and also for an item that was skipped without
         * being added to the selection. Items of any kind not listed in the switch throw
         * IllegalStateException.
         */
        public boolean next(Cur cur)
        {
            // For example, the first call sees -1 and records versionAll, say 7. If the document
            // is edited before the next call, versionAll is no longer 7 and the call throws.
            if (_version != -1 && _version != cur._locale._versionAll)
                throw new ConcurrentModificationException("Document changed while selecting");

            _version = cur._locale._versionAll;
            
            assert (_ti != null);
            Token token;
            if ( (token = nextToken()) == null )
                return false;
            
            assert _version == cur._locale._versionAll;

            boolean ret  = false;

            // All three token types carry an xobj and a position. The cursor is pushed, moved
            // there, added to the selection and popped, so the caller's own position is unchanged.
            if (token instanceof OXQXBTokenImpl.NodeXobjOXQXBTokenImpl)
            {
                OXQXBTokenImpl.NodeXobjOXQXBTokenImpl t = (OXQXBTokenImpl.NodeXobjOXQXBTokenImpl)token;
                ret = true;
                cur.push();        cur.moveTo(t.getXobj(), t.getPos());        cur.addToSelection();        cur.pop();
            }
            else if (token instanceof OXQXBTokenImpl.TextXobjOXQXBTokenImpl)
            {
                OXQXBTokenImpl.TextXobjOXQXBTokenImpl t = (OXQXBTokenImpl.TextXobjOXQXBTokenImpl)token;
                ret = true;
                cur.push();        cur.moveTo(t.getXobj(), t.getPos());        cur.addToSelection();        cur.pop();
            }
            else if (token instanceof OXQXBTokenImpl)
            {
                OXQXBTokenImpl t = (OXQXBTokenImpl)token;
                ret = true;
                cur.push();        cur.moveTo(t.getXobj(), t.getPos());        cur.addToSelection();        cur.pop();
            }
            
            // Once an item is selected, the rest of its tokens must be consumed so the next call
            // starts at the following item. The first five kinds are consumed as a single token.
            switch (token.getKind())
            {
                case 4097:
                case 4098:
                case 4099:
                case 4100:
                case 4101:
                    break;
                
                // skip to the end of the attribute
                case 20481:
                    Token ti1;
                    // Discards tokens up to and including the attribute end of kind 8193. If the
                    // stream ends first, it throws.
                    for (;;)
                    {
                        if ((ti1 = nextToken()) == null)
                            throw new IllegalStateException("Bad token stream");
                        if (ti1.getKind() == 8193)
                            break;
                    }
                    break;

                case 20482:
                    while (nextToken().getKind() != 8194);
                    break;

                // skip to the matching end element
                case 20483:
                    // Nesting counter for begin and end element tokens. For <a><b/></a>: begin a
                    // gives 1 (already counted), begin b gives 2, end b gives 1, end a gives 0,
                    // and the loop stops.
                    int level = 1;
                    while (level > 0)
                    {
                        if ((token = nextToken()) == null)
                            break;
                        
                        int k = token.getKind();
                        if (k == 20483)
                            level++;
                        else if (k == 8195)
                            level--;
                    }
                    // A stream that ends before the counter returns to 0 means an unclosed
                    // element.
                    if (level != 0)
                        throw new IllegalStateException("Bad token stream");
                    break;

                default:
                    throw new IllegalStateException("Illegal path " + token);
            }
            
            // True only when one of the three store-backed token types was seen.
            return ret;
        }
    }

    /**
     * Holds one prepared statement and three flags, set while preparing, that tell exec what to
     * bind before each run.
     */
    private static class CompiledQuery extends Query
    {
        /**
         * The annotation with its leading '$' signs removed. It stays null when the annotation is
         * null or empty after stripping.
         */
        private String                  _currentNodeVar;
        private PreparedStatement       _preparedStatement;
        private boolean                 _bindInput;
        private boolean                 _bindCurrentNode;
        private boolean                 _bindExternalVars;
        
        // Shared connection used to prepare all statements
        private static final Connection _conn;

        static {
            try {
                Connection conn = DriverManager.getConnection();
                // The resolver is set before any statement is prepared, so external function
                // lookups from every statement reach XQueryExternalFunctions.
                conn.setEntityResolver(XQueryExternalFunctionsResolver.INSTANCE);
                _conn = conn;
            }
            catch (XQueryException e)
            {
                throw new XmlRuntimeException("XQuery exception: " + e.getMessage(), e);
            }
        }

        CompiledQuery(String expr, String annotation, String encoding, boolean original)
            throws XmlException
        {
            assert (expr != null);

            // For example, "$$cur" becomes "cur". A lone "$" becomes empty, so no variable is
            // recorded.
            while (annotation != null && annotation.length() > 0 && annotation.charAt(0) == '$')
                annotation = annotation.substring(1);

            if (annotation != null && annotation.length() > 0)
                _currentNodeVar = annotation;

            try 
            {
                // An XQueryException becomes an unchecked XmlRuntimeException whose XmlError holds
                // the engine's line and column. Any other failure becomes a checked XmlException.
                prepare(expr, encoding, original);
            }
            catch (XQueryException e)
            {
                XmlError err = 
                    XmlError.forLocation(
                        "Expression compilation error: " + e.getMessage() + " for: " + expr, XmlError.SEVERITY_ERROR, 
                        "xpathxquery",
                        e.getSourceLocation().line(), e.getSourceLocation().column(), -1);

                throw new XmlRuntimeException("XQuery exception: " + e.getMessage() + " for expression: "
                    + expr, e, err);
            }
            catch (Exception e)
            {
                throw new XmlException(e.getMessage() + " Expression: " + expr, e);
            }
        }

        boolean isValidSelection()
        {
            try {
                // A statement that constructs nodes cannot be a selection, whatever its return
                // type.
                if (_preparedStatement.createsNewNodes())
                    return false;
                
                XQueryType rt = _preparedStatement.getReturnType();
                // Selection is allowed only when the declared return type is a subtype of the
                // engine type with code 3.
                if (rt.isSubtypeOf(3))
                    return true;
                else
                    return false;
            }
            catch (XQueryException e)
            {
                throw new RuntimeException(e);
            }
        }

        XmlObject[] objectExecute(Cur context, XmlOptions opts)
        {
            try {
                // Each top-level result item is loaded as its own XmlObject, using the context
                // locale's schema type loader.
                return OXQXBXqrlImpl.executeQueryToXmlObjects(exec(context, opts), context._locale, opts);
            }
            catch (XQueryException e) { throw new XmlRuntimeException(e); }
        }

        /**
         * Unlike objectExecute, this loads every result segment into one load context, so all
         * items end up in a single document, in order, and the returned cursor is on that
         * document.
         */
        XmlCursor cursorExecute(Cur context, XmlOptions opts)
        {
            try {
                SegmentedIterator segIter = new SegmentedIterator(exec(context, opts));
    
                List<XmlObject> results = new ArrayList<>();
                Locale locale = Locale.getLocale(context._locale._schemaTypeLoader, opts);
                Cur curResult;
    
                // enter is matched by exit in the nested finally, so exit runs even when closing
                // the iterator throws.
                locale.enter();
    
                Locale.LoadContext upd = new Cur.CurLoadContext(locale,opts);
                try
                {
                    while (segIter.nextSegment())
                    {
                        OXQXBXqrlImpl.loadTokenStream(upd,segIter);
                    }
                    // finish is called only after the last segment has been loaded.
                    curResult = upd.finish();
                    Locale.associateSourceName(curResult, opts);
                    // Type the loaded document automatically, without an entity resolver
                    Locale.autoTypeDocument(curResult, null, opts);
                    
                    XmlCursor xc = new Cursor(curResult);
                    return xc;
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
                finally
                {
                    try { segIter.closeSegmentedIterator(); }
                    finally { locale.exit(); }
                }
            }
            catch (XQueryException e) { throw new XmlRuntimeException(e); }
        }

        /**
         * Builds an engine QName from a plain string; used both to test and to bind the
         * current-node variable.
         */
        private QNameToken createQNameToken ( String name )
        {
            return BasicTokenFactory.INSTANCE.createQName(name);
        }

        /**
         * Runs a clone of the prepared statement, so the bindings set below go on the clone. The
         * returned iterator is not opened here; XqrlPathEngine and SegmentedIterator open it.
         */
        TokenIterator exec(Cur ctx, XmlOptions options)
        {
            try
            {
                PreparedStatement ps = _preparedStatement.cloneStatement();
                Context context = ((AbstractStatement)ps).getExecutionContext();

                //
                // Token stream over the current node
                TokenSource ti = OXQXBDataSourceImpl.createDataSource(context.getDataSourceIdManager(), ctx);
                TokenIterator tsi = ti.getTokenIterator();

                if (_bindInput)
                {
                    QNameToken qname = createQNameToken(_currentNodeVar);
                    ps.setComplex(qname, tsi);
                }

                if (_bindCurrentNode)
                    ps.setCurrentNode(tsi);

                // Each map key is used as a variable name and its value must be an XmlObject. A
                // value of another type fails the cast, and the catch below turns that into
                // XmlRuntimeException.
                if (_bindExternalVars && options != null)
                {
                    Map m = (Map)options.get("XQUERY_VARIABLE_MAP");
                    if (m != null)
                    {
                        for (Iterator si = m.keySet().iterator(); si.hasNext();)
                        {
                            String key = (String)si.next();
                            XmlObject xo = (XmlObject)m.get(key);
                            ti = OXQXBDataSourceImpl.createDataSource(context.getDataSourceIdManager(), xo);
                            tsi = ti.getTokenIterator();
                            ps.setComplex(key, tsi);
                        }
                    }
                }

                tsi = ps.execute();
                return tsi;
            }
            catch (Exception e) { throw new XmlRuntimeException(e.getMessage(), e);}
        }

        /**
         * Prepares the expression on the shared connection and sets the binding flags from the
         * statement's external variables and its use of the current node.
         */
        void prepare(String expr, String ns, boolean original)
            throws Exception
        {
            PreparedStatement ps = _conn.prepareStatement(new OXQEntity(expr, ns));

            Set extVarNames = ps.getExternalVariableNames();

            if ( _currentNodeVar != null && extVarNames.contains(createQNameToken(_currentNodeVar)) )
                _bindInput = true;

            // Set when the expression uses the context item without binding it, so exec provides
            // the context node for it.
            if ( ps.hasUnboundCurrentNode() )
                _bindCurrentNode = true;

            // For example, with external variables {cur, x} and annotation "cur", the input is
            // bound and 2 > 1 enables the map. With {cur} alone, the map is not used. With no
            // annotation and {x}, 0 is false and 1 > 0, so the map is used.
            _bindExternalVars = (_bindInput && (extVarNames.size() > 1)) || (!_bindInput && extVarNames.size() > 0);
            
            _preparedStatement = ps;
        }
    }

    //
    // Resolves external functions to the reflective evaluator below.
    //
    private static class XQueryExternalFunctionsResolver extends OXQEntityResolver
    {
        /**
         * One stateless instance is registered on the shared connection.
         */
        private static final XQueryExternalFunctionsResolver INSTANCE =
            new XQueryExternalFunctionsResolver();

        public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator elem,
                                       OXQEntityResolverRequestOptions opts)
            throws XQException, IOException
        {
            // Only external functions are answered, always with the same evaluator class; every
            // other entity kind gets null.
            if (kind == OXQEntityKind.EXTERNAL_FUNCTION)
            {
                return new OXQEntity(XQueryExternalFunctions.class);
            }
            else
            {
                return null;
            }
        }
    }

    //
    // Evaluates external functions by calling a Java method through reflection.
    //
    private static class XQueryExternalFunctions extends OXQFunctionEvaluator
    {
        /**
         * Set by the latest evaluate call and read by fetchNext and deinit.
         */
        TokenIterator _resultIterator;
        Object _resultList;
        int _listSz;
        /**
         * Loop index over the list result; _listSz holds the length read from the returned list.
         */
        int _listItem;

        // The function's local name has the form packageName.className.methodName[n];
        // trailing digits are stripped before the lookup.

        public XQSequence evaluate(OXQFunctionContext oxqContext, XQSequence[] args)
            throws XQException
        {
            // The static context is used to convert the result back into a sequence, and the
            // dynamic context provides the data source id manager for every token source built
            // here.
            OXQFunctionMetaData meta = oxqContext.getMetaData();
            Context staticCtx = ((OXQCImmutableStaticContext) (Object) oxqContext.getStaticContext()).getContext();
            Context dynCtx = ((OXQCImmutableDynamicContext) (Object) oxqContext.getDynamicContext()).getContext();

            Class jc  = null;
            Object o  = null;
            Object r  = null;

            // For example, "pkg.Util.find2" becomes "pkg.Util.find", which splits into the class
            // "pkg.Util" and the method "find". A name with no '.' makes substring(0, -1) throw
            // StringIndexOutOfBoundsException, which none of the catches handles.
            String baseFn = meta.getName().getLocalPart().replaceFirst("[0-9]+$", "");
            int n = baseFn.lastIndexOf('.');
            String packageAndClass = baseFn.substring(0, n);
            String fnName = baseFn.substring(n + 1);

            // The context class loader is used both for the target class and for the XML wrapper
            // class.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

            try
            {
                // No polymorphism.  We just look for the method with name fnName matching with -
                //  args - number of parameters, object parameters only
                jc = classLoader.loadClass(packageAndClass);

                // A new instance is created for every call, so the class needs an accessible
                // no-argument constructor. The finally block disposes this instance.
                o = (Object)jc.newInstance();

                // The method must be public and declare exactly as many parameters as there are
                // arguments, each of type Object.
                int pcount = args.length; Class[] ps = new Class[pcount];
                for (int ii = 0; ii < pcount; ps[ii++] = Object.class);

                Method method  = jc.getMethod(fnName, ps);

                Object[] xlArgs = new Object[pcount];
        
                for (int ii = 0; ii < pcount; ii++)
                {
                    //
                    // Convert the XQS to token iterator
                    //
                    TokenIterator tokIter = OXQCUtils.convert(args[ii]);

                    // Each argument is loaded into a new document with the context type loader
                    // before it is wrapped.
                    XmlCursor xc = loadTokenStream(tokIter).newCursor();

                    // Wrap each argument through XMLRuntime.XML.createXML
                    //
                    Class xmlClass = Class.forName("XMLRuntime.XML", true, classLoader);
                    Class[] mp = new Class[1];  mp[0] = XmlCursor.class;
                    Method createXML = xmlClass.getMethod("createXML", mp);
                    Object[] createArgs = new Object[1];  createArgs[0] = xc;
                    // The wrapper is built by a static createXML(XmlCursor) method; the cursor is
                    // disposed only after this call returns.
                    xlArgs[ii] = createXML.invoke(null, createArgs);

                    xc.dispose();
                }

                r = method.invoke(o, xlArgs);

                //
                // Convert the result to a token iterator depending on its runtime class
                //
                try
                {
                    // The result is dispatched on its exact class name, so a subclass of either
                    // wrapper falls through to JavaObjectIterator. A null result throws here, and
                    // the catch wraps the exception with the function name.
                    if (r.getClass().getName().compareTo("XMLRuntime.XML") == 0)
                    {
                        // For a single wrapper, its cursor gives the XmlObject to stream; the
                        // cursor is disposed before the data source is created.
                        XmlCursor xc = (XmlCursor)r.getClass().getMethod("cursor").invoke(r);
                        XmlObject xo = xc.getObject();
                        xc.dispose();

                        TokenSource tokenSource =
                            OXQXBDataSourceImpl.createDataSource(dynCtx.getDataSourceIdManager(), xo);
                        _resultIterator = tokenSource.getTokenIterator();
                    }
                    else if (r.getClass().getName().compareTo("XMLRuntime.XMLList") == 0)
                    {
                        XmlCursor xc;
                        _resultList = r;
                        // length is read reflectively and unboxed from Integer.
                        _listSz = (Integer)(r.getClass()).getMethod("length").invoke(r);

                        Class[] mp = new Class[1];  mp[0] = int.class;
                        // Every item of the list is returned, in order: the tokens of each item are
                        // copied into one buffer that the result iterator reads.
                        TokenBuffer items = new TokenBuffer();
                        for (_listItem = 0; _listItem < _listSz; _listItem++)
                        {
                            Object jpdassign =
                                (r.getClass()).getMethod("getXMLFromAnnotation", mp).invoke(r, new Integer(_listItem));

                            xc = (XmlCursor)jpdassign.getClass().getMethod("cursor").invoke(jpdassign);

                            TokenSource tokenSource =
                                OXQXBDataSourceImpl.createDataSource(dynCtx.getDataSourceIdManager(), xc);

                            // Each item's iterator is opened, drained into the buffer and closed
                            // before its cursor is disposed.
                            TokenIterator itemIterator = tokenSource.getTokenIterator();
                            itemIterator.open();
                            for (Token t = itemIterator.next(); t != null; t = itemIterator.next())
                                items.add(t.materialize());
                            itemIterator.close();

                            xc.dispose();
                        }
                        // The buffered tokens become one materialized stream, which is the result
                        // iterator.
                        _resultIterator = new BasicMaterializedTokenStream().init(null, items, 0, true, false).createIterator();
                    }
                    else
                    {
                        // Any other return value is mapped by its Java type.
                        _resultIterator = JavaObjectIterator.create(dynCtx, r, r.getClass());
                    }
                }
                catch (Throwable t) { throw new RuntimeException ("Error executing function: " + fnName, t); }

                // The token result is turned back into a sequence for the engine. fetchNext also
                // reads _resultIterator.
                return OXQCUtils.convert(_resultIterator, staticCtx);
            }
            catch (XQueryException e) { throw new RuntimeException(e.getMessage(), e); }
            catch (ClassNotFoundException e) { throw new RuntimeException(e.getMessage(), e); }
            catch (InstantiationException e) { throw new RuntimeException(e.getMessage(), e); }
            catch (IllegalAccessException e) { throw new RuntimeException(e.getMessage(), e); }
            catch (NoSuchMethodException e) { throw new RuntimeException(e.getMessage(), e); }
            catch (InvocationTargetException e) { throw new RuntimeException(e.getMessage(), e); }
            finally
            {
                //
                // Free up resources
                if (jc != null && o != null)
                {
                    // Whenever an instance was created, it must have a public no-argument dispose
                    // method. An exception thrown here, in finally, replaces any exception from
                    // the call itself.
                    try {jc.getMethod("dispose", (Class[])null).invoke(o, (Object[])null);}
                    catch (Exception e) { throw new RuntimeException(e.getMessage(), e);}
                }
            }
        }

        protected void deinit() throws XQueryException
        {
            // Closes only the iterator from the latest evaluate call.
            if (_resultIterator != null)
                _resultIterator.close();
        }

        /**
         * Returns null before any evaluate call, which ends the stream at once.
         */
        protected Token fetchNext() throws XQueryException
        {
            if (_resultIterator == null)
                return null;
            else
                return _resultIterator.next();
        }
    }

    /**
     * Utility class to wrap java type objects
     */
    private static final class JavaObjectIterator
    {
        /**
         * An XmlObject is streamed directly. A mapped simple type is cast to its code's boxed
         * class and wrapped as a one-item list. An unmapped class gives an empty list. castSimple
         * throws for codes it has no case for.
         */
        public static TokenIterator create(Context context, Object jo, Class jc)
                throws Exception
        {
            int type = MappedXQueryTypes.getType(jc);

            // Special handling of XmlObject
            if (type == MappedXQueryTypes.ELEMENT)
            {
                TokenSource dataSource = OXQXBDataSourceImpl.createDataSource(
                    context.getDataSourceIdManager(), (XmlObject)jo);
                return dataSource.getTokenIterator();
            }
            List<Object> content = new ArrayList<>();
            if (type != MappedXQueryTypes.UNKNOWN_TYPE)
            {
                content.add(MappedXQueryTypes.castSimple(jo, type));
            }

            return new SimpleListIterator(context, content);
        }
    }
    
    /**
     * Checked exception thrown by the cast and bind helpers below.
     */
    public static class XQueryRuntimeException extends Exception
    {
      private static final long serialVersionUID = 1L;

    public XQueryRuntimeException(String msg)
        {
            super(msg);
        }

        public XQueryRuntimeException(String msg, Throwable t)
        {
            super(msg, t);
        }
    }
    
    /**
     * Checked exception for constant and parameter problems. Line and column stay -1 until
     * setPositionInfo is called.
     */
    public static class XQueryCompileException extends Exception
    {
      private static final long serialVersionUID = 1L;
  
    /**
     * Codes passed as errorCode; parseConstant uses WRONG_CONSTANT_ERROR.
     */
    public static int XQUERY_PARSE_ERROR = 1;
        public static int SCHEMA_PARSE_ERROR = 2;
        public static int UNSUPPORTED_TYPE_ERROR = 3;
        public static int INVALID_FUNCTION_ERROR = 4;
        public static int PARAM_LIST_ERROR = 5;
        public static int WRONG_CONSTANT_ERROR = 6;
        public static int XQUERY_PARAM_ERROR = 7;
        public static int XQUERY_TYPE_MISMATCH = 8;

        int _lineNumber = -1;
        int _colNumber = -1;
        int _errorCode;
        String _errorToken;
        String _info;

        public XQueryCompileException(int errorCode, Throwable t)
        {
            super(t);
            _errorCode = errorCode;
        }

        public XQueryCompileException(int errorCode)
        {
            _errorCode = errorCode;
        }

        public XQueryCompileException(int errorCode, String info)
        {
            this(errorCode);
            _info = info;
        }

        public void setPositionInfo(int line, int col)
        {
            _lineNumber = line;
            _colNumber = col;
        }

        public int getLineNumber()
        {
            return _lineNumber;
        }
        
        public int getColNumber()
        {
            return _colNumber;
        }
        
        public int getErrorCode()
        {
            return _errorCode;
        }
        
        public String getErrorToken()
        {
            return _errorToken;
        }
    }

    public static class PrimitiveTypeUtil
    {
        /**
         * Zero or false for each of the eight primitive types, boxed.
         */
        static HashMap primitiveDefaults = new HashMap();

        static {
            primitiveDefaults.put(boolean.class, Boolean.FALSE);
            primitiveDefaults.put(int.class, new Integer(0));
            primitiveDefaults.put(long.class, new Long(0));
            primitiveDefaults.put(byte.class, new Byte((byte)0));
            primitiveDefaults.put(short.class, new Short((short)0));
            primitiveDefaults.put(char.class, new Character((char)0));
            primitiveDefaults.put(float.class, new Float((float)0.0));
            primitiveDefaults.put(double.class, new Double((double)0.0));
        }

        public static Object getPrimitiveDefault(Class jc)
        {
            // Wrapper and reference classes return null. void is primitive but has no entry, so it
            // also returns null.
            if (!jc.isPrimitive())
                return null;

            return primitiveDefaults.get(jc);
        }
    }

    /**
     * Ordered list of XmlObjects. Its implementation is loaded by name, and MappedXQueryTypes maps
     * it to the element sequence type.
     */
    public interface XmlObjectList
    {
        public void add(XmlObject xo);

        public void addAll(XmlObjectList xo);

        public void addAll(XmlObject[] xo);

        public void clear();

        public XmlObject get(int n);

        public boolean isEmpty();

        public Iterator iterator();

        public int size();

        public XmlObject[] toArray();

        public static final class Factory
        {
            /**
             * Loaded when Factory is initialized. If the class cannot be loaded, the initializer
             * throws IllegalStateException with the cause attached.
             */
            private static final Class CLASS;
            static
            {
                try
                {
                    CLASS = Class.forName("com.bea.wli.variables.XmlObjectListImpl");
                }
                catch (Throwable e)
                {
                    IllegalStateException e1 = new IllegalStateException("Cannot load XmlObjectListImpl.");
                    e1.initCause(e);
                    throw e1;
                }
            }

            /**
             * Each call reflectively creates a new empty list, so the class needs an accessible
             * no-argument constructor.
             */
            public static XmlObjectList newInstance()
            {
                try
                {
                    return (XmlObjectList) CLASS.newInstance();
                }
                catch (InstantiationException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Creates a new list and adds the contents of the given one through addAll.
             */
            public static XmlObjectList newInstance(XmlObjectList xol)
            {
                try
                {
                    XmlObjectList newXol = (XmlObjectList) CLASS.newInstance();
                    newXol.addAll(xol);
                    return newXol;
                }
                catch (InstantiationException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
            }

            /**
             * Creates a new list and adds the array's elements through addAll.
             */
            public static XmlObjectList newInstance(XmlObject[] array)
            {
                try
                {
                    XmlObjectList xol = (XmlObjectList) CLASS.newInstance();
                    xol.addAll(array);
                    return xol;
                }
                catch (InstantiationException e)
                {
                    throw new RuntimeException(e);
                }
                catch (IllegalAccessException e)
                {
                    throw new RuntimeException(e);
                }
            }
        }
    }

        /**
     * An internal utility class that is used to map Java types to XQuery types
     */
    private static final class MappedXQueryTypes
    {
        public static final HashMap PRIMITIVE_TYPES = new HashMap();
        public static final HashMap JAVA_TYPES;
        public static final HashMap MAPPED_TYPES;

        /**
         * Returned by getType for classes that map to no code; JavaObjectIterator turns this into
         * an empty result.
         */
        public static final int UNKNOWN_TYPE = -1;
        public static final int BOOLEAN_TYPE = 1;
        public static final int INTEGER_TYPE = 2;
        public static final int FLOAT_TYPE = 3;
        public static final int STRING_TYPE = 4;
        public static final int ELEMENT = 5;
        public static final int ELEMENT_SEQUENCE = 6;
        public static final int BYTE_TYPE = 7;
        public static final int DOUBLE_TYPE = 8;
        public static final int LONG_TYPE = 9;
        public static final int SHORT_TYPE = 10;

        static {
            PRIMITIVE_TYPES.put(new Integer(BOOLEAN_TYPE), boolean.class);
            PRIMITIVE_TYPES.put(new Integer(INTEGER_TYPE), int.class);
            PRIMITIVE_TYPES.put(new Integer(FLOAT_TYPE), float.class);
            PRIMITIVE_TYPES.put(new Integer(BYTE_TYPE), byte.class);
            PRIMITIVE_TYPES.put(new Integer(DOUBLE_TYPE), double.class);
            PRIMITIVE_TYPES.put(new Integer(LONG_TYPE), long.class);
            PRIMITIVE_TYPES.put(new Integer(SHORT_TYPE), short.class);

            JAVA_TYPES = new HashMap();
            JAVA_TYPES.put(new Integer(BOOLEAN_TYPE), Boolean.class);
            JAVA_TYPES.put(new Integer(INTEGER_TYPE), Integer.class);
            JAVA_TYPES.put(new Integer(FLOAT_TYPE), Float.class);
            JAVA_TYPES.put(new Integer(STRING_TYPE), String.class);
            JAVA_TYPES.put(new Integer(ELEMENT), XmlObject.class);
            JAVA_TYPES.put(new Integer(ELEMENT_SEQUENCE), XmlObjectList.class);
            JAVA_TYPES.put(new Integer(BYTE_TYPE), Byte.class);
            JAVA_TYPES.put(new Integer(DOUBLE_TYPE), Double.class);
            JAVA_TYPES.put(new Integer(LONG_TYPE), Long.class);
            JAVA_TYPES.put(new Integer(SHORT_TYPE), Short.class);

            MAPPED_TYPES = new HashMap();
            MAPPED_TYPES.put(Boolean.class, new Integer(BOOLEAN_TYPE));
            MAPPED_TYPES.put(Integer.class, new Integer(INTEGER_TYPE));
            MAPPED_TYPES.put(Float.class, new Integer(FLOAT_TYPE));
            MAPPED_TYPES.put(String.class, new Integer(STRING_TYPE));
            MAPPED_TYPES.put(Byte.class, new Integer(BYTE_TYPE));
            MAPPED_TYPES.put(Double.class, new Integer(DOUBLE_TYPE));
            MAPPED_TYPES.put(Long.class, new Integer(LONG_TYPE));
            MAPPED_TYPES.put(Short.class, new Integer(SHORT_TYPE));

            MAPPED_TYPES.put(boolean.class, new Integer(BOOLEAN_TYPE));
            MAPPED_TYPES.put(int.class, new Integer(INTEGER_TYPE));
            MAPPED_TYPES.put(float.class, new Integer(FLOAT_TYPE));
            MAPPED_TYPES.put(byte.class, new Integer(BYTE_TYPE));
            MAPPED_TYPES.put(double.class, new Integer(DOUBLE_TYPE));
            MAPPED_TYPES.put(long.class, new Integer(LONG_TYPE));
            MAPPED_TYPES.put(short.class, new Integer(SHORT_TYPE));

            MAPPED_TYPES.put(XmlObject.class, new Integer(ELEMENT));
            MAPPED_TYPES.put(XmlObjectList.class, new Integer(ELEMENT_SEQUENCE));
        }

        /**
         * Returns the code of the first MAPPED_TYPES key the class can be assigned to. Any
         * subclass of XmlObject therefore gives ELEMENT. For a class matching more than one key,
         * the result depends on the HashMap's iteration order.
         */
        public static int getType(Class jc)
        {
            for ( Iterator i = MAPPED_TYPES.keySet().iterator(); i.hasNext(); )
            {
                Class c = (Class) i.next();
                if (c.isAssignableFrom(jc))
                    return ((Integer)MAPPED_TYPES.get(c)).intValue();
            }
            return UNKNOWN_TYPE;
        }

        public static Class getType(int i)
        {
            // Returns the reference class for a code, or null for an unknown code.
            return (Class) JAVA_TYPES.get(new Integer(i));
        }

        public static Class getPrimitiveJavaType(int i)
        {
            // Returns null for STRING_TYPE, ELEMENT and ELEMENT_SEQUENCE, which have no primitive
            // form.
            return (Class) PRIMITIVE_TYPES.get(new Integer(i));
        }

        public static String getXQueryTypeName(int i)
        {
            // Returns the XQuery type name for a code, for example "xs:int" for INTEGER_TYPE, or
            // null for an unknown code.
            return (String) XQUERY_TYPE_NAMES.get(new Integer(i));
        }

        public static int getType(XQueryType xqt)
        {
            // An engine type with no entry makes get return null, and unboxing that null throws
            // NullPointerException.
            int t = ((Integer)XQUERY_TYPE_TYPES.get(xqt)).intValue();
            return t;
        }

        public static boolean isXMLType(int i)
        {
            if (i == ELEMENT || i == ELEMENT_SEQUENCE)
                return true;
            else
                return false;
        }

        /**
         * Converts a Number or String to the boxed class of the target code and throws
         * XQueryRuntimeException otherwise. Examples: ("42", INTEGER_TYPE) gives 42; (3.9 as
         * Double, INTEGER_TYPE) gives 3 by truncation; ("abc", INTEGER_TYPE) fails parsing and
         * throws; (300, BYTE_TYPE) gives 44, since byteValue keeps the low 8 bits (300 - 256).
         */
        public static Object castSimple(Object o, int targetType)
            throws XQueryRuntimeException
        {
            switch (targetType)
            {
                case BOOLEAN_TYPE:
                {
                    if (o instanceof Boolean)
                        return o;

                    // Boolean.valueOf gives true only for "true" in any letter case; "yes" gives
                    // false.
                    if (o instanceof String)
                        return Boolean.valueOf((String)o);

                    break;
                }
                case STRING_TYPE:
                {
                    // null stays null
                    return (o == null) ? null : o.toString();
                }

                // All the integer types
                case BYTE_TYPE:
                case INTEGER_TYPE:
                case LONG_TYPE:
                case SHORT_TYPE:
                {
                    // A Number is narrowed with the matching xxxValue call, which can wrap around
                    // or truncate.
                    if (o instanceof Number)
                    {
                        Number n = (Number)o;
                        switch (targetType)
                        {
                            case BYTE_TYPE: return new Byte(n.byteValue());
                            case INTEGER_TYPE: return new Integer(n.intValue());
                            case LONG_TYPE: return new Long(n.longValue());
                            case SHORT_TYPE: return new Short(n.shortValue());
                            default: assert (false);
                        }
                    }

                    // A parse failure is swallowed here and reaches the final throw through the
                    // break.
                    if (o instanceof String)
                    {
                        try
                        {
                            switch (targetType)
                            {
                                case BYTE_TYPE: return Byte.valueOf((String)o);
                                case INTEGER_TYPE: return Integer.valueOf((String)o);
                                case LONG_TYPE: return Long.valueOf((String)o);
                                case SHORT_TYPE: return Short.valueOf((String)o);
                                default: assert (false);
                            }
                        }
                        catch ( NumberFormatException ex) { /* fall through */ }
                    }

                    break;
                }
                case FLOAT_TYPE:
                case DOUBLE_TYPE:
                {
                    // Any Number is accepted; converting a double to float can lose precision or
                    // become infinite.
                    if (o instanceof Number)
                    {
                        Number n = (Number)o;
                        switch (targetType)
                        {
                            case FLOAT_TYPE: return new Float(n.floatValue());
                            case DOUBLE_TYPE: return new Double(n.doubleValue());
                            default: assert (false);
                        }
                    }

                    if (o instanceof String)
                    {
                        try
                        {
                            switch (targetType)
                            {
                                case FLOAT_TYPE: return Float.valueOf((String)o);
                                case DOUBLE_TYPE: return Double.valueOf((String)o);
                                default: assert (false);
                            }
                        }
                        catch ( NumberFormatException ex) { /* fall through */ }
                    }
                    break;
                }
            }

            throw new XQueryRuntimeException("Error casting simple type");
        }

        /**
         * Only boolean, int, float and string constants are parsed. Other codes, including byte,
         * long and unknown ones, reach the final throw. For example, "1.5" with INTEGER_TYPE
         * throws WRONG_CONSTANT_ERROR.
         */
        public static Object parseConstant(int t, String s)
            throws XQueryCompileException
        {
            Class jc = (Class) JAVA_TYPES.get(new Integer(t));
            if (jc == XmlObject.class || jc == XmlObjectList.class)
                throw new XQueryCompileException(XQueryCompileException.WRONG_CONSTANT_ERROR);

            switch (t)
            {
                case BOOLEAN_TYPE:
                    return Boolean.valueOf(s);

                case INTEGER_TYPE:
                    try {  return Integer.valueOf(s); }
                    catch (NumberFormatException e) { throw new XQueryCompileException(XQueryCompileException.WRONG_CONSTANT_ERROR);}

                case FLOAT_TYPE:
                    try { return Float.valueOf(s); }
                    catch (NumberFormatException e) { throw new XQueryCompileException(XQueryCompileException.WRONG_CONSTANT_ERROR); }

                case STRING_TYPE:
                    return s;
            }
            throw new XQueryCompileException(XQueryCompileException.WRONG_CONSTANT_ERROR);
        }

        /**
         * Binds a default value by code: zero or false for primitive codes, "" for strings, and
         * empty content for the element codes. Any other code throws.
         */
        public static void bindDefault(PreparedStatement ps, String paramName, int targetType)
            throws XQueryRuntimeException
        {
            Object o = null;

            Class jc = (Class) PRIMITIVE_TYPES.get(new Integer(targetType));
            if (jc != null)
            {
                o = PrimitiveTypeUtil.getPrimitiveDefault(jc);
            }
            else
            {
                switch (targetType)
                {
                case STRING_TYPE:
                    o = "";
                }
            }

            QNameToken qname = BasicTokenFactory.INSTANCE.createQName(paramName);
            if (o != null)
            {
                // For example, INTEGER_TYPE gives Integer 0, which bindVariable maps back to
                // INTEGER_TYPE and binds with setInteger.
                bindVariable(ps, qname, o);
            }
            else if (targetType == ELEMENT ||  targetType == ELEMENT_SEQUENCE)
            {
                // Bind the variable to empty content
                try
                {
                    // The element variable is bound to a zero-length input stream.
                    ps.setComplex(qname, new ByteArrayInputStream(new byte[0]));
                }
                catch (Exception e)
                {
                    throw new XQueryRuntimeException("Error binding param - " + paramName, e);
                }
            }
            else
            {
                throw new XQueryRuntimeException("Invalid type to bind to object");
            }
        }

        public static void bindVariable(PreparedStatement ps, QNameToken qname, Object val)
            throws XQueryRuntimeException
        {
            // The code comes from the value's runtime class; a null value throws
            // NullPointerException here.
            int t = MappedXQueryTypes.getType(val.getClass());
            if (t == MappedXQueryTypes.UNKNOWN_TYPE)
                throw new XQueryRuntimeException("Invalid type to bind to object");

            try
            {
                // Bind the value
                switch (t)
                {
                    case BOOLEAN_TYPE:
                        Boolean b = (Boolean) val;
                        ps.setBoolean(qname, b.booleanValue());
                        break;

                    case INTEGER_TYPE:
                        // Cast to Number, so the value is bound through intValue.
                        Number i = (Number) val;
                        ps.setInteger(qname, i.intValue());
                        break;

                    case FLOAT_TYPE:
                        Number f = (Number) val;
                        ps.setFloat(qname, f.floatValue());
                        break;

                    case STRING_TYPE:
                        String s = (String) val;
                        ps.setString(qname, s);
                        break;
                }
            }
            catch (Exception e)
            {
                throw new XQueryRuntimeException("Error binding variable - " + qname, e);
            }
        }

    /**
     * XQUERY_TYPE_NAMES maps codes to XQuery type names for getXQueryTypeName. XQUERY_TYPE_TYPES
     * maps engine types to codes for getType(XQueryType).
     */
    public static final HashMap XQUERY_TYPE_NAMES = new HashMap();
        public static final HashMap XQUERY_TYPE_TYPES = new HashMap();

    static {
        XQUERY_TYPE_NAMES.put(new Integer(BOOLEAN_TYPE), "xs:boolean");
        XQUERY_TYPE_NAMES.put(new Integer(INTEGER_TYPE), "xs:int");
        XQUERY_TYPE_NAMES.put(new Integer(FLOAT_TYPE), "xs:float");
        XQUERY_TYPE_NAMES.put(new Integer(STRING_TYPE), "xs:string");
        XQUERY_TYPE_NAMES.put(new Integer(ELEMENT), "element");
        XQUERY_TYPE_NAMES.put(new Integer(ELEMENT_SEQUENCE), "element*");
            XQUERY_TYPE_NAMES.put(new Integer(BYTE_TYPE), "xs:byte");
            XQUERY_TYPE_NAMES.put(new Integer(DOUBLE_TYPE), "xs:double");
            XQUERY_TYPE_NAMES.put(new Integer(LONG_TYPE), "xs:long");
            XQUERY_TYPE_NAMES.put(new Integer(SHORT_TYPE), "xs:short");

            XQUERY_TYPE_TYPES.put(XQueryType.BOOLEAN, new Integer(BOOLEAN_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.INT, new Integer(INTEGER_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.FLOAT, new Integer(FLOAT_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.STRING, new Integer(STRING_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.NODE, new Integer(ELEMENT));
            XQUERY_TYPE_TYPES.put(XQueryType.NODE_STAR, new Integer(ELEMENT_SEQUENCE));
            XQUERY_TYPE_TYPES.put(XQueryType.BYTE, new Integer(BYTE_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.DOUBLE, new Integer(DOUBLE_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.LONG, new Integer(LONG_TYPE));
            XQUERY_TYPE_TYPES.put(XQueryType.SHORT, new Integer(SHORT_TYPE));
        }

    }    
    
    /**
     * Loads the stream into a new document under the context type loader and returns its
     * XmlObject. The cursor is released once the object has been taken.
     */
    private static XmlObject loadTokenStream(TokenSource tsrc) throws XQueryException {
      Cur c = loadTokenStream(Locale.getLocale(XmlBeans.getContextTypeLoader(), null), tsrc, null);
      XmlObject xo = c.getObject();
      c.release();
      return xo;    
    }
    
    /**
     * Builds the document through a new load context, then names it and types it from the options.
     * An XmlException is rethrown unchecked.
     */
    private static Cur loadTokenStream(Locale locale, TokenSource tsrc, XmlOptions options) throws XQueryException  {
      Locale.LoadContext upd = new Cur.CurLoadContext(locale,options);
      try {
        loadTokenStream(upd,tsrc);
        Cur curResult = upd.finish();
        Locale.associateSourceName(curResult, options);
        // Type the loaded document automatically, without an entity resolver
        Locale.autoTypeDocument(curResult, null, options);
          return curResult;
      }
      catch (org.apache.xmlbeans.XmlException e) { throw new XmlRuntimeException (e.getMessage(), e); }
    }

    /**
     * Replays tokens as load-context calls. Attribute values are collected between the begin and
     * end attribute tokens and emitted with a single attr call. context is set by a begin element
     * and cleared by any end element, so a loose atomic token becomes text only when no element
     * has begun since the last end element.
     */
    private static void loadTokenStream(Locale.LoadContext upd, TokenSource tsrc) throws XQueryException {
      tsrc.open();
      Token item;
      BeginAttributeToken attr = null;
      StringBuilder attrBuf = null;
      // true while directly inside a started element
      boolean context = false;

      while ((item = tsrc.next()) != null)
      {
        short kind = item.getKind();
        switch (kind)
        {
          // untyped value inside an attribute
          case 1025 :
              assert(attr != null && attrBuf != null);
              // Untyped atoms in one attribute are joined with spaces, so "a" then "b" gives "a
              // b".
              addAttr(attrBuf, ((UntypedAtomicToken) item).getStringValue());
              break;
          case 4097 :
              upd.comment(((CommentToken) item).getStringContent().getStringValue());
              break;
          case 4098 :
              addNamespace(upd, (NamespaceToken)item, kind);
              break;
          case 4099 :
              PIToken pi = (PIToken)item;
              upd.procInst(pi.getQName().getName(), pi.getStringContent().getStringValue());
              break;
          case 4100 :
              assert(attr == null);
              upd.text(((TextToken)item).getContent().getStringValue());
              break;
          case 4101 :
              // A full node token is loaded by recursing into its own token source.
              loadTokenStream(upd, ((FullNodeToken)item).getSource(false));
              break;
          // end of attribute
          case 8193 :
              assert(attr != null);
              assert(attrBuf != null);
              // The attribute is emitted only at its end token, once every value has been
              // collected.
              upd.attr(attr.getQName().asQName(), attrBuf.toString());
              attrBuf = null;
              attr = null;
              break;
          case 8194 :
          // These two kinds produce no call.
          case 20482 :
              break;
          // end of element
          case 8195 :
              upd.endElement();
              context = false;
              break;
          // begin of attribute
          case 20481 :
              attr = (BeginAttributeToken)item;
              attrBuf = new StringBuilder();
              // The attribute's own namespace binding is declared when the in-scope check accepts
              // it.
              addNamespace(upd, attr.getQName(), kind);
              break;
          // begin of element
          case 20483 :
              BeginElementToken beginEle = (BeginElementToken)item;
              upd.startElement(beginEle.getQName().asQName());
              // Declared after startElement so the binding belongs to the new element.
              addNamespace(upd, beginEle.getQName(), kind);
              context = true;
              break;

          default :
              {
                // Atomic values go into an open attribute buffer when there is one, and otherwise
                // become text under the context rule.
                if (Token.Kind.isSimple(kind))
                {
                  if (attrBuf != null)
                  {
                    addAttr(attrBuf, ((AtomicToken) item).serialize());
                  }
                  else if (!context)
                    upd.text(((AtomicToken) item).serialize());
                    
                }
                break;
            }

        }
      }
      assert(attr == null);
      // The source is closed after the last token; a SegmentedIterator ignores this call.
      tsrc.close();
    }

    private static void addNamespace(Locale.LoadContext upd, NamespaceBinding b, short kind)
    {
      // Bindings that fail the in-scope test for this token kind are skipped.
      if (!InScopeNamespacesIterator.isInscopeNamespaceBinding(b, kind))
        return;
      String pre = b.getPrefix();
      // A null prefix or URI becomes "". For example, prefix null with URI "urn:x" declares the
      // default namespace.
      if (pre == null) pre = "";
      String uri = b.getURI();
      if (uri == null) uri = "";
      upd.xmlns(pre, uri);
    }

    private static void addAttr(StringBuilder ab, String value) {
      // A space goes before every value except the first: "1", "2", "3" gives "1 2 3".
      if (ab.length() != 0) ab.append(' ');
      ab.append(value);
    }

    // ========================================================================
    // public methods

  /**
   * {@link XmlObject} factory from {@link TokenIterator}.
   */
  public static XmlObject[] executeQueryToXmlObjects(TokenIterator tokSrc, XmlOptions options)
      throws XQueryException {
    // The locale is built with a null type loader. It is stored under USE_SAME_LOCALE in the
    // options, and the caller's object is changed when it is not null.
    Locale locale = Locale.getLocale(null, options);
    if (options == null) options = new XmlOptions();
    options.put("USE_SAME_LOCALE", locale);
    return executeQueryToXmlObjects(tokSrc, locale, options);
  }

  public static XmlObject[] executeQueryToXmlObjects(TokenIterator tokSrc, XmlOptions options, ClassLoader loader)
      throws XQueryException {
    // Same as the overload above, except the locale uses the type loader for the given class
    // loader.
    Locale locale = Locale.getLocale(XmlBeans.typeLoaderForClassLoader(loader), options);
    if (options == null) options = new XmlOptions();
    options.put("USE_SAME_LOCALE", locale);
    return executeQueryToXmlObjects(tokSrc, locale, options);
  }

  private static XmlObject[] executeQueryToXmlObjects(TokenIterator tokSrc, Locale locale, XmlOptions options)
      throws XQueryException {
    // Opens the source. The finally block closes it whether or not loading succeeds.
    SegmentedIterator segIter = new SegmentedIterator(tokSrc);

    List<XmlObject> results = new ArrayList<XmlObject>();

    try {
      while (segIter.nextSegment()) {
        // Each top-level item gets its own locale lookup and its own document. A result with no
        // items gives an empty array.
        Locale segLocale = Locale.getLocale(locale._schemaTypeLoader, options);
        segLocale.enter();
        try {
          // enter and exit bracket each load; the cursor is released once its object has been
          // taken.
          Cur c = loadTokenStream(segLocale, segIter, options);
          results.add(c.getObject());
          c.release();
        }
        finally {
          segLocale.exit();
        }
      }
    }
    finally {
      segIter.closeSegmentedIterator();
    }
    return results.toArray(new XmlObject[0]);
  }

    // ========================================================================
    // private classes

  private static class SegmentedIterator implements TokenIterator {
    private TokenIterator _source;
    private Token _currToken; // read ahead token
    private int _depth;

    /**
     * The source is opened here, and open and close are no-ops on this iterator. loadTokenStream's
     * open and close calls on each segment therefore leave the source open for later segments.
     */
    SegmentedIterator(TokenIterator source) throws XQueryException {
      _source = source;
      _source.open();
    }

    /**
     * The previous segment must be fully read, with depth 0 and no read-ahead token. Reads the
     * first token of the next item and returns false at the end of the source.
     */
    boolean nextSegment() throws XQueryException {
      assert _currToken == null;
      assert _depth == 0;
      _currToken = _source.next();
      return _currToken != null;
    }

    void closeSegmentedIterator() throws XQueryException {
      _source.close();
    }

    /**
     * The factory is ignored; tokens come from the source unchanged.
     */
    public void setTokenFactory(TokenFactory tf) {
    }

    @Override
    public void open() throws XQueryException {
      // nothing to do
    }

    public boolean isOpen() {
      return true;
    }

    @Override
    public void close() throws XQueryException {
      // nothing to do
    }

    @Override
    public Token next() throws XQueryException {
      // For begin a, text, end a, text2: nextSegment reads begin a; next returns it at depth 1 and
      // reads text; next returns text and reads end a; next returns end a at depth 0 and ends the
      // segment. The next segment is text2, which is returned at depth 0 and ends at once.
      if (_currToken == null) return null;
      Token t = _currToken.materialize();
      assert t != null;
      if (Token.Kind.isBegin(t.getKind()))
        _depth++;
      else if (Token.Kind.isEnd(t.getKind()))
        _depth--;
      assert _depth >= 0;
      // No token is read past the end of an item, so the next item waits for nextSegment.
      _currToken = (0 == _depth) ? null : _source.next();
      return t;
    }

    public boolean hasNext() throws XQueryException {
      return _currToken != null;
    }

    /**
     * Returns the read-ahead token without advancing; null at the end of a segment.
     */
    public Token peekNext() throws XQueryException {
      return _currToken;
    }

    @Override
    public void skipToNextNode() throws XQueryException {
      // Passed straight to the source, without updating _depth or the read-ahead token.
      _source.skipToNextNode();
    }

    @Override
    public void setName(String name) {
      _source.setName(name);
    }

    @Override
    public String getName() {
      return _source.getName();
    }

    public void skipItems(long numItems) throws XQueryException {
      // Skipping is delegated to GenericIterator, working on this iterator.
      GenericIterator.skipItems(this, numItems);
    }
  }
}
