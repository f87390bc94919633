package oracle.javatools.parser.java.v2.classfile;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.common.AbstractAnnotation;
import oracle.javatools.parser.java.v2.common.AbstractClass;
import oracle.javatools.parser.java.v2.common.AbstractField;
import oracle.javatools.parser.java.v2.common.AbstractMethod;
import oracle.javatools.parser.java.v2.common.AbstractType;
import oracle.javatools.parser.java.v2.common.AbstractVariable;
import oracle.javatools.parser.java.v2.common.AnnotationComponents;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.common.QuickHasName;
import oracle.javatools.parser.java.v2.common.QuickMethod;
import oracle.javatools.parser.java.v2.common.QuickUnresolvedType;
import oracle.javatools.parser.java.v2.common.SignatureHasType;
import oracle.javatools.parser.java.v2.internal.InternalUtilities;
import oracle.javatools.parser.java.v2.model.JavaAnnotation;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaField;
import oracle.javatools.parser.java.v2.model.JavaFile;
import oracle.javatools.parser.java.v2.model.JavaHasAnnotations;
import oracle.javatools.parser.java.v2.model.JavaIsGeneric;
import oracle.javatools.parser.java.v2.model.JavaLocalVariable;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaRecordComponent;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.JavaTypeVariable;
import oracle.javatools.parser.java.v2.model.JavaVariable;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceHasModifiers;
import oracle.javatools.parser.java.v2.model.SourceMemberVariable;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceVariable;
import oracle.javatools.parser.java.v2.model.UnresolvedType;
import oracle.javatools.parser.java.v2.util.NullProvider;

/**
 * Every lazy cache of the class itself locks on this instance, so nested loads such as
 * loadDeclaredMethods calling getInterfaces reenter the same monitor instead of blocking.
 */
public class ClClass extends AbstractClass {

  /**
   * Never null after construction: a missing provider is replaced by NullProvider. Package-private
   * so same-package code can reach it as well as the nested classes.
   */
  final JavaProvider provider;

  /**
   * The raw data behind every getter; names, modifiers, attributes and members are all read or
   * derived from it.
   */
  private final ClassFile classFile;

  /**
   * A single ClFile made in the constructor; getFile of this class and of every nested element
   * returns this same object.
   */
  private final JavaFile javaFile;

  // Cached values, reference to the source, if the cache is missing or invalid need to reload

  protected Collection<JavaAnnotation> annotations;

  /**
   * Stays the shared empty map when the class file has no Signature attribute, because the parser
   * is only run when a signature exists.
   */
  protected Map<String, JavaTypeVariable> typeParameters = Collections.emptyMap();

  /**
   * Comes either from the parsed Signature or, without one, from the class file's base class name;
   * when it stays null getSuperclass and getUnresolvedSuperclass return null.
   */
  protected SignatureHasType superclass;

  /**
   * Read once by getInterfaces, which sets it to null after building the interface lists; later
   * rebuilds therefore read the class file's base interface names instead.
   */
  protected Collection<SignatureHasType> interfaceTypes; // Un-resolved, should be temporary

  /**
   * Built in the same locked step as unresolvedInterfaces; clearCompiledInfo resets only this
   * field, and a null value here is what makes getInterfaces rebuild both.
   */
  private Collection<JavaType> interfaces;
  private Collection<UnresolvedType> unresolvedInterfaces;

  /**
   * getPermittedSubclasses only resolves the permitted names while this is non-null; the names
   * themselves come from the class file attribute, not from these types.
   */
  protected Collection<SignatureHasType> permittedSubclassTypes;

  private Collection<JavaType> permittedSubclasses;

  /**
   * Keyed by component name in class-file order; the shared empty map marks a class with no Record
   * attribute.
   */
  private Map<String, ClRecordComponent> recordComponents;

  /**
   * Maps each method name to its overloads in class-file order. Volatile so the unlocked first
   * check in loadDeclaredMethods sees a fully built map, which is assigned only after all entries
   * are added.
   */
  private volatile Map<String, List<JavaMethod>> methods;
  /**
   * Filled once by getDeclaredConstructors and handed out directly, not copied as the method and
   * field getters do.
   */
  private Collection<JavaMethod> constructors;
  /**
   * Assigned under the same lock as methods and before that map is published, so it is final once
   * methods is non-null; it stays null when the class has no static initializer.
   */
  private ClMethod clinitMethod;
  /**
   * Volatile for the same reason as methods: the map is published only once complete, keyed by
   * field name.
   */
  private volatile Map<String, ClField> fields;
  /**
   * A non-null value marks the nested classes as loaded; it becomes the shared empty list when no
   * member class resolves.
   */
  private List<JavaClass> memberClasses;
  /**
   * Stays null when no anonymous class was found; copyCollection turns null into an empty list for
   * callers.
   */
  private List<JavaClass> anonymousClasses;
  private List<JavaClass> localClasses;

  /**
   * Holding this instance is the flag meaning the owner has not been looked up yet; null means the
   * lookup ran and found no owner.
   */
  private JavaClass cachedOwningClass = this;

  private String qualifiedName;
  /**
   * Explicit override from setQualifyingType; while null, getQualifyingType falls back to the
   * owning class.
   */
  private JavaType qualifyingType;

  /**
   * Strong reference given through setSourceElement; it wins over the weak cache and is dropped by
   * clearCompiledInfo.
   */
  private SourceClass sourceClass;

  // The sourceElement can be disposed of, keep a weak reference.
  private WeakReference<SourceClass> cachedSourceElement;

  /**
   * Precondition: classFile must be non-null, since it is read immediately. The Signature
   * attribute, when present, decides superclass and interfaces; otherwise only the superclass is
   * set here and interfaces are read later from the base interface names.
   */
  public ClClass(ClassFile classFile, JavaProvider provider) {

    this.classFile = classFile;

    // A null provider does not stop construction: a NullProvider is used and a stack trace is
    // printed without throwing, so lookups later simply find nothing.
    if (provider != null) {
      this.provider = provider;
    } else {
      this.provider = NullProvider.getInstance();
      new NullPointerException("Null provider").printStackTrace();
    }

    this.javaFile = new ClFile(this, classFile.getURL());

    String signature = classFile.getSignature();

    if (signature != null) {

      // The Signature exists - it takes precedence over the base class

      parseSignature(signature);
      // If parsing produced no interface types the interface list is fixed as empty now, so
      // getInterfaces returns early and never consults the raw base interface names for a
      // signature-bearing class.
      if (interfaceTypes == null) {
        interfaces = Collections.emptyList();
      }

    } else {

      // No signature - then the superclass is derived from the base class
      Name nameType = classFile.getBaseClass();
      // With no base class name, superclass stays null.
      if (nameType != null) {
        // Tag 'L' with the VM name builds a class type reference resolved through the provider
        // when first asked.
        superclass = new SignatureHasType('L', nameType.toString(), provider);
      }

    }

  }

  /**
   * A fresh parser is created per call, bound to this class, and the class itself is passed as the
   * target of the parsed class signature.
   */
  private void parseSignature(String signature) {
    ClParser parser = new ClParser(signature, this);
    parser.parseClassSignature0(this);
  }

  public ByteArrayInputStream getClassFileBytes() {
    return classFile.getBytes();
  }

  /**
   * Used to access underlying class file.
   */
  final ClassFile getClassFile() {
    return classFile;
  }

  @Override
  public JavaFile getFile() {
    return javaFile;
  }

  @Override
  public JavaProvider getProvider() {
    return provider;
  }

  /**
   * Takes the text after the last dot of the raw name: "a.b.C" gives "C", and a name with no dot
   * is returned whole.
   */
  @Override
  public String getName() {
    String name = getRawName();
    int lastDot = name.lastIndexOf('.');
    return lastDot >= 0 ? name.substring(lastDot + 1) : name;
  }

  @Override
  public String getSignature() {
    // Override to get access to original signature read from byte code
    String signature = classFile.getSignature();
    return signature != null ? signature : super.getSignature();
  }

  @Override
  public boolean isInterface() {
    // 0x200 is the interface access flag
    return (classFile.getModifiers() & 0x200) != 0;
  }

  @Override
  public boolean isRecord() {

    return (classFile.getRecord() != null);
  }

  @Override
  public boolean isSealed() {

    return (classFile.getPermittedSubclasses() != null);
  }

  /**
   * Computed once and cached. Anonymous classes get "", local classes their short source name,
   * nested classes the owner's qualified name plus their own part, and everything else the VM name
   * with slashes turned into dots, such as "p/Top" to "p.Top".
   */
  @Override
  public String getQualifiedName() {

    if (qualifiedName != null) {
      return qualifiedName;
    }

    if (isAnonymousClass()) {
      // TODO: Shouldn't it be null ?
      qualifiedName = "";
      return qualifiedName;
    }

    if (isLocalClass()) {
      String vmName = getVMName();

      int lastDollar = vmName.lastIndexOf('$');
      // A dollar at index 0 or none at all skips the local-class rule and falls through to the
      // general path.
      if (lastDollar > 0) {
        // Now find the first character after the dollar that's non-numeric
        int nameIndex;
        // Skips the compiler-assigned digits after the last dollar: for "p/Outer$1Local" the
        // dollar is at 7, the loop stops at "L" and the name becomes "Local".
        for (nameIndex = lastDollar + 1;
            nameIndex < vmName.length() && Character.isDigit(vmName.charAt(nameIndex));
            nameIndex++) ;
        // If we found the end of the string, the name is actually the number and we should keep it
        nameIndex = nameIndex < vmName.length() ? nameIndex : lastDollar + 1;
        qualifiedName = vmName.substring(nameIndex);
        return qualifiedName;
      }
    }

    String vmName = getVMName();
    int lastDollar = vmName.lastIndexOf('$');

    // A dollar alone does not make a class nested: only when an owning class is found is the part
    // after the last dollar joined to the owner's name; a top-level name containing '$' keeps it
    // after the slash-to-dot step.
    if (lastDollar != -1) {

      JavaClass outerClass = getOwningClass();

      if (outerClass != null) {

        // May be an inner class, but will handle arbitrary class structure

        String shortName = vmName.substring((lastDollar + 1));
        String prefix = outerClass.getQualifiedName();

        // An anonymous owner reports "" as its qualified name, so the member's name is used on its
        // own rather than being prefixed with a lone dot.
        if (prefix == null || prefix.isEmpty()) {
          qualifiedName = shortName;
        } else {
          // For VM name "p/Outer$Inner" with owner "p.Outer", this gives "p.Outer.Inner".
          qualifiedName = prefix + '.' + shortName;
        }

        return qualifiedName;
      }
    }

    qualifiedName = vmName.replace('/', '.');
    return qualifiedName;
  }

  @Override
  public String getVMName() {
    return classFile.getFullClassName();
  }

  @Override
  public JavaPackage getPackage() {
    return provider.getPackage(getPackageName());
  }

  /**
   * A nested class reports its owner's package, recursively up to the top-level class, so a '$' in
   * its own name never affects the result. A top-level class takes the raw name before the last
   * dot, and "" for the default package.
   */
  @Override
  public String getPackageName() {

    JavaClass owningClass = getOwningClass();

    if (owningClass != null) {
      return owningClass.getPackageName();
    }

    String qualifiedName = getRawName();
    int lastDot = qualifiedName.lastIndexOf('.');

    if (lastDot != -1) {
      return qualifiedName.substring(0, lastDot);
    }
    return "";
  }

  @Override
  public boolean hasTypeParameters() {
    return !typeParameters.isEmpty();
  }

  @Override
  public Collection<JavaTypeVariable> getTypeParameters() {
    // Returns a fresh mutable list each call, so callers can change it without touching the cached
    // map.
    return copyCollection(typeParameters.values());
  }

  @Override
  public JavaTypeVariable getTypeParameter(String name) {
    return typeParameters.get(name);
  }

  /**
   * Plain interfaces return null, but annotation types fall through and report their recorded
   * superclass. When the class carries any type annotations, the extends-clause slots are gathered
   * and passed along with all of them so the resolved type can carry its annotations.
   */
  @Override
  public JavaType getSuperclass() {
    // always null for interfaces other than annotations
    if ((isInterface() && !isAnnotation())) {
      return null;
    }

    if (superclass != null) {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = classFile.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        // '\uffff' is the super index of the extends clause
        List<JavaAnnotation> javaAnnotations = getSuperAnnotations(typeAnnotations, '\uffff');
        return superclass.getResolvedType(javaAnnotations, typeAnnotations);
      } else {
        return superclass.getResolvedType();
      }
    }
    return null;
  }

  /**
   * Returns one entry per element of typeAnnotations, in the same order: the annotation when it
   * targets the supertype with the given index, otherwise null. For three annotations where only
   * the second targets interface 0, asking for index 0 yields [null, A, null].
   */
  private List<JavaAnnotation> getSuperAnnotations(
      Collection<ClassFile.TypeAnnotation> typeAnnotations,
      char superIndex) {
    List<JavaAnnotation> javaAnnotations = new ArrayList<>();
    for (ClassFile.TypeAnnotation typeAnnotation : typeAnnotations) {
      if (typeAnnotation.getTargetInfo().getTargetInfoType()
          == ClassFile.TargetInfoType.CLASS_EXTENDS) {
        // The cast relies on CLASS_EXTENDS entries carrying a SuperTargetInfo.
        ClassFile.SuperTargetInfo targetInfo = (ClassFile.SuperTargetInfo) typeAnnotation.getTargetInfo();
        if (targetInfo.getSuperIndex() == superIndex) {
          javaAnnotations.add(new ClAnnotation(this, typeAnnotation.getClassAnnotation()));
          continue;
        }
      }
      // Placeholder to indicate no annotation there
      javaAnnotations.add(null);
    }
    return javaAnnotations;
  }

  /**
   * Mirrors getSuperclass, including the null result for plain interfaces, but yields the
   * unresolved form so no provider lookup is needed.
   */
  @Override
  public UnresolvedType getUnresolvedSuperclass() {
    if (isInterface() && !isAnnotation()) {
      return null;
    }

    if (superclass != null) {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = classFile.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        List<JavaAnnotation> javaAnnotations = getSuperAnnotations(typeAnnotations, '\uffff');
        return superclass.getUnresolvedType(javaAnnotations, typeAnnotations);
      } else {
        return superclass.getUnresolvedType();
      }
    }
    return null;
  }

  /**
   * Two paths fill the cache: parsed signature types, numbered from 0 in declaration order to
   * match supertype indices, or the class file's base interface names resolved through the
   * provider. Types that fail to resolve are left out of the returned list but still recorded in
   * unresolvedInterfaces.
   */
  @Override
  public Collection<JavaType> getInterfaces() {
    if (interfaces != null) {
      return interfaces;
    }

    synchronized (this) {
      if (interfaces != null) {
        return interfaces;
      }

      Collection<ClassFile.TypeAnnotation> typeAnnotations = classFile.getTypeAnnotations();

      if (interfaceTypes != null) {
        ArrayList<JavaType> list = new ArrayList<>();
        ArrayList<UnresolvedType> unresolvedList = new ArrayList<>();
        // A char counter so it compares directly with the char super index in the type annotation
        // target.
        char interfaceIndex = 0;
        for (SignatureHasType clType : interfaceTypes) {
          JavaType type;
          if (!typeAnnotations.isEmpty()) {
            List<JavaAnnotation> javaAnnotations = getSuperAnnotations(typeAnnotations, interfaceIndex);
            type = clType.getResolvedType(javaAnnotations, typeAnnotations);
            // The unresolved entry is added whether or not the resolved type was found, so
            // unresolvedInterfaces keeps one entry per declared interface.
            unresolvedList.add(clType.getUnresolvedType(javaAnnotations, typeAnnotations));
          } else {
            type = clType.getResolvedType();
            unresolvedList.add(clType.getUnresolvedType());
          }
          if (type != null) {
            list.add(type);
          }
          interfaceIndex++;
        }
        // Empty results become the shared empty lists so no separate empty collections are kept.
        unresolvedInterfaces = unresolvedList.isEmpty() ? Collections.emptyList() : unresolvedList;
        interfaces = list.isEmpty() ? Collections.emptyList() : list;
        interfaceTypes = null;
      } else {

        ArrayList<JavaType> list = new ArrayList<>();
        ArrayList<UnresolvedType> unresolvedList = new ArrayList<>();

        // Names that are null are skipped entirely and enter neither list, but the index i still
        // counts them.
        Name[] baseInterfaces = classFile.getBaseInterfaces();
        for (int i = 0; i < baseInterfaces.length; i++) {
          Name typeName = baseInterfaces[i];
          if (typeName != null) {
            JavaType type = null;
            JavaClass classType = provider.getClassByVMName(typeName.toString());
            if (classType != null) {
              type = classType;
              // A generic interface named without type arguments is used in its erased form, as a
              // raw supertype.
              if (classType.hasTypeParameters() && !classType.hasActualTypeArguments()) {
                type = CommonUtilities.createTypeErasedClass(provider, type);
              }
              if (!typeAnnotations.isEmpty()) {
                String signature = classType.getTypeSignature();
                // Rebuilds a signature-based type so annotations can be applied: "Lp/I;" gives tag
                // 'L' and name "p/I" by dropping the first and last characters.
                SignatureHasType sigHasType = new SignatureHasType(signature.charAt(0), signature.substring(1, signature.length() - 1), provider);
                List<JavaAnnotation> javaAnnotations = getSuperAnnotations(typeAnnotations, (char) i);
                type = sigHasType.getResolvedType(javaAnnotations, typeAnnotations);
              }
            }
            if (type != null) {
              list.add(type);
              unresolvedList.add(type.getUnresolvedType());
            } else {
              // The superinterface can't be found; keep its name unresolved.
              unresolvedList.add(QuickUnresolvedType
                  .createUnresolvedType(typeName.toString()));
            }
          }
        }
        unresolvedInterfaces = unresolvedList.isEmpty() ? Collections.emptyList() : unresolvedList;
        interfaces = list.isEmpty() ? Collections.emptyList() : list;
      }
    }

    return interfaces;
  }

  /**
   * An empty list when the class has no PermittedSubclasses attribute; otherwise each permitted VM
   * name is resolved through the provider and names that do not resolve are left out.
   */
  @Override
  public Collection<JavaType> getPermittedSubclasses() {
    if (permittedSubclasses != null) {
      return permittedSubclasses;
    }

    synchronized (this) {
      if (permittedSubclasses != null) {
        return permittedSubclasses;
      }

      if (classFile.getPermittedSubclasses() == null) {
        this.permittedSubclasses = Collections.emptyList();
        return this.permittedSubclasses;
      }

      // This local list of names hides the field inside the block, which is why the field is
      // written as this.permittedSubclasses.
      List<String> permittedSubclasses = classFile.getPermittedSubclasses().getPermittedSubclasses();

      if (permittedSubclassTypes != null) {
        List<JavaType> list = new ArrayList<>();

        for (String name : permittedSubclasses) {
          JavaClass permittedClass = getProvider().getClassByVMName(name);
          JavaType type = permittedClass != null ? permittedClass.getResolvedType() : null;
          if (type != null) {
            list.add(type);
          }
        }

        this.permittedSubclasses = list.isEmpty() ? Collections.emptyList() : list;
      }
    }

    return permittedSubclasses;
  }

  @Override
  public Collection<JavaRecordComponent> getDeclaredRecordComponents() {
    loadDeclaredRecordComponents();
    return copyCollection(recordComponents.values());
  }

  @Override
  public JavaRecordComponent getDeclaredRecordComponent(String name) {
    loadDeclaredRecordComponents();
    return recordComponents.get(name);
  }

  /**
   * Builds the components once under the class lock, keyed by name in class-file order; a repeated
   * name replaces the earlier entry's value but keeps its original position, as LinkedHashMap
   * does.
   */
  private void loadDeclaredRecordComponents() {
    if (recordComponents != null) {
      return;
    }

    synchronized (this) {
      if (recordComponents != null) {
        return;
      }

      ClassFile.ClassRecord record = classFile.getRecord();

      if (record == null) {
        recordComponents = Collections.emptyMap();
        return;
      }

      Collection<ClassFile.ClassRecord.ClassRecordComponent> components = record.getComponents();

      Map<String, ClRecordComponent> list = new LinkedHashMap<>();
      for (ClassFile.ClassRecord.ClassRecordComponent component : components) {
        ClRecordComponent rc = new ClRecordComponent(component);
        list.put(rc.getName(), rc);
      }
      recordComponents = list;
    }
  }

  /**
   * Returns null for a name that is absent or that belongs to a synthetic field, since those are
   * never entered in the map.
   */
  @Override
  public JavaField getDeclaredField(String name) {
    loadDeclaredFields();
    return fields.get(name);
  }

  @Override
  public Collection<JavaField> getDeclaredFields() {
    loadDeclaredFields();
    return copyCollection(fields.values());
  }

  /**
   * Double-checked on the volatile fields map. A class with only synthetic fields ends with an
   * empty LinkedHashMap rather than the shared empty map; either way later calls skip the lock.
   */
  @SuppressWarnings("WeakerAccess")
  private void loadDeclaredFields() {
    if (fields != null) {
      return;
    }

    synchronized (this) {

      if (fields != null) {
        return;
      }

      ClassFile.ClassField[] things = classFile.getDeclaredFields();


      int thingCount = things.length;
      if (thingCount == 0) {

        fields = Collections.emptyMap();

      } else {

        LinkedHashMap<String, ClField> list = new LinkedHashMap<>();

        for (ClassFile.ClassField thing : things) {
          if ((thing.getModifiers() & 0x1000) == 0)  // Exclude synthetics
          {
            ClField field = new ClField(thing);
            list.put(field.getName(), field);
          }
        }

        fields = list;
      }
    }
  }

  /**
   * Flattens the name map, so overloads come out grouped under the first appearance of their name:
   * declared f(int), g(), f(String) is returned as f(int), f(String), g(). The list is new on each
   * call.
   */
  @Override
  public Collection<JavaMethod> getDeclaredMethods() {
    loadDeclaredMethods();
    List<JavaMethod> copy = new ArrayList<>();
    for (List<JavaMethod> list : methods.values())
      copy.addAll(list);
    return copy;
  }

  /**
   * Double-checked on the volatile methods map; the static initializer is prepared first under the
   * same lock so getClinitMethod can rely on it.
   */
  @SuppressWarnings("WeakerAccess")
  private void loadDeclaredMethods() {
    if (methods != null) {
      return;
    }

    synchronized (this) {

      if (methods != null) {
        return;
      }

      // The static initializer is loaded under the same lock and before the method map is
      // published, so it is set whenever methods is non-null, even for the shared empty map.
      ClassFile.ClassMethod clinit = classFile.getClinitMethod();
      if (clinit != null) {
        clinitMethod = new ClMethod(clinit);
      }

      // A plain interface with no superinterfaces receives the public methods of java.lang.Object
      // as implicit members; getInterfaces may run here and reenters the same monitor.
      boolean needsObjectMethods = isInterface() && !isAnnotation() && getInterfaces().isEmpty();

      ClassFile.ClassMethod[] things = classFile.getDeclaredMethods();
      int thingCount = things.length;
      // Only a class with no methods and no need for Object's methods gets the shared empty map.
      if (thingCount == 0 && !needsObjectMethods) {

        methods = Collections.emptyMap();
      } else {

        Map<String, List<JavaMethod>> methodMap = new LinkedHashMap<>();

        // Two filters apply: any name starting with "access$" is dropped even without the
        // synthetic flag, and any other method with the synthetic bit set is dropped too.
        for (ClassFile.ClassMethod thing : things) {
          // We don't create methods for the synthesized accessors, access$nnn.
          if (thing.getMethodName().startsWith("access$")) {
            continue;
          }

          // Skip methods tagged as synthetic
          if ((thing.getModifiers() & 0x1000) == 0) {
            ClMethod clMethod = new ClMethod(thing);
            // Groups overloads by name, creating each list on the first method with that name.
            List<JavaMethod> clMethods = methodMap.computeIfAbsent(clMethod.getName(), k -> new ArrayList<>());
            clMethods.add(clMethod);
          }
        }

        if (needsObjectMethods) {
          addObjectMethods(methodMap);
        }

        methods = methodMap;
      }
    }
  }

  /**
   * Adds nothing when the provider cannot find java.lang.Object. Each public, non-constructor
   * Object method is added unless the interface already declares a method of that name whose
   * parameters match, so a redeclared equals(Object) is kept as declared.
   */
  private void addObjectMethods(Map<String, List<JavaMethod>> methodMap) {
    JavaClass objectClazz = provider.getClassByVMName("java/lang/Object");
    if (objectClazz != null) {
      Collection<JavaMethod> objectMethods = objectClazz.getDeclaredMethods();
      for (JavaMethod objectMethod : objectMethods) {
        if (objectMethod.isConstructor() || !objectMethod.isPublic()) continue;
        String objectMethodName = objectMethod.getName();
        JavaType[] objectMethodParameterTypes = objectMethod.getParameterTypes();
        // The list is created only when no interface method has that name; a new list always
        // receives the added method, so no empty list is left in the map.
        List<JavaMethod> declaredMethods = methodMap.computeIfAbsent(objectMethodName, k -> new ArrayList<>());
        boolean foundMatch = false;
        for (JavaMethod existingMethod : declaredMethods) {
          if (CommonUtilities.matchMethod(existingMethod, objectMethodParameterTypes)) {
            foundMatch = true;
            break;
          }
        }
        if (!foundMatch) {
          // Added as abstract (0x400) and synthetic (0x1000)
          declaredMethods.add(QuickMethod.createMethod(this,
              (char) (objectMethod.getModifiers() |
                  0x400 | 0x1000),
              objectMethod.getReturnType(),
              objectMethod.getName(),
              objectMethod.getParameters(),
              objectMethod.getExceptions()
          ));
        }
      }
    }
  }

  /**
   * An unknown name yields an empty list, because copyCollection turns the missing map entry into
   * one.
   */
  @Override
  public Collection<JavaMethod> getDeclaredMethods(String name) {
    loadDeclaredMethods();
    return copyCollection(methods.get(name));
  }

  /**
   * Double-checked on the instance lock; every constructor in the class file is wrapped, with no
   * synthetic filtering, and the cached list itself is returned.
   */
  @Override
  public Collection<JavaMethod> getDeclaredConstructors() {
    if (constructors != null) {
      return constructors;
    }

    synchronized (this) {

      if (constructors != null) {
        return constructors;
      }

      ClassFile.ClassMethod[] things = classFile.getDeclaredConstructors();

      int thingCount = things.length;
      if (thingCount == 0) {

        constructors = Collections.emptyList();
      } else {
        ArrayList<JavaMethod> list = new ArrayList<>();
        for (ClassFile.ClassMethod thing : things) {
          list.add(new ClMethod(thing));
        }
        constructors = list;
      }
    }

    return constructors;
  }

  /**
   * Calls getDeclaredMethods only for its side effect of loading, which also sets clinitMethod;
   * the result is null when the class has no static initializer.
   */
  @Override
  public JavaMethod getClinitMethod() {
    getDeclaredMethods();
    return clinitMethod;
  }

  @Override
  public Collection<JavaClass> getDeclaredClasses() {
    loadDeclaredClasses();
    return copyCollection(memberClasses);
  }

  @Override
  public Collection<JavaClass> getDeclaredAnonymousClasses() {
    loadDeclaredClasses();
    return copyCollection(anonymousClasses);
  }

  @Override
  public Collection<JavaClass> getDeclaredLocalClasses() {
    loadDeclaredClasses();
    return copyCollection(localClasses);
  }

  /**
   * Resolves every inner class name through the overridable getInnerClassByVMName; names that do
   * not resolve are skipped, and the resolved class's own anonymous and local flags decide which
   * list receives it.
   */
  @SuppressWarnings("WeakerAccess")
  private void loadDeclaredClasses() {
    if (memberClasses != null) {
      return;
    }

    synchronized (this) {

      if (memberClasses == null) {
        int anonymousCount = 0;
        int localCount = 0;

        Name[] things = classFile.getDeclaredInnerClasses();
        List<JavaClass> classes = null;
        for (Name thing : things) {

          // Anonymous and local classes are kept apart from member classes.

          JavaClass member = getInnerClassByVMName(thing.toString());

          if (member != null) {

            if (member.isAnonymousClass()) {
              // The post-increment makes the first match create the list, so anonymous and local
              // lists stay null when there are none.
              if (anonymousCount++ == 0) anonymousClasses = new ArrayList<>();
              anonymousClasses.add(member);
            } else if (member.isLocalClass()) {
              if (localCount++ == 0) localClasses = new ArrayList<>();
              localClasses.add(member);
            } else {
              if (classes == null) classes = new ArrayList<>();
              classes.add(member);
            }
          }
        }
        // memberClasses is assigned last because its being non-null is the loaded flag checked
        // above.
        if (classes == null) classes = Collections.emptyList();
        memberClasses = classes;
      }
    }
  }

  /**
   * Linear search over member classes by simple name, returning the first match or null; anonymous
   * and local classes are never found this way.
   */
  @Override
  public JavaClass getDeclaredClass(String name) {
    Collection<JavaClass> classes = getDeclaredClasses();
    for (JavaClass innerClass : classes)
      if (innerClass.getName().equals(name))
        return innerClass;

    return null;
  }

  /**
   * Looks up the owner once: the outer class name recorded for a member class first, then the
   * enclosing class name; a lookup that fails is cached as null and not retried. This method takes
   * no lock.
   */
  @Override
  public JavaClass getOwningClass() {

    if (cachedOwningClass == this) { // Flag Not loaded
      // Owner comes from the outer class first, else from the enclosing class

      String name = null;
      Name nameType = classFile.getOuterClass();
      if (nameType != null) {
        name = nameType.toString();
      }
      if (name == null) {
        name = classFile.getEnclosingClassName();
      }

      if (name != null) {
        cachedOwningClass = provider.getClassByVMName(name);
      } else cachedOwningClass = null;
    }

    return cachedOwningClass;
  }

  /**
   * Resolves the enclosing class, then finds the method whose name and descriptor match the
   * recorded enclosing method, searching methods before constructors. Returns null when the
   * enclosing class is not found or the class file records no enclosing method.
   */
  JavaMethod getEnclosingMethod() {

    String enclosingClassName = classFile.getEnclosingClassName();

    JavaClass enclosingClass = null;
    if (enclosingClassName != null)
      enclosingClass = provider.getClassByVMName(enclosingClassName);

    if (enclosingClass != null) {
      String enclosingMethodName = classFile.getEnclosingMethodName();
      String enclosingMethodDescriptor = classFile.getEnclosingMethodDescriptor();

      if ((enclosingMethodName != null) && (enclosingMethodDescriptor != null)) {
        ClMethod clMethod = getMatchedMethod(enclosingClass.getDeclaredMethods(), enclosingMethodName, enclosingMethodDescriptor);

        // Constructors live in a separate collection from methods, so a class declared inside a
        // constructor is found only by this second search.
        if (clMethod == null)
          clMethod = getMatchedMethod(enclosingClass.getDeclaredConstructors(), enclosingMethodName, enclosingMethodDescriptor);

        return clMethod;
      }
    }

    return null;
  }

  /**
   * Local and anonymous classes are owned by their enclosing method when it can be found;
   * otherwise the owning class, and failing that the package.
   */
  @Override
  public JavaElement getOwner() {
    if (isLocalClass() || isAnonymousClass()) {
      JavaMethod enclosingMethod = getEnclosingMethod();
      if (enclosingMethod != null) return enclosingMethod;
    }
    JavaClass type = getOwningClass();
    if (type != null) return type;
    return getPackage();
  }

  /**
   * Returns the first element matching both name and descriptor; the cast expects the enclosing
   * class to hand out ClMethod instances.
   */
  private ClMethod getMatchedMethod(Collection<JavaMethod> methods, String name, String descriptor) {
    for (JavaMethod method : methods) {
      if (name.equals(method.getName()) && descriptor.equals(method.getDescriptor())) {
        return (ClMethod) method;
      }
    }

    return null;
  }

  @Override
  public boolean isDeprecated() {
    return classFile.isDeprecated();   // TODO: Does Annotation matter here?
  }

  @Override
  public boolean isHidden() {
    return classFile.isHidden();
  }

  @Override
  public int getModifiers() {
    return classFile.getModifiers();
  }

  @Override
  public boolean isAnonymousClass() {
    return classFile.isAnonymous();
  }

  @Override
  public boolean isLocalClass() {
    return classFile.isLocal();
  }

  /**
   * The cast throws ClassCastException for any element that is not a SourceClass; passing null
   * clears the explicit source so lookup falls back to the weak cache.
   */
  public void setSourceElement(SourceElement input) {

    // TODO: Handle this gracefully, we shouldn't do blind casts - Assume  SourceClass for now.

    sourceClass = (SourceClass) input;

  }

  /**
   * Order of lookup: the explicit source, then the weakly held one if its file has not expired,
   * then a fresh provider lookup. A failed lookup clears the weak cache so the next call tries
   * again.
   */
  @Override
  public SourceClass getSourceElement() {
    if (sourceClass != null) {
      return sourceClass;
    }

    SourceClass sourceElement = getCachedSourceElement(cachedSourceElement);

    if (sourceElement != null) {
      return sourceElement;
    } else {
      // The source file name from the class file is handed to getSourceClass, which in this class
      // looks up by raw name only.
      sourceElement = getSourceClass(classFile.getSourceFilename());
      if (sourceElement != null) {
        cachedSourceElement = new WeakReference<>(sourceElement);
        return sourceElement;
      } else {
        cachedSourceElement = null;
        return null;
      }
    }
  }

  /**
   * Yields null when there is no reference, the referent was collected, it has no owning source
   * file, or that file has expired; callers then look the source up again.
   */
  private static <S extends SourceElement> S getCachedSourceElement(WeakReference<S> sourceElementRef) {
    // Only source from valid, not expired SourceFiles
    S sourceElement = sourceElementRef == null ? null : sourceElementRef.get();
    if (sourceElement != null) {
      SourceFile sourceFile = sourceElement.getOwningSourceFile();
      if (sourceFile != null && !sourceFile.isExpired()) {
        return sourceElement;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public URL getURL() {
    return classFile.getURL();
  }

  /**
   * Double-checked on the instance lock; the result is one ClAnnotation per class-file annotation
   * in declared order, returned without copying.
   */
  @Override
  public Collection<JavaAnnotation> getDeclaredAnnotations() {
    if (annotations != null) {
      return annotations;
    }

    synchronized (this) {

      if (annotations != null) {
        return annotations;
      }

      ClassFile.ClassAnnotation[] things = classFile.getDeclaredAnnotations();
      annotations = createAnnotations(this, things);
    }

    return annotations;
  }

  /**
   * Drops cached interfaces, the explicit source and annotations, then cascades to type
   * parameters, methods, fields and member classes. Calling those getters loads the members first
   * if they were not loaded; the members themselves are kept and only their caches reset.
   */
  @Override
  public void clearCompiledInfo() {
    super.clearCompiledInfo();
    interfaces = null;
    sourceClass = null;

    annotations = null;

    for (JavaTypeVariable javaTypeVariable : getTypeParameters()) {
      ClTypeParameter thing = (ClTypeParameter) javaTypeVariable;
      thing.clearCompiledInfo();
    }
    for (JavaMethod javaMethod : getDeclaredMethods()) {
      ClMethod method = (ClMethod) javaMethod;
      method.clearCompiledInfo();
    }

    for (JavaField javaField : getDeclaredFields()) {
      ((ClField) javaField).clearCompiledInfo();
    }
    for (JavaClass javaClass : getDeclaredClasses()) {
      javaClass.clearCompiledInfo();
    }

  }

  /**
   * Overridable hook for finding source; the default ignores the hint and asks the provider by raw
   * name.
   */
  protected SourceClass getSourceClass(String sourceFileNameHint) {

    // TODO: inspect the sourceFileNameHint

    return provider.getSourceClass(getRawName());
  }

  /**
   * Overridable hook used by loadDeclaredClasses to turn each inner class name into a class.
   */
  protected JavaClass getInnerClassByVMName(String fqInnerVMName) {

    return provider.getClassByVMName(fqInnerVMName);

  }

  @Override
  public Collection<UnresolvedType> getUnresolvedInterfaces() {
    if (interfaces == null) {
      // This is for the side-effect to load up the interfaces. 
      // we don't need to use the interfaces result, but do need to call it to see if it caches anything,
      // upon first invocation. When that occurs, it creates unresolvedInterfaces. For subsequent invocations, 
      // it doesn't create unresolvedInterfaces, but that's okay, because it will already be there.
      getInterfaces();
    }
    // When the interfaces were fixed as empty in the constructor, unresolvedInterfaces was never
    // set, so the empty list is returned here.
    return unresolvedInterfaces != null ? unresolvedInterfaces : Collections.emptyList();
  }

  /**
   * An explicit value from setQualifyingType wins; otherwise the owning class, which is null for a
   * top-level class.
   */
  @Override
  public JavaType getQualifyingType() {
    if (qualifyingType != null) {
      return qualifyingType;
    } else {
      return getOwningClass();
    }
  }

  @Override
  public void setQualifyingType(JavaType qualifyingType) {
    this.qualifyingType = qualifyingType;
  }

  /**
   * An anonymous class created from an interface extends Object and implements that interface, so
   * the first interface is preferred and the superclass is only the fallback.
   */
  @Override
  public JavaType getAnonymousClassSuperType() {
    if (!isAnonymousClass()) {
      return null;
    }
    Collection<JavaType> interfaces = getInterfaces();
    if (!interfaces.isEmpty()) {
      return interfaces.iterator().next();
    }
    return getSuperclass();
  }

  @Override
  public JavaType getNonParameterizedType() {
    return this;
  }

  // Inner Class decl

  private class ClField extends AbstractField {

    /**
     * The class-file field this wraps; name, descriptor, flags, annotations and the constant value
     * are all read from it.
     */
    private final ClassFile.ClassField field;

    protected Collection<JavaAnnotation> annotations;

    /**
     * Parsed once in the constructor; resolvedType caches its resolved form under this field's
     * monitor and is not reset by clearCompiledInfo.
     */
    private final SignatureHasType type;
    private JavaType resolvedType;

    // The sourceElement can be disposed of, keep a weak reference.
    private WeakReference<SourceMemberVariable> cachedSourceElement;

    /**
     * Without a Signature attribute the descriptor is parsed with '$' turned into '.', so
     * "Lp/Outer$Inner;" becomes "Lp/Outer.Inner;".
     */
    private ClField(ClassFile.ClassField field) {
      this.field = field;

      String signature = field.getSignature();

      type = parseSignature(signature != null ? signature : field.getDescriptor().replace('$', '.'));
    }

    /**
     * A fresh parser per call, bound to the enclosing ClClass.
     */
    private SignatureHasType parseSignature(String signature) {
      ClParser parser = new ClParser(signature, ClClass.this);
      return parser.parseTypeSignature0();
    }

    @Override
    public JavaFile getFile() {
      return javaFile;
    }

    /**
     * Synchronized on the field; the first result, with or without type annotations, is kept for
     * every later call.
     */
    @Override
    public synchronized JavaType getResolvedType() {
      if (resolvedType == null) {
        Collection<ClassFile.TypeAnnotation> typeAnnotations = field.getTypeAnnotations();
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
          resolvedType = type.getResolvedType(actualTypeAnnotations, typeAnnotations);
        } else {
          resolvedType = type.getResolvedType();
        }
      }
      return resolvedType;
    }

    /**
     * Every type annotation aimed at the field itself fills its slot; the index arguments are not
     * compared for this target type.
     */
    private List<JavaAnnotation> getRelevantTypeAnnotations(Collection<ClassFile.TypeAnnotation> typeAnnotations) {
      return getMemberAnnotations(this, typeAnnotations, ClassFile.TargetInfoType.FIELD, (byte) 0, (char) 0);
    }

    /**
     * Recomputed on every call, unlike the resolved type.
     */
    @Override
    public UnresolvedType getUnresolvedType() {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = field.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
        return type.getUnresolvedType(actualTypeAnnotations, typeAnnotations);
      } else {
        return type.getUnresolvedType();
      }
    }

    @Override
    public String getName() {
      return field.getFieldName();
    }

    @Override
    public JavaClass getOwningClass() {
      return ClClass.this;
    }

    @Override
    public JavaElement getOwner() {
      return getOwningClass();
    }

    @Override
    public String getDescriptor() {
      return field.getDescriptor();
    }

    /**
     * The generic signature when present, otherwise the raw descriptor, which keeps its '$'
     * characters.
     */
    @Override
    public String getSignature() {
      String signature = field.getSignature();
      if (signature != null) return signature;
      return getDescriptor();
    }

    @Override
    public boolean isDeprecated() {
      return field.isDeprecated();
    }

    @Override
    public boolean isHidden() {
      return field.isHidden();
    }

    @Override
    public int getModifiers() {
      return field.getModifiers();
    }

    /**
     * Uses the weak cache while its file is valid; otherwise finds this field inside the enclosing
     * class's source and caches it, or clears the cache when no source is found.
     */
    @Override
    public SourceMemberVariable getSourceElement() {
      SourceMemberVariable sourceElement = getCachedSourceElement(cachedSourceElement);
      if (sourceElement != null) {
        return sourceElement;
      }

      SourceClass sourceClass = ClClass.this.getSourceElement();
      if (sourceClass != null) {
        sourceElement = CommonUtilities.getSourceElement(this, sourceClass);
        if (sourceElement != null) {
          cachedSourceElement = new WeakReference<>(sourceElement);
          return sourceElement;
        }
      }
      cachedSourceElement = null;
      return null;
    }

    /**
     * Double-checked on the field's own monitor, independent of the class lock.
     */
    @Override
    public Collection<JavaAnnotation> getDeclaredAnnotations() {
      if (annotations != null) {
        return annotations;
      }

      synchronized (this) {
        if (annotations != null) {
          return annotations;
        }

        ClassFile.ClassAnnotation[] things = field.getDeclaredAnnotations();
        annotations = createAnnotations(this, things);
      }

      return annotations;
    }

    /**
     * An enum constant reports the field itself as its value; a static final field reports the
     * class file's constant value; every other field reports null.
     */
    @Override
    public Object getConstantValue() {
      if (isEnumConstant()) {
        return this;
      }
      if (isFinal() && isStatic()) {
        return field.getConstantValue();
      }
      return null;
    }

    /**
     * Only annotations are reset; the resolved type stays cached.
     */
    @Override
    public void clearCompiledInfo() {
      annotations = null;
    }

  }

  protected class ClMethod extends AbstractMethod {

    /**
     * The class-file method this wraps, also read by ClVariable and ClTypeParameter for type
     * annotations and parameter data.
     */
    private final ClassFile.ClassMethod thing;

    protected Collection<JavaAnnotation> annotations;

    // Cache values, also reference to the source, if the cache is missing or invalid need to reload

    // Method type variables
    protected Map<String, JavaTypeVariable> typeParameters = Collections.emptyMap();

    /**
     * Parsed return type; getResolvedType and getUnresolvedType resolve it on every call.
     */
    protected SignatureHasType returnType;

    /**
     * Starts empty; parsing may replace it, and an inner-class constructor ends with the merged
     * list built in the constructor.
     */
    protected Collection<JavaVariable> formalParameters = Collections.emptyList();

    /**
     * Parsed throws types; getExceptions reads them once and then sets this to null.
     */
    protected Collection<SignatureHasType> exceptionTypes;

    private Collection<JavaType> exceptions;

    /**
     * Cached annotation default; a null value is read again on each call, so an element with no
     * default is looked up repeatedly.
     */
    private Object value;

    // The sourceElement can be disposed of, keep a weak reference.
    private WeakReference<SourceMethod> cachedSourceElement;

    /**
     * The second parse replaces formalParameters, which is why the descriptor's list is saved
     * first. For a constructor with descriptor (Lp/Outer;Ljava/lang/String;)V and signature
     * (Ljava/lang/String;)V the difference is 1, giving the outer-instance parameter followed by
     * the String parameter.
     */
    private ClMethod(ClassFile.ClassMethod thing) {
      this.thing = thing;

      String signature = thing.getSignature();

      if (signature != null) {
        if (thing.isConstructor() && getOwningClass().isMemberClass() && !getOwningClass().isStatic()) {
          // The descriptor of an inner class constructor may declare more parameters
          // (such as the outer instance) than its signature. Parse the descriptor first
          // and save its parameters, then parse the signature; the descriptor parameters
          // it lacks are prepended to the signature parameters.
          parseSignature(thing.getDescriptor());

          Collection<JavaVariable> paramsFromDescriptor = formalParameters;
          parseSignature(signature);
          int diff = paramsFromDescriptor.size() - formalParameters.size();
          List<JavaVariable> finalParams = new ArrayList<>();
          Iterator<JavaVariable> descriptorParamIter = paramsFromDescriptor.iterator();
          // When the difference is zero or negative nothing is taken from the descriptor and the
          // signature's parameters are used as they are.
          for (; diff > 0; diff--) {
            finalParams.add(descriptorParamIter.next());
          }
          finalParams.addAll(formalParameters);
          formalParameters = finalParams;
        } else {
          parseSignature(signature);
        }
      } else {
        String descriptor = thing.getDescriptor();
        parseSignature(descriptor);
      }
    }

    /**
     * The parser is given both the class and this method so that the parse results land on this
     * method.
     */
    private void parseSignature(String signature) {
      ClParser parser = new ClParser(signature, ClClass.this, this);
      parser.parseMethodTypeSignature0(this);
    }

    @Override
    public JavaFile getFile() {
      return javaFile;
    }

    final ClassFile.ClassMethod getClassMethod() {
      return thing;
    }

    @Override
    public boolean isConstructor() {
      return thing.isConstructor();
    }

    /**
     * Resolved afresh on every call, not cached as the field type is.
     */
    @Override
    public JavaType getResolvedType() {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        List<JavaAnnotation> javaAnnotations = getRelevantTypeAnnotations(typeAnnotations);
        return returnType.getResolvedType(javaAnnotations, typeAnnotations);
      } else {
        return returnType.getResolvedType();
      }
    }

    /**
     * Any METHOD_RETURN type annotation fills its slot; all other slots are null.
     */
    private List<JavaAnnotation> getRelevantTypeAnnotations(Collection<ClassFile.TypeAnnotation> typeAnnotations) {
      return getMemberAnnotations(this, typeAnnotations, ClassFile.TargetInfoType.METHOD_RETURN, (byte) 0, (char) 0);
    }

    @Override
    public UnresolvedType getUnresolvedType() {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
        return returnType.getUnresolvedType(actualTypeAnnotations, typeAnnotations);
      } else {
        return returnType.getUnresolvedType();
      }
    }

    @Override
    public String getName() {
      return thing.getMethodName();
    }

    @Override
    public JavaClass getOwningClass() {
      return ClClass.this;
    }

    @Override
    public JavaElement getOwner() {
      return getOwningClass();
    }

    @Override
    public boolean hasTypeParameters() {
      return !typeParameters.isEmpty();
    }

    /**
     * Returns the map's live values view rather than a copy, unlike the class-level getter.
     */
    @Override
    public Collection<JavaTypeVariable> getTypeParameters() {
      return typeParameters.values();
    }

    @Override
    public JavaTypeVariable getTypeParameter(String name) {
      return typeParameters.get(name);
    }

    @Override
    public Collection<JavaVariable> getParameters() {
      return formalParameters;
    }

    /**
     * Like getInterfaces, two paths fill the cache: parsed throws types, or the Exceptions
     * attribute names resolved through the provider. Exceptions that do not resolve are left out,
     * and an empty result becomes the shared empty list.
     */
    @Override
    public Collection<JavaType> getExceptions() {
      if (exceptions != null) {
        return exceptions;
      }

      synchronized (this) {
        if (exceptions != null) {
          return exceptions;
        }

        Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
        if (exceptionTypes != null) {
          ArrayList<JavaType> list = new ArrayList<>();
          // Counts every parsed throws type, including ones that fail to resolve, so the THROWS
          // index stays aligned with the declared position.
          char exceptionCount = 0;
          for (SignatureHasType clType : exceptionTypes) {
            JavaType type;
            if (!typeAnnotations.isEmpty()) {
              List<JavaAnnotation> javaAnnotations = getMemberAnnotations(this, typeAnnotations,
                  ClassFile.TargetInfoType.THROWS, (byte) 0, exceptionCount);
              type = clType.getResolvedType(javaAnnotations, typeAnnotations);
            } else {
              type = clType.getResolvedType();
            }
            if (type != null) {
              list.add(type);
            }
            exceptionCount++;
          }

          exceptions = list;
          // After the first build the parsed types are released, so a rebuild after
          // clearCompiledInfo uses the Exceptions attribute names instead.
          exceptionTypes = null;
        } else {

          Name things[] = thing.getThrownExceptionTypes();
          int thingCount = things.length;
          if (thingCount == 0) {
            exceptions = Collections.emptyList();
          } else {
            ArrayList<JavaType> list = new ArrayList<>();

            for (int i = 0; i < thingCount; i++) {
              JavaType type = null;
              JavaClass classType = provider.getClassByVMName(things[i].toString());
              if (classType != null) {
                type = classType;
                if (!typeAnnotations.isEmpty()) {
                  String signature = classType.getTypeSignature();
                  // Same rebuild as for interfaces: "Lp/E;" becomes tag 'L' with name "p/E" so the
                  // annotations for throws index i can be applied.
                  SignatureHasType sigHasType = new SignatureHasType(signature.charAt(0), signature.substring(1, signature.length() - 1), provider);
                  List<JavaAnnotation> javaAnnotations = getMemberAnnotations(this, typeAnnotations,
                      ClassFile.TargetInfoType.THROWS, (byte) 0, (char) i);
                  type = sigHasType.getResolvedType(javaAnnotations, typeAnnotations);
                }
              }
              if (type != null) {
                list.add(type);
              }
            }

            exceptions = list;
          }
        }

        if (exceptions.isEmpty()) {
          exceptions = Collections.emptyList();
        }
      }

      return exceptions;
    }

    @Override
    public boolean isDeprecated() {
      return thing.isDeprecated();
    }

    @Override
    public boolean isHidden() {
      return thing.isHidden();
    }

    @Override
    public int getModifiers() {
      return thing.getModifiers();
    }

    @Override
    public String getDescriptor() {
      return thing.getDescriptor();
    }

    @Override
    public String getSignature() {
      String signature = thing.getSignature();

      if (signature != null) {
        return signature;
      } else {
        return getDescriptor();
      }
    }

    /**
     * Same scheme as for fields: weak cache, then a search inside the enclosing class's source,
     * clearing the cache when nothing is found.
     */
    @Override
    public SourceMethod getSourceElement() {
      SourceMethod sourceElement = getCachedSourceElement(cachedSourceElement);
      if (sourceElement != null) {
        return sourceElement;
      }

      SourceClass sourceClass = ClClass.this.getSourceElement();
      if (sourceClass != null) {
        sourceElement = CommonUtilities.getSourceElement(this, sourceClass);
        if (sourceElement != null) {
          cachedSourceElement = new WeakReference<>(sourceElement);
          return sourceElement;
        }
      }
      cachedSourceElement = null;
      return null;
    }

    /**
     * Reads the annotation element default with resolve set, so a class or enum default whose type
     * cannot be resolved becomes null.
     */
    @Override
    public Object getDefaultValue() {
      if (value == null) {
        ClassFile.ComponentValue componentValue = thing.getDefaultValue();
        if (componentValue != null) {
          value = ClClass.this.readComponentValue(componentValue, this, true);
        }
      }
      return value;
    }

    /**
     * Clears exceptions, annotations and the default value; return type and parameters are kept.
     */
    @Override
    public void clearCompiledInfo() {
      exceptions = null;
      annotations = null;
      value = null;
    }

    @Override
    public Collection<JavaAnnotation> getDeclaredAnnotations() {
      if (annotations != null) {
        return annotations;
      }

      synchronized (this) {
        if (annotations != null) {
          return annotations;
        }

        ClassFile.ClassAnnotation[] things = thing.getDeclaredAnnotations();
        annotations = createAnnotations(this, things);
      }

      return annotations;
    }

    /**
     * Starts from the owning class's fresh copy and keeps only classes whose owner is this very
     * method; the removal changes only that copy.
     */
    @Override
    public Collection<JavaClass> getDeclaredLocalClasses() {
      JavaClass owningClass = getOwningClass();
      Collection<JavaClass> localClasses = owningClass.getDeclaredLocalClasses();
      localClasses.removeIf(localClass -> localClass.getOwner() != this);
      return localClasses;
    }

    /**
     * The identity test works because getEnclosingMethod returns the method objects cached by the
     * enclosing class; each entry is cast to ClClass to reach it.
     */
    @Override
    public Collection<JavaClass> getDeclaredAnonymousClasses() {
      JavaClass owningClass = getOwningClass();
      Collection<JavaClass> localClasses = owningClass.getDeclaredAnonymousClasses();
      Iterator<JavaClass> iterator = localClasses.iterator();
      while (iterator.hasNext()) {
        ClClass localClass = (ClClass) iterator.next();
        if (localClass.getEnclosingMethod() != this) {
          iterator.remove();
        }
      }
      return localClasses;
    }

    /**
     * Null slots are removed here, so unlike the slot lists the result holds only annotations that
     * target the receiver.
     */
    @Override
    public Collection<JavaAnnotation> getReceiverTypeAnnotations() {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {

        List<JavaAnnotation> receiverAnnotations = getMemberAnnotations(this,
            typeAnnotations, ClassFile.TargetInfoType.METHOD_RECEIVER, (byte) 0, (char) 0);
        receiverAnnotations.removeIf(Objects::isNull);
        return receiverAnnotations;
      } else {
        return Collections.emptyList();
      }
    }

    @Override
    public JavaMethod getNonParameterizedMethod() {
      return this;
    }

    protected class ClVariable extends AbstractVariable implements JavaLocalVariable {

      /**
       * Parsed type of this parameter; its resolved form is recomputed on every call.
       */
      private final SignatureHasType type;

      /**
       * Zero-based position used to pick this parameter's MethodParameters entry, parameter
       * annotations, type annotations and source parameter.
       */
      private final int index;

      private Collection<JavaAnnotation> annotations;

      // The sourceElement can be disposed of, keep a weak reference.
      private WeakReference<SourceFormalParameter> cachedSourceElement;

      protected ClVariable(SignatureHasType type, int index) {
        this.type = type;
        this.index = index;
      }

      @Override
      public JavaFile getFile() {
        return javaFile;
      }

      @Override
      public int getElementKind() {
        return 7;
      }

      /**
       * Filters the method's type annotations down to the ones on this parameter's position.
       */
      @Override
      public JavaType getResolvedType() {
        Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> javaAnnotations = getRelevantTypeAnnotations(typeAnnotations);
          return type.getResolvedType(javaAnnotations, typeAnnotations);
        } else {
          return type.getResolvedType();
        }
      }

      /**
       * The index is narrowed to a byte to compare with the parameter index of METHOD_PARAMETER
       * targets.
       */
      private List<JavaAnnotation> getRelevantTypeAnnotations(Collection<ClassFile.TypeAnnotation> typeAnnotations) {
        return getMemberAnnotations(ClMethod.this, typeAnnotations, ClassFile.TargetInfoType.METHOD_PARAMETER, (byte) index, (char) 0);
      }

      @Override
      public UnresolvedType getUnresolvedType() {
        Collection<ClassFile.TypeAnnotation> typeAnnotations = thing.getTypeAnnotations();
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
          return type.getUnresolvedType(actualTypeAnnotations, typeAnnotations);
        } else {
          return type.getUnresolvedType();
        }
      }

      /**
       * Prefers the name from the MethodParameters attribute, then the source parameter's name,
       * and returns "" when neither exists.
       */
      @Override
      public String getName() {
        ClassFile.MethodParameter[] methodParameters = thing.getMethodParameters();
        if (index < methodParameters.length) {
          return methodParameters[index].getName();
        }
        SourceVariable sourceVariable = getSourceElement();
        if (sourceVariable != null) {
          return sourceVariable.getName();
        }
        return "";
      }

      @Override
      public JavaElement getOwner() {
        return ClMethod.this;
      }

      /**
       * Flags come from the MethodParameters entry when one exists; for a varargs method with
       * three parameters only index 2 gets the varargs bit added.
       */
      @Override
      public int getModifiers() {
        int modifiers = 0;

        ClassFile.MethodParameter[] methodParameters = thing.getMethodParameters();
        if (index < methodParameters.length) {
          modifiers = methodParameters[index].getFlags();
        }

        // Last parameter of a varargs method is indicated using modifier 0x80
        if (ClMethod.this.isVarargs() && index == ClMethod.this.formalParameters.size() - 1) {
          modifiers |= 0x80;
        }

        return modifiers;
      }

      /**
       * Double-checked on the parameter's monitor. An index beyond the parameter annotation table
       * is caught, a stack trace naming the class file's URL is printed, and the parameter gets an
       * empty list.
       */
      @Override
      public Collection<JavaAnnotation> getDeclaredAnnotations() {
        if (annotations != null) {
          return annotations;
        }

        synchronized (this) {
          if (annotations != null) {
            return annotations;
          }

          ClassFile.ClassAnnotation things[][] = thing.getParameterAnnotations();
          if (things != null && things.length > 0) {
            try {
              ClassFile.ClassAnnotation thing[] = things[index];
              annotations = createAnnotations(this, thing);
            } catch (ArrayIndexOutOfBoundsException e) {

              // TODO: Do we completely ignore if this happens?

              URL url = classFile.getURL();
              if (url != null) {
                new RuntimeException(url.toString(), e).printStackTrace();
              } else {
                e.printStackTrace();
              }
            }
          }

          if (annotations == null) {
            annotations = Collections.emptyList();
          }
        }

        return annotations;
      }

      /**
       * Matches by position in the source method's parameter list; an index past its end yields
       * null and clears the cache.
       */
      @Override
      public SourceFormalParameter getSourceElement() {
        SourceFormalParameter sourceElement = getCachedSourceElement(cachedSourceElement);
        if (sourceElement != null) {
          return sourceElement;
        }
        SourceMethod sourceMethod = ClMethod.this.getSourceElement();
        if (sourceMethod != null) {
          List<SourceVariable> parameters = sourceMethod.getSourceParameters();
          if (index < parameters.size()) {
            sourceElement = (SourceFormalParameter) parameters.get(index);
            if (sourceElement != null) {
              cachedSourceElement = new WeakReference<>(sourceElement);
              return sourceElement;
            }
          }
        }
        cachedSourceElement = null;
        return null;
      }

      @Override
      public JavaLocalVariable getLocalVariableErasure() {
        return this;
      }

    }

  }

  protected class ClRecordComponent extends AbstractVariable implements JavaRecordComponent {

    private final ClassFile.ClassRecord.ClassRecordComponent component;

    /**
     * Parsed as for fields, with '$' turned into '.' when only a descriptor exists; the resolved
     * form is cached in resolvedType.
     */
    private final SignatureHasType type;
    private JavaType resolvedType;

    private Collection<JavaAnnotation> annotations;

    protected ClRecordComponent(ClassFile.ClassRecord.ClassRecordComponent component) {
      this.component = component;

      String signature = component.getSignature();

      type = parseSignature(signature != null ? signature : component.getDescriptor().replace('$', '.'));
    }

    private SignatureHasType parseSignature(String signature) {
      ClParser parser = new ClParser(signature, ClClass.this);
      return parser.parseTypeSignature0();
    }

    @Override
    public int getElementKind() {
      return 24;
    }

    @Override
    public JavaFile getFile() {
      return javaFile;
    }

    @Override
    public boolean isDeprecated() {
      return component.isDeprecated();
    }

    @Override
    public boolean isHidden() {
      return component.isHidden();
    }

    /**
     * Record components report no modifiers.
     */
    @Override
    public int getModifiers() {
      return 0;
    }

    @Override
    public String getName() {
      return component.getName();
    }

    public String getDescriptor() {
      return component.getDescriptor();
    }

    /**
     * The generic signature when present, otherwise the descriptor.
     */
    public String getSignature() {
      String signature = component.getSignature();

      return (signature != null) ? signature : getDescriptor();
    }

    /**
     * Double-checked on the component's own monitor.
     */
    @Override
    public Collection<JavaAnnotation> getDeclaredAnnotations() {
      if (annotations != null) {
        return annotations;
      } else {
        synchronized (this) {
          if (annotations != null) {
            return annotations;
          }

          ClassFile.ClassAnnotation[] classAnnotations = component.getDeclaredAnnotations();

          annotations = createAnnotations(this, classAnnotations);
        }
        return annotations;
      }
    }

    /**
     * Synchronized and cached after the first call, like ClField.
     */
    @Override
    public synchronized JavaType getResolvedType() {
      if (resolvedType == null) {
        Collection<ClassFile.TypeAnnotation> typeAnnotations = component.getTypeAnnotations();
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
          resolvedType = type.getResolvedType(actualTypeAnnotations, typeAnnotations);
        } else {
          resolvedType = type.getResolvedType();
        }
      }
      return resolvedType;
    }

    /**
     * Record component type annotations are matched with the FIELD target type, as for fields.
     */
    private List<JavaAnnotation> getRelevantTypeAnnotations(Collection<ClassFile.TypeAnnotation> typeAnnotations) {
      return getMemberAnnotations(this, typeAnnotations, ClassFile.TargetInfoType.FIELD, (byte) 0, (char) 0);
    }

    @Override
    public UnresolvedType getUnresolvedType() {
      Collection<ClassFile.TypeAnnotation> typeAnnotations = component.getTypeAnnotations();
      if (!typeAnnotations.isEmpty()) {
        List<JavaAnnotation> actualTypeAnnotations = getRelevantTypeAnnotations(typeAnnotations);
        return type.getUnresolvedType(actualTypeAnnotations, typeAnnotations);
      } else {
        return type.getUnresolvedType();
      }
    }

    // The sourceElement can be disposed of, keep a weak reference.
    private WeakReference<SourceRecordComponent> cachedSourceElement;

    /**
     * Same scheme as for fields: weak cache, then a search in the enclosing class's source.
     */
    @Override
    public SourceRecordComponent getSourceElement() {
      SourceRecordComponent sourceElement = getCachedSourceElement(cachedSourceElement);
      if (sourceElement != null) {
        return sourceElement;
      }

      SourceClass sourceClass = ClClass.this.getSourceElement();
      if (sourceClass != null) {
        sourceElement = CommonUtilities.getSourceElement(this, sourceClass);
        if (sourceElement != null) {
          cachedSourceElement = new WeakReference<>(sourceElement);
          return sourceElement;
        }
      }
      cachedSourceElement = null;
      return null;
    }

    /**
     * Only annotations are reset; the resolved type stays cached.
     */
    @Override
    public void clearCompiledInfo() {
      annotations = null;
    }

  }

  // Type Parameter Adapter
  protected class ClTypeParameter extends AbstractType implements JavaTypeVariable {

    /**
     * The declaring class or method; its element kind decides which type annotations apply and
     * which source parameters are searched.
     */
    private final JavaIsGeneric owner;

    private final String name;

    /**
     * The class bound uses bound index 0 and interface bounds are numbered from 1 when matching
     * type annotations.
     */
    protected SignatureHasType superclassBound;
    protected List<SignatureHasType> interfaceBounds;

    /**
     * Caches filled under this parameter's monitor by getResolvedInterfaces and getResolvedBounds.
     */
    private JavaType[] resolvedInterfaces;
    private JavaType[] resolvedBounds;

    /**
     * Position among the owner's type parameters, matched against ParamTargetInfo indices and used
     * to find the source parameter.
     */
    private final int index;

    // The sourceElement can be disposed of, keep a weak reference.
    private WeakReference<SourceTypeParameter> cachedSourceElement;

    protected ClTypeParameter(JavaIsGeneric owner, String name, int index) {
      this.owner = owner;
      this.name = name;
      this.index = index;
    }

    @Override
    public JavaFile getFile() {
      return javaFile;
    }

    @Override
    public String getTypeSignature() {
      return CommonUtilities.getTypeSignature(this);
    }

    @Override
    public String getDescriptor() {
      return CommonUtilities.getDescriptor(this);
    }

    @Override
    public String getUniqueIdentifier() {
      return CommonUtilities.getUniqueIdentifier(this);
    }

    /**
     * A type variable has no package or VM form, so qualified, VM and raw names are all its simple
     * name.
     */
    @Override
    public String getQualifiedName() {
      return getName();
    }

    @Override
    public String getVMName() {
      return getName();
    }

    @Override
    public String getRawName() {
      return getName();
    }

    @Override
    public int getElementKind() {
      return 10;
    }

    @Override
    public boolean isRecord() {
      // special case
      return false;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public JavaElement getOwner() {
      return owner;
    }

    @Override
    public JavaMember getOwningMember() {
      return owner;
    }

    @Override
    public JavaClass getTypeErasure() {
      return CommonUtilities.getTypeErasure(this);
    }

    /**
     * Collects annotations on the type parameter declaration itself from its owner's type
     * annotations; unlike the slot lists, only matches are added, and an unknown owner kind yields
     * an empty list.
     */
    @Override
    public Collection<JavaAnnotation> getTypeAnnotations() {
      List<JavaAnnotation> javaAnnotations = new ArrayList<>();
      Collection<ClassFile.TypeAnnotation> typeAnnotations;
      ClassFile.TargetInfoType targetInfoType;
      // Element kinds: 3 is a class, 8 is a method
      switch (owner.getElementKind()) {
        case 3:
          typeAnnotations = classFile.getTypeAnnotations();
          targetInfoType = ClassFile.TargetInfoType.CLASS_TYPE_PARAMETER;
          break;
        case 8:
          typeAnnotations = ((ClMethod) owner).thing.getTypeAnnotations();
          targetInfoType = ClassFile.TargetInfoType.METHOD_TYPE_PARAMETER;
          break;
        default:
          typeAnnotations = Collections.emptyList();
          targetInfoType = null;
      }
      if (!typeAnnotations.isEmpty()) {
        for (ClassFile.TypeAnnotation typeAnnotation : typeAnnotations) {
          ClassFile.TargetInfo targetInfo = typeAnnotation.getTargetInfo();
          if (targetInfo.getTargetInfoType() == targetInfoType) {
            // The cast relies on type parameter target entries carrying a ParamTargetInfo.
            if (((ClassFile.ParamTargetInfo) targetInfo).getParamIndex() == index) {
              javaAnnotations.add(new ClAnnotation(this, typeAnnotation.getClassAnnotation()));
            }
          }
        }
      }
      return javaAnnotations;
    }

    /**
     * Falls back to java.lang.Object from the provider when there is no class bound.
     */
    @Override
    public JavaType getSuperclass() {

      JavaType resolved = getSuperclassBoundResolvedType();
      if (resolved != null) {
        return resolved;
      } else {
        return provider.getClassByVMName("java/lang/Object");
      }
    }

    /**
     * Picks the owner's type annotations by its kind and applies those for bound 0, this
     * parameter's class bound; returns null when there is no class bound.
     */
    private UnresolvedType getSuperclassBoundUnresolvedType() {
      if (superclassBound != null) {
        Collection<ClassFile.TypeAnnotation> typeAnnotations;
        ClassFile.TargetInfoType targetInfoType;
        switch (owner.getElementKind()) {
          case 3:
            typeAnnotations = classFile.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.CLASS_TYPE_PARAMETER_BOUND;
            break;
          case 8:
            typeAnnotations = ((ClMethod) owner).thing.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.METHOD_TYPE_PARAMETER_BOUND;
            break;
          default:
            typeAnnotations = Collections.emptyList();
            targetInfoType = null;
        }
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> javaAnnotations = getBoundAnnotations(typeAnnotations, targetInfoType,
              (byte) 0);
          return superclassBound.getUnresolvedType(javaAnnotations, typeAnnotations);
        } else {
          return superclassBound.getUnresolvedType();
        }
      } else {
        return null;
      }
    }

    /**
     * Same selection as the unresolved variant, but resolves the class bound through the provider
     * on every call.
     */
    private JavaType getSuperclassBoundResolvedType() {
      if (superclassBound != null) {
        Collection<ClassFile.TypeAnnotation> typeAnnotations;
        ClassFile.TargetInfoType targetInfoType;
        switch (owner.getElementKind()) {
          case 3:
            typeAnnotations = classFile.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.CLASS_TYPE_PARAMETER_BOUND;
            break;
          case 8:
            typeAnnotations = ((ClMethod) owner).thing.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.METHOD_TYPE_PARAMETER_BOUND;
            break;
          default:
            typeAnnotations = Collections.emptyList();
            targetInfoType = null;
        }
        if (!typeAnnotations.isEmpty()) {
          List<JavaAnnotation> javaAnnotations = getBoundAnnotations(typeAnnotations, targetInfoType,
              (byte) 0);
          return superclassBound.getResolvedType(javaAnnotations, typeAnnotations);
        } else {
          return superclassBound.getResolvedType();
        }
      } else {
        return null;
      }
    }

    /**
     * One slot per type annotation, filled only where both the parameter index and bound index
     * match. The annotation is created with the owner, not this type parameter, as its owner.
     */
    private List<JavaAnnotation> getBoundAnnotations(
        Collection<ClassFile.TypeAnnotation> typeAnnotations,
        ClassFile.TargetInfoType targetInfoType,
        byte boundIndex) {
      List<JavaAnnotation> javaAnnotations = new ArrayList<>();
      for (ClassFile.TypeAnnotation typeAnnotation : typeAnnotations) {
        if (typeAnnotation.getTargetInfo().getTargetInfoType()
            == targetInfoType) {
          ClassFile.TypeParamBoundTargetInfo targetInfo = (ClassFile.TypeParamBoundTargetInfo) typeAnnotation.getTargetInfo();
          if (targetInfo.getParamIndex() == index &&
              targetInfo.getBoundIndex() == boundIndex) {
            javaAnnotations.add(new ClAnnotation(owner, typeAnnotation.getClassAnnotation()));
            continue;
          }
        }
        // Placeholder to indicate no annotation there
        javaAnnotations.add(null);
      }
      return javaAnnotations;
    }

    @Override
    public UnresolvedType getUnresolvedSuperclass() {
      UnresolvedType unresolved = getSuperclassBoundUnresolvedType();
      // With no class bound the unresolved superclass is java.lang.Object by name.
      return unresolved != null ? unresolved : QuickUnresolvedType.createUnresolvedType("java.lang.Object");
    }

    @Override
    public Collection<JavaType> getInterfaces() {
      JavaType[] resolvedInterfaces = getResolvedInterfaces();
      // Arrays.asList wraps the cached array itself, so the list is fixed-size and shares storage
      // with the cache.
      return resolvedInterfaces.length > 0 ? Arrays.asList(resolvedInterfaces) : Collections.emptyList();
    }

    @Override
    public Collection<JavaType> getPermittedSubclasses() {
      return Collections.emptyList();
    }

    /**
     * Recomputed on each call; bounds whose unresolved type is null are dropped.
     */
    @Override
    public Collection<UnresolvedType> getUnresolvedInterfaces() {
      if (interfaceBounds == null || interfaceBounds.isEmpty()) {
        return Collections.emptyList();
      } else {
        List<UnresolvedType> types = new ArrayList<>();
        Collection<ClassFile.TypeAnnotation> typeAnnotations;
        ClassFile.TargetInfoType targetInfoType;
        switch (owner.getElementKind()) {
          case 3:
            typeAnnotations = classFile.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.CLASS_TYPE_PARAMETER_BOUND;
            break;
          case 8:
            typeAnnotations = ((ClMethod) owner).thing.getTypeAnnotations();
            targetInfoType = ClassFile.TargetInfoType.METHOD_TYPE_PARAMETER_BOUND;
            break;
          default:
            typeAnnotations = Collections.emptyList();
            targetInfoType = null;
        }
        byte interfaceIndex = 1;
        for (SignatureHasType clType : interfaceBounds) {
          UnresolvedType type;
          if (!typeAnnotations.isEmpty()) {
            List<JavaAnnotation> javaAnnotations = getBoundAnnotations(typeAnnotations, targetInfoType, interfaceIndex);
            type = clType.getUnresolvedType(javaAnnotations, typeAnnotations);
          } else {
            type = clType.getUnresolvedType();
          }
          if (type != null) {
            types.add(type);
          }
          interfaceIndex++;
        }
        return types;
      }
    }

    @Override
    public Collection<JavaType> getBounds() {
      JavaType[] resolvedBounds = getResolvedBounds();
      return resolvedBounds.length > 0 ? Arrays.asList(resolvedBounds) : Collections.emptyList();
    }

    /**
     * Class bound first, then interface bounds, as a new list on each call.
     */
    @Override
    public Collection<UnresolvedType> getUnresolvedBounds() {
      List<UnresolvedType> bounds = new ArrayList<>();
      UnresolvedType superType = getSuperclassBoundUnresolvedType();
      if (superType != null) {
        bounds.add(superType);
      }
      bounds.addAll(getUnresolvedInterfaces());
      return bounds;
    }

    /**
     * Besides the inherited reset, it clears the enclosing class's interface cache so
     * getInterfaces rebuilds it; this parameter's own resolved arrays are kept.
     */
    @Override
    public void clearCompiledInfo() {
      super.clearCompiledInfo();
      ClClass.this.interfaces = null;
    }

    /**
     * Double-checked on this parameter; interface bounds that fail to resolve are omitted, and an
     * empty result is the shared empty array.
     */
    @SuppressWarnings("WeakerAccess")
    public JavaType[] getResolvedInterfaces() {
      if (resolvedInterfaces != null) {
        return resolvedInterfaces;
      }

      synchronized (this) {
        if (resolvedInterfaces != null) {
          return resolvedInterfaces;
        }

        List<JavaType> list = Collections.emptyList();

        if (interfaceBounds != null && !interfaceBounds.isEmpty()) {
          Collection<ClassFile.TypeAnnotation> typeAnnotations;
          ClassFile.TargetInfoType targetInfoType;
          switch (owner.getElementKind()) {
            case 3:
              typeAnnotations = classFile.getTypeAnnotations();
              targetInfoType = ClassFile.TargetInfoType.CLASS_TYPE_PARAMETER_BOUND;
              break;
            case 8:
              typeAnnotations = ((ClMethod) owner).thing.getTypeAnnotations();
              targetInfoType = ClassFile.TargetInfoType.METHOD_TYPE_PARAMETER_BOUND;
              break;
            default:
              typeAnnotations = Collections.emptyList();
              targetInfoType = null;
          }
          list = new ArrayList<>();
          byte interfaceIndex = 1;
          for (SignatureHasType clType : interfaceBounds) {
            JavaType type;
            if (!typeAnnotations.isEmpty()) {
              List<JavaAnnotation> javaAnnotations = getBoundAnnotations(typeAnnotations, targetInfoType, interfaceIndex);
              type = clType.getResolvedType(javaAnnotations, typeAnnotations);
            } else {
              type = clType.getResolvedType();
            }
            if (type != null) {
              list.add(type);
            }
            interfaceIndex++;
          }
        }

        resolvedInterfaces = list.isEmpty() ? JavaType.EMPTY_ARRAY : list.toArray(JavaType.EMPTY_ARRAY);
      }

      return resolvedInterfaces;
    }

    /**
     * Puts the class bound first: for T extends Number & Comparable<T> the result is [Number,
     * Comparable<T>]. Without a class bound it is the same array instance as the resolved
     * interfaces. The nested lock in getResolvedInterfaces is the same monitor and reenters.
     */
    public JavaType[] getResolvedBounds() {
      if (resolvedBounds != null) {
        return resolvedBounds;
      }
      synchronized (this) {
        if (resolvedBounds != null) {
          return resolvedBounds;
        }

        JavaType[] resolvedInterfaces = getResolvedInterfaces();
        JavaType superType = getSuperclassBoundResolvedType();

        if (superType != null) {
          int count = resolvedInterfaces.length;
          JavaType[] newArray = new JavaType[count + 1];
          newArray[0] = superType;
          System.arraycopy(resolvedInterfaces, 0, newArray, 1, count);
          resolvedBounds = newArray;
        } else {
          resolvedBounds = resolvedInterfaces;
        }
      }
      return resolvedBounds;
    }

    /**
     * Takes the source parameter at the same position in the owner's source method or class; any
     * other source kind or an index out of range gives null.
     */
    @Override
    public SourceTypeParameter getSourceElement() {
      SourceTypeParameter sourceElement = getCachedSourceElement(cachedSourceElement);
      if (sourceElement != null) {
        return sourceElement;
      }

      SourceElement ownerSource = owner.getSourceElement();
      List<SourceTypeParameter> typeParameters = null;
      if (ownerSource instanceof SourceMethod) {
        typeParameters = ((SourceMethod) ownerSource).getSourceTypeParameters();
      } else if (ownerSource instanceof SourceClass) {
        typeParameters = ((SourceClass) ownerSource).getSourceTypeParameters();
      }

      if (typeParameters != null && index < typeParameters.size()) {
        sourceElement = typeParameters.get(index);
        cachedSourceElement = new WeakReference<>(sourceElement);
        return sourceElement;
      } else {
        cachedSourceElement = null;
        return null;
      }
    }

    @Override
    public JavaProvider getProvider() {

      return ClClass.this.provider; // The provider can come from the parent ClClass for all methods
    }

    @Override
    @SuppressWarnings("ParameterHidesMemberVariable")
    public JavaType getQualifyingType() {
      // N/A for Class File
      return null;
    }

    @Override
    @SuppressWarnings("ParameterHidesMemberVariable")
    public void setQualifyingType(JavaType qualifyingType) {
      // N/A for Class File
    }

    @Override
    public JavaType getNonParameterizedType() {
      return this;
    }

  }

  protected class ClAnnotation extends AbstractAnnotation implements JavaAnnotation {

    /**
     * Element the annotation belongs to; its source element is searched to find this annotation's
     * source.
     */
    private final JavaElement owner;
    private final ClassFile.ClassAnnotation annotation;

    /**
     * Built once from the annotation's type descriptor, such as "Lp/Ann;" to tag 'L' with name
     * "p/Ann".
     */
    private final SignatureHasType annotationType;
    /**
     * Both maps are filled lazily; a RuntimeException while building leaves them null, so the next
     * call tries again.
     */
    private Map<String, Object> resolvedComponents;

    private Map<String, Object> unresolvedArguments;
    // The sourceElement can be disposed of, keep a weak reference.
    private WeakReference<SourceAnnotation> cachedSourceElement;

    protected ClAnnotation(JavaElement owner, ClassFile.ClassAnnotation annotation) {
      this.owner = owner;
      this.annotation = annotation;

      this.annotationType = ClClass.this.nameType2signatureHasType(annotation.getAnnotationType());
    }

    @Override
    public JavaFile getFile() {
      return javaFile;
    }

    @Override
    public int getElementKind() {
      return 2;
    }

    @Override
    public JavaElement getOwner() {
      return owner;
    }

    /**
     * Only an owner whose source element carries modifiers is searched for the matching
     * annotation.
     */
    @Override
    public SourceAnnotation getSourceElement() {
      SourceAnnotation sourceElement = getCachedSourceElement(cachedSourceElement);
      if (sourceElement != null) {
        return sourceElement;
      }
      SourceElement ownerSource = owner.getSourceElement();
      if (ownerSource instanceof SourceHasModifiers) {
        SourceHasModifiers ownerElement = (SourceHasModifiers) ownerSource;
        sourceElement = CommonUtilities.getSourceElement(this, ownerElement);
        if (sourceElement != null) {
          cachedSourceElement = new WeakReference<>(sourceElement);
          return sourceElement;
        }
      }
      cachedSourceElement = null;
      return null;
    }

    @Override
    public JavaType getResolvedType() {
      return annotationType.getResolvedType();
    }

    @Override
    public Map<String, Object> getArguments() {
      return InternalUtilities.getAnnotationArguments(this);
    }

    /**
     * Reads names and values as parallel arrays in class-file order without resolving, so an
     * unknown class or enum value stays as a type reference or a name. A value that reads as null
     * is stored as "<Unknown>".
     */
    @Override
    public Map<String, Object> getUnresolvedArguments() {
      if (unresolvedArguments != null) {
        return unresolvedArguments;
      }

      synchronized (this) {
        if (unresolvedArguments != null) {
          return unresolvedArguments;
        }

        try {
          Map<String, Object> map = new LinkedHashMap<>();

          String[] names = annotation.getComponentNames();
          int count = names.length;

          if (count > 0) {
            ClassFile.ComponentValue[] values = annotation.getComponentValues();
            for (int i = 0; i < count; i++) {
              Object value = ClClass.this.readComponentValue(values[i], this, false);
              if (value == null) {
                value = "<Unknown>";
              }
              map.put(names[i], value);
            }
          }

          unresolvedArguments = map;
        } catch (RuntimeException ignored) {
        }
      }
      return unresolvedArguments;
    }

    /**
     * Starts from the components of the resolved annotation type and assigns each value read with
     * resolution; values that resolve to null are not assigned.
     */
    @Override
    public Map<String, Object> getComponents() {
      if (resolvedComponents != null) {
        return resolvedComponents;
      }

      synchronized (this) {
        if (resolvedComponents != null) {
          return resolvedComponents;
        }

        try {
          AnnotationComponents map = AnnotationComponents.createInstance(getResolvedType());

          String[] names = annotation.getComponentNames();
          int count = names.length;

          if (count > 0) {
            ClassFile.ComponentValue[] values = annotation.getComponentValues();
            for (int i = 0; i < count; i++) {
              Object value = ClClass.this.readComponentValue(values[i], this, true);
              if (value != null) {
                map.assignValue(names[i], value);
              }
            }
          }

          resolvedComponents = map;
        } catch (RuntimeException ignored) {
        }
      }

      return resolvedComponents;
    }

    @Override
    public UnresolvedType getUnresolvedType() {
      return annotationType.getUnresolvedType();
    }

  }

  /**
   * Converts one annotation element value by its tag: 's' string, 'c' class, '@' nested
   * annotation, '[' array, primitive tags, 'e' enum constant. With resolve set, class and enum
   * values that cannot be resolved become null; without it they stay as unresolved references.
   */
  @SuppressWarnings("Duplicates")
  private Object readComponentValue(ClassFile.ComponentValue value, JavaElement owner, boolean resolve) {
    Object componentValue = value.getComponentValue();
    char tag = value.getComponentTag();

    switch (tag) {
      case 's':
        return componentValue != null ? componentValue.toString() : null;

      case 'c': {
        // The class value is a descriptor name: "Ljava/lang/String;" gives a class reference to
        // "java/lang/String", while a one-character name such as "I" gives a primitive type.
        Name cNameType = (Name) componentValue;

        SignatureHasType hasType = nameType2signatureHasType(cNameType);
        JavaType resolvedType = hasType.getResolvedType();

        if (resolvedType != null) return resolvedType;
        return resolve ? null : hasType;
      }

      case '@': {
        ClassFile.ClassAnnotation classAnnotation = (ClassFile.ClassAnnotation) componentValue;
        return new ClAnnotation(owner, classAnnotation);
      }

      case '[': {
        ClassFile.ComponentValue[] values = (ClassFile.ComponentValue[]) componentValue;

        int count = values.length;
        // An empty array maps to the shared empty object array; otherwise each element is
        // converted recursively with the same owner and resolve flag.
        if (count == 0) {
          return EMPTY_OBJECT_ARRAY;
        } else {
          Object[] objects = new Object[count];

          for (int i = 0; i < count; i++) {
            objects[i] = readComponentValue(values[i], owner, resolve);
          }

          return objects;
        }
      }

      case 'B':  // byte
      case 'C':  // char
      case 'D':  // double
      case 'F':  // float
      case 'I':  // int
      case 'J':  // long
      case 'S':  // short
      case 'Z':  // boolean
      {
        // Primitive values are returned exactly as stored in the class file.
        return componentValue;

      }

      case 'e': {
        ClassFile.EnumReference enumReference = (ClassFile.EnumReference) componentValue;

        SignatureHasType hasType = nameType2signatureHasType(enumReference.getClassName());
        JavaType resolvedType = hasType.getResolvedType();

        if (resolvedType != null) {
          // The enum constant is looked up as a declared field of the resolved enum type by its
          // name.
          return resolvedType.getDeclaredField(enumReference.getName().toString());
        }

        if (resolve) {
          return null;
        } else {
          return QuickHasName.createHasName(hasType + "." + enumReference.getName());
        }
      }

      default:
        // An unknown tag goes to panic; null is returned if that call comes back.
        CommonUtilities.panic("Unknown component tag: " + tag);
        return null;
    }
  }

  /**
   * One ClAnnotation per class-file annotation, in the same order and all owned by the given
   * element; an empty array gives an empty list.
   */
  private List<JavaAnnotation> createAnnotations(JavaHasAnnotations owner, ClassFile.ClassAnnotation[] annotations) {
    List<JavaAnnotation> created = new ArrayList<>(annotations.length);
    for (ClassFile.ClassAnnotation annotation : annotations) {
      created.add(new ClAnnotation(owner, annotation));
    }
    return created;
  }

  /**
   * One slot per type annotation of the target type: METHOD_PARAMETER matches by the byte
   * parameter index, THROWS by the char type index, any other target type matches all its entries.
   * For [RETURN A, PARAM 1 B, PARAM 0 C] and parameter 0 the result is [null, null, C].
   */
  private List<JavaAnnotation> getMemberAnnotations(JavaHasAnnotations owner,
                                                    Collection<ClassFile.TypeAnnotation> typeAnnotations,
                                                    ClassFile.TargetInfoType targetInfoType, byte byteIndex, char charIndex) {
    List<JavaAnnotation> javaAnnotations = new ArrayList<>();
    for (ClassFile.TypeAnnotation typeAnnotation : typeAnnotations) {
      ClassFile.TargetInfo targetInfo = typeAnnotation.getTargetInfo();
      if (targetInfo.getTargetInfoType() == targetInfoType) {
        boolean addAnnotation = false;
        switch (targetInfoType) {
          case METHOD_PARAMETER: {
            if (((ClassFile.ParamTargetInfo) targetInfo).getParamIndex() == byteIndex) {
              addAnnotation = true;
            }
            break;
          }
          case THROWS:
            if (((ClassFile.ThrowsTargetInfo) targetInfo).getTypeIndex() == charIndex) {
              addAnnotation = true;
            }
            break;
          default:
            addAnnotation = true;
        }
        if (addAnnotation) {
          javaAnnotations.add(new ClAnnotation(owner, typeAnnotation.getClassAnnotation()));
          continue;
        }
      }
      // Placeholder indicating no annotation
      javaAnnotations.add(null);
    }
    return javaAnnotations;
  }

  /**
   * A one-character name is a primitive tag such as "I"; anything longer has its first and last
   * characters dropped and is tagged 'L', so "Lp/Ann;" becomes "p/Ann".
   */
  private SignatureHasType nameType2signatureHasType(Name nameType) {
    String lnameString = nameType.toString();
    int length = lnameString.length();
    if (length == 1) {
      return new SignatureHasType(lnameString.charAt(0), provider);
    } else {
      String name = lnameString.substring(1, length - 1);
      return new SignatureHasType('L', name, provider);
    }
  }

  // Returns a new mutable copy, or an empty list for null.
  private <T extends JavaElement, U extends T> List<T> copyCollection(
      Collection<U> original) {
    // A null input gives the shared immutable empty list, while an empty collection gives a new
    // mutable list; the bounds let a collection of the nested types come back as a list of their
    // model interface.
    if (original == null) {
      return Collections.emptyList();
    }
    List<T> copy = new ArrayList<>(original.size());
    copy.addAll(original);
    return copy;
  }
}
