/*
 * Compiles a query through the connection into a statement and runs it after checking that every
 * used external variable is bound. The statement, the bound-variable map and the last result
 * sequence belong to the base class. After a failed, erroneous or cancelled run, the next
 * executeQuery clones the statement first. The sets of external variable names are computed from
 * the statement on first use and then cached. The nested view exposes the package-private queries
 * through the product's prepared-expression interface.
 */
package oracle.xml.xquery.xqjimpl;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQPreparedExpression;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * A compiled query that can be executed, together with the bookkeeping
 * of its external variables.
 */
public class OXQCPreparedExpression 
       extends OXQCExpressionBase 
       implements XQPreparedExpression 
{
    /**
     * Holds the external variables reported with unused ones included; it is filled lazily by the
     * getters and by doBindChecks and not cleared afterwards.
     */
    private volatile Set<QName> externalVarsCache;
    /**
     * Despite its name, this holds the result of getExternalVars(false), the set checked before
     * execution for unbound variables.
     */
    private volatile Set<QName> externalVarsIncludingUnusedCache;
    /**
     * Set when execution throws, and cleared once executeQuery has replaced the statement with a
     * clone.
     */
    private volatile boolean error;

    /**
     * Preparation takes two steps: build an expression context from the source and static context,
     * then prepare the statement against it.
     */
    OXQCPreparedExpression(final OXQEntity source, OXQCConnection conn,
                           OXQCStaticContext staticContext) throws XQException {
        super(conn, staticContext);

        try {
            Context bridgedContext = conn.createExpressionContextXDBC(source, staticContext);
            statement = conn.prepareStatementXDBC(source, bridgedContext);
        } catch (XQueryException exn) {
            // Compile errors surface as XQQueryException so callers can see query error details.
            throw OXQCUtils.createXQQueryException(exn);
        }
    }

    /**
     * This is protected constructor to be used by the clone operation.
     */
    protected OXQCPreparedExpression(OXQCPreparedExpression template) throws XQException {
        // Clone path: the caches are not carried over, so the copy recomputes them from its own
        // statement on first use.
        super(template);
        try {
            // Statements that cannot be cloned map to XQJ-0775; query errors raised while cloning
            // map to XQJ-0766.
            statement = template.statement.cloneStatement();
        } catch (UnsupportedOperationException e) {
            throw OXQCUtils.createXQException("XQJ-0775", e);
        } catch (XQueryException e) {
            throw OXQCUtils.createXQException("XQJ-0766", e);
        }
    }
    
    @Override
    Context getStaticContextXDBC() {
        // The static context is taken from the current statement, which may be a clone made after
        // an earlier failure.
        return getStaticContextXDBC(statement);
    }
    
    public final XQStaticContext getExpressionStaticContext(boolean createCopy) 
        throws XQException {

        doOpenCheck();
        // Passes createCopy through; the view uses false, which the constructor receives as given.
        return new OXQCStaticContext(getStaticContextXDBC(), createCopy);
    }
    
    private boolean canceled() {
        // Reports cancellation through the dynamic context's query terminator, which is dead once
        // the run has been stopped.
        return getDynamicContextXDBC(statement).getQueryTerminator().isDead();
    }

    @Override
    public XQResultSequence executeQuery() throws XQException {
        doOpenCheck();

        try {
            // check that all external vars are bound
            QName[] namesVec = getAllUnboundAndUsedExternalVariables();

            // Only the first name is reported; because the names come from a HashSet, the one
            // chosen among several unbound variables is not predictable.
            if (namesVec.length != 0) {
                String name = namesVec[0].toString();
                throw OXQCUtils.createXQQueryException(XQueryDynamicException.DYNAMIC_CTX_VAL_UNDEF.create(name));
            }
            // if an error was raised during the previous execution
            // it may not be possible to execute the query again
            if ((sequence != null && sequence.hasError()) || error || canceled()) {
                // Should the clone fail, its XQueryException reaches the catch below, which sets
                // error again so the next call retries the clone.
                statement = statement.cloneStatement();
                error = false;
            }
            // Runs the current statement through the base class's execute, which builds the result
            // sequence.
            return execute(statement);
        } catch (XQueryException xe) {
            // force a rebuild on the next execute call as the prepared statement
            // is sure to have been polluted by error processing
            error = true;
            // Setting error before converting the exception means the flag is in place even though
            // the exception leaves this method.
            throw OXQCUtils.createXQQueryException(xe);
        }
    }

    public QName[] getAllExternalVariables() throws XQException {
        doOpenCheck();

        // Lazy fill without locking; two threads may both compute the set, but they compute the
        // same set and either reference may be kept.
        if (externalVarsCache == null) {
          externalVarsCache = getExternalVars(true);
        }
        QName[] vars = new QName[externalVarsCache.size()];
        // Returns a fresh array, so callers cannot change the cache; the element order follows
        // HashSet iteration.
        return externalVarsCache.toArray(vars);
    }

    public QName[] getAllUnboundExternalVariables() throws XQException {
        doOpenCheck();

        if (externalVarsCache == null) {
          externalVarsCache = getExternalVars(true);
        }
        // Works on a copy so that removeAll does not change the cache; for example, declared {a,
        // b, c} with b bound yields {a, c}.
        Set<QName> tmp = new HashSet<QName>(externalVarsCache);
        tmp.removeAll(vars.keySet());
        QName[] unbVars = new QName[tmp.size()];
        return tmp.toArray(unbVars);
    }
    
    /** return unbound external variables that are actually used. */
    QName[] getAllUnboundAndUsedExternalVariables() throws XQException {
        doOpenCheck();

        if (externalVarsIncludingUnusedCache == null) {
          externalVarsIncludingUnusedCache = getExternalVars(false);
        }
        // Same subtraction as above, but starting from the narrower set; a variable that is
        // declared but never used is not reported.
        Set<QName> tmp = new HashSet<QName>(externalVarsIncludingUnusedCache);
        tmp.removeAll(vars.keySet());
        QName[] unbVars = new QName[tmp.size()];
        return tmp.toArray(unbVars);
    }

    public XQSequenceType getStaticResultType() throws XQException {
        doOpenCheck();

        // Wraps the statement's return type together with the static context as an XQJ sequence
        // type.
        return OXQCXQuerySequenceType.createType(statement.getReturnXQueryType(), getStaticContextXDBC());
    }

    public XQSequenceType getStaticVariableType(QName varName) throws XQException {
        doOpenCheck();

        // Checked before token creation so a null name fails with XQJ-0654.
        if (varName == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }

        try {
            return OXQCXQuerySequenceType.createType(
                    statement.getXQueryTypeOf(getTokenFactory().createQName(varName)),
                    getStaticContextXDBC());
        } catch (XQueryException exn) {
            // An unknown variable name gets its own code, XQJ-0619; any other query error is
            // converted generically.
            if (exn.equals(XQueryStaticException.STATIC_VAR_NAME_NOT_FOUND)) 
                throw OXQCUtils.createXQException("XQJ-0619", exn);
            throw OXQCUtils.createXQException(exn);
        }
    }

    private Set<QName> getExternalVars(boolean includeUnused) throws XQException {
        Set<QNameToken> tmpExtVariables =
                            statement.getExternalVariableNames(includeUnused);
        // Converts the statement's name tokens to QNames; tokens that convert to equal QNames
        // collapse into one entry.
        Set<QName> extVariables = new HashSet<QName>(tmpExtVariables.size());
        for (final QNameToken token: tmpExtVariables) {
            extVariables.add(token.asQName());
        }
        return extVariables;
    }

    boolean createsNewNodes() throws XQException {
      doOpenCheck();
        try {
            // Missing support maps to XQJ-0767; any other exception, including runtime ones, maps
            // to XQJ-0760.
            return statement.createsNewNodes();
        } catch (UnsupportedOperationException e) {
            throw OXQCUtils.createXQException("XQJ-0767", e);
        } catch (final Exception e) { 
            throw OXQCUtils.createXQException("XQJ-0760", e);
        }
    }
    
    boolean isFunction() throws XQException {
      doOpenCheck();
      // Unlike its neighbours, this lets exceptions from the statement pass through unconverted.
      return statement.isFunction();
    }

    boolean isContextItemUnbound() throws XQException {
      doOpenCheck();
        try {
            // True only when the query reads a context item that has no binding under
            // CONTEXT_ITEM; a bound context item makes it false.
            boolean result = ((statement.hasUnboundCurrentNode() && 
                            !vars.containsKey(XQConstants.CONTEXT_ITEM)));

            return result;
        } catch (UnsupportedOperationException e) {
            throw OXQCUtils.createXQException("XQJ-0768", e);
        } catch (final Exception e) {  
            throw OXQCUtils.createXQException("XQJ-0760", e);
        }
    }
    
    boolean isContextItemUsed() throws XQException {
      doOpenCheck();
        try {
            // Named for use, but this reports whether the statement has an unbound current node,
            // without looking at the bound variables.
            return statement.hasUnboundCurrentNode();
        } catch (UnsupportedOperationException e) {
            throw OXQCUtils.createXQException("XQJ-0768", e);
        } catch (final Exception e) {
            throw OXQCUtils.createXQException("XQJ-0760", e);
        }
    }

    // 1 for a simple query, 2 for an updating expression
    int getExpressionCategory() throws XQException {
        doOpenCheck();
        // Any category other than SIMPLE or UPDATING ends in XQJ-0769 rather than a code number.
        switch (statement.getCategory()) {
            case SIMPLE: 
                return 1;
            case UPDATING:
                return 2;
            default:
                throw OXQCUtils.createXQException("XQJ-0769");
        }
    }

    //Extensions
    @Override
    protected OXQPreparedExpressionView createOXQView() { 
        return new OXQPreparedExpressionView(); 
    }
    
    /**
     * Every method forwards to the enclosing instance, so the extension interface shares the open
     * checks and caches of this class.
     */
    class OXQPreparedExpressionView 
          extends OXQExpressionBaseView
          implements OXQPreparedExpression {

        OXQPreparedExpressionView() {}
        
        @Override
        public OXQCPreparedExpression getXQView() { 
            return OXQCPreparedExpression.this; 
        }

        @Override
        public boolean createsNewNodes() throws XQException {
            return getXQView().createsNewNodes();
        }

        @Override
        public boolean isFunction() throws XQException {
          return getXQView().isFunction();
        }

        @Override
        public boolean isContextItemUnbound() throws XQException {
            return getXQView().isContextItemUnbound();
        }

        @Override
        public int getExpressionCategory() throws XQException {
            return getXQView().getExpressionCategory();
        }

        @Override
        public QName[] getAllUnboundAndUsedExternalVariables() throws XQException {
            return getXQView().getAllUnboundAndUsedExternalVariables();
        }

        @Override
        public XQStaticContext getExpressionStaticContext() throws XQException {
            // TODO this returns the live context rather than a snapshot
            // of the static context that applied when the expression was prepared
            return getXQView().getExpressionStaticContext(false);
        } 
    }
    
    /**
     * Checks if the QName argument is a valid external variables of the 
     * expression.
     */
    @Override
    void doBindChecks(QName var) throws XQException {
        // The base checks run first, and only then is the name tested against the query's
        // declarations.
        super.doBindChecks(var);
        // "get declared vars in this expression". Used to check if correct
        // variable is bound.
        if (externalVarsCache == null) {
          // Same lazy fill as the getters; binding may be the first action that computes the
          // declared names.
          externalVarsCache = getExternalVars(true);
        }
        // Accepts a declared external variable, or CONTEXT_ITEM when the query uses the context
        // item; any other name, such as an undeclared $x, fails with XQJ-0750.
        if (!externalVarsCache.contains(var) && !(isContextItemUsed()
                && var.equals(XQConstants.CONTEXT_ITEM))) {
          throw OXQCUtils.createXQException("XQJ-0750");
        }
    }
}
