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
 * This represents a single variable or type reference. Depending on context,
 * this could be a local variable, a field reference or a type.
 */
public class SimpleNameExpr extends Expr implements SourceSimpleNameExpression {

    @Override
    public Object getConstantValue() {
        // Only element kinds 5 and 7 are treated as variables that may carry a constant; any other
        // resolved kind, or an unresolved name, yields null.
        JavaHasType result = getResolvedObject();
        if (result != null
            && (result.getElementKind() == 5 ||
                result.getElementKind() == 7)) {
            JavaVariable thing = (JavaVariable)result;
            return thing.getConstantValue();
        }
        return null;
    }

    @Override
    public Sym getScope() {
        // A name used directly as a switch label resolves in the scope of the owning switch rather
        // than the label, so enum constants can be named without qualification.
        Sym parent = getParentSym();
        // skip parens
        while (parent != null && parent.symKind == 53) {
            parent = parent.getParentSym();
        }
        if (parent != null && parent.symKind == 23) {
            SwitchLabelSym sls = (SwitchLabelSym)parent;
            return sls.getOwningSwitchSym();
        }

        return super.getScope();
    }

    /**
     * Resolves this name.
     *
     * Annotations default arg values are implied and we have to create a reference to
     * resolve the method in annotations used as annotation values.
     */
    @Override
    protected JavaElement resolveImplImpl(CompilerDriver compiler) {
        // if we are part of an annotation, we might have to return an
        // annotation method for this reference. Examine the context
        SourceAnnotation annotation = null;
        // Look for the annotation shapes where this name is an element name, either name = value
        // (kind 52 under 55 under 1) or a bare element (55 under 1).
        Sym parent = getParentSym();
        if (parent != null && parent.symKind == 52) {
            // Only the left operand of the assignment is an element name; a name on the right is
            // an ordinary value and takes the normal path.
            if (((AssignExpr)parent).exprOptcode == 6 &&
                ((AssignExpr)parent).getNthOperandSym(0) == this) {
                // grandparent is annotation elems
                Sym grandParent = parent.getParentSym();
                if (grandParent != null && grandParent.symKind == 55) {
                    Sym greatGrand = grandParent.getParentSym();
                    if (greatGrand != null && greatGrand.symKind == 1) {
                        annotation = (SourceAnnotation)greatGrand;
                    }
                }
            }
        } else if (parent != null && parent.symKind == 55) {
            // Special case for annotation attribute name.
            Sym grandParent = parent.getParentSym();
            if (grandParent != null && grandParent.symKind == 1) {
                annotation = (SourceAnnotation)grandParent;
            }
        }
        // Inside an annotation a name is first looked up as a method of the annotation type, and
        // the returned component is owned by the annotation.
        if (annotation != null) {
            // we don't bother to resolve this normally
            // if we have a name here, then a method reference
            // is implied
            JavaType annotationType = annotation.getAnnotationType();
            if (annotationType == null) {
                return null;
            }
            // Element methods take no parameters, so the name alone selects the method.
            JavaMethod method = annotationType.getMethod(getName(), null);
            if (method != null) {
                QuickComponent qc = QuickComponent.createComponent(method);
                qc.setOwner(annotation);
                return qc;
            } else if (parent.symKind != 55) {
                // in annotation elements, the simple name may be invalid if we have a default.
                // otherwise, all bets are off.
                return null;
            }
        }
        // When annotation is set, the name is a bare value that matched no element method. It is
        // resolved as an ordinary expression and checked below.
        JavaHasType result = compiler.resolve(this);
        if (result == null && annotation != null) {
            // special case: we are annotation elements and the name
            // did not resolve. We may be missing an annotation element name
            // but have a value simple name instead
            JavaType annotationType = annotation.getAnnotationType();
            if (annotationType != null) {
                // The shorthand @A(x) is accepted only if the type declares "value" and every
                // other declared method has a default. Otherwise error 110 is reported against
                // this name.
                boolean allDefaultMethods = true;
                boolean valueFound = false;
                // only elements remaining are methods
                Collection<? extends JavaMethod> methods = annotationType.getDeclaredMethods();
                for (JavaMethod method : methods) {
                    if ("value".equals(method.getName())) {
                        valueFound = true;
                    } else if (method.getDefaultValue() == null) {
                        // default comes implicitly
                        allDefaultMethods = false;
                        // One element without a default is enough to reject the shorthand, so the
                        // scan stops early.
                        break;
                    }
                }
                if (allDefaultMethods && valueFound) {
                    return result;
                }
                compiler.error(this, (short) 110, getName());
            }
        }
        return result;
    }

    @Override
    protected JavaElement compileImpl(CompilerDriver compiler) {
        // Each resolved variable kind is reported to its own flow-analysis hook; other kinds, and
        // results that are not Syms, get no usage tracking.
        JavaElement result = super.compileImpl(compiler);
        if (result instanceof Sym) {
            switch (((Sym)result).symKind) {
                case 10:
                    compiler.fieldUsedFlowAnalysis((SourceFieldVariable)result, this);
                    break;
                case 13:
                    compiler.parameterUsedFlowAnalysis((SourceFormalParameter) result, this);
                    break;
                case 17:
                    compiler.localVariableUsedFlowAnalysis((SourceLocalVariable) result, this);
                    break;
                case 28:
                    compiler.catchParameterUsedFlowAnalysis((SourceCatchParameter) result, this);
                    break;
                case 31:
                    compiler.lambdaParameterUsedFlowAnalysis((SourceLambdaParameter) result, this);
                    break;
            }
        }
        return result;
    }

    @Override
    protected boolean isValidChild(Sym child, byte relation) {
        switch (child.symKind) {
            // Child kind 20 is always accepted here, regardless of relation, before the general
            // rules are consulted.
            case 20: return true;
            default: break;
        }
        return super.isValidChild(child, relation);
    }

    private String qualifySelfImpl() {
        // do not qualify in certain cases
        JavaHasType resolvedObject = getResolvedObject();
        // Only a resolved class that is exported is qualified. Primitives, variables and
        // non-exported types keep their simple name.
        if (resolvedObject instanceof JavaType) {
            JavaType resolvedType = (JavaType)resolvedObject;
            if (resolvedType == null || resolvedType.isPrimitive()) {
                return null;
            }
            if (resolvedType instanceof JavaClass && resolvedType.isExported()) {
                JavaClass javaClass = (JavaClass)resolvedType;
                return javaClass.getQualifiedName();
            }
        }
        return null;
    }

    // Replaces self with a new expression that qualifies this
    // simple name. For example, Entry becomes java.util.Map.Entry
    @Override
    public final void qualifySelf() {
        // just jam in a new expression
        String qualifiedName = qualifySelfImpl();
        if (qualifiedName == null) {
            return;
        }
        // The replacement is parsed from text with this file's factory before this node replaces
        // itself, so the new node belongs to the same file.
        SourceFactory factory = symFile.getFactory();
        Sym qualifiedExpression = (Sym)factory.createExpressionFromText(qualifiedName);
        // Format flag 0x10 is set on the inserted expression before it replaces this node.
        qualifiedExpression.symFormat |= 0x10;
        replaceSelf(qualifiedExpression);
    }

    /**
     * Creates a copy of this symbol, qualifying the name when the
     * preferences ask for it.
     *
     * @return a new symbol with qualified name
     */
    @Override
    public Sym cloneSelf(FileSym targetFile) {
        // Preferences come from the source file, but the copy is built with the target file's
        // factory so it belongs to the destination.
        SourcePreferences preferences = symFile.getPreferences();
        // Preference 67 turns on qualifying names when copying; when it is off, or the name can't
        // be qualified, a plain copy is made.
        if (preferences.getBoolean(67)) {
            String qualifiedName = qualifySelfImpl();
            if (qualifiedName != null) {
                SourceFactory factory = targetFile.getFactory();
                return (Sym)factory.createExpressionFromText(qualifiedName);
            }
        }
        return super.cloneSelf(targetFile);
    }

    @Override
    protected void printSelf(FormatDriver out) {
      out.print(this);
    }

}
