/*
 * Prints the declaration-level parts of a parsed Java file back as text: the root's package,
 * import and class children, then classes, records, methods, fields, enum constants, initializers
 * and their clauses, and module declarations with their directives. Each print overload emits
 * tokens and dispatches nested symbols through handle, and blank lines come from numbered
 * preference values passed to ensureNewlines. Clause printers such as superclass, interfaces and
 * throws call indent(1) without undoing it, because the caller wraps them in a push/pop pair that
 * restores the level. Class and module bodies set flag_firstchild only while their first member is
 * handled, so member printers skip the leading separation they would otherwise force.
 */
package oracle.javatools.parser.java.v2.internal.format;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.symbol.AnnotateSym;
import oracle.javatools.parser.java.v2.internal.symbol.BlockSym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassBodySym;
import oracle.javatools.parser.java.v2.internal.symbol.ClassSym;
import oracle.javatools.parser.java.v2.internal.symbol.EnumConstantSym;
import oracle.javatools.parser.java.v2.internal.symbol.FieldDeclSym;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.FormalsSym;
import oracle.javatools.parser.java.v2.internal.symbol.ImportSym;
import oracle.javatools.parser.java.v2.internal.symbol.InitializerSym;
import oracle.javatools.parser.java.v2.internal.symbol.InterfacesSym;
import oracle.javatools.parser.java.v2.internal.symbol.MemberSym;
import oracle.javatools.parser.java.v2.internal.symbol.MethodSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModifierSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleBodySym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleExportsSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleOpensSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleProvidesSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleRequiresSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleSym;
import oracle.javatools.parser.java.v2.internal.symbol.ModuleUsesSym;
import oracle.javatools.parser.java.v2.internal.symbol.NameSym;
import oracle.javatools.parser.java.v2.internal.symbol.PackageSym;
import oracle.javatools.parser.java.v2.internal.symbol.PermitsSym;
import oracle.javatools.parser.java.v2.internal.symbol.RecordComponentSym;
import oracle.javatools.parser.java.v2.internal.symbol.RecordHeaderSym;
import oracle.javatools.parser.java.v2.internal.symbol.RootSym;
import oracle.javatools.parser.java.v2.internal.symbol.SuperclassSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.ThrowsClauseSym;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeParameterSym;
import oracle.javatools.parser.java.v2.internal.symbol.TypeSym;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocCommentSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.internal.symbol.expr.ListExpr;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceModifier;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVariable;

/**
 * Printing methods for compilation units, type and member declarations,
 * and module declarations.
 * 
 * @see FormatLayer5j
 */
abstract class FormatLayer5 extends FormatLayer5j
{

  // Set while the first child of a body is printed, so no leading blank lines are forced
  protected boolean flag_firstchild=false;

  /**
   * Clearing the flag after the superclass init means each run starts with it false, even if an
   * earlier run left it set by throwing while its first body member was handled.
   */
  @Override
  public void init(Sym sym)
  {
    super.init(sym);
    flag_firstchild=false;
  }

  /**
   * A <code>FileSym</code> cannot be printed directly.
   */
  public final void print(FileSym fsym)
  {
    unsupported("Cannot print a FileSym directly");
  }

  /**
   * Prints a <code>RootSym</code>.
   */
  public final void print(RootSym root)
  {
    // The import grouping preferences are read once per root, so every import pair in this file is
    // judged by the same rule.
    boolean group_imports = preferences.getBoolean(103);
    final int imports_group_style = preferences.getInt(104);
    String last_import = null;
    boolean saw_class = false;
    boolean saw_nonclass = false;

    // Children come from getChildren with mask 458752, and each one is cast to Sym before its kind
    // is tested.
    List<SourceElement> trees = root.getChildren(458752);

    for (SourceElement temp : trees)
    {
      Sym sym = (Sym) temp;

      int kind = sym.symKind;
      // last_import is non-null only when the previous child was an import with a name, so this
      // marks the child that follows such an import.
      boolean is_import = (last_import != null);

      // On leaving a run of imports for any other kind, preference 11 plus one newlines are
      // requested; a value of 1 asks for two line ends.
      if (is_import && (kind != 14))
      {
        int imports_after = preferences.getInt(11);

        if (imports_after > 0)
          ensureNewlines(imports_after + 1);
      }

      String this_import = null;

      switch (kind)
      {
        case 14:
          ImportSym imp = (ImportSym) sym;

          this_import = imp.getName();

          // check if we need a blank line

          int nlines = newlines();

          if (group_imports && (nlines < 2)
            && is_import && (this_import.length() > 0))
          {
            boolean blankline = true;

            // With style 0 every pair of imports is separated; with a positive style no blank line
            // is added when both share a package or at least style leading segments. For
            // java.util.List then java.io.File the packages differ and the shared depth is 1, so
            // style 1 adds nothing and style 2 adds a blank line.
            if (imports_group_style > 0)
            {
              boolean same_package = samePackage(last_import, this_import);

              if (same_package)
                blankline = false;
              else
              {
                int depth = getSharedDotDepth(last_import, this_import);

                if (depth >= imports_group_style)
                  blankline = false;
              }
            }

            if (blankline)
              ensureNewlines(2);
          }

          handle(sym);
          // Marking imports and kind 21 children as non-class makes the next class child receive
          // the preference 12 gap.
          saw_nonclass = true;
          break;

        case 21:
          handle(sym);

          int packageAfters=preferences.getInt(10);
          if(packageAfters > 0)
          {
            ensureNewlines(packageAfters+1);
          }
          saw_nonclass = true;
          break;

        case 3:
          // check if we need a blank line
          if (!saw_class && saw_nonclass)
          {
            int classAfters=preferences.getInt(12);
            if(classAfters > 0)
            {
              ensureNewlines(classAfters+1);
            }
            saw_class = true;
          }

          handle(sym);
          break;

        default:
          handle(sym);
      }

      // Non-import children leave this_import null, which ends the import run for the next
      // iteration.
      last_import = this_import;
    }
  }

  /**
   * Prints a <code>PackageSym</code>.
   */
  public final void print(PackageSym pkg)
  {
    handleJavadoc(pkg);

    NameSym name = pkg.getNameSym();
    // Without a name symbol only the javadoc is printed; the name's comment comes before the
    // annotations so it stays ahead of the keyword token 125.
    if (name != null)
    {
      handleComment(name);
      handleAnnotations(pkg);
      print((short) 125, ' ');
      handle(name);
      println((short) 75);
    }
  }

  /**
   * Prints a <code>ImportSym</code>.
   */
  public final void print(ImportSym imp)
  {
    NameSym name = imp.getNameSym();
    if (name != null)
    {
      print((short) 118, ' ');
      // Static imports add token 131 between token 118 and the name.
      if (imp.isStatic())
        print((short) 131, ' ');
      handle(name);
      println((short) 75);
    }
  }

  /**
   * Prints a <code>ClassSym</code>.
   */
  public final void print(ClassSym csym)
  {
    boolean check_blankline = false;

    // The blank-line gap before a class is forced only when it is not the first member and its
    // parent is of kind 4, using preference 20 plus one newlines.
    if (!flag_firstchild)
    {
      Sym pars = csym.getParentSym();
      check_blankline = ((pars != null) && (pars.symKind == 4));
    }

    if (check_blankline)
      ensureNewlines(preferences.getInt(20) + 1);


    // When handleMemberHeader returns true, the javadoc, annotations and modifiers are not printed
    // here, and the name symbol is neither entered nor left.
    boolean header = handleMemberHeader(csym, check_blankline);
    if (header == false)
    {
      handleJavadoc(csym, check_blankline);
      handleAnnotations(csym);
    }

    NameSym nsym = csym.getNameSym();

    if (nsym != null)
    {
      // push returns a marker that pop restores in the finally block; leave is guarded like enter,
      // so the two stay paired even when printing the modifiers throws.
      final int markers = push();

      try
      {
        if (header == false)
        {
          enter(nsym);

          handleModifiers(csym);
        }

        print(csym.getClassKind().keyword());
        print(' ');
      }
      finally
      {
        if (header == false)
          leave(nsym);
        pop(markers);
      }
    }
    else
    {
      if (header == false)
        handleModifiers(csym);

      print(csym.getClassKind().keyword());
      print(' ');
    }

    handle(csym.getNameSym());
    handleTypeParameters(csym);

    // The record header, superclass, interfaces and permits clauses share one extra indent level,
    // and pop removes it before the body is printed. Permits are printed only for sealed classes.
    final int markers = push();

    try
    {
      indent(1);

      if( csym.isRecord())
      {
      handle(csym.getRecordHeader());
      }
      handle(csym.getSuperclassSym());
      handle(csym.getInterfacesSym());
      if(csym.isSealed())
      {
        handle(csym.getPermitsSym());
      }

    }
    finally
    {
      pop(markers);
    }

    ClassBodySym body=csym.getBodySym();
    handle(body);
  }

  /**
   * Prints a <code>MethodSym</code>.
   */
  public final void print(MethodSym method)
  {
    // Passing !flag_firstchild means the first member of a body gets no javadoc separation.
    if (handleMemberHeader(method, !flag_firstchild) == false)
    {
      handleJavadoc(method, !flag_firstchild);
      handleAnnotations(method);
      handleModifiers(method);
    }

    boolean is_constructor = method.isConstructor();
    TypeSym rtype = method.getTypeSym();
    NameSym name = method.getNameSym();

    handleTypeParameters(method);

    // Constructors print no return type, so only the type parameters precede the name.
    if (!is_constructor)
    {
      handle(rtype);
      print(' ');
    }

    handle(name);

    // Preference 67 puts a space between the method name and its parameter list.
    if(preferences.getBoolean(67))
    {
      print(' ');
    }

    handle(method.getFormalsSym());

    // Extra array dimensions after the parameter list are printed only when a return type exists;
    // each one prints its annotations, each padded with spaces, then tokens 50 and 71. The assert
    // requires one annotation list per dimension, which keeps dims.get(i) within the list.
    if (rtype != null)
    {
      List<List<SourceAnnotation>> dims = method.getExtraArrayDimensionsTypeAnnotations();

      assert dims == null || dims.size() == method.methodXDimension;

      for (int i = 0; i < method.methodXDimension; i++) {
        // Java 8 annotations
        if (dims != null)
          for (SourceAnnotation ann : dims.get(i)) {
            print(' ');
            handle((AnnotateSym) ann);
            print(' ');
          }

        print((short) 50);
        print((short) 71);
      }
    }

    // The throws clause prints one level deeper; print(ThrowsClauseSym) calls indent(1) itself,
    // and pop here undoes both levels.
    final int markers = push();

    try
    {
      indent(1);
      handle(method.getThrowsSym());
    }
    finally
    {
      pop(markers);
    }

    BlockSym block = method.getBlockSym();
    if (block != null)
    {
      // A line break before the block is controlled by preference 33, except when preference 110
      // is set and the block has no children; for example an empty block with 110 on stays on the
      // signature line.
      if( (preferences.getBoolean(110) && (block.getChildCount(458752)==0)) == false )
      {
        if (preferences.getBoolean(33))
          ensureNewlines(1);
      }
      handle(block);

      // Symbol flag -128 adds a token 75 right after the block.
      if (method.testSymFlag((byte) -128))
        print((short) 75);

      ensureNewlines(1);
    }
    else
    {
      // With no block, an optional expression is printed after token 106, and token 75 plus a line
      // end closes the declaration in both cases.
      Expr expr = method.getExpressionSym();
      if (expr != null)
      {
        print(' ');
        print((short) 106, ' ');
        handle(expr);
      }

      println((short) 75);
    }
  }

  /**
   * Prints a <code>FieldDeclSym</code>.
   */
  public final void print(FieldDeclSym fvds)
  {
    // Fields that are not the first member get preference 18 plus one newlines before the
    // declaration.
    if (!flag_firstchild)
      ensureNewlines(preferences.getInt(18) + 1);

    printVardeclSym(fvds, !flag_firstchild);
  }

  /**
   * Prints a <code>EnumConstantSym</code>.
   */
  public final void print(EnumConstantSym cons)
  {
    // Enum constants use the same preference 18 gap as fields, and no gap when first in the body.
    if (!flag_firstchild)
      ensureNewlines(preferences.getInt(18) + 1);

    if (handleMemberHeader(cons, !flag_firstchild) == false)
    {
      handleJavadoc(cons, !flag_firstchild);
      handleAnnotations(cons);
      handleModifiers(cons);
    }

    handle(cons.getNameSym());

    ListExpr args = cons.getArgumentsSym();
    if (args != null)
      handleArguments(args);

    // An anonymous body, when present, is printed between enter and leave on the class symbol;
    // only its body is printed, with no class header.
    ClassSym cls = (ClassSym) cons.getAnonymousClass();
    if (cls != null)
    {
      enter(cls);
      handle(cls.getBodySym());
      leave(cls);
    }
  }

  /**
   * Prints a <code>InitializerSym</code>.
   */
  public final void print(InitializerSym init)
  {
    // false disables the javadoc blank-line check, so initializers never get the preference 17
    // gap.
    if (!handleMemberHeader(init, false))
    {
      handleJavadoc(init);
      handleModifiers(init);
    }

    if (preferences.getBoolean(56))
      ensureNewlines(1);
    // The cast picks the TreeSym overload at compile time, so this prints the tree contents
    // instead of calling this method again.
    print((TreeSym)init);
    if (init.testSymFlag((byte) -128))
      print((short) 75);
  }

  /**
   * Prints a <code>SuperclassSym</code>.
   */
  public final void print(SuperclassSym sc)
  {
    TypeSym type = sc.getTypeSym();

    if (type != null)
    {
      // Preference 37 moves the clause to a new line after the space; the indent added here is
      // undone by the caller's pop.
      print(' ');

      if (preferences.getBoolean(37))
        println();

      print((short) 110, ' ');
      indent(1);
      handle(type);
    }
  }

  /**
   * Prints a <code>InterfacesSym</code>.
   */
  public final void print(InterfacesSym interfaces)
  {
    List<SourceTypeReference> types = interfaces.getSourceInterfaces();
    int size = types.size();

    // An empty interface list prints nothing, not even the leading space.
    if (size == 0)
      return;

    Sym parent = interfaces.getParentSym();

    // An interface parent uses token 110 and preference 37, like the superclass clause; any other
    // parent uses token 117 and preference 38.
    boolean is_interface = ((parent != null) && (parent.symKind == 3)
      && ((ClassSym)parent).isInterface());

    print(' ');

    if (is_interface)
    {
      if (preferences.getBoolean(37))
        println();

      print((short) 110, ' ');
    }
    else
    {
      if (preferences.getBoolean(38))
        println();

      print((short) 117, ' ');
    }

    indent(1);
    markWrapAlignment();

    int count = 0;

    for (SourceTypeReference temp : types)
    {
      Sym type = (Sym) temp;

      // count++ > 0 puts a separator only between types; two interfaces get one token 39, with a
      // wrap boundary of kind 78 for an interface parent and 98 otherwise.
      if ((count++) > 0)
      {
        print((short) 39);
        markWrapBoundary(is_interface ? 78 : 98);
      }

      handle(type);
    }
  }

  /**
   * Prints the permitted types after the literal " permits ", with token 39 and wrap boundary 102
   * between types; an empty list prints nothing.
   */
  public final void print(PermitsSym permits)
  {

    List<SourceTypeReference> types = permits.getSourcePermittedTypes();


   int size = types.size();

    if (size == 0)
      return;

    print(" permits ");

    indent(1);
    markWrapAlignment();

    int count = 0;

    for (SourceTypeReference temp : types)
    {
      Sym type = (Sym) temp;

      if ((count++) > 0)
      {
        print((short) 39);
        markWrapBoundary(102);
      }

      handle(type);
    }
  }

  /**
   * Prints a <code>ClassBodySym</code>.
   */
  public final void print(ClassBodySym body)
  {
    // A null owning class makes both anon_class and enum_class false, so the body is printed as a
    // plain class body.
    ClassSym cls=body.getOwningClassSym();

    final boolean anon_class = ((cls!=null) && cls.isAnonymousClass());
    final boolean enum_class = ((cls!=null) && cls.isEnum());

    List<SourceElement> members = body.getChildren(458752);
    int kids = members.size();
    // match is true for an empty body with preference 110 set; tokens 49 and 70 are then printed
    // with no newlines between them.
    final boolean match=(kids==0 && preferences.getBoolean(110));
    int old_indent= -1;
    if(match)
    {
        //no newlines
    }
    else if (anon_class)
    {
      // For an anonymous class, pending line wrapping is performed first so getLastIndent reflects
      // the wrapped line; preference 111 later drops the indent back to that value.
      emitter.performLineWrapping();
      old_indent = emitter.getLastIndent();
    }

    boolean newline_before_brace=false;

    // Brace placement follows preference 54 for anonymous classes and 31 otherwise; it is forced
    // off for a matched empty body.
    if( match )
       newline_before_brace=false;
    else if(anon_class)
    {
      newline_before_brace=preferences.getBoolean(54);
    }
    else
      newline_before_brace=preferences.getBoolean(31);


    // With the brace on the same line it is printed before the forced newline; otherwise the
    // newline is flushed first and the brace follows it.
    if (!newline_before_brace)
    {
      print((short) 49);      
    }

    if (!match)
    {
      ensureNewlines(1);
      flushNewLines();
    }

    if( (!match) && anon_class && preferences.getBoolean(111))
    {
      // Each indent(-1) drops one level until the recorded indent is reached; from level 4 with
      // old_indent 2 this runs twice.
      while (getIndent() > old_indent)
        indent(-1);
    }

    if( newline_before_brace )
      print((short) 49);

    if (kids == 0)
    {
      if (!match)
      {
        int lines=0;

        // An empty unmatched body gets preference 28 plus one newlines for anonymous classes and
        // preference 26 plus one otherwise.
        if( anon_class )
          lines=preferences.getInt(28);
        else
          lines=preferences.getInt(26);

        ensureNewlines(lines+1);
      }
    }
    else
    {
      int place = push();
      try
      {
        // Preference 3 indents the members, and preference 13 plus one newlines separate the first
        // member from the brace.
        if( preferences.getBoolean(3))
          indent(1);

        ensureNewlines(preferences.getInt(13) + 1);

        Sym first = (Sym) members.get(0);
        // The flag is true only while the first member is handled; field, method, constant and
        // class printers read it to skip their leading gap.
        flag_firstchild = true;
        handle(first);
        flag_firstchild = false;
        // Non-enum bodies start with printed_semicolon true, so the enum terminator logic below
        // never fires for them.
        boolean printed_semicolon = !enum_class;

        if (first.symKind == 7)
        {
          // Another kind 7 child from index 1 on gets token 39 and a line end; after the last one
          // printAfterEnumConstants decides what follows.
          int next_enum = body.indexOf((byte) 7, 1);

          if (next_enum != -1)
            println((short) 39);
          else
          {
            printed_semicolon = printAfterEnumConstants(cls, printed_semicolon);
          }
        }

        Sym last = first;

        for (int i = 1; i < kids; i++)
        {
          Sym child = (Sym) members.get(i);

          int newlines = 0;

          // In an enum, the first non-lexical member that is not kind 7 is preceded by token 75
          // and a line end, unless that token was already printed.
          if (enum_class && (child.symKind != 7)
            && !printed_semicolon && !symKindIsLexical(child.symKind))
          {
            println((short) 75);
            printed_semicolon = true;
          }

          // After a non-lexical member, preference 19 is applied by scanning forward: nulls and
          // kind 95 are skipped and kind 96 counts as an existing blank line. Reaching kind 6 or
          // 19 requests preference 19 plus one minus that count; with preference 19 at 1 and one
          // kind 96 before a kind 6 member, ensureNewlines(1) is called. Any other kind stops the
          // scan with no gap.
          if (!symKindIsLexical(last.symKind))
          {
            newlines = preferences.getInt(19);

            if (newlines > 0)
            {
              int blanklines = 0;

              for (int j = i; j < kids; j++)
              {
                Sym sym = (Sym) members.get(j);
                if (sym == null)
                  ;
                else if ((sym.symKind == 6) || (sym.symKind == 19))
                {
                  ensureNewlines(newlines + 1 - blanklines);
                  break;
                }
                else if (sym.symKind == 95)
                  ;
                else if (sym.symKind == 96)
                  blanklines++;
                else
                  break;
              }
            }
          }

          last = child;
          handle(child);

          if (child.symKind == 7)
          {
            // Each kind 7 member is followed by token 39 while another kind 7 child follows it;
            // after the last one printAfterEnumConstants runs.
            int next_enum = body.indexOf((byte) 7, i + 1);

            if (next_enum != -1)
              println((short) 39);
            else
            {
              printed_semicolon = printAfterEnumConstants(cls, printed_semicolon);
            }
          }
        }

        // Preference 15 plus one newlines separate the last member from the closing brace.
        ensureNewlines(preferences.getInt(15)+1);
      }
      finally
      {
        pop(place);
      }
    }

    print((short) 70);


    // Class flag 64 adds token 75 after the closing token 70, and only non-anonymous bodies force
    // a line end after it.
    if ((cls != null) && (cls.testSymFlag((byte) 64)))
      print((short) 75);

    if (!anon_class)
      ensureNewlines(1);
  }

  /**
   * Prints a <code>RecordHeaderSym</code>.
   */
  public final void print(RecordHeaderSym rh)
  {
    // Print the opening parenthesis
    print((short) 55);
    // Record components are printed between tokens 55 and 72, one indent level deeper, separated
    // by token 39 with wrap boundary 80. Trailing whitespace is printed right after each
    // component, and the last comment is handled after pop so it uses the outer indent.
    int kids;

    // Indent arguments
    final int place = push();

    try
    {
      indent(1);

      List<RecordComponentSym> components = rh.getComponents();
      kids = components.size();

      if (kids > 0)
      {
        markWrapAlignment();

        boolean seen_arg = false;

        for (RecordComponentSym cl : components)
        {

            if (seen_arg)
            {
              print((short) 39);
              markWrapBoundary(80);
            }

            handle(cl);
            printImmediatelyTrailingWhitespace(cl);
            seen_arg = true;

        }

      }

    }
    finally
    {
      pop(place);
    }

    // Handle the trailing comment, which are after the closing parenthesis
    handle(getLastComment(rh, Boolean.TRUE));

    // Print the closing parenthesis
    print((short) 72);
  }

  /**
   * Prints a <code>RecordComponentSym</code>.
   */
  public final void print(RecordComponentSym mds)
  {
    // false disables the member header's blank-line check; annotations are printed only when
    // handleMemberHeader returns false.
    if (!handleMemberHeader(mds, false))
    {
      handleAnnotations(mds);
    }

    TypeSym type = mds.getTypeSym();
    // Bit 0x1000 is cleared on the type while it is handled so it is printed like a written type,
    // and the finally block restores the bit even if printing throws; a null type skips both
    // steps.
    boolean synthetic = (type != null) && type.isSynthetic();
    // clear the synthetic flag while the type is printed, then restore it
      if( synthetic )
      {
        type.symAccess&=~0x1000;
      }
      try
      {

      handle(type);
      }
      finally
      {
      if( synthetic )
      {

          type.symAccess|=0x1000;

      }
      }

    print(' ');
    handle(mds.getNameSym());

  }


  /**
   * Prints what follows the last enum constant, depending on the flags of
   * the enum, and returns whether the terminating semicolon has been printed.
   */
  private boolean printAfterEnumConstants(ClassSym enumSym, boolean printedSemicolon)
  {

    // A null enum symbol leaves the semicolon state unchanged.
    if( enumSym==null )
    {

        return printedSemicolon;
    }


    // Flags 16 and 32 together print token 39 then token 75 with a line end; 16 alone prints token
    // 39 with a line end; 32 alone prints token 75 with a line end. Only the branches that print
    // token 75 set the result true, and with neither flag nothing is printed.
    if( enumSym.testSymFlag((byte) 16) && enumSym.testSymFlag((byte) 32))
    {
      print((short) 39);
      println((short) 75);
      printedSemicolon = true;
    }
    else if( enumSym.testSymFlag((byte) 16) )
    {
      println((short) 39);
    }
    else if( enumSym.testSymFlag((byte) 32))
    {
      println((short) 75);
      printedSemicolon = true;
    }
    return printedSemicolon;
  }

  /**
   * Prints a <code>FormalsSym</code>.
   */
  public final void print(FormalsSym formals)
  {
    // Print the opening parenthesis
    print((short) 55);
    // Parameters are printed like record components: tokens 55 and 72 around them, token 39 with
    // wrap boundary 80 between them, and the trailing comment handled after the indent is popped.
    int kids;

    // Indent arguments
    final int place = push();

    try
    {
      indent(1);

      Collection<SourceVariable> params = formals.getSourceParameters();
      kids = params.size();

      if (kids > 0)
      {
        markWrapAlignment();

        boolean seen_arg = false;

        for (SourceVariable temp : params)
        {
          Sym var = (Sym) temp;

          if (seen_arg)
          {
            print((short) 39);
            markWrapBoundary(80);
          }

          handle(var);
          printImmediatelyTrailingWhitespace(var);
          seen_arg = true;
        }

      }

    }
    finally
    {
      pop(place);
    }

    // Handle the trailing comment, which are after the closing parenthesis
    handle(getLastComment(formals, Boolean.TRUE));

    // Print the closing parenthesis
    print((short) 72);
  }

  /**
   * Prints a <code>ThrowsClauseSym</code>.
   */
  public final void print(ThrowsClauseSym throwsClause)
  {
    Collection<SourceTypeReference> exceptions =
      throwsClause.getSourceExceptions();
    // An empty throws clause prints nothing; otherwise preference 39 chooses a line break or a
    // space before token 138. The indent added here is undone by the method printer's pop.
    if (!exceptions.isEmpty())
    {
      if (preferences.getBoolean(39))
        println();
      else
        print(' ');

      print((short) 138, ' ');
      indent(1);
      markWrapAlignment();

      boolean comma_needed = false;
      for (SourceTypeReference exception : exceptions)
      {
        Sym except = (Sym)exception;
        if (comma_needed)
        {
          print((short) 39);
          markWrapBoundary(79);
        }

        handle(except);
        comma_needed = true;
      }
    }
  }

  /**
   * Prints a <code>TypeParameterSym</code>.
   */
  public final void print(TypeParameterSym tpsym)
  {
    // Annotations on a type parameter are printed only when the symbol reports JDK 8 or later.
    if( tpsym.getJdkVersion().isGreaterThanOrEqualTo8()) {
      List<SourceAnnotation> anns = tpsym.getSourceAnnotations();
      for(SourceAnnotation ann: anns)
      {
    	  handle((Sym) ann);
      }
    }

    handle(tpsym.getNameSym());

    Collection<SourceTypeReference> bounds = tpsym.getSourceBounds();
    // Bounds are introduced by token 110, and each bound after the first is preceded by token 34
    // with a space on each side.
    if (!bounds.isEmpty())
    {
      print(' ');
      print((short) 110, ' ');

      boolean ampersand_needed = false;
      for (SourceTypeReference temp : bounds)
      {
        Sym bound = (Sym) temp;

        if (ampersand_needed)
        {
          print(' ');
          print((short) 34, ' ');
        }

        handle(bound);
        ampersand_needed = true;
      }
    }
  }

  /**
   * Modifiers are printed from the symbol's own text.
   */
  public void print(ModifierSym sym)
  {
    print(sym.getText());
  }

  /**
   * A child of kind 43 is printed as a modifier before the literal "module ", followed by the name
   * and the module body.
   */
  public void print( ModuleSym sym ) {
    handleJavadoc(sym, false);
    handleAnnotations(sym);

    Sym type = sym.getChild((byte) 43);
    if (type != null) {
      print(((SourceModifier)type).getValue());
      print(' ');
    }
    print("module ");

    handle(sym.getNameSym());
    handle((ModuleBodySym) sym.getSourceModuleBody());
  }

  /**
   * Follows the class body layout with module preferences: 32 for brace placement, 27 for an empty
   * body, 4 for indenting, 14 before the first member and 16 before the closing brace.
   */
  public void print( ModuleBodySym sym ) {
    boolean newline_before_brace;

    List members = sym.getChildren(458752);
    int kids = members.size();
    final boolean match = (kids == 0) && preferences.getBoolean(110);

    if (match)
      newline_before_brace = false;
    else
      newline_before_brace = preferences.getBoolean(32);

    if (!newline_before_brace)
    {
      print((short) 49);
    }

    if (!match)
    {
      ensureNewlines(1);
      flushNewLines();
    }

    if( newline_before_brace )
      print((short) 49);


    if (kids == 0)
    {
      if (!match)
      {
        int lines = preferences.getInt(27);
        ensureNewlines(lines+1);
      }
    }
    else
    {

      int place = push();
      try
      {
        if( preferences.getBoolean(4))
          indent(1);

        int def_newlines = preferences.getInt(14);
        ensureNewlines(def_newlines + 1);

        Sym first = (Sym) members.get(0);
        flag_firstchild = true;

        handle(first);

        flag_firstchild = false;

        Sym last = first;

        for (int i = 1; i < kids; i++)
        {
          Sym child = (Sym) members.get(i);

          int bclass_newlines=-1;
          int childkind = child.symKind;
          int lastkind = last.symKind;

          // Separation is computed only when the kind changes or preference 115 is off, so
          // consecutive members of the same kind can stay together.
          if( (childkind != lastkind) || !preferences.getBoolean(115))
          {
            if (!symKindIsLexical(last.symKind))
            {
              bclass_newlines = 0;

              // Kinds 34, 35, 37, 38 and 40 map to preferences 21 to 25; any other kind gets -1
              // and no separation.
              switch (childkind)
              {
                case 34:
                  bclass_newlines = preferences.getInt(21);
                  break;
                case 35:
                  bclass_newlines = preferences.getInt(22);
                  break;
                case 37:
                  bclass_newlines = preferences.getInt(23);
                  break;
                case 38:
                  bclass_newlines = preferences.getInt(24);
                  break;
                case 40:
                  bclass_newlines = preferences.getInt(25);
                  break;
                default:
                  bclass_newlines = -1;
                  break;
              }

              // The scan skips nulls and kind 95, counts kind 96 as existing blank lines, and
              // stops at the first other kind. With a value of 2 and one kind 96 in between,
              // ensureNewlines(2) is called.
              if (bclass_newlines > 0)
              {
                int blanklines = 0;

                for (int j = i; j < kids; j++)
                {
                  Sym nextSym = (Sym) members.get(j);

                  if (nextSym == null)
                    ;
                  else if (nextSym.symKind == 95)
                    ;
                  else if (nextSym.symKind == 96)
                    blanklines++;
                  else
                  {
                    ensureNewlines(bclass_newlines + 1 - blanklines);
                    break;
                  }
                }
              }
            }
          }

          last = child;
          handle(child);
        }

        ensureNewlines(preferences.getInt(16) + 1);
      }
      finally
      {
        pop(place);
      }

    }

    print((short) 70);
    ensureNewlines(1);
  }

  public void print( ModuleRequiresSym sym ) {
    print("requires ");
    // Each kind 43 modifier is printed with a trailing space between the literal "requires " and
    // the module name.
    List<SourceModifier> mods = (List) sym.getChildrenList((byte) 43, null);
    for( SourceModifier mod: mods) {
      print(mod.getValue());
      print(' ');
    }
    print(sym.getModuleName());
    println((short) 75);
  }

  public void print( ModuleExportsSym sym ) {
    print("exports ");
    print(sym.getPackageName());
    Collection<String> moduleNames = sym.getModuleNames();
    // Target module names follow " to ", with token 39 only between them because printComma is set
    // after the first name.
    if (!moduleNames.isEmpty()) {
      print(" to ");
      boolean printComma = false;
      for (Iterator<String> iter = moduleNames.iterator(); iter.hasNext(); )
      {
        if (printComma)
        {
          print((short) 39);
        }
        else
        {
          printComma=true;
        }
        print(iter.next());
      }
    }
    println((short) 75);
  }

  public void print( ModuleOpensSym sym ) {
    print("opens ");
    print(sym.getPackageName());
    Collection<String> moduleNames = sym.getModuleNames();
    // Mirrors exports: the " to " list is printed only when target names exist, and token 39
    // separates them.
    if (!moduleNames.isEmpty()) {
      print(" to ");
      boolean printComma = false;
      for (Iterator<String> iter = moduleNames.iterator(); iter.hasNext(); )
      {
        if (printComma)
        {
          print((short) 39);
        }
        else
        {
          printComma=true;
        }
        print(iter.next());
      }
    }
    println((short) 75);
  }

  public void print( ModuleUsesSym sym ) {
    print("uses ");
    print(sym.getServiceInterface());
    println((short) 75);
  }

  public void print( ModuleProvidesSym sym ) {
    print("provides ");
    print(sym.getServiceInterface());
    Collection<String> implementations = sym.getServiceImplementations();
    // A null or empty implementation collection omits the " with " clause, leaving only the
    // service and token 75.
    if (implementations != null && !implementations.isEmpty()) {
      print(" with ");
      boolean printComma = false;
      for (Iterator<String> iter = implementations.iterator(); iter.hasNext(); )
      {
        if (printComma)
        {
          print((short) 39);
        }
        else
        {
          printComma=true;
        }
        print(iter.next());
      }
    }
    println((short) 75);
  }

  /* ---------------------------------------------------------------------
   * Some utilities
   * ---------------------------------------------------------------------
   */

  /**
   * Handles the javadoc comment associated to some tree symbol
   */
  private void handleJavadoc(TreeSym tsym)
  {
    // Delegates without the blank-line check, so no preference 17 gap is added.
    handleJavadoc(tsym, false);
  }

  /**
   * Handles the javadoc comment associated to some tree symbol,
   * with possible separation blanklines.
   */
  @Override
  protected final void handleJavadoc(TreeSym tsym, boolean check_blankline)
  {
    DocCommentSym doc = tsym.getJavadocSym();

    // Symbols without a doc comment print nothing here.
    if (doc == null)
      return;

    handleJavaDoc(doc, check_blankline);
  }

  /**
   * Prints a javadoc comment,
   * with possible separation blanklines.
   */
  @Override
  protected final void handleJavaDoc(DocCommentSym doc, boolean check_blankline)
  {
    if (check_blankline)
    {
      // When the check is requested, a positive preference 17 adds that many plus one newlines
      // before the comment; checkIndent then runs before the comment is handled.
      int requested=preferences.getInt(17);

      if (requested > 0)
      {
        ensureNewlines(requested + 1);
      }
    }

    checkIndent();
    handle(doc);
  }

  /**
   * Handles the type parameters, if any, for some symbol.
   */
  private void handleTypeParameters(MemberSym sym)
  {
    // An empty list prints nothing; otherwise parameters sit between tokens 58 and 46, with token
    // 39 between them and a space after the closing token.
    Collection<SourceTypeParameter> things = sym.getSourceTypeParameters();
    if (!things.isEmpty())
    {
      print((short) 58);
      Iterator<SourceTypeParameter> iterator = things.iterator();
      boolean comma_needed = false;
      while (iterator.hasNext())
      {
        if (comma_needed)
        {
          print((short) 39);
        }
        handle((Sym)iterator.next());
        comma_needed = true;
      }
      print((short) 46, ' ');
    }
  }

  /*
   * Helpers for grouping imports by package
   */

  private static boolean samePackage(String one, String two)
  {
    // Compares the text before the last dot. Two dotless names count as the same package, while a
    // dotless and a dotted name differ because their last-dot indices differ. For a.b.C and a.b.D
    // both indices are 3 and a.b matches, so the result is true.
    int last1 = one.lastIndexOf('.');
    int last2 = two.lastIndexOf('.');

    if ((last1 < 0) && (last2 < 0))
    {
      return true;
    }

    if (last1 != last2)
      return false;

    return one.regionMatches(0, two, 0, last1);
  }

  /**
   * Counts equal leading segments of the text before each last dot. For java.util.List and
   * java.io.File the ends are 9 and 7; java matches for depth 1, then util against io differs in
   * length and the loop stops. Dotless names have ends of 0 and return 0.
   */
  private static int getSharedDotDepth(String one, String two)
  {
    int depth = 0;

    int last1 = one.lastIndexOf('.');
    int last2 = two.lastIndexOf('.');

    int pos1 = 0;
    int pos2 = 0;

    int end1 = last1;
    if (end1 < 0)
      end1 = 0;

    int end2 = last2;
    if (end2 < 0)
      end2 = 0;

    while ((pos1 < end1) && (pos2 < end2))
    {
      int next1 = one.indexOf('.', pos1);
      // A dot at or past the end means this is the last segment, so the segment is cut at the end
      // and the position is set to the end, which ends the loop.
      if (end1 <= next1)
        next1 = -1;

      int sub_end1 = next1;
      if (sub_end1 == -1)
        sub_end1 = end1;

      int len1 = sub_end1 - pos1;

      int next2 = two.indexOf('.', pos2);
      if (end2 <= next2)
        next2 = -1;

      int sub_end2 = next2;
      if (sub_end2 == -1)
        sub_end2 = end2;

      int len2 = sub_end2 - pos2;

      if ((len1 != len2) || !one.regionMatches(pos1, two, pos2, len1))
        break;

      depth++;

      pos1 = (next1 != -1) ? (next1 + 1) : end1;
      pos2 = (next2 != -1) ? (next2 + 1) : end2;
    }

    return depth;
  }
}
