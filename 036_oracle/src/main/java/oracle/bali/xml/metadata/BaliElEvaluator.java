/*
 * Turns metadata value strings into EL results: evaluateValue rewrites '$' to '#', reuses or
 * parses an Expression, and evaluates it against a per-call variable resolver built from the
 * caller's object maps. Parsing uses two long-lived helpers made in the constructor. One is a
 * function mapper that finds MetadataFunctions through the two providers and wraps them as EL
 * Functions. The other is a property resolver that adds an "attr" view of a DOM Node's attributes.
 * Parsed non-constant expressions and resolved functions are kept in concurrent maps shared by all
 * calls on the instance, and the small Map classes at the end are read-only views letting DOM
 * attributes and EL variables be passed where a Map is expected.
 */
package oracle.bali.xml.metadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.metadata.el.ELException;
import oracle.bali.xml.metadata.el.Expression;
import oracle.bali.xml.metadata.el.Function;
import oracle.bali.xml.metadata.el.PropertyResolver;
import oracle.bali.xml.metadata.el.PropertyResolverProxy;
import oracle.bali.xml.metadata.el.VariableResolver;
import oracle.bali.xml.metadata.el.impl.DefaultPropertyResolver;
import oracle.bali.xml.metadata.el.parser.ExpressionParser;
import oracle.bali.xml.metadata.el.parser.ExpressionParserFactory;
import oracle.bali.xml.metadata.el.parser.FunctionMapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Evaluates EL expressions found in metadata values.
 */
public class BaliElEvaluator {

    public BaliElEvaluator(MetadataProvider metadataProvider,
                           MetadataProvider metadataLanguageProvider) 
    {
        _provider = metadataProvider;
        _metadataLanguageProvider = metadataLanguageProvider;
        // The parser, function mapper and property resolver are created once and shared by every
        // evaluateValue call on this instance.
        _parser = ExpressionParserFactory.newInstance().newExpressionParser();
        _fmapper = new MetadataFunctionMapper();
        _presolver = new MetadataPropertyResolver();
    }

    /**
     * 
     * @param value the expression; '$' is treated as '#'
     * @param expectedType
     * @param implicitObjects For evaluating value expression
     * @param additionalObjects Implicit objects passed into expression evaluation.  
     *                           For example, tree model is an implicit variable in a table 
     *                           EL expressions.  These objects may change frequently without 
     *                           changing the expression itself and should not affect cached 
     *                           expressions.
     * @return the evaluated value together with its cache type
     * @throws MetadataException
     */
    public LayeredMetadataEvaluator.MetadataInfo evaluateValue(String value, 
                                      Class expectedType, 
                                      Map implicitObjects, 
                                      Map additionalObjects) 
        throws MetadataException 
    {
        try {        
            // Every '$' in the text becomes '#', so "${x}" and "#{x}" parse alike and share one
            // cache entry; value must be non-null, as the NullPointerException from replace is not
            // caught here.
            value = value.replace('$', '#');
            Expression expr = _exprMap.get(value);
            Map evaluationObjects = new HashMap();
            
            // implicitObjects are copied first and additionalObjects second, so a name present in
            // both resolves to the additionalObjects value; the merged map lives only for this
            // call.
            if ( implicitObjects!=null )
                evaluationObjects.putAll(implicitObjects);
            
            if ( additionalObjects!=null )
                evaluationObjects.putAll(additionalObjects);
            
            VariableResolver vresolver =
                    new MetadataVariableResolver(evaluationObjects);
            
            // 1 for constant expressions, 0 otherwise
            int cacheType = 0;
            // A cache hit leaves cacheType at 0, which matches the cache because only non-constant
            // expressions are stored; constant expressions are reparsed on every call and reported
            // with cacheType 1.
            if (expr == null) {
                expr = _parser.parseExpression(value, expectedType,
                                               _fmapper, _presolver, vresolver);
                
                // put expression in map, if not an IsConstant expression
                cacheType = expr.isConstant() ? 1 : 0;
                if (cacheType==0)
                    _exprMap.put(value, expr);
            }

            // Cached expressions are evaluated with this call's resolver, so the same parsed text
            // can yield different values as the supplied objects change.
            Object metadataValue = expr.getValue(vresolver);
            
            return new LayeredMetadataEvaluator.MetadataInfo(metadataValue, 
                                                             cacheType);
        }
        catch (ELException e) {
            // EL failures are logged at WARNING and rethrown as MetadataException carrying the
            // same message and the ELException as cause.
            _sLogger.log(Level.WARNING, e.getMessage(), e);
            throw new MetadataException(e.getMessage(), e);
        }
    }

    /**
     * Function mapper implemntation that caches metadata Functions as
     * EL Functions.
     */
    private class MetadataFunctionMapper implements FunctionMapper {
        public Function resolveFunction(String prefix, String name) {
            // Functions are cached under "prefix:name", so one name under two prefixes gives two
            // separate entries.
            String qname = prefix+":"+name;
            Function elFunction = _functionMap.get(qname);
            if (elFunction == null) {
                Object metadataFunction = null;
                metadataFunction = _provider.getFunction(prefix, name);
                // The language provider is consulted only when the main provider gives null or
                // something that is not a MetadataFunction.
                if (!(metadataFunction instanceof MetadataFunction)) {
                    metadataFunction =
                        _metadataLanguageProvider.getFunction(prefix, name);
                }
                if (metadataFunction instanceof MetadataFunction) {
                    elFunction =
                            new MetadataFunctionAdapter((MetadataFunction)metadataFunction);
                    _functionMap.put(qname, elFunction);
                }
                else {
                    // Nothing is cached on failure, so each later lookup of the same name repeats
                    // both provider calls and logs again, and null is returned.
                    _sLogger.log(Level.WARNING, "function {0} not found or of wrong type. Got: {1}", new Object[] { qname, metadataFunction });
                }
            }
            
            return elFunction;
        }

        /**
         * A ConcurrentHashMap, like the one used for expressions, so concurrent
         * resolveFunction calls may share it.
         */
        private Map<String, Function> _functionMap = new ConcurrentHashMap<String, Function>();
    }

    /**
     * Adapter to get a MetadataFunction working as an EL Function.
     */
    private class MetadataFunctionAdapter extends Function {
        public MetadataFunctionAdapter(MetadataFunction function) { 
            _function = function;
        }

        public Object evaluate(VariableResolver vresolver, Object[] args) {
            try {
                // The EL resolver is handed to the metadata function as a read-only Map, and a
                // MetadataException is converted to ELException after logging so it can pass
                // through EL evaluation.
                return _function.evaluate(new VariableResolverMap(vresolver), args); 
            } catch (MetadataException e) {
                _sLogger.log(Level.WARNING, e.getMessage());
                throw new ELException(e);
            }
        }

        public Class[] getArgumentTypes() {
            return _function.getArgumentTypes();
        }

        public Class getReturnType() {
            return _function.getReturnType();
        }

        public boolean isMacro() {
            return _function.isMacro();
        }

        private MetadataFunction _function;
    }

    /**
     * Variable resolver implementation specific to a single call to evaluateValue()
     */
    private class MetadataVariableResolver implements VariableResolver {
        private Map _evaluationObjects;
        public MetadataVariableResolver(Map evaluationObjects) {
            _evaluationObjects = evaluationObjects;
        }
        
        public Object resolveVariable(String name) {
            // Unknown names resolve to null; there is no fallback to any other resolver.
            return _evaluationObjects.get(name);
        }
    }

    /**
     * Property resolver that can handle accessing a Node's attributes via $attr.  
     */
    private class MetadataPropertyResolver extends PropertyResolverProxy {
        /**
         * Returns the inner field, which shadows the outer _presolver, so unhandled properties go
         * to DefaultPropertyResolver's shared instance and not back into this resolver.
         */
        protected PropertyResolver getPropertyResolver() {
            return _presolver;
        }
        
        public Object getValue(Object base, String name) throws ELException {
            // Only the property name "attr" on a DOM Node is intercepted, yielding a Map view over
            // that node's attributes; every other base or name goes to the delegate.
            if ("attr".equals(name) && base instanceof Node) {
                return new NamedNodeJavaMap(((Node)base).getAttributes());
            }
            return super.getValue(base, name);
        }

        // ----- private data member
        private PropertyResolver _presolver = 
                                    DefaultPropertyResolver.sharedInstance();
    }

    /**
     * View a NamedNodeMap as a Map of Node attributes
     */
    private static class NamedNodeJavaMap extends BaseMap {
        public NamedNodeJavaMap(NamedNodeMap nodeMap) {
            _nodeMap = nodeMap;
        }
        
        public int size() {
            return _nodeMap.getLength();
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public boolean containsKey(Object key) {
            if (key instanceof String) {
                // containsKey matches an attribute by its node name, while get below looks up a
                // no-namespace attribute by local name; non-String keys are never found.
                return _nodeMap.getNamedItem((String)key) != null;
            }
            return false;
        }

        public Object get(Object key) {
            if (key instanceof String) {
                Node node = _nodeMap.getNamedItemNS(null, (String)key);
                if (node != null) {
                    // The attribute's string value is returned, not the attribute node itself.
                    return node.getNodeValue();
                }
            }
            return null;
        }

        private final NamedNodeMap _nodeMap;    
    }

    /**
     * Class providing implementations of unsupported Map methods.
     * Just to be used as a base class
     */
    private static abstract class BaseMap implements Map {
        /**
         * All mutators and collection views throw UnsupportedOperationException, so subclasses are
         * read-only and support only the lookup methods they override.
         */
        public boolean containsValue(Object value) {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public Object put(Object key, Object value) {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public Object remove(Object key) {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public void putAll(Map t) {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public void clear() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public Set keySet() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public Collection values() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
        
        public Set entrySet() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }
    }
    
    /**
     * View a VariableResolver as a read-only Map
     */
    private static class VariableResolverMap extends BaseMap {
        public VariableResolverMap(VariableResolver resolver) {
            _resolver = resolver;
        }
        
        /**
         * Size and emptiness cannot be answered because a VariableResolver only looks names up and
         * cannot list them.
         */
        public int size() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }

        public boolean isEmpty() {
            throw new java.lang.UnsupportedOperationException("not implemented");
        }

        public boolean containsKey(Object key) {
            // A variable bound to null is reported as absent, since presence is judged by a
            // non-null value.
            return get(key) != null;
        }

        public Object get(Object key) {
            if (key instanceof String) {
                return _resolver.resolveVariable((String)key);
            }
            return null;
        }

        private final VariableResolver _resolver;    
    }

    // provider for metadata items
    private final MetadataProvider _provider;
    // fallback provider, consulted for functions not found in _provider
    private final MetadataProvider _metadataLanguageProvider;
    
    // Caching fields
    private final ConcurrentHashMap<String, Expression> _exprMap =
        new ConcurrentHashMap(53, (float)0.75, 5);
    /**
     * Two calls that miss the expression cache for the same text at once may both parse it; the
     * later put replaces the earlier entry.
     */
    private final ExpressionParser _parser;
        
    private final FunctionMapper _fmapper;
    private final PropertyResolver _presolver;
    
    private static final Logger _sLogger =
            Logger.getLogger("oracle.bali.xml.metadata");
}
