/*
 * Generates, as a buffer of XQueryX tokens, a library module that declares functions with empty
 * bodies for a Java class. createModule runs module(), which writes the document, module,
 * library-module, module-declaration and prolog nesting through begin/end helpers that append
 * tokens to m_out. A class implementing OXQFunctionEvaluator yields one function for its evaluate
 * method. For any other class, each public static method becomes a function if its name is a valid
 * NCName and its parameter and return types all map to XQuery sequence types. Every function is
 * preceded by two option declarations, and m_outMethods keeps only the first method seen for each
 * name and arity.
 */
package oracle.xml.xquery.adapter.java;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQFunctionContext;
import oracle.xml.xquery.OXQFunctionEvaluator;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQOptions;
import oracle.xml.xquery.compiler.parser.XQueryXLexer;
import oracle.xml.xquery.compiler.parser.XQueryXTokens;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.ClassTools;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.Pair;

import org.apache.xmlbeans.impl.common.XMLChar;

/**
 * Synthesizes a XQuery library module for an OXQJavaResolver class.
 * 
 * The implementation emits XQueryX tokens.
 */
final class JavaModuleGenerator {
    /**
     * Prefix bound to the module namespace in the module declaration; every generated function
     * name uses it.
     */
    private static final String TNS_PREFIX = "tns";
    private static final String EVALUATE_METHOD = "evaluate";

    private final String m_moduleNamespace;
    private final Class m_class;
    private final String m_className;
    private final TokenBuffer m_out;

    private final TokenFactory m_tf;
    private final XQueryXTokens m_xqxTokens;
    private final String m_modulePrefix;
    private final Namespace m_oraFnNs;
    private final Namespace m_oraJavaNs;

    /**
     * Name and arity pairs already emitted. It deduplicates overloads and also tells createModule
     * whether anything was generated.
     */
    private final Set<Pair<String, Integer>> m_outMethods;

    private JavaModuleGenerator(String ns, Class cls) {
        m_moduleNamespace = ns;
        m_class = cls;
        m_className = cls.getName();

        m_tf = BasicTokenFactory.INSTANCE;
        m_xqxTokens = XQueryXLexer.XQUERYX_TOKENS;
        m_modulePrefix = TNS_PREFIX;
        m_oraFnNs = Namespace.ORA_FN;
        m_oraJavaNs = Namespace.ORA_JAVA;

        m_out = new TokenBuffer();
        m_outMethods = new HashSet<Pair<String, Integer>>();
    }

    /**
     * Returns null when no function was emitted, for example when a class has no public static
     * methods with mappable types.
     */
    static TokenBuffer createModule(String ns, Class cls) {
        JavaModuleGenerator gen = new JavaModuleGenerator(ns, cls);
        gen.module();
        return !gen.m_outMethods.isEmpty() ? gen.m_out : null;
    }

    /**
     * Each beginElement must be matched by exactly one endElement, in nesting order, for the token
     * stream to be well formed.
     */
    private void module() {
        beginDocument();
        beginElement(465); // XQueryXLexer.MODULE
        beginElement(462); // XQueryXLexer.LIBRARY_MODULE
        moduleDecl();
        prolog();
        endElement(); // XQueryXLexer.LIBRARY_MODULE
        endElement(); // XQueryXLexer.MODULE
        endDocument();
    }

    private void moduleDecl() {
        beginElement(466); // XQueryXLexer.MODULE_DECL
        {
            beginElement(505); // XQueryXLexer.NCNAME
            text(m_modulePrefix);
            endElement(); // XQueryXLexer.NCNAME

            beginElement(543); // XQueryXLexer.TARGET_NAMESPACE
            text(m_moduleNamespace);
            endElement(); // XQueryXLexer.TARGET_NAMESPACE
        }
        endElement(); // XQueryXLexer.MODULE_DECL
    }

    private void prolog() {
        beginElement(588); // XQueryXLexer.PROLOG

        namespaceDecl( m_oraFnNs );
        namespaceDecl( m_oraJavaNs );

        // getMethod looks only for a public evaluate(OXQFunctionContext, XQSequence[]); if there
        // is none, the NoSuchMethodException becomes an IllegalStateException.
        if (OXQFunctionEvaluator.class.isAssignableFrom(m_class)) {
            try {
                instanceMethod(m_class.getMethod(EVALUATE_METHOD,
                        new Class[] { OXQFunctionContext.class,
                                XQSequence[].class }));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // getMethods also returns inherited public methods; staticMethod drops the non-static
            // ones.
            Method[] methods = m_class.getMethods();
            for (Method m : methods) {
                staticMethod(m);
            }
        }
        endElement(); // XQueryXLexer.PROLOG
    }

    /**
     * All filters run before the dedupe step, so an overload with unmappable types does not block
     * a later mappable one of the same arity. If foo(int) and foo(String) both map, only the one
     * getMethods lists first is emitted.
     */
    private void staticMethod(Method m) {
        int modifiers = m.getModifiers();
        if (!Modifier.isStatic(modifiers)) {
            return;
        }

        String methodName = m.getName();
        if (!XMLChar.isValidNCName(methodName)) {
            return;
        }

        Class<?>[] paramTypes = m.getParameterTypes();
        int cnt = paramTypes.length;
        XQueryType[] xqParamTypes = new XQueryType[cnt];
        for (int i = 0; i < cnt; ++i) {
            XQueryType xqType = JavaEntityResolver
                    .toXQuerySequenceType(paramTypes[i]);
            if (xqType == null) {
                return;
            }
            xqParamTypes[i] = xqType;
        }

        XQueryType retType = JavaEntityResolver.toXQuerySequenceType(m
                .getReturnType());
        if (retType == null) {
            return;
        }

        if (!addEmittedMethod(methodName, cnt)) {
            return;
        }

        optionDecl(methodName, paramTypes);
        functionDecl(methodName, xqParamTypes, retType);
    }

    /**
     * The signature is fixed at one item()* parameter and an item()* result. It is recorded under
     * the Java arity, which is 2 for evaluate.
     */
    private void instanceMethod(Method m) {
        String methodName = m.getName();
        XQueryType[] paramTypes = { XQueryType.ITEM_STAR };
        XQueryType retType = XQueryType.ITEM_STAR;

        addEmittedMethod(methodName, m.getParameterTypes().length);

        optionDecl(null, null);
        functionDecl(methodName, paramTypes, retType);
    }

    /**
     * Without a method name, the binding value is just the class name. With one, it is the class
     * name, then '#', the method name, and the parameter class names joined by ',' inside
     * parentheses.
     */
    private void optionDecl(String methodName, Class<?>[] paramTypes) {

        // Every generated function is declared non-deterministic.
        optionDecl(m_oraFnNs,
                OXQOptions.OPTION_FUNCTION_DETERMINISTIC.getLocalPart(),
                Boolean.FALSE.toString());

        String className = m_className;
        if (methodName != null) {
            StringBuilder sb = new StringBuilder(className);
            sb.append('#').append(methodName).append('(');
            ClassTools.serializeClassNames(paramTypes, ',', sb);
            sb.append(')');
            className = sb.toString();
        }

        optionDecl(m_oraJavaNs, OXQJavaResolverFactory.OPTION_BINDING
                .getLocalPart(), className);
    }

    private void functionDecl(String methodName, XQueryType[] paramTypes,
            XQueryType retType) {
        beginElement(441); // XQueryXLexer.FUNCTION_DECL
        {
            functionName(methodName);
            paramList(paramTypes);
            typeDeclaration(retType);
            // empty body
            beginElement(433); // XQueryXLexer.EMPTY_BODY
            endElement(); // XQueryXLexer.EMPTY_BODY
        }
        endElement(); // XQueryXLexer.FUNCTION_DECL
    }

    private void functionName(String methodName) {
        beginElement(442); // XQueryXLexer.QNAME
        {
            attribute(383, m_modulePrefix);
            text(methodName);
        }
        endElement(); // XQueryXLexer.QNAME
    }

    private void paramList(XQueryType[] paramTypes) {
        beginElement(493); // XQueryXLexer.PARAM_LIST
        int cnt = paramTypes.length;
        for (int i = 0; i < cnt; ++i) {
            param(i, paramTypes[i]);
        }
        endElement(); // XQueryXLexer.PARAM_LIST
    }

    /**
     * Parameters are named by position: p0, p1, and so on.
     */
    private void param(int num, XQueryType type) {
        beginElement(492); // XQueryXLexer.PARAM
        {
            beginElement(550); // XQueryXLexer.VAR_NAME
            text("p" + num);
            endElement(); // XQueryXLexer.VAR_NAME
            typeDeclaration(type);
        }
        endElement(); // XQueryXLexer.PARAM
    }

    /**
     * The item type and the occurrence indicator are written as separate children of the type
     * declaration.
     */
    private void typeDeclaration(XQueryType type) {
        beginElement(533); // XQueryXLexer.TYPE_DECLARATION
        {
            itemType(type.primeType());
            occurenceIndicator(type.quantifier());
        }
        endElement(); // XQueryXLexer.TYPE_DECLARATION
    }

    /**
     * Atomic types are written with their QName, node kinds as a node-test element, and plain
     * item() as ITEM_TYPE. Any other type throws.
     */
    private void itemType(XQueryType type) {
        if (type.isSubtypeOf(XQueryType.ANYATOMICTYPE)) {
            beginElement(391); // XQueryXLexer.ATOMIC_TYPE
            qname(type.name());
            endElement(); // XQueryXLexer.ATOMIC_TYPE
        } else if (type.isSubtypeOf(XQueryType.NODE)) {
            beginElement(getNodeTypeToken(type));
            endElement();
        } else if (type.equals(XQueryType.ITEM)) {
            beginElement(387); // XQueryXLexer.ITEM_TYPE
            endElement(); // XQueryXLexer.ITEM_TYPE
        } else {
            throw new IllegalArgumentException(type.toString());
        }
    }

    /**
     * Only these seven exact types are matched with equals; any other node type throws.
     */
    private int getNodeTypeToken(XQueryType type) {
        if (type.equals(XQueryType.NODE)) {
            return 388; // XQUERYX_TOKENS.NODE
        } else if (type.equals(XQueryType.DOCUMENT)) {
            return 419; // XQUERYX_TOKENS.DOCUMENT_NODE
        } else if (type.equals(XQueryType.ANYELEMENT)) {
            return 424; // XQUERYX_TOKENS.ELEMENT_NODE
        } else if (type.equals(XQueryType.ANYATTRIBUTE)) {
            return 395; // XQUERYX_TOKENS.ATTRIBUTE_NODE
        } else if (type.equals(XQueryType.TEXT)) {
            return 530; // XQUERYX_TOKENS.TEXT
        } else if (type.equals(XQueryType.ANYPI)) {
            return 497; // XQUERYX_TOKENS.PI_NODE
        } else if (type.equals(XQueryType.COMMENT)) {
            return 401; // XQUERYX_TOKENS.COMMENT_NODE
        } else {
            throw new IllegalArgumentException(type.toString());
        }
    }

    private void qname(QNameToken qname) {
        attribute(383, qname.getPrefix());
        text(qname.getName());
    }

    /**
     * Quantifiers 2, 3 and 4 write "?", "+" and "*". Any other value writes no indicator element
     * at all.
     */
    private void occurenceIndicator(int quantifier) {
        String typeStr = null;
        switch (quantifier) {
        case 2:
            typeStr = "?";
            break;
        case 3:
            typeStr = "+";
            break;
        case 4:
            typeStr = "*";
            break;
        default:
            break;
        }
        if (typeStr != null) {
            beginElement(580); // XQueryXLexer.OCCURRENCE_INDICATOR
            text(typeStr);
            endElement(); // XQueryXLexer.OCCURRENCE_INDICATOR
        }
    }

    /**
     * The option name carries the namespace's prefix as an attribute, and the value is written
     * through toString.
     */
    private void optionDecl(Namespace ns, String localPart, Object value) {
        beginElement(483); // XQueryXLexer.OPTION_DECL
        {
            beginElement(484); // XQueryXLexer.OPTION_NAME
            {
                attribute(383, ns.prefix());
                text(localPart);
            }
            endElement(); // XQueryXLexer.OPTION_NAME

            beginElement(482); // XQueryXLexer.OPTION_CONTENTS
            {
                text(value.toString());
            }
            endElement(); // XQueryXLexer.OPTION_CONTENTS
        }
        endElement(); // XQueryXLexer.OPTION_DECL
    }

    /**
     * Declares a prefix and URI so the option names written later in the prolog can resolve.
     */
    private void namespaceDecl(Namespace ns) {
        beginElement(472); // XQueryXLexer.NAMESPACE_DECL
        {
            beginElement(505); // XQueryXLexer.NCNAME
            text(ns.prefix());
            endElement(); // XQueryXLexer.NCNAME

            beginElement(543); // XQueryXLexer.TARGET_NAMESPACE
            text(ns.uri());
            endElement(); // XQueryXLexer.TARGET_NAMESPACE
        }
        endElement(); // XQueryXLexer.NAMESPACE_DECL
    }

    private void beginDocument() {
        emit(m_tf.createBeginDocument(null));
    }

    private void endDocument() {
        emit(m_tf.createEndDocument());
    }

    private void beginElement(int token) {
        emit(m_xqxTokens.getTokenType(token).createBeginNodeToken());
    }

    /**
     * An attribute is a begin token, an untyped atomic value and an end-attribute token. It is
     * closed by that token, not by endElement.
     */
    private void attribute(int token, Object value) {
        emit(m_xqxTokens.getTokenType(token).createBeginNodeToken());
        emit(m_tf.createUntypedAtomic(value.toString()));
        emit(m_tf.createEndAttribute());
    }

    private void text(Object str) {
        emit(m_tf.createText(str.toString()));
    }

    private void endElement() {
        emit(m_tf.createEndElement());
    }

    private void emit(Token t) {
        m_out.add(t);
    }

    /**
     * Set.add returns false when the same name and arity pair is already present.
     */
    private boolean addEmittedMethod(String methodName, int paramCount) {
        @SuppressWarnings("unchecked")
        Pair<String, Integer> pair = Pair.of(methodName, paramCount);
        return m_outMethods.add(pair);
    }
}
