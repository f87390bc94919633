/*
 * Writes Java expression trees back out as formatted source text, with one print overload per
 * expression kind that walks operands through handle and emits tokens, spaces, indents and wrap
 * boundaries according to numbered preferences. Method calls, field selections and array accesses
 * share a dot-chain scheme. When an expression's left-operand chain is long enough and preference
 * 81 equals 1, the outermost expression prints the whole chain itself, one piece per forced line.
 * It records every piece in dotChainMembers so the nested print calls reached through handle print
 * only their own tail. Argument lists, array dereferences and infix operators go through shared
 * helpers near the end, and push/pop brackets scope wrap alignment to one list or parenthesised
 * operand.
 */
package oracle.javatools.parser.java.v2.internal.format;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassBodySym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AnnotateExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayAccessExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ArrayCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.AssignExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.DotExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.InfixExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.IntersectionTypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LambdaExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.LiteralExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodCallExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.MethodReferenceExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.QuestionExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SimpleNameExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.SwitchExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypeExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.TypecastExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.UnaryExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.WrapperExpr;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.util.ArrayListHeap;

/**
 * Expression-level printing layer; every public printer is final and relies on print, handle,
 * indent and the wrap-boundary calls inherited from the superclass.
 */
abstract class FormatLayer3 extends FormatLayer2 {
  /**
   * Expressions whose left side is currently being printed by an outer chain printer; a printer
   * that finds itself here skips its left-operand handling and prints only its own name, arguments
   * or indices. Entries are removed as each piece is printed and again at the end of the owner's
   * print.
   */
  private final Set<Object> dotChainMembers = new HashSet<Object>();

    public final void print(AnnotateExpr e) {
      print((TreeSym) e);
    }

    public final void print(ArrayAccessExpr e) {
      // Already in the set means an outer chain printer has emitted the left side, so only the
      // index list below is printed.
      if (!dotChainMembers.contains(e)) {
        boolean wrapDotChainBeforeDot = preferences.getBoolean(101);
        // Pooled list; it must go back to ArrayListHeap, hence the finally block.
        ArrayList<Object> lhsChain = ArrayListHeap.allocArrayList();
        try {
          Expr lhs = e.getLhsOperandSym();
          int lhsCount = 0;
          // Inserting at index 0 orders the chain from the leftmost source piece inward: for
          // a.b.c[i] the lhs is a.b.c, then a.b, then a, giving [a, a.b, a.b.c]. Pieces of symbol
          // kind 67 are kept in the chain but not counted.
          while (lhs != null) {
            lhsChain.add(0,lhs);
            int kind = lhs.getSymbolKind();
            if(kind!=67) {
              lhsCount++;
            }
            lhs = lhs.getLhsOperandSym();
          }
          // Array access needs more than three counted pieces, one more than the dot and call
          // printers: a.b.c.d[i] counts a, a.b, a.b.c, a.b.c.d = 4 and is chained, while a.b.c[i]
          // counts 3 and falls through to the plain path.
          if (lhsCount > 3 && preferences.getInt(81) == 1) {
            // Registering the pieces before handling them is what makes each nested printer skip
            // re-printing its own left side.
            dotChainMembers.add(e);
            dotChainMembers.addAll(lhsChain);
            int numPieces = lhsChain.size();
            boolean firstDot = true;
            for (int x = 0; x < numPieces; x++) {
              lhs = (Expr)lhsChain.get(x);
              handle(lhs);
              // No separator goes between a piece and a following kind-67 piece, whose brackets
              // attach directly.
              boolean nextIsArrayAccess = (x < (numPieces - 1)) && 
                    ((Expr)lhsChain.get(x+1)).getSymbolKind() == 67; 
              // The last piece is followed by e's own index brackets, so it also gets no token 43.
              nextIsArrayAccess |= x == (numPieces - 1);
              if(!nextIsArrayAccess) {
                // With preference 101 off, token 43 is printed before the wrap point and ends the
                // line; with it on, token 43 is printed after the wrap and starts the next line.
                if (!wrapDotChainBeforeDot) {
                  print((short) 43);
                }
                printImmediatelyTrailingWhitespace(lhs, true, true);
                printImmediatelyTrailingWhitespace(lhs, false, true);
                // The first separator only marks the alignment column; each later one forces a
                // wrap, so the pieces after it stack one per line under that column.
                if (firstDot) {
                  markWrapAlignment();
                  firstDot = false;
                }
                else {
                  forceLineWrapping();
                }
                printImmediatelyTrailingWhitespace(lhs, true, false);
                printImmediatelyTrailingWhitespace(lhs, false, false);
                if (wrapDotChainBeforeDot) {
                  print((short) 43);
                }
              }
              // Removing each piece once it is printed keeps the set from holding on to
              // expressions that are done.
              dotChainMembers.remove(lhs);
            }
          }
          else {
            lhs = e.getLhsOperandSym();
            // With no left operand, token 43... rather token 15 is printed in its place before the
            // index list.
            if (lhs == null) {
              print((short) 15);
            }
            else {
              handle(lhs);
            }
          }
        }
        finally {
          ArrayListHeap.freeArrayList(lhsChain);
        }
      }
      // Operand 1 is expected to be a ListExpr of index expressions; it is printed in both the
      // chained and plain paths.
      ListExpr list = (ListExpr) e.getNthOperandSym(1);
      handleArrayDereferences(list);
      // Also clears e if an outer chain printer had added it.
      dotChainMembers.remove(e);
    }

    public final void print( ArrayCreatorExpr e) {
      ListExpr list= (ListExpr) e.getNthOperandSym(0);
      // Optcode 5 marks the same array-constant list that ListExpr printing treats as an
      // initializer.
      boolean initialized= list.exprOptcode == 5;
      print((short) 124, ' ');
      TypeSym typeSym= e.getTypeSym();
      if (typeSym != null) {
        // With an initializer the whole type, dimensions included, prints through handle;
        // otherwise only annotations, name and type arguments print here, and the dimensions come
        // from the list and the loop below.
        if (initialized) {
          handle(typeSym);
        } else {
          enter(typeSym);
          // Type annotations are printed only for source at JDK 8 or later.
          if(typeSym.getJdkVersion().isGreaterThanOrEqualTo8()) {
            List<SourceAnnotation> annotations = typeSym.getSourceAnnotations();
            for (SourceAnnotation annotation : annotations) {
              handle((Sym)annotation);
            }
          }
          handle(typeSym.getNameSym());
          handleTypeArguments(typeSym);
          leave(typeSym);
        }
      }
      if (initialized) {
        if(preferences.getBoolean(113)) {
          Sym parentSym = e.getParentSym();
          // Under preference 113 the initializer is dedented one level, except when the parent
          // symbol has kind 59 or there is no parent.
          if(parentSym==null || parentSym.getSymbolKind()!=59) {
            indent(-1);
          }
        }
        handle(list);
      } else {
        handleArrayDereferences(list);
        
        // After the sized brackets from the list, each of the type's array dimensions adds an
        // empty pair of tokens 50 and 71.
        int dimensions= typeSym.getArrayDimension();
        for (int i= 0; i < dimensions; i++) {
          print((short) 50);
          print((short) 71);
        }
      }
    }

    public final void print( AssignExpr e) {
      handle(e.getNthOperandSym(0));
      print(opt2tk(e.exprOptcode));

      Sym rhs= e.getNthOperandSym(1);
      // Boundary 83 is the default; a right side of kind 75 whose anonymous class has a null body
      // or a body with children under filter 458752 uses boundary 87 instead.
      int wrapBoundary=83;
      if(rhs.symKind==75) {
        ClassCreatorExpr expr=(ClassCreatorExpr)rhs;
        ClassSym classSym=expr.getClassSym();
        if(classSym!=null && classSym.isAnonymousClass()) {
          ClassBodySym bodySym=classSym.getBodySym();
          if(bodySym==null || bodySym.getChildCount(458752)>0) {
            wrapBoundary=87;
          }
        }
      }
      markWrapBoundary(wrapBoundary);
      handle(rhs);
    }

  public final void print(ClassCreatorExpr e) {
    Expr lhs = e.getLhsOperandSym();
    // A qualified creation prints its qualifier and a dot before token 124.
    if (lhs != null) {
      handle(lhs);
      print('.');
    }
    print((short) 124, ' ');
    if (e.isGeneric()) {
      printTypeArgumentList(e.getTypeArguments());
    }
    handle(e.getTypeSym());
    ListExpr args = e.getArgumentListSym();
    if (args != null) {
      handleArguments(args);
    }
    ClassSym sym = e.getClassSym();
    if (sym != null) {
      // The anonymous class body is printed with its class symbol entered, and the symbol is left
      // again afterwards.
      enter(sym);
      handle(e.getBodySym());
      leave(sym);
    }
  }

    public final void print(DotExpr e) {
      // Same chain scheme as array access, but more than two counted pieces suffice: a.b.c.d has
      // lhs pieces a, a.b, a.b.c, counting 3, so it is chained.
      if (!dotChainMembers.contains(e)) {
        boolean wrapDotChainBeforeDot = preferences.getBoolean(101);
        ArrayList<Object> lhsChain = ArrayListHeap.allocArrayList();
        try {
          Expr lhs = e.getLhsOperandSym();
          int lhsCount = 0;
          while (lhs != null) {
            lhsChain.add(0,lhs);
            int kind = lhs.getSymbolKind();
            if(kind!=67) {
              lhsCount++;
            }
            lhs = lhs.getLhsOperandSym();
          }
          if (lhsCount > 2 && preferences.getInt(81) == 1) {
            dotChainMembers.add(e);
            dotChainMembers.addAll(lhsChain);
            int numPieces = lhsChain.size();
            boolean firstDot = true;
            for (int x = 0; x < numPieces; x++) {
              lhs = (Expr)lhsChain.get(x);
              handle(lhs);
              boolean nextIsArrayAccess = (x < (numPieces - 1)) && 
                    ((Expr)lhsChain.get(x+1)).getSymbolKind() == 67; 
              // Unlike array access, the last piece still gets token 43 here, because e's own name
              // follows it.
              if(!nextIsArrayAccess) {
                if (!wrapDotChainBeforeDot) {
                  print((short) 43);
                }
                printImmediatelyTrailingWhitespace(lhs, true, true);
                printImmediatelyTrailingWhitespace(lhs, false, true);
                if (firstDot) {
                  markWrapAlignment();
                  firstDot = false;
                }
                else {
                  forceLineWrapping();
                }
                printImmediatelyTrailingWhitespace(lhs, true, false);
                printImmediatelyTrailingWhitespace(lhs, false, false);
                if (wrapDotChainBeforeDot) {
                  print((short) 43);
                }
              }
              dotChainMembers.remove(lhs);
            }
          }
          else {
            lhs = e.getLhsOperandSym();
            if (lhs != null) {
              handle(lhs);
              printImmediatelyTrailingWhitespace(lhs);
              boolean markBoundary = true;
              // In the plain path a left operand of kind 69 or 77 gets no wrap boundary 81 before
              // token 43, so the line cannot break there.
              switch (lhs.symKind) {
              case 69:
              case 77:
                markBoundary = false;
              }
              if (markBoundary) {
                markWrapBoundary(81);
              }
              print((short) 43);
            }
          }
        }
        finally {
          ArrayListHeap.freeArrayList(lhsChain);
        }
      }
      // The selected name prints in both paths; in the chained path it is the tail after the last
      // separator.
      handle(e.getNameSym());
      dotChainMembers.remove(e);
    }

    public final void print( InfixExpr e) {
      int count = e.getOperandCount();
      short tk = opt2tk(e.exprOptcode);
      //check if plus
      if(tk==67 && preferences.getBoolean(100)) {
        for(int i= 0; i < count;i++){
          Expr expr=e.getNthOperandSym(i);
          if(isLiteralStringEndingInEol(expr)) {
            forceLineWrapping();
            break;
          }
        }
      }
      boolean needOperator = false;
      Expr lastE = null;
      for (int i= 0; i < count; i++) {
        // The label lets the concatenation case skip the trailing boundary after it has already
        // wrapped.
        operator: if (needOperator) {
          // Preference 96 decides whether boundary 83 goes before the operator or after it (at the
          // end of this block).
          if(preferences.getBoolean(96)) {
            markWrapBoundary(83);
          }
          handleInfixOperator(tk);
          switch (tk) {
            case 67:
            // After a literal ending in an escaped newline the line is wrapped right after the
            // operator, and the break skips the later boundary.
            if(preferences.getBoolean(100) && isLiteralStringEndingInEol(lastE)) {
              emitter.performLineWrapping();
              forceLineWrapping();
              break operator;
            }
          }
          if(!preferences.getBoolean(96)) {
            markWrapBoundary(83);
          }
        }
        lastE=e.getNthOperandSym(i);
        handle(lastE);
        // A first operand ending in an escaped newline is wrapped straight after; this check does
        // not consult preference 100.
        if(tk==67 && !needOperator) {
          if(isLiteralStringEndingInEol(lastE)) {
            emitter.performLineWrapping();
          }
        }
        printImmediatelyTrailingWhitespace(lastE);
        needOperator = true;
      }
    }

    /**
     * Optcode 27 is taken to be a literal; the test is on the source text, so "abc\n" as written
     * matches (backslash, n, closing quote), but a string holding an actual line break character
     * does not.
     */
    private boolean isLiteralStringEndingInEol(Expr e) {
      if(e!=null && e.exprOptcode==27) {
        LiteralExpr le=(LiteralExpr)e;
        String s=le.getText();
        return s.endsWith("\\n\"");
      }
      return false;
    }

    public final void print( ListExpr e) {
      // Optcode 26 lists print nothing at all.
      if (e.exprOptcode == 26) {
        return;
      }

      // Preference 73 is overwritten inside annotations below and restored from this copy in the
      // outer finally.
      boolean spaceBeforeOpenBrace=preferences.getBoolean(73);
      
      // Otherwise print 
      final boolean isArrayConstant= e.exprOptcode == 5;
      boolean isNestedArrayConstant= false;
      Sym parent=e.getParentSym();
      // The walk stops at kind 2, the block kind as LambdaExpr uses it, so only an enclosing
      // kind-71 list with optcode 5 inside the same expression makes this a nested constant.
      while(parent!=null && parent.symKind!=2) {
        if(parent.symKind==71 && ((ListExpr)parent).exprOptcode==5) {
          isNestedArrayConstant=true;
          break;
        }
        parent=parent.getParentSym();
      }
      try {
        final int count = e.getOperandCount();
        // An empty list under preference 110 prints tokens 49 and 70 back to back with nothing
        // between.
        boolean cuddleEmptyBraces=count==0 && preferences.getBoolean(110);
        boolean newlineArrayBraces=preferences.getBoolean(35);
        
        boolean inMethodCall=false;
        boolean inAnnotation=false;
        if(isArrayConstant) {
          parent=e.getParentSym();
          sourceElementLoop: while(parent!=null) {
            switch(parent.symKind) {
            // Kind 1 ancestors switch off preference 73 and newline braces; the break leaves only
            // the switch, so the walk continues upward.
            case 1:
              preferences.setBoolean(73, false);
              newlineArrayBraces=false;
              inAnnotation=true;
              break;
            case 2:
              break sourceElementLoop; 
            case 71:
              Sym grandParent=parent.getParentSym();
              // A list parent whose own parent is kind 73 or 75 marks the constant as sitting
              // inside call or creation arguments.
              if(grandParent!=null && (grandParent.symKind==73 || grandParent.symKind==75)) {
                inMethodCall=true;
              }
              break;
            }
            parent=parent.getParentSym();
          }
        }
        // Only a top-level constant outside call arguments, non-empty or not cuddled, and with
        // preference 35 set starts on a new line.
        if(isArrayConstant && !cuddleEmptyBraces && newlineArrayBraces && !inMethodCall) {
          ensureNewlines(1);
        }
        if(cuddleEmptyBraces) {
          print((short) 49);
          print((short) 70);
        }
        else {
          print((short) 49,' ');
          indent(1);
          // Top-level constants drop earlier wrap boundaries so wrapping restarts inside the
          // braces; a non-empty one with preference 35 breaks after the open brace, otherwise
          // boundary 85 allows a break there.
          if(!inMethodCall && !inAnnotation && !isNestedArrayConstant) {
            if(isArrayConstant){
              clearWrapBoundaries();
            }
            if(count>0 && isArrayConstant && newlineArrayBraces) {
              println(); // Cuddled if empty
            }
            else {
              markWrapBoundary(85);
            }
          }
          
          // The push/pop pair confines the alignment mark below to these elements.
          int id = push();
          try {
            markWrapAlignment();
            boolean needComma= false;
            // The newline count taken here lets the closing brace move to its own line if any
            // element wrapped.
            int linesEmitted=emitter.newlinesEmitted();
            for (int i= 0; i < count; ++i) {
                if (needComma) {
                    print((short) 39);
                    markWrapBoundary(85);
                }
                Sym operand=e.getNthOperandSym(i);
                handle(operand);

                printImmediatelyTrailingWhitespace(operand);
                needComma = true;
            }
            if ( e.flag_extraComma() ) {
                print((short) 39);
            }
            int childCount=e.getChildCount(458752);
            // Children after the last operand are scanned from its sibling index plus one, for
            // example from 5 when the last operand sits at index 4, or from 0 for an empty list.
            // Only those passing filter 113 and ending within the list are printed.
            int startIndex=count>0?e.getNthOperandSym(count-1).symSiblingIndex+1:0;
            for(int i=startIndex;i<childCount;i++) {
              Sym sym=(Sym)e.getNthChild(i);
              if(sym!=null && sym.isFilter((byte) 113) && sym.symEnd<=e.symEnd) {
                handle(sym);
              }
            }
            // The closing brace goes on its own line, dedented, only for a top-level constant
            // outside call arguments that has elements with preference 35 set, or whose elements
            // emitted newlines; otherwise it follows a space.
            if(!inMethodCall && isArrayConstant && !isNestedArrayConstant && ((count>0 && newlineArrayBraces) || linesEmitted<emitter.newlinesEmitted())) {
              ensureNewlines(1);
              indent(-1);
              print((short) 70);
            }
            else {
              print(' ');
              print((short) 70);
            }
          }
          finally {
            pop(id);
          }
        }
      }
      finally {
        preferences.setBoolean(73, spaceBeforeOpenBrace);
      }
    }

    public final void print(LiteralExpr e) {
      if(e.getLiteral().isTextBlock()) {
          printTextBlockLiteral(e);
      }
      else {
        print(e.getText());
      }
    }

    private void printTextBlockLiteral(LiteralExpr e) {
        // Each output line is prefixed with as many spaces as the current indent.
        String indent=" ".repeat(getIndent());
        String text=e.getText();
        // Index 3 skips the opening delimiter; content starts after the first line break that
        // follows it, and a carriage return immediately followed by a line feed counts as one
        // break of two characters.
        int start=3;
        int cr=text.indexOf('\n',start);
        int lf=text.indexOf('\r',start);
        if(cr!=-1 || lf!=-1) {
          int newline;
          if(lf==-1) {
            newline=cr;
          }
          else if(cr==-1) {
            newline=lf;
          }
          else {
            newline=Math.min(lf, cr);
          }
          start=newline==lf && (lf+1==cr)?(newline+2):(newline+1);
        }
        // The closing delimiter is cut off and the common leading whitespace removed, so the
        // content is re-indented to the current position.
        String stripped=text.substring(start,text.length()-3).stripIndent();
        print("\"\"\"");
        println();
        // the stripped content is scanned from its own beginning
        start=0;
        // Each line-terminated piece is written as indent, text and newline, with the same
        // two-character handling for a carriage return followed by a line feed.
        while(true) {
            cr=stripped.indexOf('\n',start);
            lf=stripped.indexOf('\r',start);
            int newline;
            if(cr==-1 && lf==-1) {
              break;
            }
            else if(lf==-1) {
              newline=cr;
            }
            else if(cr==-1) {
              newline=lf;
            }
            else {
              newline=Math.min(lf, cr);
            }
            print(indent);
            print(stripped.substring(start,newline));
            println();
            start=newline==lf && (lf+1==cr)?(newline+2):(newline+1);
        }
        // The text after the last break, usually just the closing line, prints at the indent and
        // is followed by the closing delimiter.
        print(indent);
        if(start<stripped.length()) {
          print(stripped.substring(start));
        }
        print("\"\"\"");
      }

    public final void print( MethodCallExpr e) {
      // Same chain scheme and threshold as field selection, with two differences: the last piece
      // always gets token 43 because the method name follows, and a separator that printed a
      // comment does not also force a wrap.
      if (!dotChainMembers.contains(e)) {
        boolean wrapDotChainBeforeDot = preferences.getBoolean(101);
        ArrayList<Object> lhsChain = ArrayListHeap.allocArrayList();
        try {
          Expr lhs = e.getLhsOperandSym();
          int lhsCount = 0;
          while (lhs != null) {
            lhsChain.add(0,lhs);
            int kind = lhs.getSymbolKind();
            if(kind!=67) {
              lhsCount++;
            }
            lhs = lhs.getLhsOperandSym();
          }
          if (lhsCount > 2 && preferences.getInt(81) == 1) {
            dotChainMembers.add(e);
            dotChainMembers.addAll(lhsChain);
            int numPieces= lhsChain.size();
            boolean firstDot= true;
            for (int x= 0; x < numPieces; x++) {
              lhs = (Expr)lhsChain.get(x);
              handle(lhs);
              boolean nextIsArrayAccess;
              Expr nextPiece;
              if (x < (numPieces - 1)) {
                nextPiece= (Expr) lhsChain.get(x + 1);
                nextIsArrayAccess= nextPiece.getSymbolKind() == 67;
              }
              else {
                nextPiece=null;
                nextIsArrayAccess=false;
              }
              if (!nextIsArrayAccess) {
                if (!wrapDotChainBeforeDot) {
                  print((short) 43);
                }
                boolean printedComment= printImmediatelyTrailingWhitespace(lhs, true, true);
                printedComment|= printImmediatelyTrailingWhitespace(lhs, false, true);
                if (firstDot) {
                  markWrapAlignment();
                  firstDot= false;
                }
                else if (!printedComment) {
                  forceLineWrapping();
                }
                printImmediatelyTrailingWhitespace(lhs, true, false);
                printImmediatelyTrailingWhitespace(lhs, false, false);
                if (wrapDotChainBeforeDot) {
                  print((short) 43);
                }
              }
              dotChainMembers.remove(lhs);
            }
          }
          else {
            lhs = e.getLhsOperandSym();
            if (lhs != null) {
              handle(lhs);
              printImmediatelyTrailingWhitespace(lhs);
              boolean markBoundary = true;
              switch (lhs.symKind) {
              case 69:
              case 77:
                markBoundary = false;
              }
              if (markBoundary) {
                markWrapBoundary(81);
              }
              print((short) 43);
            }
          }
        }
        finally {
          ArrayListHeap.freeArrayList(lhsChain);
        }
      }
      if (e.isGeneric()) {
        printTypeArgumentList(e.getTypeArguments());
      }
      handle(e.getNameSym());
      ListExpr args = e.getArgumentListSym();
      if (args != null) {
        // The arguments are dedented one level unless the nearest ancestor of kind 47 up to 65,
        // treated as a statement, has a non-zero statement token; with no such ancestor they are
        // dedented too.
        boolean indentIncreased = true;
        SourceElement parent = e.getParent();
        while (parent != null) {
          if (parent.getSymbolKind() >= 47 && parent.getSymbolKind() < 66) {
            if (((SourceStatement)parent).getStatementToken() != 0) {
              indentIncreased = false;
            }
            break;
          }
          parent = parent.getParent();
        }
        if(indentIncreased) {
          indent(-1);
        }
        handleArguments(args);
      }
      dotChainMembers.remove(e);
    }

    public final void print(QuestionExpr e) {
      // Marking alignment first lets wrapped branches line up under the condition.
      markWrapAlignment();
      Sym operand= e.getNthOperandSym(0);
      handle(operand);
      printImmediatelyTrailingWhitespace(operand);

      boolean spaceQuestionAfter= preferences.getBoolean(62);
      boolean spaceQuestionBefore= preferences.getBoolean(61);
      boolean spaceColonBefore= preferences.getBoolean(63);
      // Preference 97 decides whether boundary 84 falls before or after each of tokens 69 and 38.
      boolean wrapBeforeTernaryOperators= preferences.getBoolean(97);
      
      if(wrapBeforeTernaryOperators) {
        markWrapBoundary(84);
      }
      // The spaces before the two operators are left out in just-indent mode.
      if(spaceQuestionBefore && !flag_justindent) {
        print(' ');
      }
      print((short) 69);
      if (spaceQuestionAfter) {
        print(' ');
      }
      if(!wrapBeforeTernaryOperators) {
        markWrapBoundary(84);
      }
      operand= e.getNthOperandSym(1);
      handle(operand);
      printImmediatelyTrailingWhitespace(operand);
      if(wrapBeforeTernaryOperators) {
        markWrapBoundary(84);
      }
      if (spaceColonBefore && !flag_justindent) {
        print(' ');
      }
      print((short) 38);
      if(!wrapBeforeTernaryOperators) {
        markWrapBoundary(84);
      }
      operand= e.getNthOperandSym(2);
      handle(operand);
      printImmediatelyTrailingWhitespace(operand);
    }

    public final void print(SimpleNameExpr e) {
      print((TreeSym) e);
    }

    public final void print(SwitchExpr s) {
      print("switch");
      if (preferences.getBoolean(68)) {
        print(' ');
      }
      // The selector and the block are handled with modes 3 and 1 respectively.
      handle(s.getExpressionSym(),(byte)3);
      handle(s.getBlockSym(),(byte)1);
      // No newline is queued after the switch block: a semicolon, comma or parenthesis always
      // follows it and stays on the same line.
    }

    public final void print( TypecastExpr e) {
      print((short) 55);
      handle((Sym) e.getFirstOperand());
      print((short) 72);
      // Preference 65 adds a space between the closing parenthesis and the operand.
      boolean spaceTypecastAfter= preferences.getBoolean(65);
      if (spaceTypecastAfter) {
        print(' ');
      }
      handle((Sym) e.getSecondOperand());
    }

    public final void print(TypeExpr e) {
      print((TreeSym) e);
    }

    public final void print( IntersectionTypeExpr e) {
      List<SourceExpression> exprs= e.getOperands();
      boolean printAnd=false;
      for(SourceExpression expr:exprs) {
        if(printAnd) {
          // Like infix printing, preference 96 places boundary 83 before or after the operator
          // token 34.
          if(preferences.getBoolean(96)) {
            markWrapBoundary(83);
          }
          handleInfixOperator((short) 34);
          if(!preferences.getBoolean(96)) {
            markWrapBoundary(83);
          }
        }
        else {
          printAnd=true;
        }
        handle((Sym)expr);
        printImmediatelyTrailingWhitespace((Sym)expr);
      }
    }

    public final void print(UnaryExpr e) {
      switch (e.exprOptcode) {
      // Optcodes 45 and 46 print the operator after the operand; 14, 49 and 50 print the operand,
      // token 43 and a fixed token; every other optcode prints the operator first.
      case 45 :
      case 46 :
        handle(e.getNthOperandSym(0));
        handlePostfixOperator(opt2tk(e.exprOptcode));
        break;
      case 14 :
        handle(e.getNthOperandSym(0));
        print((short) 43);
        print((short) 103);
        break;
      case 49 :
        handle(e.getNthOperandSym(0));
        print((short) 43);
        print((short) 133);
        break;
      case 50:
        handle(e.getNthOperandSym(0));
        print((short) 43);
        print((short) 136);
        break;
      default :
        handlePrefixOperator(opt2tk(e.exprOptcode));
        handle(e.getNthOperandSym(0));
        break;
      }
    }

    public final void print(WrapperExpr e) {
      print((short) 55);
      // Push/pop keeps the alignment mark inside these parentheses.
      int id=push();
      try {
        markWrapAlignment();
        Sym operand = e.getNthOperandSym(0);
        handle(operand);
        printImmediatelyTrailingWhitespace(operand);
      }
      finally {
        pop(id);
      }
      print((short) 72);
    }

  public final void print(MethodReferenceExpr e) {
    Expr lhs= e.getLhsOperandSym();
    if (lhs != null) {
      handle(lhs);
      printImmediatelyTrailingWhitespace(lhs);
      // Token 81 separates the qualifier from the referenced name.
      print((short) 81);
    }
    if (e.isGeneric()) {
      printTypeArgumentList(e.getTypeArguments());
    }
    handle(e.getNameSym());
  }

  public final void print( LambdaExpr e) {
    // Explicit formals print through their own symbol; inferred ones are printed one by one,
    // separated by token 39, in parentheses only if the source had them.
    if(!e.hasInferredFormalParameters()) {
      handle(e.getFormalsSym());
    }
    else {
      if ( e.hasParenthesizedParameters()) {
        print((short) 55);
      }
      List<SourceLambdaParameter> formalParameters= e.getFormalParameters();
      boolean printComma=false;
      for(SourceLambdaParameter formalParameter:formalParameters) {
        if(printComma) {
          print((short) 39);
        }
        else {
          printComma=true;
        }
        handle((Sym)formalParameter);
      }
      if (e.hasParenthesizedParameters()) {
        print((short) 72);
      }
    }
    // Preference 74 surrounds the arrow token 82 with spaces.
    boolean surroundSpaces= preferences.getBoolean(74);
    if(surroundSpaces) {
      print(' ');
    }
    print((short) 82);
    if(surroundSpaces) {
      print(' ');
    }
    SourceElement body=e.getBody();
    if(body!=null) {
      if(body.getSymbolKind()==2) {
        BlockSym block= (BlockSym) body;
        final int statementCount= block.getCodeElements().size();
        // A block body with at most one statement is printed on one line between braces, unless
        // that one statement has kind 52, 57, 58, 60, 63 or 64.
        boolean oneLine= statementCount <= 1;
        if (statementCount == 1) {
          SourceElement element= block.getCodeElements().get(0);
          if (element != null) {
            switch (element.getSymbolKind()) {
              case 52:
              case 57:
              case 58:
              case 60:
              case 63:
              case 64:
                oneLine= false;
            }
          }
        }
        if (!oneLine) {
          // A multi-line block wraps the pending line first; preference 34 moves the block to a
          // new line and preference 114 dedents it one level.
          emitter.performLineWrapping();
          if(preferences.getBoolean(34)) {
            ensureNewlines(1);
          }
          if(preferences.getBoolean(114)) {
            indent(-1);
          }
          handle(block);
        }
        else {
          print((short) 49,' ');
          if (statementCount > 0) {
            handle((Sym)block.getCodeElements().get(0));
            // Clearing newlines the statement queued keeps the closing brace on the same line.
            newlinesPending= 0;
          }
          print(' ');
          print((short) 70);
        }
      }
      else {
        // An expression body is indented one level so that it wraps under the lambda.
        indent(1);
        handle((Sym) body);
      }
    }
  }

    protected final void handleArguments(ListExpr e) {
      // Preference 66 puts a space before the open parenthesis.
      boolean spaceArgumentsBefore=preferences.getBoolean(66);
      if(spaceArgumentsBefore) {
        print(' ');
      }
      enter(e);
      print((short) 55);
      int id = push();
      try {
        indent(1);
        markWrapAlignment();
        final int count = e.getOperandCount();
        if (count > 0) {
          boolean needComma= false;
          for (int i= 0; i < count; i++) {
            if (needComma) {
              print((short) 39);
              // Boundary 86 after each comma is where long argument lists may wrap, aligned to the
              // mark set above.
              markWrapBoundary(86);
            }
            Sym argument=e.getNthOperandSym(i);
            handle(argument);
            needComma= true;
            printImmediatelyTrailingWhitespace(argument);
          }
        }
        else {
          // An empty argument list still prints its children that pass filter 113, so they are
          // kept between the parentheses.
          List<SourceElement> children = e.getChildren(458752);
          for(SourceElement child: children) {
            if ( ((Sym)child).isFilter((byte) 113)) {
              handle((Sym)child);
            }
          }
            
        }
      }
      finally {
        pop(id);
      }
        // The list is left with token 72, its closing parenthesis.
        leave(e,(short) 72);
    }

  private void handleArrayDereferences(ListExpr e) {
    enter(e);
    final int count= e.getOperandCount();
    // Each operand gets its own pair of tokens 50 and 71, so a list holding i and j prints both
    // indices one after the other.
    for (int i= 0; i < count; i++) {
      Expr op=e.getNthOperandSym(i);
      print((short) 50);
      handle(op);
      print((short) 71);
    }
    leave(e);
  }

  protected final void handleInfixOperator(short tk) {
    boolean spaceBinaryopAround=preferences.getBoolean(70);
    // The space before the operator is left out in just-indent mode, but the space after it is
    // not.
    if(spaceBinaryopAround && !flag_justindent) {
      print(' ');
    }
    print(tk);
    if(spaceBinaryopAround) {
      print(' ');
    }
  }

  private void handlePrefixOperator(short tk) {
        print(tk);
    }

    private void handlePostfixOperator(short tk) {
        print(tk);
    }

    /**
     * Maps an expression optcode to its token through OPT_tokens at index opt minus 1, so optcode
     * 5 reads entry 4. Optcode 0 or a zero entry goes to panic, and 0 is returned only if panic
     * returns.
     */
    protected static short opt2tk(byte opt) {
        if (opt != 0) {
            short tk= OPT_tokens[opt - 1];
            if (tk != 0)
                return tk;
        }
        panic();
        return 0;
    }

}
