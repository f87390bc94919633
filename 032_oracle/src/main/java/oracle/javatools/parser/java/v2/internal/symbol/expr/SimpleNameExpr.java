/*
 * Represents a bare name inside an expression and works out what it refers to. Resolution first
 * checks whether the name is part of an annotation argument. That is either the left operand of an
 * assignment under a kind-71 node, or the name directly under a kind-71 node, in both cases
 * beneath a SourceAnnotation. If so, the name maps to an annotation method wrapped in a
 * QuickComponent. Otherwise resolution defers to the CompilerDriver. After compiling, the resolved
 * symbol's kind picks which usage flow analysis the driver runs, and the resolved class drives
 * qualification either in place or while cloning.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import java.util.Collection;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.common.QuickComponent;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchLabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.write.SourcePreferences;

/**
 * A simple name that appears in an expression. Could be a simple local variable,
 * a static/nested class member, etc.
 */
public class SimpleNameExpr extends Expr implements SourceSimpleNameExpression
{
  @Override
  public Object getConstantValue()
  {
    // Only a resolved variable can carry a constant; element kinds 5 and 7 are the ones cast to
    // JavaVariable here, and any other kind or an unresolved name yields null.
    JavaHasType result = getResolvedObject();

    if (result != null &&
      (result.getElementKind() == 5 || result.getElementKind() == 7)) {
      JavaVariable thing = (JavaVariable) result;
      return thing.getConstantValue();
    }

    return null;
  }

  @Override
  public Sym getScope()
  {
    Sym sym;
    
    // Climbs past every kind-69 ancestor so the test below sees the first ancestor of another
    // kind.
    for (sym = getParentSym(); sym != null && sym.symKind == 69; sym = sym.getParentSym())
      ;

    if (sym != null && sym.symKind == 23)
    {
      //any expression in a switch case label does not have access to techincally
      //the BlockSym, but the SwitchSym, in particular to any declarations
      //in the 'switch-case' construct
      SwitchLabelSym switchLabel = (SwitchLabelSym)sym;
      return (Sym)switchLabel.getOwningSwitch();
    }

    // Names outside a switch label use the normal scope chain.
    return super.getScope();
  }

  @Override
  protected JavaElement resolveImplImpl(CompilerDriver compiler)
  {
    SourceAnnotation annotationSym = null;

    Sym parentSym = getParentSym();

    // Matches a name that is operand 0 of a kind-68 AssignExpr with optcode 6, sitting under a
    // kind-71 node whose parent is an annotation (kind 1); the other branch handles a name
    // directly under the kind-71 node.
    if (parentSym != null && parentSym.symKind == 68 && ((AssignExpr)parentSym).exprOptcode == 6 && ((AssignExpr)parentSym).getNthOperandSym(0) == this )
    {
      Sym grandParentSym = parentSym.getParentSym();
      if (grandParentSym != null && grandParentSym.symKind == 71)
      {
        Sym greatGrandParentSym = grandParentSym.getParentSym();
        if (greatGrandParentSym != null && greatGrandParentSym.symKind == 1)
        {
          annotationSym = (SourceAnnotation)greatGrandParentSym;
        }
      }
    }
    else if (parentSym != null && parentSym.symKind == 71)
    {
      Sym grandParentSym = parentSym.getParentSym();
      if (grandParentSym != null && grandParentSym.symKind == 1)
      {
        annotationSym = (SourceAnnotation)grandParentSym;
      }
    }

    if (annotationSym != null)
    {
     JavaType annotationType = annotationSym.getAnnotationType();
     
     // Without a known annotation type the name cannot be matched to an element, so resolution
     // stops here.
     if (annotationType == null)
     {
       return null;
     }
     
      // Looks the element up by this name with a null argument list; a match is wrapped and owned
      // by the annotation so later lookups know which annotation it belongs to.
      JavaMethod method = annotationType.getMethod(getName(), null);

      if (method != null)
      {
        QuickComponent qc = QuickComponent.createComponent(method);
        qc.setOwner(annotationSym);
        // In the assignment form an unmatched name is left unresolved, while a name directly under
        // the kind-71 node falls through to ordinary resolution, since it may be a constant used
        // as the single argument.
        return qc;
      } else if (parentSym.symKind != 71)
        return null;
    }

    // For the direct form the name may still resolve as a variable or constant, for example a
    // static field passed as the annotation's single value.
    JavaHasType result = compiler.resolve(this);

    //no error if the annotation has a "value" element and
    //all its other elements have default values
    if (result == null && annotationSym != null) {
      JavaType annotationType = annotationSym.getAnnotationType();
      if (annotationType != null) {
        boolean allDefaultMethods = true;
        boolean valueFound = false;
        Collection<JavaMethod> methods = annotationType.getDeclaredMethods();
        
        // The loop stops at the first element that is not named value and has no default. For an
        // annotation with value() and other() default 1, valueFound becomes true and
        // allDefaultMethods stays true, so no error is reported.
        for (JavaMethod method : methods) {
          if ("value".equals(method.getName())) {
            valueFound = true;
          } else if (method.getDefaultValue() == null) {
            allDefaultMethods = false;
            break;
          }
        }
        
        if (allDefaultMethods && valueFound) {
          return result;
        }
        
        // Otherwise error 111 is reported with the unresolved name, and null is still returned.
        compiler.error(this, (short) 111, getName());
      }
    }

    return result;
  }

  @Override
  protected JavaElement compileImpl(CompilerDriver compiler)
  {
    // Resolution and compilation come from the superclass; this override only adds usage
    // notifications for the resolved symbol.
    JavaElement result = super.compileImpl(compiler);
    
    if (!compiler.skipCompilations()) {
      if (result instanceof Sym) {
        // Each handled kind is cast to its matching source type (field, formal parameter, local
        // variable, catch parameter, lambda parameter) and reported as used at this expression;
        // any other kind gets no flow analysis.
        switch (((Sym)result).symKind) {
          case 10:
            compiler.fieldUsedFlowAnalysis((SourceFieldVariable)result, this);
            break;
            
          case 13:
            compiler.parameterUsedFlowAnalysis((SourceFormalParameter)result, this);
            break;
            
          case 17:
            compiler.localVariableUsedFlowAnalysis((SourceLocalVariable)result, this);
            break;
          
          case 28:
            compiler.catchParameterUsedFlowAnalysis((SourceCatchParameter)result, this);
            break;
            
          case 31:
            compiler.lambdaParameterUsedFlowAnalysis((SourceLambdaParameter)result, this);
            break;
        }
      }
    }
    
    return result;
  }

  @Override
  protected boolean isValidChildSymKind(int symKind)
  {
    // Besides the superclass's kinds, a child of kind 20 is accepted.
    switch (symKind)
    {
      case 20:
        return true;

      default:
        return super.isValidChildSymKind(symKind);
    }
  }

  /**
   * Yields a qualified name only when the name resolved to a non-primitive JavaClass that
   * isExported reports true for; variables, primitives and unresolved names give null.
   */
  private String qualifySelfImpl()
  {
    JavaHasType resolvedObject = getResolvedObject();

    if (resolvedObject instanceof JavaType) {
      JavaType resolvedType = (JavaType)resolvedObject; 
      if (resolvedType != null &&
        !resolvedType.isPrimitive() &&
        (resolvedType instanceof JavaClass) &&
        resolvedType.isExported())
      {
        JavaClass javaClass = (JavaClass)resolvedType;
        return javaClass.getQualifiedName();
      }
    }

    return null;
  }

  @Override
  public final void qualifySelf()
  {
    // A null name means there is nothing to qualify, and the node is left unchanged.
    String qualifiedName = qualifySelfImpl();

    if (qualifiedName == null)
      return;

    SourceFactory factory = symFile.getFactory();

    // The replacement is parsed from text by this file's factory and flagged with format bit 0x10
    // before it takes this node's place in the tree.
    Sym sym = (Sym)factory.createExpressionFromText(qualifiedName);

    sym.symFormat |= 0x10;

    replaceSelf(sym);
  }

  @Override
  public Sym cloneSelf(FileSym targetFile)
  {
    SourcePreferences preferences = symFile.getPreferences();

    // With preference 108 set, a class reference is copied as a fresh expression parsed from its
    // qualified name by the target file's factory. Unlike qualifySelf, this copy gets no extra
    // format bit; in every other case the normal clone is used.
    if (preferences.getBoolean(108))
    {
      String qualifiedName = qualifySelfImpl();

      if (qualifiedName != null)
      {
        SourceFactory factory = targetFile.getFactory();

        return (Sym)factory.createExpressionFromText(qualifiedName);
      }
    }

    return super.cloneSelf(targetFile);
  }
  
  @Override
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }
}
