package oracle.javatools.parser.java.v2.internal.symbol.doc;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.java.v2.common.CommonUtilities;
import oracle.javatools.parser.java.v2.internal.compiler.CompilerDriver;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

/**
 * DocReferenceSym represents a reference from a doc tag or inline doc tag
 * to a class, member or parameter. The reference may be ambiguous due to
 * splitting the class portion of the reference from the member portion.
 */
public class DocReferenceSym extends DocSym implements SourceDocReference
{
    /**
     * Assumes the parent is a SourceDocTag. A null parent yields null.
     */
    @Override
    public SourceDocTag getOwningTag()
    {
        return (SourceDocTag)getParentSym();
    }

    /**
     * Since the textual representation of a reference can be ambiguous, this
     * method reconstructs a textual representation from the various parts of
     * the reference. Spaces in between the parts of the reference are removed.
     */
    @Override
    public String getNormalizedText()
    {
        // A parameter reference takes precedence, and any class or member parts are then ignored.
        if (refParameterName != null)
        {
            return refParameterName;
        }
        // With no member part this returns refClassName unchanged, which is null when the
        // reference has no parts at all.
        if ((refMemberName == null) || (refMemberName.length() == 0))
        {
            return refClassName;
        }
        // Class "java.util.List", member "add" and parameters ["int","Object"] give
        // "java.util.List#add(int,Object)". A null class gives "#add". Null parameters add no
        // parentheses, and an empty list adds "()".
        StringBuilder buffer = new StringBuilder();
        if (refClassName != null)
        {
            buffer.append(refClassName);
        }
        buffer.append("#");
        buffer.append(refMemberName);
        if (refMethodParameters != null)
        {
            buffer.append('(');
            for (int i = 0; i < refMethodParameters.size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(',');
                }
                buffer.append(refMethodParameters.get(i));
            }
            buffer.append(')');
        }
        return buffer.toString();
    }

    /**
     * Returns the package portion of the reference.
     * If the reference resolves to a package, that package's name is
     * returned. Otherwise, if the parsed class name starts with the
     * package name of the resolved class, that package name is returned.
     * In all other cases null is returned.
     */
    @Override
    public String getPackageName()
    {
        JavaPackage javaPackage = getResolvedPackage();
        if (javaPackage != null)
        {
            return javaPackage.getName();
        }
        if (refClassName != null)
        {
            JavaType classType = getResolvedClass();
            if (classType != null)
            {
                String packageName = classType.getPackageName();
                // The trailing dot must match. For package "java.util", "java.util.List" gives
                // "java.util", while "List" or "java.utilities.Foo" gives null.
                if ((packageName != null) && refClassName.startsWith(packageName + "."))
                {
                    return packageName;
                }
            }
        }
        return null;
    }

    /**
     * Returns the parsed text portion in the reference that appears
     * to represent the class name. If the reference can be resolved
     * to package, null is returned
     */
    @Override
    public String getClassName()
    {
        JavaPackage javaPackage = getResolvedPackage();
        // A reference that resolves to a package reports no class name.
        return javaPackage == null ? refClassName : null;
    }

    /**
     * Returns the parsed text portion in the reference that appears 
     * to represent the member name, or null if there was no member portion.
     */
    @Override
    public String getMemberName()
    {
        return refMemberName;
    }

    @Override
    public Collection<String> getMethodParameterTypeNames()
    {
        // The result is a read-only view of the field's list, not a copy.
        return (refMethodParameters == null) ? Collections.<String>emptyList() : Collections.unmodifiableList(refMethodParameters);
    }

    @Override
    public String getParameterName()
    {
        return refParameterName;
    }

    /**
     * Return the resolved package of this reference.
     * This may return null if there was not a package
     * found.
     */
    @Override
    public JavaPackage getResolvedPackage()
    {
        JavaElement object = getCompiledObject();
        return (object instanceof JavaPackage) ? (JavaPackage)object : null;
    }

    @Override
    public JavaHasType getResolvedObject()
    {
        JavaElement object = getCompiledObject();
        return (object instanceof JavaHasType) ? (JavaHasType)object : null;
    }

    @Override
    public SourceFormalParameter getResolvedParameter()
    {
        // Only a reference with a parameter part can resolve to a formal parameter.
        if (refParameterName == null)
        {
            return null;
        }
        JavaElement object = getCompiledObject();
        return (object instanceof SourceFormalParameter) ? (SourceFormalParameter)object : null;
    }

    @Override
    public JavaMember getResolvedMember()
    {
        // A parameter reference never yields a member, so this and getResolvedParameter cannot
        // both be non-null.
        if (refParameterName != null)
        {
            return null;
        }
        JavaElement object = getCompiledObject();
        return (object instanceof JavaMember) ? (JavaMember)object : null;
    }

    /**
     * Return the resolved class of this reference
     * This may return null if there was not a class
     * found.
     * Note: This is not always restricted to direct 
     * references, null prefixed class references
     * pass through here as well.
     */
    @Override
    public JavaType getResolvedClass()
    {
        // getCompiledObject runs first, so any resolution it triggers has finished before the
        // fallback class binding is read.
        JavaElement object = getCompiledObject();
        JavaType t = getRefClassObject();
        if (t != null)
        {
            return t;
        }
        if (object == null)
        {
            // An unresolved reference with no class part but with a member or parameter part, such
            // as "#foo", is taken to mean the enclosing class.
            return ((refClassName == null) && ((refMemberName != null) || (refParameterName != null)))
                    ?
                    getOwningClassSym() : null;
        }
        if (object.getElementKind() == 3)
        {
            return (JavaType)object;
        }
        if (object instanceof JavaMember)
        {
            JavaMember jmp = (JavaMember)object;
            return jmp.getOwningClass();
        }
        if (object.getElementKind() == 7)
        {
            return getOwningClassSym();
        }
        return null;
    }

    @Override
    public SourceTypeParameter getResolvedTypeParameter()
    {
        if (refParameterName == null)
        {
            return null;
        }
        JavaElement object = getCompiledObject();
        return (object instanceof SourceTypeParameter) ? (SourceTypeParameter)object : null;
    }

    /**
     * Parser-filled parts. cloneSelf copies each one, so a new field must be copied there too.
     */
    public String refClassName;
    public String refMemberName;
    public List<String> refMethodParameters;
    public String refParameterName;

    @Override
    public Sym cloneSelf(FileSym targetFile)
    {
        DocReferenceSym sym = (DocReferenceSym)super.cloneSelf(targetFile);
        sym.refClassName = refClassName;
        sym.refMemberName = refMemberName;
        if (refMethodParameters != null)
        {
            // The list is copied so that the clone and the original never share one mutable
            // parameter list.
            sym.refMethodParameters = CommonUtilities.mutableCopy(refMethodParameters);
        }
        sym.refParameterName = refParameterName;
        return sym;
    }

    @Override
    protected boolean isValidChildSymKind(int symKind)
    {
        switch (symKind)
        {
        case 94:
            return true;
        }
        return super.isValidChildSymKind(symKind);
    }
    @Override
    protected void printSelf(FormatDriver out)
    {
        out.print(this);
    }


    @Override
    public JavaElement getCompiledObject()
    {
        // A stored kEmptyResult is not null, so it stays cached and is not resolved again, yet
        // callers are given null. A stored null means resolution runs again on the next call.
        JavaElement currentRefObject = getRefObject();
        if (currentRefObject == null)
        {
            currentRefObject = (JavaElement)resolve();
            setRefObject(currentRefObject);
        }
        return (currentRefObject != kEmptyResult) ? currentRefObject : null;
    }
    @Override
    protected synchronized JavaElement resolveImpl(CompilerDriver compiler)
    {
        // check again now that we're synchronized
        // or we'll unnecessarily go into resolution
        JavaElement localRefObject = getRefObject();
        if (localRefObject == null)
        {
            try
            {
                localRefObject = (JavaElement)compiler.resolve(this);
                setRefObject(localRefObject);
                // Only when the full reference fails but both a class and a member part exist is
                // the class part resolved alone. This lets getResolvedClass still report the class
                // for a member that cannot be found.
                if (localRefObject == null && refClassName != null && refMemberName != null)
                {
                    // try to resolve class name for target.
                    JavaType classType = compiler.resolveType(this, refClassName);
                    setRefClassObject(classType);
                }
            }
            catch (CancellationException ce)
            {
                // Cancellation must reach the caller instead of being treated as a failed
                // resolution.
                throw ce;
            }
            catch (IllegalStateException e)
            {
                // The exception is only printed. If it came from compiler.resolve, nothing is
                // stored and null is returned, so a later call tries again.
                e.printStackTrace();
            }
        }
        return localRefObject;
    }
    @Override
    void appendDocText(StringBuilder buffer)
    {
        // Same separator rule as DocDescriptionSym: only a trailing plain space suppresses the
        // added space.
        int bufferLength = buffer.length();
        if ((bufferLength > 0) && (buffer.charAt(bufferLength - 1) != ' '))
        {
            buffer.append(' ');
        }
        super.appendDocText(buffer);
    }
    private void setRefObject(JavaElement refObject)
    {
        DocReferenceBinding binding = new DocReferenceBinding(refObject);
        setInternalBinding(binding);
    }
    private JavaElement getRefObject()
    {
        DocReferenceBinding binding = (DocReferenceBinding)getInternalBinding(15);
        if (binding != null)
        {
            return binding.getRefObject();
        }
        return null;
    }
    private void setRefClassObject(JavaType refClassObject)
    {
        DocReferenceClassBinding binding = new DocReferenceClassBinding(refClassObject);
        setInternalBinding(binding);
    }
    private JavaType getRefClassObject()
    {
        DocReferenceClassBinding binding = (DocReferenceClassBinding)getInternalBinding(16);
        if (binding != null)
        {
            return binding.getRefClassObject();
        }
        return null;
    }

    @CodeSharingSafe("StaticField")
    protected static final JavaHasType kEmptyResult = CompilerDriver.kEmptyResult;
    @CodeSharingSafe("StaticField")
    public static final DocReferenceSym[] EMPTY_ARRAY = new DocReferenceSym[0];
}
