/*
 * Shared base for invocation expressions that reads each part from a child symbol: an optional
 * left operand at index 0, an argument list of child kind 71 and type arguments of kind 29. The
 * argument accessors all go through getArgumentListSym, so a call without an argument list reports
 * zero arguments. getResolvedMethod casts whatever resolution produced to a method, and
 * printCompiledInfo describes that method or falls back to the superclass text.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeArgumentListSym;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInvokeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;

/**
 * Abstract superclass for expressions which invoke another operation.
 */
public abstract class InvokeExpr extends Expr implements SourceInvokeExpression {
  
    @Override
    public Expr getLhsOperandSym() {
        // Fewer than two children under this filter means no left operand. Otherwise the first
        // child counts only when its kind is an expression kind.
        if (getChildCount(458752) < 2) {
            return null;
        }
        Sym c = getNthChild(0);
        if (c != null && symKindIsExpression(c.getSymbolKind())) {
            return (Expr) c;
        }
        return null;
    }
  
    @Override
    public void setLhsOperandSym(final Expr operand) {
        // Index 0 is linked, unlinked or replaced depending on whether a left operand is already
        // present, so a new operand never overwrites a non-operand child at index 0.
        if (getLhsOperandSym() == null) {
            linkChild(0, operand);
        } else if (operand == null) {
            unlinkChild(0);
        } else {
            replaceChild(0, operand);
        }
    }
  
    @Override
    public final SourceListExpression getArgumentList() {
        return getArgumentListSym();
    }
  
    /**
     * Get the argument list for this expression statement.
     * 
     * @return argument list
     */
    public final ListExpr getArgumentListSym() {
        return (ListExpr) getChild((byte) 71);
    }
  
    @Override
    public final int getArgumentCount() {
        ListExpr e = getArgumentListSym();
        // A missing argument list reads as zero arguments, and getArgumentAt then returns null for
        // any index.
        return e != null ? e.getOperandCount() : 0;
    }
  
    @Override
    public final SourceExpression getArgumentAt(final int i) {
        ListExpr e = getArgumentListSym();
        return e != null ? e.getOperandAt(i) : null;
    }
  
    @Override
    public boolean isGeneric() {
        TypeArgumentListSym list = (TypeArgumentListSym) getChild((byte) 29);
        if (list == null) {
            return false;
        }
        // A real, non-skeleton type-argument list marks the call as generic even when it is empty.
        // A skeleton counts only when it actually holds type arguments.
        if (!list.isSkeleton()) {
            return true;
        }
        return !list.getTypeArguments().isEmpty();
    }
  
    /**
     * If this expression is a {@link JavaMethod}, return it.
     * 
     * @return resolved method, maybe <code>null</code>
     */
    @Override
    public JavaMethod getResolvedMethod() {
        return (JavaMethod) getResolvedObject();
    }
  
  
    @Override
    public String printCompiledInfo() {
        JavaMethod result = getResolvedMethod();
        if (result != null) {
            return "invokes " + result.printCompiledInfo();
        }
        return "invokes <unknown>, " + super.printCompiledInfo();
    }
}
