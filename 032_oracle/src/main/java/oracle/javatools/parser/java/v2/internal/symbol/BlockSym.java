/*
 * Represents a code block in the symbol tree and answers lookups for the local classes and local
 * variables declared directly in it. Results are memoised in two ways: a flag bit in symFlags
 * records that a block has no local classes (0x40) or no locals (0x80), and name-keyed maps are
 * kept as internal bindings 23 and 22. Linking or unlinking a child of the relevant kind clears
 * the matching flag and binding, so the next lookup rebuilds it from the current children.
 * Compilation wraps the inherited compile step in block flow analysis on the compiler driver.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.util.SourceVisitor;

/**
 * <code>Block</code> implementation.
 */
public class BlockSym extends TreeSym implements SourceBlock
{
    public BlockSym()
    {
        // Sets bit 1 of symFlags on every new block; the marker bits 0x40 and 0x80 start clear, so
        // the first lookup always scans the children.
        symFlags |= 1;
    }

    @Override
    public List<SourceElement> getCodeElements()
    {
        return getChildren(106);
    }

    @Override
    public List<SourceClass> getLocalClasses()
    {
        return getChildrenList(3);
    }

    /**
     * Get the specified local classes.
     * @param name class name
     * @return local classes with the given name.
     */
    public List<ClassSym> getLocalClasses(String name)
    {
        // Bit 0x40 is set only after a scan found no kind 3 children, and clearClassCache resets
        // it when such a child is linked or unlinked.
        if (testSymFlag((byte) 0x40))
        {
            // Known to have no local classes.
            return Collections.emptyList();
        }

        // Binding 23 holds every local class of this block grouped by name, so a hit answers any
        // name without another scan.
        ObjectBinding<Map<String, List<ClassSym>>> localsBinding =
            (ObjectBinding<Map<String, List<ClassSym>>>)getInternalBinding(23);
        if (localsBinding != null)
        {
            // Use cached information.
            List<ClassSym> localClasses = localsBinding.getObject().get(name);
            return localClasses != null ? localClasses : Collections.<ClassSym>emptyList();
        }

        // Attempt to construct cache.
        List<SourceElement> localClasses = getChildren(3);
        // An empty block gets the 0x40 marker instead of an empty map binding, so later calls
        // return at the flag test.
        if (localClasses.isEmpty())
        {
            // No classes in here.
            symFlags |= 0x40;
            return Collections.emptyList();
        }

        // LinkedHashMap plus ArrayList keep child order, so two local classes both named A come
        // back as a two-element list in declaration order.
        Map<String, List<ClassSym>> localClassesByName = new LinkedHashMap<>(localClasses.size());
        for (SourceElement element : localClasses)
        {
            ClassSym localClass = (ClassSym)element;
            String localName = localClass.getName();
            List<ClassSym> localList = localClassesByName.computeIfAbsent(localName, k -> new ArrayList<ClassSym>());
            localList.add(localClass);
        }

        // Complete the caching attempt.
        setInternalBinding(new ObjectBinding<Map<String, List<ClassSym>>>(23, localClassesByName));
        // The whole map is cached even though one name is asked for; a name with no entry, such as
        // B in a block declaring only A, yields an empty list.
        List<ClassSym> matches = localClassesByName.get(name);
        return matches != null ? matches : Collections.<ClassSym>emptyList();
    }

    @Override
    public List<SourceLocalVariableDeclaration> getLocalVariableDeclarations()
    {
        // Shares the 0x80 marker with the variable lookups, so after a variable scan finds nothing
        // this returns empty without reading kind 18 children.
        if (testSymFlag((byte) 0x80))
            return Collections.emptyList();

        return getChildrenList(18);
    }

    /**
     * Returns child local variables.
     *
     * @return child local variables for current block.
     */
    @Override
    public Collection<SourceLocalVariable> getLocalVariables()
    {
        // This overload never reads or writes binding 22; it rescans on each call and can only set
        // the 0x80 marker.
        if (testSymFlag((byte) 0x80))
        {
            // Known to have no local variables.
            return Collections.emptyList();
        }

        List<SourceLocalVariable> variables = new ArrayList<>();

        // Binding patterns are collected alongside ordinary locals, so pattern variables declared
        // in this block count as its locals.
        this.visitSelf(new SourceVisitor<SourceBlock>()
        {
            @Override
            public void whenEnterLocalVariable(SourceLocalVariable variable)
            {
                variables.add(variable);
            }

            @Override
            public void whenEnterBindingPattern(SourceBindingPattern pattern)
            {
                variables.add(pattern);
            }

            @Override
            public void whenEnterBlock(SourceBlock statement)
            {
                // The visit also enters this block itself, so only a different block is skipped;
                // variables inside nested blocks belong to those blocks and are left out.
                if (BlockSym.this != statement)
                {
                    // Don't go inside another block.
                    cancelSubtree();
                }
            }
        });

        // An empty result sets 0x80, which also makes getLocalVariableDeclarations and the name
        // lookup return empty until clearLocalsCache runs.
        if (variables.isEmpty())
        {
            symFlags |= (byte) 0x80;
            return Collections.emptyList();
        }
        return variables;
    }

    /**
     * Get specified local variable.
     * @param name variable name.
     * @return local or binding pattern variable.
     */
    public List<LocalVariableSym> getLocalVariables(String name)
    {
        if (testSymFlag((byte) 0x80))
        {
            // Known to have no local variables.
            return Collections.emptyList();
        }

        ObjectBinding<Map<String, List<LocalVariableSym>>> variablesBinding =
            (ObjectBinding<Map<String, List<LocalVariableSym>>>)getInternalBinding(22);
        // Binding 22 maps each name to its locals and pattern variables in visit order; an absent
        // name gives an empty list.
        if (variablesBinding != null)
        {
            List<LocalVariableSym> variables = variablesBinding.getObject().get(name);
            return variables != null ? variables : Collections.emptyList();
        }

        // Attempt to construct map.
        Map<String, List<LocalVariableSym>> variables = new LinkedHashMap<>();

        // Same walk as the no-argument overload, but each variable is filed under its name;
        // duplicates, such as a shadowing pattern variable, are appended to one list.
        this.visitSelf(new SourceVisitor<SourceBlock>()
        {
            @Override
            public void whenEnterLocalVariable(SourceLocalVariable variable)
            {
                List<LocalVariableSym> list = variables.computeIfAbsent(variable.getName(), k -> new ArrayList<>());
                list.add((LocalVariableSym)variable);
            }

            @Override
            public void whenEnterBindingPattern(SourceBindingPattern pattern)
            {
                List<LocalVariableSym> list = variables.computeIfAbsent(pattern.getName(), k -> new ArrayList<>());
                list.add((BindingPatternSym)pattern);
            }

            @Override
            public void whenEnterBlock(SourceBlock statement)
            {
                if (BlockSym.this != statement)
                {
                    // Don't go inside another block.
                    cancelSubtree();
                }
            }
        });

        // With no variables the map is not stored; only the 0x80 marker records the result.
        if (variables.isEmpty())
        {
            symFlags |= (byte) 0x80;
            return Collections.emptyList();
        }

        // Commit variables cache.
        setInternalBinding(new ObjectBinding<Map<String, List<LocalVariableSym>>>(22, variables));

        // The full map is now stored in binding 22, so the requested name is read from it like a
        // cache hit.
        List<LocalVariableSym> matches = variables.get(name);
        return matches != null ? matches : Collections.<LocalVariableSym>emptyList();
    }

    @Override
    protected boolean isValidChildSymKind(int symKind)
    {
        switch (symKind)
        {
            case 3:
            case 18:
            {
                return true;
            }
            // Kind 23 is accepted only for a block with no parent, or one whose parent is kind 48
            // and whose grandparent is absent or kind 60; any other case breaks out to the general
            // checks below.
            case 23:
            {
                Sym parent = getParentSym();
                if (parent == null)
                {
                    // Free floating block
                    return true;
                }

                if (parent.symKind == 48)
                {
                    // Allowed only without a grandparent or under kind 60.
                    Sym grandpa = parent.getParentSym();
                    if (grandpa == null || grandpa.symKind == 60)
                    {
                        return true;
                    }
                }
                break;
            }
        }

        // Reached for any kind not accepted above, including a rejected kind 23, so statement
        // kinds are always allowed.
        if (symKindIsStatement(symKind))
        {
            return true;
        }

        return super.isValidChildSymKind(symKind);
    }

    @Override
    protected void linkChildTrigger(Sym added, byte filter)
    {
        super.linkChildTrigger(added, filter);

        // Adding a kind 3 child stales the class map; kinds 18 and 87 stale the locals map and the
        // 0x80 marker.
        switch (added.symKind)
        {
            case 3:
            {
                clearClassCache();
                break;
            }

            case 18:
            case 87:
            {
                clearLocalsCache();
                break;
            }
        }
    }

    @Override
    protected void unlinkChildTrigger(Sym removed, byte filter)
    {
        super.unlinkChildTrigger(removed, filter);

        // Removal invalidates the same caches as linking, so lookups never return a detached
        // child.
        switch (removed.symKind)
        {
            case 3:
            {
                clearClassCache();
                break;
            }

            case 18:
            case 87:
            {
                clearLocalsCache();
                break;
            }
        }
    }

    /**
     * Clears the 0x40 marker and binding 23 together, so the next getLocalClasses call rebuilds
     * from the children.
     */
    private void clearClassCache()
    {
        // Turn class caching off.
        symFlags &= ~0x40;
        clearInternalBinding(23);
    }

    /**
     * The mask clears the 0x80 marker, and binding 22 is dropped with it, so both locals lookups
     * rescan.
     */
    void clearLocalsCache()
    {
        // Turn locals caching off.
        symFlags &= 0x7f;
        clearInternalBinding(22);
    }

    @Override
    protected JavaElement compileImpl(CompilerDriver compiler)
    {
        // When the driver skips compilations, no flow analysis is started, and only the inherited
        // step runs.
        if (compiler.skipCompilations())
        {
            return super.compileImpl(compiler);
        }

        // Flow analysis for this block starts before its children are compiled by the inherited
        // step, and the finally block always ends it, even when compilation throws.
        compiler.startBlockFlowAnalysis(this);
        try
        {
            super.compileImpl(compiler);

            return compiler.compile(this);
        }
        finally
        {
            compiler.endBlockFlowAnalysis(this);
        }
    }

    @Override
    protected void printSelf(FormatDriver out)
    {
        // Delegates all formatting of the block to the format driver.
        out.print(this);
    }
}
