/*
 * Exposes a ClassSym through the public JavaClass model as a read-only proxy. The wrapped symbol
 * is the inherited javaHasAnnotations field, set once by the constructor, and nearly every method
 * casts it to ClassSym and forwards the call. Results that are symbol types are wrapped on the way
 * out: FieldSym, MethodSym, ClassSym and RecordComponentSym become JavaFieldSym, JavaMethodSym,
 * JavaClassSym and JavaRecordComponentSym, while other implementations pass through untouched.
 * Most collections come back unmodifiable, either as views of the ClassSym's collections or as
 * fresh lists of wrapped members. Because a new wrapper is made on each call, two proxies of one
 * symbol are distinct objects and are compared through equals.
 */
package oracle.javatools.parser.java.v2.internal.symbol;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaRecordComponent;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.NodeBinding;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.model.expression.CompiledTmpVariable;

/**
 * Public proxy class for JavaClass
 */
public class JavaClassSym extends
  JavaHasAnnotationsSym implements oracle.javatools.parser.java.v2.model.JavaClass
{

  /**
   * Package-private, so proxies are created only inside this package, for example by wrapClass,
   * getOwner and the proxies of other element kinds. The argument is handed to the superclass,
   * which keeps it as javaHasAnnotations; every later cast to ClassSym relies on it being a
   * ClassSym.
   */
  JavaClassSym(ClassSym arg)
  {
    super(arg);
  }

  /**
   * Equality is by type, not identity: any JavaType, whether another proxy, the raw ClassSym or
   * another implementation, is compared through CommonUtilities, and anything that is not a
   * JavaType, null included, is unequal. This matters because the wrappers create a fresh proxy on
   * every call.
   */
  @Override
  public boolean equals(Object obj)
  {
    if( obj instanceof JavaType )
      return CommonUtilities.equals(this, (JavaType)obj );
    return false;
  }
  
  /**
   * Uses the same CommonUtilities helper as equals, so proxies that are equal share a hash code;
   * changing one without the other would break hashed collections.
   */
  @Override
  public int hashCode()
  {
    return CommonUtilities.hashCode(this);
  }

  /**
   * Prints the raw name of the wrapped class instead of an object identity, so debug output shows
   * which class this is.
   */
  @Override
  public String toString()
  {
    return getRawName();
  }
  
  
  /**
   * Clears compiled data on the wrapped ClassSym itself, so the effect is seen by every proxy of
   * that symbol and by direct users of it.
   */
  @Override
  public void clearCompiledInfo()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    classSym.clearCompiledInfo();
  }

  /**
   * Kept for the deprecated interface method; it forwards to getTypeErasure and so also returns
   * this proxy.
   */
  @Override
  @Deprecated
  public JavaClass getClosestClass()
  {
    return getTypeErasure();
  }
  
  /**
   * Answers with this proxy without asking the ClassSym, so the erasure of a wrapped class is the
   * wrapper itself.
   */
  @Override
  public JavaClass getTypeErasure()
  {
    return this;
  }
  
  @Override
  public CompiledTmpVariable getThisValue()
  {
    ClassSym sym = (ClassSym)javaHasAnnotations;
    return sym.getThisValue();
  }

  /**
   * Like most methods here, this casts the wrapped symbol to ClassSym and returns its answer
   * unchanged; boolean, number and type results of this kind need no wrapping.
   */
  @Override
  public boolean isPrimitive()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isPrimitive();
  }

  @Override
  public boolean isArray()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isArray();
  }

  @Override
  public JavaType getComponentType()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getComponentType();
  }
  
  @Override
  public int getArrayDimensions()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getArrayDimensions();
  }
  
  @Override
  public JavaType getBaseComponentType()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getBaseComponentType();
  }
  
  @Override
  public boolean isInterface()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isInterface();
  }

  @Override
  public boolean isEnum()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isEnum();
  }

  @Override
  public boolean isAnnotation()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isAnnotation();
  }

  @Override
  public boolean isExported()
  {
    return ((ClassSym)javaHasAnnotations).isExported();
  }

  @Override
  public boolean isMemberClass()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isMemberClass();
  }

  @Override
  public boolean isAnonymousClass()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isAnonymousClass();
  }

  @Override
  public boolean isLocalClass()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isLocalClass();
  }

  @Override
  public String getName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getName();
  }

  @Override
  public String getUnqualifiedName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getUnqualifiedName();
  }

  @Override
  public String getQualifiedName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getQualifiedName();
  }

  @Override
  public String getRawName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getRawName();
  }

  @Override
  public String getVMName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getVMName();
  }

  @Override
  public String getDescriptor()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getDescriptor();
  }

  @Override
  public String getTypeSignature()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getTypeSignature();
  }
  
  @Override
  public String getSignature()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getSignature();
  }

  @Override
  public String getUniqueIdentifier()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getUniqueIdentifier();
  }
  
  /**
   * The package comes from the ClassSym's file symbol, symFile, not from the class, so it requires
   * that the class symbol has a file symbol.
   */
  @Override
  public JavaPackage getPackage()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    FileSym fileSym = classSym.symFile;
    return fileSym.getPackage();
  }

  /**
   * Reads the name from the same file symbol as getPackage, so both methods agree for any one
   * class.
   */
  @Override
  public String getPackageName()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    FileSym fileSym = classSym.symFile;
    return fileSym.getPackageName();
  }

  @Override
  public JavaType getSuperclass()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getSuperclass();
  }

  @Override
  public UnresolvedType getUnresolvedSuperclass()
  {
    return ((ClassSym)javaHasAnnotations).getUnresolvedSuperclass();
  }

  /**
   * Returned as an unmodifiable view of the ClassSym's collection; its elements are not wrapped,
   * unlike the member lookups further down.
   */
  @Override
  public Collection<JavaType> getInterfaces()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableCollection(classSym.getInterfaces());
  }

  @Override
  public Collection<JavaType> getPermittedSubclasses()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableCollection(classSym.getPermittedSubclasses());
  }

  @Override
  public Collection<UnresolvedType> getUnresolvedInterfaces()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableCollection(classSym.getUnresolvedInterfaces());
  }

  @Override
  public Set<JavaType> getHierarchy()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableSet(classSym.getHierarchy());
  }

  @Override
  public boolean isAssignableFrom(JavaType javaType)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isAssignableFrom(javaType);
  }

  @Override
  public boolean isSubtypeOf(JavaType javaType)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isSubtypeOf(javaType);
  }

  /**
   * Builds a new list holding a wrapped version of each field, in the order the source collection
   * iterates, and seals it as unmodifiable. The result is a snapshot taken at call time, and an
   * empty input gives an empty list.
   */
  private Collection<JavaField> wrapFields(Collection<JavaField> fields)
  {
    List<JavaField> retFields = new ArrayList<JavaField>();
    for( JavaField field : fields )
    {
      retFields.add(wrapField(field));
    }
    return Collections.unmodifiableList(retFields);
  }
  
  /**
   * Only FieldSym instances are wrapped; fields from other JavaField implementations pass through
   * as they are. A null field, such as a failed lookup from getDeclaredField, fails the instanceof
   * test and is returned as null.
   */
  private JavaField wrapField(JavaField field)
  {
    if( field instanceof FieldSym )
      field = new JavaFieldSym((FieldSym)field);
    return field;
  }

  @Override
  public Collection<JavaField> getDeclaredFields()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapFields(classSym.getDeclaredFields());
  }

  @Override
  public JavaField getDeclaredField(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapField(classSym.getDeclaredField(name));
  }
  
  /**
   * Same snapshot-and-wrap scheme as wrapFields, applied to record components.
   */
  private Collection<JavaRecordComponent> wrapComponents(Collection<JavaRecordComponent> components)
  {
    List<JavaRecordComponent> retComps = new ArrayList<JavaRecordComponent>();
    for( JavaRecordComponent component : components )
    {
      retComps.add(wrapComponent(component));
    }
    return Collections.unmodifiableList(retComps);
  }
  
  /**
   * Wraps RecordComponentSym instances in JavaRecordComponentSym; anything else, null included, is
   * returned unchanged.
   */
  private JavaRecordComponent wrapComponent(JavaRecordComponent component)
  {
    if( component instanceof RecordComponentSym ) {
      return new JavaRecordComponentSym((RecordComponentSym)component);
    }
    return component;
  }

  @Override
  public Collection<JavaRecordComponent> getDeclaredRecordComponents()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapComponents(classSym.getDeclaredRecordComponents());
  }

  @Override
  public JavaRecordComponent getDeclaredRecordComponent(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapComponent(classSym.getDeclaredRecordComponent(name));
  }

  /**
   * Same as wrapFields but for methods and constructors, walking the input with an explicit
   * iterator; each MethodSym in the result becomes a new JavaMethodSym.
   */
  private Collection<JavaMethod> wrapMethods(Collection<JavaMethod> methods)
  {
    List<JavaMethod> retMethods = new ArrayList<JavaMethod>();
    Iterator<JavaMethod> iter = methods.iterator();
    while( iter.hasNext() )
    {
      retMethods.add(wrapMethod(iter.next()));
    }
    return Collections.unmodifiableList(retMethods);
  }
  
  /**
   * Null results from lookups such as getDeclaredMethod, getDeclaredConstructor or getClinitMethod
   * fail the instanceof test and come back as null.
   */
  private JavaMethod wrapMethod(JavaMethod method)
  {
    if( method instanceof MethodSym )
      method = new JavaMethodSym((MethodSym)method);
    return method;
  }

  @Override
  public Collection<JavaMethod> getDeclaredConstructors()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethods(classSym.getDeclaredConstructors());
  }

  @Override
  public JavaMethod getDeclaredConstructor(JavaType[] argumentTypes)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethod(classSym.getDeclaredConstructor(argumentTypes));
  }

  @Override
  public Collection<JavaMethod> getDeclaredMethods()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethods(classSym.getDeclaredMethods());
  }

  @Override
  public Collection<JavaMethod> getDeclaredMethods(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethods(classSym.getDeclaredMethods(name));
  }

  @Override
  public JavaMethod getDeclaredMethod(String name, JavaType[] argumentTypes)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethod(classSym.getDeclaredMethod(name, argumentTypes));
  }

  /**
   * Static and package-visible so other code in this package can reuse it when handing out
   * classes; the result is an unmodifiable snapshot list.
   */
  static Collection<JavaClass> wrapClasses(Collection<JavaClass> classes)
  {
    List<JavaClass> retClasses = new ArrayList<JavaClass>();
    Iterator<JavaClass> iter = classes.iterator();
    while( iter.hasNext() )
    {
      retClasses.add(wrapClass(iter.next()));
    }
    return Collections.unmodifiableList(retClasses);
  }

  /**
   * Each call creates a new JavaClassSym for a ClassSym, so repeated lookups of the same class
   * give different objects that match only through equals. Classes of other implementations and
   * null are returned unchanged.
   */
  static JavaClass wrapClass(JavaClass cls)
  {
    if( cls instanceof ClassSym )
      cls = new JavaClassSym((ClassSym)cls);
    return cls;
  }

  @Override
  public Collection<JavaClass> getDeclaredClasses()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClasses(classSym.getDeclaredClasses());
  }

  @Override
  public JavaClass getDeclaredClass(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClass(classSym.getDeclaredClass(name));
  }

  @Override
  public Collection<JavaClass> getDeclaredAnonymousClasses()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClasses(classSym.getDeclaredAnonymousClasses());
  }

  @Override
  public Collection<JavaClass> getDeclaredLocalClasses()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClasses(classSym.getDeclaredLocalClasses());
  }

  @Override
  public JavaMethod getClinitMethod()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethod(classSym.getClinitMethod());
  }

  @Override
  public Collection<JavaField> getFields()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapFields(classSym.getFields());
  }

  @Override
  public JavaField getField(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapField(classSym.getField(name));
  }

  @Override
  public Collection<JavaMethod> getMethods()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethods(classSym.getMethods());
  }

  @Override
  public Collection<JavaMethod> getMethods(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethods(classSym.getMethods(name));
  }
  
  @Override
  public JavaMethod getMethod(String name, JavaType... parameterTypes)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapMethod(classSym.getMethod(name, parameterTypes));
  }

  @Override
  public Collection<JavaClass> getClasses()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClasses(classSym.getClasses());
  }

  @Override
  public JavaClass getClass(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClass(classSym.getClass(name));
  }

  @Override
  public URL getURL()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getURL();
  }

  /**
   * Whatever the ClassSym reports as its owning class goes through wrapClass, so a null owner
   * stays null and a ClassSym owner becomes a new proxy.
   */
  @Override
  public JavaClass getOwningClass()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return wrapClass(classSym.getOwningClass());
  }

  @Override
  public boolean isPublic()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isPublic();
  }

  @Override
  public boolean isProtected()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isProtected();
  }

  @Override
  public boolean isPrivate()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isPrivate();
  }

  @Override
  public boolean isStatic()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isStatic();
  }

  @Override
  public boolean isAbstract()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isAbstract();
  }

  @Override
  public boolean isPackagePrivate()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.isPackagePrivate();
  }

  /**
   * Read from the wrapped symbol without a ClassSym cast, so it reports whatever kind the symbol
   * itself declares.
   */
  @Override
  public int getElementKind()
  {
    return javaHasAnnotations.getElementKind();
  }

  /**
   * Wraps the ClassSym's file symbol in a new JavaFileSym on each call, keeping callers on the
   * public model instead of the internal FileSym.
   */
  @Override
  public JavaFile getFile()
  {
    return new JavaFileSym(((ClassSym)javaHasAnnotations).symFile);
  }

  /**
   * The owner is checked against three symbol types, file, class and method, and each is wrapped
   * in its matching proxy. Any other owner, including null, is returned as is, so the result is
   * not always a proxy.
   */
  @Override
  public JavaElement getOwner()
  {
    JavaElement owner = javaHasAnnotations.getOwner();
    if( owner instanceof FileSym )
      return new JavaFileSym((FileSym)owner);
    if( owner instanceof ClassSym )
      return new JavaClassSym((ClassSym)owner);
    if( owner instanceof MethodSym )
      return new JavaMethodSym((MethodSym)owner);
    return owner;
  }

  /**
   * Always false for this proxy, whatever the wrapped ClassSym is; the source form is reached
   * through getSourceElement.
   */
  @Override
  public boolean isSourceElement()
  {
    return false;
  }

  /**
   * Returned as the ClassSym gives it, without any wrapping.
   */
  @Override
  public SourceClass getSourceElement()
  {
    return ((ClassSym)javaHasAnnotations).getSourceElement();
  }

  @Override
  public int getModifiers()
  {
    return javaHasAnnotations.getModifiers();
  }

  @Override
  public boolean isFinal()
  {
    return javaHasAnnotations.isFinal();
  }

  @Override
  public boolean isSynthetic()
  {
    return javaHasAnnotations.isSynthetic();
  }
  
  @Override
  public boolean isHidden()
  {
    return javaHasAnnotations.isHidden();
  }

  @Override
  public boolean isDeprecated()
  {
    return javaHasAnnotations.isDeprecated();
  }

  @Override
  public String printCompiledInfo()
  {
    return javaHasAnnotations.printCompiledInfo();
  }

  @Override
  public JavaType getResolvedType()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getResolvedType();
  }

  @Override
  public UnresolvedType getUnresolvedType()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getUnresolvedType();
  }

  @Override
  public boolean hasTypeParameters()
  {
    return ((ClassSym)javaHasAnnotations).hasTypeParameters();
  }

  /**
   * Type parameters here, and actual type arguments below, come back as unmodifiable views; their
   * elements are not wrapped.
   */
  @Override
  public Collection<JavaTypeVariable> getTypeParameters()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableCollection(classSym.getTypeParameters());
  }

  @Override
  public JavaTypeVariable getTypeParameter(String name)
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return classSym.getTypeParameter(name);
  }

  @Override
  public boolean hasActualTypeArguments()
  {
    return ((ClassSym)javaHasAnnotations).hasActualTypeArguments();
  }

  @Override
  public Collection<JavaType> getActualTypeArguments()
  {
    ClassSym classSym = (ClassSym)javaHasAnnotations;
    return Collections.unmodifiableCollection(classSym.getActualTypeArguments());
  }

  /**
   * Unlike the other collection getters, this hands back the ClassSym's annotation collection
   * without an unmodifiable wrapper.
   */
  @Override
  public Collection<JavaAnnotation> getTypeAnnotations()
  {
    return ((ClassSym)javaHasAnnotations).getTypeAnnotations();
  }
  
  @Override
  public boolean isErasedType()
  {
    return ((ClassSym)javaHasAnnotations).isErasedType();
  }

  /**
   * Bindings live on the wrapped ClassSym, so data set through one proxy is visible through any
   * other proxy of the same symbol and through the symbol itself.
   */
  public NodeBinding getBinding(int key)
  {
    return ((ClassSym)javaHasAnnotations).getBinding(key);
  }

  public void setBinding(NodeBinding data)
  {
    ((ClassSym)javaHasAnnotations).setBinding(data);
  }

  @Override
  public JavaProvider getProvider()
  {
    return ((ClassSym)javaHasAnnotations).getProvider();
  }

  @Override
  public JavaType getQualifyingType()
  {
    return ((ClassSym)javaHasAnnotations).getQualifyingType();
  }
  
  /**
   * Setting the qualifying type changes the shared ClassSym, not just this proxy, so it affects
   * every other view of the same class.
   */
  @Override
  public void setQualifyingType(JavaType qualType)
  {
    ((ClassSym)javaHasAnnotations).setQualifyingType(qualType);
  }

  @Override
  public JavaType getNonParameterizedType()
  {
    return ((ClassSym)javaHasAnnotations).getNonParameterizedType();
  }
}
