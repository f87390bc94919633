/*
 * Method reference symbol whose qualifier is its child of kind 108 and whose method name is the
 * symbol's own name. resolveImplImpl first stores kEmptyResult and then lets the compiler resolve
 * the reference. The resolved object's type is treated as the target functional interface, and the
 * chosen method is held as a MethodBinding set through setResolvedMethod. The boxing flag is
 * written through its setter and read only after resolve() has run.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.MethodBinding;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;

/**
 * Method reference expression included in Java 8.
 * 
 * @source {@link SourceMethodReferenceExpression}
 */
public class MethodReferenceExpr extends Expr implements SourceMethodReferenceExpression {
    /**
     * Records whether resolving this reference needed boxing. It is only meaningful once resolve()
     * has run, which resolutionRequiredBoxing ensures.
     */
    private boolean resolutionRequiredBoxing;

    @Override
    public Expr getLhsOperandSym() {
        return (Expr) getChild((byte) 108);
    }

    @Override
    public String getMethodName() {
        return getName();
    }

    @Override
    public SourceExpression getQualifier() {
        return getLhsOperandSym();
    }

    @Override
    public JavaMethod getTargetMethod() {
        return CommonUtilities.getFunctionalInterfaceMethod(getTargetInterface());
    }
    
    private JavaType getTargetInterface() {
        // The resolved object's type is taken as the functional interface, and getTargetMethod
        // looks up that interface's functional method. An unresolved reference gives null here.
        JavaHasType resolution = getResolvedObject();
        if (resolution != null) {
            return resolution.getResolvedType();
        }
        return null;      
    }
    
    @Override
    public JavaMethod getResolvedMethod() {
        JavaHasType resolution = getResolvedObject();
        if (resolution != null) {
            // The method binding is consulted only when resolution produced a result, so an
            // unresolved reference returns null even if a binding had been set.
            MethodBinding binding = (MethodBinding) getInternalBinding(17);
            if (binding != null) {
                return binding.getMethod();  
            }          
        }
        return null;
    }

    public void setResolvedMethod(JavaMethod method) {
        MethodBinding binding = new MethodBinding(method);
        setInternalBinding(binding);
    }

    public boolean resolutionRequiredBoxing() {
        // resolve() runs first so that the flag reflects the outcome of resolution.
        resolve();
        return resolutionRequiredBoxing;
    }

    public void setResolutionRequiredBoxing(boolean resolutionRequiredBoxing) {
        this.resolutionRequiredBoxing = resolutionRequiredBoxing;
    }
    
    @Override
    protected synchronized JavaElement resolveImplImpl(CompilerDriver compiler) {
        // The empty marker is stored before delegating, so kEmptyResult is the stored result until
        // the compiler returns.
        setExprResolved(kEmptyResult);
        return compiler.resolveMethodReference(this);
    }

    @Override
    protected boolean isValidChildSymKind(final int symKind) {
        // Kinds 20, 29 and 78 are accepted besides the superclass kinds. getTargetIndex places
        // kind 78 first and kind 29 before kind 20.
        switch (symKind) {
        case 20:
            return true;
        case 29:
            return true;
        case 78:
            return true;
        default:
            return super.isValidChildSymKind(symKind);
        }
    }

    @Override
    protected int getTargetIndex(final Sym child, final byte filter) {
        switch (child.symKind) {
        case 29:
            /*
             * Explicit type arguments come before the method reference name.
             */            
            int i = indexOf((byte) 20);
            // When no kind-20 name child exists yet, the superclass chooses the position.
            if (i != -1) {
                return i;
            }
            break;
        case 78:
            /*
             * The type reference goes first.
             */
            return 0;
        }
        return super.getTargetIndex(child, filter);
    }
    
    @Override
    protected void printSelf(FormatDriver out) {
        out.print(this);
    }



}
