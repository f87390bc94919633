/*
 * Walks a parsed Java source tree depth first. It calls a typed whenEnter hook on each node before
 * its children and the matching whenExit hook after them, and every hook is an empty method that
 * subclasses override for the node kinds they need. A walk starts in visit, which picks the Sym or
 * plain overloads once from the root; visitImpl, enter, visitChildren and leave then recurse, with
 * enter and leave turning each node's integer symbol kind into a cast and a hook call. Two
 * instance flags carry cancellation: one skips the current node's children and is cleared after
 * its exit hook, the other stops every node not yet entered and is never cleared. exit throws
 * instead, and visit swallows the exception, so the walk ends without any further exit hooks. The
 * flags and the Sym choice are fields, so they persist across calls on one instance and would be
 * shared by two walks running on it at once.
 */
package oracle.javatools.parser.java.v2.util;

import java.util.List;
import java.util.concurrent.CancellationException;

import oracle.javatools.parser.java.v2.JavaConstants;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceError;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLexicalSqlj;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceModifier;
import oracle.javatools.parser.java.v2.model.SourceModule;
import oracle.javatools.parser.java.v2.model.SourceModuleBody;
import oracle.javatools.parser.java.v2.model.SourceModuleExports;
import oracle.javatools.parser.java.v2.model.SourceModuleExportsTo;
import oracle.javatools.parser.java.v2.model.SourceModuleOpens;
import oracle.javatools.parser.java.v2.model.SourceModuleOpensTo;
import oracle.javatools.parser.java.v2.model.SourceModuleProvides;
import oracle.javatools.parser.java.v2.model.SourceModuleProvidesWith;
import oracle.javatools.parser.java.v2.model.SourceModuleRequires;
import oracle.javatools.parser.java.v2.model.SourceModuleUses;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVersion;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceAnnotationExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceArrayAccessExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceErrorExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewArrayExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceQuestionExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSwitchExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.model.statement.SourceAssertStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBreakStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceContinueStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceDoStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceElseClause;
import oracle.javatools.parser.java.v2.model.statement.SourceEmptyStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSynchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceYieldStatement;

/**
 * The visitor visits all present parser {@link SourceElement} nodes with their corresponding whenEnter/whenExit
 * method pairs.
 * <p>
 * This class can be subclassed to process selective node types by implementing 
 * partial set of whenEnter/whenExit methods.
 * Starting node can be any parser node type. 
 * <p>
 * The whenEnter method of a node is invoked before its children are processed,
 * the whenExit method after them.
 * If {@link SourceVisitor#cancelSubtree()} 
 * is called in when-enter method for the node children are not processed (but when-exit for the node are called).
 * Right after each when-exit for current node {@link SourceVisitor#cancelSubtree()} status becomes reset.
 * Calling {@link SourceVisitor#cancelAll()} in when-exit method cancels processing all unprocessed nodes and 
 * visitor terminates processing of {@link SourceVisitor#visit(SourceElement)}.
 */
public abstract class SourceVisitor<T> implements JavaConstants {
    
    /**
     * Both cancel flags start false and isSyms starts null; isSyms gets a value on the first visit
     * call, or on a direct visitChildren call made before any visit.
     */
    public SourceVisitor() {
        super();
    }

    /**
     * Entry point for a walk from any node; a null root visits nothing. Neither cancel flag is
     * cleared here. So after cancelAll, a later visit on the same instance still runs the new
     * root's whenEnter and whenExit but skips all of its children, because the loop in
     * visitChildren tests the sticky flag before the first child.
     */
    public void visit(final SourceElement subtree) {
      // Only CancellationException is caught, so exit() from a hook at any depth ends here and
      // visit returns normally; any other exception thrown by a hook reaches the caller unchanged.
      try {
          // Set before visitImpl because visitImpl unboxes this Boolean on every node, where null
          // would throw NullPointerException. The test looks only at the root, and the answer
          // holds for the whole walk, since visitImpl recurses without passing it along.
          isSyms = subtree instanceof Sym;
          // Returns normally after a full walk or after cancelAll; isCanceled tells the two apart.
          visitImpl(subtree);
      } catch (CancellationException ignored) {
          // thrown by exit() to stop the visit
      }
    }
    
    /**
     * Visits a single node and its subtree.
     * 
     * @param subtree node to process, may be null
     */
    private void visitImpl(SourceElement subtree) {
        // A null root or a null child is passed over with no hook call and no change to either
        // flag.
        if (subtree != null) { // minimal requirement
            // The branches do the same three steps. The Sym branch routes through the deprecated
            // Sym overloads, so a subclass that overrides one of those is still called whenever
            // the root was a Sym.
            if (isSyms) {
                // enter runs the node's whenEnter hook and returns false when that hook called
                // cancelSubtree, and then the children are not walked.
                if (enter((Sym)subtree)) {
                    visitChildren(subtree);
                }
                // leave runs whether or not the children were walked, so every node that was
                // entered gets its exit hook unless exit() threw. leave also clears the subtree
                // flag, which lets the next sibling be walked normally.
                leave((Sym)subtree);
            } else {
                if (enter(subtree)) {
                    // Reached only when the node's own whenEnter left the subtree flag unset.
                    visitChildren(subtree);
                }
                leave(subtree);
           }
        }
    }  
    
    /**
     * This cancels visits to the subtree of the current node. Can be invoked
     * from whenEnter methods. Cancel status is reset after returning from subtree process.
     */
    protected final void cancelSubtree() {
        // Only sets the flag; the effect comes from enter returning its negation and from
        // visitChildren testing it. Called from a whenEnter hook, it skips that node's children.
        // Called from a whenExit hook, it changes nothing, because leave clears it right after
        // that hook returns. Example: a subclass whose whenEnterMethodDeclaration calls this sees
        // each method node but none of the statements inside it, while whenExitMethodDeclaration
        // still runs for that method.
        flag_cancelSubtree = true;
    }

    /**
     * Per-node skip request, true from a cancelSubtree call until the end of that node's leave. A
     * single field is enough, with no stack: while it is set, children are skipped, so no nested
     * node can be entered before leave clears it.
     */
    private boolean flag_cancelSubtree;
    
     /**
     * Visits all children of the node.
     * Children are skipped when the subtree or the whole visit is canceled.
     * @param sourceElement parent node 
     */
    protected void visitChildren(SourceElement sourceElement) {
        // visitImpl unboxes isSyms, so a subclass that calls visitChildren before any visit would
        // otherwise hit null there. In that case the overload choice comes from this node instead
        // of from a root.
        if (isSyms == null) {isSyms = sourceElement instanceof Sym;} // make defensive:
        // Tested here as well as through enter's result, so a whenEnter hook that calls
        // cancelSubtree and then calls visitChildren itself still gets no children walked.
        if (!flag_cancelSubtree) {
            // The same constant argument goes to getChildren for every node, so the model, not the
            // visitor, decides which children come back. They are walked in list order, which is
            // the order the hooks see them in.
            List<SourceElement> children = sourceElement.getChildren(458752);
            // flag_cancelAll is tested before each child, so a cancelAll inside child i stops
            // children i+1 onward at this level, and, as the recursion returns, at every ancestor
            // level too. Example: with three children, a cancelAll in the first child's whenExit
            // means the second and third are never entered, but this node's own whenExit still
            // runs. size() is read again on each pass.
            for (int i = 0; !flag_cancelAll && i < children.size(); i++) {
               // Each child goes through the same null check, enter, children and leave steps as
               // the root, so the tree is walked depth first, in preorder for enter hooks and
               // postorder for exit hooks.
               visitImpl(children.get(i));
            }
        }
    }
    
    /**
     * Check status of all stopping.
     * @return cancel all status, if true then the visitor is being terminated
     */
    public boolean isCanceled() {
        // Lets hooks, or the caller after visit returns, tell a finished walk from one stopped by
        // cancelAll. exit() does not set this flag, so it stays false after a walk that ended that
        // way.
        return flag_cancelAll;
    }

    /**
     * This stops visits for all remaining nodes. This cancel status
     * is never reset anywhere by the visitor. Can be invoked to stop completely
     * any processing of the visitor.
     */
    protected final void cancelAll() {
        // Unlike exit(), this still lets every node already entered receive its whenExit as the
        // recursion unwinds, because visitImpl always calls leave; only nodes not yet entered are
        // skipped. Called from a whenEnter hook, it also skips the current node's children,
        // because the loop in visitChildren tests the flag before the first child.
        flag_cancelAll = true;
    }

    /**
     * Stop request for the whole walk. It is read by the loop in visitChildren and by leave's
     * return value, and nothing in this class clears it, so it stays set for later visit calls on
     * the same instance.
     */
    private boolean flag_cancelAll;
 
    /**
     * Stops current visitor unconditionally. Can be called from any visitor method.
     */
    protected final void exit() {
        // Unwinds straight out of the recursion, so no further whenEnter or whenExit hook runs,
        // including the exit hooks of the nodes still open; cancelAll, by contrast, still closes
        // them. visit catches the exception, but when visitChildren was called directly, outside
        // visit, it reaches that caller.
        throw new CancellationException();
    }
   
    /**
     * These methods can be overridden for specific Sym classes processing.
     */
    public void whenEnterAnnotation(SourceAnnotation name) {}

    /**
     * Every hook pair below is reached only from enter or leave, for one symbol kind each;
     * annotations are kind 1. The bodies are empty, so a subclass can override an exit hook
     * without its enter hook, or the reverse, and the traversal does not change.
     */
    public void whenExitAnnotation(SourceAnnotation name) {}

    /**
     * Binding patterns are kind 87. Hooks are declared here in a different order from the kinds in
     * the switch, so find a hook's kind in the switch, not by its place in this list.
     */
    public void whenEnterBindingPattern(SourceBindingPattern sourceBindingPattern) {}

    public void whenExitBindingPattern(SourceBindingPattern sourceBindingPattern) {}

    /**
     * Block nodes are kind 2, separate from block statements, which are kind 48 and go to
     * whenEnterBlockStatement.
     */
    public void whenEnterBlock(SourceBlock sourceBlock) {}

    public void whenExitBlock(SourceBlock sourceBlock) {}

    /**
     * Class nodes are kind 3. Their class bodies are kind 4, with their own hooks, so work on
     * members can go in either pair.
     */
    public void whenEnterClass(SourceClass sourceClass) {}

    public void whenExitClass(SourceClass sourceClass) {}

    /**
     * Kind 4. A cancelSubtree in whenEnterClassBody skips the members while still letting
     * whenExitClass run afterwards for the enclosing class.
     */
    public void whenEnterClassBody(SourceClassBody sourceClassBody) {}

    public void whenExitClassBody(SourceClassBody sourceClassBody) {}

    /**
     * Constructors and methods share the SourceMethod type; only the symbol kind tells them apart,
     * kind 6 here and kind 19 for whenEnterMethodDeclaration. A subclass that wants both must
     * override both pairs.
     */
    public void whenEnterConstructorDeclaration(SourceMethod sourceConstructorDeclaration) {}

    public void whenExitConstructorDeclaration(SourceMethod sourceConstructorDeclaration) {}

    /**
     * Enum constants are kind 7.
     */
    public void whenEnterEnumConstantDeclaration(SourceEnumConstant sourceEnumConstantDeclaration) {}

    public void whenExitEnumConstantDeclaration(SourceEnumConstant sourceEnumConstantDeclaration) {}

    /**
     * Kind 8 error nodes are separate from kind 86 error expressions, which go to
     * whenEnterErrorExpression, so a subclass that collects every error node must override both
     * pairs.
     */
    public void whenEnterError(SourceError sourceError) {}

    public void whenExitError(SourceError sourceError) {}

    /**
     * Field declarations are kind 9 and field variables kind 10; each kind has its own pair.
     */
    public void whenEnterFieldDeclaration(SourceFieldDeclaration sourceFieldDeclaration) {}

    public void whenExitFieldDeclaration(SourceFieldDeclaration sourceFieldDeclaration) {}

    public void whenEnterFieldVariable(SourceFieldVariable sourceFieldVariable) {}

    public void whenExitFieldVariable(SourceFieldVariable sourceFieldVariable) {}

    /**
     * File nodes are kind 11. A walk that starts at a file node calls this enter hook first and
     * the matching exit hook last, unless exit() ends the walk early.
     */
    public void whenEnterFile(SourceFile sourceFile) {}

    public void whenExitFile(SourceFile sourceFile) {}

    /**
     * Formal parameter lists are kind 12 and single formal parameters kind 13. Lambda parameters
     * (kind 31) and catch parameters (kind 28) have their own hooks instead.
     */
    public void whenEnterFormals(SourceFormalParameterList sourceFormalParameters) {}

    public void whenExitFormals(SourceFormalParameterList sourceFormalParameters) {}

    public void whenEnterFormalParameter(SourceFormalParameter sourceVariable) {}

    public void whenExitFormalParameter(SourceFormalParameter sourceVariable) {}

    /**
     * Import declarations are kind 14.
     */
    public void whenEnterImportDeclaration(SourceImport sourceImportDeclaration) {}

    public void whenExitImportDeclaration(SourceImport sourceImportDeclaration) {}

    /**
     * Class initializers are kind 5.
     */
    public void whenEnterInitializer(SourceClassInitializer initializer) {}

    public void whenExitInitializer(SourceClassInitializer initializer) {}

    public void whenEnterLexicalBlankline(SourceLexicalBlankline name) {}

    public void whenExitLexicalBlankline(SourceLexicalBlankline name) {}

    public void whenEnterLexicalComment(SourceLexicalComment name) {}

    public void whenExitLexicalComment(SourceLexicalComment name) {}

    public void whenEnterLexicalSqlj(SourceLexicalSqlj name) {}

    public void whenExitLexicalSqlj(SourceLexicalSqlj name) {}

    /**
     * Local variable declarations are kind 18 and the single local variables kind 17; both pairs
     * fire for their own nodes.
     */
    public void whenEnterLocals(SourceLocalVariableDeclaration sourceLocalsDeclaration) {}

    public void whenExitLocals(SourceLocalVariableDeclaration sourceLocalsDeclaration) {}

    public void whenEnterLocalVariable(SourceLocalVariable sourceLocalVariable) {}

    public void whenExitLocalVariable(SourceLocalVariable sourceLocalVariable) {}

    /**
     * Kind 19; see the constructor hooks for kind 6, which uses the same SourceMethod type.
     */
    public void whenEnterMethodDeclaration(SourceMethod sourceMethodDeclaration) {}

    public void whenExitMethodDeclaration(SourceMethod sourceMethodDeclaration) {}

    /**
     * Module nodes are kind 32 and module bodies kind 33.
     */
    public void whenEnterModule(SourceModule sourceModuleDeclaration) {}

    public void whenExitModule(SourceModule sourceModuleDeclaration) {}

    public void whenEnterModuleBody(SourceModuleBody sourceModuleBody) {}

    public void whenExitModuleBody(SourceModuleBody sourceModuleBody) {}

    /**
     * Module directives take kinds 34 to 41: requires 34, exports 35, exports-to 36, uses 37,
     * provides 38, provides-with 39, opens 40, opens-to 41.
     */
    public void whenEnterModuleRequires(SourceModuleRequires sourceModuleRequires) {} 

    public void whenExitModuleRequires(SourceModuleRequires sourceModuleRequires) {} 
    
    /**
     * Kind 35; the separate exports-to nodes, kind 36, get the next pair.
     */
    public void whenEnterModuleExports(SourceModuleExports  sourceModuleExports) {} 

    public void whenExitModuleExports(SourceModuleExports  sourceModuleExports) {} 
    
    public void whenEnterModuleExportsTo(SourceModuleExportsTo sourceModuleExportsTo) {} 

    public void whenExitModuleExportsTo(SourceModuleExportsTo  sourceModuleExportsTo) {} 
    
    /**
     * Kind 40, placed after uses and provides in the switch although declared before them here.
     */
    public void whenEnterModuleOpens(SourceModuleOpens sourceModuleOpens) {} 

    public void whenExitModuleOpens(SourceModuleOpens  sourceModuleOpens) {} 
        
    public void whenEnterModuleOpensTo(SourceModuleOpensTo sourceModuleOpensTo) {} 

    public void whenExitModuleOpensTo(SourceModuleOpensTo  sourceModuleOpensTo) {} 
    
    /**
     * Kind 37.
     */
    public void whenEnterModuleUses(SourceModuleUses sourceModuleUses) {}

    public void whenExitModuleUses(SourceModuleUses sourceModuleUses) {}

    public void whenEnterModuleProvides(SourceModuleProvides sourceModuleProvides) {}

    public void whenExitModuleProvides(SourceModuleProvides sourceModuleProvides) {}

    /**
     * Kind 39, distinct from the provides node itself, kind 38.
     */
    public void whenEnterModuleProvidesWith(SourceModuleProvidesWith sourceModuleProvidesWith) {}

    public void whenExitModuleProvidesWith(SourceModuleProvidesWith sourceModuleProvidesWith) {}

    /**
     * Name nodes are kind 20; module version nodes are kind 42.
     */
    public void whenEnterName(SourceName name) {}

    public void whenExitName(SourceName name) {}

    public void whenEnterVersion(SourceVersion name) {}

    public void whenExitVersion(SourceVersion name) {}

    
    /**
     * Modifiers are kind 43, the highest kind before the gap at 44 to 46.
     */
    public void whenEnterModifier(SourceModifier name) {}

    public void whenExitModifier(SourceModifier name) {}
    
    /**
     * Package declarations are kind 21, superclass clauses 22, interface clauses 15, switch labels
     * 23 and throws clauses 24.
     */
    public void whenEnterPackageDeclaration(SourcePackage sourcePackageDeclaration) {}

    public void whenExitPackageDeclaration(SourcePackage sourcePackageDeclaration) {}

    public void whenEnterSuperclassClause(SourceSuperclassClause sourceSuperclassClause) {}

    public void whenExitSuperclassClause(SourceSuperclassClause sourceSuperclassClause) {}

    public void whenEnterInterfacesClause(SourceInterfacesClause implementsClause) {}

    public void whenExitInterfacesClause(SourceInterfacesClause implementsClause) {}

    public void whenEnterSwitchLabel(SourceSwitchLabel sourceSwitchLabel) {}

    public void whenExitSwitchLabel(SourceSwitchLabel sourceSwitchLabel) {}

    public void whenEnterThrowsClause(SourceThrowsClause sourceThrowsClause) {}

    public void whenExitThrowsClause(SourceThrowsClause sourceThrowsClause) {}

    /**
     * Try resource lists are kind 30.
     */
    public void whenEnterTryResourcesList(SourceTryResourcesList sourceResourcesList) {}

    public void whenExitTryResourcesList(SourceTryResourcesList sourceResourcesList) {}

    /**
     * Type arguments are kind 25, type argument lists 29, type parameters 26 and type references
     * 27.
     */
    public void whenEnterTypeArgument(SourceTypeArgument sourceTypeArgument) {}

    public void whenExitTypeArgument(SourceTypeArgument sourceTypeArgument) {}

    public void whenEnterTypeArgumentList(SourceTypeArgumentList sourceTypeArgumentList) {}

    public void whenExitTypeArgumentList(SourceTypeArgumentList sourceTypeArgumentList) {}

    public void whenEnterTypeParameter(SourceTypeParameter sourceTypeParameter) {}

    public void whenExitTypeParameter(SourceTypeParameter sourceTypeParameter) {}

    public void whenEnterTypeRef(SourceTypeReference sourceType) {}

    public void whenExitTypeRef(SourceTypeReference sourceType) {}


    /**
     * Statement hooks run from kind 47, assert, to kind 65, yield, in the same order as declared
     * here.
     */
    public void whenEnterAssertStatement(SourceAssertStatement sourceAssertStatement) {}

    public void whenExitAssertStatement(SourceAssertStatement sourceAssertStatement) {}

    public void whenEnterBlockStatement(SourceBlockStatement sourceBlockStatement) {}

    public void whenExitBlockStatement(SourceBlockStatement sourceBlockStatement) {}

    public void whenEnterBreakStatement(SourceBreakStatement sourceBreakStatement) {}

    public void whenExitBreakStatement(SourceBreakStatement sourceBreakStatement) {}

    /**
     * Catch clauses are kind 50; their parameters are kind 28, dispatched with the declaration
     * kinds, not the statement kinds.
     */
    public void whenEnterCatchStatement(SourceCatchClause sourceCatchStatement) {}

    public void whenExitCatchStatement(SourceCatchClause sourceCatchStatement) {}

    public void whenEnterCatchParameter(SourceCatchParameter sourceExceptionParameter) {}

    public void whenExitCatchParameter(SourceCatchParameter sourceExceptionParameter) {}

    public void whenEnterContinueStatement(SourceContinueStatement sourceContinueStatement) {}

    public void whenExitContinueStatement(SourceContinueStatement sourceContinueStatement) {}

    public void whenEnterDoStatement(SourceDoStatement sourceDoStatement) {}

    public void whenExitDoStatement(SourceDoStatement sourceDoStatement) {}

    /**
     * Else clauses are kind 53 and have their own pair, apart from the if statement, kind 58.
     */
    public void whenEnterElseStatement(SourceElseClause sourceElseStatement) {}

    public void whenExitElseStatement(SourceElseClause sourceElseStatement) {}

    public void whenEnterEmptyStatement(SourceEmptyStatement sourceEmptyStatement) {}

    public void whenExitEmptyStatement(SourceEmptyStatement sourceEmptyStatement) {}

    /**
     * Kind 86, listed among the statements here but dispatched among the expression kinds.
     */
    public void whenEnterErrorExpression(SourceErrorExpression error) {}

    public void whenExitErrorExpression(SourceErrorExpression error) {}

    public void whenEnterExpressionStatement(SourceExpressionStatement sourceExpressionStatement) {}

    public void whenExitExpressionStatement(SourceExpressionStatement sourceExpressionStatement) {}

    /**
     * Finally clauses are kind 56, separate from the try statement, kind 63.
     */
    public void whenEnterFinallyStatement(SourceFinallyClause sourceFinallyStatement) {}

    public void whenExitFinallyStatement(SourceFinallyClause sourceFinallyStatement) {}

    public void whenEnterForStatement(SourceForStatement sourceForStatement) {}

    public void whenExitForStatement(SourceForStatement sourceForStatement) {}

    public void whenEnterIfStatement(SourceIfStatement sourceIfStatement) {}

    public void whenExitIfStatement(SourceIfStatement sourceIfStatement) {}

    /**
     * Lambda parameters are kind 31, apart from formal parameters and from the lambda expression,
     * kind 83.
     */
    public void whenEnterLambdaParameter(SourceLambdaParameter sourceInferredFormalParameters) {}

    public void whenExitLambdaParameter(SourceLambdaParameter sourceInferredFormalParameters) {}

    /**
     * Statement labels are kind 16.
     */
    public void whenEnterStatementLabel(SourceStatementLabel sourceLabeledStatement) {}

    public void whenExitStatementLabel(SourceStatementLabel sourceLabeledStatement) {}

    public void whenEnterReturnStatement(SourceReturnStatement sourceReturnStatement) {}

    public void whenExitReturnStatement(SourceReturnStatement sourceReturnStatement) {}

    /**
     * Switch statements are kind 60; switch expressions are kind 85, and switch labels kind 23,
     * each with its own pair.
     */
    public void whenEnterSwitchStatement(SourceSwitchStatement sourceSwitchStatement) {}

    public void whenExitSwitchStatement(SourceSwitchStatement sourceSwitchStatement) {}

    public void whenEnterSynchStatement(SourceSynchStatement sourceSynchStatement) {}

    public void whenExitSynchStatement(SourceSynchStatement sourceSynchStatement) {}

    public void whenEnterThrowStatement(SourceThrowStatement sourceThrowStatement) {}

    public void whenExitThrowStatement(SourceThrowStatement sourceThrowStatement) {}

    public void whenEnterTryStatement(SourceTryStatement sourceTryStatement) {}

    public void whenExitTryStatement(SourceTryStatement sourceTryStatement) {}

    public void whenEnterWhileStatement(SourceWhileStatement sourceWhileStatement) {}

    public void whenExitWhileStatement(SourceWhileStatement sourceWhileStatement) {}

    /**
     * Kind 65, the last statement kind.
     */
    public void whenEnterYieldStatement(SourceYieldStatement sourceWhileStatement) {}

    public void whenExitYieldStatement(SourceYieldStatement sourceWhileStatement) {}
    
    /**
     * Expression hooks cover kinds 66 to 86. Their order in the switch is annotation 66, array
     * access 67, assignment 68, dot 69, infix 70, list 71, literal 72, method call 73, new array
     * 74, new class 75, question 76, simple name 77, type 78, typecast 79, unary 80, wrapper 81,
     * method reference 82, lambda 83, intersection type 84, switch 85, error 86.
     */
    public void whenEnterAnnotationExpression(SourceAnnotationExpression sourceAnnotationExpression) {}

    public void whenExitAnnotationExpression(SourceAnnotationExpression sourceAnnotationExpression) {}

    public void whenEnterArrayAccessExpression(SourceArrayAccessExpression sourceArrayAccessExpression) {}

    public void whenExitArrayAccessExpression(SourceArrayAccessExpression sourceArrayAccessExpression) {}

    public void whenEnterNewArrayExpression(SourceNewArrayExpression sourceNewArrayExpression) {}

    public void whenExitNewArrayExpression(SourceNewArrayExpression sourceNewArrayExpression) {}

    public void whenEnterNewClassExpression(SourceNewClassExpression sourceNewClassExpression) {}

    public void whenExitNewClassExpression(SourceNewClassExpression sourceNewClassExpression) {}

    public void whenEnterDotExpression(SourceDotExpression sourceDotExpression) {}

    public void whenExitDotExpression(SourceDotExpression sourceDotExpression) {}

    public void whenEnterInfixExpression(SourceInfixExpression sourceInfixExpression) {}

    public void whenExitInfixExpression(SourceInfixExpression sourceInfixExpression) {}

    /**
     * Kind 84.
     */
    public void whenEnterIntersectionTypeExpression(SourceIntersectionTypeExpression sourceIntersectionTypeExpression) {}

    public void whenExitIntersectionTypeExpression(SourceIntersectionTypeExpression sourceIntersectionTypeExpression) {}
    
    public void whenEnterAssignmentExpression(SourceAssignmentExpression sourceAssignmentExpression) {}

    public void whenExitAssignmentExpression(SourceAssignmentExpression sourceAssignmentExpression) {}

    public void whenEnterLambdaExpression(SourceLambdaExpression sourceLambdaExpression) {}

    public void whenExitLambdaExpression(SourceLambdaExpression sourceLambdaExpression) {}

    public void whenEnterListExpression(SourceListExpression sourceListExpression) {}

    public void whenExitListExpression(SourceListExpression sourceListExpression) {}

    public void whenEnterLiteralExpression(SourceLiteralExpression sourceLiteralExpression) {}

    public void whenExitLiteralExpression(SourceLiteralExpression sourceLiteralExpression) {}

    public void whenEnterMethodCallExpression(SourceMethodCallExpression sourceMethodCallExpression) {}

    public void whenExitMethodCallExpression(SourceMethodCallExpression sourceMethodCallExpression) {}

    public void whenEnterMethodReferenceExpression(SourceMethodReferenceExpression sourceMethodReferenceExpression) {}

    public void whenExitMethodReferenceExpression(SourceMethodReferenceExpression sourceMethodReferenceExpression) {}

    public void whenEnterSimpleNameExpression(SourceSimpleNameExpression sourceSimpleNameExpression) {}

    public void whenExitSimpleNameExpression(SourceSimpleNameExpression sourceSimpleNameExpression) {}
    
    /**
     * Kind 85, separate from switch statements at kind 60.
     */
    public void whenEnterSwitchExpression(SourceSwitchExpression sourceSwitchxpression) {}

    public void whenExitSwitchExpression(SourceSwitchExpression sourceSwitchExpression) {}

    public void whenEnterQuestionExpression(SourceQuestionExpression sourceQuestionExpression) {}

    public void whenExitQuestionExpression(SourceQuestionExpression sourceQuestionExpression) {}
    
    public void whenEnterTypeExpression(SourceTypeExpression sourceTypeExpression) {}

    public void whenExitTypeExpression(SourceTypeExpression sourceTypeExpression) {}

    public void whenEnterTypecastExpression(SourceTypecastExpression sourceTypecastExpression) {}

    public void whenExitTypecastExpression(SourceTypecastExpression sourceTypecastExpression) {}

    public void whenEnterUnaryExpression(SourceUnaryExpression sourceUnaryExpression) {}

    public void whenExitUnaryExpression(SourceUnaryExpression sourceUnaryExpression) {}

    /**
     * Kind 81.
     */
    public void whenEnterWrapperExpression(SourceWrapperExpression sourceWrapperExpression) {}

    public void whenExitWrapperExpression(SourceWrapperExpression sourceWrapperExpression) {}

    /**
     * Doc comment hooks cover kinds 88 to 94: block tag 88, comment 89, description 90, inline tag
     * 91, reference 92, tag name 93, text fragment 94.
     */
    public void whenEnterDocTextFragment(SourceDocTextFragment fragment) {}

    public void whenExitDocTextFragment(SourceDocTextFragment fragment) {}

    public void whenEnterDocTagName(SourceDocTagName sourceTagName) {}

    public void whenExitDocTagName(SourceDocTagName sourceTagName) {}

    public void whenEnterDocReference(SourceDocReference sourceReference) {}

    public void whenExitDocReference(SourceDocReference sourceReference) {}

    public void whenEnterDocDescription(SourceDocDescription sourceDescription) {}

    public void whenExitDocDescription(SourceDocDescription sourceDescription) {}

    /**
     * Kind 89. Doc comment nodes are reached only if getChildren returns them, so they depend on
     * the constant visitChildren passes.
     */
    public void whenEnterDocComment(SourceDocComment sourceComment) {}

    public void whenExitDocComment(SourceDocComment sourceComment) {}

    public void whenEnterDocBlockTag(SourceDocBlockTag fragment) {}

    public void whenExitDocBlockTag(SourceDocBlockTag fragment) {}

    public void whenEnterDocInlineTag(SourceDocInlineTag fragment) {}

    public void whenExitDocInlineTag(SourceDocInlineTag fragment) {}


    /**
     * Kept so subclasses that override the Sym overload still work. visitImpl calls this version
     * for every node whenever the root was a Sym, so an override of either overload takes effect
     * on Sym-rooted walks, while walks from other roots call only the SourceElement version.
     */
    @Deprecated
     protected boolean enter(Sym sym) {
        // The cast makes overload resolution pick enter(SourceElement); without it, the call would
        // resolve back to this same method and recurse until the stack overflows.
        return enter((SourceElement) sym);
    }

    /**
     * Maps the node's integer symbol kind, through a cast, to the hook for its model type, then
     * reports whether the node's children should be walked. The switch has no default, so an
     * unmatched kind simply falls through to the return.
     */
    protected boolean enter(SourceElement sym) {
        // dispatch on the symbol kind of the node
        switch (sym.getSymbolKind()) {
            // Each case casts to the type its hook takes. The cast and the hook must agree with
            // the kind numbering of the model, and the exit switch in leave has to keep the same
            // pairing.
            case 1:
                this.whenEnterAnnotation((SourceAnnotation)sym);
                break;
            case 2:
                this.whenEnterBlock((SourceBlock)sym);
                break;
            case 3:
                this.whenEnterClass((SourceClass)sym);
                break;
            case 4:
                this.whenEnterClassBody((SourceClassBody)sym);
                break;
            case 5:
                this.whenEnterInitializer((SourceClassInitializer)sym);
                break;
            case 6:
                // Kind 6 goes to the constructor hook and kind 19 to the method hook, though both
                // cast to SourceMethod.
                this.whenEnterConstructorDeclaration((SourceMethod)sym);
                break;
            case 7:
                this.whenEnterEnumConstantDeclaration((SourceEnumConstant)sym);
                break;
            case 8:
                this.whenEnterError((SourceError)sym);
                break;
            case 9:
                this.whenEnterFieldDeclaration((SourceFieldDeclaration)sym);
                break;
            case 10:
                this.whenEnterFieldVariable((SourceFieldVariable)sym);
                break;
            case 11:
                this.whenEnterFile((SourceFile)sym);
                break;
            case 12:
                this.whenEnterFormals((SourceFormalParameterList)sym);
                break;
            case 13:
                this.whenEnterFormalParameter((SourceFormalParameter)sym);
                break;
            case 14:
                this.whenEnterImportDeclaration((SourceImport)sym);
                break;
            case 15:
                this.whenEnterInterfacesClause((SourceInterfacesClause)sym);
                break;
            case 16:
                this.whenEnterStatementLabel((SourceStatementLabel)sym);
                break;
            case 17:
                this.whenEnterLocalVariable((SourceLocalVariable)sym);
                break;
            case 18:
                this.whenEnterLocals((SourceLocalVariableDeclaration)sym);
                break;
            case 19:
                this.whenEnterMethodDeclaration((SourceMethod)sym);
                break;
            case 20:
                this.whenEnterName((SourceName)sym);
                break;
            case 21:
                this.whenEnterPackageDeclaration((SourcePackage)sym);
                break;
            case 22:
                this.whenEnterSuperclassClause((SourceSuperclassClause)sym);
                break;
            case 23:
                this.whenEnterSwitchLabel((SourceSwitchLabel)sym);
                break;
            case 24:
                this.whenEnterThrowsClause((SourceThrowsClause)sym);
                break;
            case 25:
                this.whenEnterTypeArgument((SourceTypeArgument)sym);
                break;
            case 26:
                this.whenEnterTypeParameter((SourceTypeParameter)sym);
                break;
            case 27:
                this.whenEnterTypeRef((SourceTypeReference)sym);
                break;
            case 28:
                this.whenEnterCatchParameter((SourceCatchParameter)sym);
                break;
            case 29:
                this.whenEnterTypeArgumentList((SourceTypeArgumentList)sym);
                break;
            case 30:
                this.whenEnterTryResourcesList((SourceTryResourcesList)sym);
                break;
            case 31:
                this.whenEnterLambdaParameter((SourceLambdaParameter)sym);
                break;
            case 32:
                this.whenEnterModule((SourceModule)sym);
                break;
            case 33:
                this.whenEnterModuleBody((SourceModuleBody)sym);
                break;
            case 34:
                this.whenEnterModuleRequires((SourceModuleRequires)sym);
                break;
            case 35:
                this.whenEnterModuleExports((SourceModuleExports)sym);
                break;
            case 36:
                this.whenEnterModuleExportsTo((SourceModuleExportsTo)sym);
                break;
            case 37:
                this.whenEnterModuleUses((SourceModuleUses)sym);
                break;
            case 38:
                this.whenEnterModuleProvides((SourceModuleProvides)sym);
                break;
            case 39:
                this.whenEnterModuleProvidesWith((SourceModuleProvidesWith)sym);
                break;
            case 40:
                this.whenEnterModuleOpens((SourceModuleOpens)sym);
                break;
            case 41:
                this.whenEnterModuleOpensTo((SourceModuleOpensTo)sym);
                break;
            case 42:
                this.whenEnterVersion((SourceVersion)sym);
                break;
            case 43:
                this.whenEnterModifier((SourceModifier)sym);
                break;
            // No case exists for kinds 44, 45 or 46, or for values outside 1 to 97. Such a node
            // gets no hook call, enter returns true, and its children are still walked, so hooks
            // on nodes below it still fire.
            case 47:
                this.whenEnterAssertStatement((SourceAssertStatement)sym);
                break;
            case 48:
                this.whenEnterBlockStatement((SourceBlockStatement)sym);
                break;
            case 49:
                this.whenEnterBreakStatement((SourceBreakStatement)sym);
                break;
            case 50:
                this.whenEnterCatchStatement((SourceCatchClause)sym);
                break;
            case 51:
                this.whenEnterContinueStatement((SourceContinueStatement)sym);
                break;
            case 52:
                this.whenEnterDoStatement((SourceDoStatement)sym);
                break;
            case 53:
                this.whenEnterElseStatement((SourceElseClause)sym);
                break;
            case 54:
                this.whenEnterEmptyStatement((SourceEmptyStatement)sym);
                break;
            case 55:
                this.whenEnterExpressionStatement((SourceExpressionStatement)sym);
                break;
            case 56:
                this.whenEnterFinallyStatement((SourceFinallyClause)sym);
                break;
            case 57:
                this.whenEnterForStatement((SourceForStatement)sym);
                break;
            case 58:
                this.whenEnterIfStatement((SourceIfStatement)sym);
                break;
            case 59:
                this.whenEnterReturnStatement((SourceReturnStatement)sym);
                break;
            case 60:
                this.whenEnterSwitchStatement((SourceSwitchStatement)sym);
                break;
            case 61:
                this.whenEnterSynchStatement((SourceSynchStatement)sym);
                break;
            case 62:
                this.whenEnterThrowStatement((SourceThrowStatement)sym);
                break;
            case 63:
                this.whenEnterTryStatement((SourceTryStatement)sym);
                break;
            case 64:
                this.whenEnterWhileStatement((SourceWhileStatement)sym);
                break;
            case 65:
                this.whenEnterYieldStatement((SourceYieldStatement)sym);
                break;
            case 66:
                this.whenEnterAnnotationExpression((SourceAnnotationExpression)sym);
                break;
            case 67:
                this.whenEnterArrayAccessExpression((SourceArrayAccessExpression)sym);
                break;
            case 68:
                this.whenEnterAssignmentExpression((SourceAssignmentExpression)sym);
                break;
            case 69:
                this.whenEnterDotExpression((SourceDotExpression)sym);
                break;
            case 70:
                this.whenEnterInfixExpression((SourceInfixExpression)sym);
                break;
            case 71:
                this.whenEnterListExpression((SourceListExpression)sym);
                break;
            case 72:
                this.whenEnterLiteralExpression((SourceLiteralExpression)sym);
                break;
            case 73:
                this.whenEnterMethodCallExpression((SourceMethodCallExpression)sym);
                break;
            case 74:
                this.whenEnterNewArrayExpression((SourceNewArrayExpression)sym);
                break;
            case 75:
                this.whenEnterNewClassExpression((SourceNewClassExpression)sym);
                break;
            case 76:
                this.whenEnterQuestionExpression((SourceQuestionExpression)sym);
                break;
            case 77:
                this.whenEnterSimpleNameExpression((SourceSimpleNameExpression)sym);
                break;
            case 78:
                this.whenEnterTypeExpression((SourceTypeExpression)sym);
                break;
            case 79:
                this.whenEnterTypecastExpression((SourceTypecastExpression)sym);
                break;
            case 80:
                this.whenEnterUnaryExpression((SourceUnaryExpression)sym);
                break;
            case 81:
                this.whenEnterWrapperExpression((SourceWrapperExpression)sym);
                break;
            case 82:
                this.whenEnterMethodReferenceExpression((SourceMethodReferenceExpression)sym);
                break;
            case 83:
                this.whenEnterLambdaExpression((SourceLambdaExpression)sym);
                break;
            case 84:
                this.whenEnterIntersectionTypeExpression((SourceIntersectionTypeExpression)sym);
                break;
            case 85:
                this.whenEnterSwitchExpression((SourceSwitchExpression)sym);
                break;
            case 86:
                this.whenEnterErrorExpression((SourceErrorExpression)sym);
                break;
            case 87:
                // Kind 87, the only pattern kind handled.
                this.whenEnterBindingPattern((SourceBindingPattern)sym);
                break;
            case 88:
                this.whenEnterDocBlockTag((SourceDocBlockTag)sym);
                break;
            case 89:
                this.whenEnterDocComment((SourceDocComment)sym);
                break;
            case 90:
                this.whenEnterDocDescription((SourceDocDescription)sym);
                break;
            case 91:
                this.whenEnterDocInlineTag((SourceDocInlineTag)sym);
                break;
            case 92:
                this.whenEnterDocReference((SourceDocReference)sym);
                break;
            case 93:
                this.whenEnterDocTagName((SourceDocTagName)sym);
                break;
            case 94:
                this.whenEnterDocTextFragment((SourceDocTextFragment)sym);
                break;
            case 95:
                this.whenEnterLexicalComment((SourceLexicalComment)sym);
                break;
            case 96:
                this.whenEnterLexicalBlankline((SourceLexicalBlankline)sym);
                break;
            case 97:
                this.whenEnterLexicalSqlj((SourceLexicalSqlj)sym);
                break;
        }
        // Read after the hook, so a cancelSubtree inside it is seen. Example: whenEnterClass calls
        // cancelSubtree, the flag becomes true, enter returns false, and visitImpl goes straight
        // to leave without visiting the class's children.
        return !flag_cancelSubtree;
    }

    /**
     * The exit side of the deprecated Sym overload. The cast again keeps the call from resolving
     * back to this method.
     */
    @Deprecated
    protected boolean leave(Sym sym) {
        // Overriders of this overload see only Sym-rooted walks, as with enter(Sym).
        return leave((SourceElement) sym);
    }

    /**
     * Mirrors enter case for case with the exit hooks, then clears the subtree flag and reports
     * whether the walk may go on. A subclass overriding this must call it or clear the flag
     * itself. Otherwise a cancelSubtree would carry over, and every later node's enter would
     * return false and skip its children.
     */
    protected boolean leave(SourceElement sym) {
        // dispatch on the symbol kind of the node
        switch (sym.getSymbolKind()) {
            case 1:
                this.whenExitAnnotation((SourceAnnotation)sym);
                break;
            case 2:
                this.whenExitBlock((SourceBlock)sym);
                break;
            case 3:
                this.whenExitClass((SourceClass)sym);
                break;
            case 4:
                this.whenExitClassBody((SourceClassBody)sym);
                break;
            case 5:
                this.whenExitInitializer((SourceClassInitializer)sym);
                break;
            case 6:
                this.whenExitConstructorDeclaration((SourceMethod)sym);
                break;
            case 7:
                this.whenExitEnumConstantDeclaration((SourceEnumConstant)sym);
                break;
            case 8:
                this.whenExitError((SourceError)sym);
                break;
            case 9:
                this.whenExitFieldDeclaration((SourceFieldDeclaration)sym);
                break;
            case 10:
                this.whenExitFieldVariable((SourceFieldVariable)sym);
                break;
            case 11:
                this.whenExitFile((SourceFile)sym);
                break;
            case 12:
                this.whenExitFormals((SourceFormalParameterList)sym);
                break;
            case 13:
                this.whenExitFormalParameter((SourceFormalParameter)sym);
                break;
            case 14:
                this.whenExitImportDeclaration((SourceImport)sym);
                break;
            case 15:
                this.whenExitInterfacesClause((SourceInterfacesClause)sym);
                break;
            case 16:
                this.whenExitStatementLabel((SourceStatementLabel)sym);
                break;
            case 17:
                this.whenExitLocalVariable((SourceLocalVariable)sym);
                break;
            case 18:
                this.whenExitLocals((SourceLocalVariableDeclaration)sym);
                break;
            case 19:
                this.whenExitMethodDeclaration((SourceMethod)sym);
                break;
            case 20:
                this.whenExitName((SourceName)sym);
                break;
            case 21:
                this.whenExitPackageDeclaration((SourcePackage)sym);
                break;
            case 22:
                this.whenExitSuperclassClause((SourceSuperclassClause)sym);
                break;
            case 23:
                this.whenExitSwitchLabel((SourceSwitchLabel)sym);
                break;
            case 24:
                this.whenExitThrowsClause((SourceThrowsClause)sym);
                break;
            case 25:
                this.whenExitTypeArgument((SourceTypeArgument)sym);
                break;
            case 26:
                this.whenExitTypeParameter((SourceTypeParameter)sym);
                break;
            case 27:
                this.whenExitTypeRef((SourceTypeReference)sym);
                break;
            case 28:
                this.whenExitCatchParameter((SourceCatchParameter)sym);
                break;
            case 29:
                this.whenExitTypeArgumentList((SourceTypeArgumentList)sym);
                break;
            case 30:
                this.whenExitTryResourcesList((SourceTryResourcesList)sym);
                break;
            case 31:
                this.whenExitLambdaParameter((SourceLambdaParameter)sym);
               break;
            case 32:
                this.whenExitModule((SourceModule)sym);
                break;
            case 33:
                this.whenExitModuleBody((SourceModuleBody)sym);
                break;
            case 34:
                this.whenExitModuleRequires((SourceModuleRequires)sym);
                break;
            case 35:
                this.whenExitModuleExports((SourceModuleExports)sym);
                break;
            case 36:
                this.whenExitModuleExportsTo((SourceModuleExportsTo)sym);
                break;
            case 37:
                this.whenExitModuleUses((SourceModuleUses)sym);
                break;
            case 38:
                this.whenExitModuleProvides((SourceModuleProvides)sym);
                break;
            case 39:
                this.whenExitModuleProvidesWith((SourceModuleProvidesWith)sym);
                break;
            case 40:
                this.whenExitModuleOpens((SourceModuleOpens)sym);
                break;
            case 41:
                this.whenExitModuleOpensTo((SourceModuleOpensTo)sym);
                break;
            case 42:
                this.whenExitVersion((SourceVersion)sym);
                break;
            case 43:
                this.whenExitModifier((SourceModifier)sym);
                break;
            // As in enter, kinds 44 to 46 and values outside 1 to 97 reach no hook, but the reset
            // after the switch still runs for them.
            case 47:
                this.whenExitAssertStatement((SourceAssertStatement)sym);
                break;
            case 48:
                this.whenExitBlockStatement((SourceBlockStatement)sym);
                break;
            case 49:
                this.whenExitBreakStatement((SourceBreakStatement)sym);
                break;
            case 50:
                this.whenExitCatchStatement((SourceCatchClause)sym);
                break;
            case 51:
                this.whenExitContinueStatement((SourceContinueStatement)sym);
                break;
            case 52:
                this.whenExitDoStatement((SourceDoStatement)sym);
                break;
            case 53:
                this.whenExitElseStatement((SourceElseClause)sym);
                break;
            case 54:
                this.whenExitEmptyStatement((SourceEmptyStatement)sym);
                break;
            case 55:
                this.whenExitExpressionStatement((SourceExpressionStatement)sym);
                break;
            case 56:
                this.whenExitFinallyStatement((SourceFinallyClause)sym);
                break;
            case 57:
                this.whenExitForStatement((SourceForStatement)sym);
                break;
            case 58:
                this.whenExitIfStatement((SourceIfStatement)sym);
                break;
            case 59:
                this.whenExitReturnStatement((SourceReturnStatement)sym);
                break;
            case 60:
                this.whenExitSwitchStatement((SourceSwitchStatement)sym);
                break;
            case 61:
                this.whenExitSynchStatement((SourceSynchStatement)sym);
                break;
            case 62:
                this.whenExitThrowStatement((SourceThrowStatement)sym);
                break;
            case 63:
                this.whenExitTryStatement((SourceTryStatement)sym);
                break;
            case 64:
                this.whenExitWhileStatement((SourceWhileStatement)sym);
                break;
            case 65:
                this.whenExitYieldStatement((SourceYieldStatement)sym);
                break;
            case 66:
                this.whenExitAnnotationExpression((SourceAnnotationExpression)sym);
                break;
            case 67:
                this.whenExitArrayAccessExpression((SourceArrayAccessExpression)sym);
                break;
            case 68:
                this.whenExitAssignmentExpression((SourceAssignmentExpression)sym);
                break;
            case 69:
                this.whenExitDotExpression((SourceDotExpression)sym);
                break;
            case 70:
                this.whenExitInfixExpression((SourceInfixExpression)sym);
                break;
            case 71:
                this.whenExitListExpression((SourceListExpression)sym);
                break;
            case 72:
                this.whenExitLiteralExpression((SourceLiteralExpression)sym);
                break;
            case 73:
                this.whenExitMethodCallExpression((SourceMethodCallExpression)sym);
                break;
            case 74:
                this.whenExitNewArrayExpression((SourceNewArrayExpression)sym);
                break;
            case 75:
                this.whenExitNewClassExpression((SourceNewClassExpression)sym);
                break;
            case 76:
                this.whenExitQuestionExpression((SourceQuestionExpression)sym);
                break;
            case 77:
                this.whenExitSimpleNameExpression((SourceSimpleNameExpression)sym);
                break;
            case 78:
                this.whenExitTypeExpression((SourceTypeExpression)sym);
                break;
            case 79:
                this.whenExitTypecastExpression((SourceTypecastExpression)sym);
                break;
            case 80:
                this.whenExitUnaryExpression((SourceUnaryExpression)sym);
                break;
            case 81:
                this.whenExitWrapperExpression((SourceWrapperExpression)sym);
                break;
            case 82:
                this.whenExitMethodReferenceExpression((SourceMethodReferenceExpression)sym);
                break;
            case 83:
                this.whenExitLambdaExpression((SourceLambdaExpression)sym);
                break;
            case 84:
                this.whenExitIntersectionTypeExpression((SourceIntersectionTypeExpression)sym);
                break;
            case 85:
                this.whenExitSwitchExpression((SourceSwitchExpression)sym);
                break;
            case 86:
                this.whenExitErrorExpression((SourceErrorExpression)sym);
                break;
            case 87:
                this.whenExitBindingPattern((SourceBindingPattern)sym);
                break;
            case 88:
                this.whenExitDocBlockTag((SourceDocBlockTag)sym);
                break;
            case 89:
                this.whenExitDocComment((SourceDocComment)sym);
                break;
            case 90:
                this.whenExitDocDescription((SourceDocDescription)sym);
                break;
            case 91:
                this.whenExitDocInlineTag((SourceDocInlineTag)sym);
                break;
            case 92:
                this.whenExitDocReference((SourceDocReference)sym);
                break;
            case 93:
                this.whenExitDocTagName((SourceDocTagName)sym);
                break;
            case 94:
                this.whenExitDocTextFragment((SourceDocTextFragment)sym);
                break;
            case 95:
                this.whenExitLexicalComment((SourceLexicalComment)sym);
                break;
            case 96:
                this.whenExitLexicalBlankline((SourceLexicalBlankline)sym);
                break;
            case 97:
                this.whenExitLexicalSqlj((SourceLexicalSqlj)sym);
                break;
        }
        // Cleared after the exit hook, not before, so a cancelSubtree made inside an exit hook is
        // dropped here. Example: whenEnterIfStatement cancels, the if's children are skipped, its
        // exit hook runs, the flag drops to false, and the statement after the if is walked in
        // full.
        flag_cancelSubtree = false;
        // True while no cancelAll is pending. Because this runs after the hook, a cancelAll made
        // in this node's own exit hook already shows in the result.
        return !flag_cancelAll;
    }

    /**
     * Boxed so that null can mean the overload choice is not made yet. visit sets it from each
     * root, and visitChildren sets it only while it is still null; after that it holds for the
     * walk, so when the root was a Sym every node is passed through the Sym overloads.
     */
    private Boolean isSyms;

    public T data;

}
