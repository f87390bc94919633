package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BreakStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.CatchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.DoStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.FinallyStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.IfStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.Stmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ThrowStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.TryStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.WhileStmt;
import oracle.javatools.parser.java.v2.model.FlowAnalysisListener;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.util.Conversions;

/**
 * This class does flow analysis: it reports definite-assignment errors, unreachable
 * statements, missing return statements and catch clauses for exceptions that are
 * never thrown.
 */
public class FlowAnalysisErrors implements FlowAnalysisListener {

    /**
     * This enumeration is used to help enforce the stack in this class.
     */
    private enum ContextKind {
        BLOCK(false),
        BLOCK_STATEMENT(false),
        CLASS(false),
        CONSTRUCTORS(false),
        DO(false),
        DO_CONDITION(false),
        FIELD_DECLARATION(false),
        FINALLY(false),
        FOR(false),
        IF(false),
        INITIALIZER(false),
        LAMBDA_EXPRESSION(false),
        METHOD(false),
        SWITCH(false),
        SYNCHRONIZED(false),
        TRY(false),
        WHILE(false),
        /**
         * The kinds from here on are child contexts. Each takes a copy of the assigned state when
         * pushed and hands its end state back on pop, to be merged in endIfStatement or
         * handlePoppedContext.
         */
        CASE_BODY(true),
        CATCH(true),
        /**
         * Each constructor is a child of CONSTRUCTORS. It starts from the state current when it is
         * pushed, and its assignments do not carry over into the next constructor.
         */
        CONSTRUCTOR(true),
        ELSE(true),
        IF_BODY(true),
        TRY_BODY(true);

        private final boolean isChildContext;

        ContextKind(boolean isChildContext) {
            this.isChildContext = isChildContext;
        }

        boolean isChildContextKind() {
            return isChildContext;
        }
    }

    /**
     * This inner class is used to keep track of the current control flow state. Storage
     * for instances of this class are managed in the {@link #contextStack} variable.
     */
    private static class Context {

        /**
         * This boolean is used to determine if the next statement is reachable or not.
         */
        boolean reachNext = true;

        /**
         * A looser form of {@link #reachNext}. When it is false the next statement
         * is reported as unreachable (error 92).
         */
        boolean relaxedReachNext = true;

        /**
         * This boolean is used to determine if there is a reachable break
         * statement from within this context or not. This is used for
         * loops, switch case bodies and try statements.
         */
        boolean hasReachableBreak;

        /**
         * Like {@link #hasReachableBreak}, but based on the relaxed reachability
         * of the break statement.
         */
        boolean hasRelaxedReachableBreak;

        /**
         * This boolean suppresses assignment errors in a branch of an 'if' statement
         * whose constant condition makes that branch unreachable. Nested contexts
         * inherit it.
         */
        boolean suppressAssignErrors;

        /**
         * This variable is used to track the symbol associated with this context.
         */
        Sym sym;

        /**
         * This variable is used to track the kind of context.
         */
        ContextKind kind;

        /**
         * This variable is used to hold the fixed bitset of variables that
         * MIGHT be assigned multiple times. It is used to issue compiler
         * errors for some uses of non-final variables in lambdas/inner-classes.
         */
        FixedBitSet multipleAssignedVariables;

        /**
         * This list holds the child contexts of this context. This
         * is used for cases like 'if', 'switch' and 'try' where there are
         * several branches. Each ChildContext is kept in this list
         * allowing each to be merged.
         */
        List<ChildContext> childContexts;

        /**
         * This method is used to reinitialize this context prior to use
         * from within the context object pool.
         */
        void reinit() {
            // Only the flow state is reset. Kind and sym are always overwritten by pushContext. A
            // pooled non-child context's multipleAssignedVariables is only read back for the kinds
            // whose push stores a fresh copy, and child contexts get theirs set on reuse.
            if (childContexts != null) {
                childContexts.clear();
                childContexts = null;
            }
            reachNext = true;
            relaxedReachNext = true;
            hasReachableBreak = false;
            hasRelaxedReachableBreak = false;
            suppressAssignErrors = false;
        }

        /**
         * Returns true if this is a ChildContext and false otherwise.
         *
         * @return True if this is a ChildContext and false otherwise.
         */
        boolean isChildContext() {
            return false;
        }

        /**
         * This method is used to add a ChildContext to the list of child contexts.
         *
         * @param childContext The ChildContext to add.
         */
        void addChildContext(ChildContext childContext) {
            if (childContexts == null) {
                childContexts = new ArrayList<>();
            }
            childContexts.add(childContext);
        }
    }

    /**
     * This class is a specialized type of Context that is used to track the state
     * in child contexts of an if statement, a try statement, or for children of a switch.
     */
    private static class ChildContext extends Context {

        /**
         * This bitset is used to hold the updated assigned variables state.
         */
        FixedBitSet assignedVariables;

        /**
         * This boolean is used to track if the case-body represents a 'default:'
         * case label or not.
         */
        boolean isDefaultCase;

        ChildContext(FixedBitSet assignedVariables, FixedBitSet multipleAssignedVariables) {
            setAssignedVariables(assignedVariables);
            super.multipleAssignedVariables = multipleAssignedVariables;
        }

        @Override
        void reinit() {
            super.reinit();
            isDefaultCase = false;
        }

        void setAssignedVariables(FixedBitSet assignedVariables) {
            this.assignedVariables = new FixedBitSet(assignedVariables);
        }

        @Override
        boolean isChildContext() {
            return true;
        }
    }

    /**
     * This variable is used to store the number of variables currently tracked.
     */
    private int variableCount;

    /**
     * This map is the mapping from the variable symbol to the index used to access it
     * in a bitset.
     */
    private final Map<Sym, Integer> variableToIndex = new HashMap<>();

    private final Stack<Context> contextStack = new Stack<>();

    private CompilerDriver compiler;

    /**
     * This map is the mapping from the constructor's method to a FixedBitSet of final fields assigned
     */
    private final Map<SourceMethod, FixedBitSet> finishedConstructorAssigned = new HashMap<>();

    /**
     * This BitSet is used to store which variables are treated as 'final'
     * and have been definitely assigned a value.
     */
    private final BitSet definitelyAssignedFinals = new BitSet();

    /**
     * This BitSet is used to store the state of which variables have been
     * assigned a value.
     */
    private FixedBitSet assignedVariables = new FixedBitSet(0);

    /**
     * This BitSet is used to store the state of which variables might have
     * been assigned a value more than once.
     */
    private FixedBitSet multipleAssignedVariables = new FixedBitSet(0);

    /**
     * This stack is used to save (in a nested fashion) the sets of thrown
     * exceptions of the enclosing methods, lambdas and try bodies.
     */
    private final Stack<Set<JavaType>> thrownExceptionsStack = new Stack<>();

    /**
     * This variable holds the exceptions thrown in the current method, lambda or try body.
     */
    private Set<JavaType> thrownExceptions;

    /**
     * This set holds the catch clauses that were determined to have caught
     * an exception.
     */
    private Set<SourceElement> catchesThatCaughtExceptions;

    /**
     * Maps SourceElement to FixedBitSet, where the sourceElement represents the SourceElement
     * being exited abruptly. The sets associated with those SourceElements represent the
     * set of 'maybe-assigned' variables that we might get to after this. We keep the
     * different sets of 'maybe-assigned' for each object so that we can merge them later.
     */
    private Map<SourceElement, FixedBitSet> maybeAssigneds;

    /**
     * see {@link #maybeAssigneds}
     */
    private Map<SourceElement, FixedBitSet> maybeMultipleAssigneds;

    /**
     * This stack is used to pool Context instances
     * for re-use to avoid creating/destroying them for performance sake.
     */
    private final Stack<Context> cachedContexts = new Stack<>();

    /**
     * This stack is used to pool ChildContext instances
     * for re-use to avoid creating/destroying them for performance sake.
     */
    private final Stack<ChildContext> cachedChildContexts = new Stack<>();

    /**
     * True if we are configured for JDK8 or above, and false otherwise.
     */
    private final boolean isJdk8OrAbove;

    /**
     * When this is true, failing to pop the expected context throws an
     * IllegalStateException instead of returning null.
     */
    private final boolean checkCorrectPopContext = System.getProperty("flow.analysis.context.check") != null;

    public FlowAnalysisErrors(CompilerDriver compiler) {
        this.compiler = compiler;
        this.isJdk8OrAbove = compiler.jdkVersion.isGreaterThanOrEqualTo8();
    }

    @Override
    public void clear() {
        variableToIndex.clear();
        contextStack.clear();
        compiler = null;
        finishedConstructorAssigned.clear();
        if (thrownExceptions != null)
            thrownExceptions.clear();
        if (catchesThatCaughtExceptions != null)
            catchesThatCaughtExceptions.clear();
        if (maybeAssigneds != null)
            maybeAssigneds.clear();
        if (maybeMultipleAssigneds != null)
            maybeMultipleAssigneds.clear();
        cachedContexts.clear();
        cachedChildContexts.clear();
    }

    /**
     * This method is used to 'or' 'possiblyAssigned' onto the mapping of for 'sourceElement'.
     *
     * @param sourceElement     The SourceElement for the map.
     * @param possiblyAssigned The additional variables that should be considered "possibly" assigned.
     */
    private void addPossiblyAssigned(SourceElement sourceElement, FixedBitSet possiblyAssigned) {
        if (maybeAssigneds == null) {
            maybeAssigneds = new HashMap<>();
        }
        // The first record for an element is copied, so later changes to the live set do not alter
        // it. Further records are ORed in: {a} then {b} gives {a, b}.
        FixedBitSet big = maybeAssigneds.get(sourceElement);
        if (big == null) {
            maybeAssigneds.put(sourceElement, new FixedBitSet(possiblyAssigned));
        } else {
            big.or(possiblyAssigned);
        }
    }

    /**
     * This method is used to 'or' 'possiblyMultipleAssigned' onto the mapping of for 'sourceElement'.
     *
     * @param sourceElement             The SourceElement for the map.
     * @param possiblyMultipleAssigned The additional variables that should be considered "possibly" assigned multiple times.
     */
    private void addPossiblyMultipleAssigned(SourceElement sourceElement, FixedBitSet possiblyMultipleAssigned) {
        if (maybeMultipleAssigneds == null) {
            maybeMultipleAssigneds = new HashMap<>();
        }
        FixedBitSet big = maybeMultipleAssigneds.get(sourceElement);
        if (big == null) {
            maybeMultipleAssigneds.put(sourceElement, new FixedBitSet(possiblyMultipleAssigned));
        } else {
            big.or(possiblyMultipleAssigned);
        }
    }

    /**
     * This method is used to do a add a CatchClause that 'caught' an exception.
     *
     * @param catchStatement The CatchClause that caught an exception.
     */
    private void addCatchThatCaughtExceptions(SourceElement catchStatement) {
        if (catchesThatCaughtExceptions == null) {
            catchesThatCaughtExceptions = new HashSet<>();
        }
        catchesThatCaughtExceptions.add(catchStatement);
    }

    /**
     * This method is used to add a single thrown exception to the exceptions
     * thrown in the current method, lambda or try body.
     *
     * @param exception The exception to add as a thrown exception.
     */
    private void addThrownException(JavaType exception) {
        // A null set means nothing has been thrown yet in the current method, lambda or try body.
        if (thrownExceptions == null) {
            thrownExceptions = new HashSet<>();
        }
        thrownExceptions.add(exception);
    }

    @Override
    public boolean startClass(SourceClass clazz) {
        Collection<SourceFieldVariable> fields = clazz.getSourceFieldVariables();
        for (SourceFieldVariable variable : fields) {
            if (variable.isFinal()) {
                // Indexes are handed out in nesting order and given back at scope end.
                // variableCount is therefore both the number of live indexes and the next free
                // one.
                variableToIndex.put((Sym) variable, variableCount++);
            }
        }
        pushContext(ContextKind.CLASS, (Sym) clazz);
        return true;
    }

    @Override
    public boolean endClass(SourceClass clazz) {
        Collection<SourceFieldVariable> fields = clazz.getSourceFieldVariables();
        for (SourceFieldVariable variable : fields) {
            if (variable.isFinal()) {
                Integer x = variableToIndex.remove(variable);
                if (x != null) {
                    // Clearing the final marker keeps an index reused by a later variable from
                    // being treated as final.
                    definitelyAssignedFinals.clear(x);
                    --variableCount;
                }
            }
        }
        return popContext(ContextKind.CLASS) != null;
    }

    @Override
    public boolean startStaticInitializers(SourceClass clazz) {
        return true;
    }

    @Override
    public boolean endStaticInitializers(SourceClass clazz) {
        Collection<SourceFieldVariable> fields = clazz.getSourceFieldVariables();
        for (SourceFieldVariable field : fields) {
            if (field.isFinal() && field.isStatic()) {
                Integer variableIndex = variableToIndex.get(field);
                if (variableIndex != null) {
                    // Each static final field not assigned by the initializers is reported on the
                    // field. It is then marked assigned and definitely final, so any later
                    // assignment is reported with code 91 in assignVariable.
                    if (!assignedVariables.get(variableIndex)) {
                        compiler.error((Sym) field, (short) 90, field.getName());
                    }
                    assignedVariables.set(variableIndex);
                    definitelyAssignedFinals.set(variableIndex);
                }
            }
        }
        return true;
    }

    @Override
    public boolean startInitializer(SourceClassInitializer initializer) {
        pushContext(ContextKind.INITIALIZER, (Sym) initializer);
        return true;
    }

    @Override
    public boolean endInitializer(SourceClassInitializer initializer) {
        return popContext(ContextKind.INITIALIZER) != null;
    }

    @Override
    public boolean startConstructors(SourceClass clazz) {
        pushContext(ContextKind.CONSTRUCTORS, (Sym) clazz);
        return true;
    }

    @Override
    public boolean endConstructors(SourceClass clazz) {
        boolean noConstructors = clazz.getSourceConstructors().isEmpty();
        Collection<SourceFieldVariable> fields = clazz.getSourceFieldVariables();
        for (SourceFieldVariable field : fields) {
            if (field.isFinal() && !field.isStatic()) {
                Integer variableIndex = variableToIndex.get(field);
                if (variableIndex != null) {
                    // Without constructors, the initializers alone must assign each final instance
                    // field. With constructors, the check is made per constructor in endMethod.
                    if (noConstructors && !assignedVariables.get(variableIndex)) {
                        compiler.error((Sym) field, (short) 90, field.getName());
                    }
                    assignedVariables.set(variableIndex);
                    definitelyAssignedFinals.set(variableIndex);
                }
            }
        }
        Set<Map.Entry<SourceMethod, FixedBitSet>> entrySet = finishedConstructorAssigned.entrySet();
        // Saved constructor states for this class are dropped, so this(...) lookups no longer see
        // them once the class is done.
        entrySet.removeIf(entry -> entry.getKey().getOwningClass() == clazz);
        return popContext(ContextKind.CONSTRUCTORS) != null;
    }

    @Override
    public boolean startFieldDeclaration(SourceFieldDeclaration fields) {
        List<SourceVariable> list = fields.getVariables();
        for (SourceVariable sym : list) {
            // Non-final fields hold an index only while their own declaration is analysed.
            // checkFieldUsage tracks them only inside that declaration.
            if (!sym.isFinal()) {
                variableToIndex.put((Sym) sym, variableCount++);
            }
        }
        pushContext(ContextKind.FIELD_DECLARATION, (Sym) fields);
        return true;
    }

    @Override
    public boolean endFieldDeclaration(SourceFieldDeclaration fields) {
        List<SourceVariable> list = fields.getVariables();
        for (SourceVariable variable : list) {
            if (!variable.isFinal()) {
                if (variableToIndex.remove(variable) != null) {
                    --variableCount;
                }
            }
        }
        return popContext(ContextKind.FIELD_DECLARATION) != null;
    }

    @Override
    public boolean startMethod(SourceMethod method) {
        Collection<SourceVariable> parameters = method.getSourceParameters();
        for (SourceVariable variable : parameters) {
            // Parameters are registered before the push, so pushContext sizes the bitsets to cover
            // them. assignParameter below would otherwise fail on an index past the old size.
            variableToIndex.put((Sym) variable, variableCount++);
        }
        ContextKind kind = method.isConstructor() ? ContextKind.CONSTRUCTOR : ContextKind.METHOD;
        Context context = pushContext(kind, (Sym) method);
        context.reachNext = true;
        for (SourceVariable parameter : parameters) {
            assignParameter(parameter);
        }
        // The enclosing thrown set is saved, and the method starts with none; endMethod restores
        // it.
        thrownExceptionsStack.push(thrownExceptions);
        thrownExceptions = null;
        return true;
    }

    @Override
    public boolean endMethod(SourceMethod method) {
        if (!thrownExceptionsStack.isEmpty()) {
            thrownExceptions = thrownExceptionsStack.pop();
            // The missing-return check runs before the method's context is popped, because it
            // reads reachability from the top of the stack.
            if (!checkForMissingReturn((MethodSym) method)) {
                return false;
            }
            Collection<SourceVariable> parameters = method.getSourceParameters();
            for (SourceVariable variable : parameters) {
                Integer x = variableToIndex.remove(variable);
                if (x != null) {
                    definitelyAssignedFinals.clear(x);
                    --variableCount;
                }
            }
            assignedVariables.resize(variableCount);
            multipleAssignedVariables.resize(variableCount);
            if (method.isConstructor()) {
                // A copy is kept so a this(...) call in a constructor analysed later can take over
                // these assignments (see methodCalled).
                FixedBitSet constructorAssignedVariables = new FixedBitSet(assignedVariables);
                finishedConstructorAssigned.put(method, constructorAssignedVariables);
                Context context = popContext(ContextKind.CONSTRUCTOR);
                if (context == null) {
                    return false;
                }
                // Final instance fields are only required to be assigned when the constructor's
                // end is reachable. A constructor that always throws is not reported.
                if (context.reachNext) {
                    ClassSym clazz = ((Sym) method).getOwningClassSym();
                    if (clazz != null) {
                        Collection<SourceFieldVariable> fields = clazz.getSourceFieldVariables();
                        for (SourceFieldVariable field : fields) {
                            if (field.isFinal() && !field.isStatic()) {
                                Integer variableIndex = variableToIndex.get(field);
                                if (variableIndex != null && !constructorAssignedVariables.get(variableIndex)) {
                                    compiler.error((Sym) method, (short) 90, field.getName());
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                return popContext(ContextKind.METHOD) != null;
            }
        }
        return false;
    }

    @Override
    public boolean startLambdaExpression(SourceLambdaExpression lambda) {
        Collection<SourceLambdaParameter> parameters = lambda.getFormalParameters();
        for (SourceLambdaParameter parameter : parameters) {
            // Lambda parameters are registered before the push for the same sizing reason as
            // method parameters.
            variableToIndex.put((Sym) parameter, variableCount++);
        }
        Context context = pushContext(ContextKind.LAMBDA_EXPRESSION, (Sym) lambda);
        context.reachNext = true;
        for (SourceLambdaParameter parameter : parameters) {
            assignParameter(parameter);
        }
        // The enclosing thrown set is saved, and the lambda body starts with none.
        thrownExceptionsStack.push(thrownExceptions);
        thrownExceptions = null;
        return true;
    }

    @Override
    public boolean endLambdaExpression(SourceLambdaExpression lambda) {
        if (thrownExceptionsStack.isEmpty()) {
            return false;
        }
        if (!checkForMissingReturn((Sym) lambda)) {
            return false;
        }
        thrownExceptions = thrownExceptionsStack.pop();
        Collection<SourceLambdaParameter> parameters = lambda.getFormalParameters();
        for (SourceLambdaParameter parameter : parameters) {
            Integer x = variableToIndex.remove(parameter);
            if (x != null) {
                definitelyAssignedFinals.clear(x);
                --variableCount;
            }
        }
        return popContext(ContextKind.LAMBDA_EXPRESSION) != null;
    }

    /**
     * checks for missing return statement. returns false if error occurred.
     *
     * @return false if error occurred.
     */
    private boolean checkForMissingReturn(Sym sym) {
        // Lambdas that have no block body or whose type is void or unresolved are not checked.
        // Neither are symbol kind 6 or abstract, native or void methods. All other kinds fall
        // through to the reachability check.
        switch (sym.symKind) {
            case 83: { // lambda expression
                SourceLambdaExpression lambda = (SourceLambdaExpression) sym;
                JavaType rt = lambda.getResolvedType();
                if (rt == null || CompilerUtilities.isVoidType(rt)) {
                    return true;    //skip if return type is missing or void
                }
                SourceElement body = lambda.getBody();
                if (body != null && body.getSymbolKind() == 2) {
                    break;         // only a block body can be missing a return
                }
                return true;
            }
            case 6:
                return true;
            case 19: {
                if (sym.isAbstract() || sym.isNative())
                    return true;    // no-op: native or abstract methods can't be missing return
                if (isVoidType(((SourceMethod) sym).getSourceReturnType()))
                    return true;    // no error if void type
                break;
            }
        }
        if (contextStack.isEmpty())
            return false;           //cannot proceed
        Context context = contextStack.peek();
        // Reaching the end of a body that must return a value is reported as error 87.
        if (context.reachNext) {
            compiler.error(sym, (short) 87);
        }
        return true;
    }

    /**
     * Determines if the given TypeName represents a primitive 'void' type.
     *
     * @param name the name to check
     * @return truth that name represents the primitive void type
     */
    private boolean isVoidType(SourceTypeReference name) {
        // Both checks must hold: the type must be primitive and its name must be void.
        return name != null && (name.isPrimitive() && "void".equals(name.getName()));
    }

    @Override
    public boolean startBlock(SourceBlock block) {
        Collection<SourceLocalVariable> locals = block.getLocalVariables();
        for (SourceLocalVariable variable : locals) {
            variableToIndex.put((Sym) variable, variableCount++);
        }
        pushContext(ContextKind.BLOCK, (Sym) block);
        return true;
    }

    @Override
    public boolean endBlock(SourceBlock block) {
        if (contextStack.isEmpty()) {
            return false;
        }
        // if the current context kind is a case_body, then it has to be popped because it is having its contents isolated.
        if ((contextStack.peek()).kind == ContextKind.CASE_BODY && popContext(ContextKind.CASE_BODY) == null) {
            return false;
        }
        // Locals are given back in the reverse of the order startBlock handed them out, keeping
        // the indexes contiguous.
        Collection<SourceLocalVariable> locals = block.getLocalVariables();
        for (SourceLocalVariable local : locals) {
            Integer x = variableToIndex.remove(local);
            if (x != null) {
                definitelyAssignedFinals.clear(x);
                --variableCount;
            }
        }
        return popContext(ContextKind.BLOCK) != null;
    }

    @Override
    public boolean declareLocalVariable(SourceLocalVariable var, SourceExpression expr) {
        declareVariable(var, expr);
        SourceElement varParent = var.getParent();
        SourceElement varParentParent = varParent != null ? varParent.getParent() : null;


        // When the variable's grandparent has symbol kind 30, the exceptions declared by close()
        // on the variable's type count as thrown at this point.
        if (varParentParent != null && varParentParent.getSymbolKind() == 30) {
            JavaType varResolvedType = var.getResolvedType();
            if (varResolvedType != null) {
                JavaMethod varCloseMethod = varResolvedType.getMethod("close", null);
                if (varCloseMethod != null) {
                    Collection<JavaType> varCloseMethodExceptions = varCloseMethod.getExceptions();
                    for ( JavaType exception:varCloseMethodExceptions){
                        addThrownException(exception);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean declareBindingPattern(SourceBindingPattern pattern, SourceExpression wrapper) {
        declareVariable(pattern, wrapper);   // Treat in much same way as a local variable.
        return true;
    }

    @Override
    public boolean declareField(SourceFieldVariable field, SourceExpression expr) {
        declareVariable(field, expr);
        return true;
    }

    /**
     * Only a declaration with an initializer marks the variable assigned. Without one, a read
     * before any assignment is reported as error 90.
     */
    private void declareVariable(SourceVariable var, SourceExpression expr) {
        Integer x = variableToIndex.get(var);
        if (x != null && expr != null) {
            assignedVariables.set(x);
        }
    }

    @Override
    public boolean switchLabel(SourceSwitchLabel label) {
        //arrow statement cannot have labels;
        if (label.hasRule() || (label.getOwningSwitch().isExpression())) {
            return false;
        }
        boolean defaultLabel = label.isDefault();
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        if (context.kind == ContextKind.CASE_BODY) {
            ChildContext previousCaseBody = (ChildContext) context;
            // A case body that can still reach its end falls through, so this label joins it
            // instead of opening a new case body. The default flag is kept if any of the joined
            // labels is default.
            if (previousCaseBody.reachNext) {
                previousCaseBody.isDefaultCase |= defaultLabel;
                SourceElement before = label.getSiblingBefore();
                // A label reached by fall-through is reported as code 118 unless the statement
                // just before it has symbol kind 49 or 23.
                if (before != null) {
                    int kind = before.getSymbolKind();
                    if (kind != 49 && kind != 23) {
                        compiler.error((Sym) label, (short) 118);
                    }
                }
                return true;
            }
            // A case body that cannot reach its end is closed. The next label then starts a
            // separate branch from the state that was current before that case body.
            if (popContext(ContextKind.CASE_BODY) == null) {
                return false;
            }
        }
        ChildContext caseContext = (ChildContext) pushContext(ContextKind.CASE_BODY, (Sym) label);
        caseContext.isDefaultCase = defaultLabel;
        return true;
    }

    @Override
    public boolean statementLabel(SourceStatementLabel label) {
        return true;
    }

    @Override
    public boolean localVariableUsed(SourceLocalVariable var, SourceSimpleNameExpression expr) {
        return sourceVariableUsed(var, expr);
    }

    /**
     * Handling source variables, this method is capable of assigning the variable,
     * and handling the preceding as well as the post processing needed to
     * determine if the assignment also uses the variable.
     *
     * @param variable The variable being assigned.
     * @param expr The expression on the left-hand-side the expression (possibly)
     * representing the assignment.
     *
     * @return True if it is safe to continue on, and false otherwise.
     */
    private boolean sourceVariableUsed(SourceVariable variable, SourceExpression expr) {
        SourceElement parent = expr.getParent();
        if (parent != null && InternalUtilities.symKindIsExpression(parent.getSymbolKind())) {
            Expr parentExpr = (Expr) parent;
            switch (parentExpr.exprOptcode) {
                // For operator code 6 with the variable as first operand, the variable is only
                // written, not read. No unassigned-use error is raised.
                case 6: {
                    if (expr == ((SourceExpression) parent).getFirstOperand()) {
                        if (!assignVariable(variable, expr)) {
                            return false;
                        }
                        return true;
                    }
                    break;
                }
            }
        }
        // The read is checked before the write below, so an operator that both reads and writes an
        // unassigned variable still reports error 90.
        if (!useVariable(variable, expr)) {
            return false;
        }
        if (parent != null && InternalUtilities.symKindIsExpression(parent.getSymbolKind())) {
            Expr parentExpr = (Expr) parent;
            // operators that both read and write their first operand
            switch (parentExpr.exprOptcode) {
            case 2:
            case 8:
            case 11:
            case 13:
            case 18:
            case 29:
            case 32:
            case 34:
            case 36:
            case 45:
            case 46:
            case 47:
            case 48:
            case 52:
            case 57: {
                if (expr == ((SourceExpression) parent).getFirstOperand()) {
                    if (!assignVariable(variable, expr)) {
                        return false;
                    }
                }
                break;
            }
            }
        }
        return true;
    }

    @Override
    public boolean fieldUsed(SourceFieldVariable field, SourceExpression expr) {
        return sourceVariableUsed(field, expr);
    }

    @Override
    public boolean parameterUsed(SourceFormalParameter param, SourceSimpleNameExpression expr) {
        return sourceVariableUsed(param, expr);
    }

    @Override
    public boolean catchParameterUsed(SourceCatchParameter param, SourceSimpleNameExpression expr) {
        return sourceVariableUsed(param, expr);
    }

    @Override
    public boolean lambdaParameterUsed(SourceLambdaParameter param, SourceSimpleNameExpression expr) {
        return sourceVariableUsed(param, expr);
    }

    @Override
    public boolean methodCalled(SourceMethodCallExpression expr) {
        JavaMethod method = expr.getResolvedMethod();
        if (method != null) {
            String name = expr.getName();
            // For this(...), the assignments made by the called constructor count as done. Only a
            // constructor whose analysis has already finished has a saved state.
            if ( "this".equals(name)) {
                if (method.isConstructor()) {
                    SourceElement methodSE = method.getSourceElement();
                    if ( methodSE != null) {
                        FixedBitSet constructorAssigned = finishedConstructorAssigned.get(methodSE);
                        if ( constructorAssigned != null) {
                            assignedVariables.or(constructorAssigned);
                        }
                    }
                }
                checkThisOrSuperIsFirstStatement(expr, (short) 96);
            } else if ( "super".equals(name)) {
                checkThisOrSuperIsFirstStatement(expr, (short) 95);
            }
            Collection<JavaType> exceptions = method.getExceptions();
            for (JavaType exception : exceptions) {
                // Null exception types are skipped.
                if (exception != null) {
                    addThrownException(exception);
                }
            }
        }
        return true;
    }

    @Override
    public boolean newClassCreation(SourceNewClassExpression newClassExpr) {
        JavaMethod method = newClassExpr.getResolvedMethod();
        if (method != null) {
            Collection<JavaType> exceptions = method.getExceptions();
            for (JavaType exception : exceptions) {
                if (exception != null) {
                    addThrownException(exception);
                }
            }
        }
        return true;
    }

    private void checkThisOrSuperIsFirstStatement(SourceMethodCallExpression expr, short errorType) {
        // No error is reported only when the call's parent has kind 55 with no statement before
        // it, that statement's parent has kind 2, and the block's parent has kind 6. Any other
        // placement is reported with the given code.
        boolean error = false;
        SourceElement statement = expr.getParent();
        if (statement != null && statement.getSymbolKind() == 55
                && statement.getSiblingBefore() == null) {
            SourceElement block = statement.getParent();
            if (block != null && block.getSymbolKind() == 2) {
                SourceElement constructor = block.getParent();
                if (constructor == null || constructor.getSymbolKind() != 6) {
                    error = true;
                }
            } else {
                error = true;
            }
        } else {
            error = true;
        }
        if (error) {
            compiler.error((Sym) expr, errorType);
        }
    }

    @Override
    public boolean startIfCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean endIfCondition(SourceWrapperExpression expr) {
        // The if body is pushed after the condition. Assignments in the condition stay in the
        // enclosing state and count for both branches.
        pushContext(ContextKind.IF_BODY, (Sym) expr);
        return true;
    }

    @Override
    public boolean startWhileCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean endWhileCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean startDoCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean endDoCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean startSwitchCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean endSwitchCondition(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean startSynchronizedExpression(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean endSynchronizedExpression(SourceWrapperExpression expr) {
        return true;
    }

    @Override
    public boolean startStatement(SourceStatement statement) {
        SourceElement parent = statement.getParent();
        if(parent!=null) {
            SourceExpression exprCond = null;
            switch (parent.getSymbolKind()) {
                case 57: { // for
                    ForStmt forStmt = (ForStmt) parent;
                    // For type 2 no conditional is read, matching endForStatement, which always
                    // lets that form complete.
                    if (forStmt.getForType() != 2) {
                        exprCond = forStmt.getForConditional();
                    }
                    break;
                }
                case 64: // while
                    exprCond = ((WhileStmt) parent).getExpression();
                    break;
                default:
                    break;
            }
            if (exprCond != null) {
                Object constantValue = exprCond.getConstantValue();
                // A body under a constant false loop condition is reported as error 92. Missing or
                // non-boolean constants are ignored.
                if (constantValue instanceof Boolean) {
                    if ( !(Boolean)constantValue) {
                        compiler.error((Sym) statement, (short) 92);
                    }
                }
            }
        }
        switch (statement.getSymbolKind()) {
            case 50: { // catch
                if (!startCatchStatement((CatchStmt) statement)) {
                    return false;
                }
                break;
            }
            case 53: { // else
                if (contextStack.isEmpty()) {
                    return false;
                }
                // If the if body was not closed explicitly, it is still on the stack when else
                // starts, so it is popped first to become the first child of the IF context.
                if ((contextStack.peek()).kind == ContextKind.IF_BODY
                        && popContext(ContextKind.IF_BODY) == null) {
                    return false;
                }
                pushContext(ContextKind.ELSE, (Sym) statement);
                break;
            }
            case 48: { // block statement
                pushContext(ContextKind.BLOCK_STATEMENT, (Sym) statement);
                break;
            }
            case 52: { // do
                pushContext(ContextKind.DO, (Sym) statement);
                break;
            }
            case 56: { // finally
                // If the try body is still open because no catch came first, it is popped before
                // the finally, so its exceptions are filtered by the catch clauses.
                if (!popTryBody()) {
                    return false;
                }
                pushContext(ContextKind.FINALLY, (Sym) statement);
                break;
            }
            case 57: { // for
                pushContext(ContextKind.FOR, (Sym) statement);
                break;
            }
            case 58: { // if
                pushContext(ContextKind.IF, (Sym) statement);
                break;
            }
            case 60: { // switch
                pushContext(ContextKind.SWITCH, (Sym) statement);
                break;
            }
            case 61: { // synchronized
                pushContext(ContextKind.SYNCHRONIZED, (Sym) statement);
                break;
            }
            case 63: { // try
                pushContext(ContextKind.TRY, (Sym) statement);
                // TRY collects the branches. TRY_BODY is a child, so the body starts from the
                // current state and is merged with the catch clauses when TRY is popped.
                pushContext(ContextKind.TRY_BODY, (Sym) statement);
                // The outer thrown set is saved, so only the body's own exceptions are checked
                // against the catch clauses in popTryBody.
                thrownExceptionsStack.push(thrownExceptions);
                thrownExceptions = null;

                TryStmt tryStatement = (TryStmt)statement;
                // Any non-empty resource list counts as throwing java.io.IOException, if the
                // provider resolves that class.
                if (tryStatement.hasTryResourcesElements() && !tryStatement.getTryResourcesElements().isEmpty()) {
                    JavaType ioexception = compiler.getProvider() != null ? compiler.getProvider().getClass("java.io.IOException") : null;
                    if (ioexception != null) {
                        addThrownException(ioexception);
                    }
                }

                break;
            }
            case 64: { // while
                pushContext(ContextKind.WHILE, (Sym) statement);
                break;
            }
        }
        // The check runs after any push above, so it reads whichever context is on top at that
        // point.
        return checkUnreachableStatement(statement);
    }

    /**
     * Checks if the statement is reachable or not, and returns false
     * when a very serious error occurs.
     *
     * @param statement The statement being checked.
     * @return True if things are working okay, and false
     * otherwise.
     */
    private boolean checkUnreachableStatement(SourceStatement statement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        if (!context.relaxedReachNext) {
            compiler.error((Sym) statement, (short) 92);
            // Resetting after reporting means only the first statement of an unreachable run is
            // reported.
            context.relaxedReachNext = true;
        }
        return true;
    }

    /**
     * Handles the starting of a catch statement.
     *
     * @param catchStatement The catch statement starting.
     * @return True if things are working fine, and false otherwise.
     */
    private boolean startCatchStatement(CatchStmt catchStatement) {
        // Only the first catch finds the try body on top; for later ones popTryBody has nothing to
        // do.
        if (!popTryBody()) {
            return false;
        }
        SourceVariable catchVariable = catchStatement.getCatchVariable();
        if (catchVariable != null) {
            // The catch variable is indexed before the push, so the bitsets are sized for it.
            variableToIndex.put((Sym) catchVariable, variableCount++);
        }
        pushContext(ContextKind.CATCH, catchStatement);
        if (catchVariable != null) {
            assignParameter(catchVariable);
        }
        return true;
    }

    /**
     * This method is used to support the removing of exceptions handled from the exceptions
     * that may be thrown out of a set of statements.
     *
     * @return True if things are working okay, and false otherwise.
     */
    private boolean popTryBody() {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        if (context.kind == ContextKind.TRY_BODY) {
            if (popContext(ContextKind.TRY_BODY) == null) {
                return false;
            }
            if (contextStack.isEmpty()) {
                return false;
            }
            context = contextStack.peek();
            // A TRY_BODY must sit directly on its TRY; anything else stops the analysis.
            if (context.kind != ContextKind.TRY) {
                return false;
            }
            // Caught exceptions are removed while thrownExceptions still holds only the body's own
            // set. What remains then joins the saved outer set, so exceptions caught here do not
            // leave the try.
            removeCaughtExceptions(context);
            if (thrownExceptionsStack.isEmpty()) {
                return false;
            }
            Set<JavaType> prevThrown = thrownExceptionsStack.pop();
            if (prevThrown != null) {
                if (thrownExceptions != null) {
                    thrownExceptions.addAll(prevThrown);
                } else {
                    thrownExceptions = prevThrown;
                }
            }
        }
        return true;
    }

    @Override
    public boolean endStatement(SourceStatement statement) {
        // This runs before the statement's own handling. A reachable break inside the top context
        // makes the code after it reachable again and merges the state recorded at those breaks.
        if (!checkStatementReachableBreak()) {
            return false;
        }
        switch (statement.getSymbolKind()) {
            case 48: { // block statement
                if (popContext(ContextKind.BLOCK_STATEMENT) == null) {
                    return false;
                }
                break;
            }
            case 49: { // break
                if (!endBreakContinueStatement((BreakStmt) statement)) {
                    return false;
                }
                break;
            }
            case 50: { // catch
                if (!endCatchStatement((CatchStmt) statement)) {
                    return false;
                }
                break;
            }
            case 51: { // continue
                if (!endBreakContinueStatement((Stmt) statement)) {
                    return false;
                }
                break;
            }
            case 52: { // do
                if (!endDoStatement((DoStmt) statement)) {
                    return false;
                }
                break;
            }
            case 53: { // else
                if (popContext(ContextKind.ELSE) == null) {
                    return false;
                }
                break;
            }
            case 56: { // finally
                if (!endFinallyStatement((FinallyStmt) statement)) {
                    return false;
                }
                break;
            }
            case 57: { // for
                if (!endForStatement((ForStmt) statement)) {
                    return false;
                }
                break;
            }
            case 58: { // if
                if (!endIfStatement((IfStmt) statement)) {
                    return false;
                }
                break;
            }
            case 59: { // return
                if (!endReturnStatement()) {
                    return false;
                }
                break;
            }
            case 60: { // switch
                if (popContext(ContextKind.SWITCH) == null) {
                    return false;
                }
                break;
            }
            case 61: { // synchronized
                if (popContext(ContextKind.SYNCHRONIZED) == null) {
                    return false;
                }
                break;
            }
            case 62: { // throw
                if (!endThrowStatement((ThrowStmt) statement)) {
                    return false;
                }
                break;
            }
            case 63: { // try
                if (!endTryStatement()) {
                    return false;
                }
                break;
            }
            case 64: { // while
                if (!endWhileStatement((WhileStmt) statement)) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * This method checks whether the current context has a reachable break and,
     * if so, makes the next statement reachable again, merging the variables
     * possibly assigned before the break.
     *
     * @return True if things are working okay, and false otherwise.
     */
    private boolean checkStatementReachableBreak() {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        if (context.hasReachableBreak) {
            // Recorded states are only merged when the normal path cannot reach this point.
            // Otherwise the entries are left in place.
            if (!context.reachNext && maybeAssigneds != null) {
                FixedBitSet possiblyAssigned = maybeAssigneds.remove(context.sym);
                if (possiblyAssigned != null) {
                    assignedVariables.or(possiblyAssigned);
                }
            }
            if (!context.reachNext && maybeMultipleAssigneds != null) {
                FixedBitSet possiblyMultipleAssigned = maybeMultipleAssigneds.remove(context.sym);
                if (possiblyMultipleAssigned != null) {
                    multipleAssignedVariables.or(possiblyMultipleAssigned);
                }
            }
            context.reachNext = true;
            context.relaxedReachNext = true;
        }
        return true;
    }

    /**
     * This method is used to determine the post-return statement state.
     *
     * @return True if things are okay, and false if a serious
     * error has occurred and processing should stop.
     */
    private boolean endReturnStatement() {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        if (context.reachNext) {
            context.reachNext = false;
            context.relaxedReachNext = false;
        }
        return true;
    }

    /**
     * This method is used to handle the case of a 'break' or a 'continue' statement.
     * It records the assigned variables on the target context (found by label, or
     * the nearest enclosing loop or switch) and marks the current context as not
     * reaching the next statement.
     *
     * @param statement The statement to handle.
     *
     * @return True if things are as working as expected,
     * and false otherwise.
     */
    private boolean endBreakContinueStatement(Stmt statement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context currentContext = contextStack.peek();
        // A break or continue in unreachable code records nothing.
        if (currentContext.reachNext || currentContext.relaxedReachNext) {
            String targetLabel = null;
            Sym t = statement.getChild((byte) 20);
            if (t != null) {
                targetLabel = ((NameSym) t).getName();
            }
            Context targetContext = null;
            int x = contextStack.size() - 1;
            // With a label, the search goes outward to the nearest statement context carrying that
            // label. x is left at that index, or at -1 when nothing matched, in which case no
            // target is found.
            if (targetLabel != null) {
                contextSearch:
                for (; x >= 0; --x) {
                    Context context = contextStack.get(x);
                    if (context.sym != null && InternalUtilities.symKindIsStatement(context.sym.symKind)) {
                        List<SourceStatementLabel> labels = ((SourceStatement) context.sym).getStatementLabels();
                        for (SourceStatementLabel label : labels) {
                            if (targetLabel.equals(label.getName())) {
                                targetContext = context;
                                break contextSearch;
                            }
                        }
                    }
                }
            }
            // Without a label the nearest loop is the target. A break may also target the nearest
            // switch, while a continue skips it.
            if (targetContext == null) {
                for (int i = x; i >= 0; --i) {
                    Context context;
                    switch (contextStack.get(i).kind) {
                        case SWITCH: {
                            if (statement.symKind == 51) {
                                continue;
                            }
                        }
                        // a break targets the switch: falls through
                        case FOR:
                        case DO:
                        case WHILE: {
                            targetContext = contextStack.get(i);
                            break;
                        }
                        // Case bodies passed on the way out receive the break and the current
                        // state, so handlePoppedContext can let the switch complete and intersect
                        // the break states. The search then continues outward.
                        case CASE_BODY: {
                            if (statement.symKind == 51) {
                                continue;
                            }
                            context = contextStack.get(i);
                            if (currentContext.reachNext) {
                                context.hasReachableBreak = true;
                            }
                            if (currentContext.relaxedReachNext) {
                                context.hasRelaxedReachableBreak = true;
                            }
                            addPossiblyAssigned(context.sym, assignedVariables);
                            addPossiblyMultipleAssigned(context.sym, multipleAssignedVariables);
                            continue;
                        }
                        default: {
                            continue;
                        }
                    }
                    break;
                }
            }
            if (targetContext != null) {
                // A continue does not leave the loop, so only a break marks the target; both
                // record the current state.
                if (statement.symKind != 51) {
                    targetContext.hasReachableBreak = true;
                    targetContext.hasRelaxedReachableBreak = true;
                }
                addPossiblyAssigned(targetContext.sym, assignedVariables);
                addPossiblyMultipleAssigned(targetContext.sym, multipleAssignedVariables);
            }
        }

        // Code after a break or continue is unreachable whether or not a target was found.
        currentContext.reachNext = false;
        currentContext.relaxedReachNext = false;

        return true;
    }

    /**
     * This method is used to do the post assignment checks done when the 'end()' method is seen
     * following a catch statement.
     *
     * @param catchStatement The CatchStatement that is ending.
     *
     * @return True if things are working as expected,
     * and false if a serious issue has occurred.
     */
    private boolean endCatchStatement(CatchStmt catchStatement) {
        SourceVariable catchVariable = catchStatement.getCatchVariable();
        if (catchVariable != null) {
            // The catch variable's index is given back before the pop, so the restored state is
            // sized without it.
            Integer x = variableToIndex.remove(catchVariable);
            if (x != null) {
                definitelyAssignedFinals.clear(x);
                --variableCount;
            }
        }
        Context context = popContext(ContextKind.CATCH);
        if (context == null) {
            return false;
        }
        SourceCatchParameter catchParameter = (SourceCatchParameter) catchStatement.getCatchVariable();
        if (catchParameter != null) {
            List<SourceTypeReference> sourceTypes = catchParameter.getSourceTypes();
            for (SourceTypeReference tr : sourceTypes) {
                JavaType caughtType = tr.getResolvedType();
                if (caughtType != null) {
                    // Catch clauses for unchecked exceptions, Exception or Throwable always count
                    // as having caught something, so their assignments are merged.
                    if (compiler.isUncheckedException(caughtType)) {
                        addCatchThatCaughtExceptions(context.sym);
                    } else {
                        String typeName = caughtType.getRawName();
                        if ("java.lang.Exception".equals(typeName) || "java.lang.Throwable".equals(typeName)) {
                            addCatchThatCaughtExceptions(context.sym);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Perform the operations needed to end a finally statement,
     * and maintain the state of the compiler.
     *
     * @param finallyStatement The statement being worked on.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endFinallyStatement(FinallyStmt finallyStatement) {
        Context context = popContext(ContextKind.FINALLY);
        if (context == null) {
            return false;
        }
        return true;
    }

    /**
     * This method is used to handle the completion of a 'throw' statement.
     * If the reach-next for the context is true, the thrown exception is added
     * to the thrown exceptions, and the assigned variables are recorded as
     * possibly assigned for the innermost enclosing 'try' statement that
     * catches the exception.
     *
     * @param statement The throw statement to handle.
     *
     * @return True if things are as working as expected,
     * and false otherwise.
     */
    private boolean endThrowStatement(ThrowStmt statement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        // Only a reachable throw is recorded.
        if (context.reachNext) {
            context.reachNext = false;
            context.relaxedReachNext = false;
            Expr e = statement.getExpressionSym();
            if (e != null) {
                JavaType exceptionType = e.getResolvedType();
                if (exceptionType != null) {
                    addThrownException(exceptionType);
                    // The state is recorded on the innermost try whose caught exceptions include a
                    // supertype of the thrown type. The search stops there, so enclosing try
                    // statements receive nothing.
                    for (int i = contextStack.size() - 1; i >= 0; --i) {
                        context = contextStack.get(i);
                        if (context.kind == ContextKind.TRY) {
                            TryStmt tryStatement = (TryStmt) context.sym;
                            List<JavaType> caughtExceptions = tryStatement.getCaughtExceptions();
                            for (JavaType caughtException : caughtExceptions) {
                                if (Conversions.isSubtypeOf(exceptionType, caughtException)) {
                                    addPossiblyAssigned(context.sym, assignedVariables);
                                    addPossiblyMultipleAssigned(context.sym, multipleAssignedVariables);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * This method is used to do the handling for the end of the if statement,
     * and do the post if statement work.
     *
     * @param statement The IfStmt that is ending.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endIfStatement(IfStmt statement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();

        // While the JLS doesn't allow for all possible constant values to
        // determine if the first or the second is non-reachable we will
        // handle them this way.
        //
        // Overview:
        //
        //   if(CONDITIONAL) { IF_PART } else { ELSE_PART }
        //

        if (context.kind == ContextKind.IF_BODY) {
            // With no else part the if body is still on the stack, so it is popped here to become
            // the first child.
            if (popContext(ContextKind.IF_BODY) == null) {
                return false;
            }
            if (contextStack.isEmpty()) {
                return false;
            }
            context = contextStack.peek();
        }
        // Branches that were not visited count as reaching their end with no assignments of their
        // own. With no else part, elseReachNext stays true.
        boolean ifReachNext = true;
        boolean ifRelaxedCanReachNext = true;
        boolean elseReachNext = true;
        boolean elseRelaxedReachNext = true;
        FixedBitSet ifAssignedVariables = null;
        FixedBitSet elseAssignedVariables = null;
        FixedBitSet ifMultipleAssignedVariables = null;
        FixedBitSet elseMultipleAssignedVariables = null;
        if (context.childContexts != null) {
            if (context.childContexts.size() > 0) {
                // The first child is the if body and the second is the else part, in the order
                // they were popped.
                ChildContext childContext = context.childContexts.get(0);
                ifReachNext = childContext.reachNext;
                ifRelaxedCanReachNext = childContext.relaxedReachNext;
                ifAssignedVariables = childContext.assignedVariables;
                ifMultipleAssignedVariables = childContext.multipleAssignedVariables;
            }
            if (context.childContexts.size() > 1) {
                ChildContext childContext = context.childContexts.get(1);
                elseReachNext = childContext.reachNext;
                elseRelaxedReachNext = childContext.relaxedReachNext;
                elseAssignedVariables = childContext.assignedVariables;
                elseMultipleAssignedVariables = childContext.multipleAssignedVariables;
            }
        }

        Boolean strictCanReachNext = null;
        Boolean constantValue = getConstantValue(statement);
        // A constant condition takes the state and the strict reachability from the one branch
        // that can run. The other branch's assignments are dropped.
        if (constantValue != null) {
            if (constantValue.booleanValue()) {
                strictCanReachNext = ifReachNext;

                // Only apply 'if part' if it is possible to get there.
                if (ifReachNext) {
                    if (ifAssignedVariables != null) {
                        assignedVariables.or(ifAssignedVariables);
                    }
                    if (ifMultipleAssignedVariables != null) {
                        multipleAssignedVariables.or(ifMultipleAssignedVariables);
                    }
                }
            } else {
                strictCanReachNext = elseReachNext;

                // Only apply 'else part' if it is possible to get there.
                if (elseReachNext) {
                    if (elseAssignedVariables != null) {
                        assignedVariables.or(elseAssignedVariables);
                    }
                    if (elseMultipleAssignedVariables != null) {
                        multipleAssignedVariables.or(elseMultipleAssignedVariables);
                    }
                }
            }
        } else {
            // This merge runs only when both branches exist; without an else part nothing assigned
            // in the body becomes definite. A branch that cannot complete is left out, so if (c) {
            // a = 1; } else { return; } leaves a assigned. For if (c) { a = 1; b = 1; } else { a =
            // 2; } only a is added.
            if (ifAssignedVariables != null && elseAssignedVariables != null) {
                // The intersection is taken in place on the if body's bitsets. The children are
                // only returned to the pool after the IF context is popped, and
                // handlePoppedContext ignores their assignments.
                FixedBitSet assignedIntersection = ifReachNext ? ifAssignedVariables : null;
                FixedBitSet multipleAssignedIntersection = ifReachNext ? ifMultipleAssignedVariables : null;
                if (elseReachNext) {
                    if (assignedIntersection == null) {
                        assignedIntersection = elseAssignedVariables;
                    } else {
                        assignedIntersection.and(elseAssignedVariables);
                    }
                    if (multipleAssignedIntersection == null) {
                        multipleAssignedIntersection = elseMultipleAssignedVariables;
                    } else {
                        multipleAssignedIntersection.and(elseMultipleAssignedVariables);
                    }
                }
                if (assignedIntersection != null) {
                    this.assignedVariables.or(assignedIntersection);
                }
                if (multipleAssignedIntersection != null) {
                    this.multipleAssignedVariables.or(multipleAssignedIntersection);
                }
            }
        }
        if (strictCanReachNext == null) {
            strictCanReachNext = ifReachNext || elseReachNext;
        }
        context.reachNext = strictCanReachNext;
        // The relaxed flag ignores the constant condition. After if (true) return; the next
        // statement is not reported as error 92, but the strict flag still treats it as not
        // reached for assignment checks.
        context.relaxedReachNext = ifRelaxedCanReachNext || elseRelaxedReachNext;

        return popContext(ContextKind.IF) != null;
    }

    /**
     * Gets the 'constant' value for the control expression of this statement,
     * and returns true, false, or null. Note null means that there is no constant
     * boolean value available.
     *
     * @return true, false, or null according to the constant value.
     */
    private Boolean getConstantValue(Stmt statement) {
        SourceExpression expr = statement.getControlExpression();
        if (expr != null) {
            Object valueObject = expr.getConstantValue();
            if (valueObject instanceof Boolean) {
                return (Boolean) valueObject;
            }
        }
        return null;
    }

    /**
     * This method is used to do the handling when the end of a while typed statement
     * is reached.
     *
     * @param whileStatement The WhileStatement that is ending.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endWhileStatement(WhileStmt whileStatement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        boolean forEver = false;
        SourceExpression expr = whileStatement.getControlExpression();
        if (expr != null) {
            Object valueObject = expr.getConstantValue();
            if (valueObject instanceof Boolean) {
                forEver = ((Boolean)valueObject).booleanValue();
            }
        }
        boolean canReachNextStatement;
        // A constant true condition can only be left through a break. In that case the state
        // recorded at break and continue statements replaces the current one. Any other while loop
        // can always complete.
        if (forEver) {
            canReachNextStatement = context.hasReachableBreak;
            if (canReachNextStatement) {
                FixedBitSet possiblyAssigned = maybeAssigneds == null ? null : maybeAssigneds.remove(context.sym);
                if (possiblyAssigned != null) {
                    assignedVariables = possiblyAssigned;
                }
                FixedBitSet possiblyMultipleAssigned = maybeMultipleAssigneds == null ? null : maybeMultipleAssigneds.remove(context.sym);
                if (possiblyMultipleAssigned != null) {
                    multipleAssignedVariables = possiblyMultipleAssigned;
                }
            }
        } else {
            canReachNextStatement = true;
        }

        context.reachNext = canReachNextStatement;
        context.relaxedReachNext = canReachNextStatement;

        return popContext(ContextKind.WHILE) != null;
    }

    /**
     * This method is used to do the handling when the end of a do typed statement
     * is reached.
     *
     * @param doStatement The DoStatement that is ending.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endDoStatement(DoStmt doStatement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        boolean canReachNextStatement;
        SourceExpression expr = doStatement.getControlExpression();
        boolean forEver = false;
        if (expr != null) {
            Object valueObject = expr.getConstantValue();
            if (valueObject instanceof Boolean) {
                forEver = ((Boolean)valueObject).booleanValue();
            }
        }
        // As in endWhileStatement, a constant true condition completes only through a break, using
        // the recorded state.
        if (forEver) {
            canReachNextStatement = context.hasReachableBreak;
            if (canReachNextStatement) {
                FixedBitSet maybeAssigned = maybeAssigneds == null ? null : maybeAssigneds.remove(context.sym);
                if (maybeAssigned != null) {
                    assignedVariables = maybeAssigned;
                }
                FixedBitSet maybeMultipleAssigned = maybeMultipleAssigneds == null ? null : maybeMultipleAssigneds.remove(context.sym);
                if (maybeMultipleAssigned != null) {
                    multipleAssignedVariables = maybeMultipleAssigned;
                }
            }

        } else {
            canReachNextStatement = true;
        }
        context.reachNext = canReachNextStatement;
        context.relaxedReachNext = canReachNextStatement;

        return popContext(ContextKind.DO) != null;
    }

    /**
     * This method is used to do the handling when the end of a for statement
     * is reached.
     *
     * @param forStatement The ForStatement that is ending.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endForStatement(ForStmt forStatement) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        boolean canReachNextStatement;
        // Type 2 always completes. A missing conditional counts as constant true.
        if (forStatement.getForType() == 2) {
            canReachNextStatement = true;
        } else {
            boolean forEver = false;
            SourceExpression conditional = forStatement.getForConditional();
            if (conditional != null) {
                Object valueObject = conditional.getConstantValue();
                if (valueObject instanceof Boolean) {
                    forEver = ((Boolean)valueObject).booleanValue();
                }
            } else {
                forEver = true;
            }
            // Unlike while and do, the recorded state is taken even without a break, so no entry
            // keyed by this statement outlives it.
            if (forEver) {
                canReachNextStatement = context.hasReachableBreak;
                FixedBitSet maybeAssigned = maybeAssigneds == null ? null : maybeAssigneds.remove(context.sym);
                if (maybeAssigned != null) {
                    assignedVariables = maybeAssigned;
                }
                FixedBitSet maybeMultipleAssigned = maybeMultipleAssigneds == null ? null : maybeMultipleAssigneds.remove(context.sym);
                if (maybeMultipleAssigned != null) {
                    multipleAssignedVariables = maybeMultipleAssigned;
                }
            } else {
                canReachNextStatement = true;
            }
        }

        context.reachNext = canReachNextStatement;
        context.relaxedReachNext = canReachNextStatement;

        return popContext(ContextKind.FOR) != null;
    }

    /**
     * This method is used to do the handling when the end of a try statement
     * is reached.
     *
     * @return True if the statement worked out okay,
     * and false is something bad happened.
     */
    private boolean endTryStatement() {
        // A try with no catch or finally clause still has its body on top here.
        if (!popTryBody()) {
            return false;
        }
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        boolean tryReachNext = true;
        boolean tryRelaxedReachNext = true;
        boolean tryReachableBreak = false;
        Boolean catchReachNext = null;
        Boolean catchRelaxedReachNext = null;
        boolean catchReachableBreak = false;
        if (context.childContexts != null) {
            for (Context child : context.childContexts) {
                switch (child.kind) {
                    case CATCH: {
                        catchReachNext = catchReachNext == null ? child.reachNext :
                                (catchReachNext.booleanValue() | child.reachNext);
                        catchRelaxedReachNext = catchRelaxedReachNext == null ? child.relaxedReachNext :
                                (catchRelaxedReachNext.booleanValue() | child.relaxedReachNext);
                        catchReachableBreak = child.hasReachableBreak;
                        break;
                    }
                    case TRY_BODY: {
                        tryReachNext = child.reachNext;
                        tryRelaxedReachNext = child.relaxedReachNext;
                        tryReachableBreak = child.hasReachableBreak;
                        break;
                    }
                }
            }
        }
        boolean reachNext, relaxedReachNext;
        // With no catch clause only the body decides. Otherwise the try can complete if the body
        // or any catch can.
        if (catchReachNext == null) {
            reachNext = tryReachNext;
            relaxedReachNext = tryRelaxedReachNext;
        } else {
            reachNext = tryReachNext | catchReachNext;
            relaxedReachNext = tryRelaxedReachNext | catchRelaxedReachNext;
        }
        // When nothing can complete, a reachable break inside lets the try complete, using the
        // state recorded for this statement.
        if (!reachNext) {
            reachNext = relaxedReachNext = tryReachableBreak || catchReachableBreak;
            if (reachNext) {
                FixedBitSet maybeAssigned = maybeAssigneds == null ? null : maybeAssigneds.remove(context.sym);
                if (maybeAssigned != null) {
                    assignedVariables = maybeAssigned;
                }
                FixedBitSet maybeMultipleAssigned = maybeMultipleAssigneds == null ? null : maybeMultipleAssigneds.remove(context.sym);
                if (maybeMultipleAssigned != null) {
                    multipleAssignedVariables = maybeMultipleAssigned;
                }
            }
        }
        context.reachNext = reachNext;
        context.relaxedReachNext = relaxedReachNext;

        return popContext(ContextKind.TRY) != null;
    }

    /**
     * This method is used to remove the exceptions types that have been caught by CatchStatement
     * elements, and to report catch clauses for checked exceptions that are never thrown.
     *
     * @param tryStmt The context the try statement.
     */
    private void removeCaughtExceptions(Context tryStmt) {
        // A LinkedHashMap keeps the catch types in source order, so code 117 is reported in that
        // order.
        Map<SourceTypeReference, CatchStmt> allCatchableExceptions = new LinkedHashMap<>();
        TryStmt tryStmtSym = (TryStmt) tryStmt.sym;
        List<SourceCatchClause> catchClauses = tryStmtSym.getCatchClauses();
        for (SourceCatchClause catchClause : catchClauses) {
            SourceCatchParameter catchVariable = (SourceCatchParameter) catchClause.getCatchVariable();
            if (catchVariable == null) {
                continue;
            }
            List<SourceTypeReference> catchableExceptions = catchVariable.getSourceTypes();
            for (SourceTypeReference catchableException : catchableExceptions) {
                JavaType catchableExceptionType = catchableException.getResolvedType();
                if (catchableExceptionType != null) {
                    allCatchableExceptions.put(catchableException, (CatchStmt) catchClause);
                }
            }
        }
        Set<SourceTypeReference> exceptionsPossiblyCaught = new HashSet<>();
        if (thrownExceptions != null) {
            for (Iterator<JavaType> iter = thrownExceptions.iterator(); iter.hasNext();) {
                JavaType thrownException = iter.next();
                boolean removeThrownException = false;
                for (Map.Entry<SourceTypeReference, CatchStmt> entry : allCatchableExceptions.entrySet()) {
                    JavaType caughtType = entry.getKey().getResolvedType();
                    // A thrown type that is a subtype of a caught type is handled and removed. A
                    // caught type that is a subtype of a thrown type may still catch it and is not
                    // reported. For example, a thrown IOException with a catch of
                    // FileNotFoundException counts as possibly caught.
                    if (Conversions.isSubtypeOf(thrownException, caughtType)) {
                        removeThrownException = true;
                        addCatchThatCaughtExceptions(entry.getValue());
                        exceptionsPossiblyCaught.add(entry.getKey());
                    } else if (Conversions.isSubtypeOf(caughtType, thrownException)) {
                        // its possible that this catches it
                        exceptionsPossiblyCaught.add(entry.getKey());
                    }
                }
                if (removeThrownException) {
                    iter.remove();
                }
            }
        }
        for (SourceTypeReference exceptionCaught : exceptionsPossiblyCaught) {
            allCatchableExceptions.remove(exceptionCaught);
        }
        // The types left catch nothing thrown in the body. Checked types other than Exception and
        // Throwable are reported as code 117.
        for (SourceTypeReference catchableException : allCatchableExceptions.keySet()) {
            JavaType exceptionType = catchableException.getResolvedType();
            if (!compiler.isUncheckedException(exceptionType)) {
                if (!"java.lang.Exception".equals(exceptionType.getRawName())
                        && !"java.lang.Throwable".equals(exceptionType.getRawName())) {
                    compiler.error((Sym) catchableException, (short) 117, exceptionType);
                }
            }
        }
    }

    /**
     * This method is used to acquire a new Context corresponding to the
     * ContextKind passed in and push it. For child contexts, the current
     * set of assigned variables is copied into the child context.
     *
     * @param kind The kind of context to create.
     * @param sym  The symbol associated with the context.
     * @return The Context to create.
     */
    private Context pushContext(ContextKind kind, Sym sym) {
        Context previousContext = contextStack.isEmpty() ? null : contextStack.peek();
        // Child kinds start from a copy of the current assigned set, so each branch is analysed
        // from the state before the branch.
        boolean isChildContext = kind.isChildContextKind();
        final Context context;
        if (isChildContext) {
            ChildContext childContext;
            if ( cachedChildContexts.isEmpty()) {
                childContext = new ChildContext(assignedVariables, multipleAssignedVariables);
            } else {
                childContext = cachedChildContexts.pop();
                childContext.reinit();
                childContext.setAssignedVariables(assignedVariables);
                childContext.multipleAssignedVariables = multipleAssignedVariables;
            }
            context = childContext;
            // Only a direct IF parent can supply a constant condition. A constant false condition
            // silences assignment errors in the if body, and a constant true one silences them in
            // the else part.
            if (previousContext != null && previousContext.kind == ContextKind.IF) {
                Boolean constantValue = getConstantValue((Stmt) previousContext.sym);
                if (constantValue != null) {
                    if (!constantValue.booleanValue() && kind == ContextKind.IF_BODY) {
                        context.suppressAssignErrors = true;
                    } else if (constantValue.booleanValue() && kind == ContextKind.ELSE) {
                        context.suppressAssignErrors = true;
                    }
                }
            }
        } else {
            if ( cachedContexts.isEmpty()) {
                context = new Context();
            } else {
                context = cachedContexts.pop();
                context.reinit();
            }
        }
        context.kind = kind;
        context.sym = sym;
        // The suppression is inherited, so statements nested inside a dead branch stay silent too.
        if (previousContext != null) {
            context.suppressAssignErrors |= previousContext.suppressAssignErrors;
        }
        
        // Save the multiple-assigned state so it can be restored when this context is popped.
        switch (context.kind) {
            case LAMBDA_EXPRESSION:
            case METHOD:
            case CONSTRUCTOR:
            case CLASS:
                context.multipleAssignedVariables = new FixedBitSet(multipleAssignedVariables);
        }
        // Callers register a new scope's variables before pushing, and this resize gives them
        // bits. Setting an index at or past the old size would otherwise throw
        // IndexOutOfBoundsException.
        assignedVariables.resize(variableCount);
        multipleAssignedVariables.resize(variableCount);
        contextStack.push(context);
        return context;
    }

    /**
     * Pops a context off of the stack if it matches the expected kind.
     *
     * @param targetKind   The expected kind of the context on top of the stack.
     * @return The Context if it was successfully popped, and null if there was an error.
     */
    private Context popContext(ContextKind targetKind) {
        if (contextStack.isEmpty()) {
            if (checkCorrectPopContext) {
                throw new IllegalStateException("Pop Context Failure: Empty Stack");
            }
            return null;
        }
        Context context = contextStack.pop();
        // A context of the wrong kind has already been popped, so the stack stays one entry short.
        // The null return makes callers return false. When the flow.analysis.context.check
        // property is set to any value, an exception is thrown instead.
        if (context.kind != targetKind) {
            if (checkCorrectPopContext) {
                throw new IllegalStateException("Pop Context Failure: Incorrect Kind");
            }
            return null;
        }

        // Scopes ended before this pop have lowered variableCount. Resizing here keeps the current
        // sets in step with the live indexes before they are swapped or merged.
        assignedVariables.resize(variableCount);
        multipleAssignedVariables.resize(variableCount);

        // A child context takes a copy of the assigned set when pushed. Swapping here makes that
        // copy the current state again, and the child keeps the state from its own end for the
        // parent to merge. For example, if nothing was assigned before an if body that assigns a,
        // the current set is empty again after this pop and the child holds {a}.
        if (context.isChildContext()) {
            ChildContext childContext = (ChildContext) context;
            FixedBitSet swap = assignedVariables;
            assignedVariables = childContext.assignedVariables;
            childContext.assignedVariables = swap;
            swap = multipleAssignedVariables;
            multipleAssignedVariables = childContext.multipleAssignedVariables;
            childContext.multipleAssignedVariables = swap;

            // The child is only recorded on the parent here. It goes back to the pool in
            // handlePoppedContext once the parent has merged it.
            if(!contextStack.isEmpty()) {
                Context parent = contextStack.peek();
                parent.addChildContext(childContext);
            }

            return childContext;
        }
        // The context is pooled before the caller reads it. A caller may inspect the returned
        // context but must not keep it past the next push, which can hand it out again.
        cachedContexts.push(context);
        // Restores the multiple-assigned set that pushContext saved for these kinds. Variables
        // assigned more than once inside such a body then stop counting as multiply assigned
        // outside it.
        switch (context.kind) {
            case LAMBDA_EXPRESSION:
            case METHOD:
            case CONSTRUCTOR:
            case CLASS:
                multipleAssignedVariables = context.multipleAssignedVariables;
        }
        // The ends of methods, classes and lambdas are not merged into the enclosing context. A
        // body ending in return or throw therefore does not make the code after its declaration
        // unreachable.
        if (context.kind != ContextKind.METHOD && context.kind != ContextKind.CLASS && context.kind != ContextKind.LAMBDA_EXPRESSION) {
            handlePoppedContext(context);
        }

        return context;
    }

    /**
     * This is called when a non-child context has been popped. It merges the
     * state of the child contexts and propagates reachability to the parent.
     */
    private void handlePoppedContext(Context context) {
        // Children are merged in the order they were popped: for a try, the body and then each
        // catch; for a switch, each case body.
        if (context.childContexts != null) {
            FixedBitSet childrenAssigned = null;
            FixedBitSet childrenMultipleAssigned = null;

            Boolean casesCanReachNext = null;
            Boolean casesRelaxedCanReachNext = null;
            boolean hasDefaultCase = false;
            boolean hasDefaultCaseThatCanReachNext = false;
            boolean hasDefaultCaseThatRelaxedCanReachNext = false;

            boolean caseHasReachableBreak = false;
            boolean caseHasRelaxedReachableBreak = false;

            FixedBitSet casePossiblyAssigned = null;
            FixedBitSet casePossiblyMultipleAssigned = null;


            for (int i = 0; i < context.childContexts.size(); ++i) {
                ChildContext child = context.childContexts.get(i);

                // A reused child receives a new assigned set from setAssignedVariables. Bitsets
                // taken from it below are therefore not overwritten when it is handed out again.
                cachedChildContexts.push(child);

                if (child.kind == ContextKind.CASE_BODY) {
                    if (child.isDefaultCase) {
                        hasDefaultCase = true;
                        hasDefaultCaseThatCanReachNext = child.reachNext;
                        hasDefaultCaseThatRelaxedCanReachNext = child.relaxedReachNext;
                    }
                    if (child.hasReachableBreak) {
                        caseHasReachableBreak = true;
                    }
                    if (child.hasRelaxedReachableBreak) {
                        caseHasRelaxedReachableBreak = true;
                    }

                    // Note: the reachability for the case/default-case stuff needs to be 'ored' together to determine 'casesCanReachNext', so we have to treat the case/default differently than the ordinary code. For case/default, the assigned variables are 'anded'.
                    if (casesCanReachNext == null) {
                        casesCanReachNext = child.reachNext;
                    } else {
                        casesCanReachNext = casesCanReachNext | child.reachNext;
                    }
                    if (casesRelaxedCanReachNext == null) {
                        casesRelaxedCanReachNext = child.relaxedReachNext;
                    } else {
                        casesRelaxedCanReachNext = casesRelaxedCanReachNext | child.relaxedReachNext;
                    }
                }
                // States recorded at breaks aimed at a case body are intersected. A variable
                // counts as assigned only if every such break path assigned it.
                FixedBitSet possiblyAssigned = maybeAssigneds == null ? null : maybeAssigneds.remove(child.sym);
                if (possiblyAssigned != null) {
                    if (casePossiblyAssigned == null) {
                        casePossiblyAssigned = possiblyAssigned;
                    } else {
                        casePossiblyAssigned.and(possiblyAssigned);
                    }
                }
                FixedBitSet possiblyMultipleAssigned = maybeMultipleAssigneds == null ? null : maybeMultipleAssigneds.remove(child.sym);
                if (possiblyMultipleAssigned != null) {
                    if (casePossiblyMultipleAssigned == null) {
                        casePossiblyMultipleAssigned = possiblyMultipleAssigned;
                    } else {
                        casePossiblyMultipleAssigned.and(possiblyMultipleAssigned);
                    }
                }

                // A child that cannot reach its end contributes no assignments, since no path
                // continues from there.
                boolean ignore = !child.reachNext;

                // For TryStatement's we ignore the assigned variables from 'finally' clauses.
                ignore |= child.kind == ContextKind.FINALLY;

                // For TryStatement's we ignore the assigned variables from 'catch' clauses that did not catch any exceptions.
                if (child.kind == ContextKind.CATCH) {
                    // A catch clause contributes only if some exception was found to reach it. Its
                    // entry is removed, so the set does not keep clauses from finished try
                    // statements.
                    if ((catchesThatCaughtExceptions == null) || !catchesThatCaughtExceptions.remove(child.sym)) {
                        ignore = true;
                    }
                }

                // For 'if' statements we have done our our 'if/else' merging,
                // so we ignore the assigned variables from 'if' body/else body
                ignore |= context.kind == ContextKind.IF;

                // Determine if the variables assigned will be included or not.
                if (!ignore) {
                    // Case bodies and other children are intersected separately. The case result
                    // replaces the current state below, while the other children are ORed into it.
                    if (child.kind == ContextKind.CASE_BODY) {
                        if (casePossiblyAssigned == null) {
                            casePossiblyAssigned = child.assignedVariables;
                        } else {
                            casePossiblyAssigned.and(child.assignedVariables);
                        }
                        if (casePossiblyMultipleAssigned == null) {
                            casePossiblyMultipleAssigned = child.multipleAssignedVariables;
                        } else {
                            casePossiblyMultipleAssigned.and(child.multipleAssignedVariables);
                        }
                    } else {
                        if (childrenAssigned == null) {
                            childrenAssigned = child.assignedVariables;
                        } else {
                            childrenAssigned.and(child.assignedVariables);
                        }
                        if (childrenMultipleAssigned == null) {
                            childrenMultipleAssigned = child.multipleAssignedVariables;
                        } else {
                            childrenMultipleAssigned.and(child.multipleAssignedVariables);
                        }
                    }
                }
            }
            context.childContexts.clear();

            // Assignments made on every completing branch are added. For example, a try body
            // ending with {a, b} and a catch that caught something ending with {a} adds only a.
            if (childrenAssigned != null) {
                assignedVariables.or(childrenAssigned);
            }
            if (childrenMultipleAssigned != null) {
                multipleAssignedVariables.or(childrenMultipleAssigned);
            }

            // For a switch, the intersected case state replaces the current state. For example,
            // breaks after a = 1 and after a = 2; b = 1 leave {a}.
            if (casesCanReachNext != null) {
                if (casePossiblyAssigned != null) {
                    assignedVariables = casePossiblyAssigned;
                }
                if (casePossiblyMultipleAssigned != null) {
                    multipleAssignedVariables = casePossiblyMultipleAssigned;
                }
                if (caseHasReachableBreak) {
                    casesCanReachNext = true;
                }
                if (caseHasRelaxedReachableBreak) {
                    casesRelaxedCanReachNext = true;
                }
                // A switch without a default label, or whose default body can reach its end, can
                // complete normally.
                if (hasDefaultCaseThatCanReachNext || (!hasDefaultCase)) {
                    casesCanReachNext = true;
                }
                if (hasDefaultCaseThatRelaxedCanReachNext || (!hasDefaultCase)) {
                    casesRelaxedCanReachNext = true;
                }
                // The AND keeps an unreachable end that was already set on this context.
                context.reachNext &= casesCanReachNext;
                context.relaxedReachNext &= casesRelaxedCanReachNext;
            }
        }

        // If this context cannot complete normally, the rest of the enclosing context is
        // unreachable too.
        if (!contextStack.isEmpty()) {
            Context parent = contextStack.peek();
            if (context.kind == ContextKind.FINALLY) {
                if (!context.reachNext) {
                    parent.reachNext = false;
                }
                if (!context.relaxedReachNext) {
                    parent.relaxedReachNext = false;
                }
            } else {
                parent.reachNext &= context.reachNext;
                parent.relaxedReachNext &= context.relaxedReachNext;
            }
        }
    }

    /**
     * This method is used to handle the assignment of a variable, and 
     * will determine if it is "okay" to assign it.
     *
     * @param variable The variable to determine if it can be assigned or not.
     * @param expr The expression performing the assignment.
     *
     * @return True if there is no serious failure, and false is something
     * can't be resolved.
     */
    private boolean assignVariable(SourceVariable variable, SourceExpression expr) {
        Integer x = variableToIndex.get(variable);
        if (x != null) {
            if (contextStack.isEmpty()) {
                return false;
            }
            Context context = contextStack.peek();
            // Assignments in unreachable code are ignored.
            if (context.reachNext) {
                boolean isFinal = variable.isFinal() || definitelyAssignedFinals.get(x);
                boolean isAlreadyAssigned = assignedVariables.get(x);
                if (isFinal && isAlreadyAssigned) {
                    if (!context.suppressAssignErrors) {
                        Sym errorSym = expr == null ? (Sym)variable : (Sym)expr;
                        // Code 91 is used for variables marked definitely final by assignParameter
                        // or after initialisation, and code 89 for other final variables. The
                        // error is placed on the assigning expression when there is one.
                        short errorCode = definitelyAssignedFinals.get(x) ? (short) 91 : (short) 89;
                        compiler.error(errorSym, errorCode, variable.getName());
                    }
                }
                // A second assignment marks the variable as multiply assigned. From JDK8 on, that
                // decides the capture checks in useVariable.
                if (isAlreadyAssigned) {
                    multipleAssignedVariables.set(x);
                } else {
                    assignedVariables.set(x);
                }
            }
        }

        return true;
    }

    /**
     * This method is used to assign the parameter to the variable.
     *
     * @param parameter The variable to assign.
     */
    private void assignParameter(SourceVariable parameter) {
        Integer x = variableToIndex.get(parameter);
        if (x != null) {
            assignedVariables.set(x);
            boolean isFinal = parameter.isFinal();

            // For Catch parameters, we handle the case with the multiple source types like a final one in the way it behaves.
            if (!isFinal && parameter.getSymbolKind() == 28) {
                SourceCatchParameter catchParameter = (SourceCatchParameter) parameter;
                // Such a parameter is marked definitely final, so assigning to it is reported as
                // code 91.
                if (catchParameter.getSourceTypes().size() > 1) {
                    isFinal = true;
                }
            }
            if (isFinal) {
                definitelyAssignedFinals.set(x);
            }
        }
    }

    /**
     * Checks if the given field is a valid use of a field context.
     *
     * @param field The field that is being worked on.
     *
     * @return True if the field should be tracked its state, and false otherwise.
     */
    private boolean checkFieldUsage(Sym field) {
        // This walks outward to the nearest enclosing code context. Instance fields are tracked in
        // constructors. Static initializers track only static fields, while instance initializers
        // track both. A field declaration tracks only its own fields. Methods, lambdas, class
        // bodies and an empty stack track none.
        int x = contextStack.size() - 1;
        for (; x >= 0; --x) {
            Context parent = contextStack.get(x);
            switch (parent.kind) {
                case CONSTRUCTOR: {
                    return !field.isStatic();
                }
                case INITIALIZER: {
                    return !parent.sym.isStatic() || field.isStatic();
                }
                case FIELD_DECLARATION: {
                    return field.getParentSym() == parent.sym;
                }
                case METHOD:
                case LAMBDA_EXPRESSION:
                case CLASS: {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * This method is used to check a use of a variable at the given expression.
     * It reports use of a variable that has not been assigned, and use of
     * non-final local variables and parameters from anonymous classes and
     * lambdas. For JDK8 and above, only variables that may be assigned more
     * than once are reported.
     *
     * @param variable The variable being used.
     * @param expr     The SourceExpression representing the usage.
     *
     * @return True if things are as working as expected,
     * and false otherwise.
     */
    public boolean useVariable(SourceVariable variable, SourceExpression expr) {
        if (contextStack.isEmpty()) {
            return false;
        }
        Context context = contextStack.peek();
        // Reads in unreachable code are not checked.
        if (!context.reachNext) {
            return true;
        }
        if (variable.getSymbolKind() == 10 && !checkFieldUsage((Sym) variable)) {
            return true;
        }
        Integer x = variableToIndex.get(variable);
        if (x != null) {
            // A read before the variable is assigned is reported as error 90, except inside a dead
            // if branch.
            if (context.reachNext && !assignedVariables.get(x)) {
                if (!context.suppressAssignErrors) {
                    compiler.error((Sym) expr, (short) 90, variable.getName());
                }
            }
            if (variable.getSymbolKind() == 10) {
                return true;    // fields
            }

            // Before JDK8 every non-final variable is checked; from JDK8 on only
            // the ones that may be assigned more than once.
            if (!variable.isFinal() && (!isJdk8OrAbove || multipleAssignedVariables.get(x))) {
                SourceElement variableOwner = null;
                switch (variable.getSymbolKind()) {
                case 13:
                    variableOwner = CommonUtilities.getEnclosingMethod(variable);
                    break;
                case 17: // local variable
                    variableOwner = ((SourceLocalVariable) variable).getOwningBlock();
                    break;
                case 31: // lambda parameter
                    variableOwner = ((SourceLambdaParameter) variable).getOwningLambdaExpression();
                    break;
                }
                if (variableOwner != null) {
                    SourceElement search = expr;
                    // The walk from the use up to the variable's owner reports only the first
                    // anonymous class (kind 3) or lambda (kind 83) it crosses. Code 70 is used for
                    // anonymous classes before JDK8, and 103 otherwise.
                    for (; search != null; search = search.getParent()) {
                        if (search == variableOwner) {
                            break;
                        }
                        if (search.getSymbolKind() == 3) {
                            if (((SourceClass) search).isAnonymousClass()) {
                                if (isJdk8OrAbove) {
                                    this.compiler.error((Sym) expr, (short) 103, variable.getName());
                                } else {
                                    this.compiler.error((Sym) expr, (short) 70, variable.getName());
                                }
                                break;

                            }
                        } else if (search.getSymbolKind() == 83) {

                            this.compiler.error((Sym) expr, (short) 103, variable.getName());
                            break;

                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * This class is used to hold a fixed-size bitset of variables assigned so far.
     * Note that {@link #and} and {@link #or} have a quirk in that these only work on
     * the minimum of this and the other size. All pieces have 32 bits.
     */
    private static class FixedBitSet {
        private int size;
        private int[] pieces;

        /**
         * Create a new bitset of the given size.
         *
         * @param size the number of bits
         */
        FixedBitSet(int size) {
            this.size = size;
            // Bits are stored 32 to an int. For example, size 33 needs ((33 - 1) >> 5) + 1 = 2
            // pieces, while size 32 needs 1.
            pieces = size == 0 ? new int[0] : new int[((size - 1) >> 5) + 1];
        }


        FixedBitSet(FixedBitSet bits) {
            // Every piece covering the source's size is ORed into the new zeroed array, so the
            // copy does not share storage with the source.
            this(bits.size);
            or(bits);
        }

        public boolean get(int bitIndex) {
            if (bitIndex < 0 || bitIndex >= size) {
                throw new IndexOutOfBoundsException("bitIndex: " + bitIndex);
            }

            // For bitIndex 37 this gives piece 37 >> 5 = 1 and bit 37 - 32 = 5 within it.
            final int pieceIndex = bitIndex >> 5;
            final int subIndex = bitIndex - (pieceIndex << 5);

            return (pieces[pieceIndex] & (1 << subIndex)) != 0;
        }

        public void set(int bitIndex) {
            set(bitIndex, true);
        }

        public void set(int bitIndex, boolean value) {
            if (bitIndex < 0 || bitIndex >= size) {
                throw new IndexOutOfBoundsException("bitIndex: " + bitIndex);
            }

            final int pieceIndex = bitIndex >> 5;
            final int subIndex = bitIndex - (pieceIndex << 5);

            if (value) {
                pieces[pieceIndex] |= (1 << subIndex);
            } else {
                pieces[pieceIndex] &= ~(1 << subIndex);
            }
        }

        void and(FixedBitSet bitset) {
            final int len;
            if ((len = Math.min(size, bitset.size)) > 0) {
                // Whole pieces are combined, so bits in the last partial piece beyond the shorter
                // size are combined too, and later pieces are left as they were. For sizes 40 and
                // 100, only pieces 0 and 1 change.
                final int pieceLen = ((len - 1) >> 5) + 1;
                for (int x = 0; x < pieceLen; ++x) {
                    pieces[x] &= bitset.pieces[x];
                }
            }
        }

        void or(FixedBitSet bitset) {
            final int len;
            if ((len = Math.min(size, bitset.size)) > 0) {
                final int pieceLen = ((len - 1) >> 5) + 1;
                for (int x = 0; x < pieceLen; ++x) {
                    pieces[x] |= bitset.pieces[x];
                }
            }
        }

        /**
         * Shrinking only lowers size and keeps the stored bits. Growing clears every bit from the
         * old size up, so an index reused by a new variable never starts out set.
         */
        void resize(int newSize) {
            if (newSize == size) {
                return;
            }
            int oldSize = size;
            size = newSize;
            if (newSize > oldSize) {
                // The existing array is kept while it still covers newSize. For example, growing
                // from 30 to 40 bits with one piece allocates (40 >> 5) + 1 = 2 pieces.
                if (newSize > (pieces.length << 5)) {
                    int[] oldPieces = pieces;
                    pieces = new int[(newSize >> 5) + 1];
                    System.arraycopy(oldPieces, 0, pieces, 0, oldPieces.length);
                }
                for (int x = oldSize; x < newSize; ++x) {
                    set(x, false);
                }
            }
        }
    }

    public static void main(String[] args) {
        // 302 bits span ((302 - 1) >> 5) + 1 = 10 pieces. Every fifth bit is set and read back,
        // crossing each piece boundary.
        FixedBitSet bitset = new FixedBitSet(302);

        for (int x = 0; x < 302; x += 5) {
            bitset.set(x, true);
            if (!bitset.get(x)) {
                System.out.println("Bad x: " + x);
            }
        }
    }
}
