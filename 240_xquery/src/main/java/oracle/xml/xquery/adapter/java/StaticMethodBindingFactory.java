/*
 * Adapts a static Java method into an XQuery external function. The constructor turns each
 * parameter type and the return type into a small int code. newInstance returns an iterator whose
 * first fetch converts the argument iterators to Java values, calls the method reflectively with
 * no receiver and wraps the return value as a token iterator. Later fetches only drain that
 * wrapped result. A code pairs a base kind (sequence, item, generic object or XmlObject) with a
 * flag bit marking a '*' (zero or more) type, which maps to a Java array. close releases the
 * argument and result iterators only once evaluation has begun.
 */
package oracle.xml.xquery.adapter.java;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.adapter.xmlbeans.XmlBeansUtil;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.ExternalImplementationDetails;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.sequences.UnionAll;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xqjimpl.OXQCDataFactory;
import oracle.xml.xquery.xqjimpl.OXQCItem;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

import org.apache.xmlbeans.XmlObject;

/**
 * External binding factory backed by static Java methods.
 */
public class StaticMethodBindingFactory implements ExternalImplementationDetails.ExternalBindingFactory {

    /**
     * Java method
     */
    private Method  m_method;

    /**
     * Formal parameter types (<code>T_XQSEQUENCE, ...</code>).
     */
    private int[]   m_paramTypes;

    /**
     * Array element types.
     */
    private Class<?>[] m_paramPrimeTypes;

    /**
     * Return type (<code>T_XQSEQUENCE, ...</code>).
     */
    private int     m_returnType;

    /**
     * Number of arguments.
     */
    private int     m_arity;

    /**
     * Base kinds. T_XQSEQUENCE is returned bare from mapType and is never combined with a
     * quantifier bit, so it is compared with == rather than masked.
     */
    private static final int T_XQSEQUENCE = 1, T_XQITEM = 2,
                             T_XQOBJECT = 3, T_XMLOBJECT = 4;

    /**
     * TQ_STAR sits at bit 12, above every base kind, so OR-ing it in and masking it out leave the
     * base kind intact: an XQItem[] parameter mapped as '*' gets 2 | 4096 = 4098. TQ_QUES is 0, so
     * single-valued types keep their plain base code.
     */
    private static final int TQ_QUES = 0, TQ_STAR = 1<<12;

    /**
     * Codes are computed once per method here, so each invocation only switches on ints instead of
     * inspecting classes again.
     */
    public StaticMethodBindingFactory(Method method) {
        Class[] paramTypes = method.getParameterTypes();

        m_method = method;

        m_arity = paramTypes.length;

        m_paramTypes = new int[m_arity];
        m_paramPrimeTypes = new Class[m_arity];

        for (int i = 0; i < m_arity; i++) {
            Class paramType = paramTypes[i];
            m_paramTypes[i] = mapType(paramType);
            // When the Java class is an array, its component class is kept so that collected items
            // can later be packed into an array of exactly that class, which the reflective call
            // requires.
            m_paramPrimeTypes[i] = primeType(paramType, paramType.isArray());
        }

        m_returnType = mapType(method.getReturnType());
    }

    /**
     * Sequence classes short-circuit. For everything else the array decision comes from the XQuery
     * type mapping, and the base kind is chosen from the element class, with XQItem tested before
     * XmlObject.
     */
    private int mapType(Class<?> javaType) {
        if (XQSequence.class.isAssignableFrom(javaType)) {
            return T_XQSEQUENCE;
        }

        boolean array = isArray(javaType);
        Class primeType = primeType(javaType, array);

        int type;

        if (XQItem.class.isAssignableFrom(primeType)) {
            type = T_XQITEM;
        } else if (XmlObject.class.isAssignableFrom(primeType)) {
            type = T_XMLOBJECT;
        } else {
            type = T_XQOBJECT;
        }

        // Example: an XmlObject[] whose mapped type has a '*' quantifier yields 4 | 4096 = 4100. A
        // plain String yields 3.
        return type | (array ? TQ_STAR : TQ_QUES);
    }

    private Class<?> primeType(Class<?> javaType, boolean isarray) {
        return isarray ? javaType.getComponentType() : javaType;
    }

    /**
     * Only the exact XQSequence class is excluded here; other classes go through toXQueryType, and
     * a null mapping counts as not an array.
     */
    private boolean isArray(Class<?> javaType) {
        if (javaType == XQSequence.class) {
            return false;
        } else {
            XQueryType qType = JavaEntityResolver.toXQueryType(javaType);
            // quantifier 4 denotes a '*' (zero or more) sequence type
            return qType != null && qType.quantifier() == 4;
        }
    }

    /**
     * Always reports resolved, and resolve does nothing, because the Method is already supplied to
     * the constructor.
     */
    public boolean isResolved() {
        return true;
    }

    public void resolve() throws XQueryException {
        // No-op
    }

    /**
     * Each call builds a fresh iterator over the given argument iterators. The source location and
     * name set here are what invokeError and resultError report.
     */
    public TokenIterator newInstance(
        Context context, Context qec, TokenIterator[] args,
        Operator operator, String methodName, XQuerySourceLocation srcloc,
        TokenFactory factory)
    throws XQueryException {
        MethodIterator it = new MethodIterator(context, qec, args);
        it.setTokenFactory(factory);
        it.setSourceLocation(srcloc);
        it.setName(methodName);
        return it;
    }

    /**
     * result stays null until the method has been invoked. m_argsStarted records that argument
     * conversion has begun, even if it later failed.
     */
    private class MethodIterator extends GenericIterator {
        TokenIterator   result;
        boolean         m_argsStarted;
        TokenIterator[] m_subIters;
        OXQCDataFactory m_dataFactory;
        boolean         m_infosetComments,
                        m_infosetWhitespace;

        MethodIterator(
                    Context context, Context qec, TokenIterator[] subIters) {
            super(context, qec);
            m_subIters = subIters;
            // The infoset whitespace and comment flags are read once from the query context and
            // used only when an XmlObject result is turned into a node token.
            m_dataFactory = qec.getXQConnection();
            m_infosetWhitespace = qec.getInfosetSignificantWhitespace();
            m_infosetComments = qec.getInfosetComments();
        }

        @Override
        public void open() throws XQueryException {
            super.open();
            // Clearing result makes the next fetch convert the arguments and call the method
            // again.
            result = null;
        }

        @Override
        public void close() throws XQueryException {
            super.close();
            // Sub-iterators are closed once argument conversion has begun, the result only when
            // the method has been invoked.
            if (result != null || m_argsStarted) {
                for (TokenIterator it : m_subIters) {
                    it.close();
                }
                if (result != null) {
                    result.close();
                }
                // Resetting both fields makes a second close a no-op.
                result = null;
                m_argsStarted = false;
            }
        }

        @Override
        protected Token fetchNext() throws XQueryException {
            // After the first call, every fetch just delegates to the wrapped result iterator.
            if (result != null) {
                return result.next();
            } else {
                Object[] args = new Object[m_arity];
                Object retval;
                // Set before conversion starts, so close still closes the sub-iterators if a
                // conversion throws partway through.
                m_argsStarted = true;

                try {
                    for (int i = 0; i < m_arity; i++) {
                        args[i] = mapParameterSequence(
                                                OXQCUtils.convert(
                                            m_subIters[i], m_staticContext),
                                            m_paramTypes[i],
                                            m_paramPrimeTypes[i]);
                    }
                } catch (XQueryException e) {
                    // Engine errors from conversion pass through unchanged. Other XQJ errors are
                    // reported as an argument error naming this method.
                    throw e;
                } catch (XQException e) {
                    throw XQuerySystemException.UDF_ARGUMENT_ERROR.create(e,
                            m_method.getName());
                }

                try {
                    // The receiver is null because the method is static. args always has exactly
                    // m_arity entries.
                    retval = m_method.invoke(null, args);
                } catch (IllegalArgumentException e) {
                    throw invokeError(e, e.getMessage());
                } catch (IllegalAccessException e) {
                    throw invokeError(e, e.getMessage());
                } catch (InvocationTargetException e) {
                    // Unwraps the exception thrown by the method itself. XQuery errors are
                    // rethrown directly, XQJ errors become user errors, and anything else is
                    // reported with the cause's message, or the wrapper's message if there is no
                    // cause.
                    Throwable cause = e.getCause();
                    if (cause instanceof XQueryException) {
                        throw (XQueryException) cause;
                    } else if (cause instanceof XQException) {
                        throw XQJFunctionBindingFactory.createUserException(
                                                      (XQException) e.getCause());
                    } else {
                        throw invokeError(e,
                            cause == null ? e.getMessage() : cause.getMessage());
                    }
                }

                result = mapResultSequence(retval);
                result.open();

                return result.next();
            }
        }

        /**
         * A sequence parameter receives the converted sequence itself. An array parameter drains
         * it, so three items for an XQItem[] give a length-3 XQItem[]. A single parameter takes
         * the first item, or null when the sequence is empty, and leaves any further items unread.
         */
        private Object mapParameterSequence(
                                XQSequence seq, int paramType,
                                Class<?> arrayType)
        throws XQException {
            if (paramType == T_XQSEQUENCE) {
                return seq;
            } else {
                boolean array = (paramType & TQ_STAR) != 0;

                if (array) {
                    paramType &= ~TQ_STAR;
                    List list = new ArrayList();
                    while (seq.next()) {
                        list.add(mapParameterItem(seq, paramType));
                    }
                    // Sizing the array from the recorded component class makes the argument's
                    // runtime type match the parameter, so that Method.invoke accepts it.
                    return list.toArray((Object[])
                                        Array.newInstance(arrayType, list.size()));
                } else {
                    return seq.next() ? mapParameterItem(seq, paramType) : null;
                }
            }
        }

        /**
         * Reads the item at the sequence's current position. The XmlObject case relies on the item
         * being the engine's OXQCItem.
         */
        private Object mapParameterItem(XQSequence seq, int paramType)
        throws XQException {
            switch (paramType) {
            case T_XQITEM:
                return seq.getItem();

            case T_XQOBJECT:
                return seq.getObject();

            case T_XMLOBJECT:
                return ((OXQCItem) seq.getItem()).getXmlObject();

            default:
                throw new IllegalArgumentException(String.valueOf(paramType));
            }
        }

        /**
         * A null return gives an empty sequence whatever the declared type. An array return maps
         * each element separately and concatenates them in order through UnionAll, so a returned
         * String[] of two elements yields a two-item sequence.
         */
        private TokenIterator mapResultSequence(Object result)
        throws XQueryException {
            if (result == null) {
                return EmptyIterator.INSTANCE;
            } else if (m_returnType == T_XQSEQUENCE) {
                return OXQCUtils.convert((XQSequence) result);
            } else {
                boolean array = (m_returnType & TQ_STAR) != 0;

                if (array) {
                    int type = m_returnType & ~TQ_STAR;
                    Object[] objects = (Object[]) result;
                    int arrays = objects.length;
                    TokenIterator[] subits = new TokenIterator[arrays];
                    for (int i = 0; i < arrays; i++) {
                        subits[i] = mapResultItem(objects[i], type);
                    }
                    return new UnionAll(m_context, m_staticContext, subits);
                } else {
                    return mapResultItem(result, m_returnType);
                }
            }
        }

        /**
         * Each Java value becomes an iterator over one item. XQItems are converted directly, other
         * objects go through the connection's createItemFromObject with no explicit type, and
         * XmlObjects become a node token built with the stored infoset flags.
         */
        private TokenIterator mapResultItem(Object ret, int type)
        throws XQueryException {
            NodeToken tok;

            switch (type) {
            case T_XQITEM:
                try {
                    return OXQCUtils.convert((XQItem) ret);
                } catch (XQueryException e) {
                    throw e;
                } catch (XQException e) {
                    throw resultError(e, e.getMessage());
                }

            case T_XQOBJECT:
                try {
                    return OXQCUtils.convertInternalItem(
                                       m_dataFactory.createItemFromObject(ret, null));
                } catch (XQueryException e) {
                    throw e;
                } catch (XQException e) {
                    throw resultError(e, e.getMessage());
                }

            case T_XMLOBJECT:
                tok = XmlBeansUtil.getInstance().createToken(
                           ret, m_infosetWhitespace, m_infosetComments);
                return new ConstantIterator(m_context, m_staticContext, tok);

            default:
                throw new IllegalArgumentException(String.valueOf(type));
            }
        }

        /**
         * A null message is replaced by an empty string before it is passed to the error factory;
         * resultError below does the same.
         */
        private XQueryException invokeError(Exception e, String message) {
            if (message == null) {
                message = "";
            }
            return XQuerySystemException.ERROR_INVOKING_STATIC_UDF.create(
                m_sourceLoc, e, m_method.getName(), message);
        }

        private XQueryException resultError(Exception e, String message) {
            if (message == null) {
                message = "";
            }
            return XQuerySystemException.ERROR_PROCESSING_STATIC_UDF_RESULT.create(
                m_sourceLoc, e, m_method.getName(), message);
        }

        /**
         * The clone shares the enclosing factory's method and type codes, but gets cloned argument
         * iterators and fresh, uninvoked state.
         */
        @Override
        public TokenIterator clone(CloningContext cc)
        throws CloneNotSupportedException {
            TokenIterator[] args = cc.getCloneFor(m_subIters);
            return new MethodIterator(cc.getContext(), m_staticContext, args);
        }
    }
}
