package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import oracle.ide.util.Assert;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.java.v2.CallerContext;
import oracle.javatools.parser.java.v2.JavaParser;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.JdkVersion;
import oracle.javatools.parser.java.v2.internal.compiler.CallerContextCookie;
import oracle.javatools.parser.java.v2.internal.compiler.CallerContextImpl;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.Emitter;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.parser.SyntaxData;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceError;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceToken;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.scanner.JavaLexer;
import oracle.javatools.parser.java.v2.scanner.TokenArray;
import oracle.javatools.parser.java.v2.util.SimplifyTypeHelper;
import oracle.javatools.parser.java.v2.util.SourceVisitor;
import oracle.javatools.parser.java.v2.write.SourceSavepoint;
import oracle.javatools.parser.util.ArrayListHeap;
import oracle.javatools.util.Tuple;

/**
 * Represents one symbol in the AST.
 * 
 */
public abstract class Sym extends SymUtilities
  implements SourceElement, JavaElement, Comparable<Sym>
{
  /**
   * Empty Symbol array.
   */
  @CodeSharingSafe( "StaticField" )
  public static final Sym[] EMPTY_ARRAY = new Sym[] {};
  /**
   * File containing this Sym.
   */
  public FileSym symFile;
  /**
   * Parent of this Sym.
   * Flag: Parent and context can never both be set.
   */
  public Sym symParent;
  /**
   * This index only has meaning when linked into a tree.
   */
  public int symSiblingIndex = -1;
  /**
   * This field only has meaning for some node types.
   */
  public char symAccess = '\0';
  /**
   * Contains the type of this Sym.
   */
  public byte symKind = 0;
  /**
   * Operation flags for this Sym.
   */
  public byte symFlags;
  /**
   * Start index for this symbol.
   * The meaning of this field is different in every context.
   * All later code should use the getStartIndex() accessor.
   */
  public int symStart = -1;
  /**
   * End index for this symbol.
   * The meaning of this field is different in every context.
   * All later code should use the getEndIndex() accessor.
   */
  public int symEnd = -1;
  /**
   * Support for syntax structures.
   */
  public transient SyntaxData symData;
  int bindingIdentifier;
  /**
   * Mutex for symBindings.
   */
  private static Object symBindingLock = new Object();
  /**
   * Extension for arbitrary node bindings.
   */
  private NodeBinding[] symBindings = NodeBinding.EMPTY_ARRAY;
  /**
   * Formatting information.
   */
  public transient char symFormat;

  @Override
  public int getStartOffset()
  {
    final int startIndex = getStartIndex();
    if (startIndex == -1)
    {
      return -1;
    }

    Callable<Integer> callable = () ->
    {
      final int startIndexInner = getStartIndex();
      if (startIndexInner == -1)
      {
        return -1;
      }

      final TokenArray tokenArray = symFile.getTokenArray();
      checkIndex(startIndexInner, tokenArray);

      return tokenArray.tokenStarts[startIndexInner];
    };

    try
    {
      return checkTransactionAndCall(callable);
    }
    catch (Exception ex)
    {
      // Unlikely to happen.
      Assert.printStackTrace(ex);
    }

    return -1;
  }

  @Override
  public int getEndOffset()
  {
    final int endIndex = getEndIndex();
    if (endIndex == -1)
    {
      return (getStartIndex() != -1) ? getStartOffset() : -1;
    }

    Callable<Integer> callable = () ->
    {
      final int endIndexInner = getEndIndex();
      if(endIndexInner == -1)
      {
        return (getStartIndex() != -1) ? getStartOffset() : -1;
      }

      final TokenArray tokenArray = symFile.getTokenArray();
      checkIndex(endIndexInner, tokenArray);

      return tokenArray.tokenEnds[endIndexInner];
    };

    try
    {
      return checkTransactionAndCall(callable);
    }
    catch (Exception ex)
    {
      // Unlikely to happen.
      Assert.printStackTrace(ex);
    }

    return -1;
  }

  protected void checkIndex(int index,
                            TokenArray tokenArray)
  {
    final int tokenCount = tokenArray.tokenCount;
    if (tokenCount <= index)
    {
      StringBuilder builder = new StringBuilder();

      builder.append("bad token index ");

      String kindStr = SymFactory.describe(symKind);
      builder.append(kindStr)
        .append(" (")
        .append(symKind)
        .append(") [")
        .append(symStart)
        .append('-')
        .append(symEnd)
        .append(']');

      builder.append(", last token ")
        .append(tokenCount - 1)
        .append(" [")
        .append(tokenArray.tokenStarts[tokenCount - 1])
        .append('-')
        .append(tokenArray.tokenEnds[tokenCount - 1])
        .append(')');

      for (Sym parent = getParentSym(); parent != null; parent = parent.getParentSym())
      {
        boolean sane = ((parent.getStartIndex() < tokenCount) && (parent.getEndIndex() < tokenCount));
        if (sane)
        {
          builder.append("; sane parent ")
            .append(parent.toString());
          break;
        }
      }

      Assert.printStackTrace(builder.toString());
    }
  }

  public final int getStartIndex()
  {
    return symStart;
  }

  public final int getEndIndex()
  {
    return symEnd;
  }

  /**
   * Returns a string containing the text between the start and end indexes of this Sym.
   * May return an empty String.
   */
  @Override
  public String getText()
  {
    NodeBinding binding = getInternalBinding(1);
    if (binding != null)
    {
      return binding.toString();
    }

    final TextBuffer textBuffer = symFile.getTextBuffer();
    if (textBuffer == null)
    {
      return "";
    }

    final Callable<String> callable = () -> getText(textBuffer);
    try
    {
      return checkTransactionAndCall(callable);
    }
    catch (Exception ex)
    {
      // Unlikely to happen.
      Assert.printStackTrace(ex);
    }
    return "";
  }

  private String getText(TextBuffer textBuffer)
  {
    final int startOffset = getStartOffset();
    if (startOffset >= 0)
    {
      final int endOffset = getEndOffset();
      if (endOffset > startOffset)
      {
        return textBuffer.getString(startOffset, endOffset - startOffset);
      }
    }
    return "";
  }

  /**
   * Sets the text of this Sym.
   * If this Sym already has text, or if the new value does not match the text of the kids 
   * of this Sym, behavior is undefined.
   * Non-null only for some node types.
   */
  protected void setText(String s)
  {
    unsupported("Base Sym implementation may not set text");
  }

  /**
   * Sets the text of this Sym.
   * Sets a default if none is saved.
   */
  protected final void setTextImpl(String s)
  {
    SymTransaction transaction = verifyTransaction();
    SymOperation op = transaction.newOperation((byte) 5);
    op.opTarget = this;
    op.opText = s;
    op.buildSelf();
  }

  public final int getSymbolKind()
  {
    return symKind;
  }

  @Override
  public int getElementKind()
  {
    return 0;
  }

  public void simplifyType()
  {
    SimplifyTypeHelper.simplifyType(this);
  }

  // Insertion and deletion methods.

  @Override
  public final void addSelf(SourceElement parent)
  {
    Sym sym = (Sym)parent;
    sym.add(this);
  }

  @Override
  public final void replaceSelf(SourceElement newElement)
  {
    Sym newSym = (Sym)newElement;

    if (symParent == null)
    {
      errorNoParent();
    }

    symParent.replace(this, newSym);
  }

  @Override
  public final void addSelf(SourceElement siblingElement,
                            boolean before)
  {
    ListIterator<SourceElement> siblings = siblingElement.getSiblings(458752);
    if (!before)
    {
      siblings.next();
    }
    siblings.add(this);
  }

  @Override
  public final void addSelfBefore(SourceElement sibling)
  {
    addSelf(sibling, true);
  }

  @Override
  public final void addSelfAfter(SourceElement sibling)
  {
    addSelf(sibling, false);
  }

  /**
   * Removes this Sym from its parent.
   */
  @Override
  public void removeSelf()
  {
    if (symParent != null)
    {
      symParent.remove(this);
    }
  }

  protected void add(Sym sym)
  {
    unsupported("Sym may not be parent");
  }

  protected void replace(Sym oldSym,
                         Sym newSym)
  {
    unsupported("Sym may not be parent");
  }

  protected void remove(Sym sym)
  {
    unsupported("Sym may not be parent");
  }

  protected void remove(Sym sym,
                        byte removedKind)
  {
    unsupported("Sym may not be parent");
  }

  protected int indexOf(Sym sym)
  {
    return -1;
  }

  protected int lastIndexOf(Sym sym)
  {
    return -1;
  }

  // Binding methods.

  /**
   * Determines if this Sym has a binding of the specified type.
   */
  public final boolean hasBinding(int bindingType)
  {
    return getInternalBinding(bindingType) != null;
  }

  /**
   * Returns an NodeBinding for this Sym, or null if none found.
   * Only user bindings are allowed.
   */
  public final NodeBinding getBinding(int bindingType)
  {
    if (bindingType < 26)
    {
      throw new IllegalArgumentException("Invalid NodeBinding type");
    }
    return this.<NodeBinding>getInternalBinding(bindingType);
  }

  /**
   * Returns an NodeBinding for this Sym, or null if none found.
   */
  protected final <T extends NodeBinding> T getInternalBinding(int bindingType)
  {
    if (bindingType >= 4 && (bindingType < 21))
    {
      return (T)symFile.getCompilerBinding(this, bindingType);
    }

    if (bindingType >= 21 && (bindingType < 25))
    {
      return (T)symFile.getCacheBinding(this, bindingType);
    }

    synchronized (symBindingLock)
    {
      int bindingCount = symBindings.length;
      for (int i = 0; i < bindingCount; i++)
      {
        NodeBinding data = symBindings[i];
        if (data.getBindingType() == bindingType)
        {
          return (T)data;
        }
      }
      return null;
    }
  }

  /**
   * Sets the specified NodeBinding for this Sym.
   * Only non-null user bindings are allowed.
   */
  public final void setBinding(NodeBinding data)
  {
    if ((data == null) || (data.getBindingType() < 26))
    {
      throw new IllegalArgumentException("Invalid NodeBinding type");
    }
    setInternalBinding(data);
  }

  /**
   * Sets the specified NodeBinding for this Sym.
   */
  protected void setInternalBinding(NodeBinding data)
  {
    int target = data.getBindingType();
    if (target >= 4 && (target < 21))
    {
      symFile.setCompilerBinding(this, data);
    }
    else if (target >= 21 && (target < 25))
    {
      symFile.setCacheBinding(this, data);
    }
    else
    {
      synchronized (symBindingLock)
      {
        int bindingCount = symBindings.length;
        for (int i = 0; i < bindingCount; i++)
        {
          if (symBindings[i].getBindingType() == target)
          {
            symBindings[i] = data;
            return;
          }
        }
        NodeBinding[] newArray = new NodeBinding[bindingCount + 1];
        if (bindingCount > 0)
        {
          System.arraycopy(symBindings, 0, newArray, 0, bindingCount);
        }
        newArray[bindingCount] = data;
        symBindings = newArray;
      }
    }
  }

  /**
   * Clears the specified NodeBinding from this Sym.
   */
  public final void clearBinding(int bindingType)
  {
    if (bindingType < 26)
    {
      throw new IllegalArgumentException("Invalid NodeBinding type");
    }
    clearInternalBinding(bindingType);
  }

  /**
   * Clears the specified NodeBinding from this Sym.
   */
  protected final void clearInternalBinding(int bindingType)
  {
    if (bindingType >= 4 && (bindingType < 21))
    {
      symFile.clearCompilerBinding(this, bindingType);
    }
    else if (bindingType >= 21 && (bindingType < 25))
    {
      symFile.clearCacheBinding(this, bindingType);
    }
    else
    {
      synchronized (symBindingLock)
      {
        int bindingCount = symBindings.length;
        for (int i = 0; i < bindingCount; i++)
        {
          if (symBindings[i].getBindingType() == bindingType)
          {
            if (bindingCount == 1)
            {
              symBindings = NodeBinding.EMPTY_ARRAY;
            }
            else
            {
              NodeBinding[] newArray = new NodeBinding[bindingCount - 1];
              if (i != 0)
              {
                System.arraycopy(symBindings, 0, newArray, 0, i);
              }
              if (i != (bindingCount - 1))
              {
                System.arraycopy(symBindings, i + 1, newArray, i, bindingCount - 1 - i);
              }
              symBindings = newArray;
            }
            break;
          }
        }
      }
    }
  }

  // Parser and Compiler Context methods.

  @Override
  public CallerContext getContext()
  {
    return getContextImpl();
  }

  @Override
  public void setContext(CallerContext context)
  {
    setContextImpl((CallerContextImpl)context);
  }

  @Override
  public CallerContext createContext(boolean forgiving)
  {
    SourceFile owningFile = getOwningSourceFile();
    JavaProvider provider = owningFile.getProvider();
    if (provider == null)
    {
      throw new IllegalStateException("No provider");
    }
    return new CallerContextImpl(provider, this, forgiving, getJdkVersion());
  }

  public CallerContextImpl getContextImpl()
  {
    CallerContextCookie binding = getInternalBinding(4);
    if (binding != null)
    {
      return binding.context;
    }
    return null;
  }

  public void setContextImpl(CallerContextImpl context)
  {
    CallerContextImpl found = getContextImpl();
    if ((found == null) && (symParent != null))
    {
      panic("Cannot have both parent and context");
    }

    if (context == null)
    {
      clearInternalBinding(4);
      symParent = null;
    }
    else
    {
      CallerContextCookie cookie = new CallerContextCookie(context);
      setInternalBinding(cookie);
      symParent = context.scopeCookie;
    }
  }

  private final void setMapping(Sym other)
  {
    SymBinding binding = new SymBinding(other);
    setInternalBinding(binding);
  }

  public final Sym getMapping()
  {
    SymBinding binding = getInternalBinding(2);
    if (binding != null)
    {
      return binding.getSym();
    }
    return null;
  }

  // Modifier methods.

  @Override
  public int getModifiers()
  {
    return symAccess;
  }

  public final void addModifiers(int modifiers)
  {
    int targetAccess = symAccess;

    targetAccess |= modifiers;

    // Remove access variants.

    final int publicProtectedPrivate = 7;
    int accessModifiers = modifiers & publicProtectedPrivate;
    if (accessModifiers != 0)
    {
      switch (accessModifiers)
      {
        case 1 :
        case 2 :
        case 4 :
        {
          int exclusive = publicProtectedPrivate & ~accessModifiers;
          targetAccess &= ~exclusive;
          break;
        }
      default:
        throw new IllegalArgumentException();
      }
    }

    setModifiers(targetAccess);
  }

  public final void removeModifiers(int modifiers)
  {
    setModifiers(symAccess & ~modifiers);
  }

  /**
   * Replaces the current set of modifiers with the specified modifiers.
   */
  public final void setModifiers(int modifiers)
  {
    setModifiersImpl((char)modifiers);
  }

  protected void setModifiersImpl(char modifiers)
  {
    setAccess(modifiers);
  }

  public List<SourceAnnotation> getSourceAnnotations()
  {
    return Collections.emptyList();
  }

  public final boolean isPublic()
  {
    return (getModifiers() & 1) != 0;
  }

  public final boolean isProtected()
  {
    return (getModifiers() & 4) != 0;
  }

  public final boolean isPrivate()
  {
    return (getModifiers() & 2) != 0;
  }

  public final boolean isPackagePrivate()
  {
    return (getModifiers() & 7) == 0;
  }

  public final boolean isStatic()
  {
    return (getModifiers() & 8) != 0;
  }

  @Override
  public final boolean isFinal()
  {
    return (getModifiers() & 0x10) != 0;
  }

  public final boolean isAbstract()
  {
    return (getModifiers() & 0x400) != 0;
  }

  @Override
  public final boolean isMandated()
  {
    return (getModifiers() & 0x8000) != 0;
  }

  @Override
  public final boolean isSynthetic()
  {
    return (symAccess & 0x1000) != 0;
  }

  public final boolean isVarargs()
  {
    return (symAccess & 0x80) != 0;
  }

  public final boolean isTransient()
  {
    return (symAccess & 0x80) != 0;
  }

  public boolean isNative()
  {
    return (symAccess & 0x100) != 0;
  }

  // Tree navigation methods.

  /**
   * Returns the file containing this Sym.
   */
  @Override
  public final JavaFile getFile()
  {
    return getOwningSourceFile();
  }

  /**
   * Returns the file containing this Sym.
   */
  @Override
  @Deprecated
  public final SourceFile getOwningFile()
  {
    return getOwningSourceFile();
  }

  /**
   * Returns the file containing this Sym.
   */
  @Override
  public final SourceFile getOwningSourceFile()
  {
    if (symFile.isLightSourceFile)
    {
      // Doesn't hold the actual source code so just get the source file from the provider.

      JavaProvider provider = symFile.getProvider();
      if (provider == null)
      {
        return null;
      }
      JavaClass primaryClass = symFile.getPrimaryClass();
      if (primaryClass != null)
      {
        SourceClass sourceClass = provider.getSourceClass(primaryClass.getRawName());
        if (sourceClass != null)
        {
          return sourceClass.getOwningSourceFile();
        }
      }
      return null;
    }
    else
    {
      return symFile;
    }
  }

  /**
   * Returns the parent SourceElement or null if none.
   */
  @Override
  public final SourceElement getParent()
  {
    return getParentSym();
  }

  /**
   * Returns the parent Sym or null if none.
   * Skips invisible Syms.
   */
  public final Sym getParentSym()
  {
    Sym sym = symParent; 
    while (sym != null)
    {
      if ((sym.symFlags & 2) == 0)
      {
        return sym;
      }
      sym = sym.symParent;
    }
    return null;
  }

  /**
   * Returns the number of child SourceElements.
   */
  public int getChildCount(int filter)
  {
    return 0;
  }

  /**
   * Returns a list of child SourceElements regardless of their type.
   */
  public List<SourceElement> getChildren()
  {
    return Collections.emptyList();
  }

  /**
   * Returns a list of child SourceElements.
   */
  public List<SourceElement> getChildren(int filter)
  {
    return Collections.<SourceElement>emptyList();
  }

  /**
   * Returns a Collection of child Syms conforming to the specified filter.
   */
  public <T extends SourceElement> Collection<T> getSyms(byte filter)
  {
    return Collections.<T>emptyList();
  }

  /**
   * Returns a Collection of child Syms conforming to the specified filter.
   */
  public final <T extends SourceElement> Collection<T> getChildrenRecursive(byte filter)
  {
    ArrayList<T> list = new ArrayList<T>();
    getChildrenRecursive(filter, list);
    return list;
  }

  /**
   * Returns a Collection of child Syms conforming to the specified filter.
   */
  protected <T extends SourceElement> void getChildrenRecursive(byte filter,
                                                                ArrayList<T> list)
  {
  }

  /**
   * Returns a ListIterator of the siblings of this Sym.
   */
  public ListIterator<SourceElement> getSiblings()
  {
    Sym parent = getParentSym();
    if (parent == null)
    {
      return Collections.<SourceElement>emptyListIterator();
    }

    if (parent == symFile)
    {
      parent = symFile.getRoot();
    }

    TreeSym treeSym = (TreeSym)parent;
    return treeSym.getSiblingsFor(this);
  }

  /**
   * Returns a ListIterator of the siblings of this Sym.
   */
  public ListIterator<SourceElement> getSiblings(int filter)
  {
    Sym parent = getParentSym();
    if (parent == null)
    {
      return Collections.<SourceElement>emptyListIterator();
    }
    final TreeSym treeSym = (TreeSym)parent;
    return treeSym.getSiblingsFor(this, filter);
  }

  /**
   * Returns the sibling before this Sym.
   */
  @Override
  public final SourceElement getSiblingBefore()
  {
    return getSiblingSymBefore(65536);
  }

  /**
   * Returns the sibling before this Sym.
   */
  @Override
  public final SourceElement getSiblingBefore(int filter)
  {
    return getSiblingSymBefore(filter);
  }

  /**
   * Returns the sibling after this Sym.
   */
  @Override
  public final SourceElement getSiblingAfter()
  {
    return getSiblingSymAfter(65536);
  }

  /**
   * Returns the sibling after this Sym.
   */
  @Override
  public final SourceElement getSiblingAfter(int filter)
  {
    return getSiblingSymAfter(filter);
  }

  /**
   * Returns the sibling Sym before this Sym.
   */
  public final Sym getSiblingSymBefore(int filter)
  {
    if (symSiblingIndex <= 0)
    {
      return null;
    }
    Sym parent = getParentSym();
    if (parent == null)
    {
      return null;
    }
    if (parent == symFile)
    {
      parent = symFile.getRoot();
    }
    TreeSym treeSym = (TreeSym)parent;
    return treeSym.getSiblingBeforeFor(this, filter);
  }

  /**
   * Returns the sibling Sym after this Sym.
   */
  public final Sym getSiblingSymAfter(int filter)
  {
    if (symSiblingIndex < 0)
    {
      return null;
    }
    Sym parent = getParentSym();
    if (parent == null)
    {
      return null;
    }
    if (parent == symFile)
    {
      parent = symFile.getRoot();
    }
    TreeSym treeSym = (TreeSym)parent;
    return treeSym.getSiblingAfterFor(this, filter);
  }

  // Resolver methods.

  /**
   * Determines if this SourceElement is actually in a Java source file.
   * Otherwise, it may have been compiled from a Java source file or a class file (effectively a projection).
   */
  @Override
  public final boolean isSourceElement()
  {
    return !symFile.isLightSourceFile;
  }

  /**
   * Gets the equivalent SourceElement.
   */
  @Override
  public SourceElement getSourceElement()
  {
    if (symFile.isLightSourceFile)
    {
      return null;
    }
    return this;
  }

  /**
   * Returns the nearest enclosing ObjectSym.
   */
  @Override
  public JavaElement getOwner()
  {
    Sym sym = symParent;
    while (sym != null)
    {
      if (sym instanceof ObjectSym)
      {
        return sym;
      }
      sym = sym.symParent;
    }
    return null;
  }

  @Override
  public boolean isDeprecated()
  {
    return false;
  }

  @Override
  public boolean isHidden()
  {
    return false;
  }

  public boolean hasDeprecatedTag()
  {
    return false;
  }

  public boolean hasHiddenTag()
  {
    return false;
  }

  @Override
  public JavaElement getCompiledObject()
  {
    return null;
  }

  /**
   * Returns true if this node has been processed by the compiler tree creator pass.
   */
  public boolean isProcessed()
  {
    return false;
  }

  /**
   * Resolves this Sym for this SourceFile.
   */
  @Override
  public final JavaElement resolve()
  {
    if (isProcessed())
    {
      return null;
    }

    // Use the caller's compiler if there is one.
    CallerContextImpl callerContext = getContextImpl();
    CompilerDriver compiler;
    if (callerContext != null)
    {
      compiler = callerContext.compiler;
    }
    else
    {
      compiler = symFile.getCompiler();
    }

    if (compiler == null)
    {
      return null;
    }

    try
    {
      if (symFile.hasBeenCanceled(compiler))
      {
        throw new CancellationException();
      }

      return resolve(compiler);
    }
    catch (final CancellationException ce)
    {
      Thread.interrupted();

      if (symFile.inCompilation())
      {
        compiler.error(null,
          (short) 42);
        CancellationException cancel = ce;
        Throwable initCause = compiler.getCancelTrace();
        if (initCause != null)
        {
          if (cancel.getCause() == null)
          {
            cancel.initCause(initCause);
          }
          else
          {
            cancel = (CancellationException)new CancellationException(cancel.getMessage()).initCause(initCause);
          }
        }

        throw cancel;
      }

      return null;
    }
  }

  /**
   * Compiles and resolves this Sym for this SourceFile.
   */
  @Override
  public final void compile()
  {
    CompilerDriver compiler;
    if (symKind == 11)
    {
      compiler = symFile.createCompiler();
    }
    else
    {
      compiler = symFile.getCompiler();
    }
    if (compiler == null)
    {
      return;
    }

    compile(compiler);
  }

  /**
   * Clears offset information.
   */
  public void clearOffsets()
  {
    symStart = -1;
    symEnd = -1;
  }

  /**
   * Clear all retained formatting information.
   */
  protected void clearFormatInfo()
  {
    symFormat = 0;
    clearInternalBinding(2);
    clearInternalBinding(1);
  }

  @Override
  public String printCompiledInfo()
  {
    return "";
  }

  @Override
  public JdkVersion getJdkVersion()
  {
    if (symFile != null)
    {
      return symFile.getJdkVersion();
    }
    return JavaParser.getJdkVersion();
  }

  /**
   * Finds the SourceTokens for this SourceElement.
   * In the rare case that the desired SourceToken type could not be found <code>Collection.emptyList()</code>
   * is returned. 
   */
  @Override
  public final List<SourceToken> getTokens()
  {
    return getTokensImpl(null);
  }

  /**
   * Finds the SourceTokens for this SourceElement.
   * In the rare case that the desired SourceToken type could not be found <code>Collection.emptyList()</code>
   * is returned. 
   */
  @Override
  public final List<SourceToken> getTokens(short desiredTokenValue)
  {
    return getTokensImpl(Short.valueOf(desiredTokenValue));
  }

  private final List<SourceToken> getTokensImpl(final Short desiredTokenValue)
  {
    if (symFile != null)
    {
      final Callable<List<SourceToken>> callable = (new Callable<List<SourceToken>>()
      {
        @Override
        public List<SourceToken> call()
        {
          return getTokensImplImpl(desiredTokenValue);
        }
      });

      try
      {
        return checkTransactionAndCall(callable);
      }
      catch (Exception ex)
      {
        // Unlikely to happen.
        Assert.printStackTrace(ex);
      }
    }
    return Collections.emptyList();
  }

  private List<SourceToken> getTokensImplImpl(Short desiredTokenValue)
  {
    final int startIndex = getStartIndex();
    final int endIndex = getEndIndex();
    if (startIndex >= 0 && (endIndex >= startIndex))
    { 
      return symFile.getTokens(startIndex, endIndex, desiredTokenValue);
    }
    return Collections.emptyList();
  }

  /**
   * Returns the first SourceToken for this SourceElement or null if the token could not be found.
   */
  @Override
  public final SourceToken getFirstToken(final short desiredTokenValue)
  {
    if (symFile != null)
    {
      final Callable<SourceToken> callable = (new Callable<SourceToken>()
      {
        @Override
        public SourceToken call()
        {
          return getFirstTokenImpl(desiredTokenValue);
        }
      });

      try
      {
        return checkTransactionAndCall(callable);
      }
      catch (Exception ex)
      {
        // Unlikely to happen.
        Assert.printStackTrace(ex);
      }
    }
    return null;
  }

  private SourceToken getFirstTokenImpl(short desiredTokenValue)
  {
    final int startIndex = getStartIndex();
    final int endIndex = getEndIndex();
    if (startIndex >= 0 && (endIndex >= startIndex))
    { 
      return symFile.getFirstToken(startIndex, endIndex, desiredTokenValue);
    }
    return null;
  }

  /**
   * Returns the last SourceToken for this SourceElement or null if the token could not be found.
   */
  @Override
  public final SourceToken getLastToken(final short desiredTokenValue)
  {
    if (symFile != null)
    {
      final Callable<SourceToken> callable = (new Callable<SourceToken>()
      {
        @Override
        public SourceToken call()
        {
          return getLastTokenImpl(desiredTokenValue);
        }
      });

      try
      {
        return checkTransactionAndCall(callable);
      }
      catch (Exception ex)
      {
        // Unlikely to happen.
        Assert.printStackTrace(ex);
      }
    }
    return null;
  }

  private SourceToken getLastTokenImpl(short desiredTokenValue)
  {
    final int startIndex = getStartIndex();
    final int endIndex = getEndIndex();
    if (startIndex >= 0 && (endIndex >= startIndex))
    {
      return symFile.getLastToken(startIndex, endIndex, desiredTokenValue);
    }
    return null;
  }

  @Override
  public final String toString()
  {
    return verbose();
  }

  /**
   * Sorts by start offset first, then by end offset and then by depth.
   */
  @Override
  public int compareTo(Sym other)
  {
    if (this == other)
    {
      return 0;
    }

    int start1 = symStart;
    int start2 = other.symStart;
    if (start1 != start2)
    {
      return start1 - start2;
    }
    int end1 = symEnd;
    int end2 = other.symEnd;
    if (end1 != end2)
    {
      return end2 - end1;
    }
    int depth1 = getDepth();
    int depth2 = other.getDepth();

    return depth1 - depth2;
  }

  // Methods to add and remove stuff from the tree.

  /**
   * Builds the references between Syms in this Sym and the file.
   * Any self-referential information must be indexed by the caller.
   */
  public void buildSelf()
  {
    symData = null;
  }

  /**
   * Sorts the Sym array after building the tree at the bottom of the file tree.
   */
  public void sortSelf()
  {
  }

  /**
   * Adds a Sym to this subtree.
   * Used during tree building.
   */
  public void addToSubtree(Sym sym)
  {
  }

  /**
   * Distributes syntax data down to children.
   * Used during initial data construction.
   */
  protected void distributeChildren(Sym[] syms,
                                    int bufferStart,
                                    int bufferEnd)
  {
  }

  /**
   * Resolves tokens referenced by this subtree to the Syms that reference them.
   */
  protected int indexSelf(Sym[] bin,
                          int i,
                          TokenArray tokens)
  {
    if (!isSynthetic() && ((symFlags & 2) == 0))
    {
      while (i <= symEnd)
      {
        bin[i++] = this;
      }
    }
    return i;
  }

  /**
   * Removes text for this SourceElement from the specified TextBuffer.
   */
  protected void removeSelf(TextBuffer textBuffer)
  {
    int startOffset = getStartOffset();
    int endOffset = getEndOffset();
    textBuffer.remove(startOffset, endOffset - startOffset);
  }

  /**
   * Visits this SourceElement via the specified SourceVisitor.
   */
  @Override
  public final void visitSelf(SourceVisitor visitor)
  {
    visitor.visit(this);
  }

  protected final void adjustSelf(Sym sym)
  {
    mapSelf(sym);
    traverseSelf(SymAdjustTraversal.singleton);
  }

  protected void adjustSelfImpl(Sym sym)
  {
    symStart = sym.symStart;
    symEnd = sym.symEnd;
  }

  private static class SymAdjustTraversal extends SymTraversal
  {
    @CodeSharingSafe("StaticField")
    protected static final SymAdjustTraversal singleton = new SymAdjustTraversal();

    @Override
    protected boolean leave(Sym sym)
    {
      Sym other = sym.getMapping();
      if (other != null)
      {
        sym.adjustSelfImpl(other);
      }
      return true;
    }
  }

  protected final void mapSelf(Sym other)
  {
    traverseDual(other, SymMappingDualTraversal.singleton);
  }

  protected final void mapSelfImpl(Sym other)
  {
    setMapping(other);
    other.setMapping(this);
  }

  private static class SymMappingDualTraversal extends SymDualTraversal
  {
    @CodeSharingSafe("StaticField")
    protected static final SymMappingDualTraversal singleton = new SymMappingDualTraversal();

    @Override
    protected boolean enter(Sym sym,
                            Sym other)
    {
      sym.mapSelfImpl(other);
      return true;
    }
  }

  public boolean traverseSelf(SymTraversal traverse)
  {
    try
    {
      traverse.enter(this);
      return traverse.leave(this);
    }
    catch (TraversalCancelledException oops)
    {
      // Skip further processing.
      return false;
    }
  }

  static public abstract class SymTraversal extends SymUtilities
  {
    /**
     * Invoked on entering a node, before entering a subtree.
     */
    protected boolean enter(Sym sym)
    {
      return true;
    }

    /**
     * Invoked on leaving a node, after finishing a subtree.
     */
    protected boolean leave(Sym sym)
    {
      return true;
    }
  }

  /**
   * Exception raised to short-circuit traversal of the sym tree.
   */
  public static class TraversalCancelledException extends RuntimeException
  {
  }

  protected boolean traverseDual(Sym other,
                                 SymDualTraversal traverse)
  {
    try
    {
      traverse.enter(this, other);
      return traverse.leave(this, other);
    }
    catch (TraversalCancelledException oops)
    {
      // Skip further processing.
      return false;
    }
  }

  static public abstract class SymDualTraversal extends SymUtilities
  {
    /**
     * Invoked on entering a node, before entering a subtree.
     * 
     * Return true to continue traversal.
     */
    protected boolean enter(Sym sym,
                            Sym other)
    {
      return true;
    }

    /**
     * Invoked on leaving a node, after finishing a subtree.
     */
    protected boolean leave(Sym sym,
                            Sym other)
    {
      return true;
    }
  }

  // Query methods.

  /**
   * Tests a flag on this sym.
   */
  public final boolean testSymFlag(byte flag)
  {
    return (symFlags & flag) != 0;
  }

  /**
   * Returns true if this is a scope.
   */
  public final boolean isScope()
  {
    return testSymFlag((byte) 1);
  }

  /**
   * Returns true if this Sym is invisible (and can be skipped).
   */
  public final boolean isInvisible()
  {
    return testSymFlag((byte) 2);
  }

  /**
   * Returns true if this is a skeleton Sym.
   */
  public final boolean isSkeleton()
  {
    return testSymFlag((byte) 4);
  }

  /**
   * Tests if this kind will be accepted by the specified filter.
   */
  public final boolean is(byte filter)
  {
    if ((1 <= filter) && (filter < 104))
    {
      return symKind == filter;
    }

    return isFilter(filter);
  }

  /**
   * Tests if this SourceElement will be accepted by the specified filter.
   */
  public final boolean isFilter(byte filter)
  {
    switch (filter)
    {
      case 0 :
      {
        return true;
      }
      case 104 :
      {
        return symKindIsMemberDeclaration(symKind);
      }
      case 105 :
      {
        return symKindIsMemberDeclaration(symKind) && (symKind != 5);
      }
      case 106 :
      {
        return symKindIsBlockElement(symKind);
      }
      case 107 :
      {
        return symKindIsStatement(symKind);
      }
      case 108 :
      {
        return symKindIsExpression(symKind);
      }
      case 109 :
      {
        return isScope();
      }
      case 110 :
      {
        return isSkeleton();
      }
      case 111 :
      {
        return (symKind == 88) || (symKind == 91);
      }
      case 112 :
      {
        return (88 <= symKind) && (symKind < 95);
      }
      case 113 :
      {
        return (95 <= symKind) && (symKind < 98);
      }
      case 114 :
      {
        return (symKind == 77) && isSkeleton();
      }
      case 115 :
      {
        return (symKind == 13) || (symKind == 28) || (symKind == 31);
      }
      case 116 :
      {
        return (symKind == 18) || (symKind == 77);
      }
      case 117 :
      {
        return (symKind == 10) || (symKind == 7);
      }
      case 118 :
      {
        return symKind == 10;
      }
      case 119 :
      {
        return symKind == 17;
      }
      case 120 :
      {
        return symKind == 87;
      }
    }

    return false;
  }

  public boolean hasErrors()
  {
    return hasErrors(symFile.getParseErrors()) || hasErrors(symFile.getCompileErrors());
  }

  private boolean hasErrors(List errors)
  {
    for (Iterator iter = errors.iterator(); iter.hasNext(); )
    {
      SourceError error = (SourceError)iter.next();
      if ((error.getErrorSeverity() >= 4) &&
           (error.getStartOffset() >= getStartOffset()) && (error.getEndOffset() <= getEndOffset()))
      {
        return true;
      }
    }

    return false;
  }

  protected final String verbose()
  {
    StringBuilder stringBuffer = new StringBuilder();
    String kindStr = SymFactory.describe(symKind);
    stringBuffer.append(kindStr);
    stringBuffer.append(" (");
    stringBuffer.append(symKind);
    stringBuffer.append(") [");
    stringBuffer.append(getStartOffset());
    stringBuffer.append('-');
    stringBuffer.append(getEndOffset() - 1);
    stringBuffer.append(']');
    stringBuffer.append(" [");
    stringBuffer.append(symStart);
    stringBuffer.append('-');
    stringBuffer.append(symEnd);
    stringBuffer.append(']');
    verboseSelf(stringBuffer);
    return stringBuffer.toString();
  }

  protected void verboseSelf(StringBuilder stringBuffer)
  {
  }

  public void describeSelf(int depth)
  {
    for (int i = 0; i < depth; i++)
    {
      System.err.print("..");
    }
    System.err.print("+-");
    System.err.println(verbose());
  }

  /**
   * Returns the number of ancestors of this Sym.
   */
  public final int getDepth()
  {
    int count = 0;
    Sym sym = symParent; 
    while (sym != null)
    {
      count++;
      sym = sym.symParent;
    }
    return count;
  }

  /**
   * Searches upward for the scope for the current node.
   */
  public Sym getScope()
  {
    Sym sym = symParent;
    if (sym == null)
    {
      return null;
    }
    if (sym.isFilter((byte) 109))
    {
      return sym;
    }
    return sym.getScope();
  }

  /**
   * Returns the owning ClassSym for this Sym (may return null).
   */
  public final ClassSym getOwningClassSym()
  {
    Sym sym = symParent;
    while (sym != null)
    {
      if (sym.symKind == 3)
      {
        return (ClassSym)sym;
      }
      sym = sym.symParent;
    }

    return null;
  }

  /**
   * Returns the owning MemberSym for this Sym (may return null).
   */
  public final MemberSym getOwningMemberSym()
  {
    Sym sym = symParent;
    while (sym != null)
    {
      if (sym.isFilter((byte) 104))
      {
        return (MemberSym)sym;
      }
      sym = sym.symParent;
    }

    return null;
  }

  /**
   * Returns true if this node has been attached to the overall file tree.
   */
  protected final boolean isAttached()
  {
    Sym sym = this;

    while (sym.symParent != null)
    {
      sym = sym.symParent;
    }

    return sym == symFile;
  }

  /**
   * Returns the raw data indexed by this Sym.
   */
  public Sym getChildAt(int index)
  {
    return null;
  }

  /**
   * Returns true if this Sym has syntax data connected.
   */
  protected final boolean hasSyntaxData()
  {
    return symData != null;
  }

  /**
   * Resolves this Sym for this SourceFile.
   */
  public final JavaElement resolve(CompilerDriver compiler)
  {
    return resolveImpl(compiler);
  }

  /**
   * Resolves and compiles this Sym for this SourceFile.
   */
  public final JavaElement compile(CompilerDriver compiler)
  {
    return compileImpl(compiler);
  }

  /**
   * Resolves this Sym for this SourceFile.
   */
  protected JavaElement resolveImpl(CompilerDriver compiler)
  {
    return getCompiledObject();
  }

  /**
   * Resolves and compiles this Sym for this SourceFile.
   */
  protected JavaElement compileImpl(CompilerDriver compiler)
  {
    return resolveImpl(compiler);
  }

  // Guts for compile(), attachment, parsing and building methods.

  /**
   * Methods may override to check accesses.
   */
  protected void checkAccessModifiers(CompilerDriver compiler)
  {
    int modifiers = getModifiers();
    char[] modifiersToCheck = {};
    int mutuallyExclusiveModifierCount = 0;
    for (int i = 0; i < modifiersToCheck.length; i++)
    {
      if ((modifiers & modifiersToCheck[i]) != 0)
      {
        boolean error = false;
        // check for mutually exclusive modifiers
        if (i < 3)
        {
          if (mutuallyExclusiveModifierCount++ > 0)
          {
            error = true;
          }
        }
        if (!error)
        {
          error = !isValidAccess(modifiersToCheck[i]);
        }
        if (error)
        {
          compiler.error(this, (short) 93, Character.valueOf(modifiersToCheck[i]));
        }
      }
    }
  }

  protected final void checkAnnotations(CompilerDriver compiler)
  {
    List annotations = getSourceAnnotations();
    if (!annotations.isEmpty())
    {
      Map<String, SourceAnnotation> names = new HashMap<String, SourceAnnotation>();
      for (Object annotation : annotations)
      {
        SourceAnnotation sourceAnnotation = (SourceAnnotation)annotation;
        JavaType annotationType = sourceAnnotation.getResolvedType();
        if (annotationType == null)
        {
          continue;
        }
        String qualifiedName = annotationType.getQualifiedName();

        SourceAnnotation alreadyDefined = names.put(qualifiedName, sourceAnnotation);
        if (alreadyDefined != null)
        {
          if (!isValidRepeatableAnnotation(annotationType))
          {
            compiler.error((Sym)annotation, (short) 52, qualifiedName, alreadyDefined);
          }
        }
      }
    }
  }

  private boolean isValidRepeatableAnnotation(JavaType annotationType)
  {
    if (getJdkVersion().isGreaterThanOrEqualTo8())
    {
      Collection<JavaAnnotation> metaAnnotations = annotationType.getAnnotations();
      for (Iterator<JavaAnnotation> metaIter = metaAnnotations.iterator(); metaIter.hasNext(); )
      {
        JavaAnnotation metaAnnotation = metaIter.next();
        JavaType metaType = metaAnnotation.getResolvedType();
        if (metaType != null)
        {
          if ("java.lang.annotation.Repeatable".equals(metaType.getQualifiedName()))
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Changes the access modifiers of this Sym if they differ from the current ones.
   */
  protected void setAccess(char access)
  {
    char oldAccess = symAccess;
    if (access == oldAccess)
    {
      return;
    }
    setAccessImpl(access);
  }

  /**
   * Records the access change in the current transaction.
   */
  protected final void setAccessImpl(char access)
  {
    if (!isValidAccess(access))
    {
      unsupported("Illegal modifiers 0X" + Integer.toHexString(access) + " after change, current modifiers 0X"
                  + Integer.toHexString(getModifiers()));
    }
    SymTransaction transaction = verifyTransaction();
    SymOperation op = transaction.newOperation((byte) 4);
    op.opTarget = this;
    op.symAccess = symAccess;
    symAccess = access;
    symFormat |= 8;
    op.buildSelf();
  }

  /**
   * Invoked when this Sym is linked under the specified parent; rejects cycles.
   */
  protected void linkSelfTrigger(TreeSym parent,
                                 byte filter)
  {
    for (Sym sym = parent; sym != null; sym = sym.symParent)
    {
      if (sym == this)
      {
        errorCycle(this);
      }
    }
  }

  /**
   * Invoked when this Sym is unlinked from the specified parent.
   */
  protected void unlinkSelfTrigger(TreeSym parent,
                                   byte filter)
  {
    saveText(parent);
    symSiblingIndex = -1;
  }

  /**
   * Saves the comment text of this subtree.
   */
  public final void saveText()
  {
    saveText((TreeSym) null);
  }

  private void saveText(final TreeSym parent)
  {
    if (!isSynthetic() && symStart >= 0)
    {
      SourceVisitor visitor = new SourceVisitor()
      {
        @Override
        public void whenEnterDocComment(SourceDocComment sourceDocComment)
        {
          saveText((Sym)sourceDocComment);
        }

        @Override
        public void whenEnterLexicalComment(SourceLexicalComment sourceLexicalComment)
        {
          saveText((Sym)sourceLexicalComment);
        }

        private void saveText(Sym sym)
        {
          if (sym.getInternalBinding(1) == null)
          {
            String text = sym.getText();
            if (!text.isEmpty())
            {
              TreeSym textParent = (sym == Sym.this) ? parent : (TreeSym)sym.getParentSym();
              sym.saveText(text, textParent);
            }
          }
        }
      };
      visitor.visit(this);
    }
  }

  /**
   * Saves the text of this Sym taken from the specified buffer.
   */
  public final void saveText(ReadTextBuffer textBuffer)
  {
    int startOffset = getStartOffset();
    int endOffset = getEndOffset();
    if (startOffset >= 0 && startOffset <= endOffset)
    {
      String text = textBuffer.getString(startOffset, endOffset - startOffset);
      saveText(text, null);
      return;
    }
    Assert.printStackTrace("Invalid offsets");
  }

  /**
   * Removes and returns the saved text of this Sym, if any.
   */
  public final SymText unsaveText()
  {
    symFormat &= ~4;
    SymText binding = getInternalBinding(1);
    if (binding != null)
    {
      clearInternalBinding(1);
    }
    return binding;
  }

  private final void saveText(String s,
                              TreeSym parent)
  {
    // Single-line text of this kind is not saved.
    if (symKind == 95 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)
    {
      return;
    }
    if (parent == null)
    {
      Sym parentSym = getParentSym();
      if (parentSym instanceof TreeSym)
      {
        parent = (TreeSym)parentSym;
      }
    }
    SymText symText = new SymText(s, parent);
    setInternalBinding(symText);
    symFormat |= 4;
  }

  private SymText getSavedText()
  {
    if ((symFormat & 4) != 0)
    {
      return getInternalBinding(1);
    }
    return null;
  }

  protected boolean isValidChild(Sym target,
                                 byte filter)
  {
    return isValidChildSymKind(target.symKind);
  }

  protected boolean isValidChildSymKind(int symKind)
  {
    switch (symKind)
    {
      case 95:
      case 96:
        return true;
      case 97:
        return true;
      default:
        return false;
    }
  }

  /**
   * Overloaded by subclasses with legal access modifiers.
   */
  protected boolean isValidAccess(char access)
  {
    return (access == '\0') ||
           (access == '\u1000');
  }

  public boolean checkSourceSanity()
  {
    return true;
  }

  // Actions.

  public final SymTransaction verifyTransaction()
  {
    SymTransaction transaction = symFile.getTransactionSym();
    if (transaction == null)
    {
      unsupported("Must be in a transaction");
    }
    return transaction;
  }

  protected final <T> T checkTransactionAndCall(Callable<T> callable) throws Exception
  {
    // Transactions are only checked if auto-savepoints are enabled and this
    // node is attached to the file.
    SymTransaction transaction = null;
    synchronized (symFile)
    {
      if (!symFile.flag_noAutoSavepoint() && isAttached())
      {
        transaction = symFile.getTransactionSym();
      }
      if (transaction == null)
      {
        // If there's no transaction then we're good, just return
        // the value directly.
        return callable.call();
      }
    }
    if (transaction.getTransactionThread() == Thread.currentThread())
    {
      // We're already in a transaction, just make sure the savepoint
      // is fine and return the value.
      synchronized (transaction)
      {
        transaction.checkSavepoint();
        return callable.call();
      }
    }
    else
    {
      // We need to wait until the transaction thread is done with the
      // transaction. First of all, we need to get the wait notification
      // on the transaction object. In order to do that we need to
      // synchronize on it.

      while (true)
      {
        // We synchronize so we get the notification if the transaction
        // manager does a notifyAll().
        synchronized (transaction)
        {
          // Better make sure the sym file hasn't changed from under us.
          boolean inTransaction = (symFile.getTransactionSym() == transaction);
          if (inTransaction)
          {
            // If we're still in the transaction we wait until we're
            // notified. After we're notified we'll check to see if the
            // transaction is still the same.
            transaction.wait();
          }
        }

        // Now synchronize on the file again and make sure there's no
        // current transaction before calling.
        synchronized (symFile)
        {
          transaction = symFile.getTransactionSym();
          if (transaction == null)
          {
            return callable.call();
          }
        }
        // No else here, if we get here it means transaction was not
        // null and we haven't executed our callback so we'll just go back
        // to the start of the loop, wait until the transaction (or another
        // transaction) is done and try again.
      }
    }
  }

  protected void checkCloneable()
  {
  }

  /**
   * Clones this Sym subtree.
   */
  @Override
  public final SourceElement cloneSelf(SourceFile targetFile)
  {
    checkCloneable();
    FileSym fileSym = (FileSym)targetFile;
    Sym sym = cloneSelf(fileSym);
    clearFormatInfo();
    sym.symFile = symFile;
    sym.symStart = symStart;
    sym.symEnd = symEnd;
    sym.saveText();
    sym.symFile = fileSym;
    sym.symStart = -1;
    sym.symEnd = -1;
    return sym;
  }

  protected Sym cloneSelfImpl(FileSym targetFile)
  {
    return SymFactory.createNode(targetFile, symKind);
  }

  /**
   * Clones this Sym subtree.
   */
  public Sym cloneSelf(FileSym targetFile)
  {
    Sym sym = cloneSelfImpl(targetFile);
    sym.symStart = -1;
    sym.symEnd = -1;
    sym.symFlags = symFlags;
    sym.symAccess = symAccess;
    sym.symFormat |= 2;

    // We want access to the original from the clone.
    sym.setMapping(this);

    return sym;
  }

  // Qualify methods.

  /**
   * Qualifies uses of a variable or function.
   */
  public void qualifySelf()
  {
  }

  // Formatting methods.

  /**
   * Reformats this Sym.
   */
  @Override
  public final boolean reformatSelf(int format)
  {
    return reformatSelfComparable(format) == null;
  }

  /**
   * Formats this Sym.
   */
  public Tuple<String, String> reformatSelfComparable(final int format)
  {
    for (SourceError error : symFile.getParseErrors())
    {
      if (error.getErrorSeverity() >= 4)
      {
        //If we have advanced errors this file will not format very well
        return null;
      }
    }

    TextBuffer buffer = symFile.getTextBuffer();
    if (buffer == null)
    {
      return null;
    }

    SymTransaction transaction = verifyTransaction();

    SourceSavepoint savepoint = transaction.savepoint();

    String copy = buffer.getString(0,buffer.getLength());

    symFile.reformatSubtree((this == symFile) ? symFile.getRoot() : this, format);

    //If the formatting has not changed anything we can bail out
    TextBuffer textBuffer = symFile.getTextBuffer();

    if(equalIgnoreWhiteSpace(copy, textBuffer))
    {
      //If the formatting did not change anything we can just exit
      return null;
    }

    Tuple<String, String> t = new Tuple<String,String>(copy, textBuffer.getString(0,textBuffer.getLength()));
    transaction.rollback(savepoint);
    return t;
  }

  private static boolean equalIgnoreWhiteSpace(String one,
                                               String two)
  {
    if ((one == null) || (two == null))
    {
      return false;
    }
    return equalIgnoreWhiteSpace(TextBufferFactory.createReadTextBuffer(one),
                                 TextBufferFactory.createReadTextBuffer(two));
  }

  private static boolean equalIgnoreWhiteSpace(String one,
                                               ReadTextBuffer two)
  {
    if ((one == null) || (two == null))
    {
      return false;
    }
    return equalIgnoreWhiteSpace(TextBufferFactory.createReadTextBuffer(one), two);
  }

  private static boolean equalIgnoreWhiteSpace(ReadTextBuffer one,
                                               ReadTextBuffer two)
  {
    if ((one == null) || (two == null))
    {
      return false;
    }

    JavaLexer lexerOne = new JavaLexer(JavaParser.getJdkVersion());
    lexerOne.setSkipComments(false);
    lexerOne.setTextBuffer(one);

    JavaLexer lexerTwo = new JavaLexer(JavaParser.getJdkVersion());
    lexerTwo.setSkipComments(false);
    lexerTwo.setTextBuffer(two);

    LexerToken oneLexerToken = lexerOne.createLexerToken();
    LexerToken twoLexerToken = lexerTwo.createLexerToken();

    int oneToken = lexerOne.lex(oneLexerToken);
    int twoToken = lexerTwo.lex(twoLexerToken);

    while (true)
    {
      if (oneToken != twoToken)
      {
        // They are not the same, but could they match with the
        // javadoc formatting thing and the dot?
        boolean oneTokenIsDoc = isCommentToken(oneToken);
        boolean twoTokenIsDoc = isCommentToken(twoToken);

        boolean docDot = oneTokenIsDoc && (twoToken == 43);
        boolean dotDoc = (oneToken == 43) && twoTokenIsDoc;

        // We're not sure what it is yet, but it needs the look ahead code.
        if (docDot || dotDoc)
        {
          // We read all the comment-stuff into this array list. Later
          // on checked if the comments are equal.
          ArrayList<Object> oneList = ArrayListHeap.allocArrayList();
          ArrayList<Object> twoList = ArrayListHeap.allocArrayList();

          try
          {
            // Do one token lookahead.
            if (docDot)
            {
              twoToken = lexerTwo.lex(twoLexerToken);
            }
            else
            {
              oneToken = lexerOne.lex(oneLexerToken);
            }

            // Start the comment-matching so we add (at least) the
            // token that turned this comment into something significant
            // first.
            oneList.add(one.getString(
               oneLexerToken.getStartOffset(), oneLexerToken.getEndOffset() - oneLexerToken.getStartOffset()));

            int length = twoLexerToken.getEndOffset() - twoLexerToken.getStartOffset();
            twoList.add(two.getString(twoLexerToken.getStartOffset(), length));

            while (true)
            {
              oneToken = lexerOne.lex(oneLexerToken);
              twoToken = lexerTwo.lex(twoLexerToken);

              boolean oneIsComment = isCommentToken(oneToken);
              if (oneIsComment)
              {
                // Add the parsed part of the file to the text list.
                oneList.add(one.getString(
                  oneLexerToken.getStartOffset(), oneLexerToken.getEndOffset() - oneLexerToken.getStartOffset()));
              }

              boolean twoIsComment = isCommentToken(twoToken);
              if (twoIsComment)
              {
                length = twoLexerToken.getEndOffset() - twoLexerToken.getStartOffset();
                twoList.add(two.getString(twoLexerToken.getStartOffset(), length));
              }

              if (!oneIsComment || !twoIsComment)
              {
                // At least one side is no longer a comment, so exit.
                break;
              }
            }

            // Okay, now we have to check that they were inserted
            // at front / end of javadoc tag.
            if (docDot && (oneToken != 43))
            {
              // It was the beginning of the javadoc but the token after
              // that was not a dot so that doesn't match.
              return false;
            }

            if (dotDoc && (twoToken != 43))
            {
              // It was the end of the javadoc tag but after the dot
              // we got a token that does not match.
              return false;
            }

            // Okay, now we have to go through all the token we got and make
            // sure they're the same. Since we don't really know the structure
            // of javadoc tags, the easiest way seems to be to just get the
            // text from files and match them ignoring white space.

            if (oneList.size() != twoList.size())
            {
              // If the token counts don't match, the texts differ.
              return false;
            }

            for (int x = 0; x < oneList.size(); x++)
            {
              if (!commentsEqual(oneList.get(x).toString(), twoList.get(x).toString()))
              {
                return false;
              }
            }
          }
          finally
          {
            ArrayListHeap.freeArrayList(oneList);
            ArrayListHeap.freeArrayList(twoList);
          }

          // Okay, now we have to continue.
          if (docDot)
          {
            oneToken = lexerOne.lex(oneLexerToken);
          }
          else
          {
            twoToken = lexerTwo.lex(twoLexerToken);
          }

          continue;
        }
        else
        {
          return false;
        }
      }

      if (oneToken == 0)
      {
        // They're both zero now so it means that they both stopped at the same token.
        break;
      }

      String oneText =
        one.getString(oneLexerToken.getStartOffset(), oneLexerToken.getEndOffset() - oneLexerToken.getStartOffset());
      int length = twoLexerToken.getEndOffset() - twoLexerToken.getStartOffset();
      String twoText = two.getString(twoLexerToken.getStartOffset(), length);

      switch (oneToken)
      {
      case 24 :
      case 25 :
      case 26 :
        if (!commentsEqual(oneText, twoText))
        {
          return false;
        }
        break;
      default :
        if (!oneText.equals(twoText))
        {
          return false;
        }
      }

      oneToken = lexerOne.lex(oneLexerToken);
      twoToken = lexerTwo.lex(twoLexerToken);
    }

    return true;
  }

  private static boolean commentsEqual(String one,
                                       String two)
  {
    int onePtr = 0;
    int twoPtr = 0;
    final int oneLength = one.length();
    final int twoLength = two.length();

    while (onePtr < oneLength)
    {
      char c_one = one.charAt(onePtr++);

      if (Character.isWhitespace(c_one))
      {
        continue;
      }

      boolean checked_chars = false;
      while (twoPtr < twoLength)
      {
        char c_two = two.charAt(twoPtr++);

        if (Character.isWhitespace(c_two))
        {
          continue;
        }

        if (c_two != c_one)
        {
          return false;
        }
        else
        {
          checked_chars = true;
          break;
        }
      }

      // If we checked chars then lets continue. If we didn't,
      // that means that the twoText ran out of non-whitespace.
      if (!checked_chars)
      {
        return false;
      }
    }

    // Check if there was something non-whitespace at the end of the twoString.
    while (twoPtr < twoLength)
    {
      char c_two = two.charAt(twoPtr++);

      if (Character.isWhitespace(c_two))
      {
        continue;
      }

      return false;
    }

    return true;
  }

  /**
   * Default implementation cannot be safely inserted.
   */
  public boolean checkSafeToInsert()
  {
    return false;
  }

  /**
   * Default implementation cannot be safely deleted.
   */
  public boolean checkSafeToDelete(TreeSym parent)
  {
    return false;
  }

  /**
   * Adjust the indent of the saved comment text of this node.
   * Returns true if the source was actually changed.
   */
  @Override
  public boolean adjustTextIndentation(final int delta,
                                       int tab,
                                       final boolean useTabs)
  {
    final boolean[] result = {false};
    SourceVisitor visitor = new SourceVisitor()
    {
      //
      // SourceVisitor
      //

      @Override
      public void whenEnterDocComment(SourceDocComment sourceDocComment)
      {
        adjustText(((Sym)sourceDocComment));
      }

      @Override
      public void whenEnterLexicalComment(SourceLexicalComment sourceLexicalComment)
      {
        adjustText(((Sym)sourceLexicalComment));
      }

      private void adjustText(Sym sym)
      {
        SymText symText = sym.getSavedText();
        if (symText != null)
        {
          String text = symText.getText();
          if (text != null)
          {
            int index = 0;
            int len = text.length();

            StringBuilder buf = new StringBuilder();
            int state = 0;
            int whitespace = 0;
            while (index < len)
            {
              char c = text.charAt(index++);
              boolean isEol = (c == '\n') || (c == '\r');
              switch (state)
              {
              case 0 :
              {
                if (isEol)
                {
                  state = 1;
                }
                buf.append(c);
                break;
              }
              case 1 :
              {
                if (isEol)
                {
                  buf.append(c);
                  whitespace = 0;
                }
                else if (Character.isWhitespace(c))
                {
                  if (c == '\t')
                  {
                    whitespace += tab;
                  }
                  else
                  {
                    whitespace++;
                  }
                }
                else
                {
                  whitespace += delta;
                  while (0 < whitespace)
                  {
                    if (useTabs && (whitespace >= tab))
                    {
                      buf.append('\t');
                      whitespace -= tab;
                    }
                    else
                    {
                      buf.append(' ');
                      whitespace--;
                    }
                  }
                  buf.append(c);
                  whitespace = 0;
                  state = 0;
                }
                break;
              }
              }
            }

            symText.setText(buf.toString());
            result[0] |= true;
          }
        }
      }
    };
    visitor.visit(this);
    return result[0];
  }

  /**
   * Compute offset into child array depending on type.
   */
  public int getFormatInsertOffset()
  {
    TreeSym parent = (TreeSym)symParent;
    List<Sym> treeChildren = parent.getTreeChildren(null);
    int count = treeChildren.size();
    if (count < 2)
    {
      return -1;
    }

    int index = parent.indexOf(this);
    if (index == -1)
    {
      errorInvalidParent();
    }

    // Check side before, side after, after offset at end for overload.

    if (parent.symKind == 98)
    {
      int next = index + 1;
      while (next < count)
      {
        Sym nextChild = treeChildren.get(next);
        if (nextChild.symKind != symKind)
        {
          break;
        }
        if (nextChild.symStart != -1)
        {
          return nextChild.getFormatStartOffsetImpl();
        }
        next++;
      }
      int prev = index - 1;
      while (0 <= prev)
      {
        Sym prevChild = treeChildren.get(prev);
        if (prevChild.symKind != symKind)
        {
          break;
        }
        if (prevChild.symStart != -1)
        {
          return prevChild.getFormatEndOffsetImpl();
        }
        prev--;
      }

      if (next < count)
      {
        return treeChildren.get(next).getFormatStartOffsetImpl();
      }
      else if (0 <= prev)
      {
        return treeChildren.get(prev).getFormatEndOffsetImpl();
      }
      else if (index == (count - 1))
      {
        return parent.getEndOffset();
      }
      else
      {
        return parent.getStartOffset();
      }
    }

    // We have two sides, choose a side (default side after)
    if ((index + 1) == count)
    {
      return treeChildren.get(index - 1).getFormatEndOffsetImpl();
    }
    else
    {
      return treeChildren.get(index + 1).getFormatStartOffsetImpl();
    }
  }

  public final int getFormatStartOffset()
  {
    boolean endsOnLineByItself = (getEndOffset() != getFormatEndOffsetImpl());
    if (endsOnLineByItself)
    {
      return getFormatStartOffsetImpl();
    }
    else
    {
      return getStartOffset();
    }
  }

  public final int getFormatEndOffset()
  {
    return getFormatEndOffsetImpl();
  }

  protected final int getFormatStartOffsetImpl()
  {
    int startOffset = getStartOffset();
    if (startOffset == -1)
    {
      return -1;
    }

    Sym parent = symParent;
    if (symParent == null)
    {
      SymText binding = getInternalBinding(1);
      if (binding != null)
      {
        parent = binding.parent;
      }
    }
    if ((parent != null) && (getStartIndex() == parent.getStartIndex()))
    {
      // Ignore the width of the Sym.
      return startOffset;
    }

    TextBuffer textBuffer = symFile.getTextBuffer();
    if (textBuffer == null)
    {
      // Presumably a cloned node
      return startOffset;
    }
    int pos = startOffset;
    while (pos > 0)
    {
      char ch = textBuffer.getChar(pos - 1);
      switch (ch)
      {
        case '\n':
          return pos;
        default:
        {
          if (Character.isWhitespace(ch))
          {
            --pos;
          }
          else
          {
            return startOffset;
          }
          break;
        }
      }
    }

    // Only whitespace precedes this Sym.
    return 0;
  }

  protected final int getFormatEndOffsetImpl()
  {
    int endIndex = getEndIndex();
    if (endIndex == -1)
    {
      return getEndOffset();
    }

    Sym parent = symParent;
    if (symParent == null)
    {
      SymText binding = getInternalBinding(1);
      if (binding != null)
      {
        parent = binding.parent;
      }
    }
    if ((parent != null) && (getEndIndex() == parent.getEndIndex()))
    {
      // Ignore the width of the Sym.
      return getEndOffset();
    }

    TokenArray tokenArray = symFile.getTokenArray();
    if (tokenArray.tokenCount <= (endIndex + 1))
    {
      return tokenArray.tokenEnds[tokenArray.tokenCount - 1];
    }
    int endOffset = getEndOffset();
    TextBuffer textBuffer = symFile.getTextBuffer();
    if (textBuffer == null)
    {
      // Presumably a cloned node
      return endOffset;
    }
    int nextStart = tokenArray.tokenStarts[endIndex + 1];
    int startOffset = getStartOffset();
    boolean onLineByItself =
      (startOffset == 0) || (startOffset != getFormatStartOffsetImpl()) || (textBuffer.getChar(startOffset - 1) == '\n');
    int pos = endOffset;
    while (pos < nextStart)
    {
      char ch = textBuffer.getChar(pos);
      switch (ch)
      {
        case '\n':
          if (onLineByItself)
          {
            return pos + 1;
          }
          else
          {
            return pos;
          }
        default: 
        {
          ++pos;
          break;
        }
      }
    }

    return nextStart;
  }

  public boolean isBeingFormatted()
  {
    SymTransaction txn = symFile.getTransactionSym();
    if (txn != null)
    {
      // Always prefer a symbol reference to a pair of offsets.
      Sym formatSym = txn.symBeingFormatted;
      if (formatSym != null)
      {
        for (Sym sym = this; sym != null; sym = sym.symParent)
        {
          if (sym == formatSym)
          {
            return true;
          }
        }
        return false;
      }

      final int[] formatOffsets = txn.regionBeingFormatted;
      if ((formatOffsets != null) && (formatOffsets.length == 2))
      {
        if (getStartOffset() >= formatOffsets[0] && getEndOffset() <= formatOffsets[1])
        {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  /**
   * Prints the specified Sym using the specified PrintWriter.
   */
  protected static void print(Sym sym,
                              PrintWriter out,
                              int count)
  {
    if (sym == null)
    {
      return;
    }
    sym.print(out, count);
  }

  /**
   * Prints the specified Sym using the specified PrintWriter.
   */
  protected static void print(Sym sym,
                              PrintWriter out)
  {
    if (sym == null)
    {
      return;
    }
    sym.print(out);
  }

  /**
   * Prints this Sym subtree.
   */
  protected void printSelf(FormatDriver out)
  {
    out.print(this);
  }

  /**
   * Prints this Sym subtree.
   */
  public final void print(FormatDriver out)
  {
    out.enter(this);

    try
    {
      printSelf(out);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    catch (ClassCastException e)
    {
      e.printStackTrace();
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      out.leave(this);
    }
  }

  public void print(PrintWriter out)
  {
    Emitter emitter = Emitter.createRegularEmitter();
    FormatDriver formatter = new FormatDriver(symFile, emitter);
    formatter.init(this);
    try
    {
      print(formatter);
    }
    finally
    {
      formatter.fini(this);
    }
    out.print(emitter);
  }

  public void print(PrintWriter out,
                    int printFlags)
  {
    print(out);
  }

  /**
   * Returns a string describing this SourceElement and its children using the specified print flags.
   */
  @Override
  public final String print(int printFlags)
  {
    return print(Integer.valueOf(printFlags));
  }

  /**
   * Returns a string describing this SourceElement and its children.
   */
  @Override
  public final String print()
  {
    return print((Integer) null);
  }

  private String print(Integer printFlags)
  {
    PrintWriter writer = null;

    try
    {
      StringWriter stringWriter = new StringWriter();
      writer = new PrintWriter(stringWriter);
      if (printFlags == null)
      {
        print(writer);
      }
      else
      {
        print(writer, printFlags.intValue());
      }
      return stringWriter.toString();
    }
    finally 
    {
      if (writer != null)
      {
        writer.close();
      }
    }
  }

  protected final void printModifiers(PrintWriter out)
  {
    if ((symAccess & 1) != 0)
    {
      out.print(keywordToText((short) 128) + " ");
    }
    if ((symAccess & 4) != 0)
    {
      out.print(keywordToText((short) 127) + " ");
    }
    if ((symAccess & 2) != 0)
    {
      out.print(keywordToText((short) 126) + " ");
    }

    if ((symKind != 3) || !((SourceClass)this).isInterface())
    {
      if ((symAccess & 0x400) != 0)
      {
        out.print(keywordToText((short) 96) + " ");
      }
    }
    if ((symKind == 19) && ((symAccess & 0x200) != 0))
    {
      out.print(keywordToText((short) 106) + " ");
    }
    if ((symAccess & 8) != 0)
    {
      out.print(keywordToText((short) 131) + " ");
    }
    if ((symAccess & 0x10) != 0)
    {
      out.print(keywordToText((short) 111) + " ");
    }
    if (symKind != 3)
    {
      if ((symAccess & 0x20) != 0)
      {
        out.print(keywordToText((short) 135) + " ");
      }
    }
    if ((symKind == 9) || (symKind == 10))
    {
      if ((symAccess & 0x80) != 0)
      {
        out.print(keywordToText((short) 139) + " ");
      }
      if ((symAccess & 0x40) != 0)
      {
        out.print(keywordToText((short) 142) + " ");
      }
    }
    if ((symAccess & 0x100) != 0)
    {
      out.print(keywordToText((short) 123) + " ");
    }
    if ((symAccess & 0x800) != 0)
    {
      out.print(keywordToText((short) 132) + " ");
    }
  }

  // Support methods.

  @Override
  public SourceElement[] getContainedElements()
  {
    List<SourceElement> children = getChildren();
    int count = children.size();
    return children.toArray(new SourceElement[count]);
  }
}
