/*
 * Holds a formal parameter list as a tree node whose parameters are the children selected by
 * filter 96. When a child is linked or replaced, an unparented local-variable template is first
 * swapped for a formal parameter built by the file's SymFactory. The link trigger then relabels
 * any added kind-17 child as kind 13. Compilation runs the inherited step and then hands the list
 * to the compiler unless it is skipping compilations. Printing writes the parameters inside
 * parentheses, separated by commas.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;

/**
 * {@code FormalsSym} is a {@code TreeSym} that represents a formal parameter list.
 * 
 */
public final class FormalsSym extends TreeSym implements SourceFormalParameterList
{
    public List getSourceParameters()
    {
        return getChildren((byte) 96);
    }

    public List getParameters()
    {
        return getObjects((byte) 96);
    }

    @Override
    protected boolean isValidChild(Sym target, byte filter)
    {
        // Kinds 13, 28 and 31 are accepted whatever the filter is; every other kind is left to the
        // inherited check.
        switch (target.symKind)
        {
        case 13:
        case 28:
        case 31:
            return true;
        default:
            break;
        }

        return super.isValidChild(target, filter);
    }

    @Override
    protected void linkChild(int index, Sym child, byte filter)
    {
        // The swap happens before the inherited link, so the tree stores the new parameter object,
        // not the template that was passed in.
        Sym actualChild = checkForLocalVariableTemplate(child);
        super.linkChild(index, actualChild, filter);
    }

    @Override
    protected void replaceChild(int index, Sym child, byte filter)
    {
        Sym actualChild = checkForLocalVariableTemplate(child);
        super.replaceChild(index, actualChild, filter);
    }

    private Sym checkForLocalVariableTemplate(Sym child)
    {
        if (child == null)
        {
            return null;
        }
        // All three tests must hold. A kind-17 child that already has a parent, or lacks format
        // bit 2, passes through unchanged and is only relabeled later by linkChildTrigger.
        if (child.symKind == 17 &&
            (child.symFormat & 2) != 0 &&
            child.symParent == null)
        {
            // Transform the local variable template to a formal parameter.
            LocalVariableSym variableSym = (LocalVariableSym)child;
            SymFactory factory = symFile.getSymFactory();
            FormalParameterSym parameterSym =
                (FormalParameterSym)factory.createFormalParameter(variableSym);
            return parameterSym;
        }

        return child;
    }

    @Override
    protected void linkChildTrigger(Sym added, byte filter)
    {
        // An added local variable becomes a formal parameter.
        switch (added.symKind)
        {
        case 17:
            // The kind is changed in place on the same object, unlike the template path, which
            // substitutes a new object.
            added.symKind = 13;
            break;
        default:
            break;
        }
        super.linkChildTrigger(added, filter);
    }

    @Override
    protected JavaElement compileImpl(CompilerDriver compiler)
    {
        super.compileImpl(compiler);

        // The inherited compile always runs first; only the compile of this list itself depends on
        // skipCompilations.
        if (!compiler.skipCompilations())
        {
            compiler.compile(this);
        }

        return this;
    }

    @Override
    protected void printSelf(FormatDriver out)
    {
        out.print(this);
    }

    @Override
    public void print(PrintWriter out, int argument)
    {
        out.print('(');
        List things = getSourceParameters();
        int count = things.size();
        if (count > 0)
        {
            Iterator iterator = things.iterator();
            // The comma goes before every parameter except the first. Three parameters print as
            // "(a, b, c)", and an empty list prints "()".
            boolean needComma = false;
            while (iterator.hasNext())
            {
                if (needComma)
                {
                    out.print(", ");
                }
                Sym parameter = (Sym)iterator.next();
                print(parameter, out, argument);
                needComma = true;
            }
        }
        out.print(')');
    }

    protected void print_signature(PrintWriter out, boolean parameterNames)
    {
        // Without parameter names, the list is printed through the print override above with
        // argument 3, which is passed on to each parameter.
        if (parameterNames)
        {
            print(out);
        }
        else
        {
            print(out, 3);
        }
    }
}
