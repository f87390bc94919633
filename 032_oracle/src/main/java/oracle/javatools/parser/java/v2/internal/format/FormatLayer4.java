package oracle.javatools.parser.java.v2.internal.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.CatchParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassBodySym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.LabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.LambdaParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.LocalVardeclSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.SwitchLabelSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.VardeclSym;
import oracle.javatools.parser.java.v2.internal.symbol.VariableSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocCommentSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ClassCreatorExpr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.AssertStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BlockStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.BreakStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.CatchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ContinueStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.DoStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ElseStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.EmptyStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ExpressionStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.FinallyStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ForStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.IfStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ReturnStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.Stmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.SwitchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.SynchStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.ThrowStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.TryStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.WhileStmt;
import oracle.javatools.parser.java.v2.internal.symbol.stmt.YieldStmt;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.SourceVariableDeclaration;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.scanner.LexerUtilities;

/**
 * Format code that understands symbols with keywords (for-loop, while-loop,
 * catch statement, etc)
 */
abstract class FormatLayer4 extends FormatLayer3 {
  /**
   * Helper class used to keep track of indentation of variable names in
   * variable declarations.
   * @see #startVardeclNameAlign
   * @see #flushVariableNameIndents
   */
  private static class VariableNameIndent {
    int offset; // Emitter offset after the type, where alignment spaces
                // are inserted
    int indent; // Column of the variable name
    int totalNewLinesEmitted; // newlinesEmitted at time this indent was created
    int nameLength; // Length of variable name plus one, or 0 if the variable declaration has no initialization (and therefore should not factor in the alignment)
  }


  /**
   * Open alignment group for consecutive one-variable declarations; null when no group is open.
   */
  List<VariableNameIndent> variableNameIndents;

  /**
   * Print an annotate sym (annotation).
   * @param s Annotation symbol to print.
   */
  @Override
  public final void print(AnnotateSym s) {
    // Clear the member header flag while printing the annotation and
    // restore it afterwards
    boolean savePrintingMemberHeader = printingMemberHeader;
    // Saved and restored around the annotation, so a header being printed around it keeps its
    // flag.
    printingMemberHeader = false;
    try {
      print((short)79);
      handle(s.getTypeSym());

      // Annotation arguments
      final ListExpr e = s.getArgumentListSym();
      boolean hasArguments = e != null && !e.isSkeleton();
      if (hasArguments) {
        handleArguments(e);
      }

      Sym parent = s.getParentSym();

      // The walk stops at the first modifier-list parent (kind 1, no trailing space) or the first
      // of the listed kinds; parent then selects the wrap preference below, and stays null if
      // neither is found.
      boolean emitSpace = true;
      // Walk up to the first enclosing symbol that decides the spacing
      while (parent != null) {
        if (parent.symKind == 1) {
          // Annotation in a modifier list: do not emit a space before the
          // next token
          emitSpace = false;
          break;
        } else if (parent.symKind == 21 ||
                   parent.symKind == 3 ||
                   parent.symKind == 19 ||
                   parent.symKind == 9 ||
                   parent.symKind == 13 ||
                   parent.symKind == 18 ||
                   parent.symKind == 11) {
          break;
        }
        parent = parent.symParent;
      }

      if (emitSpace) {
        print(' ');
      }

      // Choose the wrap boundary preference from where the annotation sits
      int wrapBoundary = -1;
      // Dimension and type-use annotations always use boundary 95, whatever the parent.
      if (s.dimensionIndex != 0 || CommonUtilities.isTypeUseAnnotation(s, true)) {
        // Annotation on an array dimension or a type use annotation
        wrapBoundary = 95;
      } else if (parent != null) {
        // Declaration annotation
        switch (parent.symKind) {
          case 3:
          case 9:
          case 18:
          case 19:
          case 21:
            wrapBoundary = hasArguments ? 93 : 94;
            break;
          case 13:
            wrapBoundary = 91;
            break;
          default:
            break;
        }
      }

      if (wrapBoundary >= 0) {
        int translatedWrapBoundary = preferences.getInt(wrapBoundary);
        if (translatedWrapBoundary==INTEGER_ALWAYS_WRAP.intValue()) {
          if (parent.symKind == 13) {
            markWrapBoundary(wrapBoundary);
          } else if (parent.symKind == 18) {
            // Force the newline only when the declaration sits directly in
            // a block (or has no parent); otherwise mark a wrap boundary
            Sym grandParent = parent.getParentSym();
            if (grandParent == null || grandParent.symKind == 2) {
              ensureNewlines(1);
            } else {
              markWrapBoundary(wrapBoundary);
            }
          } else {
            ensureNewlines(1);
          }
        } else if (translatedWrapBoundary==INTEGER_WRAP_IF_LONG.intValue()) {
          // Only wrap here if the line exceeds the maximum
          markWrapBoundary(wrapBoundary);
        }
      }
    } finally {
      printingMemberHeader = savePrintingMemberHeader;
    }
  }

  /**
   * Print a block symbol. A block sym is a set of curly braces with a list
   * of statements between the braces.
   * @param sym Block symbol to print.
   */
  @Override
  public final void print(BlockSym sym) {
    int childCount = sym.getChildCount(458752);
    // Child count 0 prints the braces together; unless preference 110 is set, the blank-line
    // preference is applied between them.
    if (childCount == 0) {
      // Empty body, e.g. "{}"
      final Sym parentSym = sym.getParentSym();
      print((short)49);
      if (!preferences.getBoolean(110)) {
        // Apply the "empty body" blank line preference
        int blanklinesEmpty;
        if (parentSym instanceof MethodSym) {
          blanklinesEmpty = preferences.getInt(29);
        } else {
          blanklinesEmpty = preferences.getInt(30);
        }
        // One newline ends the open-brace line, so n blank lines need n + 1 newlines; a preference
        // of 1 gives 2.
        ensureNewlines(blanklinesEmpty + 1);
      }
      print((short)70);
    } else {
      println((short)49);
      // push and pop restore the indentation after the body even if printing throws.
      int id = push();
      try {
        if (preferences.getBoolean(5)) {
          indent(1);
        }

        // If the block belongs to a switch case, then let us decide whether to add an additional indent
        final boolean indentSwitchCases = preferences.getBoolean(7);
        Sym parentSym = sym.getParentSym();
        if (parentSym != null && parentSym.symKind == 48) {
          Sym gramps = parentSym.getParentSym();
          // Extra indent only for a block under kind 48 whose parent is kind 60, and only when
          // preference 7 is set.
          if (gramps != null && gramps.symKind == 60 && indentSwitchCases) {
            indent(1);
          }
        }

        print((TreeSym)sym);
        ensureNewlines(1);
      }
      finally {
        pop(id);
      }
      print((short)70);
    }
  }

  /**
   * Print a variable declaration sym. A variable declaration sym defines
   * one or more variable names for the type it belongs to. This symbol is
   * for a variable declaration at the member level such as "int x, y, z;".
   * @param s Variable declaration symbol to print.
   */
  @Override
  public final void print(VardeclSym s) {
    printVardeclSym(s, false);
  }

  /**
   * Print the leading javadoc comment of a symbol.
   *
   * @param sym
   *          Sym that may possibly have had a javadoc block comment header.
   * @param checkBlankline
   *          Whether to do a blank line check.
   */
  protected abstract void handleJavadoc(TreeSym sym, boolean checkBlankline);

  protected abstract void handleJavaDoc(DocCommentSym sym, boolean checkBlankline);

  /**
   * Prints modifiers, annotations, javadoc and leading comments in their source order, merged by
   * start position, and inserts modifiers present only in the access bits. Returns false when no
   * modifier mapping exists (no source position or no token array), so callers print annotations
   * and modifiers separately.
   */
  protected boolean handleMemberHeader(TreeSym sym, boolean checkBlanklines) {
    final Map<Integer, List<Object>> modifierMapping = getModifierMapping(sym);
    if (modifierMapping == null) {
      return false;
    }
    // Modifiers set on the sym but absent from the source sit under Integer.MAX_VALUE; they are
    // taken out so they are placed by keyword order, not by position.
    List<Object> addedModifiers = modifierMapping.remove(Integer.valueOf(Integer.MAX_VALUE));

    boolean jdk8 = sym.getJdkVersion().isGreaterThanOrEqualTo8();
    List annotations = jdk8 ? sym.getSourceAnnotations() : null;

    // A plain HashMap is enough because the entries are sorted by position below.
    Map<Integer, List<Object>> mapping = new HashMap<Integer, List<Object>>();
    mapping.putAll(modifierMapping);
    // Next, assume everything goes before this guy
    int lastChildSymStart = sym.symStart - 1;
    // Collect the leading annotations, javadoc and comments by their start
    // position
    List children = sym.getChildren(458752);
    children_loop:
    for (int x = 0; x < children.size(); x++) {
      final Sym child = (Sym)children.get(x);
      switch (child.symKind) {
        case 1:
          if (jdk8 && !annotations.contains(child)) {
            // Not one of the symbol's own annotations, skip it
            continue;
          }
          break;
        case 89:
        case 95:
        case 96:
          break;
        default:
          break children_loop;
      }
      // A child without a source position takes the previous child's position, or symStart - 1 for
      // the first one, so it sorts before the first source token of the sym.
      final int thisChildSymStart =
        child.symStart < 0? lastChildSymStart : child.symStart;
      List<Object> list = mapping.get(thisChildSymStart);
      if (list == null) {
        list = new ArrayList<Object>();
        mapping.put(thisChildSymStart, list);
      }
      if (child.symKind == 96) {
        // Kind 96 children go to the front of the list that shares their start position; all
        // others keep their encounter order.
        list.add(0, child);
      } else {
        list.add(child);
      }
      lastChildSymStart = thisChildSymStart;
    }

    List<Map.Entry<Integer,List<Object>>> entryList =
      new ArrayList<Map.Entry<Integer,List<Object>>>(mapping.entrySet());
    Collections.sort(entryList, new Comparator<Map.Entry<Integer, List<Object>>>() {
      @Override
      public int compare(Map.Entry<Integer, List<Object>> o1, Map.Entry<Integer, List<Object>> o2) {
        // Keys are token positions of at least symStart - 1 because the Integer.MAX_VALUE entry
        // was removed above, so this subtraction cannot overflow.
        return o1.getKey() - o2.getKey();
      }
    });

    if (addedModifiers != null) {
      // Added modifiers are sorted into the same order modifiersToKeywords produces, so they can
      // be merged against the source modifiers.
      Collections.sort(addedModifiers, new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
          int order1 = keywordToOrderNumber((Short)o1);
          int order2 = keywordToOrderNumber((Short)o2);
          return order1 - order2;
        }
      });
    }

    try {
      printingMemberHeader = true;
      // Okay, sorted, so just process it
      for (Map.Entry<Integer,List<Object>> entry : entryList) {
        final List<Object> list = entry.getValue();
        Sym symValue;
        for (Object o : list) {
          if (o instanceof Short) {
            // Print the added modifiers that sort before this source
            // modifier
            if (addedModifiers != null) {
              Iterator<Object> iter = addedModifiers.iterator();
              while (iter.hasNext()) {
                Short addedModifier = (Short)iter.next();
                // Each added modifier that ranks below the source modifier about to print is
                // emitted first and removed; the first one ranking equal or higher stops the merge
                // until a later source modifier.
                if (keywordToOrderNumber(addedModifier)>=
                    keywordToOrderNumber((Short)o)) {
                  break;
                } else {
                  print(addedModifier.shortValue(), ' ');
                  iter.remove();
                }
              }
              if (addedModifiers.isEmpty()) {
                addedModifiers = null;
              }
            }
            print(((Short)o).shortValue(), ' ');
          } else {
            symValue = (Sym)o;
            switch (symValue.symKind) {
              case 1:
              case 95:
              case 96:
                handle(symValue);
                break;
              case 89:
                handleJavaDoc((DocCommentSym)symValue, checkBlanklines);
                break;
              default:
                break;
            }
          }
        }
      }
      // Added modifiers ranking above every source modifier, or all of them when the source has
      // none, are printed after the whole header.
      if (addedModifiers != null) {
        // If there are any left, go and print them
        for (Object addedModifier : addedModifiers) {
          print(((Short)addedModifier).shortValue(), ' ');
        }
      }
    } finally {
      // The flag is cleared, not restored, so it stays false after every header.
      printingMemberHeader = false;
    }
    return true;
  }

  /**
   * Ranks modifier keywords in the order modifiersToKeywords emits them, 1 to 12. Any other token
   * ranks 0 and so sorts ahead of all of them.
   */
  private int keywordToOrderNumber(Short kw) {
    switch (kw) {
    case 128:
      return 1;
    case 127:
      return 2;
    case 126:
      return 3;
    case 96:
      return 4;
    case 106:
      return 5;
    case 131:
      return 6;
    case 111:
      return 7;
    case 135:
      return 8;
    case 139:
      return 9;
    case 142:
      return 10;
    case 123:
      return 11;
    case 132:
      return 12;
    default:
      return 0;
    }
  }

  /**
   * Print the variable declaration symbol. In some cases we want to avoid
   * printing out semicolons (for example for loop variables).
   *
   * @param sym Sym to print.
   * @param checkBlankline Do a blank line check on the declaration.
   */
  protected final void printVardeclSym(VardeclSym sym, boolean checkBlankline) {
    if (!handleMemberHeader(sym, checkBlankline)) {
      handleJavadoc(sym, checkBlankline);
      handleAnnotations(sym);
      handleModifiers(sym);
    }
    TypeSym typeSym = sym.getTypeSym();
    handle(typeSym);
    startVardeclNameAlign(sym);
    print(' ');
    final Collection things = sym.getVariables();
    if (!things.isEmpty()) {
      final Iterator iterator = things.iterator();
      boolean needComma = false;
      while (iterator.hasNext()) {
        // Print comma before next symbol (but not before first symbol)
        if (needComma) {
          print((short)39);
        }
        handleDeclVariable((VariableSym)iterator.next());
        needComma = true;
      }
    }

    finishVardeclNameAlign(sym);
    // Print any EOL comment
    handle(getLastComment(sym, true));

    // If we're inside a for statement, we should not emit a semicolon
    final Sym parent = sym.getParentSym();
    // The alignment start comes after the type and before the space, so offset is the position of
    // that space.
    if (parent == null || parent.symKind != 30) {
      print((short)75);

      // If we get a sequence of semicolons (the original source had too many
      // semicolons), print them all out.
      final List<SourceToken> list = sym.getTokens();
      // Starts at size - 2 because the last token is the semicolon just printed, and walks back
      // while earlier tokens are also semicolons. Example: source ending ";;;" prints three.
      for (int x = list.size() - 2; x >= 0 && list.get(x).getTokenValue() ==
          75; x--) {
        print((short)75);
      }
      println();
    }
  }

  private boolean isVardeclWithOneVar(Sym sym) {
    return sym != null && (sym.symKind == 9 ||
                           sym.symKind == 18) &&
           ((SourceVariableDeclaration)sym).getVariables().size()==1;
  }

  /**
   * Records where alignment padding may later go for a declaration that has exactly one variable.
   * A declaration is skipped when neither neighbour also has exactly one variable, so a lone
   * declaration is never padded.
   */
  private void startVardeclNameAlign(VardeclSym sym) {
    if (preferences.getBoolean(112)) {
      if (!isVardeclWithOneVar(sym)) {
        return;
      }
      Sym beforeSibling = sym.getSiblingSymBefore(65536);
      Sym afterSibling = sym.getSiblingSymAfter(65536);
      boolean firstVardecl =
        !isVardeclWithOneVar(beforeSibling);
      boolean lastVardecl =
        !isVardeclWithOneVar(afterSibling);
      if (firstVardecl && lastVardecl) {
        return;
      }
      if (variableNameIndents == null) {
        variableNameIndents = new ArrayList<VariableNameIndent>();
      } else if (emitter.newlinesEmitted() > variableNameIndents.get(variableNameIndents.size()-1).totalNewLinesEmitted+1) {
        // If there have been additional new lines over the previous
        // variable declaration (i.e. we're not immediately consecutive),
        // then flush the current list and start over
        flushVariableNameIndents();
      }
      // A new entry is started only after any stale group was flushed, so every group holds
      // consecutive declarations with at most one newline between them.
      VariableNameIndent variableNameIndent = new VariableNameIndent();
      variableNameIndent.offset = emitter.getOffset();
      // Plus one because the space printed right after this call puts the name one column further
      // on; offset is still the position of that space.
      variableNameIndent.indent = emitter.getColumn() + 1;
      variableNameIndent.totalNewLinesEmitted = emitter.newlinesEmitted();
      SourceVariable sourceVariable = (SourceVariable)sym.getVariables().get(0);
      // Declarations without an initializer keep nameLength 0 and are left out of the '='
      // alignment.
      if (sourceVariable.getInitializer() != null) {
        variableNameIndent.nameLength = sourceVariable.getName().length() + 1; // "+ 1" for space before =
      }
      variableNameIndents.add(variableNameIndent);
    }
  }

  /**
   * Flushes the group once the next sibling is not a one-variable declaration, and resets the list
   * to null so the next run starts fresh.
   */
  private void finishVardeclNameAlign(VardeclSym sym) {
    if (preferences.getBoolean(112)) {
      if (variableNameIndents == null) {
        // Never bothered to set up the variableNameIndents
        return;
      }
      Sym afterSibling = sym.getSiblingSymAfter(65536);
      boolean lastVardecl =
        !isVardeclWithOneVar(afterSibling);
      if (lastVardecl) {
        flushVariableNameIndents();
        variableNameIndents = null;
      }
    }
  }

  /**
   * Pads every entry of the pending group so that variable names, and then the '=' of initialized
   * declarations, line up in one column. Example: name columns 9 and 12 give the first entry 3
   * spaces at its offset; names "a" (nameLength 2) and "count" (6) give "a" 4 spaces after its
   * name. Entries with nameLength 0 neither count toward nor receive name padding.
   */
  private void flushVariableNameIndents() {
    // Figure out the max indent
    int maxIndent = -1;
    int maxNameLength = -1;
    for (VariableNameIndent vni : variableNameIndents) {
      if (vni.indent>maxIndent) {
        maxIndent = vni.indent;
      }
      if (vni.nameLength>0 && vni.nameLength>maxNameLength) {
        maxNameLength = vni.nameLength;
      }
    }
    // Insert spaces, moving in reverse to keep offsets constant
    for (int x = variableNameIndents.size()-1; x >= 0; x--) {
      VariableNameIndent vni = variableNameIndents.get(x);
      // Name padding goes at offset + nameLength, which lies after the indent padding point at
      // offset, so it must be inserted first; inserting at offset first would move the name and
      // the later insert would land in the wrong place.
      if (vni.nameLength>0 && vni.nameLength<maxNameLength) {
        for (int y = 0; y < maxNameLength - vni.nameLength; y++) {
          emitter.insert(vni.offset+vni.nameLength, ' ');
        }
      }
      if (vni.indent<maxIndent) {
        for (int y = 0; y < maxIndent - vni.indent; y++) {
          emitter.insert(vni.offset, ' ');
        }
      }
    }
    // The list is emptied but kept, so the caller decides whether to drop it or start a new group
    // in it.
    variableNameIndents.clear();
  }

  /**
   * Prints a variable symbol.
   * @param s Variable sym to print.
   */
  @Override
  public final void print(VariableSym s) {
    if (!handleMemberHeader(s, false)) {
      handleAnnotations(s);
      handleModifiers(s);
    }
    TypeSym typeSym = s.getTypeSym();
    // If we have a synthetic type symbol we don't want to print it out, but
    // still want the handling logic to run e.g. with the comments, so turn
    // off synthetic temporarily until we finish processing.
    boolean isSynthetic = typeSym != null && typeSym.isSynthetic();
    if (isSynthetic) {
      // The synthetic bit is restored in the finally even if handling throws, so the sym is never
      // left marked as not synthetic.
      typeSym.symAccess &= ~0x1000;
    }
    try {
      handle(typeSym);
    } finally {
      if (isSynthetic) {
        typeSym.symAccess |= 0x1000;
      }
    }
    print(' ');
    handle(s.getNameSym());
    List<List<SourceAnnotation>> arrayAnnotations = s.getExtraArrayDimensionsTypeAnnotations();
    // The loop also checks typeSym for null, since the assertion reads typeSym only when
    // annotations exist.
    assert arrayAnnotations == null || arrayAnnotations.size()==typeSym.typeXtraDimension;
    for (int i = 0; typeSym != null && i < typeSym.typeXtraDimension; i++) {
      if (arrayAnnotations != null) {
        for (SourceAnnotation annotation : arrayAnnotations.get(i)) {
          print(' ');
          handle((AnnotateSym)annotation);
          print(' ');
        }
      }
      print((short)50);
      print((short)71);
    }
    final Expr e = s.getExpressionSym();
    if (e != null) {
      handleInfixOperator((short)33);
      // Anonymous class instance creation expressions with a non-empty
      // body use their own wrap boundary.
      int wrapBoundary = 83;
      if (e.symKind == 75) {
        ClassCreatorExpr expr = (ClassCreatorExpr)e;
        ClassSym classSym = expr.getClassSym();
        if (classSym != null && classSym.isAnonymousClass()) {
          ClassBodySym bodySym = classSym.getBodySym();
          if (bodySym == null || bodySym.getChildCount(458752) > 0) {
            wrapBoundary = 87;
          }
        }
      }
      markWrapBoundary(wrapBoundary);
      handle(e);
    }
  }

  /**
   * Prints a catch parameter symbol.
   * @param s Catch parameter sym to print.
   */
  @Override
  public final void print(CatchParameterSym s) {
    if (!handleMemberHeader(s, false)) {
      handleAnnotations(s);
      handleModifiers(s);
    }
    boolean needBar = false;
    List<SourceTypeReference> types = s.getSourceTypes();

    // Wrapped union types align with the first type.
    markWrapAlignment();
    for (SourceTypeReference type : types) {
      if (needBar) {
        print(" | ");
        markWrapBoundary(83);
      } else {
        needBar = true;
      }
      handle((TypeSym)type);
    }
    print(' ');
    handle(s.getNameSym());
  }

  /**
   * Prints a lambda formal parameter sym.
   * @param s LambdaParameterSym to print.
   */
  @Override
  public final void print(LambdaParameterSym s) {
    // An inferred parameter has no type or modifiers, so only its name is printed.
    if (s.isInferredFormalParameter()) {
      handle(s.getNameSym());
    } else {
      print((VariableSym)s);
    }
  }

  /**
   * Prints a label symbol.
   * @param s Label sym to print.
   */
  @Override
  public final void print(LabelSym s) {
    handle(s.getNameSym());
    print((short)38, ' ');
  }

  /**
   * Prints a switch label symbol.
   * @param s SwitchLabel sym to print.
   */
  @Override
  public final void print(SwitchLabelSym s) {
    int id = push();
    try {
      if (preferences.getBoolean(5)) {
        // Outdents the label one level against the statements it introduces, undone by pop.
        indent(-1);
      }
      List<SourceExpression> expressions = s.getExpressions();
      if (expressions.isEmpty()) {
        print((short)106);
      } else {
        // The first expression follows token 100 and later ones follow 39; an empty list prints
        // token 106 alone.
        short token = 100;
        for (SourceExpression expression : expressions) {
          print(token, ' ');
          handle((Expr)expression);
          token = 39;
        }
      }
      print(s.hasRule() ? (short)82 : (short)38);
      Sym siblingAfter = s.getSiblingSymAfter(65536);
      // The newline preference depends on whether the next sibling is of kind 48.
      boolean newline = preferences.getBoolean(
        siblingAfter != null && siblingAfter.symKind == 48 ?
        55 :
        36);
      if (newline) {
        println();
      }
    } finally {
      pop(id);
    }
  }

  /**
   * Print an assert statement.
   * @param s Sym to print
   */
  @Override
  public final void print(AssertStmt s) {
    handleLabels(s);
    print(s.getStatementKeyword(), ' ');
    markWrapAlignment();

    final Sym expressionSym = s.getExpressionSym();
    handle(expressionSym);
    // The second child with filter 108 is the optional message after the colon; without it no
    // colon is printed.
    final Sym e = s.getNthChild((byte)108, 1);
    if (e != null) {
      final Sym afterExpression = getSiblingAfterIfLexical(expressionSym);
      if (afterExpression != null) {
        handle(afterExpression);
      }
      boolean spaceColonBefore = preferences.getBoolean(63);
      if (spaceColonBefore) {
        print(' ');
      }
      print((short)38);
      markWrapBoundary(99);
      handle(e);
    }
    println((short)75);
  }

  /**
   * Print a block statement.
   * @param s Sym to print
   */
  @Override
  public final void print(BlockStmt s) {
    handleLabels(s);
    handle(s.getBlockSym());
    final Sym parentSym = s.getParentSym();
    if (parentSym != null && parentSym.symKind == 2) {
      // If we are in a block, make sure to add a newline after a block
      // statement
      ensureNewlines(1);
    }
  }

  /**
   * Returns the next sibling only when it has filter 113 and starts right after s ends (symStart
   * == s.symEnd + 1). Returns null for a null sym, one without a sibling index or parent, or the
   * last child.
   */
  private Sym getSiblingAfterIfLexical(Sym s) {
    // If we have an immediate identifier sibling after then return it
    if (s != null && s.symSiblingIndex >= 0 && s.getParentSym() != null) {
      int nextIndex = s.symSiblingIndex + 1;
      TreeSym parent = (TreeSym)s.getParentSym();
      if (nextIndex < parent.getChildCount(458752)) {
        Sym nextSym = parent.getNthChild(nextIndex);
        if (nextSym != null && nextSym.isFilter((byte)113) &&
            // the identifier must come directly after the input symbol
            nextSym.symStart == s.symEnd + 1) {
          return nextSym;
        }
      }
    }
    return null;
  }

  /**
   * Print a break statement.
   * @param s Sym to print
   */
  @Override
  public final void print(BreakStmt s) {
    handleNameStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a catch statement.
   * @param s Sym to print
   */
  @Override
  public final void print(CatchStmt s) {
    // A space is printed only when still on the closing-brace line; if a newline was already
    // emitted, "catch" starts the new line.
    if (newlines() == 0) {
      print(' ');
    }
    // Optionally put "catch" on its own line
    boolean newlineCatch = preferences.getBoolean(42);
    if (newlineCatch) {
      ensureNewlines(1);
    }
    if (preferences.getBoolean(42)) {
      ensureNewlines(1);
    }
    print(s.getStatementKeyword());
    if (preferences.getBoolean(68)) {
      print(' ');
    }
    handle(s.getFormalsSym());
    handle(s.getPrimaryClauseSym(), (byte)1);
  }

  /**
   * Print a continue statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ContinueStmt s) {
    handleNameStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a do statement.
   * @param s Sym to print
   */
  @Override
  public final void print(DoStmt s) {
    handleControlClause(s);
    if (newlines() == 0) {
      print(' ');
    }
    // Optionally put "while" on its own line
    boolean newlineWhile = preferences.getBoolean(41);
    if (newlineWhile) {
      ensureNewlines(1);
    }

    print((short)143);
    if (preferences.getBoolean(68)) {
      print(' ');
    }
    handle(s.getExpressionSym());
    println((short)75);
  }

  /**
   * Print an else statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ElseStmt s) {
    if (newlines() == 0) {
      print(' ');
    }
    // Optionally put "else" on its own line
    boolean newlineElse = preferences.getBoolean(40);
    if (newlineElse) {
      ensureNewlines(1);
    }
    print(s.getStatementKeyword(), ' ');
    final Sym clause = s.getPrimaryClauseSym();
    // A kind 58 clause is handled in default mode; every other clause uses mode 1 like other
    // statement bodies.
    if (clause != null && clause.symKind == 58) {
      handle(clause);
    } else {
      handle(clause, (byte)1);
    }
    ensureNewlines(1);
  }

  /**
   * Print an empty statement.
   * @param s Sym to print
   */
  @Override
  public final void print(EmptyStmt s) {
    handleLabels(s);
    println((short)75);
  }

  /**
   * Print an expression statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ExpressionStmt s) {
    handleExprStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a finally statement.
   * @param s Sym to print
   */
  @Override
  public final void print(FinallyStmt s) {
    if (newlines() == 0) {
      print(' ');
    }
    // Optionally put "finally" on its own line
    boolean newlineFinally = preferences.getBoolean(43);
    if (newlineFinally) {
      ensureNewlines(1);
    }
    handleControlClause(s);
    ensureNewlines(1);
  }

  /**
   * Print a for statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ForStmt s) {

    handleLabels(s);
    print(s.getStatementKeyword());

    if (preferences.getBoolean(68)) {
      print(' ');
    }
    print((short)55);
    
    // Preferences 59 and 60 are changed below to drop spaces around absent for-clauses; the saved
    // values are written back in the finally so the shared preferences survive any exit.
    boolean spaceBeforeSemi = preferences.getBoolean(59);
    boolean spaceAfterSemi = preferences.getBoolean(60);
    try {
      int id = push();
      try {
        markWrapAlignment();
        indent(1);
        // indent(1) with flag_lessindentonce makes wrapped parts of the header hang one level
        // deeper.
        flag_lessindentonce = true;
        switch (s.forType) {
          case 1:
          case 2:
            final LocalVardeclSym vardecl = s.getLocalVardeclSym();
            if (vardecl != null) {
              enter(vardecl);
              handleAnnotations(vardecl);
              handleModifiers(vardecl);
              handle(vardecl.getTypeSym());

              print(' ');

              final Iterator iterator = s.getForVariables().iterator();
              boolean needComma = false;
              while (iterator.hasNext()) {
                // Print comma before next symbol (but not before first
                // symbol)
                if (needComma) {
                  print((short)39);
                }
                handleDeclVariable((VariableSym)iterator.next());
                needComma = true;
              }
              leave(vardecl);
            } else {
              // No declaration: no space before the first semicolon
              preferences.setBoolean(59, false);
            }
            break;
          default:
            // Print out for init syms
            ListExpr initSym = s.getInitializationsSym();
            if (initSym != null) {
              enter(initSym);
              final Iterator iter = s.getForInitializations().iterator();
              boolean needComma = false;
              while (iter.hasNext()) {
                if (needComma) {
                  print((short)39);
                }
                handle((Sym)iter.next());
                needComma = true;
              }
              leave(initSym);
            } else {
              // No initialization: no space before the first semicolon
              preferences.setBoolean(59, false);
            }
            break;
        }
        // Without a declaration, a stray identifier before the first separator is printed here;
        // only the first one found is handled.
        if (s.getLocalVardeclSym() == null) {
          final List children = s.getChildren(458752);
          for (int x = 0; x < children.size(); x++) {
            final Sym child = (Sym)children.get(x);
            // Places us before semicolon
            if (child.symStart >= s.firstSeparatorIndex) {
              break;
            }
            // Include names between ( and first ;
            if (child.isFilter((byte)113)) {
              handle(child);
              break;
            }
          }
        } else {
          // If we had a local vardecl symbol, it's likely we have
          // a name trailing it with no expression symbol, so grab the name
          // if possible
          final Sym afterDeclSym = getSiblingAfterIfLexical(s.getLocalVardeclSym());
          if (afterDeclSym != null) {
            handle(afterDeclSym);
          }
        }
        // forType 2 has a single separator, which is why the name search after the loop starts
        // after firstSeparatorIndex for that type.
        if (s.forType == 2) {
          boolean spaceColonBefore = preferences.getBoolean(63);
          boolean spaceColonAfter = preferences.getBoolean(64);
          if (spaceColonBefore) {
            print(' ');
          }
          print((short)38);
          if (spaceColonAfter) {
            print(' ');
          }
          markWrapBoundary(82);
          handle(s.getCollectionSym());
        } else {
          // Print out conditional
          final Expr conditional = s.getConditionalSym();
          print((short)75);
          // enable spaces after the conditional
          preferences.setBoolean(59, spaceBeforeSemi);
          preferences.setBoolean(60, spaceAfterSemi);
          markWrapBoundary(82);
          handle(conditional);
          
          // Now update
          final ListExpr updateSym = s.getUpdatesSym();
          // With no condition, a lone identifier between the two separators is still printed, and
          // the second semicolon gets no spaces.
          if (conditional == null) {
            // Grab remaining lexicals found between the ; and ;
            final List children = s.getChildren(458752);
            for (int x = 0; x < children.size(); x++) {
              final Sym child = (Sym)children.get(x);
              // Must be a sym between ; and ;
              if (child.symStart <= s.firstSeparatorIndex) {
                continue;
              }
              if (child.symStart >= s.secondSeparatorIndex) {
                break;
              }
              if (child.isFilter((byte)113)) {
                handle(child);
                break;
              }
            }
            // No spaces around the second semicolon without a conditional
            preferences.setBoolean(59, false);
            preferences.setBoolean(60, false);
          } else {
            // The expression symbol will get a huge sym range, so let's see
            // if we have an identifier right after the expression
            final Sym afterConditionalSym = getSiblingAfterIfLexical(conditional);
            if (afterConditionalSym != null) {
              handle(afterConditionalSym);
            }
          }
          print((short)75);
          preferences.setBoolean(59, spaceBeforeSemi);
          preferences.setBoolean(60, spaceAfterSemi);
          markWrapBoundary(82);
          if (updateSym != null) {
            enter(updateSym);
            final Iterator iterator = s.getForUpdates().iterator();
            boolean needComma = false;
            while (iterator.hasNext()) {
              // Print comma before next symbol (but not before first symbol)
              if (needComma) {
                print((short)39);
              }
              handle((Sym)iterator.next());
              needComma = true;
            }
            leave(updateSym);
          } else {
            // No updates, so no space after the second semicolon.
            preferences.setBoolean(60, false);
          }
        }
      } finally {
        pop(id);
      }

      // Include a name found after the last separator, before the )
      final List children = s.getChildren(458752);
      for (int x = 0; x < children.size(); x++) {
        final Sym child = (Sym)children.get(x);
        // Only the first identifier between the last separator and the closing parenthesis is
        // printed.
        if (child.symStart <= (s.forType == 2? s.firstSeparatorIndex : s.secondSeparatorIndex)) {
          continue;
        }
        if (child.symStart >= s.closingParenthesisIndex) {
          break;
        }
        if (child.isFilter((byte)113)) {
          handle(child);
          break;
        }
      }
      print((short)72);
    } finally {
      // re-enable spaces around the ;'s
      preferences.setBoolean(59, spaceBeforeSemi);
      preferences.setBoolean(60, spaceAfterSemi);
    }
    handle(s.getPrimaryClauseSym(), (byte)1);
    ensureNewlines(1);
  }

  /**
   * Print an if statement.
   * @param s Sym to print
   */
  @Override
  public final void print(IfStmt s) {
    handleControlStatement(s);
    handle(s.getElseClauseSym());
    ensureNewlines(1);
  }

  /**
   * Print a return statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ReturnStmt s) {
    handleExprStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a switch statement.
   * @param s Sym to print
   */
  @Override
  public final void print(SwitchStmt s) {
    handleControlStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a synch statement.
   * @param s Sym to print
   */
  @Override
  public final void print(SynchStmt s) {
    handleControlStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a throw statement.
   * @param s Sym to print
   */
  @Override
  public final void print(ThrowStmt s) {
    handleExprStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a try statement.
   * @param s Sym to print
   */
  @Override
  public final void print(TryStmt s) {
    handleLabels(s);

    print(s.getStatementKeyword());

    if (s.hasTryResourcesElements()) {
      if (preferences.getBoolean(68)) {
        print(' ');
      }
      print((short)55);

      int id = push();
      try {
        markWrapAlignment();
        if (s.hasTryResourcesElements()) {
          final Collection things = s.getTryResourcesElements();
          if (!things.isEmpty()) {
            boolean wrap = false;
            final Iterator iterator = things.iterator();
            while (iterator.hasNext()) {
              // After the first resource, the separator is printed and a line break forced, so
              // each further resource starts on its own line instead of at a wrap boundary.
              if (wrap) {
                print((short)75);
                // Put each resource on its own line
                clearWrapBoundaries();
                forceLineWrapping();
              } else {
                wrap = true;
              }
              handle((Sym)iterator.next());
            }
          }
        }
      } finally {
        pop(id);
      }
      print((short)72);
    }

    handle(s.getPrimaryClauseSym(), (byte)1);

    final Iterator things = s.getCatchClauses().iterator();
    while (things.hasNext()) {
      handle((Sym)things.next());
    }
    handle(s.getFinallyClauseSym());
    ensureNewlines(1);
  }

  /**
   * Print a while statement.
   * @param s Sym to print
   */
  @Override
  public final void print(WhileStmt s) {
    handleControlStatement(s);
    ensureNewlines(1);
  }

  /**
   * Print a yield statement.
   * @param s Sym to print
   */
  @Override
  public final void print(YieldStmt s) {
    handleExprStatement(s);
    ensureNewlines(1);
  }

  protected final void handleAnnotations(TreeSym s) {
    final Collection things = s.getSourceAnnotations();
    if (!things.isEmpty()) {
      final Iterator iterator = things.iterator();
      while (iterator.hasNext()) {
        handle((Sym)iterator.next());
      }
    }
  }

  /**
   * Find the modifiers in the source code. This will return a mapping of
   * (source position) -> (Short keyword) to allow modifiers in the source
   * to be accounted for in the same order. Modifiers set on the sym but
   * missing from the source are mapped under Integer.MAX_VALUE.
   *
   * @param s Sym to inspect modifiers for.
   * @return a mapping of positions to keywords that occur inside the sym,
   *  or null if the sym has no source position or there is no token array
   *  to inspect.
   */
  protected final Map<Integer, List<Object>> getModifierMapping(TreeSym s) {
    // The returned map is insertion ordered by token index, each list holding one Short keyword.
    Map<Integer, List<Object>> modifierMapping = null;
    if (s.symStart != -1 && tokenArray != null) {
      modifierMapping = new LinkedHashMap<Integer, List<Object>>();
      char currentModifiers = s.symAccess;
      // No modifiers on the sym, nothing to map
      if (currentModifiers == '\0') {
        // An empty map, not null, so handleMemberHeader still prints javadoc and annotations for a
        // sym with no modifiers.
        return modifierMapping;
      }

      int index = s.symStart;
      int count = s.getChildCount(458752);
      int firstChildAfterModifiers = 0;
      // The modifier scan ends at the first child of kind 20, 27 or 2; when there is none it runs
      // to symEnd, and it never passes tokenCount.
      for (; firstChildAfterModifiers < count; firstChildAfterModifiers++) {
        Sym child = s.getNthChild(firstChildAfterModifiers);
        if (child == null) {
          break;
        }
        int kind = child.getSymbolKind();
        if (kind == 20 ||
            kind == 27 ||
            kind == 2) {
          break;
        }
      }
      int limit = -1;
      if (firstChildAfterModifiers < count) {
        Sym child = s.getNthChild(firstChildAfterModifiers);
        if (child != null) {
          limit = child.symStart;
        }
      }
      if (limit < 0) {
        limit = s.symEnd + 1;
      }
      if (limit > tokenArray.tokenCount) {
        limit = tokenArray.tokenCount;
      }
      short token;
      int modifier;
      // Each modifier bit is cleared once matched, so a keyword repeated in the source is recorded
      // only at its first position and bits never found remain for the Integer.MAX_VALUE entry.
      for (int i = index; i < limit; i++) {
        token = tokenArray.tokenValues[i];
        modifier = LexerUtilities.keywordToModifier(token);
        // If this is a modifier that is set on the sym, record it
        if (modifier != 0 && (currentModifiers & modifier) != 0) {
          // Remove the mod from currentMods, it is accounted for by the
          // source position
          currentModifiers &= ~modifier;

          // And finally, put the modifier into the mapping at it's exact
          // position in the source code.
          List<Object> list = new ArrayList<Object>();
          list.add(Short.valueOf(token));
          modifierMapping.put(i, list);
        }
      }
      // Any modifiers that exist on the sym but not in the source code, that
      // should be printed out right now
      short[] newModifierKeywords = modifiersToKeywords(currentModifiers, s);
      if (newModifierKeywords.length > 0) {
        List<Object> list = new ArrayList<Object>();
        for (short modifierKeyword : newModifierKeywords) {
          list.add(Short.valueOf(modifierKeyword));
        }

        modifierMapping.put(Integer.MAX_VALUE, list);
      }
    }
    return modifierMapping;
  }

  /**
   * Return the list of keywords that can be attached to a TreeSym
   * for the given modifiers.
   *
   * @param modifiers Access bits to convert.
   * @param s Sym the access bits belong to.
   * @return the keywords for the access bits.
   */
  private final short[] modifiersToKeywords(char modifiers, Sym s) {
    // Some bits apply only to certain sym kinds: 0x400 is skipped on interfaces, 0x200 needs kind
    // 19, 0x20 is skipped for kind 3, and 0x80 and 0x40 need kind 9 or 10. The list order is the
    // canonical order ranked by keywordToOrderNumber.
    List<Short> list = new ArrayList<Short>();
    if ((modifiers & 1) != 0) {
      list.add(Short.valueOf((short)128));
    }
    if ((modifiers & 4) != 0) {
      list.add(Short.valueOf((short)127));
    }
    if ((modifiers & 2) != 0) {
      list.add(Short.valueOf((short)126));
    }
    if (!(s.symKind == 3 &&
        ((SourceClass)s).isInterface()) &&
        (modifiers & 0x400) != 0) {
      list.add(Short.valueOf((short)96));
    }
    if (s.symKind == 19 && (modifiers & 0x200) != 0) {
      list.add(Short.valueOf((short)106));
    }
    if ((modifiers & 8) != 0) {
      list.add(Short.valueOf((short)131));
    }
    if ((modifiers & 0x10) != 0) {
      list.add(Short.valueOf((short)111));
    }
    if (s.symKind != 3 &&
        (modifiers & 0x20) != 0) {
      list.add(Short.valueOf((short)135));
    }
    if (s.symKind == 9 || s.symKind == 10) {
      if ((modifiers & 0x80) != 0) {
        list.add(Short.valueOf((short)139));
      }
      if ((modifiers & 0x40) != 0) {
        list.add(Short.valueOf((short)142));
      }
    }
    if ((modifiers & 0x100) != 0) {
      list.add(Short.valueOf((short)123));
    }
    if ((modifiers & 0x800) != 0) {
      list.add(Short.valueOf((short)132));
    }
    short[] keywords = new short[list.size()];
    int count = 0;
    for (Short keyword : list) {
      keywords[count++] = keyword;
    }
    return keywords;
  }

  /**
   * Given a symbol's modifiers and the symbol itself, convert the symbol's
   * access bits into keywords and print them out.
   *
   * @param modifiers Access bits to print.
   * @param s Sym that the access bits apply to that we are printing
   * out modifiers for.
   */
  private final void printModifiers(char modifiers, Sym s) {
    short[] keywords = modifiersToKeywords(modifiers, s);
    for (short keyword : keywords) {
      print(keyword, ' ');
    }
  }

  /**
   * Print out the modifiers for a given TreeSym, taken from the source
   * tokens when available, otherwise from the access bits.
   *
   * @param s Sym to search for modifiers on.
   */
  protected final void handleModifiers(TreeSym s) {
    // Unlike getModifierMapping, this prints every modifier keyword found in the token range,
    // whether or not its bit is set on the sym.
    if (s.symStart != -1 && tokenArray != null) {
      // No modifiers on the sym, nothing to print
      if (s.getModifiers() == 0) {
        return;
      }

      int index = s.symStart;
      int count = s.getChildCount(458752);
      int firstChild = 0;
      // Ignore javadoc if it exists
      Sym firstSym = s.getNthChild(0);
      // A leading kind 89 child is passed over so it does not end the modifier range early.
      if (firstSym != null && firstSym.symKind == 89) {
        firstChild++;
      }

      for (; firstChild < count; firstChild++) {
        Sym child = s.getNthChild(firstChild);
        if (child == null) {
          break;
        }
        int kind = child.getSymbolKind();
        if (kind == 20 ||
            kind == 27 ||
            kind == 2) {
          break;
        }
      }
      int limit = -1;
      if (firstChild < count) {
        Sym child = s.getNthChild(firstChild);
        if (child != null) {
          limit = child.symStart;
        }
      }
      if (limit < 0) {
        limit = s.symEnd + 1;
      }
      if (limit > tokenArray.tokenCount) {
        limit = tokenArray.tokenCount;
      }
      short token;
      int acc;
      for (int i = index; i < limit; i++) {
        token = tokenArray.tokenValues[i];
        acc = LexerUtilities.keywordToModifier(token);
        if (acc != 0) {
          print(token, ' ');
        }
      }
    }
    else {
      // No source tokens, print modifiers from the access bits
      printModifiers(s.symAccess, s);
    }
  }

  private void handleDeclVariable(VariableSym sym) {
    // push/pop undoes the indent(1) below after the initializer.
    int id = push();
    try {
      enter(sym);

      final Sym nameSym = sym.getNameSym();
      handle(nameSym);

      List<List<SourceAnnotation>> arrayDimensionsTypeAnnotations =
        sym.getExtraArrayDimensionsTypeAnnotations();

      assert arrayDimensionsTypeAnnotations == null ||
        arrayDimensionsTypeAnnotations.size()==sym.varXDimension;
      for (int i = 0; i < sym.varXDimension; i++) {
        if (arrayDimensionsTypeAnnotations != null) {
          for (SourceAnnotation annotation : arrayDimensionsTypeAnnotations.get(i)) {
            print(' ');
            handle((AnnotateSym)annotation);
            print(' ');
          }
        }
        print((short)50);
        print((short)71);
      }
      final Expr e = sym.getExpressionSym();
      if (e != null) {
        // An identifier sitting directly after the name is printed before the '='.
        final Sym afterName = getSiblingAfterIfLexical(nameSym);
        if (afterName != null) {
          handle(afterName);
        }
        handleInfixOperator((short)33);
        // Kind 71 initializers are not indented; every other kind hangs one level deeper when
        // wrapped.
        if (e.symKind != 71) {
          // Hang the expression at the equals position on the next line
          indent(1);
        }
        // Anonymous class instance creation expressions with a non-empty
        // body use their own wrap boundary.
        int wrapBoundary = 83;
        if (e.symKind == 75) {
          ClassCreatorExpr expr = (ClassCreatorExpr)e;
          ClassSym classSym = expr.getClassSym();
          if (classSym != null && classSym.isAnonymousClass()) {
            ClassBodySym bodySym = classSym.getBodySym();
            if (bodySym == null || bodySym.getChildCount(458752) > 0) {
              wrapBoundary = 87;
            }
          }
        }
        markWrapBoundary(wrapBoundary);
        handle(e);
      }
      leave(sym);
    } finally {
      pop(id);
    }
  }

  private void handleLabels(TreeSym s) {
    final Collection<Sym> labels =
      s.getChildrenList(16);
    if (labels.isEmpty()) {
      return;
    }

    for (Sym label : labels) {
      handle(label);
      // Trailing whitespace is printed after each label before the forced newline.
      printImmediatelyTrailingWhitespace(label);
    }
    // Labels get printed out on their own line so force the newline
    ensureNewlines(1);
  }

  private void handleExprStatement(Stmt s) {
    handleLabels(s);

    // indent(1) with flag_lessindentonce indents wrapped continuation lines only.
    indent(1);
    flag_lessindentonce = true;
    final Expr e = s.getExpressionSym();
    if (s.getStatementToken() != 0) {
      print(s.getStatementKeyword());
      if (e != null) {
        print(' ');
        // When a keyword precedes the expression, the extra indent is dropped and wraps align to
        // the expression start after the keyword.
        indent(-1);
        markWrapAlignment();
      }
    }
    handle(e);
    // EOL Comments could get caught here in case the expression symbol doesn't
    // detect it (e.g. y =\n x; // comment)
    handle(getLastComment(s, true));
    println((short)75);
  }

  private void handleNameStatement(Stmt s) {
    handleLabels(s);

    indent(1);
    flag_lessindentonce = true;
    print(s.getStatementKeyword());
    final NameSym nameSym = s.getNameSym();
    if (nameSym != null) {
      print(' ');
      handle(nameSym);
    }
    println((short)75);
  }

  private void handleControlStatement(Stmt s) {
    boolean space =
      preferences.getBoolean(68);
    handleLabels(s);

    // Comments attached to the expression are printed before the keyword so they do not land
    // inside the parentheses.
    handleComment(s.getExpressionSym());

    print(s.getStatementKeyword());

    if (space) {
      print(' ');
    }
    handle(s.getExpressionSym(), (byte)3);
    handle(s.getPrimaryClauseSym(), (byte)1);
  }

  private void handleControlClause(Stmt s) {
    handleLabels(s);

    print(s.getStatementKeyword());
    handle(s.getPrimaryClauseSym(), (byte)1);
  }
}
