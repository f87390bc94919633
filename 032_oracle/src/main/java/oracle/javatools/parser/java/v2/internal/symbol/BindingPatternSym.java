/*
 * Models a pattern binding variable and answers whether a position lies in its scope. The scope is
 * worked out lazily on the first isVisible call. computeVariableVisibility climbs from the
 * pattern's parent through the enclosing expressions, tracking whether negation is in effect. It
 * then applies a rule for the first enclosing statement and records inclusive start/end ranges
 * through addRange. Each recorded range also registers this variable on the context block's
 * binding list and clears that block's locals cache. Compilation adds a flow-analysis declaration
 * built from the tested operand that getInitializer returns.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.InfixExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.DoStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.IfStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.Stmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.WhileStmt;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceSwitchElement;
import oracle.javatools.parser.java.v2.model.SourceSwitchStatementGroup;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;

/**
 * Class for a binding pattern variable Sym.
 */
public class BindingPatternSym extends LocalVariableSym implements SourceBindingPattern {
        
	/**
	 * Inclusive start/end pairs, in symStart/symEnd units, where the variable is in scope. Null
	 * means not yet computed; an empty array means computed with no scope. Nothing here clears it,
	 * so the ranges stay as first computed.
	 */
	private int[][] visible = null;
	
	@Override
	public boolean isVisible(int pos) {
		if (visible == null) {
			computeVariableVisibility();
		}
		// Example: with ranges {10,20} and {40,55}, positions 20 and 40 are visible but 21 is not.
		for (int bounds[] : visible) {
			if (pos >= bounds[0] && pos <= bounds[1]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public SourceExpression getInitializer() {
    	Sym parent = getParentSym();
    	// Returns null unless the parent is a kind-70 infix expression with operator code 23.
    	if (parent.symKind != 70) return null;
    	if (((InfixExpr)parent).getOperatorCode() != 23) return null;
    	// the tested expression is the first operand
    	return ((InfixExpr)parent).getOperandAt(0);
	}
	
	
	
	@Override
	public SourceBindingPattern getSourceElement() {
		return this;
	}

	@Override
	protected boolean isValidAccess(char access) {
		// 'final' is always accepted on a pattern variable
		final char FINAL = 0x0010;
		return super.isValidAccess((char)(access & ~FINAL));
	}
	

	@Override
	protected boolean isValidChildSymKind(int symKind) {
		// Only child kinds 27 and 20 are accepted; this override does not fall back to the
		// superclass list.
		return symKind == 27 || symKind == 20;
	}

	@Override
	protected JavaElement compileImpl(CompilerDriver compiler) {
		JavaElement res = super.compileImpl(compiler);
        // The flow-analysis declaration runs after the superclass compile and is left out when the
        // driver skips compilations.
        if(!compiler.skipCompilations()) {
        	compiler.declareBindingPatternFlowAnalysis(this,getInitializer());
        }
		return res;
	}

	/**
     * Computes the token ranges in which this pattern variable is in scope.
     * Cases considered: AND/OR expressions, NOT expressions, conditional
     * expressions, and the enclosing while, for, if and do statements.
	 */
    private void computeVariableVisibility() {
		BlockSym contextBlockSym = getOwningBlockSym();
		
		// Assigned before any early return, so later isVisible calls never recompute and addRange
		// always has an array to grow. An early return keeps whatever ranges were added before it.
		visible  = new int[0][]; // commit to storing values

    	// not_active flips at every enclosing kind-80 expression, so two nested ones cancel out;
    	// it selects the no-match branch of each rule below. logicalAnd_active starts true and is
    	// cleared by a code-43 operator met without negation.
    	boolean not_active=false;
		boolean logicalAnd_active=true;
		boolean logicalOr_active=false;
		
	    Sym expressionSym=getParentSym();
	    Sym currentSym=expressionSym.getParentSym();

	    while (currentSym instanceof Expr) {
	    	Expr currentExpr = (Expr) currentSym;
	    	switch (currentSym.symKind) {
	    		case 70:
	    		switch (currentExpr.getOperatorCode()){
	    			case 3: {
	    			// For operator code 3, the operands after the one holding the pattern see the
	    			// variable. With operands a, b, c and the pattern inside a (index 0, last
	    			// index 2), the range runs from b's start to c's end. If the pattern sits in
	    			// the last operand, nothing is added.
	    			int index = currentExpr.getOperands().indexOf(expressionSym);
	    			if (index < 0) return ;
	    			int operands_size = currentExpr.getOperandCount()-1;
	    			if (index < operands_size){
	    				addRange(currentExpr.getNthOperandSym(index+1),currentExpr.getNthOperandSym(operands_size),contextBlockSym);
	    			}
	    			break;
	    			}
	    			case 43: {
	    			int index = currentExpr.getOperands().indexOf(expressionSym);
	    			if (index < 0) return ;
	    			int operands_size = currentExpr.getOperandCount()-1;
	    			// Operator code 43 gives later operands scope only under negation. Otherwise
	    			// it clears logicalAnd_active, which later keeps the if-statement rule from
	    			// giving the then-branch scope.
	    			if (not_active && index < operands_size){
	    				addRange(currentExpr.getNthOperandSym(index+1),currentExpr.getNthOperandSym(operands_size),contextBlockSym);
	    				break;
	    			}
    				logicalAnd_active = false;
    				break;
	    			}
	    			default:
	    			break;
	    		}
	    		break;
	    		case 80:
	    		not_active = !not_active;
	    		logicalAnd_active = !logicalAnd_active;
	    		logicalOr_active = !logicalOr_active;
	    		break;

	    		case 76:
	    		// a conditional expression: the variable is visible in the branch selected by the match
	    		if (expressionSym == currentExpr.getOperandAt(0)){
	    			// Nothing is added when the pattern is not in the condition operand.
	    			if (not_active){
	    				addRange(currentExpr.getNthOperandSym(2),contextBlockSym);
	    			}else{
	    				addRange(currentExpr.getNthOperandSym(1),contextBlockSym);
	    			}						
	    		}
	    		break;
	    	}
	    	// Step upward. When the loop ends, expressionSym is the direct child of the first
	    	// non-expression ancestor, and the statement rules below test against it.
	    	expressionSym = currentSym;
	    	currentSym = expressionSym.getParentSym();
	    }
	    switch (currentSym.symKind) {
	    	case 64: {
	    	WhileStmt whileCurrentSym = (WhileStmt) currentSym;
	    	Stmt whileBranch = (Stmt) whileCurrentSym.getNthChild(1);
	    	BlockSym branchBlockSym = whileBranch.getBlockSym();
	    	
	    	// Under negation the variable is visible from just past the loop body to the end of
	    	// the context block. Otherwise it is visible only inside the body, using the body's
	    	// block when it has one.
	    	if (not_active){
	    		addRange(whileBranch.symEnd+1,contextBlockSym.symEnd,contextBlockSym);
	    	}else if (branchBlockSym != null ){
	    		addRange(branchBlockSym,branchBlockSym);
	    	} else {
	    		addRange(whileBranch,contextBlockSym);
	    	}
			break;
	    	}
	    	case 57: {
			Expr conditional = ((ForStmt) currentSym).getConditionalSym();
			// Only a pattern in the for condition gets statement scope; a pattern anywhere else
			// keeps just the ranges found in the expression walk.
			if (conditional != expressionSym ){  
				break;
			}
	    	BlockSym forBodyBlockSym = (BlockSym) ((ForStmt) currentSym).getSym((byte) 48,(byte) 2);	    		
	    		// Under negation the scope runs from after the whole for statement to the block
	    		// end. Otherwise it covers the updates plus the body block, or the whole statement
	    		// when there is no body block.
	    		if (not_active){
	    			addRange(currentSym.symEnd+1,contextBlockSym.symEnd,contextBlockSym);
	    		}else{
	    			ListExpr updateSym = ((ForStmt) currentSym).getUpdatesSym();
	    			if (updateSym != null){
	    				addRange(updateSym,contextBlockSym);
	    			}
	    			if (forBodyBlockSym != null) {
	    				addRange(forBodyBlockSym,forBodyBlockSym );
	    			}else
	    				addRange(currentSym,contextBlockSym );
	    			}
	    	break;
	    	}

	    	case 58: {
	    	IfStmt ifCurrentSym = (IfStmt) currentSym;
	    	Stmt ifBranch = (Stmt) ifCurrentSym.getChild((byte) 107);	    		
	    	if (ifBranch == null) break;
	    	
	    	// The second kind-107 child is replaced by the kind-107 statement found inside it; if
	    	// there is none, no if-rule range is added.
	    	Stmt elseBranch = (Stmt) ifCurrentSym.getNthChild((byte) 107,1);
	    	if (elseBranch != null ) {
	    		elseBranch = (Stmt) elseBranch.getSym((byte) 107);
	    		if (elseBranch == null) break;
	    	}

	    	if (not_active) {
    			// normally if there is an else-part it can be seen.
    			if (elseBranch != null){
    				addRange(elseBranch,contextBlockSym);
    			}
    			// if the then-part completes abruptly, the statements after the if can see it
   				Sym parentSym = ifBranch ;
   				// When the then-part is a kind-48 block, only its last kind-107 child is checked.
   				// An empty block yields null, which maps to kind 0, so no range follows the if.
   				if (ifBranch.symKind == 48) { 
   				BlockSym ifBlockSym = ifBranch.getBlockSym();
   				parentSym = ifBlockSym.getLastChild((byte) 107);
   				}
   				// Only last statements of kinds 49, 51, 59 and 62 extend the scope past the if,
   				// from just after it to the end of the context block.
   				switch (parentSym == null ? 0 : parentSym.symKind){
   				case 49:
   				case 51:
   				case 59:
   				case 62:
   				addRange(ifCurrentSym.symEnd+1,contextBlockSym.symEnd,contextBlockSym);	    				
   				break;
   				default:	    				
   				}
	    	}else if (logicalAnd_active){
	    		addRange(ifBranch,contextBlockSym);
    			if (elseBranch != null){
    			// if the else-part completes abruptly, the statements after the if can see it
   				Sym parentSym = elseBranch ;
   				if (elseBranch.symKind == 48) { 
   				BlockSym elseBlockSym = elseBranch.getBlockSym();
   				parentSym = elseBlockSym.getLastChild((byte) 107);
   				}
   				switch (parentSym == null ? 0 : parentSym.symKind){
	   				case 49:
	   				case 51:
	   				case 59:
	   				case 62:
	   				addRange(ifCurrentSym.symEnd+1,contextBlockSym.symEnd,contextBlockSym);	    				
	   				break;
	   				default:	    				
	   				}
    			}	    			
	    	}
	    	break;
	    	}

	    	case 52: {
	    	DoStmt doCurrentSym = (DoStmt) currentSym;
	    	Stmt doBlock = (Stmt) doCurrentSym.getNthChild(0);	    		

			// A do statement gives scope only under negation, from just after its body to the end
			// of the context block.
			if (not_active){
				addRange(doBlock.symEnd+1,contextBlockSym.symEnd,contextBlockSym);
			}
			break;
	    	}
	    	
    	default:
		}

        SourceSwitchElement targetSwitchElement=null;
	    if (contextBlockSym.getParent() instanceof SourceSwitchElement) {
	    targetSwitchElement = (SourceSwitchElement) contextBlockSym.getParent();
	    }
	    // A switch element found as the grandparent of the context block overrides one found as
	    // its parent.
	    if (contextBlockSym.getParent().getParent() instanceof SourceSwitchElement) {
	       targetSwitchElement = (SourceSwitchElement) contextBlockSym.getParent().getParent();
	    }

	    // in a switch with statement groups, visibility ends with the containing group
	    if (targetSwitchElement != null && !targetSwitchElement.hasRules()) {
	       SwitchStatementGroupSym latestScope = null;
	       // Picks the first statement group that ends after this variable's start, or the last
	       // group if none does; that group's end becomes the cap.
	       for ( SourceSwitchStatementGroup statementGroup : targetSwitchElement.getStatementGroups()){
	          latestScope = (SwitchStatementGroupSym) statementGroup;
	          if (latestScope.symEnd > this.symStart) {
	             break;
	          }
	       }
	       int target = latestScope.symEnd;

	       // Every range bound beyond the cap is clamped. Example: with cap 120, [100, 200]
	       // becomes [100, 120] and [130, 200] becomes [120, 120].
	       for (int row[] : visible){
	         if (row[0] > target) {
	           row[0] = target;
	         }
	         if (row[1] > target) {
	           row[1] = target;
	         }
	       }
	    }
	}

	

    /**
     * @param block block whose list of pattern variables receives this variable
     */
    private void updateNestedBlock(BlockSym block){
    	
    	// The block keeps its pattern variables in a list under binding 24. A new list is built as
    	// an ArrayList so later calls can append to it. This runs once per added range, so the
    	// list can hold this variable more than once. Clearing the locals cache afterwards makes
    	// the block rebuild its local lookup.
    	ObjectBinding<List<BindingPatternSym>> blockBinding = (ObjectBinding<List<BindingPatternSym>>) block.getInternalBinding(24);
    	if ( blockBinding == null  ) {
    		block. setInternalBinding(new ObjectBinding<List<BindingPatternSym>>(24,new ArrayList<>(Collections.singletonList(this))));
    	}else{ 
    		blockBinding.getObject().add(this);
    	}
		((BlockSym) block ).clearLocalsCache();
	}


	/**
     * @param first  Sym representing the visible range
     * @param context BlockSym containing this BindingPatternSym
     */

	void addRange( Sym first,  BlockSym context) {
		// A one-symbol range runs from the symbol's start to its end.
		addRange(first,first,context);
	};

	/**
     * @param first  Sym represent first visible sym
     * @param last Sym represent end visible sym
     * @param context BlockSym containing this BindingPatternSym
     */
	void addRange( Sym first,  Sym last,BlockSym context) {
		int start = first.symStart;
		int end = last.symEnd;
		addRange(start,end,context);
	} ;

    /**
     * @param start offset for first visible sym
     * @param end offset for end visible sym
     * @param context BlockSym containing this BindingPatternSym
     */

	private void addRange(int start,int end, BlockSym context) {
    	// The assertions require the range start to lie inside the context block.
    	assert context.symStart  <= start  : " block start greater than pattern start";
    	assert context.symEnd >= start    : " block end less than pattern end";
    	
		int len = visible.length;
		// Java evaluates the arguments left to right, so the source is the old array and the
		// destination is the new one, one slot longer. Existing ranges keep their order and the
		// new pair goes last.
		System.arraycopy(visible, 0, visible = new int[len + 1][], 0, len);
		visible[len] = new int[]{start, end};
		updateNestedBlock(context);
    }

    @Override
    protected void printSelf(FormatDriver driver) {
        driver.print(this);
    }

}
