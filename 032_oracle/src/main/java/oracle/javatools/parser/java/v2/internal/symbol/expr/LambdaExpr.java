/*
 * Lambda expression symbol that resolves in stages. resolveImpl first stores a provisional type
 * (the body's return type, or else Object or void) and then asks the compiler for the target
 * method, which it keeps as a MethodBinding. Last, it binds the return type as a TypeBinding.
 * getTargetMethod and getResolvedType call resolve() and then read those bindings back. The formal
 * parameters live in a child of kind 12, and the body is either a child of kind 2 or the first
 * child matching filter 108, which is treated as an expression. Return types come from visitors
 * that walk only this lambda's own return statements, skipping nested lambdas and classes.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.FormalsSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodBinding;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeBinding;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

/**
 * Symbol type which represents a lambda expression.
 * 
 * @source {@link SourceLambdaExpression}
 */
public class LambdaExpr extends Expr implements SourceLambdaExpression {
    /**
     * true if the lambda expression has parenthesized parameters, false if it has a single inferred signature parameter. 
     */
    private boolean parenthesizedParameters;
    
    /**
     * Initializes symbol type.
     */
    public LambdaExpr() {
        symFlags |= 1;
    }
  
    @Override
    public SourceElement getBody() {
        // A child of kind 2 wins. Otherwise the first child matching filter 108 is the body,
        // unless it is only a skeleton, in which case the lambda reports no body at all.
        Sym body = getChild((byte) 2);
        if (body != null) {
            return body;
        }
        List<SourceElement> children = getChildren(108);
        if (!children.isEmpty()) {
            body = (Sym) children.get(0);
            return body != null && !body.isSkeleton() ? body : null;
        }
        return null;
    }
  
    @Override
    protected boolean isValidChildSymKind(final int symKind) {
        // Body children of kind 2 and formal-parameter children of kind 12 are accepted in
        // addition to the superclass kinds.
        switch (symKind) {
        case 2:
        case 12:
            return true;
        default:
            return super.isValidChildSymKind(symKind);
        }
    }
  
    @Override
    protected int getTargetIndex(final Sym child, final byte filter) {
        // The formal parameter list is always inserted at index 0, so it precedes any body child.
        switch (child.symKind) {
        case 12:
            return 0;
        default:
            return super.getTargetIndex(child, filter);
        }
    }
  
    @Override
    public boolean hasFormalParameters() {
        // The real child is tested first instead of going through getFormalsSym, which falls back
        // to a skeleton. A present but empty list still yields false.
        if (getChild((byte) 12) != null) {
            return getFormalParameters().size() > 0;
        }
        return false;
    }
  
    @Override
    public SourceFormalParameterList getFormalParameterList() {
        return getFormalsSym();
    }
  
    /**
     * Returns the formal parameter list of this lambda expression.
     * 
     * @return formal parameter list
     */
    public FormalsSym getFormalsSym() {
        return (FormalsSym) getChildOrCreateSkeleton((byte) 12);
    }
    
    @Override
    public List<SourceLambdaParameter> getFormalParameters() {
        return getFormalsSym().getSourceParameterList();
      }
  
    @Override
    public JavaType[] getFormalParameterTypes() {
        // Without a formal-parameter child the shared empty array is returned. Otherwise the array
        // has one slot per parameter, filled with each parameter's resolved type in list order.
        JavaType[] out = JavaType.EMPTY_ARRAY;
        if (getChild((byte) 12) != null) {
            Collection<SourceLambdaParameter> params = getFormalParameters();
            int i = 0, count = params.size();
            out = new JavaType[count];
            for (Iterator<SourceLambdaParameter> iter = params.iterator(); iter.hasNext();) {
            SourceLambdaParameter var = iter.next();
            out[i++] = var.getResolvedType();
            }
        }
        return out;
  }
  
    @Override
    public boolean hasInferredFormalParameters() {
        // True as soon as any one parameter is inferred. No parameter child, or a list with only
        // declared types, gives false.
        if (getChild((byte) 12) != null) {
            List<SourceLambdaParameter> formalParameters = getFormalParameters();
            for (SourceLambdaParameter sourceLambdaParameter : formalParameters) {
                if (sourceLambdaParameter.isInferredFormalParameter()) {
                    return true;
                }
            }
        }
        return false;
    }
  
    @Override
    public JavaMethod getTargetMethod() {
        // resolve() must run first because only resolveImpl installs the MethodBinding read here
        // as binding kind 17. Without that binding the result is null.
        resolve();
        NodeBinding binding = getInternalBinding(17);
        return (binding != null) ? ((MethodBinding) binding).getMethod() : null;
    }
  
    @Override
    public JavaType getTargetType() {
        JavaMethod targetMethod = getTargetMethod();
        if (targetMethod != null) {
            // The raw, non-parameterized target method is compared with each candidate's
            // functional method in raw form too, so type arguments do not block a match.
            JavaMethod rawTargetMethod = targetMethod.getNonParameterizedMethod();
            /*
             * Locate *one* target type (the functional interface) and return the
             * corresponding owner. Otherwise, return the target functional interface. 
             */
            Collection<JavaType> targetTypes = CommonUtilities.getTargetType(this, null);
            targetTypes = CommonUtilities.getTargetType(this, null);
            for (Iterator<JavaType> iter = targetTypes.iterator(); iter.hasNext();) {
                JavaType targetType = iter.next();
                JavaMethod funcInterfaceMethod = CommonUtilities.getFunctionalInterfaceMethod(targetType);
                funcInterfaceMethod = (funcInterfaceMethod != null) ? funcInterfaceMethod.getNonParameterizedMethod() : null;
                if (rawTargetMethod != null && rawTargetMethod.equals(funcInterfaceMethod)) {
                    JavaType targetMethodOwner = targetMethod.getOwningClass();
                    // When the matching candidate has the same raw name as the method's owning
                    // class, the owner is returned in preference to the candidate. Otherwise the
                    // candidate target type itself is returned.
                    if (targetMethodOwner != null && targetType.getRawName().equals(targetMethodOwner.getRawName())) {
                        return targetMethodOwner;
                    } else {
                        return targetType;
                    }
                }
            }
        }
        // Null when resolution found no target method, or when no candidate type's functional
        // method matches it.
        return null;
    }
  
    @Override
    protected final synchronized JavaElement resolveImpl(CompilerDriver compiler) {
        // All the work happens only while no result is stored. The method is synchronized, so two
        // threads cannot run it at once on the same lambda.
        JavaHasType localExprResolved = getExprResolved();
        if (localExprResolved == null) {
            JavaType inferredType = null;
            boolean isValueCompatible;
            JavaType returnType = null;
            // Only infer the return type when it's not implicitly determined by
            // an inferred signature.
            if (!hasInferredFormalParameters()) {
                inferredType = getReturnTypeFromReturnsImpl(compiler);
                returnType = inferredType;
            }
            // A known return type settles value-compatibility directly: anything but void is
            // value-compatible. Without one, the body is inspected by isValueCompatible.
            if (returnType != null) {
                isValueCompatible = !PrimitiveType.getVoidType().equals(returnType);
            } else {
                isValueCompatible = isValueCompatible();
            }
            // This is the provisional type stored before the compiler runs. For example, with
            // inferred parameters and a block body containing "return x;", returnType stays null,
            // isValueCompatible is true and the provisional type is java.lang.Object. A block with
            // no value return gets void.
            if (inferredType == null) {
                if (isValueCompatible) {
                    inferredType = compiler.getProvider().getClass("java.lang.Object");
                } else {
                    inferredType = PrimitiveType.getVoidType();
                }
            }
            setExprResolved(inferredType);
            /*
             * In case there's any recursion before the method actually created,
             * create it, create the MethodBinding, install the examine results
             * in the MethodBinding, and make sure it is associated with the
             * function expression before sub-expressions are resolved.
             */
            localExprResolved = compiler.resolve(this, returnType, isValueCompatible);
            if (localExprResolved != null) {
                MethodBinding binding = new MethodBinding((JavaMethod) localExprResolved);
                setInternalBinding(binding);
            }
            setExprResolved(localExprResolved);
            if (localExprResolved != null) {
                // With inferred parameters the return type was skipped above, and it is computed
                // now, after the MethodBinding for the target exists.
                if (returnType == null) {
                    returnType = getReturnTypeFromReturnsImpl(compiler);
                }
                if (returnType != null) {
                    JavaType targetReturnType = localExprResolved.getResolvedType();
                    // When the target method returns void, an expression body whose kind is
                    // neither 73 nor 68 is reported as error 101.
                    if (PrimitiveType.getVoidType().equals(targetReturnType)) {
                        SourceElement body = getBody();
                        if (body != null && ((Sym) body).isFilter((byte) 108)) {
                            if (body.getSymbolKind() != 73 && body.getSymbolKind() != 68) {
                                compiler.error(this, (short) 101);
                            }
                        }
                    }
                    // Binding the return type here is what getResolvedType reads back as binding
                    // kind 12. If the return type is still null, no TypeBinding is installed and
                    // getResolvedType returns null.
                    TypeBinding binding = new TypeBinding(returnType);
                    setInternalBinding(binding);
                }
            }
          }
          // After a failed resolution, kEmptyResult is stored as the result and null is returned.
          if (localExprResolved != null) {
            return localExprResolved;
          } else {
            setExprResolved(kEmptyResult);
            return null;
          }
    }
  
    @Override
    public JavaType getResolvedType() {
        // The value returned is the lambda's return type bound by resolveImpl, not the functional
        // interface type.
        resolve();
        NodeBinding binding = getInternalBinding(12);
        if (binding != null) {
            return ((TypeBinding)binding).getResolvedType();
        }
        return null;
    }
  
    @Override
    protected JavaElement resolveImplImpl(final CompilerDriver compiler) {
        // resolveImpl is overridden here and never calls this method, so it simply returns null.
        return null;
    }
  
    @Override
    protected JavaElement compileImpl(CompilerDriver compiler) {
        // With compilations skipped, no flow-analysis scope is opened. Otherwise the start and end
        // calls bracket the compilation of the lambda, and the finally block closes the scope even
        // if compiling throws.
        if (compiler.skipCompilations()) {
            return super.compileImpl(compiler);
        }
        compiler.startLambdaExpressionFlowAnalysis(this);
        try {
            return super.compileImpl(compiler);
        } finally {
            compiler.endLambdaExpressionFlowAnalysis(this);
        }
    }
  
  private JavaType getReturnTypeFromReturnsImpl(CompilerDriver compiler) {
    SourceElement body = getBody();
    if (body != null && ((Sym)body).isFilter((byte) 108)) {
      // use arrow type
      return ((Expr)body).getResolvedType();
    } else {
      // visit returns statements and compute lub. Do this even when
      // the body has already been passed to the compiler.
      final JavaType[] lub = new JavaType[] { null };
      // One-element arrays let the anonymous visitor below update results, since it can only
      // capture effectively final locals. isVoid stays true until some return expression resolves.
      final boolean[] isVoid = new boolean[] { true };
      final boolean[] isNull = new boolean[] { false };
      new SourceVisitor<Object>() {
        @Override
        public void whenEnterLambdaExpression(SourceLambdaExpression exp) {
          // Nested lambdas and classes are skipped so that their return statements do not count
          // toward this lambda's type.
          if (exp != LambdaExpr.this) {
            cancelSubtree();
          }
        }

        @Override
        public void whenEnterClass(SourceClass sc) {
          cancelSubtree();
        }

        @Override
        public void whenEnterReturnStatement(SourceReturnStatement st) {
          SourceExpression returnExpr = st.getExpression();
          if (returnExpr != null) {
            JavaType thisType = returnExpr.getResolvedType();
            // Return expressions that did not resolve are ignored entirely. If none resolve, the
            // lambda is treated as void.
            if (thisType == null) {
              return;
            }

            isVoid[0] = false;
            // The first resolved return seeds the bound and records whether it was the literal
            // null, so that a later non-null return can replace it.
            if (lub[0] == null) {
                lub[0] = thisType;
                isNull[0] = "null".equals(returnExpr.getText());
            } else {
               // A later literal null never changes the bound. A bound that came from a null
               // literal is replaced by the first non-null return type.
               if ("null".equals(returnExpr.getText())) {
                  // The null expression is always subtype of the 'other' expression
                  // However, this is only valid when the other expression is an object type.
                  return;
               } else if (isNull[0]) {
                  lub[0] = thisType;
                  isNull[0] = false;
               } else {
                  if ("null".equals(returnExpr.getText())) {
                     // The null expression is always subtype of the 'other' expression
                     // However, this is only valid when the other expression is an object type.
                     return;
                    } else if (isNull[0]) {
                        lub[0] = thisType;
                        isNull[0] = false;
                    } else if (thisType.isPrimitive() && lub[0].isPrimitive()) {
                        if (PrimitiveType.applyNarrowingConversion(
                                (PrimitiveType) lub[0], (PrimitiveType) thisType)
                           || PrimitiveType.applyWideningConversion(
                                  (PrimitiveType) lub[0], (PrimitiveType) thisType)) {
                            lub[0] = thisType;
                        }
                    } else {
                        // implicitly box a primitive and lub the boxes
                        if (thisType.isPrimitive()) {
                            thisType = PrimitiveType.applyBoxingConversion(
                                            (PrimitiveType) thisType, 
                                            compiler.getProvider(),
                                            returnExpr.getJdkVersion());
                        }
                        lub[0] = CompilerDriver.leastUpperBound(compiler.getProvider(), 
                                                                lub[0], thisType);
                    }
                }
            }
          }
        }
      }.visit(this);

      // No resolved return expression gives void. For example, a block containing only "return;"
      // or no return at all yields void, never a null type.
      return isVoid[0] ? PrimitiveType.getVoidType() : lub[0];
    }
  }
    
    private boolean isValueCompatible() {
        // there is no return type, so determine if this is value-compatible:
        // an expression body is, and so is a block containing a return
        // statement with an expression.
        SourceElement body = getBody();
        if (body != null && ((Sym) body).isFilter((byte) 108)) {
            return true;
        }
        // The walk stops at the first return that carries an expression. Nested lambdas and
        // classes are skipped, as in the return-type visitor.
        final boolean[] isVoid = new boolean[] { true };
        new SourceVisitor<Object>() {
            @Override
            public void whenEnterLambdaExpression(SourceLambdaExpression exp) {
                if (exp != LambdaExpr.this) {
                    cancelSubtree();
                }
            }

            @Override
            public void whenEnterClass(SourceClass sc) {
                cancelSubtree();
            }

            @Override
            public void whenEnterReturnStatement(SourceReturnStatement st) {
                SourceExpression returnExpr = st.getExpression();
                if (returnExpr != null) {
                    isVoid[0] = false;
                    cancelAll();
                }
            }
        }.visit(this);
        return !isVoid[0];
    }
  
    @Override
    protected void printSelf(FormatDriver out) {
        out.print(this);
    }
    
    @Override
    public Sym cloneSelf(FileSym targetFile) {
        // The parenthesis flag is a plain field, so it is copied explicitly onto the clone.
        LambdaExpr cloned = (LambdaExpr) super.cloneSelf(targetFile);
        cloned.parenthesizedParameters = parenthesizedParameters;
        return cloned;
    }
    
/**
 * Set whether the lambda expression has parenthesized parameters.
 * @param parenthesizedParameters true if the lambda expression has parenthesized parameters, false if it has a single inferred signature parameter. 
 */
  public void setParenthesizedParameters(boolean parenthesizedParameters) {
    this.parenthesizedParameters = parenthesizedParameters;
  }


    /**
     * Returns whether the lambda expression has a single inferred 
     * signature parameter, or if it has parenthesized parameters.
     * @return true if the lambda expression has parenthesized parameters, false if it has a single inferred signature parameter.
     */
    public boolean hasParenthesizedParameters() {
        return parenthesizedParameters;
    }
}
