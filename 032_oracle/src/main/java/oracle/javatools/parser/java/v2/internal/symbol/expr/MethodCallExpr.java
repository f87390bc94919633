/*
 * Method call symbol that resolves through actualResolveImplCode, with resolveImplImpl passing the
 * call itself to the compiler. Flow analysis runs after compilation. Children of kinds 20 and 29
 * are accepted, and they are positioned relative to the argument lists of kind 71.
 */
package oracle.javatools.parser.java.v2.internal.symbol.expr;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;

/**
 * Symbol type corresponding to a method call, such as foo.bar()
 */
public final class MethodCallExpr extends InvokeExpr implements
        SourceMethodCallExpression {
    
    @Override
    protected JavaElement resolveImpl(CompilerDriver compiler) {
        return actualResolveImplCode(compiler);
    }
    
    @Override
    protected JavaElement resolveImplImpl(CompilerDriver compiler) {
        return compiler.resolve(this);
    }
    
    @Override
    protected JavaElement compileImpl(CompilerDriver compiler) {
        JavaElement result = super.compileImpl(compiler);
        // Flow analysis runs only after the superclass has compiled the call, and only when
        // compilations are not skipped.
        if (! compiler.skipCompilations()) {
            compiler.methodCalledFlowAnalysis(this);
        }
        return result;
    }
    
    @Override
    protected boolean isValidChildSymKind(final int symKind) {
        switch (symKind) {
        case 20:
            return true;
        case 29:
            return true;
        default:
            return super.isValidChildSymKind(symKind);
        }
    }
    
    @Override
    protected int getTargetIndex(final Sym child, final byte filter) {
        switch (child.symKind) {
        // With a left operand, the name goes before the last kind-71 list. Without one, it goes
        // before the first such list. If there is no such list, the superclass picks the position.
        case 20:
            /*
             * The name goes before the (last) argument list.
             */
            int i = getLhsOperandSym() != null ? lastIndexOf((byte) 71)
                    : indexOf((byte) 71);
                    if (i != -1) {
                        return i;
                    }
                    break;
        // Type arguments are inserted just before the name. When no name child exists yet, the
        // superclass index is used instead.
        case 29:
            i = indexOf((byte) 20);
            if (i != -1) {
                return i;
            }
            break;
        }
        return super.getTargetIndex(child, filter);
    }
    
    @Override
    protected void printSelf(FormatDriver out) {
        out.print(this);
    }

    
}
