package oracle.javatools.parser.java.v2.internal.compiler;

import java.lang.reflect.Modifier;

import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.model.JavaClass;
import oracle.javatools.parser.java.v2.model.JavaElement;
import oracle.javatools.parser.java.v2.model.JavaHasType;
import oracle.javatools.parser.java.v2.model.JavaMember;
import oracle.javatools.parser.java.v2.model.JavaMethod;
import oracle.javatools.parser.java.v2.model.JavaPackage;
import oracle.javatools.parser.java.v2.model.JavaType;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;

/**
 * Shared state for access and visibility checks during compilation. symCookie is the symbol being
 * compiled and symScope walks outward from it through nextScope. flag_instance and flag_static
 * record whether the current position still permits instance and static references.
 */
abstract class ContextImageA extends CompilerUtilities implements ObjConstants
{

    //
    // Context Variables
    //

    protected boolean flag_instance = true;
    protected boolean flag_static = true;

    //////////////////////////////////////////////////
    // Block Rule Variables (from cleanScope())

    protected boolean flag_collect_annotation_element_names = true;

    protected boolean suppressErrors = false;

    //
    // Properties of the original cookie.  These are constant through compilation.
    //

    protected final CompilerDriver compiler;
    protected final JavaClass callerClass;
    protected final Sym symCookie;


    /**
     * Current position of the outward scope walk. It is null before initializeScope and after the
     * walk passes the outermost scope.
     */
    private Sym symScope;


    //
    // Constructor
    //

    ContextImageA(
        CompilerDriver compiler,
        Sym cookie)
    {
        this.compiler = compiler;
        // callerClass is always null here, so getCallingClass always falls back to the cookie's
        // owning class.
        this.callerClass = null;
        this.symCookie = cookie;
    }


    //
    // Clean Scope
    //

    protected final void cleanScope()
    {
        // Reset the instance context.
        flag_instance = true;

        // Reset the static context.
        flag_static = true;

        // If non-final local variable access is being tracked, allow it again.
        if (compiler.flag_nonFinalLocalVars != null)
            compiler.flag_nonFinalLocalVars = true;

        // Allow annotation element names to be collected again.
        flag_collect_annotation_element_names = true;
    }


    //
    // Initialize Scope
    //

    protected final Sym initializeScope()
    {
        // The walk starts at the cookie's enclosing scope, not at the cookie itself. Call
        // cleanScope first, as cleanAndInitializeScope does, so flags from an earlier walk do not
        // carry over.
        symScope = symCookie.getScope();
        return symScope;
    }


    //
    // Clean and Initialize Scope
    //

    protected final Sym cleanAndInitializeScope()
    {
        cleanScope();
        return initializeScope();
    }


    //
    // Next Scope
    //

    protected final Sym nextScope()
    {
        // Once the walk is exhausted this keeps returning null and leaves the flags as they were.
        if (symScope == null)
            return null;

        // Leaving a static scope drops the instance context, unless the cookie
        // has kind 92.
        if (symScope.isStatic() &&
            (symCookie == null || symCookie.symKind != 92))
        {
            // Once cleared, flag_instance stays false for the rest of the walk and only cleanScope
            // restores it. After passing any static scope, instance members of scopes further out
            // are rejected.
            flag_instance = false;
        }

        // The enclosing scope is read first because the non-final rule below depends on both the
        // scope being left and the one entered.
        Sym scope = symScope.getScope();

        // When leaving a class (kind 3) whose enclosing scope is not of kind 4,
        // non-final local variables are no longer accessible.

        if (compiler.flag_nonFinalLocalVars != null)
            if (scope != null)
                if (symScope.symKind == 3 && scope.symKind != 4)
                    compiler.flag_nonFinalLocalVars = false;

        symScope = scope;
        return scope;
    }


    //
    // Allow Access
    //

    protected final boolean allowAccess(JavaElement target)
    {
        // A null target counts as accessible, so an unresolved reference never fails here.
        if (target == null)
            return true;

        return processAccess(target, null);
    }


    //
    // Allow Access
    //

    protected final boolean allowAccess(JavaElement target, JavaHasType primary)
    {
        if (target == null)
            return true;

        return processAccess(target, primary);
    }


    //
    // Error
    //

    protected final JavaElement error(short errorCode)
    {
        return this.error(errorCode, null, null);
    }


    //
    // Error
    //

    protected final JavaElement error(short errorCode, Object data)
    {
        return this.error(errorCode, data, null);
    }


    //
    // Error
    //

    protected final JavaElement error(short errorCode, Object data0, Object data1)
    {
        // If we are currently in error suppression mode, return now.

        if (suppressErrors)
            return null;

        // If we couldn't find a symbol cookie, return now.

        if (symCookie == null)
            return null;

        // Without a file symbol for the cookie there is nowhere to report the error.

        FileSym fileSym = symCookie.symFile;
        if (fileSym == null)
            return null;

        // Generate the given error.

        generateError(fileSym, symCookie, errorCode, data0, data1);

        // This always returns null, whether or not an error was reported, so callers can return
        // its result directly.
        return null;
    }


    //
    // Process Access
    //

    private boolean processAccess(JavaElement target, JavaHasType primary)
    {
        // Ignore Packages.

        if (target instanceof JavaPackage)
            return true;

        // Check local variables for proper final modifiers

        switch (target.getElementKind())
        {
            // Kind 7 elements skip the modifier and instance checks. They pass when tracking is
            // off (null), still allowed, or the element is final.
            case 7:

                // If local variable access is allowable, return true.

                return (compiler.flag_nonFinalLocalVars == null ||
                        compiler.flag_nonFinalLocalVars ||
                        target.isFinal());

            case 9:
            case 10:
            case 21:
            case 22:
            case 23:

                // These element kinds are always accessible.

                return true;
        }

        boolean isType = target instanceof JavaClass;

        if (isType && !flag_static)
        {
        }

        // Obtain the modifiers for this resolved element.  If it's an array
        // type, use the modifiers of its base component type.

        int m = ((isType && ((JavaType) target).isArray()) ?
            ((JavaType) target).getBaseComponentType() :
            target).getModifiers();

        // Process the access according to the masks.

        boolean output = processAccessImpl(m, target, primary);
        // A failed modifier check ends here. The instance-context check below can only narrow an
        // allowed result.
        if (!output)
            return false;

        // An instance member may only be accessed from an instance context.
        // Types, static members and constructors are always fine.

        if (!isType && !flag_instance)
        {
            // Kind 8 elements are methods, and constructors pass even without an instance context.
            if (target.getElementKind() == 8)
            {
                JavaMethod m2 = (JavaMethod) target;
                if (m2.isConstructor())
                    return true;
            }

            // These are the modifiers fetched above, which for an array are those of its base
            // component.
            if (!Modifier.isStatic(m))
                return false;
        }

        return true;
    }


    //
    // Process Access
    //

    private boolean processAccessImpl(int m, JavaElement target, JavaHasType primary)
    {
        if (Modifier.isPublic(m))
            return true;

        JavaType owner = null;

        // First obtain the owner.

        if (target instanceof JavaMember)
            owner = ((JavaMember) target).getOwningClass();

        // If there is no owner, check package access only.
        // If the thing isn't a type, access is denied.

        if (owner == null)
        {
            // An element without an owner can pass only if it is a type, and only by package.
            return ((target instanceof JavaType) &&
                    checkPackageAccess(getCallingPackage(), ((JavaType) target)));
        }

        // Only Class and JavaType modules can be targets of qualified access.

        if (owner.isPrimitive() || owner.isArray())
            panic();

        // If this is private, the owner and calling class must share the same outermost class.

        if (Modifier.isPrivate(m))
            return checkPrivateAccess(getCallingClass(), owner);

        // Members in the same package are accessible.

        if (checkPackageAccess(getCallingPackage(), owner))
            return true;

        // If this is protected, we see if the hierarchy requirements
        // are met.

        if (Modifier.isProtected(m))
            return checkProtectedAccess(symCookie, owner, target, primary, flag_instance);

        // If we have gotten to here, this must be a package access, and we have failed.

        return false;
    }


    protected final boolean processVisible(JavaMember member)
    {
        // Unlike processAccessImpl, protected members are always visible here, an array owner
        // yields false instead of panicking, and neither a primary nor the instance context is
        // consulted.
        int m = member.getModifiers();

        if (Modifier.isPublic(m))
            return true;

        JavaClass owner = member.getOwningClass();

        if (owner == null)
        {
            return ((member instanceof JavaType) &&
                    checkPackageAccess(getCallingPackage(), ((JavaType) member)));
        }

        // Only Class and JavaType modules can be targets of qualified access.

        if (owner.isArray())
            return false;

        // If this is private, the owner and calling class must share the same outermost class.

        if (Modifier.isPrivate(m))
            return checkPrivateAccess(getCallingClass(), owner);

        if (Modifier.isProtected(m))
            return true;

        // If we have gotten to here, this must be a package access.

        return checkPackageAccess(getCallingPackage(), owner);
    }


    private static boolean checkPrivateAccess(JavaClass caller, JavaType target)
    {
        // Outermost classes are compared so nested classes share private access: A.B may use a
        // private member of A.C. Erasure makes generic instantiations of one class compare equal.
        JavaClass x = getOutermost(caller);
        JavaClass y =  getOutermost(target);

        if (x == null && y == null)
            return false;

        if (x != null)
            x = x.getTypeErasure();

        if (y != null)
            y = y.getTypeErasure();

        if (x == null && y == null)
            return false;

        if (x != null && y != null)
            return x.equals(y);

        return true;
    }


    private static boolean checkPackageAccess(String callingPackage, JavaType target)
    {
        String targetPackage = target.getPackageName();

        // Two null package names count as the same package. A null never matches a non-null name.
        if (callingPackage == null && targetPackage == null)
            return true;

        if (callingPackage != null && targetPackage != null)
            return callingPackage.equals(targetPackage);

        return false;
    }


    private boolean checkProtectedAccess(
        Sym scope,
        JavaType owner,
        JavaElement target,
        JavaHasType primary,
        boolean instanceAccess)
    {
        // Special case constructor resolution

        Sym parent = scope.getParentSym();

        // A protected constructor in a new-expression is allowed when it creates an anonymous
        // class, or when the type of the qualifying left operand is itself accessible.
        if (target.getElementKind() == 8 &&
            ((JavaMethod) target).isConstructor() && parent != null)
        {
            if (parent.symKind == 75)
            {
                SourceNewClassExpression expr = (SourceNewClassExpression) parent;

                if (expr.getAnonymousClass() != null)
                    return true;
                else
                {
                    SourceExpression lhs = expr.getLhsOperand();
                    JavaType t = (lhs != null ? lhs.getResolvedType() : null);

                    if (t != null && allowAccess(t))
                        return true;
                }
            }
        }

        // Kinds 15 and 22 set this so the next class scope outward is not tested as a subclass.
        boolean skipNextClass = false;

        // Walk outward through the enclosing scopes looking for a subclass of the owner.
        while (scope != null)
        {
            switch (scope.symKind)
            {
                case 3:

                    if (skipNextClass)
                    {
                        skipNextClass = false;
                        break;
                    }

                    JavaClass enclosing = (JavaClass) scope;

                    if (enclosing.isSubtypeOf(owner))
                    {
                        int i = target.getElementKind();

                        // An element of kind 3 passes as soon as any enclosing class is a subtype
                        // of the owner.
                        if (i == 3)
                            return true;

                        // A non-static protected member reached without instance access passes
                        // only when the primary's resolved type has the same unique identifier as
                        // the matching class.
                        if (!Modifier.isStatic(target.getModifiers()) && !instanceAccess)
                        {
                            if ((primary != null) && (primary.getResolvedType() != null))
                            {
                                String primaryId = primary.getResolvedType().getUniqueIdentifier();
                                String enclosingId = enclosing.getUniqueIdentifier();
                                if (primaryId.equals(enclosingId)) {
                                    return true;
                                }
                            }

                            return false;
                        }

                        return true;
                    }

                    break;

                case 15:
                case 22:

                    skipNextClass = true;
                    break;
            }

            // Crossing a static scope removes instance access for every scope further out. Only
            // the parameter changes, not flag_instance.
            if (Modifier.isStatic(scope.getModifiers()))
                instanceAccess = false;

            scope = scope.getScope();
        }

        return false;
    }


    //
    // Get Calling Class
    //

    private JavaClass getCallingClass()
    {
        if (callerClass != null)
            return callerClass;

        return symCookie.getOwningClassSym();
    }


    //
    // Get Calling Package
    //

    private String getCallingPackage()
    {
        // This is null when the cookie has no owning source file. Package checks then match only
        // targets whose package name is also null.
        SourceFile sourceFile = symCookie.getOwningSourceFile();

        if (sourceFile != null)
            return sourceFile.getPackageName();

        return null;
    }


    //
    // Get Outermost (Enclosing) Class
    //

    protected static JavaClass getOutermost(JavaType subject)
    {
        if (subject == null)
            return null;

        JavaClass owner = null;

        // Only kind 3 subjects have an outermost class. Any other element kind gives null.
        if (subject.getElementKind() == 3)
            owner = ((JavaClass) subject);

        if (owner == null)
            return null;

        JavaClass next = owner.getOwningClass();

        // Climb owning classes to the top-level one. For A.B.C this returns A.
        while (next != null)
        {
            owner = next;
            next = owner.getOwningClass();
        }

        return owner;
    }
}
