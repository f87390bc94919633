/*
 * Represents a syntax tree node that owns an ordered array of child syms. It offers lookups by
 * kind filter, live filtered list views, and recursive work over the subtree: cloning, compiling,
 * indexing, traversal and structural comparison. Edits made through the list views, setSym or add
 * all reach linkChild, unlinkChild or replaceChild. Those methods verify the request, record a
 * SymOperation in the file's transaction, rebuild treeChildren through the *Impl0 helpers,
 * renumber sibling indexes and then fire the child and parent triggers. The state shared across
 * all of this is treeChildren plus each child's symParent and symSiblingIndex. Non-skeleton edits
 * need an active transaction, because verifyTransaction is called before the array changes.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.io.PrintWriter;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.parser.SyntaxData;
import oracle.javatools.parser.java.v2.internal.symbol.doc.DocCommentSym;
import oracle.javatools.parser.java.v2.internal.symbol.expr.Expr;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVersion;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

public class TreeSym extends Sym {
  /**
   * A List view of the children that pass one filter, backed by the listChildren snapshot.
   * Mutators and listIterator rebuild the snapshot first, while size, get, isEmpty and indexOf
   * read the last snapshot taken. Every change is forwarded to the enclosing TreeSym, so it is
   * validated and recorded there, and the filter is passed along for the triggers.
   */
  private class SimpleSymList<T extends SourceElement> extends AbstractList<T> {
    /**
     * Children in tree order, compared by identity; replaced wholesale by initChildren.
     */
    private List<T>    listChildren;

    protected final byte filter;

    protected final boolean showComments, showBlanklines;

    /**
     * A single sym admitted whatever the filter says, so getSiblingsFor can locate a sym that
     * would not otherwise match.
     */
    private Sym        include;

    protected SimpleSymList ( byte filter, Sym include ) {
      // Comments are kept only for filter 95 and blank lines only for filter 96, so a list asked
      // for one of those kinds does not drop its own members in match.
      this(filter, include, filter == 95,
        filter == 96);
    }

    protected SimpleSymList ( byte filter, Sym include, boolean showComments,
      boolean showBlanklines ) {
      this.filter = filter;
      // Filters 117 to 120 are rejected here; getSyms sends those to SymCollection instead.
      if (117 <= filter
        && filter < 121)
        throw new IllegalArgumentException(filter + "");
      this.showComments = showComments;
      this.showBlanklines = showBlanklines;
      this.include = include;
      initChildren();
    }

    private void initChildren () {
      listChildren = new ArrayList<T>();
      // Null slots are skipped and include is compared by identity, so it is added at its own tree
      // position.
      for (int i = 0; i < treeChildren.length; i++) {
        Sym sym = getNthChild(i);
        if (sym != null && (sym == include || match(sym)))
          listChildren.add((T) sym);
      }
    }

    protected final boolean match ( Sym sym ) {
      // A child must pass the filter and must not be a skeleton; kinds 95 and 96 then also need
      // showComments or showBlanklines.
      if (!sym.is(filter) || sym.isSkeleton())
        return false;
      switch (sym.symKind) {
        case 95:
          return showComments;
        case 96:
          return showBlanklines;
        default:
          return true;
      }

    }

    /**
     * Maps a position in the filtered list to its position in treeChildren, or -1 when out of
     * range. For example, with children [comment, A, blank, B] and list [A, B], logical 1 maps to
     * real 3.
     */
    protected final int logical2real ( int logical ) {
      if (logical < 0 || logical >= listChildren.size()) return -1;
      Sym child = (Sym) listChildren.get(logical);
      return TreeSym.this.indexOf(child);
    }

    @Override
    public Iterator<T> iterator () {
      return listIterator(0);
    }

    @Override
    public ListIterator<T> listIterator () {
      return listIterator(0);
    }

    @Override
    public ListIterator<T> listIterator ( int index ) {
      // The iterator walks a copy of a fresh snapshot, so edits made through this list do not
      // disturb an iteration in progress; the iterator re-syncs itself in reset.
      initChildren();
      return new SimpleSymListIterator(index, new ArrayList<T>(
        listChildren));
    }

    @Override
    public int size () {
      return listChildren.size();
    }

    @Override
    public boolean isEmpty () {
      return listChildren.isEmpty();
    }

    @Override
    public T get ( int index ) {
      if (index < 0 || index >= listChildren.size())
        throw new IndexOutOfBoundsException("Size = " + size()
          + ", Index = " + index);
      return listChildren.get(index);
    }

    @Override
    public Object[] toArray () {
      // Ensure that the return array is objects of the correct type
      return listChildren.toArray(new Sym[listChildren.size()]);
    }

    @Override
    public boolean add ( T o ) {
      // Null and non-Sym arguments are rejected before any tree access.
      if (o == null) throw new NullPointerException();
      if (!(o instanceof Sym)) throw new ClassCastException();
      initChildren();
      // Duplicates are refused by identity. The real position is then chosen by the enclosing add
      // through getTargetIndex, so the new child need not appear last in this view.
      int oldIndex = indexOf(o);
      if (oldIndex >= 0) return false;
      TreeSym.this.add((Sym) o, filter);
      // Resnapshot so that size and get see the new child.
      initChildren();
      return true;
    }

    @Override
    public void add ( int index, T o ) {
      if (o == null) throw new NullPointerException();
      if (!(o instanceof Sym)) throw new ClassCastException();
      initChildren();
      // An index equal to size is allowed and means append.
      if (index < 0 || index > size())
        throw new IndexOutOfBoundsException("Size = " + size()
          + ", Index = " + index);

      int oldIndex = indexOf(o);
      if (oldIndex >= 0) return;
      // The insertion point is the real position of the element currently at index.
      int realIndex = logical2real(index);
      // Past the end: insert just after the last listed child, not after trailing unlisted ones.
      // For children [A, comment, B, blank] with list [A, B], add(2, C) gives logical2real(2) =
      // -1, B is real 2, so C goes to 3, before the blank.
      if (realIndex < 0) {
        realIndex = logical2real(listChildren.size() - 1);
        if (realIndex >= 0) realIndex++;
      }
      if (realIndex >= 0) {
        TreeSym.this.linkChild(realIndex, (Sym) o, filter);
        initChildren();
      } else {
        add(o);
      }
    }

    @Override
    public T set ( int index, T o ) {
      if (o == null) throw new NullPointerException();
      if (!(o instanceof Sym)) throw new ClassCastException();
      initChildren();
      if (index < 0 || index > size())
        throw new IndexOutOfBoundsException("Size = " + size()
          + ", Index = " + index);

      int existingIndex = indexOf(o);
      if (index == existingIndex) return o;
      T oldSym = null;
      // When index equals size nothing is removed, so the call appends and returns null.
      if (index < size()) oldSym = remove(index);
      existingIndex = indexOf(o);
      if (existingIndex >= 0) {
        remove(existingIndex);
        if (oldSym != null) add(existingIndex, oldSym);
      }

      add(index, o);
      return oldSym;

    }

    @Override
    public boolean remove ( Object o ) {
      if (o == null) throw new NullPointerException();
      if (!(o instanceof Sym)) throw new ClassCastException();
      initChildren();
      // Membership is by identity, as indexOf compares with ==.
      int i = indexOf(o);
      if (i == -1) return false;
      remove(i);
      return true;
    }

    @Override
    public T remove ( int index ) {
      initChildren();
      // Out-of-range logical indexes yield -1 from logical2real, which becomes the exception
      // below.
      int realIndex = logical2real(index);
      if (realIndex < 0)
        throw new IndexOutOfBoundsException("Size = " + size()
          + ", Index = " + index);

      Sym old = getNthChild(realIndex);
      // The filter is passed so the triggers know which view made the removal.
      TreeSym.this.unlinkChild(realIndex, filter);
      initChildren();
      return (T) old;
    }

    @Override
    public boolean contains ( Object o ) {
      return indexOf(o) >= 0;
    }

    @Override
    public int indexOf ( Object o ) {
      if (o == null) throw new NullPointerException();
      if (!(o instanceof Sym)) throw new ClassCastException();
      for (int i = 0; i < listChildren.size(); i++) {
        if (listChildren.get(i) == o) return i;
      }
      return -1;
    }

    @Override
    public int lastIndexOf ( Object o ) {
      return indexOf(o);
    }

    @Override
    public void sort ( Comparator<? super T> c ) {
      super.sort(c);
    }

    /**
     * A ListIterator over a copied snapshot. After any change it makes, it builds a fresh iterator
     * through reset and advances it back to the saved cursor. returned and returnedNext record the
     * last element and direction for remove and set. reset clears returned, so a second remove or
     * set without moving does nothing.
     */
    protected class SimpleSymListIterator implements ListIterator<T> {

      private ListIterator<T> listIterator;

      private T               returned;

      private boolean         returnedNext;

      SimpleSymListIterator ( int index, List<T> children ) {
        listIterator = children.listIterator(index);
      }

      @Override
      public boolean hasNext () {
        return listIterator.hasNext();
      }

      @Override
      public boolean hasPrevious () {
        return listIterator.hasPrevious();
      }

      @Override
      public T next () {
        returnedNext = true;
        returned = listIterator.next();
        return returned;
      }

      @Override
      public int nextIndex () {
        return listIterator.nextIndex();
      }

      @Override
      public T previous () {
        returnedNext = false;
        returned = listIterator.previous();
        return returned;
      }

      @Override
      public int previousIndex () {
        return listIterator.previousIndex();
      }

      @Override
      public void add ( T o ) {
        Sym sym = (Sym) o;
        // Only elements passing match may be inserted; include is not considered here.
        if (!match(sym))
          throw new IllegalArgumentException("Invalid input");
        int nextIndex = nextIndex();
        SimpleSymList.this.add(nextIndex, o);
        // The cursor moves past the inserted element, as the ListIterator contract requires.
        reset(nextIndex + 1);
      }

      @Override
      public void remove () {
        // With nothing returned since the last move, the call is ignored rather than throwing
        // IllegalStateException.
        if (returned == null) return;
        int nextIndex = nextIndex();
        // After next the cursor sits one past the removed element, so it steps back one; after
        // previous it already points at the removed position.
        if (returnedNext) nextIndex--;
        SimpleSymList.this.remove(returned);
        reset(nextIndex);
      }

      @Override
      public void set ( T o ) {
        if (returned == null) return;
        // The position is looked up again because the list may have changed since the element was
        // returned.
        int index = SimpleSymList.this.indexOf(returned);
        if (index >= 0) {
          int nextIndex = nextIndex();
          SimpleSymList.this.set(index, o);
          reset(nextIndex);
        }
      }

      private void reset ( int nextIndex ) {
        // listIterator() rebuilds the outer snapshot, and the loop stops early if the list is now
        // shorter than nextIndex.
        listIterator = SimpleSymList.this.listIterator();
        while (listIterator.nextIndex() < nextIndex
          && listIterator.hasNext())
          listIterator.next();
        returned = null;
      }
    }

  }

  /**
   * A read-only collection used for filters 117 to 120. Its snapshot holds the direct children
   * passing the filter, plus the children of any direct child whose kind getChildFilter pairs with
   * the filter, one level deep. The nested children are taken from getTreeChildren without the
   * skeleton check. Only iterator rebuilds the snapshot, so size reflects the last rebuild.
   */
  private class SymCollection<T extends SourceElement> extends
      AbstractCollection<T> {

    private List<T> children;

    protected final byte filter;

    protected SymCollection ( byte filter ) {
      this.filter = filter;
      initChildren();
    }

    private void initChildren () {
      children = new ArrayList<T>();
      for (int i = 0; i < treeChildren.length; i++) {
        Sym child = getNthChild(i);
        if (child != null && match(child)) {
          children.add((T) child);
        }
        // A child can both be listed itself and contribute its own children.
        if (child instanceof TreeSym) {
          byte childFilter = getChildFilter(child);
          if (childFilter == -1) continue;
          for (Sym otherChild : ((TreeSym) child)
            .getTreeChildren(childFilter)) {
            children.add((T) otherChild);
          }
        }
      }
    }

    @Override
    public Iterator<T> iterator () {
      initChildren();
      return children.iterator();
    }

    @Override
    public int size () {
      return children.size();
    }

    @Override
    public boolean isEmpty () {
      return children.isEmpty();
    }

    @Override
    public boolean add ( T o ) {
      throw new UnsupportedOperationException(
        "Can't add to Collection.");
    }

    @Override
    public boolean remove ( Object o ) {
      throw new UnsupportedOperationException(
        "Can't add to Collection.");
    }

    private boolean match ( Sym sym ) {
      return sym.is(filter) && !sym.isSkeleton();
    }

    private byte getChildFilter ( Sym sym ) {
      // Pairs filters 117 and 118 with kind 9, 119 with 18 and 120 with 87; -1 means the child is
      // not descended into.
      switch (filter) {
        case 117:
        case 118:
          if (sym.symKind == 9) return filter;
          break;
        case 119:
          if (sym.symKind == 18) return filter;
          break;
        case 120:
          if (sym.symKind == 87) return filter;
          break;
      }
      return -1;
    }

    @Override
    public int hashCode () {
      final int prime = 31;
      int hashCode = 1;
      for (T sym : children) {
        hashCode = prime * hashCode + ((sym == null) ? 0 : sym.hashCode());
      }
      return hashCode;
    }

    @Override
    public boolean equals ( Object obj ) {
      // Equality here needs the other collection to have the same size and hold every element of
      // this snapshot; contains runs the other's iterator, which rebuilds that snapshot.
      if (!(obj instanceof SymCollection)) return false;
      SymCollection<T> other = (SymCollection<T>) obj;
      if (size() != other.size()) return false;
      for (T sym : children) {
        if (!other.contains(sym)) return false;
      }
      return true;
    }

  }

  /**
   * Orders syms by ascending symStart; used by sortSelf.
   */
  private static final Comparator<Sym>   SYMSTART_COMPARATOR = new Comparator<Sym>() {
                                                               @Override
                                                              public int compare (
                                                                  Sym left,
                                                                  Sym right ) {
                                                                 return left.symStart
                                                                     - right.symStart;
                                                               }

                                                               public boolean equals (
                                                                   Sym left, Sym right ) {
                                                                 return left.symStart == right.symStart;
                                                               }

                                                             };

  /**
   * The ordered child array. Inserts and removals swap in a new array, while replaceChildImpl0
   * writes a single slot in place. It starts as the shared empty array.
   */
  public Sym[] treeChildren = Sym.EMPTY_ARRAY;

  /**
   * Returns a fresh list, so callers may keep or change it freely. A null filter keeps every
   * non-null child.
   */
  protected List<Sym> getTreeChildren ( Byte filter ) {
    int length = treeChildren.length;
    List<Sym> filtered = new ArrayList<Sym>(length);
    for (int i = 0; i < length; i++) {
      Sym child = getNthChild(i);
      if (child != null && (filter == null || child.is(filter)))
        filtered.add(child);
    }
    return filtered;
  }

  protected List<Sym> getTreeDescendants ( Byte filter, int depth ) {
    // Preorder: each child is added before its own subtree. The size is only an initial capacity.
    ArrayList<Sym> filtered = new ArrayList<Sym>(treeChildren.length * 2);
    descend(this, filter, depth, filtered);
    return filtered;
  }

  private static void descend ( TreeSym sym, Byte filter, int depth,
    List<Sym> filtered ) {
    // Decrementing before the loop means depth 1 yields direct children only. Depth 0 yields them
    // too, since children are added before the recursion check. Depth 2 adds grandchildren.
    depth--;
    int length = sym.treeChildren.length;
    for (int i = 0; i < length; i++) {
      Sym child = sym.getNthChild(i);
      if (child != null) {
        if (filter == null || child.is(filter)) filtered.add(child);
        if (depth > 0 && child instanceof TreeSym) {
          descend((TreeSym) child, filter, depth, filtered);
        }
      }
    }
  }
  // Named Children

  public SourceName getNameElement () {
    return getNameSym();
  }

  public void setNameElement ( SourceName name ) {
    setNameSym((NameSym) name);
  }

  public String getName () {
    NameSym nameSym = getNameSym();
    // Returns an empty string rather than null when there is no name child.
    if (nameSym != null) return nameSym.getValue();
    return "";
  }

  public void setName ( String input ) {
    NameSym nameSym = getNameSym();
    if (nameSym != null) {
      // The existing NameSym is edited only when the value differs, so an unchanged name records
      // no edit. Otherwise a new name is created and linked through setSym.
      if (!input.equals(nameSym.getValue()))
        nameSym.setValue(input);
    } else
      setNameSym((NameSym) symFile.factory.createName(input));
  }

  public SourceVersion getVersionElement () {
    // Kind 42 is read as a VersionSym.
    return ((VersionSym) getChild((byte) 42));
  }

  public void setVersionElement ( SourceVersion version ) {
    setSym((byte) 42, (Sym) version);
  }

  public String getVersion () {
    VersionSym versionSym = (VersionSym) getChild((byte) 42);
    if (versionSym != null) return versionSym.getVersion();
    return "";
  }

  public void setVersion ( String input ) {
    VersionSym versionSym = (VersionSym) getChild((byte) 42);
    // Same pattern as setName: edit in place only on change, otherwise create the version and link
    // it.
    if (versionSym != null) {
      if (!input.equals(versionSym.getVersion()))
        versionSym.setVersion(input);
    } else
      setSym((byte) 42,
        (VersionSym) symFile.factory.createVersion(input));
  }

  public final SourceBlock getBlock () {
    return getBlockSym();
  }

  public final void setBlock ( SourceBlock block ) {
    setBlockSym((BlockSym) block);
  }

  public final SourceTypeReference getSourceType () {
    return getTypeSym();
  }

  public final String getTypeName () {
    TypeSym typeSym = getTypeSym();
    return typeSym != null ? typeSym.getName() : "";
  }

  public UnresolvedType getUnresolvedType () {
    TypeSym typeSym = getTypeSym();
    if (typeSym != null) {
      String typeName = typeSym.getName();
      // An empty type name yields EMPTY_UNRESOLVED_TYPE, as does a missing type child.
      if (typeName.length() > 0)
        return QuickUnresolvedType.createUnresolvedType(typeName,
          typeSym.getArrayDimension());
    }
    return QuickUnresolvedType.EMPTY_UNRESOLVED_TYPE;
  }

  public final void setSourceType ( SourceTypeReference type ) {
    setTypeSym((TypeSym) type);
  }

  public final SourceExpression getExpression () {
    return getExpressionSym();
  }

  public final Expr getExpressionSym () {
    return (Expr) getChild((byte) 108);
  }

  public void setExpressionSym ( Expr e ) {
    setSym((byte) 108, e);
  }

  @Override
  public List<SourceAnnotation> getSourceAnnotations () {
    // Mask 1 falls into the kind branch of getChildrenList, so this lists the children passing
    // filter 1.
    return getChildrenList(1);
  }

  public final SourceClass getEnclosingClass () {
    return getOwningClassSym();
  }

  protected final void setSym ( byte filter, Sym sym ) {
    // Only the first child matching filter is affected. A null sym unlinks it, and a null sym with
    // no match does nothing.
    int found = indexOf(filter);
    if (found != -1) {
      if (sym != null) replaceChild(found, sym);
      else
        unlinkChild(found);
    } else if (sym != null) add(sym);
  }

  public final NameSym getNameSym () {
    return (NameSym) getChild((byte) 20);
  }

  public final void setNameSym ( NameSym sym ) {
    setSym((byte) 20, sym);
  }

  public final BlockSym getBlockSym () {
    return (BlockSym) getChild((byte) 2);
  }

  public final void setBlockSym ( BlockSym sym ) {
    setSym((byte) 2, sym);
  }

  public TypeSym getTypeSym () {
    return (TypeSym) getChild((byte) 27);
  }

  public void setTypeSym ( TypeSym sym ) {
    setSym((byte) 27, sym);
  }

  public final SourceDocComment getDocComment () {
    return getJavadocSym();
  }

  public final void setDocComment ( SourceDocComment newComment ) {
    setJavadocSym((DocCommentSym) newComment);
  }

  public DocCommentSym getJavadocSym () {
    return (DocCommentSym) getChild((byte) 89);
  }

  public void setJavadocSym ( DocCommentSym sym ) {
    setSym((byte) 89, sym);
  }

  @Override
  public final boolean hasHiddenTag () {
    DocCommentSym doc = getJavadocSym();
    // False when there is no javadoc child.
    return doc != null && doc.isHidden();
  }

  @Override
  public final boolean hasDeprecatedTag () {
    DocCommentSym doc = getJavadocSym();
    return doc != null && doc.isDeprecated();
  }

  protected void add ( Sym child, byte filter ) {
    // Already a child: nothing happens. A negative target index means the child is declined.
    int index = indexOf(child);
    if (index != -1) return;
    int targetIndex = getTargetIndex(child, filter);
    if (targetIndex < 0) return;
    int count = treeChildren.length;
    // A target index past the end is clamped, so it appends.
    if (count < targetIndex) targetIndex = count;
    linkChild(targetIndex, child, filter);
  }

  @Override
  protected final void add ( Sym child ) {
    add(child, (byte) 0);
  }

  @Override
  protected final void replace ( Sym oldSym, Sym newSym ) {
    int index = indexOf(oldSym);
    // Replacing or removing a sym that is not a child raises errorInvalidParent before any change.
    if (index == -1) errorInvalidParent();
    replaceChild(index, newSym);
  }

  @Override
  protected final void remove ( Sym child ) {
    int index = indexOf(child);
    if (index == -1) errorInvalidParent();
    unlinkChild(index);
  }

  @Override
  protected final void remove ( Sym child, byte filter ) {
    int index = indexOf(child);
    if (index == -1) errorInvalidParent();
    unlinkChild(index, filter);
  }

  @Override
  public final int indexOf ( Sym sym ) {
    // Searches the non-null children by identity, then falls back to super.indexOf for syms held
    // outside treeChildren.
    if (sym == null) return -1;
    List<Sym> children = getTreeChildren(null);
    for (int i = 0; i < children.size(); i++) {
      if (sym == children.get(i)) return i;
    }
    return super.indexOf(sym);
  }

  @Override
  public final int lastIndexOf ( Sym sym ) {
    // At most one of these will succeed
    return indexOf(sym);
  }

  @Override
  public int getChildCount ( int mask ) {
    // Mask 0 counts nothing, and 0x70000 (all three flags) counts the raw array; any other mask
    // builds a filtered list to count.
    if (mask == 0) return 0;
    if (mask == 458752) return treeChildren.length;
    return getChildren(mask).size();
  }

  @Override
  public List<SourceElement> getChildren () {
    // Filter 0 without comment or blank-line flags, so kinds 95 and 96 are left out.
    return new SimpleSymList<SourceElement>((byte) 0, null);
  }

  @Override
  public List<SourceElement> getChildren ( int mask ) {
    return getChildrenList(mask, null);
  }

  public <T extends SourceElement> List<T> getChildrenList ( int mask ) {
    return getChildrenList(mask, null);
  }

  /**
   * Decodes a mask into a list view. 0 gives an empty list and 0x10000 gives filter 0 without
   * comments or blank lines. Any negative value, or one that fits in a byte, is a kind filter.
   * 0x20000 gives filter 95 and 0x40000 gives filter 96. Other values may only use bits of 0x70000
   * and must include 0x10000. For example, 0x30000 lists filter 0 with comments but without blank
   * lines.
   */
  protected <T extends SourceElement> List<T> getChildrenList ( int mask,
    Sym include ) {
    // exclusive test
    if (mask == 0) return Collections.emptyList();

    if (mask == 65536)
      return new SimpleSymList<T>((byte) 0, include);

    // argument is a kind
    if (mask < 0
      || mask >> Byte.SIZE == 0 || (mask & ~0xFF) == 0xFFFFFF00)
      return getChildrenList((byte) mask, include);

    // we test special filters now
    if (mask == 131072)
      return getChildrenList((byte) 95, include);

    if (mask == 262144)
      return getChildrenList((byte) 96, include);

    int supportedMask = 458752;

    if ((mask & ~supportedMask) != 0) // If unsupported flags exist
      throw new IllegalArgumentException("Invalid mask "
        + Integer.toHexString(mask));

    // A flag combination lacking 0x10000, such as 0x60000, reaches notImplementedYet.
    if (((mask) & 0x10000) == 0) notImplementedYet();

    boolean showComments = (mask & 0x20000) != 0;
    boolean showBlanklines = (mask & 0x40000) != 0;
    return new SimpleSymList<T>((byte) 0, include, showComments,
      showBlanklines);
  }

  @Override
  public <T extends SourceElement> Collection<T> getSyms ( byte filter ) {
    // These four filters also take in one level of grandchildren through SymCollection; any other
    // filter goes through the int overload, whose kind branch gives a SimpleSymList.
    if (117 <= filter && filter < 121) {
      return new SymCollection<T>(filter);
    }
    return getChildrenList(filter);
  }

  /**
   * Follows the given chain of filters from this node, returning the
   * child reached, or null if the chain breaks at a non-tree node.
   */
  public <T extends Sym> T getSym ( byte filter0, byte... filters ) {
    TreeSym sym = this;
    Sym child = sym.getChild(filter0);
    // A null array arises only when a caller passes null explicitly. A null child at any later
    // step also ends the chain with null, because the instanceof test fails.
    if (filters == null) return (T) child;
    for (int i = 0; i < filters.length; i++) {
      if (!(child instanceof TreeSym)) return null;
      sym = (TreeSym) child;
      child = sym.getChild(filters[i]);
    }
    return (T) child;
  }

  /**
   * Collects every child reached along the filter chain and stops at the first missing child or
   * non-tree node. The path length therefore shows how far the chain got, up to one element per
   * filter.
   */
  public <T extends List<Sym>> T getSymPath ( byte filter0,
      byte... filters ) {
    TreeSym sym = this;
    List<Sym> path = new ArrayList<Sym>();
    Sym child = sym.getChild(filter0);
    if (child != null) path.add(child);
    if (filters == null) return (T) path;
    for (int i = 0; i < filters.length; i++) {
      if (!(child instanceof TreeSym)) break;
      sym = (TreeSym) child;
      child = sym.getChild(filters[i]);
      if (child == null) break;
      path.add(child);
    }
    return (T) path;
  }

  @Override
  public final void clearOffsets () {
    super.clearOffsets();
    // Recurses, so the whole subtree is cleared.
    for (Sym child : getTreeChildren(null)) {
      child.clearOffsets();
    }
  }

  @Override
  protected final void clearFormatInfo () {
    super.clearFormatInfo();
    for (Sym child : getTreeChildren(null)) {
      child.clearFormatInfo();
    }
  }

  /**
   * Links the preset children of a factory-created node to this node.
   */
  public void hookupChildren () {
    // These asserts makes sure this routine isn't misused
    if ((symFormat & 2) == 0)
      panic("Should only be called by the factory");
    // Works on the preset array directly; the factory filled it without setting any parents.
    Sym[] children = treeChildren;
    final int count = children.length;
    for (int i = 0; i < count; i++) {
      Sym child = children[i];
      // Every preset child must belong to the same file.
      if (symFile != child.symFile) errorDifferentFile();

      Sym parent = child.symParent;
      // Children already parented to this node are skipped; a child with a different parent is an
      // error.
      if (parent != this) {
        if (parent != null) errorHasParent();
        SymOperation op = null;
        // Children without symFormat bit 2 are recorded in the transaction as new syms at their
        // position; those with it are only checked by isValidChild.
        if ((child.symFormat & 2) == 0) {
          SymTransaction transaction = verifyTransaction();
          op = transaction.newOperation((byte) 1);
          op.opNewSym = child;
          op.opParent = this;
          op.opTargetIndex = i;
        } else if (!isValidChild(child, (byte) 0)) errorCannotLink(
          child, this);

        // Actually link the child fields up
        child.symParent = this;
        // The operation is built after symParent is set, then the triggers run with filter 0.
        if (op != null) op.buildSelf();
        child.linkSelfTrigger(this, (byte) 0);
        this.linkChildTrigger(child, (byte) 0);
      }
    }
    // Sibling indexes are assigned once, after all children are linked.
    renumberSelf();
  }

  protected final int getTargetIndex ( Sym sym ) {
    return getTargetIndex(sym, (byte) 0);
  }

  /** A negative result means the child is not added. */
  protected int getTargetIndex ( Sym sym, byte filter ) {
    // Appends every child by default.
    return treeChildren.length;
  }

  protected final void linkChild ( int index, Sym child ) {
    // The filter-less forms pass filter 0; the three-argument forms can be overridden by
    // subclasses.
    linkChild(index, child, (byte) 0);
  }

  protected final void unlinkChild ( int index ) {
    unlinkChild(index, (byte) 0);
  }

  protected final void replaceChild ( int index, Sym child ) {
    replaceChild(index, child, (byte) 0);
  }

  protected void linkChild ( int index, Sym child, byte filter ) {
    linkChildImpl(index, child, filter);
  }

  protected void unlinkChild ( int index, byte filter ) {
    unlinkChildImpl(index, filter);
  }

  protected void replaceChild ( int index, Sym child, byte filter ) {
    replaceChildImpl(index, child, filter);
  }

  private boolean verifyLinkChild ( Sym child, byte filter ) {
    // An invalid child or one already present returns false, which callers turn into
    // errorCannotLink. The remaining checks raise their own errors.
    if (!isValidChild(child, filter)) return false;
    if (indexOf(child) != -1) return false;
    // Synthetic children are allowed only when they pass filter 114.
    if (child.isSynthetic() && !child.isFilter((byte) 114))
      errorSynthetic();
    if (child.getParentSym() != null) errorHasParent();

    if (symFile != child.symFile) errorDifferentFile();
    if (child.getContextImpl() != null)
      panic("Cannot have both parent and context");

    return true;
  }

  private boolean verifyUnlinkChild ( Sym target, byte filter,
    boolean replace ) {
    // Skeletons may be replaced but not removed, and both restrictions are waived for children
    // passing filter 114.
    if (target.isSynthetic() && !target.isFilter((byte) 114))
      errorSynthetic();
    if (!replace && target.isSkeleton()
      && !target.isFilter((byte) 114))
      errorSkeleton();
    if (target.getParentSym() == null) errorNoParent();
    return true;
  }

  private void linkChildImpl ( int index, Sym child, byte filter ) {
    if (child == null) panic("Null made it this far into the internals. Why?");
    if (!verifyLinkChild(child, filter)) errorCannotLink(child, this);
    final int count = treeChildren.length;
    // An index equal to count is allowed and appends.
    if (index < 0 || count < index) errorInvalidRange(index);

    // A skeleton placeholder of the same kind at this position is
    // replaced by the real sym instead of inserting a second one
    if (index < count) {
      Sym existing = getNthChild(index);
      if (existing != null && existing.symKind == child.symKind
        && existing.isSkeleton()) {
        // The swap happens only while a transaction is active; otherwise the method returns with
        // the skeleton kept and the child left unlinked.
        if (symFile.getTransactionSym() != null) replaceChild(index,
          child, filter);
        return;
      }
    }

    SymOperation op = null;
    // Skeleton children are linked without an operation, so building skeletons needs no
    // transaction.
    if (!child.isSkeleton()) {
      SymTransaction transaction = verifyTransaction();
      op = transaction.newOperation((byte) 1);
      op.opNewSym = child;
      op.opParent = this;
      op.opTargetIndex = index;
      op.opFilter = filter;
      op.symSiblingIndex = index;
    }

    // Alter our shape
    linkChildImpl0(index, child);

    if (op != null) op.buildSelf();

    // Link callout for subclasses
    child.linkSelfTrigger(this, filter);
    // The child's trigger runs before the parent's.
    this.linkChildTrigger(child, filter);
  }

  private void unlinkChildImpl ( int index, byte filter ) {
    Sym target = getNthChild(index);
    // An empty or out-of-range slot reports errorInvalidRange.
    if (target == null) errorInvalidRange(index);

    // verify that the removal is allowed
    if (!verifyUnlinkChild(target, filter, false))
      throw new IllegalArgumentException("May not be removed");

    SymTransaction transaction = verifyTransaction();
    // The operation fields are filled while the target is still at index.
    SymOperation op = transaction.newOperation((byte) 3);
    op.opTarget = target;
    op.opParent = this;
    op.opTargetIndex = index;
    op.opFilter = filter;
    op.symSiblingIndex = index;

    unlinkChildImpl0(index);

    // the operation is recorded after unlinking
    op.buildSelf();
    // The detached target is notified first, then this node.
    target.unlinkSelfTrigger(this, filter);
    unlinkChildTrigger(target, filter);
  }

  // Replaces an existing link with a different link
  private void replaceChildImpl ( int index, Sym child, byte filter ) {

    Sym target = getNthChild(index);
    if (target == null) throw new IndexOutOfBoundsException(index + "");
    // Replacing a child with itself is a no-op, and a null replacement becomes an unlink.
    if (target == child) return;
    if (child == null) {
      unlinkChild(index, filter);
      return;
    }
    if (!verifyLinkChild(child, filter)) errorCannotLink(child, this);
    // Passing replace as true lets a skeleton target be swapped out.
    if (!verifyUnlinkChild(target, filter, true))
      throw new IllegalArgumentException();

    SymTransaction transaction = verifyTransaction();
    SymOperation op = transaction.newOperation((byte) 2);
    op.opTarget = target;
    op.opNewSym = child;
    op.opParent = this;
    op.opTargetIndex = index;
    op.opFilter = filter;
    op.symSiblingIndex = index;
    op.buildSelf();
    replaceChildImpl0(index, child);
    op.buildSelf();

    // The old target's triggers run before the new child's.
    target.unlinkSelfTrigger(this, filter);
    unlinkChildTrigger(target, filter);

    child.linkSelfTrigger(this, filter);
    linkChildTrigger(child, filter);

  }

  /**
   * Inserts without validation or recording; addToSubtree relies on this. For count 3 and index 1,
   * element 0 is copied, elements 1 to 2 move to 2 to 3, and the child lands at 1.
   */
  private void linkChildImpl0 ( int index, Sym child ) {
    int count = treeChildren.length;
    Sym[] newArray = new Sym[count + 1];
    if (index != 0) System.arraycopy(treeChildren, 0, newArray, 0, index);
    if (index != count)
      System.arraycopy(treeChildren, index, newArray, index + 1, count
        - index);
    newArray[index] = child;
    treeChildren = newArray;
    // Sibling indexes are renumbered before symParent is set.
    renumberSelf();
    child.symParent = this;
  }

  /**
   * For count 4 and index 1, element 0 is kept and elements 2 to 3 move down to 1 to 2 in a
   * length-3 array.
   */
  private void unlinkChildImpl0 ( int index ) {
    Sym target = treeChildren[index];
    int count = treeChildren.length;
    Sym[] newArray = new Sym[count - 1];
    if (index != 0) System.arraycopy(treeChildren, 0, newArray, 0, index);
    // count is the old length
    if (index != count - 1)
      System.arraycopy(treeChildren, index + 1, newArray, index, (count - 1)
        - index);
    treeChildren = newArray;
    renumberSelf();
    // Only the parent link is cleared here; the caller records the operation and fires the
    // triggers.
    target.symParent = null;
  }

  /**
   * Only one slot changes, so the two sibling indexes are set directly instead of renumbering.
   */
  private void replaceChildImpl0 ( int index, Sym child ) {
    Sym target = getNthChild(index);
    if (target == null) errorInvalidRange(index);
    treeChildren[index] = child;
    target.symSiblingIndex = -1;
    child.symSiblingIndex = index;
    target.symParent = null;
    child.symParent = this;
  }

  protected void setNameTrigger ( String newValue ) {
  }

  protected void linkChildTrigger ( Sym child, byte filter ) {
    // Linking into a skeleton parent clears symFlags bit 4 and sets symFormat bit 2 on the parent
    // instead of marking its text unsaved.
    if (isSkeleton()) {
      symFlags &= ~4;
      symFormat |= 2;
    } else
      unsaveText();
  }

  protected void unlinkChildTrigger ( Sym removed, byte filter ) {
    if (!isSkeleton()) unsaveText();
  }

  /**
   * Creates a skeleton child and adds it to this node.
   */
  protected Sym createSkeleton ( byte symKind ) {
    // Both bits are set before add, so the new node is already marked when linkChildImpl inspects
    // it.
    Sym sym = createSkeletonImpl(symKind);
    sym.symFormat |= 2;
    sym.symFlags |= 4;
    add(sym);
    return sym;
  }

  protected Sym createSkeletonImpl ( byte symKind ) {
    return SymFactory.createNode(symFile, symKind);
  }

  protected final Sym getChildOrCreateSkeleton ( byte symKind ) {
    Sym foundSym = getChild(symKind);
    // Repeated calls return the same node once it exists, because the skeleton is linked.
    return foundSym != null ? foundSym : createSkeleton(symKind);
  }

  /**
   * Called at the end of buildSelf, after the children have been linked.
   */
  protected void setupSkeleton () {
  }

  private void renumberSelf () {
    // Each sibling index becomes the position among non-null children.
    List<Sym> children = getTreeChildren(null);
    for (int i = children.size() - 1; i >= 0; i--) {
      Sym child = children.get(i);
      child.symSiblingIndex = i;
      if (child.symKind == 96) {
        // Kind 96 children are BlanklineSym here, and their cached value is reset on each
        // renumber.
        BlanklineSym blanklineSym = (BlanklineSym) child;
        blanklineSym.blanklineFollowing = -1; // these can be filled in
        // lazily
      }
    }
  }

  private void buildSelf0 ( SyntaxData data ) {
    Sym[] dataKids = data.kids;
    int childCount = data.kidCount;
    // Zero syntax kids leaves the array unchanged.
    if (childCount == 0) return;
    int oldChildCount = treeChildren.length;
    // The syntax kids are appended after any children already present. Entries past kidCount are
    // ignored, and only the array and sibling indexes change here.
    int newLength = childCount + oldChildCount;
    Sym[] array = new Sym[newLength];
    if (oldChildCount == 0)
      System.arraycopy(dataKids, 0, array, 0, childCount);
    else { // must copy both
      System.arraycopy(treeChildren, 0, array, 0, oldChildCount);
      System.arraycopy(dataKids, 0, array, oldChildCount, childCount);
    }
    treeChildren = array;
    renumberSelf();
  }

  /**
   * Appends the children from the syntax data, then builds this node and
   * sets up its skeleton.
   */
  @Override
  public void buildSelf () {
    if (hasSyntaxData()) {
      SyntaxData data = symData;
      // Missing syntax data is skipped, so super.buildSelf and setupSkeleton still run.
      if (data != null) buildSelf0(data);
    }
    super.buildSelf();
    setupSkeleton();
  }

  @Override
  public void addToSubtree ( Sym target ) {
    // Places target under the deepest node whose span contains it, by token positions and without
    // a transaction. A target outside this node's span is ignored.
    if (symStart > target.symStart || target.symEnd > symEnd) return;
    int childCount = treeChildren.length;
    for (int j = 0; j < childCount; j++) {
      Sym child = treeChildren[j];
      // For children spanning 0-2 and 5-8, a target at 3-4 passes the first child, because it ends
      // after 2, and is inserted before the second, because 4 < 5.
      if (target.symEnd < child.symStart) {
        linkChildImpl0(j, target);
        return; /* insert before */
      }
      if (target.symStart == child.symStart) {
        // On an equal start, a blank line (kind 96) goes before the child and anything else after
        // it.
        linkChildImpl0(target.symKind == 96 ? j : j + 1,
          target);
        return; /* insert after blank at head */
      }
      if (target.symEnd > child.symEnd) continue; /*
                                                   * do check next
                                                   * child
                                                   */
      child.addToSubtree(target); /* check subtree */
      return;
    }
    // The target ends after every child, so it is appended.
    linkChildImpl0(childCount, target);
  }

  /**
   * Clones this node and all its children into the given file.
   */
  @Override
  public Sym cloneSelf ( FileSym targetFile ) {
    TreeSym sym = (TreeSym) super.cloneSelf(targetFile);
    final int count = treeChildren.length;
    sym.treeChildren = new Sym[count];
    for (int i = 0; i < count; i++) {
      // Each child is cloned recursively into the target file.
      Sym clone = treeChildren[i].cloneSelf(targetFile);
      sym.treeChildren[i] = clone;
    }
    // Hook up
    sym.hookupChildren();
    sym.renumberSelf();
    return sym;
  }

  /**
   * Re-sorts the children by their start position.
   */
  @Override
  public final void sortSelf () {
    // Arrays.sort on objects is stable, so children with equal starts keep their relative order.
    Arrays.sort(treeChildren, SYMSTART_COMPARATOR);
    renumberSelf();
  }

  @Override
  protected JavaElement compileImpl ( CompilerDriver compiler ) {
    List<Sym> children = getTreeChildren(null);
    // Children are compiled before this node compiles itself.
    for (Sym child : children) {
      child.compile(compiler); // fully recursive
    }
    return super.compileImpl(compiler);
  }

  /**
   * Appends the name of this node, if any.
   */
  @Override
  protected void verboseSelf ( StringBuilder stringBuffer ) {
    // Nothing is appended when there is no name child.
    NameSym nameSym = getNameSym();
    if (nameSym != null) {
      stringBuffer.append(" name \"");
      stringBuffer.append(getName());
      stringBuffer.append('\"');
    }
  }

  @Override
  public void describeSelf ( int depth ) {
    // Children are described one depth deeper, after this node.
    super.describeSelf(depth);
    List<Sym> children = getTreeChildren(null);
    for (Sym child : children) {
      child.describeSelf(depth + 1);
    }
  }

  @Override
  protected int indexSelf ( Sym[] index, int pos, TokenArray tokens ) {
    Sym target = this;
    if ((symFlags & 2) != 0) target = symParent;
    List<Sym> children = getTreeChildren(null);
    for (Sym child : children) {
      while (pos < child.symStart)
        index[pos++] = target;
      pos = child.indexSelf(index, pos, tokens);
    }
    // fill in any final blanks maybe after the last element
    return super.indexSelf(index, pos, tokens);
  }

  @Override
  protected void printSelf ( FormatDriver out ) {
    out.print(this);
  }

  @Override
  public final boolean traverseSelf ( SymTraversal traverse ) {
    try {
      // enter decides whether children are visited. A child returning false stops its later
      // siblings, but leave still runs.
      boolean traverseChildren = traverse.enter(this);
      if (traverseChildren) {
        List<Sym> children = getTreeChildren(null);
        for (Sym child : children) {
          boolean keepGoing = child.traverseSelf(traverse);
          if (!keepGoing) break;
        }
      }
      return traverse.leave(this);
    } catch (TraversalCancelledException e) {
      // A cancelled traversal returns false without calling leave.
      return false;
    }
  }

  /*
   * Compares the children kind by kind, skipping blank lines where the
   * kinds differ.
   */
  private boolean childrenMatch ( TreeSym otherSym ) {
    List<Sym> children = getTreeChildren(null);
    List<Sym> otherChildren = otherSym.getTreeChildren(null);
    int count = children.size();
    int otherCount = otherChildren.size();
    // Remember, blanks don't match for the traversals
    int otheri = 0;
    // The loop stops at the shorter list, so extra trailing children on either side still count as
    // a match. For [A, blank, B] against [A, B], the blank is skipped at the second step and B
    // matches B.
    for (int thisi = 0; thisi < count && otheri < otherCount; thisi++, otheri++) {
      Sym thisChild = children.get(thisi);
      Sym otherChild = otherChildren.get(otheri);
      if (thisChild.symKind != otherChild.symKind) {
        // Blank lines are skipped only where kinds differ and only while another child remains to
        // move to.
        while (otheri + 1 < otherCount
          && otherChild.symKind == 96)
          otherChild = otherChildren.get(++otheri); // jump blanks
        while (thisi + 1 < count
          && thisChild.symKind == 96)
          thisChild = children.get(++thisi);
      }
      if (thisChild.symKind != otherChild.symKind) return false;
    }
    return true;
  }

  @Override
  public final boolean traverseDual ( Sym other, SymDualTraversal traverse ) {
    try {
      boolean traverseChildren = traverse.enter(this, other);
      if (traverseChildren && other instanceof TreeSym) {
        List<Sym> children = getTreeChildren(null);
        List<Sym> otherChildren = ((TreeSym) other).getTreeChildren(null);
        int count = children.size();
        int otherCount = otherChildren.size();
        // Matching shapes are walked pairwise, skipping blank lines; otherwise each child of other
        // is paired with a child of the same kind in this node.
        if (childrenMatch((TreeSym) other)) {
          // now traverse in lockstep, basically ignoring blanks
          int otheri = 0;
          for (int thisi = 0; thisi < count && otheri < otherCount; thisi++, otheri++) {
            Sym thisChild = children.get(thisi);
            Sym otherChild = otherChildren.get(otheri);
            if (thisChild.symKind != otherChild.symKind) {
              while (otheri < otherCount
                && otherChild.symKind == 96)
                otherChild = otherChildren.get(++otheri); // jump
              // blanks
              while (thisi < count
                && thisChild.symKind == 96)
                thisChild = children.get(++thisi);
            }
            boolean keepGoing = thisChild.traverseDual(otherChild,
              traverse);
            if (!keepGoing) break;
          }
        } else { // not matching - pair children by kind and occurrence
          for (int i = 0; i < otherCount; i++) {
            Sym otherChild = otherChildren.get(i);
            byte targetSymKind = otherChild.symKind;
            int similarCount = count(targetSymKind);
            // A kind that occurs once in this node pairs directly, whatever its position.
            if (similarCount == 1) {
              Sym thisChild = getChild(targetSymKind);
              boolean keepGoing = thisChild.traverseDual(otherChild,
                traverse);
              if (!keepGoing) break;
            } else { // must scan for comparisons
              int n = 0;
              // n counts earlier children of other with the same kind. For other [X, Y, X] and
              // this [Y, X, X], the X at index 2 has n = 1 and pairs with this node's second X.
              for (int j = i - 1; j >= 0; j--) {
                if (otherChildren.get(j).symKind == targetSymKind) n++;
              }
              // A kind absent from this node gives similarCount 0, so such children of other are
              // skipped.
              if (n < similarCount) {
                Sym thisChild = getNthChild(targetSymKind, n);
                boolean keepGoing = thisChild.traverseDual(otherChild,
                  traverse);
                if (!keepGoing) break;
              }
            }
          }
        }
      }
      // leave runs even when a child stopped the walk early.
      return traverse.leave(this, other);
    } catch (TraversalCancelledException e) {
      return false;
    }
  }

  @Override
  protected void adjustSelfImpl ( Sym other ) {
    super.adjustSelfImpl(other);
    // Only blank lines are reconciled here, and only during a transaction and when childrenMatch
    // holds.
    SymTransaction transaction = symFile.getTransactionSym();
    if (transaction == null) return;
    if (!(other instanceof TreeSym)
      || !childrenMatch((TreeSym) other)) return;
    int count = treeChildren.length;
    TreeSym otherSym = (TreeSym) other;
    Sym[] otherChildren = otherSym.treeChildren;
    int otherCount = otherChildren.length;
    // We must walk both lists backwards, as we might add children in the
    // left list
    int thisi = count - 1;
    int otheri = otherCount - 1;
    while (thisi >= 0) {
      Sym thisChild = getNthChild(thisi);
      Sym otherChild = otheri >= 0 ? otherSym.getNthChild(otheri) : null;
      boolean thisChildIsBlankline = thisChild.symKind == 96;
      boolean otherChildIsBlankline = otherChild != null
        && otherChild.symKind == 96;
      if (thisChildIsBlankline || otherChildIsBlankline) {
        // is at least one a blank ?
        if (!thisChildIsBlankline || !otherChildIsBlankline) { // xor
          // They're not both blanks: copy the other side's blanks in,
          // then drop our own
          while (otheri >= 0
            && otherChild.symKind == 96) {
            // Create a copy, since we can't transfer blanks
            Sym blanklineSym = SymFactory.createNode(symFile,
              (byte) 96);
            blanklineSym.adjustSelfImpl(otherChild);
            this.linkChild(thisi + 1, blanklineSym); // next one
            if (otheri == 0) break;
            otherChild = otherSym.getNthChild(--otheri);
          }
          while (thisi >= 0
            && thisChild.symKind == 96) {
            unlinkChild(thisi);
            if (thisi == 0) break;
            thisChild = getNthChild(--thisi);
          }
        } else
          thisChild.adjustSelfImpl(otherChild);
      }
      thisi--;
      otheri--;
    }
  }

  public final void print_annotations ( PrintWriter out ) {
    List<SourceAnnotation> annotations = getSourceAnnotations();
    // Prints nothing, not even the newline, when there are no annotations.
    if (annotations.isEmpty()) return;
    for (SourceAnnotation annotation : annotations) {
      print((Sym) annotation, out);
    }
    out.println();
  }

  public final Sym getNthChild ( int index ) {
    // Out-of-range indexes return null instead of throwing, which the filter lookups rely on.
    if (index >= 0 && index < treeChildren.length)
      return treeChildren[index];
    return null;
  }

  @Override
  public final Sym getChildAt ( int tokenPos ) {
    // Assumes children are ordered by start, since the loop stops at the first child starting
    // after tokenPos. A child with symFlags bit 2 that spans the position yields null rather than
    // a later child.
    List<Sym> children = getTreeChildren(null);
    for (Sym child : children) {
      if (tokenPos < child.symStart) break;
      if (tokenPos <= child.symEnd) return (child.symFlags & 2) == 0 ? child
        : null;
    }
    return null;
  }

  public ListIterator<SourceElement> getSiblingsFor ( Sym sym ) {
    // The default mask 0x70000 includes comments and blank lines.
    return getSiblingsFor(sym, 458752);
  }

  public ListIterator<SourceElement> getSiblingsFor ( Sym sym, int mask ) {
    // include guarantees sym is in the list; if it is still not found, the iterator starts at the
    // end.
    List<SourceElement> list = getChildrenList(mask, sym);
    int listIteratorIndex = list.indexOf(sym);
    if (listIteratorIndex < 0) listIteratorIndex = list.size();
    ListIterator<SourceElement> iterator = list
      .listIterator(listIteratorIndex);
    return iterator;
  }

  /**
   * Finds the nearest earlier child whose category is enabled in mask: kind 95 needs 0x20000, kind
   * 96 needs 0x40000 and every other kind needs 0x10000. No filter or skeleton check applies.
   */
  protected Sym getSiblingBeforeFor ( Sym sym, int mask ) {
    if (mask == 0) return null;
    int index = indexOf(sym);
    if (index == -1) return null;
    for (int i = index - 1; i >= 0; i--) {
      Sym child = getNthChild(i);
      if (child == null) continue;
      switch (child.symKind) {
        case 95:
          if ((mask & 0x20000) != 0) return child;
          break;
        case 96:
          if ((mask & 0x40000) != 0) return child;
          break;
        default:
          if ((mask & 0x10000) != 0) return child;
          break;
      }
    }
    return null;
  }

  /**
   * Mirror of getSiblingBeforeFor, scanning forward from sym.
   */
  protected Sym getSiblingAfterFor ( Sym sym, int mask ) {
    if (mask == 0) return null;
    int index = indexOf(sym);
    if (index == -1) return null;
    for (int i = index + 1; i < treeChildren.length; i++) {
      Sym child = getNthChild(i);
      if (child == null) continue;
      switch (child.symKind) {
        case 95:
          if ((mask & 0x20000) != 0) return child;
          break;
        case 96:
          if ((mask & 0x40000) != 0) return child;
          break;
        default:
          if ((mask & 0x10000) != 0) return child;
          break;
      }
    }
    return null;
  }

  public final int count ( byte filter ) {
    int count = 0;
    for (int i = 0; i < treeChildren.length; i++) {
      Sym sym = getNthChild(i);
      // Counts by filter across all non-null children.
      if (sym != null && sym.is(filter)) count++;
    }
    return count;
  }

  public final int indexOf ( byte filter ) {
    return indexOf(filter, 0);
  }

  public final int indexOf ( byte filter, int fromIndex ) {
    for (int i = fromIndex; i < treeChildren.length; i++) {
      Sym sym = getNthChild(i);
      if (sym != null && sym.is(filter)) return i;
    }
    return -1;
  }

  public final int indexOfNth ( byte filter, int n ) {
    for (int i = 0; i < treeChildren.length; i++) {
      Sym sym = getNthChild(i);
      // n is zero-based and drops only on matches, so n = 1 finds the second matching child.
      if (sym != null && sym.is(filter) && n-- == 0) return i;
    }
    return -1;
  }

  public final int lastIndexOf ( byte filter ) {
    return lastIndexOf(filter, treeChildren.length - 1);
  }

  public final int lastIndexOf ( byte filter, int fromIndex ) {
    // Scans backwards; a fromIndex past the end is harmless because getNthChild returns null
    // there.
    for (int i = fromIndex; i >= 0; i--) {
      Sym sym = getNthChild(i);
      if (sym != null && sym.is(filter)) return i;
    }
    return -1;
  }

  public final Sym getChild ( byte filter ) {
    return getNthChild(filter, 0);
  }

  public final Sym getNthChild ( byte filter, int n ) {
    for (int i = 0; i < treeChildren.length; i++) {
      Sym sym = getNthChild(i);
      // Same zero-based counting as indexOfNth, but returns the child instead of its index.
      if (sym != null && sym.is(filter) && n-- == 0) return sym;
    }
    return null;
  }

  public final Sym getLastChild ( byte filter ) {
    for (int i = treeChildren.length - 1; i >= 0; i--) {
      Sym sym = getNthChild(i);
      if (sym != null && sym.is(filter)) return sym;
    }
    return null;
  }

  public <T extends SourceElement> List<T> getChildrenList ( byte filter,
    Sym include ) {
    // A new view on each call, snapshot taken at construction.
    return new SimpleSymList<T>(filter, include);
  }

  @Override
  public final <T extends SourceElement> void getChildrenRecursive (
      byte filter, ArrayList<T> list ) {
    // Preorder, starting with this node when it passes the filter.
    if (is(filter)) list.add((T) this);
    List<Sym> children = getTreeChildren(null);
    for (Sym child : children)
      child.getChildrenRecursive(filter, list);
  }

  public final JavaElement getObject ( byte filter ) {
    Sym child = getChild(filter);
    // Null when no child matches, otherwise the child's compiled object.
    return child != null ? child.getCompiledObject() : null;
  }

  public final JavaElement getObject ( byte filter, int index ) {
    Sym child = getNthChild(filter, index);
    return child != null ? child.getCompiledObject() : null;
  }

  public final JavaElement getLastObject ( byte filter ) {
    Sym child = getLastChild(filter);
    return child != null ? child.getCompiledObject() : null;
  }

  public final <T extends JavaElement> List<T> getObjects ( byte filter ) {
    List<Sym> children = getTreeChildren(filter);
    List<T> objects = new ArrayList<T>(children.size());
    for (Sym child : children) {
      JavaElement compiledObject = child.getCompiledObject();
      // Children without a compiled object are dropped, so the list can be shorter than the child
      // count.
      if (compiledObject != null) objects.add((T) compiledObject);
    }
    return objects;
  }

  public final <T extends JavaElement> List<T> getObjects ( byte filter,
    int depth ) {
    // depth follows getTreeDescendants: 0 and 1 both give direct children only.
    List<Sym> children = getTreeDescendants(filter, depth);
    List<T> objects = new ArrayList<T>(children.size());
    for (Sym child : children) {
      JavaElement compiledObject = child.getCompiledObject();
      if (compiledObject != null) objects.add((T) compiledObject);
    }
    return objects;
  }

}
