/*
 * Parses a Java class file held in a byte array by moving one shared read cursor, bp, through it.
 * Construction checks the header and records the offset of every constant-pool entry. It then
 * skips over the fields and methods to record where each section starts, and decodes the
 * class-level attributes. Interfaces, fields, methods, member attributes and annotation elements
 * are decoded later, on first request: the reader moves bp to a saved offset and usually restores
 * it afterwards. Decoded constant-pool objects are cached in poolObj. The nested member types read
 * through the same cursor under the enclosing instance's lock, and main and dump print a text
 * listing of class files.
 */
package oracle.javatools.parser.java.v2.classfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.net.URLFileSystem;
import oracle.ide.nulls.NullPrintStream;
import oracle.ide.util.Assert;
import oracle.javatools.parser.java.v2.JavaConstants;

/**
 * This class encapsulates access to the information within a Java class file.
 * The header, fields, methods and attributes are indexed when the class file is
 * constructed, and most member details are read lazily on first access.
 *
 * The public constructor takes a byte array that represents a complete model of
 * a class file.
 *
 * The class can also be run as a standalone utility that dumps the contents of
 * class files.
 */
public final class ClassFile implements ClassConstants
  {
    /**
     * Shared zero-length results, so empty sections and empty attribute lists return one common
     * instance instead of a new array each time.
     */
    private static final ClassField[] EMPTY_FIELD_ARRAY = new ClassField[0];
    private static final ClassMethod[] EMPTY_METHOD_ARRAY = new ClassMethod[0];
    private static final ClassAnnotation[] EMPTY_ANNOTATION_ARRAY = new ClassAnnotation[0];
    private static final ComponentValue[] EMPTY_VALUE_ARRAY = new ComponentValue[0];
    private static final ClassAnnotation[][] EMPTY_ANNOTATION_ARRAY_ARRAY = new ClassAnnotation[0][];
    private static final MethodParameter[] EMPTY_METHOD_PARAMETER_ARRAY = new MethodParameter[0];

    /*
     * Flags for the Deprecated and Hidden attributes, kept in the modifiers above the 16 bits of access flags.
     */
    private static final int DEPRECATED = 0x0001_0000;
    /**
     * Both markers sit above the low 16 bits, so getModifiers and the member getModifiers methods
     * mask them off with 0xFFFF, while isDeprecated, isHidden and dumpModifiers still see them.
     */
    private static final int HIDDEN_ATTR = 0x2000_0000;

    /**
     * Maps each known attribute name to a one-based code. The class, field, method and
     * record-component readers and dumpAttribute switch on these codes, and a name missing from
     * the table gets 0, which lands in their default branches.
     */
    private static final Map<Name, Byte> ATTRIBUTE_indices = initAttributeIndices();
    
    /**
     * Takes the first 31 entries of ATTRIBUTE_words and gives entry i the code i+1, so entry 0
     * gets 1 and entry 30 gets 31, which leaves 0 free to mean unknown. The fixed count must not
     * exceed the array's length, or class initialization fails with an index error.
     */
    private static Map<Name, Byte> initAttributeIndices() 
    {
    	int count = 31;
    	Map<Name, Byte> map = new HashMap<>(count);
    	for (int i=0; i < count; i++) {
    		Name name = NamePool.fromString(ATTRIBUTE_words[i]);
    		map.put(name, (byte) (i+1));
    	}
    	return map;
    }
    
    /**
     * Lookup by Name identity or equality as Name defines it; any attribute not in the table
     * returns 0 instead of null, so callers can switch on the result directly.
     */
    private static byte name2attribute(Name name) {
    	Byte result = ATTRIBUTE_indices.get(name);
    	return result != null ? result : (byte) 0;
    }
    

    /**
     * Compared against decoded method names by isConstructor and isClinit, which is how
     * readMethods splits members into constructors, the static initializer and ordinary methods.
     */
    private static final String kInitS = "<init>";
    private static final String kClinitS = "<clinit>";

    /**
     * The class-file bytes; getBytes exposes only the first bufferLength of them, so a caller may
     * hand in a larger array holding one file at its start.
     */
    private final byte[] buffer;
    private final int bufferLength;
    /**
     * Single read cursor shared by every next* reader and by the constructors of the nested record
     * types, which consume bytes starting at bp. Code that jumps to another offset saves bp first
     * and puts it back, so that one lazy read doesn't move the position another reader relies on.
     */
    private int bp;

    /**
     * poolIdx[i] is the buffer offset of pool entry i's tag byte and poolObj[i] caches its decoded
     * object. Slot 0 and the slot after each long or double stay 0 and null.
     */
    private int[] poolIdx;
    private Object[] poolObj;
    /**
     * Offsets of the interface count, field count, method count and class attribute count. A value
     * of 0 means the section hasn't been located yet, which is the test indexMethods, readFields,
     * readMethods and readClassAttributes use before jumping.
     */
    private int implBp;
    private int fieldBp;
    private int methodBp;
    private int attrBp;
    private final URL url;

    // Class file indexed fields
    private int modifiers;
    private Name thisClassName;
    private Name sourceFilename;
    private Name classSignature;
    private Name baseClass;
    private Name[] baseInterfaces;
    private ClassField[] fields;
    private ClassMethod clinit;
    private ClassMethod[] methods;
    private ClassMethod[] constructors;
    private Name outerClass;
    private Name[] innerClasses;
    private ClassAnnotation[] classAnnotations;
    private List<TypeAnnotation> typeAnnotations;
    private boolean isAnonymous;
    /**
     * Pool indices from the EnclosingMethod attribute; they stay 0 when the attribute is absent,
     * and the getters treat 0 as absent.
     */
    private int enclosingClassIndex;
    private int enclosingMethodIndex;
    private Module module;
    private ModuleHashes moduleHashes;
    private ModuleMainClass moduleMainClass;
    private ModulePackages modulePackages;
    private ModuleResolution moduleResolution;
    private ModuleTarget moduleTarget;
    private NestHost nestHost;
    private NestMembers nestMembers;
    private ClassRecord record;
    private PermittedSubclasses permittedSubclasses;
    private int majorVersion;
    private int minorVersion;
    private boolean printCode;

    /**
     * The steps run in a fixed order because each starts where the previous one left bp. The
     * header ends at the field count, field indexing ends at the method count, and method indexing
     * ends at the class attribute count. An array index failure from a truncated or malformed
     * buffer is rethrown with the file name and buffer length added to its message.
     */
    public ClassFile(byte[] rbuffer, int rbufferLength, URL rurl)
      {
        buffer = rbuffer;
        bufferLength = rbufferLength;
        url = rurl;
        try
          {
            readHeader();
            indexFields();
            indexMethods();
            // Read the class attributes up front so the inner classes and class annotations are available.
            readClassAttributes();
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
            throw updateException(ex);
          }
      }

    public ClassFile(byte[] rbuffer, URL rurl) {
        this(rbuffer, rbuffer.length, rurl);
    }

    public ClassFile(byte[] rbuffer) {
        this(rbuffer, rbuffer.length, null);
    }

    /**
     * Returns a stream over exactly bufferLength bytes, not the whole backing array.
     */
    public ByteArrayInputStream getBytes() {
        return new ByteArrayInputStream(buffer, 0, bufferLength);
    }

    public boolean isInterface()
      {
        return (modifiers & ACC_INTERFACE) != 0;
      }

    public boolean isModule() { return (modifiers & ACC_MODULE) != 0; }

    /**
     * Drops the marker bits kept above the access flags; for example 0x0001_0021, a deprecated
     * public class with the super bit set, returns 0x0021.
     */
    public int getModifiers()
      {
        return modifiers & 0xFFFF;
      }

    /**
     * Returns the signature of the class found in the SignatureAttribute, or null if not found.
     * Generic class names must be searched in the signature because they are stripped from the class file name.
     * For example, the class name for List<T> is java/util/List.
     */
    public String getSignature()
      {
        return (classSignature != null) ? classSignature.toString() : null;
      }

    public boolean isDeprecated()
      {
        return (modifiers & DEPRECATED) != 0;
      }

    public boolean isHidden()
      {
          return (modifiers & HIDDEN_ATTR) != 0;
      }

    public String getFullClassName()
      {
        return thisClassName.toString();
      }

    public Name getBaseClass()
      {
        return baseClass;
      }

    /**
     * Interfaces are decoded on first request from the offset saved by readHeader, and the decoded
     * array is then reused.
     */
    public Name[] getBaseInterfaces()
      {
        if (baseInterfaces != null)
            return baseInterfaces;

        try { readBaseInterfaces(); }
        catch (ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
        return baseInterfaces;
      }

    public Name getOuterClass()
      {
        return outerClass;
      }

    /**
     * The constructor already located fieldBp, so readFields can jump straight to the field table
     * without walking anything before it.
     */
    public ClassField[] getDeclaredFields()
      {
        if (fields != null)
            return fields;

        try { readFields(); }
        catch (ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
        return fields;
      }

    /**
     * One readMethods call fills methods, constructors and clinit together, so the first call to
     * any of these three getters populates all of them.
     */
    public ClassMethod[] getDeclaredMethods()
      {
        if (methods == null)
          {
            try { readMethods(); }
            catch (ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
          }

        return methods;
      }

    public ClassMethod[] getDeclaredConstructors()
      {
        if (constructors == null)
          {
            try { readMethods(); }
            catch (ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
          }

        return constructors;
      }

    /**
     * Tests methods instead of clinit because clinit stays null for a class without a static
     * initializer, and testing it would reparse on every call.
     */
    public ClassMethod getClinitMethod()
      {
        if (methods == null) {
            try {
                readMethods();
            } catch (ArrayIndexOutOfBoundsException ex) {
                throw updateException(ex);
            }
        }
        return clinit;
      }

    /**
     * Never null after construction: readClassAttributes sets the empty array when no InnerClasses
     * attribute exists.
     */
    public Name[] getDeclaredInnerClasses()
      {
        return innerClasses;
      }

    public ClassAnnotation[] getDeclaredAnnotations()
      {
        return classAnnotations;
      }

    public Collection<TypeAnnotation> getTypeAnnotations()
      {
        return typeAnnotations;
      }

    public String getSourceFilename()
      {
        return sourceFilename == null ? null : sourceFilename.toString();
      }

    public URL getURL()
      {
        return url;
      }

    public boolean isAnonymous()
      {
        return isAnonymous;
      }

    /**
     * A class counts as local when it has a simple name and its EnclosingMethod attribute names a
     * method. A class enclosed directly by a class, with a method index of 0, is not local, and an
     * anonymous class is never reported as local.
     */
    public boolean isLocal()
      {
        return ((!isAnonymous()) && (enclosingMethodIndex > 0));
      }

    /**
     * Index 0, which means no EnclosingMethod attribute was read, or an index outside the pool
     * returns null instead of raising a file error.
     */
    public String getEnclosingClassName()
      {
        try
          {
            if (!isValidPoolIndex(enclosingClassIndex))
                return null;

            Name name = readPoolName(enclosingClassIndex);
            if (name == null)
                return null;

            return name.toString();
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
            throw updateException(ex);
          }
      }

    public String getEnclosingMethodName()
      {
        try
          {
            return getEnclosingMethodDetail(0);
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
            throw updateException(ex);
          }
      }

    public String getEnclosingMethodDescriptor()
      {
        try
          {
            return getEnclosingMethodDetail(1);
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
            throw updateException(ex);
          }
      }

    /**
     * Index 0 selects the method name and 1 the descriptor from the two-element Name array that
     * readPoolObjectImpl builds for a NameAndType entry. The tag check rejects any other kind of
     * entry, and an absent method index gives null.
     */
    private String getEnclosingMethodDetail(final int index)
      {
        if (isValidPoolIndex(enclosingMethodIndex))
          {
            int i = poolIdx[enclosingMethodIndex];
            if (buffer[i] != CONSTANT_NameandType)
                throw fileError("Expected CONSTANT_NameandType index");

            Name[] refs = (Name[])readPoolObject(enclosingMethodIndex);
            if ((refs != null) && (refs.length > index) && (refs[index] != null))
                return refs[index].toString();
          }
        return null;
      }

    /**
     * Each module getter reruns readClassAttributes, which walks the whole class attribute table
     * again and replaces the cached module objects with new ones built from the same bytes.
     */
    public Module getModule()
    {
        readClassAttributes();
        return module;
    }

    public ModuleHashes getModuleHashes()
    {
        readClassAttributes();
        return moduleHashes;
    }

    public ModuleMainClass getModuleMainClass()
    {
        readClassAttributes();
        return moduleMainClass;
    }

    public ModulePackages getModulePackages()
    {
        readClassAttributes();
        return modulePackages;
    }

    public ModuleResolution getModuleResolution()
    {
        readClassAttributes();
        return moduleResolution;
    }

    public ModuleTarget getModuleTarget()
    {
        readClassAttributes();
        return moduleTarget;
    }

    /**
     * @return the module name declared by the module info class or null if it is a standard class type
     */
    public String getModuleName() {
        Module module = getModule();
        return (module != null) ? module.getName() : null;
    }

    public NestHost getNestHost()
    {
        readClassAttributes();
        return nestHost;
    }

    public NestMembers getNestMembers()
    {
        readClassAttributes();
        return nestMembers;
    }

    public ClassRecord getRecord()
    {
        readClassAttributes();
        return record;
    }

    public PermittedSubclasses getPermittedSubclasses() {
        readClassAttributes();
        return permittedSubclasses;
    }

    public int getMajorVersion() {return majorVersion;}

    public int getMinorVersion() {return minorVersion;}


    /*
     * Read the offset info from the class file.
     */
    private void readHeader()
      {
        // The file begins with a four-byte magic number, then two-byte minor and major versions,
        // then the constant pool.
        int magic = nextInt();
        if (magic != JAVA_MAGIC)
            throw fileError("Bad magic number");

        minorVersion = nextChar();
        majorVersion = nextChar();
        // Combines the two versions into one number, so version 45.3 gives 4503; anything older,
        // such as 45.2 giving 4502, is rejected.
        if (majorVersion * 100 + minorVersion < 4503)
            throw fileError("Wrong version");

        // The pool must be walked before anything after it can be read, because its entries vary
        // in size and the access flags follow the last one.
        indexConstantPool();

        modifiers = nextChar();
        // this_class is a Class entry, so readPoolObject yields the internal name from its Utf8
        // operand, such as java/lang/Object.
        thisClassName = (Name)readPoolObject(nextChar());
        // A super_class index of 0 yields null in readPoolClass, which is how a class without a
        // superclass is represented in baseClass.
        baseClass = readPoolClass(nextChar());
        // offset implements;
        implBp = bp;
        // Each interface is a two-byte index, so the interfaces are skipped by arithmetic; with 3
        // interfaces bp moves 6 bytes past the count and lands on the field count.
        int ni = nextChar();
        // Field offset, will be used if the field indexing method gets called
        bp += 2*ni;
        fieldBp = bp;
      }

    /**
     * Read the offsets of the fields, and their max offset as the method offset.
     */
    private void indexFields()
      {
        // Skips over every field, decoding nothing, and leaves bp on the method count, which
        // becomes methodBp. It assumes bp already sits on the field count, as it does right after
        // readHeader.
        synchronized(this)
          {
            int nfields = nextChar();
            for (int i = 0; i < nfields; i++)
              {
                skipFieldOrMethod();
              }
            methodBp = bp;
          }
      }

    private void indexMethods()
      {
        synchronized(this)
          {
            if (methodBp == 0) {
                // Method offset is its data after the last field. But if fields weren't indexed read that offset up
                // front.
                indexFields();
            }
            // Jumps to the method count and skips every method, leaving bp on the class attribute
            // count, which is stored as attrBp for readClassAttributes.
            bp = methodBp;

            int nmethods = nextChar();
            for (int i = 0; i < nmethods; i++)
              {
                skipFieldOrMethod();
              }
            attrBp = bp;
          }
      }

    /**
     * Read the information for the base interfaces.
     */
    private void readBaseInterfaces()
      {
        // Decodes the interface indices saved at implBp. Holding the lock and restoring bp
        // afterwards keeps this late read from moving the cursor under any other reader.
        synchronized(this)
          {
            if (baseInterfaces != null) {
                return;
            }

            int tbp = bp; // store the current bp
            bp = implBp;
            int ni = nextChar();
            Name[] ints = new Name[ni];
            for (int i = 0; i < ni; i++)
              {
                Name t = readPoolClass(nextChar());
                // A zero interface index would resolve to null, and it is reported as a file error
                // instead of being stored in the array.
                if (t == null)
                  {
                    String msg = "Invalid reference";
                    throw fileError(msg);
                  }

                ints[i] = t;
              }

            bp = tbp; // restore the bp to the previous location
            baseInterfaces = ints;
          }
      }

    /**
     * Populate the fields array (i.e. declared fields).
     */
    private void readFields()
      {
        // Each ClassField constructor reads its header at bp and skips its attribute table, so
        // building them in sequence walks the field table exactly once.
        synchronized(this)
          {
            if (fields != null) {
                return;
            }

            int tbp = bp;
            bp = fieldBp;
            int nfields = nextChar();

            ClassField[] fs = createFieldArray(nfields);
            // Members must be created in file order; each one's position is wherever the previous
            // member's skip left bp.
            for (int i = 0; i < nfields; i++)
              {
                ClassField member = new ClassField();
                fs[i] = member;
              }

            if (methodBp == 0) {
                // if method indexing hasn't happened yet, then this was a direct read from getDeclaredFields
                // and therefore the method bp has advanced just past the fields so index them.
                // Be sure this step happens last.
                methodBp = bp;
            } else {
                bp = tbp;
            }

            fields = fs;
          }
      }

    private void readMethods()
      {
        synchronized (this)
          {
            if (methods != null) {
                return;
            }
            int tbp = bp;

            if (methodBp == 0) {
                // The method offset follows the fields, so the fields must be indexed first. This scenario would
                // occur when the first call to this class is to getDeclaredMethods.
                indexFields();
            }
            bp = methodBp;
            int nmethods = nextChar();

            // A class with no methods gets the shared empty arrays and no static initializer.
            if (nmethods == 0) {
                methods = EMPTY_METHOD_ARRAY;
                constructors = EMPTY_METHOD_ARRAY;
                clinit = null;
            } else {
                ClassMethod[] all = new ClassMethod[nmethods];
                int nInit = 0;
                int nClInit = 0;
                // The first pass builds each member, which moves bp past it, and counts
                // constructors and static initializers so the result arrays can be sized exactly.
                // For 5 methods with 2 constructors and 1 static initializer, methods gets 3 slots
                // and constructors gets 2.
                for (int i = 0; i < nmethods; i++) {
                    ClassMethod member = new ClassMethod();
                    all[i] = member;
                    if (member.isConstructor()) {
                        nInit++;
                    } else if (member.isClinit()) {
                        nClInit++;
                    }
                }
                ClassMethod[] ms = createMethodArray(nmethods - nInit - nClInit);
                ClassMethod[] cs = createMethodArray(nInit);
                ClassMethod cl = null;
                int mi = 0, ci = 0;
                // The second pass sorts members by name while keeping file order within each
                // group; clinit ends up holding the last member named as a static initializer.
                for (int i = 0; i < nmethods; i++) {
                    ClassMethod member = all[i];
                    if (member.isConstructor()) {
                        cs[ci++] = member;
                    } else if (member.isClinit()) {
                        cl = member;
                    } else {
                        ms[mi++] = member;
                    }
                }

                constructors = cs;
                clinit = cl;
                methods = ms;
            }
            // Be sure to advance the bp offset for any attributes from the class.
            if (attrBp == 0) {
                attrBp = bp;
            } else {
                bp = tbp;
            }
          }
      }

    /**
     * Decodes an InnerClasses table. Each entry has four two-byte values: inner class, outer
     * class, simple name and access flags. The entry naming this class supplies outerClass, the
     * low access bits and the anonymous flag; other entries are kept only when they are direct
     * members of this class.
     */
    private void readInnerClasses()
      {
        // Starting from the empty array means a table with no matching entries still leaves a
        // non-null result.
        innerClasses = Name.EMPTY_ARRAY;
        int len1 = nextChar();

        if (len1 == 0) {
            return;
        }
        Name[] ics = new Name[len1];
        int len = 0;
        // All four values of an entry are read before any filtering, so bp reaches the next entry
        // even when this one is skipped by continue.
        while (len1-- > 0)
          {
            Name name = readPoolClass(nextChar());
            Name outer = readPoolClass(nextChar());
            char index3 = nextChar();
            Name name3 = (index3 > 0) ? readPoolName(index3) : null;
            int mods = nextChar();

            // An entry with an inner class index of 0 is skipped.
            if (name == null)
              {
                continue;
              }
            if (name.equals(thisClassName))
              {
                outerClass = outer;
                // Clears bit 0 and ORs in the low four bits of the entry's flags, so a private
                // nested class no longer looks public. For class flags 0x0021 and entry flags
                // 0x000A, 0x0021 & ~1 is 0x0020 and the result is 0x002A.
                modifiers = (modifiers & ~1) | (mods & 0xF); // set the public, private, etc. field of the enclosing class
                // A simple-name index of 0 marks this class as anonymous.
                isAnonymous = index3 == 0;
              }
              // Only inner classes for this class file are interesting, so toss out all others so quickly.
            else if ((name3 != null) && (outer != null))
              {
                // Only entries whose outer class is this class are kept. For class A, an entry
                // with outer A and name A$B is kept, while one with outer A$B and name A$B$C is
                // dropped.
                if (outer.equals(thisClassName))
                  {
                    ics[len++] = name;
                  }
              }
            else
              {
                // Without a simple name or an outer class, check the binary name to determine if the inner class
                // really is a nested class of this class.
                String myClassName = thisClassName.toString();
                final int lenMyClassName = myClassName.length();
                String innerClassName = name.toString();
                // Fallback on the binary name when the simple name or outer class is missing. For
                // this class A, the name A$B passes the prefix and '$' checks and has no later
                // '$', so it is kept. A$B$C is rejected by the second search, and AB fails the '$'
                // check.
                if ((innerClassName.length() > lenMyClassName) &&
                    innerClassName.startsWith(myClassName) &&
                    (innerClassName.charAt(lenMyClassName) == '$')) {
                    // classes like, A$B$C$D, should not be considered an inner class of A
                    if (innerClassName.indexOf('$', lenMyClassName + 1) < 0) {
                      ics[len++] = name;
                    }
                }
              }
          }
        // The scratch array was sized for every entry, so only the kept names are copied into an
        // array of the exact count.
        if (len != 0)
          {
            innerClasses = new Name[len];
            System.arraycopy(ics, 0, innerClasses, 0, len);
          }
      }

    /**
     * Only the two indices are stored here; the names are resolved later by getEnclosingClassName
     * and getEnclosingMethodDetail.
     */
    private void readEnclosingMethodAttribute()
      {
        enclosingClassIndex = nextChar();
        enclosingMethodIndex = nextChar();
      }

    /**
     * Decodes the class attribute table at attrBp, dispatching on the code from name2attribute.
     * Every handler must consume exactly the declared length: after each attribute, bp is compared
     * with its start plus that length, and a mismatch raises a file error. Flag-only attributes
     * such as Deprecated and Synthetic have empty bodies, so reading nothing passes the check. The
     * lock and the finally block let the module getters rerun this after construction.
     */
    private synchronized void readClassAttributes()
      {
        int tbp = bp;
        if (attrBp == 0) {
            indexMethods();
        }

        try {
            bp = attrBp;
            int nAttrs = nextChar();
            ClassAnnotation[] anns = null;
            List<TypeAnnotation> tanns = null;
            for (int j = 0; j < nAttrs; j++)
              {
                // Each attribute starts with a two-byte name index and a four-byte length. save_bp
                // marks the body start, which is used both for the length check and as the end
                // bound handed to readTypeAnnotations.
                int name_id = nextChar();
                int name_len = nextInt();
                int save_bp = bp;
                Name name = readPoolName(name_id);
                switch (name2attribute(name)) {

                    case 7: // InnerClasses
                        readInnerClasses();
                        break;

                    case 19: // SourceFile
                        sourceFilename = readPoolName(nextChar());
                        break;

                    case 5: // EnclosingMethod
                        readEnclosingMethodAttribute();
                        break;

                    case 4: // Deprecated
                        modifiers |= DEPRECATED;
                        break;

                    // Both annotation codes accumulate into the same array, so when both
                    // attributes are present their annotations end up in one list, in file order.
                    case 12:
                    case 15: // annotations
                        anns = readAnnotations(anns);
                        break;

                    // Type annotations get the attribute's end offset so readTypeAnnotations can
                    // jump there when it meets a target type it can't parse, and the length check
                    // below still passes.
                    case 14:
                    case 17: // type annotations
                        tanns = readTypeAnnotations(tanns, save_bp + name_len);
                        break;

                    // The Signature body is one Utf8 index read directly. It keeps generic type
                    // parameters that the plain class name doesn't carry.
                    case 18: // Signature
                        classSignature = readPoolExternal(nextChar());
                        break;

                    case 20: // Synthetic
                        modifiers |= ACC_SYNTHETIC;
                        break;

                    case 21: // Module
                        // The two-byte module name index is read first and passed in; the Module
                        // constructor then reads the flags, the version and the five counted
                        // tables from bp.
                        module = new Module(nextChar());
                        break;

                    case 23: // ModuleMainClass
                        moduleMainClass = new ModuleMainClass();
                        break;

                    case 22: // ModulePackages
                        modulePackages = new ModulePackages();
                        break;

                    case 26: // ModuleResolution
                        moduleResolution = new ModuleResolution();
                        break;

                    case 24: // ModuleTarget
                        // ModuleTarget receives the body length so it reads a second index only
                        // when the body is longer than two bytes; with a length of 2, osArch stays
                        // 0.
                        moduleTarget = new ModuleTarget(name_len);
                        break;

                    case 25: // ModuleHashes
                        moduleHashes = new ModuleHashes();
                        break;

                    case 27: // NestHost
                        nestHost = new NestHost();
                        break;

                    case 28: // NestMembers
                        nestMembers = new NestMembers();
                        break;

                    case 29: // Record
                        record = new ClassRecord();
                        break;

                    case 30: // PermittedSubclasses
                        permittedSubclasses = new PermittedSubclasses();
                        break;

                    case 31: // hidden
                        modifiers |= HIDDEN_ATTR;
                        break;

                    // Attributes with no case here, including ones the table knows, are skipped by
                    // their declared length.
                    default:
                        bp += name_len;
                        break;
                }
                if (bp != save_bp + name_len) {
                    throw fileError("Invalid attribute length for " + name.toString());
                }
            }
            // Without an InnerClasses attribute, readInnerClasses never runs, so the empty array
            // is set here to keep getDeclaredInnerClasses from returning null.
            if (innerClasses == null) {
                innerClasses = Name.EMPTY_ARRAY;
            }
            classAnnotations = (anns != null) ? anns : EMPTY_ANNOTATION_ARRAY;
            typeAnnotations = (tanns != null) ? tanns : Collections.<TypeAnnotation>emptyList();
        } finally {
            bp = tbp;
        }
      }

    /**
     * Builds a replacement exception whose message adds the file path, or else the source file
     * name, or else the class name, plus the buffer length. A message already holding the marker
     * text is returned unchanged, so an exception rethrown through nested handlers isn't tagged
     * twice. Any exception while building the message, such as a null original message, falls back
     * to the original exception.
     */
    private ArrayIndexOutOfBoundsException updateException(ArrayIndexOutOfBoundsException ex)
      {
        try
        {
            String msg;
            final String fileInfo = "File/Class name";
            if (ex.getMessage().indexOf(fileInfo) > 0)
              {
                return ex;
              }
            String name = null;
            if (url != null)
                name = url.getPath();
            else if (sourceFilename != null)
                name = sourceFilename.toString();
            else if (thisClassName != null)
                name = thisClassName.toString();
            msg = ex.getMessage() + ". " + fileInfo +" = " + name + ". Buffer length = " + bufferLength;
            ex = new ArrayIndexOutOfBoundsException(msg);
            return ex;
        } catch (Exception e) {
            e.printStackTrace();
            return ex;
        }
      }

    /**
     * Walks the pool once, recording the offset of each entry's tag and skipping its body: by the
     * fixed size for its tag, or by the two-byte length for Utf8. Indices run from 1 to count-1,
     * so a count of 10 gives entries 1 through 9. An unknown tag stops the walk with a file error,
     * because the size of the rest of the pool can't be known.
     */
    private void indexConstantPool()
      {
        int i = 1, n = nextChar(), len;
        poolIdx = new int[n];
        poolObj = new Object[n];
        while (i < n)
          {
            // The post-increment stores the offset under the current index before moving to the
            // next one.
            poolIdx[i++] = bp;
            byte tag = buffer[bp++];
            switch (tag)
              {
                case CONSTANT_Utf8:
                case CONSTANT_Unicode:
                  // Utf8 bodies are a two-byte length followed by that many bytes of modified
                  // UTF-8.
                  len = nextChar();
                  bp += len;
                  break;
                case CONSTANT_Integer:
                case CONSTANT_Float:
                  bp += 4;
                  break;
                case CONSTANT_Long:
                case CONSTANT_Double:
                  // Long and double entries take two pool slots. The extra increment leaves the
                  // next slot's offset at 0, so readPoolObject returns null for it.
                  i++;
                  bp += 8;
                  break;
                case CONSTANT_Class:
                case CONSTANT_String:
                case CONSTANT_MethodType:
                case CONSTANT_ModuleInfo:
                case CONSTANT_PackageInfo:
                  bp += 2;
                  break;
                case CONSTANT_Fieldref:
                case CONSTANT_Methodref:
                case CONSTANT_InterfaceMethodref:
                case CONSTANT_NameandType:
                case CONSTANT_Dynamic:
                case CONSTANT_InvokeDynamic:
                  bp += 4;
                  break;
                case CONSTANT_MethodHandle:
                  // A method handle body is one reference-kind byte plus a two-byte index, three
                  // bytes in all.
                  bp += 3;
                  break;
                default:
                  throw fileError("Bad constant pool tag: " + tag);
              }
          }
      }

    /**
     * Valid indices are 1 through count-1; 0 never refers to an entry.
     */
    private boolean isValidPoolIndex(int i)
      {
        return (i > 0) && (i < poolObj.length);
      }

    /**
     * Returns the cached object when present and otherwise decodes and caches it. An out-of-range
     * index is a file error, and a slot with no entry of its own, the second slot of a long or
     * double, gives null.
     */
    @SuppressWarnings("deprecation")
    private Object readPoolObject(int idx)
      {
        if (!isValidPoolIndex(idx))
          {
              throw fileError("Invalid pool index");
          }
        // An object in the pool has already been read.
        if (poolObj[idx] != null) {
            return poolObj[idx];
        }

        int pos = poolIdx[idx];
        // There is no entry at this idx in the pool
        if (pos == 0) {
            return null;
        }
        Object o = readPoolObjectImpl(pos);
        poolObj[idx] = o;
        return o;
      }

    /**
     * Decodes one entry at offset pos by its tag. Numbers are boxed; Utf8 becomes a Name from
     * NamePool; Class, module and package entries become the Name of their Utf8 operand; String
     * becomes a Java String; NameAndType becomes a two-element array of name and descriptor.
     * Reference, handle and dynamic kinds aren't decoded and raise a file error.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private Object readPoolObjectImpl(int pos)
      {
        byte tag = buffer[pos];
        Object o;
        switch (tag)
          {
            case CONSTANT_Utf8:
              // The Utf8 length is in the two bytes after the tag, and its bytes start three bytes
              // past the tag.
              o = NamePool.fromUTF(buffer, pos + 3, getChar(pos + 1));
              break;

            case CONSTANT_Unicode:
              throw fileError("Can't read unicode");

            case CONSTANT_Integer:
              o = getInt(pos + 1);
              break;

            case CONSTANT_Float:
              o = Float.intBitsToFloat(getInt(pos + 1));
              break;

            case CONSTANT_Long:
              o = getLong(pos + 1);
              break;

            case CONSTANT_Double:
              // A double is rebuilt from the same eight big-endian bytes a long uses.
              o = Double.longBitsToDouble(getLong(pos + 1));
              break;

            case CONSTANT_Class:
              o = readPoolExternal(getChar(pos + 1));
              break;

            case CONSTANT_String:
              {
                int index = getChar(pos + 1);
                Object rc = readPoolObject(index);
                // A String entry points at a Utf8 entry; that entry's Name is turned into a Java
                // String, which is what gets cached.
                o = rc.toString();
              }

              break;

            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
            case CONSTANT_MethodHandle:
            case CONSTANT_MethodType:
            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
              throw fileError("Shouldn't be handling these attributes: " + tag);

            case CONSTANT_NameandType:
              {
                Name n1 = (Name)readPoolObject(getChar(pos + 1));
                Name n2 = (Name)readPoolObject(getChar(pos + 3));
                o = new Name[]{n1, n2};
              }
              break;

            case CONSTANT_ModuleInfo:
                o = readPoolExternal(getChar(pos + 1));
                break;

            case CONSTANT_PackageInfo:
                o = readPoolExternal(getChar(pos + 1));
                break;

            default:
              throw fileError("Bad constant pool tag: " + tag);
          }
        return o;
      }

    /**
     * Reads a pool index according to a descriptor-style type code. I, F, D, J and s return the
     * stored pool object as is; c returns a Name; the enum, annotation and array codes return null
     * because those values aren't single pool constants. Any other code goes through the Integer
     * path, where Z, B, C and S narrow the stored int. For Z, 0 gives FALSE and any other value
     * TRUE; for B, an Integer of 200 gives the byte -56.
     */
    private Object readPoolConstant(int idx, char expectedType)
      {
        Object o = null;

        switch (expectedType)
          {
            case 'I':
            case 'F':
            case 'D':
            case 'J':
            case 's':
              o = readPoolObject(idx);
              break;
            case 'c':
              o = readPoolName(idx);
              break;
            case 'e':
              break;
            case '@':
              break;
            case '[':
              break;
            default:
            {
              Integer i = (Integer)readPoolObject(idx);
              if (i != null)
                {
                  switch (expectedType)
                    {
                      case 'Z':
                        o = i.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
                        break;
                      case 'B':
                        o = (byte)i.intValue();
                        break;
                      case 'C':
                        o = (char)i.intValue();
                        break;
                      case 'S':
                        o = (short)i.intValue();
                        break;
                      default:
                        throw fileError("Invalid type for a ConstantValue attribute");
                    }
                }
              break;
            }
          }
        return o;
      }

    private Name readPoolName(int idx)
      {
        return (Name)readPoolObject(idx);
      }

    /**
     * Decodes a Utf8 entry straight into the cache, bypassing readPoolObject, after checking the
     * tag. Used where the index must name a Utf8 entry, such as descriptors, signatures and the
     * operand of a Class entry.
     */
    private Name readPoolExternal(int idx)
      {
          if (poolObj[idx] == null)
            {
              int i = poolIdx[idx];
              if (buffer[i] != CONSTANT_Utf8)
                  throw fileError("Expected CONSTANT_Utf8 index");

              Name name = NamePool.fromUTF(buffer, i + 3, getChar(i + 1));
              poolObj[idx] = name;
            }

          return (Name)poolObj[idx];
      }

    /**
     * Index 0 is accepted and means none, giving null; any other index must point at a Class entry
     * or a file error is raised.
     */
    private Name readPoolClass(int idx)
      {
        if (idx == 0)
            return null;

        int i = poolIdx[idx];
        if (buffer[i] != CONSTANT_Class)
            throw fileError("Expected CONSTANT_Class index");

        return (Name)readPoolObject(idx);
      }


    /**
     * Same pattern as readPoolClass for module entries: 0 gives null and any other index must
     * point at a module entry.
     */
    private Name readPoolModuleInfo(int idx)
      {
          if (idx == 0)
              return null;

          int i = poolIdx[idx];
          if (buffer[i] != CONSTANT_ModuleInfo)
              throw fileError("Expected CONSTANT_ModuleInfo index");

          return (Name)readPoolObject(idx);
      }

    /**
     * Same pattern for package entries: 0 gives null and any other index must point at a package
     * entry.
     */
    private Name readPoolPackageInfo(int idx)
      {
          if (idx == 0)
              return null;

          int i = poolIdx[idx];
          if (buffer[i] != CONSTANT_PackageInfo)
              throw fileError("Expected CONSTANT_PackageInfo index");

          return (Name)readPoolObject(idx);
      }

    /**
     * The next* readers consume big-endian values at bp and advance it; the get* readers below
     * read at an explicit offset and leave bp alone.
     */
    private byte nextByte()
      {
        return buffer[bp++];
      }

    private char nextChar()
      {
        // The two bytes are combined high byte first, each masked to drop sign extension; the
        // bytes 0x01 0x2C give 300.
        char c = (char)(((buffer[bp] & 0xFF) << 8) | (buffer[bp + 1] & 0xFF));
        bp += 2;
        return c;
      }


    private int nextInt()
      {
        int i = ((buffer[bp] & 0xFF) << 24) |
                        ((buffer[bp + 1] & 0xFF) << 16) |
                        ((buffer[bp + 2] & 0xFF) << 8) |
                        ((buffer[bp + 3] & 0xFF));
        bp += 4;
        return i;
      }

    private byte getByte(int pos)
      {
        return buffer[pos];
      }

    private char getChar(int pos)
      {
        return (char)(((buffer[pos] & 0xFF) << 8) | (buffer[pos + 1] & 0xFF));
      }


    private int getInt(int pos)
      {
        return ((buffer[pos] & 0xFF) << 24) |
               ((buffer[pos + 1] & 0xFF) << 16) |
               ((buffer[pos + 2] & 0xFF) << 8) |
               ((buffer[pos + 3] & 0xFF));
      }

    /**
     * The low word is masked to 32 bits so its sign bit doesn't spread into the high word; a high
     * word of 1 and a low word of -1 give 0x1_FFFF_FFFF.
     */
    private long getLong(int pos)
      {
        long hi = getInt(pos), lo = getInt(pos + 4);
        return (hi << 32) | (lo & 0xFFFFFFFFL);
      }

    /**
     * Command-line dumper. An optional first argument names a directory, jar, zip or jmod
     * container. The remaining arguments are class names or .class paths, resolved inside that
     * container or against the working directory. All arguments are checked and collected before
     * any file is read, so one bad argument prints an error and nothing is dumped.
     */
    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.out.println("[directory, jar, zip, or jmod] class [class...]");
            return;
        }
        final Path cwd = Paths.get(System.getProperty("user.dir"));
        // Container for a logical directory structure either a directory, jar, zip, or jmod.
        Path container = null;
        // Start location for class file arguments which is zero if the first argument is not the archive type.
        int begin = 0;
        // Check if the first argument is not the archive type, if it is then set it and set begin.
        if (!args[0].endsWith(".class")) {
            // A first argument that doesn't end with .class is taken as the container; a relative
            // one is resolved against the working directory.
            Path archive = Paths.get(args[0]);
            if (!archive.isAbsolute()) {
                archive = cwd.resolve(archive);
            }
            if (Files.isDirectory(archive)) {
                container = archive;
            } else if (args[0].endsWith(".jmod")) {
                // Paths inside a jmod are resolved under its classes directory within the opened
                // archive file system.
                FileSystem fs = FileSystems.newFileSystem(archive, (ClassLoader)null);
                container = fs.getPath("classes");
            } else if (args[0].endsWith("jar") || args[0].endsWith(".zip")) {
                FileSystem fs = FileSystems.newFileSystem(archive, (ClassLoader)null);
                container = fs.getPath("");
            } else {
                System.out.println("[directory, jar, zip, or jmod] class [class...]");
                return;
            }
            // This is archive type so start reading class file arguments from next argument.
            begin = 1;
        }

        // Collect the paths of all the class files before reading any of them.
        final List<Path> classes = new ArrayList<>(args.length);
        for (int i = begin; i < args.length; ++i) {
            String arg = args[i];
            // Every argument after the container must be a .class name; the first one that isn't
            // ends the run.
            if (!arg.endsWith(".class")) {
                System.out.println("ERROR: expected .class file: " + arg);
                return;
            }
            if (arg.endsWith(".class")) {
                arg = arg.substring(0, arg.length() - ".class".length());
            }
            // The .class suffix is dropped, dots become slashes and the suffix is put back, so
            // java.lang.String.class becomes java/lang/String.class.
            arg = arg.replace('.', '/') + ".class";
            Path clazz;
            if (container == null) {
                clazz = Paths.get(arg);
                if (!clazz.isAbsolute()) {
                    clazz = cwd.resolve(clazz);
                }
            } else {
                clazz = container.resolve(arg);
            }
            classes.add(clazz);
        }
        // Loop through all the path arguments
        int cc = 0;
        for (Path clazz : classes) {
            if (cc++ > 0) {
                // separate multiple class files
                System.out.println("\n" + "-".repeat(80) + "\n");
            }
            // The whole file is read in one call. A short read is reported as an error instead of
            // parsing a partial buffer, and the channel is closed either way.
            try (SeekableByteChannel sbc = Files.newByteChannel(clazz)) {
                long size = sbc.size();
                byte[] bytes = new byte[(int)size];
                ByteBuffer bb = ByteBuffer.wrap(bytes, 0, bytes.length);
                final int count = sbc.read(bb);
                if (count != bytes.length) {
                    throw new IOException("Expected " + bytes.length + " but got " + count + " bytes from " + clazz);
                }
                // Build the classfile object from the classfile bytes with the given length
                ClassFile classFile = new ClassFile(bytes, bytes.length, clazz.toUri().toURL());
                // Print out the text representation of the class file
                classFile.dump(System.out, clazz);
            }
        }
    }
    
    /**
     * Paths from a non-default file system, such as inside a jar, are prefixed with that file
     * system's description. A fixed storage-directory prefix built from the user name is then
     * replaced by a shorter root in the printed text.
     */
    private String pathToString(Path classPath) {
        final String s;
        if (classPath.getFileSystem() == FileSystems.getDefault()) {
            s = classPath.toString();
        } else {
            s = classPath.getFileSystem().toString() + classPath;
        }
        String storage = "/scratch/" + System.getProperty("user.name") + "/view_storage/";
        String ade = "/ade/";
        return s.replace(storage, ade);
    }

    /**
     * Prints a summary of the class: modifiers and kind, name, supertypes, signature, versions,
     * path, annotations, record components, fields, constructors and methods. It then prints
     * permitted subclasses, nest data, the remaining class attributes in hex and the constant
     * pool. A module-info class takes a separate route through dumpModule and returns early.
     */
    public synchronized void dump(final PrintStream out, final Path classPath)
      {
        try
          {
            out.println(classPath);
            final boolean isClass = true;
            final boolean isField = false;
            // The raw modifiers still include the DEPRECATED and HIDDEN_ATTR markers, so those
            // print as well.
            dumpModifiers(out, modifiers, isClass, isField);

            // The record is fetched before the kind tests so that a record prints as record and as
            // extending java/lang/Record, instead of its stored superclass.
            ClassRecord record = getRecord();
            // The annotation test comes first because an annotation interface also carries the
            // interface flag in the class-file format.
            if ((modifiers & ACC_ANNOTATION) != 0)
              {
                out.print("@interface ");
              }
            else if ((modifiers & ACC_INTERFACE) != 0)
              {
                out.print("interface ");
              }
            else if ((modifiers & ACC_ENUM) != 0)
              {
                out.print("enum ");
              }
            else if ((modifiers & ACC_MODULE) != 0) {
                dumpModule(out);
                return;
              }
            else
              {
                if (record != null) {
                    out.print("record ");
                }
                else {
                    out.print("class ");
                }
              }
            out.println(getFullClassName());
            if (record != null) {
                out.println("  extends java/lang/Record");
            }
            else if ((modifiers & ACC_ENUM) != 0)
              {
                out.println("  extends java/lang/Enum<E>");
              }
            else
              {
                if (getBaseClass() != null)
                  {
                    out.println("  extends " + getBaseClass());
                  }
              }

            Name[] intf = getBaseInterfaces();
            for (Name i : intf) {
                out.println("  implements " + i.toString());
            }
            String sig = this.getSignature();
            if (sig != null) {
                out.println("  signature: " + sig);
            }
            out.println("  major version: " + majorVersion);
            out.println("  minor version: " + minorVersion);
            out.println("  path: " + pathToString(classPath));
            dumpAnnotations(out, getDeclaredAnnotations());
            if (record != null) {
                out.println("Record Components:");
                for (ClassRecord.ClassRecordComponent component : record.getComponents()) {
                    component.dump(out);
                }
            }
            ClassField[] fields = getDeclaredFields();
            if (fields.length > 0) {
                out.println("Fields:");
                for (ClassField field : fields) {
                    field.dump(out);
                }
            }
            ClassMethod[] ctors = getDeclaredConstructors();
            if (ctors.length > 0) {
                out.println("Constructors:");
                for (ClassMethod ctor : ctors) {
                    ctor.dump(out);
                }
            }
            ClassMethod[] methods = getDeclaredMethods();
            if (methods.length > 0) {
                out.println("Methods:");
                for (ClassMethod method : methods) {
                    method.dump(out);
                }
            }

            dumpPermittedSubclasses(out);
            dumpNestMembers(out);
            dumpNestHost(out);

            // The filter keeps attributes already printed above, such as SourceFile, Signature and
            // the nest and record data, out of the hex listing.
            dumpAttributes(out, attrBp, true, "");
            dumpConstantPool(out);
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
            throw updateException(ex);
          }
      }

    /**
     * Dereferences getModule directly, so it requires a Module attribute to be present. It prints
     * the module header, the constant pool and the raw attributes before the exports, opens,
     * provides, requires and uses tables and the optional module attributes.
     */
    private void dumpModule(PrintStream out)
      {
        Module module = getModule();
        if (module.isOpen()) {
            out.print("open ");
        }
        out.print("module ");
        out.println(module.getName());
        // getVersion returns an empty string, not null, when no version index is set, so emptiness
        // is the test for absence.
        if (!module.getVersion().isEmpty()) {
            out.print("Version: ");
            out.println(module.getVersion());
        }
        String sourceFile = getSourceFilename();
        if (sourceFile != null) {
            out.println("SourceFile: "+sourceFile);
        }
        dumpAnnotations(out, getDeclaredAnnotations());
        out.println();
        dumpConstantPool(out);
        dumpAttributes(out, attrBp, false, "");
        out.println("Exports:");
        ModuleExports[] exports = module.getExports();
        for (ModuleExports e : exports) {
            out.print(e.getPackageName());
            String[] names = e.getModuleNames();
            if (names.length > 0) {
                out.print(" exported to ");
                for (int j=0; j < names.length; j++) {
                    if (j > 0) out.print(", ");
                    out.print(names[j]);
                }
            }
            out.println();
        }
        out.println("Opens:");
        ModuleOpens[] opens = module.getOpens();
        for (ModuleOpens e : opens) {
            out.print(e.getPackageName());
            String[] names = e.getModuleNames();
            if (names.length > 0) {
                out.print(" opened to ");
                for (int j=0; j < names.length; j++) {
                    if (j > 0) out.print(", ");
                    out.print(names[j]);
                }
            }
            out.println();
        }
        out.println("Provides:");
        ModuleProvides[] provides = module.getProvides();
        for (ModuleProvides p : provides) {
            out.print(p.getServiceInterface());
            out.print(" provided with ");
            List<String> list = p.getServiceImplementations();
            for (int j=0; j < list.size(); j++) {
                if (j > 0) out.print(", ");
                out.print(list.get(j));
            }
            out.println();
        }
        out.println("Requires:");
        ModuleRequires[] requires = module.getRequires();
        for (ModuleRequires r : requires) {
            if (r.isStaticPhase()) out.print("static ");
            if (r.isTransitive()) out.print("transitive ");
            out.println(r.getModuleName());
        }
        out.println("Uses:");
        String[] uses = module.getUses();
        for (String u : uses) {
            out.println(u);
        }
        ModuleHashes mh = getModuleHashes();
        if (mh != null) {
            out.println("ModuleHashes:");
            String a = mh.getAlgorithm();
            if ((a != null)) out.println("  Algorithm: "+a);
            List<ModuleHashes.ModuleHash> mhs = mh.getHashes();
            if (mhs.size() > 0 ) {
                out.println("  Hashes:");
                for (ModuleHashes.ModuleHash m : mhs) {
                    String n = m.getModuleName();
                    if (n != null) out.println("    ModuleName: "+n);
                    byte[] hash = m.getHash();
                    if (hash.length > 0) {
                        out.print("    Bytes: ");
                        // Each hash byte prints as two lowercase hex digits; a byte of -1 prints
                        // as ff because the formatter treats a byte argument as unsigned for %x.
                        for (byte b : hash) out.printf("%02x ", b);
                    }
                    out.println();
                }
            }
        }
        ModuleMainClass mc = getModuleMainClass();
        if (mc != null) {
            out.println("ModuleMainClass:");
            String n = mc.getMainClass();
            if (n != null) out.println("  MainClass: "+n);
        }
        ModulePackages mp = getModulePackages();
        if (mp != null) {
            out.println("ModulePackages:");
            List<String> packages = mp.getPackages();
            if (packages.size() > 0) {
                out.println("  Packages:");
                for (String p : packages) {
                    out.println("    "+p);
                }
            }
        }
        ModuleResolution mr = getModuleResolution();
        if (mr != null) {
            out.println("ModuleResolution:");
            // Flags print as four hex digits after 0x, so a value of 8 prints as 0x0008.
            out.println("  Flags: "+String.format("0x%04x",(int) mr.getFlags()));
        }
        ModuleTarget mt = getModuleTarget();
        if (mt != null) {
            out.println("ModuleTarget:");
            String a = mt.getOsArch();
            String n = mt.getOsName();
            if (a != null) out.println("  OsArch: "+a);
            if (n != null) out.println("  OsName: "+n);
        }
    }

    /**
     * Numbers entries from 1, matching how other entries refer to them.
     */
    private void dumpConstantPool(final PrintStream out)
      {
        out.println("Constant Pool:");
        for (int i=1; i < poolIdx.length; i++) {
            out.print("  " + i + "\t");
            dumpPoolObject(out, i);
            out.println();
            int pos = poolIdx[i];
            byte tag = buffer[pos];
            if (tag == CONSTANT_Long || tag == CONSTANT_Double) {
                /*
                 * Documentation: All eight byte constants take up two spots in the pool. If this is the n'th byte in
                 * the pool, then the next item will be numbered n+2.
                 *
                 * Add the additional increment now that the poolIdx has been retrieved.
                 */
                i++;
            }
        }

    }

    /**
     * Prints the entry kind and its raw operand indices, then dumpPoolObjectImpl follows those
     * indices to print the resolved text. A Methodref prints its class and name-and-type indices,
     * then text such as java/lang/Object.<init>, ()V.
     */
    private void dumpPoolObject(final PrintStream out, final int i)
      {
        int pos = poolIdx[i];
        byte tag = buffer[pos];
        switch (tag)
          {
            case CONSTANT_Utf8:
              out.print("(Utf8) ");
              break;
            case CONSTANT_Unicode:
              // Unicode entries can't be decoded, so they print a placeholder and skip the
              // resolved text.
              out.print("(Unicode) ??");
              return;
            case CONSTANT_Integer:
              out.print("(Integer) ");
              break;
            case CONSTANT_Float:
              out.print("(Float) ");
              break;
            case CONSTANT_Long:
              out.print("(Long) ");
              break;
            case CONSTANT_Double:
              out.print("(Double) ");
              break;
            case CONSTANT_Class:
              {
                  final int clazz = getChar(pos + 1);
                  out.print("(Class) #" + clazz + ": ");
                  break;
              }
            case CONSTANT_String:
              out.print("(String) #" + (int) getChar(pos + 1) + ": ");
              break;
            case CONSTANT_Fieldref:
              {
              out.print("(Fieldref) ");
              final int classref = getChar(pos + 1);
              final int nametyperef = getChar(pos + 3);
              out.print("#" + classref + " #" + nametyperef + ": ");
              break;
              }
            case CONSTANT_Methodref:
              {
              out.print("(Methodref) ");
              final int classref = getChar(pos + 1);
              final int nametyperef = getChar(pos + 3);
              out.print("#" + classref + " #" + nametyperef + ": ");
              }
              break;
          case CONSTANT_InterfaceMethodref:
              {
              out.print("(InterfaceMethodref) ");
              final int classref = getChar(pos + 1);
              final int nametyperef = getChar(pos + 3);
              out.print("#" + classref + " #" + nametyperef + ": ");
              }
              break;
          case CONSTANT_NameandType:
              {
                  int name = getChar(pos + 1);
                  int type = getChar(pos + 3);
                  out.print("(NameandTypeRef) ");
                  out.print("#" + name + " #" + type + ": ");
              }
              break;
          case CONSTANT_MethodHandle:
              {
                  out.print("(MethodHandle) ");
                  byte referenceKind = getByte(pos + 1);
                  int reference = getChar(pos + 2);
                  out.print("#" + referenceKind + " #" + reference + ": ");
              }
              break;
          case CONSTANT_MethodType:
              {
                  out.print("(MethodType) ");
                  int reference = getChar(pos + 1);
                  out.print("#" + reference + ": ");
              }
              break;
          case CONSTANT_Dynamic:
              {
                  out.print("(Dynamic) ");
                  int methodRef = getChar(pos + 1);
                  int methodAttributeRef = getChar(pos + 3);
                  out.print("#" + methodRef + " #" + methodAttributeRef + ": ");
              }
              break;
            case CONSTANT_InvokeDynamic:
                {
                    out.print("(InvokeDynamic) ");
                    int methodRef = getChar(pos + 1);
                    int methodAttributeRef = getChar(pos + 3);
                    out.print("#" + methodRef + " #" + methodAttributeRef + ": ");
                }
                break;
            case CONSTANT_ModuleInfo:
                out.print("(ModuleInfo) #" + (int) getChar(pos + 1) + ": ");
                break;
            case CONSTANT_PackageInfo:
                out.print("(PackageInfo) #" + (int) getChar(pos + 1) + ": ");
                break;
            default:
              throw fileError("Bad constant pool tag: " + tag);
          }

        dumpPoolObjectImpl(out, i);
      }

    /**
     * Resolves an entry to text by recursion. Single-index kinds follow their operand, references
     * print the class, a dot and the name-and-type, name-and-type prints name then descriptor, and
     * leaf entries are decoded through readPoolObject and printed.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private void dumpPoolObjectImpl(final PrintStream out, final int i)
      {
        int pos = poolIdx[i];
        byte tag = buffer[pos];
        switch (tag)
          {
            case CONSTANT_Class:
            case CONSTANT_String:
            case CONSTANT_MethodType:
            case CONSTANT_ModuleInfo:
            case CONSTANT_PackageInfo:
                final int deref = getChar(pos + 1);
                dumpPoolObjectImpl(out, deref);
                break;

            case CONSTANT_Fieldref:
            case CONSTANT_Methodref:
            case CONSTANT_InterfaceMethodref:
                {
                    final int classref = getChar(pos + 1);
                    final int nametyperef = getChar(pos + 3);
                    dumpPoolObjectImpl(out, classref);
                    out.print(".");
                    dumpPoolObjectImpl(out, nametyperef);
                    break;
                }
            case CONSTANT_NameandType:
                {
                    int name = getChar(pos + 1);
                    int type = getChar(pos + 3);
                    dumpPoolObjectImpl(out, name);
                    out.print(", ");
                    dumpPoolObjectImpl(out, type);
                    break;
                }

            // A method handle is a u1 reference_kind followed by a u2 reference_index into the pool.
            case CONSTANT_MethodHandle:
                {
                    byte referenceKind = getByte(pos + 1);
                    int reference = getChar(pos + 2);
                    out.print(referenceKind);
                    out.print(", ");
                    dumpPoolObjectImpl(out, reference);
                    break;
                }

            case CONSTANT_Dynamic:
            case CONSTANT_InvokeDynamic:
                {
                    // The first operand of a dynamic entry indexes the bootstrap method table, not
                    // the pool, so it is printed as a number instead of being followed.
                    int bootStrapMethodRef = getChar(pos + 1);
                    int nametyperef = getChar(pos + 3);
                    out.print("#");
                    out.print(bootStrapMethodRef);
                    out.print(": ");
                    dumpPoolObjectImpl(out, nametyperef);
                    break;
                }

            default:
              // Leaf entries such as Utf8 and numeric constants; a null result prints nothing.
              Object item = readPoolObject(i);
              if (item != null)
                {
                  out.print(item);
                }
          }
      }

    /**
     * Prints a keyword for each set flag bit. isClass suppresses synchronized because that bit
     * means ACC_SUPER on a class. isField enables volatile and transient, whose bits mean bridge
     * and varargs on methods.
     */
    private static void dumpModifiers(PrintStream out, int modifiers, boolean isClass, boolean isField)
      {
        if ((modifiers & ACC_PUBLIC) != 0)
            out.print("public ");
        if ((modifiers & ACC_PRIVATE) != 0)
            out.print("private ");
        if ((modifiers & ACC_PROTECTED) != 0)
            out.print("protected ");
        if ((modifiers & ACC_STATIC) != 0)
            out.print("static ");
        if ((modifiers & ACC_FINAL) != 0)
            out.print("final ");
        if (!isClass && ((modifiers & ACC_SYNCHRONIZED) != 0))
            out.print("synchronized ");
        if (isField)
          {
            if ((modifiers & ACC_VOLATILE) != 0)
                out.print("volatile ");
            if ((modifiers & ACC_TRANSIENT) != 0)
                out.print("transient ");
          }
        if ((modifiers & ACC_NATIVE) != 0)
            out.print("native ");
        if ((modifiers & ACC_ABSTRACT) != 0)
            out.print("abstract ");
        if ((modifiers & ACC_STRICT) != 0)
            out.print("strictfp ");
        if ((modifiers & ACC_SYNTHETIC) != 0)
            out.print("(synthetic) ");
        if ((modifiers & ACC_ANNOTATION) != 0)
            out.print("(annotation) ");
        if ((modifiers & ACC_ENUM) != 0)
            out.print("(enum) ");
        if ((modifiers & DEPRECATED) != 0)
            out.print("@deprecated ");
        if ((modifiers & HIDDEN_ATTR) != 0)
            out.print("@hidden ");

      }


    private static void dumpAnnotations(final PrintStream out, final ClassAnnotation[] classAnnotations) {
        for (ClassAnnotation a : classAnnotations) {
            a.dump(out);
        }
    }

    /**
     * Returns the shared empty array for zero so a class with no fields doesn't allocate.
     */
    private static ClassField[] createFieldArray(final int nfields) {
        return nfields != 0 ? new ClassField[nfields] : EMPTY_FIELD_ARRAY;
    }

    private static ClassMethod[] createMethodArray(final int length) {
        return length != 0 ? new ClassMethod[length] : EMPTY_METHOD_ARRAY;
    }

    /**
     * Common view of fields and methods. Most getters of the implementations read the member's
     * attributes on first use.
     */
    public interface ClassMember
    {
        int getModifiers();
        String getDescriptor();
        String getSignature();
        boolean isDeprecated();
        ClassAnnotation[] getDeclaredAnnotations();
    }

    /**
     * A field_info located at thisBp. The constructor reads only the access flags, name index and
     * descriptor index; the attribute table six bytes later is decoded by readFieldAttributes on
     * demand. fieldAnnotations doubles as the marker that the attributes have been read.
     */
    public final class ClassField implements ClassMember {
        private final int thisBp;
        private int modifiers;
        private final char name;
        private final char fieldDescriptor;
        private String fieldSignature;

        private int constantValueIndex = -1;

        private ClassAnnotation[] fieldAnnotations = null;
        private List<TypeAnnotation> typeAnnotations = null;

        /**
         * Usage:
         * Creates and indexes a class field; its attributes are read lazily.
         */
        private ClassField() {
            thisBp = bp;
            modifiers = nextChar();
            name = nextChar();
            fieldDescriptor = nextChar();
            bp = thisBp; // Reset the bp so skipFieldOrMethod doesn't skip too much.
            skipFieldOrMethod();
        }

        /**
         * Attributes are read first because the Synthetic, Deprecated and hidden attributes and
         * the class's own markers are merged into modifiers there; the mask then keeps the 16
         * access bits.
         */
        public int getModifiers() {
            if (fieldAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return modifiers&0xFFFF; }

        public String getFieldName() {
            return readPoolName(name).toString();
        }

        /**
         *
         * @return the type descriptor of the field (e.g. Ljava/util/Map;)
         */
        public String getDescriptor() { return readPoolExternal(fieldDescriptor).toString(); }

        public String getSignature() {
            if (fieldAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return fieldSignature;
        }


        public boolean isDeprecated() {
            if (fieldAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return (modifiers & DEPRECATED) != 0; }

        public boolean isHidden() {
            if (fieldAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return (modifiers & HIDDEN_ATTR) != 0;
        }

        /** Returns the boxed primitive or String constant value of the field, or null if it has none. */
        public Object getConstantValue()
          {
            try
              {
                if (fieldAnnotations == null) {
                    readFieldAttributes();
                }
                // A value of -1 means no ConstantValue attribute was seen, and the field has no
                // constant.
                if (constantValueIndex < 0) {
                    return null;
                }

                String fieldDesc = getDescriptor();
                char descr = fieldDesc.charAt(0);
                if (descr == 'L' && fieldDesc.equals("Ljava/lang/String;")) {
                    descr = 's';
                }

                return readPoolConstant(constantValueIndex, descr);
              }
            catch (ArrayIndexOutOfBoundsException ex)
              {
                throw updateException(ex);
              }
          }

        public ClassAnnotation[] getDeclaredAnnotations() {
            if (fieldAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }            }
            return fieldAnnotations;
        }


        public Collection<TypeAnnotation> getTypeAnnotations() {
            if (typeAnnotations == null) {
                try { readFieldAttributes(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return typeAnnotations;
        }

        /**
         * Locks the enclosing ClassFile because bp is shared with every other lazy reader. It
         * jumps to the attribute count six bytes past the field start, decodes the known kinds and
         * skips the rest, fills empty defaults so later calls see the read as done, copies the
         * class's deprecated and hidden state into the field, and puts bp back.
         */
        private void readFieldAttributes() {
            synchronized(ClassFile.this) {
                if (fieldAnnotations != null) return;
                int tbp = bp;
                bp = thisBp + 6;
                int n = nextChar();
                for (int i = 0; i < n; i++) {
                    Name atName = readPoolName(nextChar());
                    int len = nextInt();
                    int pbp = bp;
                    byte attribute = name2attribute(atName);
                    switch (attribute) {
                        case 3: // ConstantValue
                            constantValueIndex = nextChar();
                            break;
                        case 4: // Deprecated
                            modifiers |= DEPRECATED;
                            break;
                        case 12:
                        case 15: // annotations
                            fieldAnnotations = readAnnotations(fieldAnnotations);
                            // Annotations must consume exactly the attribute's declared length, or
                            // the file is rejected.
                            if (bp != pbp + len) {
                                throw fileError("Invalid annotations length");
                            }
                            break;

                        case 14:
                        case 17: // type annotations
                            int epbp = pbp + len;
                            typeAnnotations = readTypeAnnotations(typeAnnotations, epbp);
                            if (bp != epbp) {
                                throw fileError("Invalid type annotations length");
                            }
                            break;

                        case 18: // Signature
                            fieldSignature = readPoolExternal(nextChar()).toString();
                            break;

                        case 20: // Synthetic
                            modifiers |= ACC_SYNTHETIC;
                            break;

                        case 31: // hidden
                            modifiers |= HIDDEN_ATTR;
                            break;

                        default:
                            bp += len;
                    }
                }
                // Setting the empty array marks the attributes as read; every getter tests
                // fieldAnnotations or typeAnnotations for null to decide whether to read.
                if (fieldAnnotations == null) {
                    fieldAnnotations = EMPTY_ANNOTATION_ARRAY;
                }
                if (typeAnnotations == null) {
                    typeAnnotations = Collections.emptyList();
                }

                // Fields of a deprecated or hidden class inherit those flags.
                if (ClassFile.this.isDeprecated()) {
                    modifiers|=DEPRECATED;
                }
                if (ClassFile.this.isHidden()) {
                    modifiers|=HIDDEN_ATTR;
                }

                // Restore the bp to where it was before reading the attributes.
                bp = tbp;
            }
        }

        /**
         * Prints annotations, the raw modifiers including the marker bits, name and descriptor,
         * signature, and the constant value's index with its pool entry, then every field
         * attribute in hex with no filter.
         */
        private void dump(final PrintStream out) {
            readFieldAttributes();
            dumpAnnotations(out, getDeclaredAnnotations());
            out.print("  ");
            dumpModifiers(out, modifiers, false, true);
            out.println(getFieldName() + " " + getDescriptor());
            String sig = getSignature();
            if (sig != null) {
                out.println("    signature: " + sig);
            }
            // The index is -1 when absent and 0 is never a pool entry, so a positive test covers
            // both cases.
            if (constantValueIndex > 0) {
                out.print("    constant value: " + constantValueIndex + ", ");
                dumpPoolObject(out, constantValueIndex);
                out.println();
            }


            dumpAttributes(out, thisBp+6, false, "");
        }
    }


    /**
     * A method_info located at thisBp, read like ClassField. methodAnnotations serves as the read
     * marker for most getters, while getThrownExceptionTypes, getTypeAnnotations and
     * getMethodParameters test their own fields; all of them are filled by the same
     * readMethodAttributes call.
     */
    public final class ClassMethod implements ClassMember {
        private final int thisBp;
        private int modifiers;
        private final char name;
        private final char methodDescriptor;
        private String methodSignature;
        private Name[] exceptions;
        private ClassAnnotation[] methodAnnotations;
        private List<TypeAnnotation> typeAnnotations;
        private MethodParameter[] methodParameters;
        private ClassAnnotation[][] parameterAnnotations;
        private ComponentValue defaultValue;

        private ClassMethod() {
            thisBp = bp;
            modifiers = nextChar();
            name = nextChar();
            methodDescriptor = nextChar();
            bp = thisBp; // Reset the bp so skipFieldOrMethod doesn't skip too much.
            skipFieldOrMethod();
        }

        public int getModifiers() {
            if (methodAnnotations==null){
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return modifiers&0xFFFF;
        }

        public String getDescriptor() {
            return readPoolExternal(methodDescriptor).toString();
        }

        public String getSignature() {
            if (methodAnnotations==null){
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) {throw updateException(ex);}
            }
            return methodSignature;
        }

        /**
         * Both tests decode the name on each call; readMethods calls them twice per member while
         * sorting.
         */
        public boolean isClinit() { return getMethodName().equals(kClinitS); }

        public boolean isConstructor() { return getMethodName().equals(kInitS); }

        public String getMethodName() {
            return readPoolName(name).toString();
        }

        public boolean isDeprecated() {
            // Force reading of the method to check if the method is deprecated
            if (methodAnnotations == null) {
                try {
                    readMethodAttributes();
                }
                catch(ArrayIndexOutOfBoundsException ex) {
                    throw updateException(ex);
                }
            }
            return (modifiers & DEPRECATED) != 0;
        }

        public boolean isHidden() {
            // Force reading of the method to check if the method is hidden
            if (methodAnnotations == null) {
                try {
                    readMethodAttributes();
                }
                catch(ArrayIndexOutOfBoundsException ex) {
                    throw updateException(ex);
                }
            }
            return (modifiers & HIDDEN_ATTR) != 0;
        }

        public Name[] getThrownExceptionTypes() {
            if (exceptions == null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) {throw updateException(ex);}
            }
            return exceptions;
        }

        public ClassAnnotation[] getDeclaredAnnotations() {
            if (methodAnnotations==null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return methodAnnotations;
        }

        public Collection<TypeAnnotation> getTypeAnnotations() {
            if (typeAnnotations==null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return typeAnnotations;
        }

        public ClassAnnotation[][] getParameterAnnotations() {
            if (methodAnnotations==null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return parameterAnnotations;
        }

        public ComponentValue getDefaultValue() {
            if (methodAnnotations==null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return defaultValue;
        }

        public MethodParameter[] getMethodParameters() {
            if (methodParameters==null) {
                try {readMethodAttributes();}
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return methodParameters;
        }

        /**
         * Same pattern as readFieldAttributes, with bp restored in a finally block even when a
         * length check throws. Besides the field kinds, it handles thrown exceptions, parameter
         * annotations, the annotation default value and method parameters.
         */
        private void readMethodAttributes() {
            synchronized(ClassFile.this) {
                if (methodAnnotations != null) {
                    return;
                }
                int tbp = bp;
                try {
                    bp = thisBp + 6;
                    int nAttrs = nextChar();
                    for (int j = 0; j < nAttrs; j++) {
                        Name name_id = readPoolName(nextChar());
                        int name_len = nextInt();
                        int save_bp = bp;
                        byte attribute = name2attribute(name_id);
                        switch (attribute) {
                            case 6: // Exceptions
                                // Exception class names are resolved here, while the attributes
                                // are read, not when getThrownExceptionTypes is called.
                                int nex = nextChar();
                                exceptions = new Name[nex];
                                for (int i = 0; i < nex; i++) {
                                    exceptions[i] = readPoolClass(nextChar());
                                }
                                break;

                            case 4: // Deprecated
                                modifiers |= DEPRECATED;
                                break;

                            case 12:
                            case 15: // annotations
                                methodAnnotations = readAnnotations(methodAnnotations);
                                if (bp != save_bp + name_len) {
                                    throw fileError("Invalid annotations length");
                                }
                                break;
                            case 14:
                            case 17: // type annotations
                                int epbp = save_bp + name_len;
                                typeAnnotations = readTypeAnnotations(typeAnnotations, epbp);
                                if (bp != epbp) {
                                    throw fileError("Invalid type annotations length");
                                }
                                break;
                            case 18: // Signature
                                methodSignature = readPoolExternal(nextChar()).toString();
                                break;
                            case 13:
                            // A one-byte parameter count, then one annotation list per parameter.
                            // When a second such attribute appears, each parameter's new
                            // annotations are appended to its earlier list, so two attributes on a
                            // method with 2 parameters give 2 merged lists.
                            case 16: { // parameter annotations
                                int nanns = nextByte(), i;
                                ClassAnnotation[][] anns = nanns > 0 ?
                                        new ClassAnnotation[nanns][] : EMPTY_ANNOTATION_ARRAY_ARRAY;
                                for (i = 0; i < nanns; i++) {
                                    if (parameterAnnotations != null) {
                                        anns[i] = readAnnotations(parameterAnnotations[i]);
                                    } else {
                                        anns[i] = readAnnotations(null);
                                    }
                                }
                                parameterAnnotations = anns;
                                if (bp != save_bp + name_len) {
                                    throw fileError("Invalid annotations length");
                                }
                            }
                            break;
                            case 1: // AnnotationDefault
                                // ComponentValue reads its tag and skips the value from bp,
                                // leaving bp at the attribute end for the outer length check.
                                defaultValue = new ComponentValue();
                                break;
                            case 20: // Synthetic
                                modifiers |= ACC_SYNTHETIC;
                                break;

                            case 11: // MethodParameters
                                // The count is one unsigned byte; masking turns a stored 0x81 into
                                // 129 instead of -127. Each MethodParameter then reads four bytes.
                                int count = (0xff & nextByte());
                                methodParameters = new MethodParameter[count];
                                for (int x = 0; x < count; x++) {
                                    methodParameters[x] = new MethodParameter();
                                }
                                if (bp != save_bp + name_len) {
                                    throw fileError("Invalid method parameters length");
                                }
                                break;

                            case 31: // hidden
                                modifiers |= HIDDEN_ATTR;
                                break;

                            default:
                                bp += name_len;
                        }
                    }
                    // Exceptions, annotations, type annotations and method parameters get empty
                    // defaults; parameterAnnotations and defaultValue have none and stay null when
                    // their attributes are absent.
                    if (exceptions == null) {
                        exceptions = Name.EMPTY_ARRAY;
                    }
                    if (methodAnnotations == null) {
                        methodAnnotations = EMPTY_ANNOTATION_ARRAY;
                    }
                    if (typeAnnotations == null) {
                        typeAnnotations = Collections.emptyList();
                    }

                    // Methods of a deprecated or hidden class inherit those flags.
                    if (ClassFile.this.isDeprecated()) {
                        modifiers|=DEPRECATED;
                    }
                    if (ClassFile.this.isHidden()) {
                        modifiers|=HIDDEN_ATTR;
                    }

                    // put in the default arrays
                    if (methodParameters == null) {
                        methodParameters = EMPTY_METHOD_PARAMETER_ARRAY;
                    }
                } finally {
                    bp = tbp;
                }
            }
        }

        /**
         * Prints with filtering on and a four-space indent, so Code, Signature and the other
         * filtered attributes stay out of the hex listing.
         */
        private void dump(final PrintStream out) {
            readMethodAttributes();
            dumpAnnotations(out, getDeclaredAnnotations());
            out.print("  ");
            dumpModifiers(out, modifiers, false, false);
            out.println(getMethodName() + " " + getDescriptor());
            String sig = getSignature();
            if (sig != null) {
                out.println("    signature: " + sig);
            }
            Name[] thrown = getThrownExceptionTypes();
            for (Name t : thrown) {
                out.println("    throws " + t.toString());
            }

            dumpAttributes(out, thisBp + 6, true, "    ");
        }
    }

    /**
     * One MethodParameters entry, a two-byte name index and two bytes of flags read from bp, so
     * entries must be built in file order.
     */
    public final class MethodParameter {
        private final char name;
        private final char flags;


        /**
         * Usage:
         * Reads the name index and the flags of a method parameter.
         */
        private MethodParameter() {
            name = nextChar();
            flags = nextChar();
        }

        public String getName() {
            return readPoolName(name).toString();
        }

        public char getFlags() { return flags; }

    }

    /**
     * Built at bp on the annotation's type index. The constructor records where the element-value
     * pairs begin and skips them so bp ends after the annotation. Names and values are decoded
     * together by readComponents on first request.
     */
    public class ClassAnnotation {
        private final char annotationType;
        private final int compBp;
        private String[] componentNames;
        private ComponentValue[] componentValues;
        private ClassAnnotation() {
            annotationType = nextChar();
            compBp = bp;
            int count = nextChar();
            for (int i=0; i < count; i++) {
                skipComponent();
            }
        }

        public final Name getAnnotationType()
          {
            // The type index names a Utf8 field descriptor such as Ljava/lang/Deprecated;, which
            // the c code returns as a Name.
            return (Name) readPoolConstant(annotationType, 'c');
          }

        public final String[] getComponentNames()
          {
            if (componentNames == null)
              {
                try { readComponents(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
              }
            return this.componentNames;
          }

        public final ComponentValue[] getComponentValues()
          {
            if (componentValues == null)
              {
                try { readComponents(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
              }
            return componentValues;
          }

        private void dump(final PrintStream out)
          {
            String type = getAnnotationType().toString();
            out.print("  @");
            // Strips the leading L and trailing semicolon, so Ljava/lang/Deprecated; prints as
            // java/lang/Deprecated.
            out.print(type.substring(1, type.length() - 1));
            out.print('(');
            readComponents();
            int length = this.componentNames.length;
            for (int i = 0; i < length; i++) {
              if (i > 0) out.print(", ");
              out.print(componentNames[i]);
              out.print(" = ");
              componentValues[i].dump(out);
            }
            out.println(')');
          }

        /**
         * Jumps to compBp, reads each element name and builds a ComponentValue that consumes its
         * value, then restores bp in the finally block. An annotation with no elements gets shared
         * empty arrays, so componentNames becomes non-null and the read isn't repeated.
         */
        private void readComponents()
          {
            synchronized(ClassFile.this) {
                if (componentNames != null) {
                    return;
                }
                int pbp = bp;
                try {
                    bp = compBp;
                    int nvals = nextChar();
                    if (nvals != 0)
                      {
                        String[] names = new String[nvals];
                        ComponentValue[] vals = new ComponentValue[nvals];
                        for (int i = 0; i < nvals; i++)
                          {
                            String cvName = readPoolName(nextChar()).toString();
                            names[i] = cvName;
                            vals[i] = new ComponentValue();
                          }
                        componentValues = vals;
                        this.componentNames = names;
                      }
                    else
                      {
                        componentValues = EMPTY_VALUE_ARRAY;
                        this.componentNames = JavaConstants.EMPTY_STRING_ARRAY;
                      }
                }
                finally {
                    bp = pbp;
                }
            }
          }
      }

    /**
     * One element value. The constructor reads the tag byte, remembers where the body starts and
     * skips the body; getComponentValue decodes and caches the body on first request.
     */
    public final class ComponentValue {
        private final byte tag;
        private final int valueBp;
        private Object value;

        private ComponentValue() {
            tag = nextByte();
            valueBp = bp;
            skipValue(tag);
        }

        public char getComponentTag() {
            return (char)(tag & 0xFF);
        }

        public Object getComponentValue() {
            if (value == null) {
                try { value = readValue(); }
                catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
            }
            return value;
        }

        /**
         *  Loads a component value based on its type. Primitive types are boxed.
         */
        private Object readValue() {
            synchronized(ClassFile.this) {
                if (value != null) {
                    return value;
                }
                // An enum value is two pool indices, the type descriptor and the constant name. An
                // array is a two-byte count followed by tagged values. A nested annotation is
                // parsed in place at valueBp. Any other tag is one pool index read through
                // readPoolConstant with the tag as its type code.
                switch (tag) {
                    case 'e':        // enum type
                        int classindex = getChar(valueBp);
                        int enumindex = getChar(valueBp + 2);
                        return new EnumReference(classindex, enumindex);
                    case '[':
                        int count = getChar(valueBp);
                        // An empty array returns the shared empty array. Non-empty arrays are
                        // rebuilt on each readValue call, because readValue itself doesn't store
                        // into value; only getComponentValue caches.
                        if (count == 0) {
                            return EMPTY_VALUE_ARRAY;
                        }

                        ComponentValue[] values = new ComponentValue[count];
                        int pbp = bp;
                        try {
                            // Skips the two-byte count so the first nested value's tag is next; bp
                            // is restored afterwards.
                            bp = valueBp +2;
                            // The array contains an array of ComponentValue objects
                            for (int i = 0; i < count; i++) {
                                values[i] = new ComponentValue();
                            }
                        }
                        finally {
                            bp = pbp;
                        }
                        return values;
                    case '@':
                        pbp = bp;
                        try {
                            bp = valueBp;
                            return new ClassAnnotation();
                        }
                        finally {
                            bp = pbp; // reset the bp
                        }
                    default:
                        int index = getChar(valueBp);
                        return readPoolConstant(index, getComponentTag());
                }
            }
        }

        private void dump(final PrintStream out)
          {
            dump(out, getComponentValue(), tag);
          }

        /**
         * Prints a decoded value by tag: primitives as they are, strings in quotes, classes with a
         * (Class) prefix, and enums and nested annotations through their own dump. Arrays print in
         * braces, with each element decoded and printed by the same method and the elements placed
         * back to back.
         */
        private void dump(final PrintStream out, final Object val, final byte type)
          {
            switch (type)
              {
                case 'B':
                case 'C':
                case 'D':
                case 'I':
                case 'J':
                case 'S':
                case 'Z':
                  out.print(val);
                  return;

                case 's':
                  out.print("\"" + val.toString() + "\"");
                  return;

                case 'c':
                  out.print("(Class) " + val.toString());
                  return;

                case 'e':        // enum type
                  EnumReference ref = (EnumReference)val;
                  ref.dump(out);
                  return;

                case '@':
                  ClassAnnotation a = (ClassAnnotation)val;
                  a.dump(out);
                  return;

                case '[':
                  ComponentValue[] vals = (ComponentValue[])val;
                  out.print('{');
                  for (ComponentValue v : vals) {
                    final Object componentValue = v.readValue();
                    byte b = v.tag;
                    dump(out, componentValue, b);
                  }
                  out.print('}');
                  return;
                default:
                  throw new IllegalStateException("Unknown component tag: " + type);
              }
          }
      }

    /**
     * Holds the two pool indices of an enum element value and resolves them on request; the class
     * index is read as a Utf8 descriptor through the c code.
     */
    public final class EnumReference {
        private final int enumClassname;
        private final int enumName;

        private EnumReference(int classIndex, int enumIndex) {
            enumClassname = classIndex;
            enumName = enumIndex;
        }

        public Name getName() {
            return readPoolName(enumName);
        }

        public Name getClassName() {
            return (Name)readPoolConstant(enumClassname, 'c');
        }

        private void dump(final PrintStream out) {
            out.print("(Enum) " + getClassName().toString() + "." + getName());
        }
    }

    /**
     * Reads the target description and its type path first, then the annotation body, matching the
     * order of the bytes in the file.
     */
    public final class TypeAnnotation {
        private final ClassAnnotation classAnnotation;
        private final TargetInfo targetInfo;

        private TypeAnnotation() {
            targetInfo = parseTargetInfo();
            classAnnotation = new ClassAnnotation();
        }

        public TargetInfo getTargetInfo() {
            return targetInfo;
        }

        public ClassAnnotation getClassAnnotation() { return classAnnotation; }
    }

    /**
     * Reads the one-byte target type and builds the matching TargetInfo, which reads its own
     * fields and the type path. Codes 0x40 to 0x4B return null. Unknown codes throw
     * IllegalStateException, which readTypeAnnotations catches so it can jump to the attribute
     * end.
     */
    private TargetInfo parseTargetInfo() {
        byte targetType = nextByte();
        switch(targetType) {
            case 0x15:
                // method receiver type
                return new TargetInfo(TargetInfoType.METHOD_RECEIVER, true);

            case 0x00:
                // class or interface type parameter declaration
                return new ParamTargetInfo(TargetInfoType.CLASS_TYPE_PARAMETER);

            case 0x01:
                // method or constructor type parameter declaration
                return new ParamTargetInfo(TargetInfoType.METHOD_TYPE_PARAMETER);

            case 0x10:
                // type in extends or implements clause
                return new SuperTargetInfo(TargetInfoType.CLASS_EXTENDS);

            case 0x11:
                // class or interface type parameter bound
                return new TypeParamBoundTargetInfo(TargetInfoType.CLASS_TYPE_PARAMETER_BOUND);

            case 0x12:
                // method or constructor type parameter bound
                return new TypeParamBoundTargetInfo(TargetInfoType.METHOD_TYPE_PARAMETER_BOUND);

            case 0x13:
                // field or record component type
                return new TargetInfo(TargetInfoType.FIELD, true);

            case 0x14:
                // return type for method or constructor
                return new TargetInfo(TargetInfoType.METHOD_RETURN, true);

            case 0x16:
                // formal parameter declaration
                return new ParamTargetInfo(TargetInfoType.METHOD_PARAMETER);

            case 0x17:
                // type in throws clause
                return new ThrowsTargetInfo(TargetInfoType.THROWS);

            case 0x40:
            case 0x41:
            case 0x42:
            case 0x43:
            case 0x44:
            case 0x45:
            case 0x46:
            case 0x47:
            case 0x48:
            case 0x49:
            case 0x4A:
            case 0x4B:
                // ignore inside code type annotations
                return null;

            default:
                String msg = "Unknown target info kind";
                Assert.printStackTrace(msg);
                throw new IllegalStateException(msg);
        }
    }

    /**
     * Base target description. When readPaths is true the constructor reads the type path at once;
     * subclasses pass false and read their own fields first, because the path follows those fields
     * in the file.
     */
    public class TargetInfo {
        private TargetInfoPaths targetInfoPaths;
        private final TargetInfoType targetInfoType;

        private TargetInfo(TargetInfoType targetInfoType, boolean readPaths) {
            this.targetInfoType = targetInfoType;
            if (readPaths) {
                readTargetInfoPaths();
            }
        }

        /**
         * Reads a variable length collection of <path_kind,argument_index> pairs.
         */
        protected void readTargetInfoPaths() {
            targetInfoPaths = new TargetInfoPaths();
        }

        public TargetInfoPaths getTargetInfoPaths() {
            return targetInfoPaths;
        }

        public TargetInfoType getTargetInfoType() { return targetInfoType; }
    }

    /**
     * A one-byte index of the type parameter or formal parameter, followed by the type path.
     */
    public class ParamTargetInfo extends TargetInfo
      {
        private final byte paramIndex;

        private ParamTargetInfo(TargetInfoType targetInfoType) {
            super(targetInfoType, false);
            paramIndex = nextByte();
            readTargetInfoPaths(); // be sure to set up the paths
        }

        public byte getParamIndex() { return paramIndex; }
      }

    /**
     * A two-byte index into the method's list of thrown exceptions, followed by the type path.
     */
    public class ThrowsTargetInfo extends TargetInfo
      {
        private final char typeIndex;

        private ThrowsTargetInfo(TargetInfoType targetInfoType) {
            super(targetInfoType, false);
            typeIndex = nextChar();
            readTargetInfoPaths(); // be sure to set up the paths
        }

        public char getTypeIndex() { return typeIndex; }
      }

    /**
     * A two-byte supertype index, followed by the type path; in the class-file format 65535
     * denotes the superclass and smaller values index the interfaces.
     */
    public class SuperTargetInfo extends TargetInfo
      {
        private final char superIndex;

        private SuperTargetInfo(TargetInfoType targetInfoType) {
            super(targetInfoType, false);
            superIndex = nextChar();
            readTargetInfoPaths(); // be sure to set up the paths
        }

        public char getSuperIndex() { return superIndex; }
      }

    /**
     * A one-byte type parameter index and a one-byte bound index, followed by the type path.
     */
    public class TypeParamBoundTargetInfo extends TargetInfo
      {
        private final byte paramIndex;
        private final byte boundIndex;


        private TypeParamBoundTargetInfo(TargetInfoType targetInfoType) {
            super(targetInfoType, false);
            paramIndex = nextByte();
            boundIndex = nextByte();
            readTargetInfoPaths(); // be sure to set up the paths
        }

        public byte getParamIndex() { return paramIndex;  }

        public byte getBoundIndex() { return boundIndex; }

      }

    public enum TargetInfoType {
        CLASS_EXTENDS,
        CLASS_TYPE_PARAMETER,
        CLASS_TYPE_PARAMETER_BOUND,
        FIELD,
        METHOD_PARAMETER,
        METHOD_RECEIVER,
        METHOD_RETURN,
        METHOD_TYPE_PARAMETER,
        METHOD_TYPE_PARAMETER_BOUND,
        THROWS,
        TYPECAST,
        RECORD_COMPONENT;
    }

    /**
     * A one-byte count, then that many entries of path kind and argument index, each one byte.
     */
    public class TargetInfoPaths {
        private final List<TargetInfoPath> paths;

        private TargetInfoPaths() {
            byte count = nextByte();
            paths = new ArrayList<>(count);
            for (byte i=0; i < count; i++) {
                byte pathKind = nextByte();
                byte argumentIndex = nextByte();
                paths.add(new TargetInfoPath(pathKind, argumentIndex));
            }
        }

        public List<TargetInfoPath> getPaths() {
            return paths;
        }
    }

    /**
     * Value object that compares both bytes.
     */
    public static class TargetInfoPath {
        private final byte pathKind;
        private final byte argumentIndex;

        public TargetInfoPath(byte pathKind, byte argumentIndex) {
            this.pathKind = pathKind;
            this.argumentIndex = argumentIndex;
        }

        public byte getPathKind() { return pathKind; }

        public byte getArgumentIndex() { return argumentIndex; }

        @Override
        public boolean equals(Object o) {
            return ((o instanceof TargetInfoPath) && ((pathKind == ((TargetInfoPath)o).pathKind) && (argumentIndex == ((TargetInfoPath)o).argumentIndex)));
        }

        @Override
        public int hashCode() {
            // Combines the two bytes as kind*37+index, so (3, 0) hashes to 111, consistent with
            // equals.
            return (this.pathKind*37)+this.argumentIndex;
        }
    }


    /**
     * Reads the rest of a Module attribute from bp: flags, version index, then the requires,
     * exports, opens, uses and provides tables, each with a two-byte count. The nested types
     * consume their entries as they are constructed, so the tables must be read in exactly this
     * order.
     */
    public final class Module {
        private final char nameIndex;
        private final char flags;
        private final char versionIndex;
        private final ModuleRequires[] requires;
        private final ModuleExports[] exports;
        private final ModuleOpens[] opens;
        private final char[] uses;
        private final ModuleProvides[] provides;

        private Module(char nameIndex) {
            this.nameIndex = nameIndex;
            flags = nextChar();
            versionIndex = nextChar();

            char count = nextChar();
            requires = new ModuleRequires[count];
            for (int i=0; i < count; i++) {
                requires[i] = new ModuleRequires();
            }

            count = nextChar();
            exports = new ModuleExports[count];
            for (int i=0; i < count; i++) {
                exports[i] = new ModuleExports();
            }

            count = nextChar();
            opens = new ModuleOpens[count];
            for (int i=0; i < count; i++) {
                opens[i] = new ModuleOpens();
            }

            count = nextChar();
            uses = new char[count];
            for (int i=0; i < count; i++) {
                uses[i] = nextChar();
            }

            count = nextChar();
            provides = new ModuleProvides[count];
            for (int i=0; i < count; i++) {
                provides[i] = new ModuleProvides();
            }
        }

        public String getName() {
            Name name = readPoolModuleInfo(nameIndex);
            // A missing name comes back as an empty string, not null.
            return name != null ? name.toString() : "";
        }

        public String getVersion() {
            // The version index names a Utf8 entry read through the c code; 0 means no version and
            // gives an empty string.
            Name name = (versionIndex > 0) ? (Name) readPoolConstant(versionIndex, 'c') : null;
            return name != null ? name.toString() : "";
        }

        public boolean isOpen() { return (flags & 0x0020) != 0; }

        public boolean isSynthetic() { return (flags & ACC_SYNTHETIC) != 0; }

        public boolean isMandated() { return (flags & ACC_MANDATED) != 0; }

        public ModuleRequires[] getRequires() { return requires; }

        public ModuleExports[] getExports() { return exports; }

        public ModuleOpens[] getOpens() { return opens; }

        /**
         * Each uses entry is a Class index, resolved to its internal name on every call.
         */
        public String[] getUses() {
            String[] usesNames = new String[uses.length];
            for (int i=0; i < uses.length; i++) {
                usesNames[i] = readPoolClass(uses[i]).toString();
            }
            return usesNames;
        }

        public ModuleProvides[] getProvides() { return provides; }
    }

    /**
     * Three two-byte values in file order: module index, flags and version index.
     */
    public final class ModuleRequires {
        private final char requiresName;
        private final char requiresFlags;
        private final char requiresVersion;

        private ModuleRequires() {
            requiresName = nextChar();
            requiresFlags = nextChar();
            requiresVersion = nextChar();
        }

        public String getModuleName() {
            Name name = readPoolModuleInfo(requiresName);
            return name != null ? name.toString() : "";
        }

        public boolean isTransitive() { return (requiresFlags & ACC_TRANSITIVE) != 0; }
        public boolean isStaticPhase() { return (requiresFlags & ACC_STATIC_PHASE) != 0; }
        public boolean isSynthetic() { return (requiresFlags & ACC_SYNTHETIC) != 0; }
        public boolean isMandated() { return (requiresFlags & ACC_MANDATED) != 0; }

        public String getVersion() {
            Name name = (requiresVersion > 0) ? readPoolName(requiresVersion) : null;
            return name != null ? name.toString() : "";
        }
    }

    /**
     * Package index, flags, then a counted list of target module indices; an empty list means the
     * package is exported to every module, and dumpModule prints no target clause for it.
     */
    public final class ModuleExports {
        private final char packageName;
        private final char flags;
        private final char[] exportsTo;

        private ModuleExports() {
            packageName = nextChar();
            flags = nextChar();
            char count = nextChar();
            exportsTo = new char[count];
            for (int i=0; i < count; i++) {
                exportsTo[i] = nextChar();
            }
        }

        public String getPackageName() {
            Name name = readPoolPackageInfo(packageName);
            return name != null ? name.toString() : "";
        }

        public boolean isSynthetic() { return (flags & ACC_SYNTHETIC) != 0; }
        public boolean isMandated() { return (flags & ACC_MANDATED) != 0; }

        public String[] getModuleNames() {
            String[] names = new String[exportsTo.length];
            for (int i=0; i < exportsTo.length; i++) {
                Name name = readPoolModuleInfo(exportsTo[i]);
                names[i] = name != null ? name.toString() : "";
            }
            return names;
        }
    }

    /**
     * Same layout as ModuleExports: package index, flags and a counted list of target module
     * indices.
     */
    public final class ModuleOpens {
        private final char packageName;
        private final char flags;
        private final char[] opensTo;

        private ModuleOpens() {
            packageName = nextChar();
            flags = nextChar();
            char count = nextChar();
            opensTo = new char[count];
            for (int i=0; i < count; i++) {
                opensTo[i] = nextChar();
            }
        }

        public String getPackageName() {
            Name name = readPoolPackageInfo(packageName);
            return name != null ? name.toString() : "";
        }

        public boolean isSynthetic() { return (flags & ACC_SYNTHETIC) != 0; }
        public boolean isMandated() { return (flags & ACC_MANDATED) != 0; }

        public String[] getModuleNames() {
            String[] names = new String[opensTo.length];
            for (int i=0; i < opensTo.length; i++) {
                Name name = readPoolModuleInfo(opensTo[i]);
                names[i] = name != null ? name.toString() : "";
            }
            return names;
        }
    }

    /**
     * A service interface index, then a counted list of implementation class indices, each
     * resolved to its internal name on request.
     */
    public final class ModuleProvides {
        private final char serviceInterface;
        private final char[] serviceImplementations;

        private ModuleProvides() {
            serviceInterface = nextChar();
            char count = nextChar();
            serviceImplementations = new char[count];
            for (char i=0; i < count; i++) {
                serviceImplementations[i] = nextChar();
            }
        }

        public String getServiceInterface() {
            return readPoolClass(serviceInterface).toString();
        }

        public List<String> getServiceImplementations() {
            List<String> names = new ArrayList<>(serviceImplementations.length);
            for (char serviceImplementation : serviceImplementations) {
                names.add(readPoolClass(serviceImplementation).toString());
            }
            return names;
        }
    }

    /**
     * An algorithm name index, followed by a counted list of entries, each a module index and a
     * counted byte string.
     */
    public final class ModuleHashes {

        public final class ModuleHash {
            private final char moduleName;
            private final byte[] hash;

            private ModuleHash() {
                moduleName = nextChar();
                char hashCount = nextChar();
                hash = new byte[hashCount];
                for (char i=0; i < hashCount; i++) {
                    hash[i] = nextByte();
                }
            }

            public String getModuleName() {
                Name name = readPoolModuleInfo(moduleName);
                return name != null ? name.toString() : "";
            }

            public byte[] getHash() { return hash; }
        }

        private final char algorithm;
        private final List<ModuleHash> hashes;

        private ModuleHashes() {
            algorithm = nextChar();
            char hashCount = nextChar();
            hashes = new ArrayList<>(hashCount);
            for (char i=0; i < hashCount; i++) {
                hashes.add(new ModuleHash());
            }
        }

        public String getAlgorithm() {
            return algorithm > 0 ? readPoolName(algorithm).toString() : null;
        }

        public List<ModuleHash> getHashes() { return hashes; }
    }

    /**
     * A single Class index; 0 gives null instead of an error.
     */
    public final class ModuleMainClass {
        private final char mainClass;

        private ModuleMainClass() {
            mainClass = nextChar();
        }

        public String getMainClass() { return mainClass > 0 ? readPoolClass(mainClass).toString() : null; }
    }

    /**
     * A counted list of package indices, resolved to names on every call.
     */
    public final class ModulePackages {
        private final char[] packages;

        private ModulePackages() {
            char packageCount = nextChar();
            packages = new char[packageCount];
            for (char i=0; i < packageCount; i++) {
                packages[i] = nextChar();
            }
        }

        public List<String> getPackages() {
            List<String> packageList = new ArrayList<>(packages.length);
            for (char aPackage : packages) {
                packageList.add(readPoolPackageInfo(aPackage).toString());
            }
            return packageList;
        }
    }

    public final class ModuleResolution {
        private final char flags;

        private ModuleResolution() {
            this.flags = nextChar();
        }

        public char getFlags() { return flags; }
    }

    public final class ModuleTarget {
        private final char osName;
        private char osArch;

        private ModuleTarget(int name_len) {
            osName = nextChar();
            // A second index is present only when the body is longer than two bytes.
            if (name_len > 2) {
                osArch = nextChar();
            }
        }

        public String getOsName() { return osName > 0 ? readPoolName(osName).toString() : null; }

        public String getOsArch() { return osArch > 0 ? readPoolName(osArch).toString() : null; }
    }

    /**
     * A single Class index for the host; 0 gives null.
     */
    public final class NestHost {
        private final char hostClass;

        private NestHost() { hostClass = nextChar(); }

        public String getHostClass() { return hostClass > 0 ? readPoolClass(hostClass).toString() : null; }
    }

    /**
     * A counted list of Class indices, resolved to internal names on every call.
     */
    public final class NestMembers {
        private final char[] memberClasses;

        private NestMembers() {
            char count = nextChar();
            memberClasses = new char[count];
            for (char i=0; i < count; i++) {
                memberClasses[i] = nextChar();
            }
        }

        public List<String> getMemberClasses() {
            List<String> names = new ArrayList<>(memberClasses.length);
            for (char memberClass : memberClasses) {
                names.add(readPoolClass(memberClass).toString());
            }
            return names;
        }
    }

    /**
     * Reads the component count, then each component, whose constructor reads its attributes at
     * once. bp ends after the last component, matching the length check in readClassAttributes.
     */
    public final class ClassRecord {

        private final int thisBp;
        private Collection<ClassRecordComponent> components;

        private ClassRecord() {
            thisBp = bp;
            char count = nextChar();
            components = new ArrayList<ClassRecordComponent>();
            for (char i=0; i < count; i++) {
                components.add(new ClassRecordComponent());
            }
        }

        public Collection<ClassRecordComponent> getComponents() {
            return components;
        }

        /**
         * A component is a name index, a descriptor index and an attribute table. componentBp
         * points at that table so dump can list it again later.
         */
        public class ClassRecordComponent {

            private final char name;
            private final char descriptor;
            private final int componentBp;
            private String signature;
            private boolean deprecated = false;
            private boolean hidden = false;

            private ClassAnnotation[] componentAnnotations = null;
            private List<TypeAnnotation> typeAnnotations = null;

            private ClassRecordComponent() {
                name = nextChar();
                descriptor = nextChar();
                componentBp = bp;
                readRecordComponentAttributes();
            }

            /**
             * Unlike the field and method readers, this runs at the current bp while the component
             * is being built and leaves bp after the table. Later calls return at once because
             * componentAnnotations was set during construction.
             */
            private void readRecordComponentAttributes() {
                synchronized(ClassFile.this) {
                    if (componentAnnotations != null) {
                        return;
                    }
                    int nAttrs = nextChar();
                    for (int i = 0; i < nAttrs; i++) {
                        Name atName = readPoolName(nextChar());
                        int len = nextInt();
                        int pbp = bp;
                        byte attribute = name2attribute(atName);
                        switch (attribute) {
                            case 18: // Signature
                                signature = readPoolExternal(nextChar()).toString();
                                break;

                            case 12:
                            case 15: // annotations
                                componentAnnotations = readAnnotations(componentAnnotations);
                                if (bp != pbp + len) {
                                    throw fileError("Invalid annotations length");
                                }
                                break;

                            case 20: // Synthetic
                                modifiers |= ACC_SYNTHETIC;
                                break;

                            case 4: // Deprecated
                                deprecated = true;
                                break;

                            case 31: // hidden
                                hidden = true;
                                break;

                            case 14:
                            case 17: // type annotations
                                int epbp = pbp + len;
                                typeAnnotations = readTypeAnnotations(typeAnnotations, epbp);
                                if (bp != epbp) {
                                    throw fileError("Invalid type annotations length");
                                }
                                break;
                            default:
                                bp += len;
                        }
                    }
                    if (componentAnnotations == null) {
                        componentAnnotations = EMPTY_ANNOTATION_ARRAY;
                    }
                    if (typeAnnotations == null) {
                        typeAnnotations = Collections.emptyList();
                    }
                }
            }

            /**
             * Prints annotations, name, descriptor and signature, then the component's attribute
             * table in hex without filtering.
             */
            private void dump(PrintStream out) {
                readRecordComponentAttributes();
                dumpAnnotations(out, getDeclaredAnnotations());
                out.println("  " + getName() + " " + getDescriptor());
                String sig = getSignature();
                if (sig != null) {
                    out.println("  signature: " + sig);
                }
                dumpAttributes(out, componentBp, false, "");
            }

            public String getName() {
                return readPoolName(name).toString();
            }
            public String getDescriptor() {
                return readPoolExternal(descriptor).toString();
            }
            public String getSignature() {
                if (componentAnnotations == null) {
                    try { readRecordComponentAttributes(); }
                    catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
                }
                return signature;
            }
            public boolean isDeprecated() {
                if (componentAnnotations == null) {
                    try { readRecordComponentAttributes(); }
                    catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
                }
                return deprecated;
            }
            public boolean isHidden() {
                if (componentAnnotations == null) {
                    try { readRecordComponentAttributes(); }
                    catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
                }
                return hidden;
            }

            public ClassAnnotation[] getDeclaredAnnotations() {
                if (componentAnnotations == null) {
                    try { readRecordComponentAttributes(); }
                    catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }            }
                return componentAnnotations;
            }


            public Collection<TypeAnnotation> getTypeAnnotations() {
                if (typeAnnotations == null) {
                    try { readRecordComponentAttributes(); }
                    catch(ArrayIndexOutOfBoundsException ex) { throw updateException(ex); }
                }
                return typeAnnotations;
            }
        }
    }

    /**
     * A counted list of Class indices, resolved to internal names on every call.
     */
    public final class PermittedSubclasses {
        private final char[] permittedSubclasses;

        private PermittedSubclasses() {
            char count = nextChar();
            permittedSubclasses = new char[count];
            for (char i=0; i < count; i++) {
                permittedSubclasses[i] = nextChar();
            }
        }

        public List<String> getPermittedSubclasses() {
            List<String> names = new ArrayList<>(permittedSubclasses.length);
            for (char subclass : permittedSubclasses) {
                names.add(readPoolClass(subclass).toString());
            }
            return names;
        }
    }

    /*
     * Local utility routines
     */

    private void skipFieldOrMethod()
      {
        // jump over access_flags, name_index and descriptor_index
        bp += 6;

        // Number of attributes
        int n = nextChar();
        // Skips one field or method: six fixed bytes, a two-byte count, then each attribute's
        // two-byte name, four-byte length and body. A member with one 10-byte attribute moves bp
        // by 6+2+(2+4+10) = 24.
        for (int i = 0; i < n; i++)
          {
            bp += 2; // attribute name
            int len = nextInt();
            bp += len;
          }
      }

    /**
     * Follows the annotation layout: a two-byte type, a two-byte pair count, and for each pair a
     * name and a tagged value.
     */
    private void skipAnnotation()
      {
        bp += 2; // Skip the type
        char nvals = nextChar();
        for (int i = 0; i < nvals; i++)
          {
            skipComponent();
          }
      }

    /**
     * An element is a two-byte name index followed by a tagged value.
     */
    private void skipComponent()
      {
        bp += 2;
        skipComponentValue();
      }

    private void skipComponentValue()
      {
        byte tag = nextByte();
        skipValue(tag);
      }

    /**
     * Called after the tag byte is read. Enum values hold two indices (4 bytes), arrays recurse
     * over their counted elements, nested annotations recurse through skipAnnotation, and every
     * other tag is one two-byte index. An array of two strings moves bp by 2 + 2*(1+2) = 8.
     */
    private void skipValue(byte tag)
      {
        switch (tag)
          {
            case 'e':        // enum type
              bp += 4;
              break;
            case '[':
              int count = nextChar();
              for (int i = 0; i < count; i++) {
                  skipComponentValue();
              }
              break;
            case '@':
              skipAnnotation();
              break;
            default:
              // all other types are just a 2-byte constant pool reference.
              bp += 2;
              break;
          }
      }

    /**
     * Appends the annotations read from bp to an existing array, so a second annotations attribute
     * extends the first. Two existing plus three new give a five-element array with the old ones
     * first, and a total of zero returns the shared empty array.
     */
    private ClassAnnotation[] readAnnotations(ClassAnnotation[] anns)
      {
        if (anns == null) anns = EMPTY_ANNOTATION_ARRAY;
        int prev = anns.length;
        int count = prev + nextChar();
        if (count == 0)
          {
            return EMPTY_ANNOTATION_ARRAY;
          }
        ClassAnnotation[] na = new ClassAnnotation[count];
        if (prev > 0)
          {
            System.arraycopy(anns, 0, na, 0, prev);
          }
        for (int i = prev; i < count; i++)
          {
            na[i] = new ClassAnnotation();
          }
        return na;
      }

    /**
     * Appends to the given list, creating it on first use. A target type the parser rejects stops
     * the loop and moves bp to epbp so the caller's length check still passes; annotations read
     * before it are kept.
     */
    private List<TypeAnnotation> readTypeAnnotations(List<TypeAnnotation> typeAnnotations, int epbp) {
        if (typeAnnotations == null) {
            typeAnnotations = new ArrayList<TypeAnnotation>();
        }

        int count = nextChar();
        try {
            for (int i = 0; i < count; i++) {
                typeAnnotations.add(new TypeAnnotation());
            }
        } catch (IllegalStateException e) {
            // unknown target type, skip remaining type annotations
            bp = epbp;
        }
        return typeAnnotations;
    }

    /**
     * Prints each attribute at tbp as its name and length, a hex listing, and for some kinds a
     * decoded form. With filter on, attributes shown elsewhere go to a stream that discards
     * output, though their bytes are still walked. bp is set to each attribute's end after
     * printing so a decoder can't shift the next header, and the caller's bp is restored at the
     * end.
     */
    private void dumpAttributes(final PrintStream streamArg, int tbp, boolean filter, String indent)
      {
        PrintStream stream = streamArg;
        PrintStream null_stream = new NullPrintStream();
        final int savebp = bp;

        try
          {
            bp = tbp;
            int nAttrs = nextChar();
            for (int j = 0; j < nAttrs; j++)
              {
                int attr_name_id = nextChar();
                int attr_len = nextInt();
                int start_attr = bp;

                Name attr_name = readPoolName(attr_name_id);
                if (filter) {
                    switch (attr_name.toString())
                    {
                        case "NestMembers":
                        case "NestHost":
                        case "Record":
                        case "SourceFile":
                        case "Signature":
                        case "Code":
                        case "PermittedSubclasses":
                            stream = null_stream;
                            break;
                        default:
                            stream = streamArg;
                            break;
                    }
                }
                int modulo = 24;
                switch (attr_name.toString())
                  {
                    case "Code":
                      stream.print(indent + attr_name + " (" + attr_len + ") ");
                      modulo = 20;
                      break;
                    default:
                      stream.println(indent + attr_name + " (" + attr_len + ")");
                      stream.print(indent + "  ");
                      modulo = 24;
                      break;
                  }
                if (attr_len > 0)
                  {
                    for (int i = 0; i < attr_len; i++)
                      {
                        // Rows break when i is a nonzero multiple of modulo; since modulo becomes
                        // 24 after the first byte, the breaks fall at 24, 48 and so on.
                        if ((i > 0) && ((i % modulo) == 0))
                          {
                            stream.println();
                            stream.print(indent + "    ");
                          }
                        int ii = nextByte();
                        ii = ii & 0xFF; // drop the sign extension
                        stream.print(toHex(ii, 2) + " ");
                        modulo = 24;
                      }
                    stream.println();

                    // Deep attribute processing
                    dumpAttribute(stream, attr_name, start_attr);
                  }
                // Move the bp to the next attribute
                bp = start_attr + attr_len;
              }
          }
        finally
          {
            bp = savebp;
          }
      }

    /**
     * Rewinds bp to the body start because the hex listing consumed it, then decodes the kinds
     * that have a readable form; other kinds print nothing more.
     */
    private void dumpAttribute(PrintStream out, Name attr_name, int start_attr)
      {
        // Dump a deep attribute.
        bp = start_attr;
        byte attribute = name2attribute(attr_name);
        switch (attribute)
          {
            case 7: // InnerClasses
              dumpInnerClasses(out);
              break;
            case 5: // EnclosingMethod
              dumpEnclosingMethod(out);
              break;
            case 11: // MethodParameters
              dumpMethodParameters(out);
              break;
            case 19: // SourceFile
            case 18: // Signature
              dumpAttributeName(out);
              break;
            case 27: // NestHost
              dumpNestHost(out);
              break;
            case 28: // NestMembers
              dumpNestMembers(out);
              break;
          }
      }

    /**
     * Same layout as the MethodParameters reader: an unsigned count byte, then a name index and
     * flags per parameter, with the flags printed in hex.
     */
    private void dumpMethodParameters(PrintStream out)
      {
        int count = 0xff & nextByte();
        for (int x = 0; x < count; x++) {
            Name paramName = readPoolName(nextChar());
            char flags = nextChar();
            out.println("      Method parameter name: " + paramName.toString() + " flags: 0X" + Integer.toHexString(flags));
        }
      }

      /**
       * Prints every InnerClasses entry without the filtering that readInnerClasses applies;
       * Modifier.toString reads the flags with reflection's bit meanings.
       */
      private void dumpInnerClasses(PrintStream out)
      {
        int len1 = nextChar();
        while (len1-- > 0)
          {
            Name name = readPoolClass(nextChar());
            Name outer = readPoolClass(nextChar());
            out.println("  Inner Name: "+name);
            out.println("  Outer Name: "+outer);
            int index3 = nextChar();
            Name name3 = (index3 > 0) ? readPoolName(index3) : null;
            out.println("  Plain Name: "+name3);
            int mods = nextChar();
            out.println("  Modifiers:  "+toHex(mods, 4)+": "+Modifier.toString(mods));
          }
      }

    /**
     * Rereads the two indices and stores them into enclosingClassIndex and enclosingMethodIndex,
     * the same values readEnclosingMethodAttribute set. A method index of 0 prints only the class.
     */
    private void dumpEnclosingMethod(PrintStream out)
      {
          enclosingClassIndex = nextChar();
          out.println("      Class:      "+readPoolName(enclosingClassIndex));
          enclosingMethodIndex = nextChar();
          if (enclosingMethodIndex > 0) {
              Name[] refs = (Name[])readPoolObject(enclosingMethodIndex);
              if (refs != null) {
                  if (refs.length > 0) out.println("      Name:       " + refs[0]);
                  if (refs.length > 1) out.println("      Descriptor: " + refs[1]);
              }
          }
      }

    /**
     * Prints nothing when the class has no PermittedSubclasses attribute.
     */
    private void dumpPermittedSubclasses(final PrintStream out) {
        final PermittedSubclasses type = getPermittedSubclasses();
        if (type == null) {
            return;
        }
        out.println("Permitted Subclasses:");
        for (final String t : type.getPermittedSubclasses()) {
            out.println("  " + t);
        }
    }

    /**
     * Prints nothing when the class has no NestHost attribute.
     */
    private void dumpNestHost(final PrintStream out) {
        final NestHost nestHost = getNestHost();
        if (nestHost == null) {
            return;
        }
        out.println("Nest Host:");
        out.println("  " + nestHost.getHostClass());
    }

    /**
     * Prints nothing when the class has no NestMembers attribute.
     */
    private void dumpNestMembers(final PrintStream out) {
        final NestMembers type = getNestMembers();
        if (type == null) {
            return;
        }
        out.println("Nest Members:");
        for (final String t : type.getMemberClasses()) {
            out.println("  " + t);
        }
    }

    /**
     * SourceFile and Signature bodies are a single Utf8 index, printed in quotes.
     */
    private void dumpAttributeName(PrintStream out)
      {
        Name name = readPoolName(nextChar());
        out.println("      \"" + name + "\"");
      }


    /**
     * Left-pads with zeros to the given width: toHex(10, 2) gives 0a, while a longer result such
     * as toHex(0x1234, 2) comes back unchanged as 1234.
     */
    private static String toHex(int value, int digits)
      {
        String s = Integer.toHexString(value);

        int buflen = digits - s.length();
        if (buflen > 0)
          {
            return "0".repeat(buflen) + s;
          }
        else
          {
            return s;
          }
      }

    /**
     * Returns the exception instead of throwing it, so callers write throw fileError(...). When a
     * URL is known, its platform path is appended to the message.
     */
    private RuntimeException fileError(String message) {
        if (url != null) {
            message += " in file " + URLFileSystem.getPlatformPathName(url);
        }
        return new RuntimeException(message);
    }
  }
