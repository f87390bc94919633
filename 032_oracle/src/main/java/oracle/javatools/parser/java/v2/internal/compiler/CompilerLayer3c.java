/*
 * Computes the static type of each kind of Java expression node and reports type errors through
 * error(...) with numeric message codes. Several checks are skipped when flag_forgiving or
 * skipCompilations() is set. Each resolve overload handles one expression class. Unary and infix
 * nodes are dispatched further by operator code to handlers that group operators into the PRIMOP
 * and BINOP categories. Handlers resolve operands through processNthOperand, which calls
 * processExpression from the layer below, and turn the results into a JavaType with
 * processHasType. Results are usually returned as the type's getThisValue() rather than the type
 * itself, and null marks an unresolved expression. After an error, most handlers substitute a
 * fallback type and keep checking the remaining operands. Conditionals, casts and assignments
 * share helpers for unboxing, numeric promotion, boxing and target typing of lambdas, method calls
 * and diamond creators.
 */
package oracle.javatools.parser.java.v2.internal.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.IntersectionType;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AnnotateExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayAccessExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AssignExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.InfixExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.IntersectionTypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LiteralExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.QuestionExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypecastExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.UnaryExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.WrapperExpr;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceQuestionExpression;
import oracle.javatools.parser.java.v2.scanner.LexerLiteral;
import oracle.javatools.parser.java.v2.util.Conversions;

/**
 * Compiler layer that resolves the types of expressions and reports type
 * errors found in them.
 */
abstract class CompilerLayer3c extends CompilerLayer3b {

    /**
     * Processes an addition operator.
     */
    private static final byte PRIMOP_ADD = 0;
    /**
     * Processes an arithmetic operator.
     */
    private static final byte PRIMOP_ARITHMETIC = 1;
    /**
     * Process a bitwise operator.
     */
    private static final byte PRIMOP_BITWISE = 2;
    /**
     * Process a logical operator.
     */
    private static final byte PRIMOP_LOGICAL = 3;
    /**
     * Processes an assignment operator.
     */
    private static final byte BINOP_ASSIGNMENT = 0;
    /**
     * Processes a comparison operator.
     */
    private static final byte BINOP_COMPARISON = 1;
    /**
     * Processes a (in)equality operator.
     */
    private static final byte BINOP_EQUALITY = 2;
    /**
     * Processes a shift operator.
     */
    private static final byte BINOP_SHIFT = 3;

    /**
     * Determines what type should be associated with a literal expression.
     * 
     * @param e LiteralExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(LiteralExpr e) {
        // A literal node without a lexer token resolves to null, with no error reported.
        LexerLiteral t = e.getLiteral();
        if (t == null)
            return null;

        JavaType jt;
        // Maps the token value either to an entry of the PRIMITIVE_objects table or, for one
        // value, to preloaded class 6. Any other token value reaches panic and resolves to null.
        switch (t.getTokenValue()) {
        case 8:
            jt = PrimitiveType.PRIMITIVE_objects[4];
            break;
        case 9:
            jt = PrimitiveType.PRIMITIVE_objects[5];
            break;
        case 10:
            jt = PrimitiveType.PRIMITIVE_objects[6];
            break;
        case 11:
            jt = PrimitiveType.PRIMITIVE_objects[7];
            break;
        case 12:
            jt = PrimitiveType.PRIMITIVE_objects[0];
            break;
        case 13:
            jt = PrimitiveType.PRIMITIVE_objects[2];
            break;
        case 14:
            jt = getPreloadedClass((byte) 6);
            break;
        case 15:
            jt = PrimitiveType.PRIMITIVE_objects[8];
            break;
        default:
            panic(e);
            return null;
        }
        // The type's this value is returned rather than the type. The null guard covers a
        // preloaded class that could not be obtained.
        return jt != null ? jt.getThisValue() : null;
    }

    /**
     * Resolves an annotation expression (i.e. annotation instance, not
     * type).
     * 
     * @param e AnnotateExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(AnnotateExpr e) {
        // An annotation node without a symbol resolves to null. Otherwise the symbol resolves
        // itself, with this layer passed as the CompilerDriver. The cast fails with a
        // ClassCastException unless the runtime object is a CompilerDriver.
        AnnotateSym annSym = e.getAnnotateSym();
        if (annSym == null) {
            return null;
        }
        return (JavaAnnotation) annSym.resolve((CompilerDriver) this);
    }

    /**
     * Resolves a type expression. 
     * 
     * @param e TypeExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(TypeExpr e) {
        // Same pattern as the annotation case: no symbol gives null, otherwise the symbol resolves
        // itself against this layer cast to CompilerDriver.
        TypeSym ts = e.getTypeSym();
        if (ts == null) {
            return null;
        }
        return (JavaType) ts.resolve((CompilerDriver) this);
    }

    /**
     * Resolves an intersection type expression. 
     * 
     * @param e IntersectionTypeExpr that is being processed.
     */    
    @Override
    public final JavaHasType resolve(IntersectionTypeExpr e) {
        JavaType result = null;
        List operands = e.getOperands();
        // The list is sized to the operand count, but operands whose resolved type is null are
        // dropped without reporting an error.
        List<JavaType> typeCasts = new ArrayList<JavaType>(operands.size());
        for(Object nextExpr : operands) {
            JavaType jt = ((SourceExpression) nextExpr).getResolvedType();
            if(jt != null) {
                typeCasts.add(jt);
            }
        }

        // No resolved operand gives null, and exactly one is returned unwrapped. Two or more are
        // combined into an IntersectionType. For example, with Runnable and Serializable both
        // resolved the result is an intersection; if Serializable fails to resolve, the result is
        // plain Runnable.
        if(typeCasts.isEmpty()) {
            result = null;
        }
        else if(typeCasts.size() == 1) {
            result = typeCasts.get(0);
        }
        else {
            result = new IntersectionType(typeCasts, provider);
        }
        
        return result;
    }    

    
    /**
     * Wrapper expressions are logical pass-throughs that we handle by
     * delegating the actual work to their first operand.
     */
    @Override
    public final JavaHasType resolve(WrapperExpr wrapperExpr) {
        // Operand 0 is resolved through processNthOperand, so the variable check on lvalue
        // operands applies to the wrapped operand as well.
        return processNthOperand(wrapperExpr, 0);
    }

    /**
     * Resolves an array initializer. 
     * 
     * @param listExpr ListExpr that is being processed.
     */    
    @Override
    public final JavaHasType resolve(ListExpr listExpr) {
        // Only list expressions with exprOptcode 5 are handled as array initializers. Any other
        // list expression resolves to null.
        if (listExpr.exprOptcode != 5) {
            return null;
        }
        
        // The checks below run only when compilation checks are enabled. The returned array type
        // is computed either way.
        if (!skipCompilations()) {
            boolean arrayInitFound = false;
            // An array initializer directly below a method call or a class
            // creator is reported as an error.
            Sym parent1 = listExpr.getParentSym();
            // Walks up two parent levels and compares symbol kinds. When they match, error 119 is
            // reported and the flag suppresses the target-type checks below, so one initializer
            // gets at most one of the two errors.
            if (parent1 != null && parent1.symKind == 71) {
                Sym parent2 = parent1.getParentSym();
                if (parent2 != null && 
                   (parent2.symKind == 73
                    || parent2.symKind == 75 )) {
                    error(listExpr, (short) 119);
                    arrayInitFound = true;
                }
            }

            if (!arrayInitFound) {
                // Only the first target type returned by CommonUtilities.getTargetType is used.
                // With no target type, the elements are not checked at all.
                Collection<JavaType> targets = CommonUtilities.getTargetType(listExpr, null);
                JavaType target = null;
                if (targets.size() > 0) {
                    target = targets.iterator().next();
                }
                
                if (target != null) {
                    // The target type must be an array type.
                    if (!target.isArray()) {
                        // A target that is not an array type is reported once on the whole
                        // initializer, and its elements are then left unchecked.
                        error(listExpr, (short) 116);
                    }
                    else {
                        // Each element is checked against the component type. For a target of
                        // String[][], a top-level element is checked against String[].
                        target = target.getComponentType();
                        if (target != null) {
                            for (Object next : listExpr.getOperands()) {
                                Expr nextOperand = (Expr) next;
                                // Null elements and nested initializers (exprOptcode 5) are
                                // skipped here, so nested lists are not checked at this level.
                                if (nextOperand != null && nextOperand.exprOptcode != 5) {
                                    // For a lambda element, checkForLambdaLhs swaps the component
                                    // type for its functional method's return type. The constant
                                    // flag tells the assignment conversion whether the element has
                                    // a constant value, so constant elements can pass where the
                                    // same non-constant type would fail.
                                    JavaType operandTarget = checkForLambdaLhs(nextOperand, target);
                                    JavaType opType = nextOperand.getResolvedType();
                                    boolean constant = nextOperand.getConstantValue() != null;
                                    if (!Conversions.applyAssignmentConversion(opType, operandTarget, constant, provider)) {
                                        error(nextOperand, (short) 116);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The type is an array of PRIMITIVE_objects[8], with depth taken from the initializer's
        // nesting rather than from its elements' types. For example, {{1, 2}, {3}} gives depth 2.
        int dimension = getDimension(listExpr, 1);
        PrimitiveType pt = PrimitiveType.PRIMITIVE_objects[8];
        return provider.getArrayType(pt, dimension).getThisValue();
    }

    /**
     * Retrieve the dimension of a ListExpr.
     */    
    private int getDimension(SourceExpression listExpr, int dim) {
        // Each level adds dim (always 1 from the caller) to the depth returned for a nested
        // initializer. The result is reassigned for every nested operand, so the last nested
        // operand at each level supplies the depth. For {{1}, {2}}, each inner list returns 1 and
        // the outer list returns 2.
        int result = 0;
        for (int i = 0, n = listExpr.getOperandCount(); i < n; i++) {
            SourceExpression nextOp = listExpr.getOperandAt(i);
            if (nextOp != null && nextOp.getExpressionCode() == 5) {
                result = getDimension(nextOp, dim);
            }
        }
        return dim+result;
    }

    /**
     * Resolves a question expression. Compute the type without propagating a
     * value.
     * 
     * @param e QuestionExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(QuestionExpr e) {
        return handleQuestion(e);
    }

    /**
     * Resolves a typecast expression. Compute the type without propagating a
     * value.
     * 
     * @param e TypecastExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(TypecastExpr e) {
        return handleTypecast(e);
    }

    /**
     * Resolves an array dereference expression. Compute the type without
     * propagating a value.
     * 
     * @param e ArrayAccessExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(ArrayAccessExpr e) {
        return handleArrayDereference(e);
    }

    /**
     * Resolves a new array creation. Compute the type without propagating a
     * value.
     * 
     * @param e ArrayCreatorExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(ArrayCreatorExpr e) {
        // The type symbol is dereferenced without a null check, so an array creator must carry
        // one. An unresolved element type gives null.
        TypeSym ts = e.getTypeSym();
        JavaType jt = ts.getResolvedType();
        if(jt == null) {
            return null;
        }

        // Operand 0 with expression code 26 holds one operand per bracket pair, and each adds one
        // array level. For example, two dimension operands over an int element type give int[][].
        // Any other operand 0, or zero dimension operands, leaves the element type unchanged.
        Expr list = e.getNthOperandSym(0);
        if(list.getExpressionCode() == 26) {
            int dims = list.getOperandCount();
            if(dims > 0) {
                jt = createArrayType(provider, jt, list.getOperandCount());
            }
        }
        return jt.getThisValue();
    }

    /**
     * Resolves an infix assign. Compute the type without propagating a value.
     * 
     * @param expr AssignExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(AssignExpr expr) {
        // Assignment nodes share processInfix with other infix nodes, because the operator code
        // rather than the node class selects the handler.
        return processInfix(expr);
    }

    /**
     * Resolves an infix expression. Compute the type without propagating a
     * value.
     * 
     * @param expr InfixExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(InfixExpr expr) {
        // Delegates to processInfix, which chooses a handler from the operator code.
        return processInfix(expr);
    }

    /**
     * Resolves an unary expression. Compute the type without propagating a
     * value.
     * 
     * @param expr UnaryExpr that is being processed.
     */
    @Override
    public final JavaHasType resolve(UnaryExpr expr) {
        JavaType t;

        // The operator code picks the handler. Four codes share the increment/decrement handler,
        // and three groups go to handlePrimitiveOperator with a category.
        int opcode = expr.getOperatorCode();
        switch (opcode) {
        case 45:
        case 46:
        case 47:
        case 48:
            t = handlePrePostIncPrePostDec(expr);
            break;
        case 37:
        case 44:
            t = handlePrimitiveOperator(expr, PRIMOP_ARITHMETIC);
            break;
        case 9:
            t = handlePrimitiveOperator(expr, PRIMOP_BITWISE);
            break;
        case 41:
            t = handlePrimitiveOperator(expr, PRIMOP_LOGICAL);
            break;
        case 50:
            // The qualified this and super handlers already return a value, so they bypass the
            // getThisValue() wrapping at the end. Unknown codes panic and give null.
            return handleQualifiedThis(expr);
        case 49:
            return handleQualifiedSuper(expr);            
        case 14:
            t = handleClassLiteral(expr);
            break;
        default:
            panic(expr);
            return null;
        }
        return t != null ? t.getThisValue() : null;
    }

    /**
     * Resolves the operand at the given index and reports an error when an
     * lvalue operand does not denote a variable.
     * 
     * @param expr the expression owning the operand
     * @param opn operand number
     * @return the resolved operand
     */
    private JavaHasType processNthOperand(Expr expr, int opn) {
        // Child selector 108 fetches the operand at index opn. A missing operand gives null
        // without an error.
        Expr opnp = (Expr) expr.getNthChild((byte) 108, opn);
        if (opnp == null) {
            return null;
        }

        JavaHasType jht;
        // This result is what the method returns. The unwrapping below only feeds the variable
        // check and never changes the returned value.
        jht = processExpression(opnp);

        // Unwrap nested wrapper expressions to reach the innermost operand.
        Expr finalOpnp = opnp;
        // Symbol kind 79 continues with the second operand and kind 81 with the first. The loop
        // ends at the first node of any other kind or at a null operand.
        while (finalOpnp != null) {
            if (finalOpnp.symKind == 79) {
                finalOpnp = (Expr) finalOpnp.getSecondOperand();
            }
            else if (finalOpnp.symKind == 81) {
                finalOpnp = (Expr) finalOpnp.getFirstOperand();
            }
            else {
                break;
            }
        }
        // The innermost operand is processed again so that its own element kind, rather than the
        // wrapper's, decides the check.
        JavaHasType finalJht = finalOpnp != null ? processExpression(finalOpnp) : null;

        // The check runs only if checks are enabled, the outer operand is flagged as an lvalue,
        // the innermost operand resolved, and its operator code is not 16.
        if (!skipCompilations() && finalOpnp != null 
         && finalOpnp.getOperatorCode() != 16
         && finalJht != null 
         && opnp.flag_lvalue()) {
            // Element kinds 5, 7 and 4 are accepted. Any other kind reports error 114 on the
            // owning expression, not on the operand.
            int pk = finalJht.getElementKind();
            if (pk != 5
             && pk != 7
             && pk != 4) {
                error(expr, (short) 114);
            }
        }

        return jht;
    }

    /**
     * Returns the resolved type of the operand at the specified index.
     * 
     * @param expr Expr from which will get operand.
     * @param opn operand index.
     */
    private JavaType processNthOperandType(Expr expr, int opn) {
        // Composes processNthOperand with processHasType without type-argument inference, so the
        // lvalue check still runs as a side effect.
        JavaHasType jht = processNthOperand(expr, opn);
        return processHasType(jht, false);
    }

    /**
     * Returns the resolved type of a JavaHasType.
     * 
     * @param jht JavaHasType source.
     * @param addTypeArgs indicates if a generic method without type arguments
     *        should be parameterized with the bounds of its type parameters.
     */
    private JavaType processHasType(JavaHasType jht, boolean addTypeArgs) {
        // Null input stays null, which lets callers chain calls on unresolved operands.
        if(jht == null) {
            return null;
        }
        
        // Applies only when the caller asks for it and the element kind is 8; the object is then
        // cast to JavaMethod. Only a generic method with no actual type arguments is
        // parameterized.
        if (addTypeArgs && jht.getElementKind() == 8) {
            JavaMethod method = (JavaMethod) jht;
            if(method.hasTypeParameters() && !method.hasActualTypeArguments()) {
                Collection<JavaTypeVariable> typeParams = method.getTypeParameters();
                JavaType[] typeArgs = new JavaType[typeParams.size()];
                JavaType jt;
                int count = 0;
                // Each type parameter contributes its first bound. A parameter with no bounds
                // contributes the resolved type of preloaded class 4. For example, <T extends
                // Number, U> gives [Number, class 4].
                for(JavaTypeVariable param : typeParams) {
                    Collection<JavaType> bounds = param.getBounds();
                    if(bounds.isEmpty()) {
                        jt = getPreloadedClass((byte) 4).getResolvedType();
                    }
                    else {
                        jt = bounds.iterator().next();
                        if(jt != null) {
                            jt = jt.getResolvedType();
                        }
                    }
                    
                    // An unresolved bound stops the loop early, so count stays below the parameter
                    // count and the method is left unparameterized.
                    if(jt == null) {
                        break;
                    }
                    else {
                        typeArgs[count++] = jt;
                    }
                }
                
                if(count == typeParams.size()) {
                    jht = CommonUtilities.createParameterizedMethod(provider, method, typeArgs);
                }
            }
        }
        
        // Returns the resolved type of the possibly parameterized method; for any other element
        // this is its plain resolved type.
        return jht.getResolvedType();
    }

    /**
     * Resolves an infix expression. Compute the type without propagating a
     * value.
     * 
     * @param expr Expr that is being processed.
     */
    public final JavaHasType processInfix(Expr expr) {
        JavaType t;

        // The first switch maps the operator code to a category handler. instanceof returns
        // directly, and unknown codes panic and give null.
        int opcode = expr.getOperatorCode();
        switch (opcode) {
        case 1:
        case 2:
            t = handlePrimitiveOperator(expr, PRIMOP_ADD);
            break;
        case 3:
        case 43:
            t = handlePrimitiveOperator(expr, PRIMOP_LOGICAL);
            break;
        case 6:
            t = handleBinaryOperator(expr, BINOP_ASSIGNMENT);
            break;
        case 7:
        case 8:
        case 10:
        case 11:
        case 12:
        case 13:
            t = handlePrimitiveOperator(expr, PRIMOP_BITWISE);
            break;
        case 17:
        case 18:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            t = handlePrimitiveOperator(expr, PRIMOP_ARITHMETIC);
            break;
        case 20:
        case 42:
            t = handleBinaryOperator(expr, BINOP_EQUALITY);
            break;
        case 21:
        case 22:
        case 25:
        case 30:
            t = handleBinaryOperator(expr, BINOP_COMPARISON);
            break;
        case 23:
            return handleInstanceof(expr);
        case 28:
        case 29:
        case 51:
        case 52:
        case 56:
        case 57:
            t = handleBinaryOperator(expr, BINOP_SHIFT);
            break;
        default:
            panic(expr);
            return null;
        }

        // The second switch runs after the category result. For the listed codes, a resolved left
        // operand type replaces that result. For example, if the category result is a promoted
        // type wider than the left operand, the left operand's own type is kept.
        switch (opcode) {
        case 2:
        case 8:
        case 11:
        case 13:
        case 18:
        case 29:
        case 32:
        case 34:
        case 36:
        case 52:
        case 57: {
            // Compound assignments take the type of the left-hand side.
            JavaType lhsType = processNthOperandType(expr, 0);
            if (lhsType != null) {
                t = lhsType;
            }
        }
        default:
        }

        // An unresolved left operand leaves the category result in place, and a null result stays
        // null.
        return t != null ? t.getThisValue() : null;
    }

    /**
     * Checks the use of primitive operator.
     * 
     * @param expr the expression.
     * @param primop code corresponding to the primitive operator behavior.
     * @return the type that the expression evaluates to
     */
    private JavaType handlePrimitiveOperator(Expr expr, byte primop) {
        // The fallback type is PRIMITIVE_objects[0] for logical operators and PRIMITIVE_objects[4]
        // for every other category. In forgiving mode, logical operators return at once without
        // resolving any operand.
        JavaType defaultReturn;
        switch (primop) {
        case PRIMOP_LOGICAL:
            // Logical operators default to a boolean type.
            defaultReturn = PrimitiveType.PRIMITIVE_objects[0];
            if (flag_forgiving) {
                return defaultReturn;
            }
            break;
        case PRIMOP_ADD:
        case PRIMOP_ARITHMETIC:
        case PRIMOP_BITWISE:
        default:
            defaultReturn = PrimitiveType.PRIMITIVE_objects[4];
            break;
        }

        // An operand-less node yields the fallback type instead of indexing operand 0.
        int opnCount = expr.getOperandCount();
        // Continue on nonsense to avoid index out-of-bounds.
        if (opnCount == 0) {
            return defaultReturn;
        }

        JavaType initialBestType = null;
        JavaType bestType = null;
        boolean isStringSoFar = false;

        // A void or unresolved first operand reports nothing here and falls back to the default
        // type below.
        JavaType firstType = processNthOperandType(expr, 0);
        if (firstType != null && !isVoidType(firstType)) {
            switch (primop) {
            case PRIMOP_ADD:
                initialBestType = firstType;
                // Addition starts from whatever the first operand is, and string concatenation is
                // detected by comparing the raw name with java.lang.String. Other categories
                // accept the first operand only if it passes their category test.
                isStringSoFar = "java.lang.String".equals(initialBestType.getRawName());
                break;
            case PRIMOP_ARITHMETIC:
                if (isNumericType(firstType, jdkVersion)) {
                    initialBestType = firstType;
                }
                break;
            case PRIMOP_BITWISE:
                if (isIntegralOrBooleanType(firstType, jdkVersion)) {
                    initialBestType = firstType;
                }
                break;
            case PRIMOP_LOGICAL:
                if (isBooleanType(firstType)) {
                    initialBestType = firstType;
                }
                break;
            default:
            }
            // A first operand that fails its category test reports error 57 and is replaced by the
            // fallback type, so checking continues with the next operand.
            if (initialBestType == null) {
                error(expr.getNthOperandSym(0), (short) 57, firstType);
            }
        }
        JavaType lhsType;
        if (initialBestType == null) {
            lhsType = defaultReturn;
        }
        else {
            lhsType = initialBestType;
        }

        // Process unary operations here.
        if (opnCount == 1) {
            // With a single operand, unary promotion decides the result. A type that cannot be
            // promoted reports error 57 and gives null.
            if ((bestType = applyUnaryPromotion(lhsType, jdkVersion)) != null) {
                return bestType;
            }
            error(expr.getNthOperandSym(0), (short) 57, lhsType);
            return null;
        }

        // Operands are folded left to right, and lhsType carries the running result type. Nodes
        // with more than two operands are handled by the same loop.
        for (int opn = 1; opn < opnCount; opn++) {
            JavaType rhsType = processNthOperandType(expr, opn);
            // An unresolved operand silently becomes the fallback type. A void operand is reported
            // and then replaced by the fallback type.
            if (rhsType == null) {
                rhsType = defaultReturn;
            }
            else if (isVoidType(rhsType)) {
                error(expr.getNthOperandSym(opn), (short) 57, rhsType);
                rhsType = defaultReturn;
            }

            switch (primop) {
            case PRIMOP_ADD:
                // Once a string operand has been seen, the remaining operands are skipped without
                // checks. For operands (1, "a", true), the result is String and true is never
                // tested.
                if (isStringSoFar) {
                    continue;
                }

                // A string right operand turns the running type into String, even if the operands
                // before it were numeric.
                if (rhsType != null && "java.lang.String".equals(rhsType.getRawName())) {
                    isStringSoFar = true;
                    lhsType = rhsType;
                    continue;
                }

                // Without a string, the first operand must be numeric. This is tested only at the
                // first step, and a failure reports error 57 on operand 0 and continues with the
                // fallback type.
                if(opn == 1) {
                    // Without a string operand the first operand must be
                    // numeric.
                    bestType = lhsType;
                    lhsType = null;
                    if(isNumericType(bestType,jdkVersion)) {
                        lhsType = bestType;
                    }
                    if(lhsType == null) {
                        error(expr.getNthOperandSym(0), (short) 57, bestType);
                        lhsType = defaultReturn;
                    }
                }
                //
                // intentional fallthrough from here on out.
                //
            case PRIMOP_ARITHMETIC:
                // Binary numeric promotion.
                bestType = applyBinaryPromotion(lhsType, rhsType, jdkVersion);
                // A successful promotion becomes the new running type. A failed one leaves the
                // switch and reports error 57 on the current operand.
                if (bestType != null) {
                    lhsType = bestType;
                    continue;
                }
                break;
            case PRIMOP_BITWISE:
                // The category test looks at the first operand's type, not at the running type,
                // paired with the current operand.
                if(isIntegralOrBooleanType(firstType, jdkVersion) && isIntegralOrBooleanType(rhsType, jdkVersion)) {
                    lhsType = applyBinaryPromotion(lhsType, rhsType, jdkVersion);
                    if (lhsType != null) {
                        continue;
                    }
                }
                // When the pair cannot be promoted, the running type is promoted with itself
                // before error 57 is reported for the current operand.
                lhsType = applyBinaryPromotion(lhsType, lhsType, jdkVersion);
                break;
            case PRIMOP_LOGICAL:
                // For logical operators the running type stays as it is and only the right operand
                // is tested for boolean.
                if (isBooleanType(rhsType)) {
                    continue;
                }
                break;
            default:
            }

            // If we reached here then nothing clicked.
            error(expr.getNthOperandSym(opn), (short) 57, rhsType);
        }

        // The running type after the last operand. With errors along the way it may be the
        // fallback type.
        return lhsType;
    }
    
    /**
     * Compute the type of a binary operator expression: assignment,
     * comparison, equality and shift.
     */
    private JavaType handleBinaryOperator(Expr expr, byte binop) {
        // Assignment has no fallback type (null). Comparison and equality fall back to
        // PRIMITIVE_objects[0] and, in forgiving mode, return at once without resolving operands.
        // Shift falls back to PRIMITIVE_objects[4].
        JavaType defaultReturn;
        switch (binop) {
        case BINOP_ASSIGNMENT:
            defaultReturn = null;
            break;
        case BINOP_COMPARISON:
        case BINOP_EQUALITY:
            defaultReturn = PrimitiveType.PRIMITIVE_objects[0];
            if (flag_forgiving) {
                return defaultReturn;
            }
            break;
        case BINOP_SHIFT:
        default:
            defaultReturn = PrimitiveType.PRIMITIVE_objects[4];
            break;
        }

        // An operand-less node yields the fallback type instead of indexing operand 0.
        int opnCount = expr.getOperandCount();
        // Continue on nonsense to avoid index out-of-bounds.
        if (opnCount == 0) {
            return defaultReturn;
        }

        // Only equality asks processHasType to parameterize generic methods that lack type
        // arguments, so both sides of == are compared with inferred bounds.
        JavaType lhsType = processHasType(processNthOperand(expr, 0), binop == BINOP_EQUALITY);
        // With one operand, assignment returns the left type, and comparison and equality return
        // the fallback type. Shift promotes the left type and continues to the type checks with no
        // right operand.
        if (opnCount == 1) {
            switch (binop) {
            case BINOP_ASSIGNMENT:
                return lhsType;
            case BINOP_SHIFT:
                if (lhsType != null) {
                    lhsType = applyUnaryPromotion(lhsType, jdkVersion);
                }
                else {
                    lhsType = defaultReturn;
                }
                break;
            default:
                return defaultReturn;
            }
            // fall through and type check.
        }

        JavaType rhsType = null;
        // The right operand is fetched directly rather than through processNthOperand, so no
        // variable check applies to it here.
        Expr opnp = (Expr) expr.getNthChild((byte) 108, 1);
        if (opnp != null) {
            // If the right operand is a lambda, lhsType becomes its functional method's return
            // type before processing, and that adjusted type is used for conversion and returned.
            lhsType = checkForLambdaLhs(opnp, lhsType);
            JavaHasType rhsHasType = processExpression(opnp);
            rhsType = processHasType(rhsHasType, binop == BINOP_EQUALITY);
        }

        switch (binop) {
        case BINOP_COMPARISON:
            // Comparison with an unresolved right operand returns boolean without checking either
            // side.
            if (rhsType == null) {
                return defaultReturn;
            }

        {
            // Each side is unboxed and must be numeric, and each failure is reported on its own
            // operand. The promotion result is discarded, because a comparison always has the
            // fallback type.
            PrimitiveType lhsUnbox = PrimitiveType.applyUnboxingConversion(lhsType, jdkVersion);
            if (lhsUnbox == null || !lhsUnbox.isNumeric()) {
                error(expr.getNthOperandSym(0), (short) 57, lhsType);
            }
            PrimitiveType rhsUnbox = PrimitiveType.applyUnboxingConversion(rhsType, jdkVersion);
            if (rhsUnbox == null || !rhsUnbox.isNumeric()) {
                error(expr.getNthOperandSym(1), (short) 57, rhsType);
            }
            applyBinaryPromotion(lhsUnbox, rhsUnbox, jdkVersion);
        }
        return defaultReturn;
        case BINOP_ASSIGNMENT:
            // Assignment checks run only outside forgiving mode with checks enabled. Otherwise
            // control breaks out and the left type is returned.
            if (!flag_forgiving && !skipCompilations()) {
                // A type name cannot be assigned to.
                JavaHasType lhsHasType = processNthOperand(expr, 0);
                if (lhsHasType != null && (lhsHasType instanceof JavaType)) {
                    error(expr.getNthOperandSym(0), (short) 65, lhsHasType);
                }
                SourceExpression rhsExpr = expr.getSecondOperand();
                JavaHasType rhsHasType = processNthOperand(expr, 1);
                // A right operand that resolves to a JavaType gives error 74, unless its symbol
                // kind is 82.
                if (rhsExpr != null 
                    && rhsExpr.getSymbolKind() != 82
                    && rhsHasType != null && (rhsHasType instanceof JavaType)) {
                    error(expr.getNthOperandSym(1), (short) 74, rhsHasType);
                }

                // Fallbacks are tried in order: plain conversion, conversion with the constant
                // flag set, component assignment for array targets, diamond creators, and finally
                // target-typed inference. Error 43 is reported only when every one of them fails.
                if (applyAssignmentConversion(rhsType, rhsExpr, lhsType, false, provider, jdkVersion)) {
                }
                else if (applyAssignmentConversion(rhsType, rhsExpr, lhsType, true, provider, jdkVersion)) {
                }
                else if (lhsType.isArray() 
                        && isComponentAssignment(expr)) {
                    // For an array target flagged by isComponentAssignment, the right side is
                    // checked against the component type instead. The diamond and inference
                    // fallbacks still receive the whole array type.
                    JavaType target = lhsType.getComponentType();
                    if (applyAssignmentConversion(rhsType, rhsExpr, target, true, provider, jdkVersion)) {
                    }
                    else if (allowDiamondSyntaxAssign(rhsExpr, rhsType, lhsType)) {
                    }
                    // Retry with target typing.
                    else if(allowAssignAfterInferringWithTargetType(Conversions.ConversionType.ASSIGNMENT, 
                                                rhsExpr, rhsType, lhsType)) {
                    }
                    else {
                        error(expr.getNthOperandSym(1), (short) 43, rhsType, lhsType);
                    }
                }
                else if (allowDiamondSyntaxAssign(rhsExpr, rhsType, lhsType)) {
                }
                else if (allowAssignAfterInferringWithTargetType(Conversions.ConversionType.ASSIGNMENT, 
                        rhsExpr, rhsType, lhsType)) {                    
                }
                else {
                    error(expr.getNthOperandSym(1), (short) 43, rhsType, lhsType);
                }
            }
            // After the checks the result is the left type, which may have been adjusted for a
            // lambda.
            break;
        case BINOP_EQUALITY:
            // An unresolved side makes equality return boolean with no checks.
            if ((rhsType == null) || (lhsType == null)) {
                return defaultReturn;
            }

            // Casting conversion in either direction is enough. Failing that, each non-primitive
            // side is unboxed where possible and casting is retried. As a last step binary
            // promotion is tried in both orders, and error 57 is reported on the right operand
            // only if all of these fail.
            if (!Conversions.applyCastingConversion(lhsType, rhsType, provider, jdkVersion) 
             && !Conversions.applyCastingConversion(rhsType, lhsType, provider, jdkVersion)) {
                if (!lhsType.isPrimitive()) {
                    PrimitiveType unbox = PrimitiveType.applyUnboxingConversion(lhsType, jdkVersion);
                    if (unbox != null) {
                        lhsType = unbox;
                    }
                }
                if (!rhsType.isPrimitive()) {
                    PrimitiveType unbox = PrimitiveType.applyUnboxingConversion(rhsType, jdkVersion);
                    if (unbox != null) {
                        rhsType = unbox;
                    }
                }
                if (!Conversions.applyCastingConversion(lhsType, rhsType, provider, jdkVersion) 
                    && !Conversions.applyCastingConversion(rhsType, lhsType, provider, jdkVersion)) {
                    // Binary numeric promotion.
                    if (applyBinaryPromotion(lhsType, rhsType, jdkVersion) == null && applyBinaryPromotion(rhsType, lhsType, jdkVersion) == null) {
                        error(expr.getNthOperandSym(1), (short) 57, rhsType);
                    }
                }
            }
            // Equality always has the boolean fallback type, whether or not an error was reported.
            return defaultReturn;
        case BINOP_SHIFT:
            // Unary numeric promotion of both operands.
            JavaType lbest = applyUnaryPromotion(lhsType, jdkVersion);
            if (!isIntegralType(lbest,jdkVersion)) {
                error(expr.getNthOperandSym(0), (short) 57, lhsType);
            }
            JavaType rbest = applyUnaryPromotion(rhsType, jdkVersion);
            if (!isIntegralType(rbest,jdkVersion)) {
                error(expr.getNthOperandSym(1), (short) 57, rhsType);
            }
            lhsType = lbest;
            break;
        default:
            // Unknown categories panic and give null.
            panic(expr);
            return null;
        }
        return lhsType;
    }
    
    
    /**
     * Determines whether a right-hand side expression, once inferred with
     * the left-hand side as its target type, is assignable to it.
     */
    protected boolean allowAssignAfterInferringWithTargetType(Conversions.ConversionType conversionType, 
                                            SourceExpression rhsExpr, 
                                            JavaType rhsType, 
                                            JavaType lhsType) {
        // Applies only to assignment conversion at JDK 8 or later. Any other case returns false,
        // which makes the caller report its error.
        boolean result = false;
        if (conversionType == Conversions.ConversionType.ASSIGNMENT
           && jdkVersion.isGreaterThanOrEqualTo8()) {
            // Strips kind-81 wrappers through their first operand to reach the expression that
            // carries the value.
            while (rhsExpr != null && rhsExpr.getSymbolKind() == 81) {
                rhsExpr = rhsExpr.getFirstOperand();
            }
            // For a conditional (kind 76), each branch is re-inferred against the left type and
            // the branch types are combined with the conditional rules. If either branch stays
            // unresolved, the result remains false.
            if (rhsExpr.getSymbolKind() == 76) {
                SourceQuestionExpression ternary = (SourceQuestionExpression)rhsExpr;
                SourceExpression trueArg = ternary.getSecondOperand();
                SourceExpression falseArg = ternary.getThirdOperand();
                JavaType trueResolvedType = inferWithTargetType(trueArg, lhsType, trueArg.getResolvedType());
                JavaType falseResolvedType = inferWithTargetType(falseArg, lhsType, falseArg.getResolvedType());
                JavaType resolvedType = (trueResolvedType != null && falseResolvedType != null)
                        ? handleQuestion((Expr)rhsExpr, trueResolvedType, falseResolvedType) : null;
                if(resolvedType != null) {
                    // The constant flag comes from the whole conditional's constant value.
                    result = applyAssignmentConversion(resolvedType, rhsExpr, lhsType, rhsExpr.getConstantValue() != null, provider, jdkVersion);
                }
            }
            else {
                // Any other expression is re-inferred as a single expression; only method calls
                // actually change, in inferWithTargetType.
                rhsType = inferWithTargetType(rhsExpr, lhsType, rhsType);
                result = applyAssignmentConversion(rhsType, rhsExpr, lhsType, rhsExpr.getConstantValue() != null, provider, jdkVersion);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the type of the expression, re-resolving a method call with the
     * given target type.
     */
    private JavaType inferWithTargetType(SourceExpression rhsExpr, JavaType lhsType, JavaType rhsType) {
        // Strips kind-81 wrappers like the caller, because this method is also called on
        // individual conditional branches.
        while (rhsExpr != null && rhsExpr.getSymbolKind() == 81) {
            rhsExpr = rhsExpr.getFirstOperand();
        }
        // Only a method call (kind 73) is re-resolved through the compiler context with the left
        // type as target. Every other kind keeps the type passed in.
        if (rhsExpr.getSymbolKind() == 73) {
            CompilerContext context = getCompilerContext();
            rhsType = context.resolveMethodCallUsingTargetType((SourceMethodCallExpression)rhsExpr, lhsType, rhsType);
        }
        
        return rhsType;
    }
    
    /**
     * Utility to check whether an assignment whose right-hand side is a new
     * expression using the diamond syntax should be allowed.
     */
    protected boolean allowDiamondSyntaxAssign(SourceExpression rhsExpr, JavaType rhsType, JavaType lhsType) {
        boolean result = false;
        // Applies only to a class creator (kind 75) whose created type declares type parameters,
        // is flagged as having actual type arguments, and has an empty argument list.
        if(rhsExpr != null && rhsExpr.getSymbolKind() == 75) {
            ClassCreatorExpr classCreator = (ClassCreatorExpr)rhsExpr;
            TypeSym typeSym = classCreator.getTypeSym();
            JavaType rhsCreated = typeSym != null? typeSym.getResolvedType() : null ;
            if(rhsCreated != null
               && rhsCreated.hasTypeParameters()
               && rhsCreated.hasActualTypeArguments()
               && rhsCreated.getActualTypeArguments().isEmpty()) {
                // In that case, assignability is decided on erasures. For example, List<String> x
                // = new ArrayList<>() compares ArrayList with List. Both type arguments are
                // dereferenced, so they must be non-null when a creator qualifies.
                result = applyAssignmentConversion(rhsType.getTypeErasure(), rhsExpr, lhsType.getTypeErasure(),
                                                                false, provider, jdkVersion);
            }
        }
        
        return result;
    }
    
    /**
     * Process an array dereferencing operation.
     */
    private JavaHasType handleArrayDereference(Expr expr) {
        // Operand 1 is a list with one index expression per bracket pair, and each index peels one
        // array level off the type of operand 0.
        JavaType arrayType = processNthOperandType(expr, 0);
        JavaType componentType = null;
        Expr list = expr.getNthOperandSym(1);
        int count = list.getOperandCount();
        for (int i = 0; i < count; i++) {                
            // An unresolved array type at any level gives null.
            if(arrayType == null) {
                return null;
            }
            else {
                componentType = arrayType.getComponentType();
            }
            // A non-array type at the current level reports error 69 on the array operand, and the
            // value from error is returned cast to JavaHasType.
            if (componentType == null) {
                return (JavaHasType) error(expr.getNthOperandSym(0), (short) 69, arrayType);
            }
            else {
                JavaType indexType = processNthOperandType(list, i);
                // Indexes are checked only when they resolve and the layer is not forgiving.
                // Otherwise the component type of the current level is returned at once, so with
                // an unresolved first index, a[i][j] gives the type of a[i] rather than a[i][j].
                if (indexType != null && !flag_forgiving) {
                    // The index must be of integral type after unary promotion.
                    indexType = applyUnaryPromotion(indexType, jdkVersion);
                    if (indexType != null && !isIntegralType(indexType,jdkVersion)) {
                        // The error reports the promoted index type and points at the whole index
                        // list, not at the single index.
                        error(expr.getNthOperandSym(1),
                              (short) 57, indexType);
                    }
                }
                else {
                    return componentType.getThisValue();
                }
            }
            // The component type becomes the array type for the next index.
            arrayType = componentType;
        }
        
        // With an empty index list the loop never runs, so the result is null.
        if(componentType == null) {
            return null;
        }
        else {
            return componentType.getThisValue();
        }
    }

    /**
     * Processes the '.class' operator.
     * 
     * @param expr
     *            the expression to process.
     * @return the parameterized Class type
     */
    private JavaType handleClassLiteral(UnaryExpr expr) {
        // Preloaded class 0 is the result type. If it is unavailable the result is null, and if it
        // is not generic the raw class is returned without looking at the operand.
        JavaClass clazz = getPreloadedClass((byte) 0);
        if (clazz == null) {
            return null;
        }

        if (!clazz.hasTypeParameters()) {
            return clazz;
        }

        // An unresolved operand gives the raw class.
        JavaType bestType = processNthOperandType(expr, 0);

        if (bestType == null) {
            return clazz;
        }

        try {
            // An operand with type arguments reports error 94, but its erasure is still used as
            // the type argument.
            if(bestType.hasActualTypeArguments()) {            
                error(expr.getNthOperandSym(0), (short) 94, bestType);
            }
            JavaType[] arguments = new JavaType[1];
            bestType = bestType.getTypeErasure();
            // From JDK 5, a primitive operand is boxed before it becomes the type argument, so the
            // class literal of a primitive is parameterized by its wrapper type.
            if (bestType.isPrimitive() && jdkVersion.isGreaterThanOrEqualTo5()) {
                // Primitive operands are boxed.
                bestType = PrimitiveType.applyBoxingConversion((PrimitiveType)bestType, provider, jdkVersion);
            }
            arguments[0] = bestType;
            return createParameterizedType(provider,clazz,arguments);
        }
        catch (IllegalArgumentException e) {
            // If parameterizing throws IllegalArgumentException, the raw class is returned.
            return clazz;
        }
    }

    /**
     * Handle the instanceof operator.
     */
    private JavaHasType handleInstanceof(Expr expr) {
        // Relational operator - result type is boolean.
        JavaType booleanType = PrimitiveType.PRIMITIVE_objects[0];

        JavaHasType rhs;

        // In forgiving mode or with checks skipped, the result is boolean without resolving either
        // operand.
        if (flag_forgiving || skipCompilations()) {
            return booleanType.getThisValue();
        }
        
        JavaType rhsType;

        // The right operand must have element kind 3 and must not be primitive. Otherwise error 57
        // reports the unconverted resolved element.
        rhs = processNthOperand(expr, 1);
        rhsType = rhs != null ? processHasType(rhs, false) : null;
        if ((rhs != null && rhs.getElementKind() != 3)
                || (rhsType != null && rhsType.isPrimitive())) {
            error(expr.getNthOperandSym(1),
                    (short) 57, rhs);
        }

        {
            // The same element-kind test is applied in reverse to the left operand, whose kind
            // must not be 3.
            rhs = processNthOperand(expr, 0);
            if (rhs != null) {
                if (rhs.getElementKind() == 3) {
                    error(expr.getNthOperandSym(0),
                          (short) 57, rhs);
                }
                else {
                    JavaType lhsType = processHasType(rhs, false);
                    if (lhsType != null) {
                        // Only the null type may be tested among primitives.
                        if (lhsType.isPrimitive() && !"null".equals(lhsType.getQualifiedName())) {
                            error(expr.getNthOperandSym(0),
                                  (short) 57,
                                  lhsType);
                        }
                        else if (rhsType != null && !Conversions.applyCastingConversion(lhsType, rhsType, provider, jdkVersion)) {
                            error(expr.getNthOperandSym(0),
                                  (short) 48, lhsType, rhsType);
                        }
                    }
                }
            }
        }

        // The result is boolean whatever errors were reported.
        return booleanType.getThisValue();
    }

    /**
     * Processes increment/decrement operator.
     * 
     * @param expr
     *            Expr
     */
    private JavaType handlePrePostIncPrePostDec(Expr expr) {
        // PRIMITIVE_objects[4] is both the fallback result and the partner type used in the
        // promotion test.
        JavaType integerType = PrimitiveType.PRIMITIVE_objects[4];

        int opnCount = expr.getOperandCount();
        // Continue on nonsense to avoid index out-of-bounds.
        if (opnCount == 0) {
            return integerType;
        }

        JavaType lhsType;
        // Operand 0 goes through processNthOperand, so a non-variable lvalue operand is reported
        // there.
        lhsType = processNthOperandType(expr, 0);
        if (lhsType == null) {
            return integerType;
        }

        if (!flag_forgiving && !skipCompilations()) {
            // An operand that cannot be promoted together with the fallback type reports error 57.
            JavaType bestType = applyBinaryPromotion(lhsType, integerType, jdkVersion);
            if (bestType == null) {
                error(expr.getNthOperandSym(0), (short) 57, lhsType);
            }

        }
        // The operand's own type is returned unpromoted, which differs from the unary arithmetic
        // path.
        return lhsType;
    }

    /**
     * Process the 'this' operator.
     */
    private JavaHasType handleQualifiedThis(Expr expr) {
        // An unresolved qualifier gives null.
        JavaType lhsType = processNthOperandType(expr, 0);

        if (lhsType == null) {
            return null;
        }

        return processThisSuperQualifier(expr, lhsType);
    }

    /**
     * Helper method to process the 'this'/'super' operator.
     */
    private JavaHasType processThisSuperQualifier(Expr expr, JavaType lhsType) {
        // The qualifier type must name an enclosing scope of the expression; its this variable is
        // the result.
        ClassSym clazz = resolveEnclosingScope(expr, lhsType);

        if (clazz != null) {
            return clazz.getThisVariable();
        }

        // The qualifier does not name an enclosing class.
        return null;
    }

    /**
     * Process the 'super' operator.
     */
    private JavaHasType handleQualifiedSuper(Expr expr) {
        // An unresolved qualifier gives null.
        JavaType lhsType = processNthOperandType(expr, 0);
        if (lhsType == null) {
            return null;
        }

        // From JDK 8, an interface qualifier returns the interface's own this value without
        // looking up an enclosing class.
        if (expr.getJdkVersion().isGreaterThanOrEqualTo8() && lhsType.isInterface()) {
            return lhsType.getThisValue();
        }
        // For a class qualifier, the enclosing class's this variable is resolved to a type and its
        // superclass becomes the result. Any null step gives null without an error here.
        JavaHasType qualifier = processThisSuperQualifier(expr, lhsType);
        JavaType qualifierType = processHasType(qualifier, false);
        if (qualifierType == null) {
            return null;
        }
        JavaType superType = qualifierType.getSuperclass();
        if (superType != null) {
            return superType.getThisValue();
        }
        else {
            return null;
        }
    }

    /**
     * Process the '<em>a</em> ? <em>b</em> : <em>c</em>' operator.
     */
    private JavaHasType handleQuestion(Expr questionExpr) {
        // An unresolved condition is not reported. A resolved condition that is not boolean
        // reports error 57 but does not stop the branch checks.
        JavaType testType = processNthOperandType(questionExpr, 0);
        if (testType != null && !isBooleanType(testType)) {
            // resolved operand not of type boolean.
            error(questionExpr.getNthOperandSym(0), (short) 57, testType);
        }

        // Both branches are always processed, so each gets its own operand checks. A missing or
        // unresolved branch makes the other branch the result.
        JavaHasType retval1 = processNthOperand(questionExpr, 1);
        JavaHasType retval2 = processNthOperand(questionExpr, 2);
        if (retval1 == null) {
            return retval2;
        }
        if (retval2 == null) {
            return retval1;
        }

        JavaType type1 = retval1.getResolvedType();
        if (type1 == null) {
            return retval2;
        }
        JavaType type2 = retval2.getResolvedType();
        if (type2 == null) {
            return retval1;
        }
        // Identity comparison returns the original branch element rather than only its type, when
        // the combined type is one of the branch types.
        JavaType bestType = handleQuestion(questionExpr, type1, type2);
        if (bestType == type1) {
            return retval1;
        }
        else if (bestType == type2) {
            return retval2;
        }
        else if (bestType == null) {
            // Incompatible branches report error 43 on the third operand, and the result falls
            // back to the second operand.
            error(questionExpr.getNthOperandSym(2), (short) 43, type2, type1);
            return retval1;
        }
        else {
            // A newly computed type, such as a promoted or least-upper-bound type, is returned as
            // its this value.
            return bestType.getThisValue();
        }
    }

    /**
     * Process the typecast operator.
     */
    private JavaHasType handleTypecast(TypecastExpr expr) {
        // An unresolved cast type yields the this value of preloaded class 4, or null when that
        // class is unavailable.
        JavaType lhs = processNthOperandType(expr, 0);
        if (lhs == null) {
            JavaClass clazz = getPreloadedClass((byte) 4);
            if (clazz != null) {
                return clazz.getThisValue();
            }
            else {
                return null;
            }
        }

        // In forgiving mode or with checks skipped, the cast type is returned without resolving
        // the operand.
        if (flag_forgiving || skipCompilations()) {
            return lhs.getThisValue();
        }

        JavaType rhs = null;

        Expr rhsExpression = (Expr) expr.getSecondOperand();
        JavaHasType rhsHasType = null;
        if (rhsExpression != null) {
            // The operand is processed here, before the VarHandle test, so that the resolved
            // element can be examined before it is turned into a type.
            rhsHasType = processExpression(rhsExpression);
        }
        // Casts of VarHandle method calls are not checked.
        if(rhsHasType instanceof JavaMethod) {
            JavaMethod rhsMethod = (JavaMethod)rhsHasType;
            JavaClass owningClass = rhsMethod.getOwningClass();
            if(owningClass != null) {
                if("java.lang.invoke.VarHandle".equals(owningClass.getRawName())) {     
                    return lhs.getThisValue();
                }
            }
        }
        if (rhsHasType != null) {
            // The operand's element is turned into a type without type-argument inference.
            rhs = processHasType(rhsHasType, false);
        }

        if (rhs != null) {
            // A lambda operand is checked against its functional method's return type. Any other
            // operand is checked against the cast type.
            JavaType castTarget = checkForLambdaLhs(rhsExpression, lhs);
            if (!applyCastingConversion(rhs, castTarget, provider, jdkVersion)) {
                // Error 48 lists the operand type first, then the cast type. The cast type is
                // still returned either way.
                error(expr, (short) 48, rhs, lhs);
            }
        }
        return lhs.getThisValue();
    }

    /**
     * Returns the type of a conditional expression whose second and third
     * operands have the given types, or null if they are incompatible.
     */
    private JavaType handleQuestion(Expr expr, JavaType one, JavaType two) {
        // Types that are equal short-circuit, so identical branch types need no conversion.
        if (one.equals(two)) {
            return one;
        }

        boolean oneIsPrimitive = one.isPrimitive();
        boolean twoIsPrimitive = two.isPrimitive();

        // When both types are references that unbox to numeric types, the primitive rules apply.
        // For example, Integer and Long become int and long, which promotes to long. Other
        // reference pairs use the subtype or least-upper-bound rule.
        if (!oneIsPrimitive && !twoIsPrimitive) {
            // Both are reference types; numeric wrappers are unboxed.
            PrimitiveType priOne = PrimitiveType.applyUnboxingConversion(one,jdkVersion);
            PrimitiveType priTwo = PrimitiveType.applyUnboxingConversion(two, jdkVersion);
            if (priOne != null 
             && priOne.isNumeric() 
             && priTwo != null 
             && priTwo.isNumeric()) {
                return handleQuestionImpl(expr, priOne, priTwo);
            }
            return handleQuestionImpl(one, two);
        }

        // Mixed pairs always pass the primitive type first. The arguments are swapped when the
        // primitive is the second type.
        if (oneIsPrimitive && twoIsPrimitive) {
            return handleQuestionImpl(expr, (PrimitiveType) one, (PrimitiveType) two);
        }
        else if (oneIsPrimitive) {
            return handleQuestionImpl(expr, (PrimitiveType) one, two);
        }
        else {
            // Same as above but other operand is primitive.
            return handleQuestionImpl(expr, (PrimitiveType) two, one);
        }
    }

    /**
     * Conditional expression where both operands have reference types.
     * 
     * @param one, two reference types
     * @return JavaType
     */
    private JavaType handleQuestionImpl(JavaType one, JavaType two) {
        // When one type is a subtype of the other, the supertype wins. Before JDK 5, unrelated
        // types give null, and the caller reports that.
        if (one.isSubtypeOf(two)) {
            return two;
        }
        if (two.isSubtypeOf(one)) {
            return one;
        }
        if (!jdkVersion.isGreaterThanOrEqualTo5()) {
            return null;
        }

        // From JDK 5, unrelated references combine to their least upper bound. For example,
        // Integer and String give a common supertype rather than an error.
        return leastUpperBound(provider, one, two);
    }

    /**
     * <em>a</em> ? <em>b</em> : <em>c</em>, where <em>b</em> has
     * primitive type and <em>c</em> has reference type.
     * 
     * @param expr
     *            Question expression to process
     */
    private JavaType handleQuestionImpl(Expr expr, PrimitiveType one, JavaType two) {
        // The primitive operand is the null type.
        if ("null".equals(one.getQualifiedName())) {
            return two;
        }
        // A reference type that unboxes switches to the primitive-pair rule. For example, int and
        // Long become int and long.
        PrimitiveType priTwo = PrimitiveType.applyUnboxingConversion(two,jdkVersion);
        if (priTwo != null) {
            return handleQuestionImpl(expr, one, priTwo);
        }

        // Otherwise the primitive is boxed and the reference rule applies. For example, int and
        // String become Integer and String. A primitive that cannot be boxed gives null.
        JavaType boxedOne = applyBoxingConversion((JavaType) one, (JavaProvider) provider, jdkVersion);
        if (boxedOne != null) {
            return handleQuestionImpl(boxedOne, two);
        }

        return null;
    }

    /**
     * <em>a</em> ? <em>b</em> : <em>c</em>, where <em>b</em> and
     * <em>c</em> have primitive type.
     * 
     * @param expr
     *            Question expression to process
     */
    private JavaType handleQuestionImpl(Expr expr, PrimitiveType one, PrimitiveType two) {
        // An int constant that fits the other operand's type takes that type.
        Expr exprOp1 = (Expr) expr.getNthChild((byte) 108, 1);
        // The branch expressions are taken from the node at positions 1 and 2, so expr must be the
        // conditional itself. The constant values come from those nodes.
        Expr exprOp2 = (Expr) expr.getNthChild((byte) 108, 2);
        // Only the first branch is tried if it has primCode 4 and a constant value; the second
        // branch is tried only when that test does not apply. A constant that does not fit falls
        // through to the general rules below.
        if (one.primCode == 4 && exprOp1.getConstantValue() != null) {
            JavaType resultType = handleQuestionOneConstant(exprOp1, two);
            if (resultType != null) {
                return resultType;
            }
        }
        else if (two.primCode == 4 && exprOp2.getConstantValue() != null) {
            JavaType resultType = handleQuestionOneConstant(exprOp2, one);
            if (resultType != null) {
                return resultType;
            }
        }
        // Subtyping between primitive types is tried before numeric promotion.
        if (one.isSubtypeOf(two)) {
            return two;
        }
        if (two.isSubtypeOf(one)) {
            return one;
        }

        // Binary numeric promotion.
        JavaType bestType = applyBinaryPromotion(one, two, jdkVersion);
        if (bestType != null) {
            return bestType;
        }

        // One operand is the null type: box the other one.
        if ("null".equals(one.getName())) {
            return applyBoxingConversion((JavaType) two, (JavaProvider) provider, jdkVersion);
        }
        if ("null".equals(two.getName())) {
            return applyBoxingConversion((JavaType) one, (JavaProvider) provider, jdkVersion);
        }

        // No rule matched, so the caller treats the branches as incompatible.
        return null;
    }

    /**
     * Determine the type of <var>expr</var> using a constant value of
     * <var>exprOp</var>.
     * 
     * @return a JavaType for <var>expr</var>, or null if one cannot be found.
     */
    private JavaType handleQuestionOneConstant(Expr exprOp, PrimitiveType otherType) {
        // Only Integer constants qualify, and the constant must fit the range checked for the
        // other type's primCode. For example, 100 against primCode 1 fits -128..127 and takes that
        // type, while 200 does not and gives null.
        Object value = exprOp.getConstantValue();
        if (value instanceof Integer) {
            int i = ((Integer) value).intValue();
            // byte range
            if (otherType.primCode == 1 && i >= -128 && i <= 127) {
                return otherType;
            }
            // char range
            if (otherType.primCode == 2 && i >= 0 && i <= 65535) {
                return otherType;
            }
            // short range
            if (otherType.primCode == 3 && i >= -32768 && i <= 32767) {
                return otherType;
            }
        }
        return null;
    }
    
    /**
     * For a lambda right-hand side, returns the return type of the
     * functional interface method of the target type, descending through
     * nested lambdas; otherwise returns the target type itself.
     */
    protected JavaType checkForLambdaLhs(Expr rhsExpression, JavaType lhsType) {
        // Strips kind-81 wrappers through child 0 before testing for a lambda.
        while (rhsExpression != null && rhsExpression.symKind == 81) {
            rhsExpression = (Expr) rhsExpression.getNthChild(
                    (byte) 108, 0);
        }

        // Only a lambda (kind 83) changes the target. Every other expression returns lhsType
        // unchanged.
        if (rhsExpression != null && rhsExpression.symKind == 83) {
            JavaType returnType = lhsType;
            SourceLambdaExpression lambda = (SourceLambdaExpression) rhsExpression;
            // Each pass replaces the type with its functional method's return type and descends
            // while the body is itself a lambda. For example, a Supplier<Supplier<String>> target
            // with () -> () -> "x" gives Supplier<String> and then String. A type with no
            // functional method ends the loop and is returned as is.
            while (true) {
                JavaMethod m = CommonUtilities.getFunctionalInterfaceMethod(returnType);
                if (m == null) {
                    return returnType;
                }
                returnType = m.getResolvedType();
                if (lambda.getBody().getSymbolKind() != 83) {
                    break;
                }
                lambda = (SourceLambdaExpression) lambda.getBody();
            }
            return returnType;
        }
        return lhsType;
    }

}
