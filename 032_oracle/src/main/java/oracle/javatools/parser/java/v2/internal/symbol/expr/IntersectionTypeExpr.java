/*
 * Expression symbol for an intersection type in a cast. Resolution and printing each hand the
 * symbol itself to the compiler or the format driver, and it accepts children of kind 78 on top of
 * what its superclass allows.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;

/**
 * Symbol to represent intersection type specifications in cast operation. 
 */
public class IntersectionTypeExpr extends Expr implements SourceIntersectionTypeExpression {
    @Override
    protected JavaElement resolveImplImpl(CompilerDriver compiler) {
        return compiler.resolve(this);
    }

    @Override
    protected boolean isValidChild(Sym child, final byte filter) {
        // Kind 78 is accepted outright, whatever the filter. Every other kind falls back to the
        // superclass rule.
        switch (child.symKind) {
        case 78:
            return true;
        default:
            return super.isValidChild(child, filter);
        }
    }

    @Override
    protected void printSelf(FormatDriver out) {
        out.print(this);
    }

}
