package oracle.javatools.parser.java.v2.internal.symbol;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasAnnotations;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;

/**
 * An ObjectSym represents a Sym in the hierarchy that represents an object of
 * the Java language that can have object members (i.e. types, constructors,
 * fields or methods).
 *
 *
 * @see PackageSym
 * @see MultiDeclSym
 * @see TypeSym
 * @see FieldSym
 * @see MethodSym
 * @see CatchParamSym
 * @see ExceptionParamSym
 */
public abstract class ObjectSym extends TreeSym
{

  /**
   * Extended access bits (deprecated, hidden).
   */
  public char objectXaccess;

  /**
   * Implicit modifier bits, combined with the declared access in
   * getModifiers().
   */
  public char objectImplicit;

  public ObjectSym()
  {
  }

  /**
   * The flags live in the internal binding of type 11; with no binding yet, every flag reads as
   * zero.
   */
  public char getObjectFlags()
  {
    ObjectSymFlags binding = (ObjectSymFlags) getInternalBinding(11);
    if (binding != null) {
      return binding.getFlags();
    }

    return 0;
  }
  
  public void setObjectFlags(char flags){
    // The binding is created on first write, so symbols that never set flags carry no binding.
    ObjectSymFlags binding = (ObjectSymFlags) getInternalBinding(11);
    if (binding == null) {
      binding = new ObjectSymFlags();
      setInternalBinding(binding);
    }
    binding.setFlags(flags);
  }

  public JavaType getResolvedType()
  {
    TypeSym typeSym = getTypeSym();
    if (typeSym == null) {
      return null;
    }

    JavaType returnType = (JavaType) typeSym.getResolvedType();
    if (returnType == null) {
      return null;
    }

    return returnType;
  }

  /**
   * Get the resolved Java object for this Sym, creating one from the Sym global
   * model if necessary. If the Java object cannot be bound then this
   * declaration is invalid and no object is returned.
   * <p>
   * This object is "guess" because the object also apears in the binary
   * runtime, but would actually be represented by a different object there. In
   * essence although this is a JavaObject, it might not be the object it
   * represents.
   *
   * @return
   */
  public JavaType guessResolvedType()
  {
    return getResolvedType();
  }

  @Override
  public JavaElement getCompiledObject()
  {
    return this;
  }

  /**
   * Get the Java Reflection modifiers for this Sym.
   *
   * @return integer bit field
   */
  public int getModifiers()
  {
    // Implicit bits are ORed in, so they can add modifiers but never clear a declared one.
    return this.symAccess | objectImplicit;
  }

  public boolean isValidModifiers(int modifiers)
  {
    // Narrowed to char, so bits above the low 16 are dropped before the check.
    return this.isValidAccess((char) modifiers);
  }

  /**
   * Gets the collection of annotations that are declared on this object.
   * Changes to the returned collection do not affect the original
   * data source (i.e. adding an element to the collection will not change the
   * file model). However, changes to objects in the collection will change the
   * object in the underlying file model (i.e. changing an item's name in the
   * collection will cause the underlying representation to change).
   *
   * @see #getDeclaredAnnotations()
   * @see #getDeclaredAnnotation(Class)
   * @see #getAnnotation(Class)
   * @see #isDeprecated()
   * @see #isSynthetic()
   * @return a collection of annotations
   */
  public Collection<JavaAnnotation> getDeclaredAnnotations()
  {
    // A new list, so adding or removing does not touch the file model; the annotation objects
    // themselves are shared.
    return new ArrayList<JavaAnnotation>(getSourceAnnotations());
  }

  /**
   * Gets the collection of annotations that are present on this object. This
   * does not return any annotations which were inherited from superclasses.
   * Changes to the returned collection do not affect the original data source
   * (i.e. adding an element to the collection will not change the file model).
   * However, changes to objects in the collection will change the object in the
   * underlying file model (i.e. changing an item's name in the collection will
   * cause the underlying representation to change).
   *
   * @see #getDeclaredAnnotations()
   * @see #getDeclaredAnnotation(Class)
   * @see #getAnnotation(Class)
   * @see #isDeprecated()
   * @see #isSynthetic()
   * @return a collection of annotations
   */
  public Collection<JavaAnnotation> getAnnotations()
  {
    return this.getDeclaredAnnotations();
  }

  /**
   *
   * @param type
   * @return
   */
  public final JavaAnnotation getDeclaredAnnotation(JavaType type)
  {
    return CommonUtilities.getDeclaredAnnotation((JavaHasAnnotations) this, type);
  }

  /**
   * This is the default getAnnotation(). It doesn't do anything
   * different from getDeclaredAnnotation(); subclasses may override it.
   *
   * @param type
   * @return
   */
  public JavaAnnotation getAnnotation(JavaType type)
  {
    // No difference
    return getDeclaredAnnotation(type);
  }

  /**
   * Is the object deprecated.
   */
  @Override
  public boolean isDeprecated()
  {
    return ((objectXaccess & 1) != 0);
  }

  /**
   * Is this object hidden, and should be invisibile in export APIs.
   */
  public final boolean isHidden()
  {
    return ((objectXaccess & 0x2000) != 0);
  }

  /**
   * Is this object processed.
   * @return 
   */
  public final boolean isProcessed()
  {
    return((getObjectFlags() & 1) != 0);
  }
  /**
   * Set this object as being processed. 
   */
  public final void setProcessed()
  {
    // Read, set and write back keeps the other flag bits; nothing here ever clears the processed
    // bit.
    char objectFlags = getObjectFlags();
    objectFlags |= 1;
    setObjectFlags(objectFlags);
  }

  /**
   * Clone Sym and assign target file.
   *
   * <pre>
   * NOTE: This special clone method does not clone children,
   * and is only intended for use inside a Sym that clones
   * and adopts selected children directly from the source
   * tree.
   * </pre>
   *
   * @param targetFile The target FileSym for the Sym being cloned.
   * @return Cloned Sym.
   */
  @Override
  public Sym cloneSelf(FileSym targetFile)
  {
    // Need to call super to pick up super class flags.
    // Errors Can be ignored.
    ObjectSym sym = (ObjectSym) super.cloneSelf(targetFile);

    sym.objectXaccess = this.objectXaccess;
    sym.objectImplicit = this.objectImplicit;

    return sym;
  }

  @Override
  protected void adjustSelfImpl(Sym sym)
  {
    super.adjustSelfImpl(sym);
    if (sym instanceof ObjectSym) {
      ObjectSym objectSym = (ObjectSym) sym;
      // Only the implicit bits are taken over; objectXaccess keeps its current value.
      this.objectImplicit = objectSym.objectImplicit;
    }
  }

  /**
   * <p>
   * Additional handling for symbols that contain <code>AnnotateSym</code> type
   * annotations.
   * </p>
   */
  @Override
  public List<SourceAnnotation> getSourceAnnotations()
  {
    // Kind 10 answers with its owning declaration's annotations, not its own.
    if (symKind == 10) {
      return ((FieldSym) this).getOwningDeclarationSym().getSourceAnnotations();
    }

    List<SourceAnnotation> annotations = super.getSourceAnnotations();

    // If Java source is prior to Java 8, there is no need to look for type annotations.
    if (this.getJdkVersion().isGreaterThanOrEqualTo8()) {
      // Before Java 8, and for all other kinds, the plain annotation list is returned unfiltered.
      if ((symKind == 9)
        || (symKind == 19)
        || (symKind == 13)) {
        // Type annotations are excluded from the declaration annotations.

        List<SourceAnnotation> excludedAnnotations = new ArrayList<>(this.getDeclaredTypeAnnotations(true));
        // The exclusion list is copied now, so later changes to the type annotations are not
        // reflected in this view; edits to the view still reach the annotation list.
        return new SourceAnnotationList<>(annotations, excludedAnnotations);
      }
    }
    return annotations;
  }

  /**
   * <p>
   * If this symbol is a symbol which declares annotation types, return those annotations in the list.
   * </p>
   */
  public List<SourceAnnotation> getDeclaredTypeAnnotations(boolean exhaustiveCheck)
  {
    // Kinds 10 and 17 delegate to their owning declaration; without one they fall through to the
    // empty list.
    if (symKind == 10) {
      VardeclSym declarationSym = ((FieldSym) this).getOwningDeclarationSym();
      if (declarationSym != null) {
        return declarationSym.getDeclaredTypeAnnotations(exhaustiveCheck);
      }
    } else if (symKind == 17) {
      VardeclSym declarationSym = ((LocalVariableSym) this).getOwningDeclarationSym();
      if (declarationSym != null) {
        return declarationSym.getDeclaredTypeAnnotations(exhaustiveCheck);
      }
    }
    else if ((symKind == 9)
      || (symKind == 19)
      || (symKind == 13)
      || (symKind == 18))
    {
      // Before Java 8 these kinds report no type annotations.
      if (this.getJdkVersion().isGreaterThanOrEqualTo8()) {
        List<SourceAnnotation> declaredTypeAnnotations = new ArrayList<SourceAnnotation>();

        List<SourceAnnotation> sourceAnnotations = super.getSourceAnnotations();
        for (SourceAnnotation sourceAnnotation : sourceAnnotations) {
          AnnotateSym annotateSym = (AnnotateSym) sourceAnnotation;
          // Only annotations with flag -128 set, flag 64 clear and dimensionIndex 0 go on to the
          // type-use test.
          if (annotateSym.testSymFlag((byte) -128)
            && (annotateSym.dimensionIndex == 0)
            && !annotateSym.testSymFlag((byte) 64)) {
            if (CommonUtilities.isTypeUseAnnotation(sourceAnnotation, exhaustiveCheck)) {
              declaredTypeAnnotations.add(sourceAnnotation);
            }
          }
        }
        // Everything that is not a type annotation is excluded, so the view shows just the type
        // annotations in source order while writes reach sourceAnnotations.
        List<SourceAnnotation> nonTypeAnnotations = new ArrayList<SourceAnnotation>(sourceAnnotations);
        nonTypeAnnotations.removeAll(declaredTypeAnnotations);
        return new SourceAnnotationList<>(sourceAnnotations, nonTypeAnnotations);
      }
    }
    // A fresh modifiable empty list, so callers may add to it without affecting any symbol.
    return new ArrayList<SourceAnnotation>();
  }

  /**
   * A List that represents a collection of annotations, but excluding those on
   * an "exclusion" list.
   */
  private class SourceAnnotationList<SourceAnnotation> extends AbstractList<SourceAnnotation>
  {

    final List<SourceAnnotation> allAnnotations;
    final List<? extends JavaAnnotation> excludeList;

    /**
     * Both lists are held by reference, so the view follows later changes to either. Size is total
     * minus excluded, e.g. 5 entries with 2 excluded gives 3; this holds only when each excluded
     * entry appears once in allAnnotations.
     */
    SourceAnnotationList(List<SourceAnnotation> allAnnotations, List<? extends JavaAnnotation> excludeList)
    {
      this.allAnnotations = allAnnotations;
      this.excludeList = excludeList;
    }

    @Override
    public int size()
    {
      return allAnnotations.size() - excludeList.size();
    }

    @Override
    public boolean isEmpty()
    {
      return size() == 0;
    }

    @Override
    public boolean contains(Object o)
    {
      // The match is by identity, while exclusion is tested with contains, which uses equals.
      for (SourceAnnotation sourceAnnotation : allAnnotations) {
        if (!excludeList.contains(sourceAnnotation)) {
          if (o == sourceAnnotation) {
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public Iterator<SourceAnnotation> iterator()
    {
      return new Iterator<SourceAnnotation>()
      {
        int index = 0;
        SourceAnnotation lastNextAnnotation = null;

        @Override
        public boolean hasNext()
        {
          // Scans ahead from index without moving it, so repeated hasNext calls skip nothing.
          for (int nextIndex = index; nextIndex < allAnnotations.size(); nextIndex++) {
            if (!excludeList.contains(allAnnotations.get(nextIndex))) {
              return true;
            }
          }
          return false;
        }

        @Override
        public SourceAnnotation next()
        {
          while (index < allAnnotations.size()) {
            SourceAnnotation annotation = allAnnotations.get(index++);
            if (!excludeList.contains(annotation)) {
              lastNextAnnotation = annotation;
              return annotation;
            }
          }
          throw new NoSuchElementException();
        }

        @Override
        public void remove()
        {
          // Allowed once per next; index steps back one because the entry before it was just
          // removed.
          if (lastNextAnnotation != null) {
            allAnnotations.remove(lastNextAnnotation);
            lastNextAnnotation = null;
            index -= 1;
          } else {
            throw new IllegalStateException();
          }
        }
      };

    }

    @Override
    public Object[] toArray()
    {
      // Sized to the visible count, so the copy fills the array exactly.
      return toArray(new Object[size()]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] array)
    {
      // The array must have at least size() slots; no larger array is allocated and no trailing
      // null is written.
      int arrayIndex = 0;
      for (int x = 0; x < allAnnotations.size(); x++) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          array[arrayIndex++] = (T) annotation;
        }
      }
      return array;
    }

    @Override
    public boolean add(SourceAnnotation e)
    {
      add(allAnnotations.size(), e);
      return true;
    }

    @Override
    public void add(int index, SourceAnnotation element)
    {
      // An index equal to the full list size appends. Any other index counts visible entries only,
      // and the element goes before the visible entry at that position.
      if (index == allAnnotations.size()) {
        allAnnotations.add(element);
      } else {
        int addIndex = 0;
        for (int x = 0; x < allAnnotations.size(); x++) {
          if (!excludeList.contains(allAnnotations.get(x))) {
            if (addIndex == index) {
              allAnnotations.add(x, element);
              return;
            }
            addIndex++;
          }
        }
        throw new IndexOutOfBoundsException();
      }
    }

    @Override
    public boolean remove(Object o)
    {
      // Removes by identity and only among visible entries; an excluded annotation is never
      // removed here.
      for (int x = 0; x < allAnnotations.size(); x++) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          if (o == annotation) {
            allAnnotations.remove(x);
            return true;
          }
        }
      }
      return false;
    }

    @Override
    public SourceAnnotation remove(int index)
    {
      // The index counts visible entries only: with A, x, B where x is excluded, remove(1) removes
      // B.
      int removeIndex = 0;
      for (int x = 0; x < allAnnotations.size(); x++) {
        if (!excludeList.contains(allAnnotations.get(x))) {
          if (removeIndex == index) {
            return allAnnotations.remove(x);
          }
          removeIndex++;
        }
      }
      throw new IndexOutOfBoundsException();
    }

    @Override
    public boolean containsAll(Collection c)
    {
      Iterator iterator = c.iterator();
      Object o;
      while (iterator.hasNext()) {
        o = iterator.next();
        // An excluded element fails the check even though allAnnotations holds it.
        if (excludeList.contains(o)) {
          return false;
        }
        if (!allAnnotations.contains(o)) {
          return false;
        }
      }
      return true;
    }

    @Override
    public boolean addAll(Collection<? extends SourceAnnotation> c)
    {
      Iterator<? extends SourceAnnotation> iter = c.iterator();
      while (iter.hasNext()) {
        add(iter.next());
      }
      // True for any non-empty input, since add never refuses an element.
      return c.size() > 0;
    }

    @Override
    public boolean addAll(int index, Collection<? extends SourceAnnotation> c)
    {
      Iterator<? extends SourceAnnotation> it = c.iterator();
      while (it.hasNext()) {
        // index moves forward so the inserted elements keep their order.
        add(index++, it.next());
      }
      return c.size() > 0;
    }

    @Override
    public boolean removeAll(Collection<?> c)
    {
      boolean result = false;
      Iterator<?> iterator = c.iterator();
      while (iterator.hasNext()) {
        result |= remove(iterator.next());
      }
      return result;
    }

    @Override
    public boolean retainAll(Collection<?> c)
    {
      boolean result = false;
      // Walks backwards so removals do not shift entries that have not been visited yet.
      for (int x = allAnnotations.size() - 1; x >= 0; x--) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation) && !c.contains(annotation)) {
          result |= (allAnnotations.remove(x) != null);
        }
      }
      return result;
    }

    @Override
    public void clear()
    {
      // Keeps only the excluded entries, which removes every visible one from the underlying list.
      allAnnotations.retainAll(excludeList);
    }

    @Override
    public SourceAnnotation get(int index)
    {
      // The index counts visible entries only, as in remove(int).
      int getIndex = 0;
      for (int x = 0; x < allAnnotations.size(); x++) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          if (getIndex == index) {
            return annotation;
          }
          getIndex++;
        }
      }
      throw new IndexOutOfBoundsException();
    }

    @Override
    public SourceAnnotation set(int index, SourceAnnotation element)
    {
      int setIndex = 0;
      for (int x = 0; x < allAnnotations.size(); x++) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          if (setIndex == index) {
            // Replaces the entry in the underlying list and returns the visible entry it replaced.
            allAnnotations.set(x, element);
            return annotation;
          }
          setIndex++;
        }
      }
      throw new IndexOutOfBoundsException();
    }

    @Override
    public int indexOf(Object o)
    {
      int index = 0;
      for (int x = 0; x < allAnnotations.size(); x++) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          if (annotation == o) {
            return index;
          }
          index++;
        }
      }
      return -1;
    }

    @Override
    public int lastIndexOf(Object o)
    {
      // Starts at the last visible position and counts down over visible entries only.
      int index = size() - 1;
      for (int x = allAnnotations.size() - 1; x >= 0; x--) {
        SourceAnnotation annotation = allAnnotations.get(x);
        if (!excludeList.contains(annotation)) {
          if (annotation == o) {
            return index;
          }
          index--;
        }
      }
      return -1;
    }

    @Override
    public ListIterator<SourceAnnotation> listIterator()
    {
      // List iterators and sublists are not supported; any inherited method that needs a list
      // iterator, such as equals, throws too.
      throw new UnsupportedOperationException();
    }

    @Override
    public ListIterator<SourceAnnotation> listIterator(int index)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public List<SourceAnnotation> subList(int fromIndex, int toIndex)
    {
      throw new UnsupportedOperationException();
    }
  }
}
