/*
 * Declares an abstract factory that builds elements of the Java source model, plus one static
 * method that makes a new empty source file. Concrete subclasses implement the abstract creators.
 * The final methods here are convenience overloads that fill in defaults and then delegate to
 * them. The defaults include wrapping one element in a one-element array, supplying shared empty
 * arrays, zero modifiers or dimensions, and null clauses. Overloads that take strings parse them
 * through the *FromText methods, so text and structured construction meet at the same abstract
 * targets. createFile needs no instance: it sets up a file symbol with a version, an empty buffer,
 * one root node and zero ranges, then builds it and hooks up its children under temporary format
 * flags, which it clears before returning.
 */
package oracle.javatools.parser.java.v2;

import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.parser.java.v2.common.PrimitiveType;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.model.ClassKind;
import oracle.javatools.parser.java.v2.model.SourceAnnotation;
import oracle.javatools.parser.java.v2.model.SourceBlock;
import oracle.javatools.parser.java.v2.model.SourceBlockElement;
import oracle.javatools.parser.java.v2.model.SourceCatchParameter;
import oracle.javatools.parser.java.v2.model.SourceClass;
import oracle.javatools.parser.java.v2.model.SourceClassBody;
import oracle.javatools.parser.java.v2.model.SourceClassInitializer;
import oracle.javatools.parser.java.v2.model.SourceElement;
import oracle.javatools.parser.java.v2.model.SourceEnumConstant;
import oracle.javatools.parser.java.v2.model.SourceFieldDeclaration;
import oracle.javatools.parser.java.v2.model.SourceFieldVariable;
import oracle.javatools.parser.java.v2.model.SourceFile;
import oracle.javatools.parser.java.v2.model.SourceFormalParameter;
import oracle.javatools.parser.java.v2.model.SourceFormalParameterList;
import oracle.javatools.parser.java.v2.model.SourceImport;
import oracle.javatools.parser.java.v2.model.SourceInterfacesClause;
import oracle.javatools.parser.java.v2.model.SourceLambdaParameter;
import oracle.javatools.parser.java.v2.model.SourceLexicalBlankline;
import oracle.javatools.parser.java.v2.model.SourceLexicalComment;
import oracle.javatools.parser.java.v2.model.SourceLocalVariable;
import oracle.javatools.parser.java.v2.model.SourceLocalVariableDeclaration;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.SourceMethod;
import oracle.javatools.parser.java.v2.model.SourceModifier;
import oracle.javatools.parser.java.v2.model.SourceModule;
import oracle.javatools.parser.java.v2.model.SourceModuleBody;
import oracle.javatools.parser.java.v2.model.SourceModuleExports;
import oracle.javatools.parser.java.v2.model.SourceModuleExportsTo;
import oracle.javatools.parser.java.v2.model.SourceModuleOpens;
import oracle.javatools.parser.java.v2.model.SourceModuleOpensTo;
import oracle.javatools.parser.java.v2.model.SourceModuleProvides;
import oracle.javatools.parser.java.v2.model.SourceModuleProvidesWith;
import oracle.javatools.parser.java.v2.model.SourceModuleRequires;
import oracle.javatools.parser.java.v2.model.SourceModuleUses;
import oracle.javatools.parser.java.v2.model.SourceName;
import oracle.javatools.parser.java.v2.model.SourcePackage;
import oracle.javatools.parser.java.v2.model.SourcePermitsClause;
import oracle.javatools.parser.java.v2.model.SourceRecordComponent;
import oracle.javatools.parser.java.v2.model.SourceRecordHeader;
import oracle.javatools.parser.java.v2.model.SourceSuperclassClause;
import oracle.javatools.parser.java.v2.model.SourceThrowsClause;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesElement;
import oracle.javatools.parser.java.v2.model.SourceTryResourcesList;
import oracle.javatools.parser.java.v2.model.SourceTypeArgument;
import oracle.javatools.parser.java.v2.model.SourceTypeArgumentList;
import oracle.javatools.parser.java.v2.model.SourceTypeParameter;
import oracle.javatools.parser.java.v2.model.SourceTypeReference;
import oracle.javatools.parser.java.v2.model.SourceVersion;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTagName;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTextFragment;
import oracle.javatools.parser.java.v2.model.expression.SourceAnnotationExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceArrayAccessExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceAssignmentExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceDotExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceInfixExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceIntersectionTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLambdaExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceListExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceLiteralExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodCallExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceMethodReferenceExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewArrayExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceNewClassExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceQuestionExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSimpleNameExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceSwitchExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypeExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceTypecastExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceUnaryExpression;
import oracle.javatools.parser.java.v2.model.expression.SourceWrapperExpression;
import oracle.javatools.parser.java.v2.model.pattern.SourceBindingPattern;
import oracle.javatools.parser.java.v2.model.statement.SourceAssertStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBlockStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceBreakStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceCatchClause;
import oracle.javatools.parser.java.v2.model.statement.SourceContinueStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceDoStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceElseClause;
import oracle.javatools.parser.java.v2.model.statement.SourceEmptyStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceExpressionStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceFinallyClause;
import oracle.javatools.parser.java.v2.model.statement.SourceForStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceIfStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceReturnStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceStatementLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchLabel;
import oracle.javatools.parser.java.v2.model.statement.SourceSwitchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceSynchStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceThrowStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceTryStatement;
import oracle.javatools.parser.java.v2.model.statement.SourceWhileStatement;

/**
 * Factory methods used to generate java source elements.
 */
public abstract class SourceFactory implements JavaConstants, JavadocTokens {

    /** Create an empty source file instance. */
    public static SourceFile createFile(JdkVersion version) {
        // The file symbol built here is also the returned SourceFile, so every setup step below
        // acts on the object the caller receives.
        FileSym result = SymFactory.createFile();
        // The JDK version is recorded first, ahead of the buffer, tree and build steps that
        // follow; the argument is passed on without any check here.
        result.setJdkVersion(version);
        // pin an empty text buffer to initialize the file sym
        TextBuffer buffer = TextBufferFactory.createTextBuffer();
        // Since the pinned buffer starts empty, the zero-length ranges assigned below match the
        // whole of its text.
        result.pinTextBuffer(buffer);
        // create the file root node.
        Sym root = SymFactory.createNode(result, 98);
        // flag creation hook-up mode.
        root.symFormat |= 2;
        // Assure a zero range on the file for addNode AutoSymParent requirement.
        result.symStart = 0;
        result.symEnd = 0;
        // The root gets the same zero range as the file, so the child lies inside its parent's
        // bounds at both ends.
        root.symStart = 0;
        root.symEnd = 0;
        // Any previous children are replaced by a one-element array, so the root node created
        // above is the only child when the tree is built.
        result.treeChildren = new Sym[] { root };
        result.bufferChangeId = -1;
        // Build with file root.
        result.buildSelf();
        // add the empty root.
        result.symFormat |= 2;
        // Children are hooked up while both symbols carry the hook-up flag; the root's flag was
        // set before buildSelf, the file's only after it.
        result.hookupChildren();
        // Plain assignment of zero clears every format bit on the file, not only the hook-up flag,
        // so the returned file is no longer in creation mode.
        result.symFormat = 0;
        // The root is cleared the same way; skipping either reset would leave that symbol flagged
        // as still in creation hook-up mode after the method returns.
        root.symFormat = 0;
        return result;
    }

    /** Return the source file created for this factory. */
    public abstract SourceFile getSourceFile();

    /**
     * Create a new source element.
     *
     * @param kind [SourceElement#SOURCE_*] kind constant,
     *        see {@linkplain JavaConstants public interface constants}.
     * @return the new source element.
     */
    public abstract SourceElement createSourceElement(int kind);

    /**
     * Create a new expression of the given kind.
     *
     * @param kind [SourceExpression#EXPRESSION_*] kind constant,
     *        see {@linkplain JavaConstants public interface constants}.
     * @return the new expression.
     */
    public abstract SourceExpression createExpression(int kind);

    /**
     * Builds a name element from its plain text; no overload in this class forwards to it, so the
     * string goes straight to the subclass.
     */
    public abstract SourceName createName(String name);

    /** Create a version element from text. */
    public abstract SourceVersion createVersion(String text);

    /**
     * The modifier kind here is a char code, unlike the int kind codes taken by
     * createSourceElement and createExpression.
     */
    public abstract SourceModifier createModifier(char kind);

    /**
     * Create a primitive type object.
     *
     * @param kind [PrimitiveType#CODE_*] kind constant,
     *        see {@linkplain JavaConstants public interface constants}.
     * @return the new type.
     * @throws IllegalArgumentException if the type kind is not a valid primitive type constant.
     */
    public final SourceTypeReference createType(byte kind) {
        // Only codes 0 through 9 are looked up in PrimitiveType.PRIMITIVE_objects. For example,
        // kind 3 yields a type named after that entry, with 0 dimensions. Kind -1 or 10 throws
        // IllegalArgumentException instead of indexing the table.
        if (kind >= 0 && kind < 10)
            return createType(PrimitiveType.PRIMITIVE_objects[kind].getName(), 0);
        else
            throw new IllegalArgumentException("Unknown primitive type: " + kind);
    }

    /** Create a general type object. */
    public final SourceTypeReference createType(String name) {
        // The text goes to createTypeFromText, not to createType(String, int), so no separate
        // dimension count is supplied on this path.
        return createTypeFromText(name);
    }

    /** Create a general type object. */
    public abstract SourceTypeReference createType(String name, int dimensions);

    /**
     * Builds a type argument from an int kind code and a type; createTypeArgumentFromText just
     * below is the text-based counterpart.
     */
    public abstract SourceTypeArgument createTypeArgument(int kind, SourceTypeReference type);

    /**
     * Text-based counterpart of createTypeArgument; nothing in this class calls it.
     */
    public abstract SourceTypeArgument createTypeArgumentFromText(String text);

    /**
     * The array of arguments is handed over as given; this class adds no wrapping or null handling
     * for it.
     */
    public abstract SourceTypeArgumentList createTypeArgumentList(SourceTypeArgument[] arguments);

    /**
     * Makes a lexical comment from its string value; the Javadoc creators further down build a
     * structured doc model instead.
     */
    public abstract SourceLexicalComment createComment(String value);

    /**
     * Takes no arguments, since a blank line carries no content of its own.
     */
    public abstract SourceLexicalBlankline createBlankline();

    /**
     * Same as createBlockFromText; this name lets callers build blocks from text alongside
     * createBlock() and createBlock(SourceElement[]).
     */
    public final SourceBlock createBlock(String text) {
        return createBlockFromText(text);
    }

    /**
     * Forwards to createClassFromText. Contrast createClass(ClassKind, String), which assembles a
     * class from parts instead of parsing text.
     */
    public final SourceClass createClass(String text) {
        return createClassFromText(text);
    }

    /**
     * Create Javadoc element from text source.
     * @param text comment text.
     * @return new element.
     */
    public final SourceDocComment createDocComment(String text) {
        // Delegates unchanged, so this String overload and createDocCommentFromText return the
        // same result for the same text.
        return createDocCommentFromText(text);
    }

    /**
     * A String argument selects parsing, while the int overload of createExpression builds an
     * expression of a given kind instead.
     */
    public final SourceExpression createExpression(String text) {
        return createExpressionFromText(text);
    }

    /**
     * Alias for createMemberFromText; the parsed member is returned without being attached
     * anywhere by this class.
     */
    public final SourceMember createMember(String text) {
        return createMemberFromText(text);
    }

    /**
     * Alias for createStatementFromText; statements assembled from parts use the create*Statement
     * methods further down.
     */
    public final SourceStatement createStatement(String text) {
        return createStatementFromText(text);
    }

    /** Create a single annotation object from textual source. */
    public abstract SourceAnnotation createAnnotationFromText(String text);

    /**
     * Parses a single annotation argument into an expression, unlike createAnnotationFromText,
     * which parses a whole annotation.
     */
    public abstract SourceExpression createAnnotationArgumentFromText(String text);

    /** Create a block from textual source. */
    public abstract SourceBlock createBlockFromText(String text);

    /**
     * Parses text as one block element, a narrower unit than createBlockFromText, which yields a
     * whole block.
     */
    public abstract SourceBlockElement createBlockElementFromText(String text);

    /**
     * Target of createClass(String), so overriding this also changes what that alias returns.
     */
    public abstract SourceClass createClassFromText(String text);

    /**
     * Parses a Javadoc block tag from text; the structured route is createDocBlockTag with a tag
     * name, references and description.
     */
    public abstract SourceDocBlockTag createDocBlockTagFromText(String value);

    /**
     * Create Javadoc element from text source.
     * @param text comment text.
     * @return new element.
     */
    public abstract SourceDocComment createDocCommentFromText(String text);

    /**
     * Text counterpart of the createDocInlineTag overloads near the end of this class.
     */
    public abstract SourceDocInlineTag createDocInlineTagFromText(String text);

    /**
     * Target of createExpression(String). Through that method it also serves createAssignment(int,
     * String, String) and the collection name in createForEnhancedStatement(String, String,
     * String, SourceStatement).
     */
    public abstract SourceExpression createExpressionFromText(String text);

    /**
     * Sole target of createMember(String).
     */
    public abstract SourceMember createMemberFromText(String text);

    /**
     * Sole target of createStatement(String).
     */
    public abstract SourceStatement createStatementFromText(String text);

    /**
     * Every text-to-type route in this class ends here: createType(String), and through it
     * createCatchParameter(String, String), createTypeExpression(String) and
     * createForEnhancedStatement(String, String, String, SourceStatement).
     */
    public abstract SourceTypeReference createTypeFromText(String text);

    /**
     * Parses a doc member reference from text; createDocReference is the structured counterpart,
     * taking type, name and parameters separately.
     */
    public abstract SourceDocReference createDocMemberReferenceFromText(String text);

    public final SourceAnnotation createAnnotation(SourceTypeReference type) {
        // A null argument list is passed; this class does not substitute an empty
        // SourceListExpression.
        return createAnnotation(type, null);
    }

    /** Create a single annotation object without arguments. */
    public final SourceAnnotation createAnnotation(String name) {
        // Same null-argument default as the type-based overload, but the annotation type is given
        // as a name string.
        return createAnnotation(name, null);
    }

    /** Create a single annotation object. */
    public abstract SourceAnnotation createAnnotation(SourceTypeReference type, SourceListExpression arguments);

    /** Create a single annotation object. */
    public abstract SourceAnnotation createAnnotation(String name, SourceListExpression arguments);

    /** Create a no-bounds type parameter.
     * <p>
     * EG:
     * <pre>
     *    &lt;T&gt;
     * </pre>
     */
    public final SourceTypeParameter createTypeParameter(String name) {
        // The cast is required because both a SourceTypeReference overload and a
        // SourceTypeReference[] overload exist, and a bare null would be ambiguous; the bounds
        // array is null.
        return createTypeParameter(name, (SourceTypeReference[])null);
    }

    /** Create a single bound type parameter.
     * <p>
     * EG:
     * <pre>
     *    &lt;T extends Number&gt;
     * </pre>
     */
    public final SourceTypeParameter createTypeParameter(String name, SourceTypeReference singlebound) {
        // The single bound is wrapped in a one-element array. A null bound is wrapped too, giving
        // {null} rather than the null array used by the no-bounds overload.
        return createTypeParameter(name, new SourceTypeReference[]{singlebound});
    }

    /** Create a type parameter that control the use of the generic type.
     * <p>
     * EG:
     * <pre>
     *    &lt;T extends Number &amp; Comparable&gt;
     *    &lt;T,S extends Comparable&gt;
     *    &lt;K extends Comparable&lt;K&gt;&gt;
     * </pre>
     */
    public abstract SourceTypeParameter createTypeParameter(String name, SourceTypeReference[] bounds);

    /** Create a package declaration. */
    public abstract SourcePackage createPackageDeclaration(String text);

    /**
     * Passes a modifier value of 0, so no modifier bits are set on the import.
     */
    public final SourceImport createImportDeclaration(String text) {
        return createImportDeclaration(0, text);
    }

    /**
     * The only import creator through which a nonzero modifier value can be given.
     */
    public abstract SourceImport createImportDeclaration(int modifiers, String text);

    public final SourceClass createClass(ClassKind classKind, String name) {
        // All four optional parts are passed as null: no type parameters, superclass clause,
        // interfaces clause or body.
        return createClass(classKind, name, null, null, null, null);
    }

    /**
     * Every createClass overload in this class ends here, whether ClassKind- or int-based, except
     * createClass(String), which parses text.
     */
    public abstract SourceClass createClass(ClassKind classKind,
                                            String name,
                                            SourceTypeParameter[] parameters,
                                            SourceSuperclassClause extendstype,
                                            SourceInterfacesClause implementstype,
                                            SourceClassBody body);

    public final SourceClass createClass(ClassKind classKind,
                                         String name,
                                         SourceSuperclassClause extendstype,
                                         SourceInterfacesClause implementstype,
                                         SourceClassBody body) {
        // Type parameters are passed as null here, whereas createMethod passes an empty array in
        // the same slot.
        return createClass(classKind, name, null, extendstype, implementstype, body);
    }

    /**
     * Marked for removal; the ClassKind overloads cover the same cases.
     */
    @Deprecated(since = "14.1.2", forRemoval = true)
    public final SourceClass createClass(int type, String name) {
        ClassKind classKind;
        // Maps int codes to ClassKind: 0 CLASS, 1 INTERFACE, 2 ENUM, 3 RECORD, 4 ANNOTATION. For
        // example, createClass(2, "Color") becomes createClass(ClassKind.ENUM, "Color").
        switch (type) {
        case 0:
            classKind = ClassKind.CLASS;
            break;
        case 1:
            classKind = ClassKind.INTERFACE;
            break;
        case 2:
            classKind = ClassKind.ENUM;
            break;
        case 3:
            classKind = ClassKind.RECORD;
            break;
        case 4:
            classKind = ClassKind.ANNOTATION;
            break;
        default:
            // Any code outside 0 to 4, such as 5 or -1, throws before any class is created.
            throw new IllegalArgumentException("invalid TY_* constant " + type);
        }
        // Forwards to the two-argument ClassKind overload, which in turn passes null for all
        // optional parts.
        return createClass(classKind, name);
    }

    @Deprecated(since = "14.1.2", forRemoval = true)
    public final SourceClass createClass(int type,
                                         String name,
                                         SourceSuperclassClause extendstype,
                                         SourceInterfacesClause implementstype,
                                         SourceClassBody body) {
        ClassKind classKind;
        // Same int-to-ClassKind table as the two-argument overload; the three copies of this
        // switch have to be kept in step when a kind is added.
        switch (type) {
        case 0:
            classKind = ClassKind.CLASS;
            break;
        case 1:
            classKind = ClassKind.INTERFACE;
            break;
        case 2:
            classKind = ClassKind.ENUM;
            break;
        case 3:
            classKind = ClassKind.RECORD;
            break;
        case 4:
            classKind = ClassKind.ANNOTATION;
            break;
        default:
            throw new IllegalArgumentException("invalid TY_* constant " + type);
        }
        // Type parameters are null here, as in the five-argument ClassKind overload.
        return createClass(classKind, name, null, extendstype, implementstype, body);
    }

    /**
     * Unlike the other two int-based overloads, this one is not final, so a subclass may override
     * it.
     */
    @Deprecated(since = "14.1.2", forRemoval = true)
    public SourceClass createClass(int type,
                                   String name,
                                   SourceTypeParameter[] parameters,
                                   SourceSuperclassClause extendstype,
                                   SourceInterfacesClause implementstype,
                                   SourceClassBody body) {
        ClassKind classKind;
        // Third copy of the same mapping, throwing the same exception for unknown codes.
        switch (type) {
        case 0:
            classKind = ClassKind.CLASS;
            break;
        case 1:
            classKind = ClassKind.INTERFACE;
            break;
        case 2:
            classKind = ClassKind.ENUM;
            break;
        case 3:
            classKind = ClassKind.RECORD;
            break;
        case 4:
            classKind = ClassKind.ANNOTATION;
            break;
        default:
            throw new IllegalArgumentException("invalid TY_* constant " + type);
        }
        // Passes the type parameters through, making this the only int-based overload that can
        // give a class type parameters.
        return createClass(classKind, name, parameters, extendstype, implementstype, body);
    }

    /**
     * Unlike the creators around it, this returns a boolean rather than an element, and it takes
     * the existing creation expression that the body is added to.
     */
    public abstract boolean addAnonymousClass(SourceNewClassExpression creatorexp, SourceClassBody body);

    /** Create a new constructor for the enclosing class. */
    public final SourceMethod createConstructor(SourceFormalParameterList parameters,
                                                SourceThrowsClause exceptions,
                                                SourceBlock body) {
        // Type parameters are passed as null, while createMethod's equivalent overload supplies
        // SourceTypeParameter.EMPTY_ARRAY, so subclasses receive both forms in that slot.
        return createConstructor(null, parameters, exceptions, body);
    }

    /** Create a new constructor for the enclosing class. */
    public abstract SourceMethod createConstructor(SourceTypeParameter[] typeparameters,
                                             SourceFormalParameterList parameters,
                                             SourceThrowsClause exceptions, SourceBlock body);

    /** Create a new method for the enclosing class. */
    public final SourceMethod createMethod(SourceTypeReference type, String name,
                                           SourceFormalParameterList parameters,
                                           SourceThrowsClause exceptions,
                                           SourceBlock body) {
        // Supplies the shared empty type-parameter array rather than null.
        return createMethod(SourceTypeParameter.EMPTY_ARRAY, type, name, parameters, exceptions, body);
    }

    /** Create a new method for the enclosing class. */
    public abstract SourceMethod createMethod(SourceTypeParameter[] typeparameters,
                                              SourceTypeReference type,
                                              String name,
                                              SourceFormalParameterList parameters,
                                              SourceThrowsClause exceptions,
                                              SourceBlock body);

    /**
     * Create a new enum constant for the enclosing class.
     *
     * @param name enum constant name.
     * @param arguments enum constant arguments or {@code null} if none.
     * @param body enum constant body fully qualified with {@code {  }}, else {@code null}.
     */
    public abstract SourceEnumConstant createEnumConstant(String name, SourceListExpression arguments, SourceClassBody body);

    /** Create instance initializer. */
    public final SourceClassInitializer createInstanceInitializer(SourceBlock body) {
        // The instance and static initializer helpers differ only in the modifier value: 0 here, 8
        // in createStaticInitializer.
        return createClassInitializer(0, body);
    }

    /** Create static initializer. */
    public final SourceClassInitializer createStaticInitializer(SourceBlock body) {
        // Passes 8 as the modifier value; this method and the instance helper are the only callers
        // of createClassInitializer in this class.
        return createClassInitializer(8, body);
    }

    /**
     * Deprecated, yet still the abstract target of both initializer helpers above, so removing it
     * means changing them as well.
     */
    @Deprecated
    public abstract SourceClassInitializer createClassInitializer(int modifiers, SourceBlock body);

    /**
     * Turns a local variable into a field variable; createFieldDeclaration(SourceLocalVariable)
     * relies on it.
     */
    public abstract SourceFieldVariable createFieldVariable(SourceLocalVariable variable);

    /** Create a field declaration from a local variable. */
    public final SourceFieldDeclaration createFieldDeclaration(SourceLocalVariable variable) {
        // Two steps: the local variable is first converted to a field variable, which is then
        // wrapped in a single-variable declaration.
        SourceFieldVariable field = createFieldVariable(variable);
        return createFieldDeclaration(field);
    }

    /** Create a field declaration from a field variable. */
    public abstract SourceFieldDeclaration createFieldDeclaration(SourceFieldVariable variables);

    /** Create a field declaration from a field variable array. */
    public abstract SourceFieldDeclaration createFieldDeclaration(SourceFieldVariable[] variables);

    /** Create a field declaration from a local variable declaration. */
    public abstract SourceFieldDeclaration createFieldDeclaration(SourceLocalVariableDeclaration variables);

    /**
     * Takes one superclass reference, unlike createInterfacesClause, which takes an array.
     */
    public abstract SourceSuperclassClause createSuperclassClause(SourceTypeReference superclass);

    public final SourceInterfacesClause createInterfacesClause(SourceTypeReference face) {
        // A lone interface is wrapped in a one-element array with no null check, so null yields
        // {null}.
        return createInterfacesClause(new SourceTypeReference[] { face });
    }

    public abstract SourceInterfacesClause createInterfacesClause(SourceTypeReference[] elements);

    public final SourceClassBody createClassBody() {
        // An empty body uses the shared SourceMember.EMPTY_ARRAY rather than null.
        return createClassBody(SourceMember.EMPTY_ARRAY);
    }

    public final SourceClassBody createClassBody(SourceMember element) {
        // The single member is wrapped in a one-element array with no null check.
        return createClassBody(new SourceMember[] { element });
    }

    public abstract SourceClassBody createClassBody(SourceMember[] elements);

    /**
     * Every SourceLocalVariable-based createFormalParameterList overload converts its variables
     * through this method.
     */
    public abstract SourceFormalParameter createFormalParameter(SourceLocalVariable variable);

    public abstract SourceFormalParameter createFormalParameter(SourceTypeReference type,
                                                                String name);

    public SourceCatchParameter createCatchParameter(String type, String name) {
      // The type string is parsed through createType(String) and so reaches createTypeFromText.
      // This method is not final, so a subclass may replace it.
      return createCatchParameter(createType(type), name);
    }

    public abstract SourceCatchParameter createCatchParameter(SourceTypeReference type, String name);

    /**
     * Takes a list of types sharing one parameter name, unlike the single-type overload above.
     */
    public abstract SourceCatchParameter createCatchParameter(java.util.List<SourceTypeReference> types,
                                                              String name);

    /** Create empty method parameter list. */
    public final SourceFormalParameterList createFormalParameterList() {
        // The empty list uses SourceFormalParameter.EMPTY_ARRAY; the null case of the
        // variable-array overload ends up here too.
        return createFormalParameterList(SourceFormalParameter.EMPTY_ARRAY);
    }

    /** Create single parameter method parameter list. */
    public final SourceFormalParameterList createFormalParameterList(SourceLocalVariable variable) {
        // Converts the variable with createFormalParameter, then wraps the result as a
        // single-parameter list.
        return createFormalParameterList(createFormalParameter(variable));
    }

    public final SourceFormalParameterList createFormalParameterList(SourceLocalVariable[] variables) {
        // A null array is treated as no parameters and gives the same empty list as
        // createFormalParameterList().
        if (variables == null)
            return createFormalParameterList();
        // Variables are converted in order, so params[i] comes from variables[i]; two variables
        // give two formal parameters, and a zero-length array gives an empty params array.
        int count = variables.length;
        SourceFormalParameter[] params = new SourceFormalParameter[count];
        for (int i = 0; i < count; i++)
            params[i] = createFormalParameter(variables[i]);
        return createFormalParameterList(params);
    }

    /** Create single parameter method parameter list. */
    public final SourceFormalParameterList createFormalParameterList(SourceFormalParameter parameter) {
        // No null check: a null parameter becomes a one-element array holding null.
        return createFormalParameterList(new SourceFormalParameter[] { parameter });
    }

    public abstract SourceFormalParameterList createFormalParameterList(SourceFormalParameter[] parameters);

    public final SourceThrowsClause createThrowsClause(SourceTypeReference exception) {
        // The single exception type is wrapped in a one-element array.
        return createThrowsClause(new SourceTypeReference[] { exception });
    }

    public abstract SourceThrowsClause createThrowsClause(SourceTypeReference[] types);

    public final SourceFieldVariable createFieldVariable(SourceTypeReference type, String name) {
        // These overloads form a chain of defaults: modifiers 0, then a null initializer, then a
        // dimension count of 0. Each step adds one default until the five-argument abstract method
        // is reached.
        return createFieldVariable(0, type, name);
    }

    public final SourceFieldVariable createFieldVariable(int modifiers, SourceTypeReference type, String name) {
        // Adds the null initializer default.
        return createFieldVariable(modifiers, type, name, null);
    }

    public final SourceFieldVariable createFieldVariable(SourceTypeReference type, String name, SourceExpression initializer) {
        // Adds the zero modifier default while keeping the initializer.
        return createFieldVariable(0, type, name, initializer);
    }

    public final SourceFieldVariable createFieldVariable(int modifiers, SourceTypeReference type,
                                                  String name, SourceExpression initializer) {
        // The dimension count is fixed at 0 here; only the abstract five-argument method accepts a
        // nonzero count.
        return createFieldVariable(modifiers, type, name, 0, initializer);
    }

    public abstract SourceFieldVariable createFieldVariable(int modifiers,
                                                            SourceTypeReference type,
                                                            String name,
                                                            int dimcount,
                                                            SourceExpression initializer);

    /** Create a field declaration from a field variable type and name. */
    public final SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type,
                                                               String name) {
        // Each of these four overloads builds one field variable and wraps it through the
        // single-variable createFieldDeclaration; a declaration with several variables needs the
        // array overload.
        SourceFieldVariable field = createFieldVariable(type, name);
        return createFieldDeclaration(field);
    }

    /** Create a field declaration from a field variable type, modifiers, and name. */
    public final SourceFieldDeclaration createFieldDeclaration(int modifiers, SourceTypeReference type,
                                                               String name) {
        // The modifiers are applied to the field variable, not passed to the declaration
        // separately.
        SourceFieldVariable field = createFieldVariable(modifiers, type, name);
        return createFieldDeclaration(field);
    }

    /** Create a field declaration from a field type, name and initializer. */
    public final SourceFieldDeclaration createFieldDeclaration(SourceTypeReference type,
                                                               String name, SourceExpression initializer) {
        // Same pattern, with the initializer carried on the variable.
        SourceFieldVariable field = createFieldVariable(type, name, initializer);
        return createFieldDeclaration(field);
    }

    /** Create a field declaration from a field type, modifiers, name and initializer. */
    public final SourceFieldDeclaration createFieldDeclaration(int modifiers, SourceTypeReference type,
                                                               String name, SourceExpression initializer) {
        // Same pattern, with both modifiers and initializer carried on the variable.
        SourceFieldVariable field = createFieldVariable(modifiers, type, name, initializer);
        return createFieldDeclaration(field);
    }

    public final SourceLocalVariable createLocalVariable(SourceTypeReference type, String name) {
        // The local variable overloads call the abstract method directly with the defaults
        // modifiers 0, dimension count 0 and initializer null, rather than chaining through each
        // other as the field variable overloads do.
        return createLocalVariable(0, type, name, 0, null);
    }

    public final SourceLocalVariable createLocalVariable(int modifiers, SourceTypeReference type, String name) {
        // Only the modifiers differ from the default case.
        return createLocalVariable(modifiers, type, name, 0, null);
    }

    public final SourceLocalVariable createLocalVariable(SourceTypeReference type, String name, SourceExpression initializer) {
        // Only the initializer differs from the default case.
        return createLocalVariable(0, type, name, 0, initializer);
    }

    public final SourceLocalVariable createLocalVariable(int modifiers, SourceTypeReference type, String name, SourceExpression initializer) {
        // Modifiers and initializer are given; the dimension count stays at 0.
        return createLocalVariable(modifiers, type, name, 0, initializer);
    }

    public abstract SourceLocalVariable createLocalVariable(int modifiers, SourceTypeReference type, String name,
                                                     int dimcount, SourceExpression initializer);

    /** Create a local variable declaration from a variable type and name. */
    public final SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type,
                                                               String name) {
        // Builds one local variable and wraps it through the single-variable
        // createLocalVariableDeclaration.
        SourceLocalVariable field = createLocalVariable(type, name);
        return createLocalVariableDeclaration(field);
    }

    /** Create a local variable declaration from a variable type, modifiers, and name. */
    public final SourceLocalVariableDeclaration createLocalVariableDeclaration(int modifiers,
                                                                               SourceTypeReference type,
                                                                               String name) {
        // Same pattern, with the modifiers carried on the variable.
        SourceLocalVariable field = createLocalVariable(modifiers, type, name);
        return createLocalVariableDeclaration(field);
    }

    /** Create a local variable declaration from a variable type, name and initializer. */
    public final SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceTypeReference type,
                                                                               String name,
                                                                   SourceExpression initializer) {
        // Same pattern, with the initializer carried on the variable.
        SourceLocalVariable field = createLocalVariable(type, name, initializer);
        return createLocalVariableDeclaration(field);
    }

    /** Create a local variable declaration from a variable type, modifiers, name and initializer. */
    public final SourceLocalVariableDeclaration createLocalVariableDeclaration(int modifiers,
                                                                               SourceTypeReference type,
                                                                               String name,
                                                                   SourceExpression initializer) {
        // Same pattern, with both modifiers and initializer carried on the variable.
        SourceLocalVariable field = createLocalVariable(modifiers, type, name, initializer);
        return createLocalVariableDeclaration(field);
    }

    public abstract SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceLocalVariable variables);

    /**
     * The array form is the only local declaration creator here that can hold several variables.
     */
    public abstract SourceLocalVariableDeclaration createLocalVariableDeclaration(SourceLocalVariable[] variables);

    /**
     * The module name is a plain string; its directives come only through the body built by
     * createModuleBody.
     */
    public abstract SourceModule createModule(String name, SourceModuleBody body);

    /**
     * Directives arrive as five separate lists, one per directive kind, so their relative order
     * across kinds is not expressed by these arguments.
     */
    public abstract SourceModuleBody createModuleBody(List<SourceModuleRequires> requires,
                                                      List<SourceModuleExports> exports,
                                                      List<SourceModuleOpens> opens,
                                                      List<SourceModuleUses> uses,
                                                      List<SourceModuleProvides> provides);

    public abstract SourceModuleRequires createModuleRequires(String name);

    /**
     * The qualifying exports-to part is a separate element built by createModuleExportsTo from a
     * list of module names.
     */
    public abstract SourceModuleExports createModuleExports(String name, SourceModuleExportsTo exportsTo);

    public abstract SourceModuleExportsTo createModuleExportsTo(List<String> names);

    /**
     * Same shape as exports: the opens-to part is built separately by createModuleOpensTo.
     */
    public abstract SourceModuleOpens createModuleOpens(String name, SourceModuleOpensTo opensTo);

    public abstract SourceModuleOpensTo createModuleOpensTo(List<String> names);

    public abstract SourceModuleUses createModuleUses(String name);

    /**
     * The implementation names come through a separate element built by createModuleProvidesWith.
     */
    public abstract SourceModuleProvides createModuleProvides(String name, SourceModuleProvidesWith providesWith);

    public abstract SourceModuleProvidesWith createModuleProvidesWith(List<String> implNames);

    public final SourceBlock createBlock() {
        // Passes SourceElement.EMPTY_ARRAY rather than null for the elements.
        return createBlock(SourceElement.EMPTY_ARRAY);
    }

    /**
     * Create a block instance.
     * @param elements elements of block statement, or empty array.
     * @return new element.
     * @see #createBlockFromText(String)
     */
    public abstract SourceBlock createBlock(SourceElement[] elements);

    /**
     * Takes a type and a binding name; createInstanceof with a binding name is the related infix
     * form.
     */
    public abstract SourceBindingPattern createBindingPattern(SourceTypeReference type, String name);
    
    /**
     * The shorter of two record creators: it takes only a name and components, while the other
     * also takes type parameters and an interfaces clause.
     */
    public abstract SourceClass createRecord(String type, SourceRecordComponent[] recordComponents);

    public abstract SourceClass createRecord(String name, SourceTypeParameter[] typeParameters,
                                             SourceInterfacesClause interfaces, SourceRecordComponent[] recordComponents);
    
    /**
     * Varargs, so the components may be passed individually or as an array.
     */
    public abstract SourceRecordHeader createRecordHeader(SourceRecordComponent... components);

    public abstract SourceRecordComponent createRecordComponent(SourceTypeReference type, String name);

    /**
     * The second expression is the message part of the assert.
     */
    public abstract SourceAssertStatement createAssertStatement(SourceExpression booleanExpression,
                                                                SourceExpression messageExpression);

    /**
     * Wraps a block as a statement. The catch, finally, try, switch statement and synchronized
     * creators all take this wrapped form, while createSwitchExpression takes a bare SourceBlock.
     */
    public abstract SourceBlockStatement createBlockStatement(SourceBlock block);

    /**
     * The label is a plain string; createContinueStatement takes the same form.
     */
    public abstract SourceBreakStatement createBreakStatement(String label);

    /** @deprecated use {@link #createCatchClause(SourceCatchParameter, SourceBlockStatement)} */
    @Deprecated
    public final SourceCatchClause createCatchClause(SourceLocalVariable parameter, SourceBlockStatement body) {
        // The variable is converted into a one-parameter formal list, then passed to the
        // formal-list catch overload, which is itself deprecated.
        SourceFormalParameterList parameters = createFormalParameterList(new SourceLocalVariable[]{parameter});
        return createCatchClause(parameters, body);
    }

    /** @deprecated use {@link #createCatchClause(SourceCatchParameter, SourceBlockStatement)} */
    @Deprecated
    public abstract SourceCatchClause createCatchClause(SourceFormalParameterList parameter, SourceBlockStatement body);

    /**
     * The catch form that the deprecation notes above point to.
     */
    public abstract SourceCatchClause createCatchClause(SourceCatchParameter parameter, SourceBlockStatement body);

    public abstract SourceContinueStatement createContinueStatement(String label);

    public abstract SourceDoStatement createDoStatement(SourceExpression condition, SourceStatement body);

    /**
     * createIfElseStatement relies on this to wrap a bare else statement.
     */
    public abstract SourceElseClause createElseClause(SourceStatement body);

    public abstract SourceEmptyStatement createEmptyStatement();

    public abstract SourceExpressionStatement createExpressionStatement(SourceExpression root);

    public abstract SourceFinallyClause createFinallyClause(SourceBlockStatement body);

    /**
     * Create a for loop statement.
     *
     * @see #createForEnhancedStatement(SourceLocalVariable, SourceExpression, SourceStatement)
     */
    public final SourceForStatement createForStatement(SourceExpression initializer, SourceExpression condition, SourceExpression updater, SourceStatement body) {
        // Single initializer and updater expressions are wrapped through
        // createExpressionList(SourceExpression), so a null one becomes a null list rather than an
        // empty one. For example, for (; i < n; i++) passes a null initializer, and the abstract
        // overload receives a null list.
        SourceListExpression initializerList = createExpressionList(initializer);
        SourceListExpression updaterList = createExpressionList(updater);
        return createForStatement(initializerList, condition, updaterList, body);
    }

    /**
     * Create a for loop statement.
     *
     * @see #createForEnhancedStatement(SourceLocalVariable, SourceExpression, SourceStatement)
     */
    public abstract SourceForStatement createForStatement(SourceListExpression initializer,
                                                          SourceExpression condition,
                                                          SourceListExpression updater,
                                                          SourceStatement body);

    /**
     * Create a for loop statement.
     *
     * @see #createForEnhancedStatement(SourceLocalVariable, SourceExpression, SourceStatement)
     */
    public final SourceForStatement createForVariableStatement(SourceLocalVariable parameter, SourceExpression condition, SourceExpression updater, SourceStatement body) {
        // The variable becomes a one-variable declaration, and a null updater becomes a null list,
        // as in createForStatement.
        SourceLocalVariableDeclaration parameterList = createLocalVariableDeclaration(parameter);
        SourceListExpression updaterList = createExpressionList(updater);
        return createForVariableStatement(parameterList, condition, updaterList, body);
    }

    /**
     * Create a for loop statement.
     *
     * @see #createForEnhancedStatement(SourceLocalVariable, SourceExpression, SourceStatement)
     */
    public abstract SourceForStatement createForVariableStatement(SourceLocalVariableDeclaration parameters,
                                                                  SourceExpression condition,
                                                                  SourceListExpression updater,
                                                                  SourceStatement body);

    /**
     * Create an enhanced for loop statement.
     *
     * @see #createForStatement(SourceExpression, SourceExpression, SourceExpression, SourceStatement)
     */
    public final SourceForStatement createForEnhancedStatement(String type, String name, String collname, SourceStatement body) {
        // All three strings are parsed: the type through createType(String) and the collection
        // through createExpression(String). For example, ("String", "s", "names", body) builds a
        // loop with a String variable s over names.
        SourceTypeReference itype = createType(type);
        SourceLocalVariable parameter = createLocalVariable(itype, name);
        SourceExpression coll = createExpression(collname);
        return createForEnhancedStatement(parameter, coll, body);
    }

    /**
     * Create an enhanced for loop statement.
     *
     * @see #createForStatement(SourceExpression, SourceExpression, SourceExpression, SourceStatement)
     */
    public final SourceForStatement createForEnhancedStatement(SourceLocalVariable parameter, SourceExpression expression, SourceStatement body) {
        // The single loop variable is wrapped in a one-variable declaration before the abstract
        // overload is called.
        SourceLocalVariableDeclaration parameters = createLocalVariableDeclaration(parameter);
        return createForEnhancedStatement(parameters, expression, body);
    }

    /**
     * Create an enhanced for loop statement.
     *
     * @see #createForStatement(SourceExpression, SourceExpression, SourceExpression, SourceStatement)
     */
    public abstract SourceForStatement createForEnhancedStatement(SourceLocalVariableDeclaration parameters, SourceExpression expression, SourceStatement body);

    public abstract SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement body);

    /**
     * The two-argument form has no else clause; this form takes an already built SourceElseClause.
     */
    public abstract SourceIfStatement createIfStatement(SourceExpression condition, SourceStatement ifclause, SourceElseClause elseclause);

    public final SourceIfStatement createIfElseStatement(SourceExpression condition, SourceStatement ifclause, SourceStatement elseclause) {
        // The else statement is wrapped in an else clause first, with no null check, so a null
        // statement is still passed to createElseClause.
        return createIfStatement(condition, ifclause, createElseClause(elseclause));
    }

    /**
     * Takes an array of types like createInterfacesClause, but without a single-type convenience
     * overload.
     */
    public abstract SourcePermitsClause createSourcePermitsClause(SourceTypeReference[] elements);

    public abstract SourceReturnStatement createReturnStatement(SourceExpression expression);

    /**
     * Create a switch statement with nothing in it.
     */
    public abstract SourceSwitchStatement createSwitchStatement(SourceExpression expression);

    /**
     * The statement form takes a SourceBlockStatement body, while createSwitchExpression takes a
     * plain SourceBlock.
     */
    public abstract SourceSwitchStatement createSwitchStatement(SourceExpression expression, SourceBlockStatement body);

    public abstract SourceSwitchExpression createSwitchExpression(SourceExpression expression);

    public abstract SourceSwitchExpression createSwitchExpression(SourceExpression expression, SourceBlock body);

    /**
     * Varargs labels let several case expressions share one label; the default label has its own
     * creator below.
     */
    public abstract SourceSwitchLabel createSwitchCaseLabel(SourceExpression...  labels);

    public abstract SourceSwitchLabel createSwitchDefaultLabel();

    public abstract SourceSynchStatement createSynchronizedStatement(SourceExpression expression, SourceBlockStatement body);

    /** Create a throw statement. */
    public abstract SourceThrowStatement createThrowStatement(SourceExpression expression);

    /**
     * General try form taking prebuilt clauses; the try/catch helpers below build the catch part
     * from a parameter and a block instead.
     */
    public abstract SourceTryStatement createTryStatement(SourceBlockStatement tryblock, SourceCatchClause[] catchClauses, SourceFinallyClause finallyClause);

    /** @deprecated use {@link #createTryCatchStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement)} */
    @Deprecated
    public final SourceTryStatement createTryCatchStatement(SourceBlockStatement tryBlock, SourceLocalVariable exception, SourceBlockStatement catchBlock) {
        // Deprecated chain: the exception variable becomes a one-parameter formal list, then the
        // formal-list overload, also deprecated, is called.
        SourceFormalParameterList parameters = createFormalParameterList(exception);
        return createTryCatchStatement(tryBlock, parameters, catchBlock);
    }

    /** @deprecated use {@link #createTryCatchStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement)} */
    @Deprecated
    public final SourceTryStatement createTryCatchStatement(SourceBlockStatement tryBlock, SourceFormalParameter exception, SourceBlockStatement catchBlock) {
        // Same as the local-variable overload but without the conversion: the given formal
        // parameter is wrapped directly.
        SourceFormalParameterList parameters = createFormalParameterList(exception);
        return createTryCatchStatement(tryBlock, parameters, catchBlock);
    }

    /** @deprecated use {@link #createTryCatchStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement)} */
    @Deprecated
    public abstract SourceTryStatement createTryCatchStatement(SourceBlockStatement tryBlock, SourceFormalParameterList parameters, SourceBlockStatement catchBlock);

    /**
     * The try/catch form that the deprecation notes above point to.
     */
    public abstract SourceTryStatement createTryCatchStatement(SourceBlockStatement tryBlock, SourceCatchParameter parameter, SourceBlockStatement catchBlock);

    /** @deprecated use {@link #createTryCatchFinallyStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement, SourceBlockStatement)} */
    @Deprecated
    public final SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement tryBlock, SourceLocalVariable exception, SourceBlockStatement catchBlock, SourceBlockStatement finallyBlock) {
        // Same conversion as the try/catch helper, with the finally block passed along.
        SourceFormalParameterList parameters = createFormalParameterList(exception);
        return createTryCatchFinallyStatement(tryBlock, parameters, catchBlock, finallyBlock);
    }

    /** @deprecated use {@link #createTryCatchFinallyStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement, SourceBlockStatement)} */
    @Deprecated
    public final SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement tryBlock, SourceFormalParameter exception, SourceBlockStatement catchBlock, SourceBlockStatement finallyBlock) {
        // Same as the local-variable overload, but wraps the given formal parameter directly.
        SourceFormalParameterList parameters = createFormalParameterList(exception);
        return createTryCatchFinallyStatement(tryBlock, parameters, catchBlock, finallyBlock);
    }

    /** @deprecated use {@link #createTryCatchFinallyStatement(SourceBlockStatement, SourceCatchParameter, SourceBlockStatement, SourceBlockStatement)} */
    @Deprecated
    public abstract SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement tryBlock, SourceFormalParameterList parameters, SourceBlockStatement catchBlock, SourceBlockStatement finallyBlock);

    /**
     * The try/catch/finally form that the deprecation notes above point to.
     */
    public abstract SourceTryStatement createTryCatchFinallyStatement(SourceBlockStatement tryBlock, SourceCatchParameter parameter, SourceBlockStatement catchBlock, SourceBlockStatement finallyBlock);

    public abstract SourceTryStatement createTryFinallyStatement(SourceBlockStatement tryblock, SourceBlockStatement body);

    /**
     * Create a resource declaration list.
     *
     * @param resources the list of resource declarations.
     * @deprecated use {@link #createTryResourcesList(SourceTryResourcesElement[])}
     */
    @Deprecated
    public abstract SourceTryResourcesList createTryResourcesList(SourceLocalVariableDeclaration[] resources);

    /**
     * Create a resource declaration list.
     *
     * @param resources the list of resource declarations (local
     *        variables, qualified names or field access expressions).
     */
    public abstract SourceTryResourcesList createTryResourcesList(SourceTryResourcesElement[] resources);

    /** Create a while loop statement. */
    public abstract SourceWhileStatement createWhileStatement(SourceExpression condition, SourceStatement body);

    public abstract SourceStatementLabel createStatementLabel(String name);

    /** Create an annotation expression. */
    public abstract SourceAnnotationExpression createAnnotationExpression(SourceAnnotation annotation);

    public final SourceListExpression createArgumentList() {
        // Argument lists are plain expression lists; the three createArgumentList overloads
        // forward to the matching createExpressionList overloads.
        return createExpressionList();
    }

    public final SourceListExpression createArgumentList(SourceExpression argument) {
        // A null argument becomes a null list, following createExpressionList(SourceExpression).
        return createExpressionList(argument);
    }

    public final SourceListExpression createArgumentList(SourceExpression[] arguments) {
        // The array is passed on as given.
        return createExpressionList(arguments);
    }

    /** Create an array [] expression. */
    public abstract SourceArrayAccessExpression createArrayAccess(SourceExpression array, SourceListExpression index);

    /** Create an array constant. */
    public abstract SourceListExpression createArrayConstant(SourceExpression[] elements);

    /** Create an assignment expression. */
    public SourceAssignmentExpression createAssignment(int assigncode, String lhs, String rhs) {
        // Both sides are parsed through createExpression(String). For example, (code, "x", "y +
        // 1") yields an assignment whose left side is parsed from x and right side from y + 1.
        // This method is not final.
        return createAssignment(assigncode, createExpression(lhs), createExpression(rhs));
    }

    /** Create an assignment expression. */
    public abstract SourceAssignmentExpression createAssignment(int assigncode, SourceExpression lhs, SourceExpression rhs);

    /** Create a class creator expression.
     *  @deprecated use {@link #createNewClassExpression(SourceExpression, SourceTypeReference, SourceListExpression, SourceClassBody)} */
    @Deprecated
    public final SourceNewClassExpression createClassCreator(SourceExpression owningexpr, SourceTypeReference type,
                                                          SourceListExpression parameters, SourceClassBody body) {
        // Deprecated alias that forwards all four arguments unchanged to createNewClassExpression.
        return createNewClassExpression(owningexpr, type, parameters, body);
    }

    /** Create a dot expression. */
    public abstract SourceDotExpression createDotReference(SourceExpression owner, String name);

    /** Create an empty expression list.
     */
    public final SourceListExpression createExpressionList() {
        // The empty list uses SourceExpression.EMPTY_ARRAY, so it differs from passing a null
        // expression to the singleton overload.
        return createExpressionList(SourceExpression.EMPTY_ARRAY);
    }

    /** Create singleton expression list.
     */
    public final SourceListExpression createExpressionList(SourceExpression expression) {
        // A null expression yields a null array, not an empty one; createForStatement and
        // createArgumentList(SourceExpression) inherit this behaviour.
        return createExpressionList(expression != null ? new SourceExpression[] { expression } : null);
    }

    /** Create a multi-element expression list.
     */
    public abstract SourceListExpression createExpressionList(SourceExpression[] expressions);

    /** Create an infix expression. */
    public abstract SourceInfixExpression createInfixExpression(int operatorcode, SourceExpression lhs, SourceExpression rhs);

    /** Create a multi-expression expression. */
    public abstract SourceInfixExpression createInfixExpression(int operatorcode, SourceExpression... expressions);

    /** Create an instanceof expression. */
    public final SourceInfixExpression createInstanceof(SourceExpression lhs, SourceTypeReference type) {
        // Operator code 23 is fixed here, and the type is first turned into a type expression so
        // that both operands are expressions. This is the only instanceof creator without a
        // binding name.
        return createInfixExpression(23, lhs, createTypeExpression(type));
    }

    /** Create an instanceof expression including binding pattern. */
    public abstract SourceInfixExpression createInstanceof(SourceExpression lhs, SourceTypeReference type, String bindingName);

    /** Create a method call expression. */
    public final SourceMethodCallExpression createMethodCall(SourceExpression target, String name, SourceListExpression arguments) {
        // Passes null type arguments, so the call carries no explicit type arguments.
        return createMethodCall(target, null, name, arguments);
    }

    /** Create a method call expression. */
    public abstract SourceMethodCallExpression createMethodCall(SourceExpression target, SourceTypeArgument[] targs, String name, SourceListExpression arguments);

    /** Create a new array expression. */
    public final SourceNewArrayExpression createNewInitializedArrayExpression(SourceTypeReference type, SourceListExpression arrayconst) {
        // The two new-array helpers share one abstract implementation and differ only in the node
        // kind they pass: 5 here, 26 in the uninitialized form.
        return createNewArrayExpressionImpl(type, arrayconst, 5);
    }

    /** Create a new array expression. */
    public final SourceNewArrayExpression createNewUninitializedArrayExpression(SourceTypeReference type, SourceListExpression args) {
        // Same implementation as the initialized form, with node kind 26 and the list given as
        // arguments.
        return createNewArrayExpressionImpl(type, args, 26);
    }

    /** Create a new array expression. */
    protected abstract SourceNewArrayExpression createNewArrayExpressionImpl(SourceTypeReference type, SourceListExpression arguments, int nodeKind);

    /** Create a new class creator expression. */
    public abstract SourceNewClassExpression createNewClassExpression(SourceExpression owningexpr, SourceTypeReference type,
                                                                    SourceListExpression parameters, SourceClassBody body);

    /** Create a ternary 'question' expression. */
    public abstract SourceQuestionExpression createQuestionExpression(SourceExpression test, SourceExpression trueexpr, SourceExpression falseexpr);

    /** Create a simple name expression. */
    public abstract SourceSimpleNameExpression createSimpleNameExpression(String name);

    /** Create a type expression. */
    public final SourceTypeExpression createTypeExpression(String type) {
        // The type string is parsed through createType(String) before being wrapped.
        return createTypeExpression(createType(type));
    }

    /** Create a type expression. */
    public abstract SourceTypeExpression createTypeExpression(SourceTypeReference type);

    /** Create an interface intersection type expression. */
    public abstract SourceIntersectionTypeExpression createIntersectionTypeExpression(SourceTypeReference[] types);

    /** Create an explicit type cast expression. */
    public abstract SourceTypecastExpression createTypecast(SourceTypeReference modifiertype, SourceExpression expression);

    /** Create an explicit type cast expression. */
    public abstract SourceTypecastExpression createTypecast(SourceTypeReference[] modifiertypes, SourceExpression expression);

    /** Create an explicit unary expression. */
    public abstract SourceUnaryExpression createUnaryExpression(int opcode, SourceExpression expression);

    /** Create a wrapper expression. */
    public abstract SourceWrapperExpression createWrapperExpression(SourceExpression expression);

    /**
     * Explicit type arguments may be given for the referenced method, as in createMethodCall's
     * four-argument form.
     */
    public abstract SourceMethodReferenceExpression createMethodReferenceExpression(SourceExpression target,
                                                                                    SourceTypeArgument[] targs, String name);

    /**
     * Each lambda parameter has modifiers, a type and a name.
     */
    public abstract SourceLambdaParameter createLambdaParameter(int modifiers, SourceTypeReference type, String name);

    public abstract SourceLambdaExpression createLambdaExpression(SourceLambdaParameter[] parameters,
                                                                  SourceElement body);

    /**
     * Takes parameter names as strings plus a boolean, instead of built SourceLambdaParameter
     * elements.
     */
    public abstract SourceLambdaExpression createLambdaExpression(String[] parameters, boolean typed, SourceElement body);

    /** Create a literal expression. */
    public abstract SourceLiteralExpression createLiteralExpression(Object value);

    /** Create a text block literal expression.
     *
     * @param value the text block value.
     */
    public abstract SourceLiteralExpression createTextBlockLiteralExpression(String value);

    /** Create a static class reference expression. */
    public abstract SourceExpression createClassLiteralExpression(String type);

    /** Create a Javadoc text fragment. */
    public abstract SourceDocTextFragment createDocTextFragment(String text);

    /** Create a Javadoc tag name. */
    public abstract SourceDocTagName createDocTagName(short tagnum);

    /** Create a Javadoc tag name. */
    public abstract SourceDocTagName createDocTagName(String tagname);

    /** Create an empty Javadoc comment. */
    public final SourceDocComment createDocComment() {
        // The cast selects the SourceDocDescription overload over createDocComment(String); the
        // resulting comment has a null description and null tags.
        return createDocComment((SourceDocDescription) null);
    }

    /** Create a Javadoc comment with description. */
    public final SourceDocComment createDocComment(SourceDocDescription description) {
        // The cast to the array type avoids ambiguity with the single-tag overload; the tags are
        // passed on as null.
        return createDocComment(description, (SourceDocBlockTag[]) null);
    }

    /** Create a Javadoc comment with singleton tag. */
    public final SourceDocComment createDocComment(SourceDocDescription description, SourceDocBlockTag tag) {
        // A null tag is mapped to a null array rather than {null}, unlike createDocBlockTag's
        // single reference, which is always wrapped.
        final SourceDocBlockTag[] tags = tag == null ? null : new SourceDocBlockTag[]{tag};
        return createDocComment(description, tags);
    }

    /** Create a Javadoc comment. */
    public abstract SourceDocComment createDocComment(SourceDocDescription description, SourceDocBlockTag[] blocktags);

    /**
     * Create an empty Javadoc description.
     */
    public final SourceDocDescription createDocDescription() {
        // The cast selects the array overload over the single-fragment one.
        return createDocDescription((SourceDocTextFragment[]) null);
    }

    /**
     * Create a Javadoc description with a single text fragment.
     */
    public final SourceDocDescription createDocDescription(SourceDocTextFragment line) {
        // Same null rule as the single-tag createDocComment: null gives a null array, otherwise a
        // one-element array.
        final SourceDocTextFragment[] fragments = line == null ? null : new SourceDocTextFragment[]{line};
        return createDocDescription(fragments);
    }

    /**
     * Create a Javadoc description element.
     */
    public abstract SourceDocDescription createDocDescription(SourceDocTextFragment[] fragments);

    /**
     * Create a Javadoc class reference element.
     */
    public final SourceDocReference createDocClassReference(String type) {
        // Class, member and method references all forward to createDocReference and leave unused
        // parts null: both name and params here, only params for member references.
        return createDocReference(type, null, null);
    }

    /**
     * Create a Javadoc member reference element.
     */
    public final SourceDocReference createDocMemberReference(String type, String name) {
        return createDocReference(type, name, null);
    }

    /**
     * Create a Javadoc method reference element.
     */
    public final SourceDocReference createDocMethodReference(String type, String name, String[] params) {
        // The params array is passed through as given.
        return createDocReference(type, name, params);
    }

    /**
     * Create a Javadoc parameter reference element.
     */
    public abstract SourceDocReference createDocParameterReference(String text);

    /**
     * Create a Javadoc reference elements.
     *
     * @return java doc reference elements.
     */
    public abstract SourceDocReference createDocReference(String type, String name, String[] params);

    /**
     * Create an empty Javadoc block tag.
     */
    public final SourceDocBlockTag createDocBlockTag(SourceDocTagName tagname) {
        // Block tags without references use SourceDocReference.EMPTY_ARRAY, while a missing
        // description is passed as null.
        return createDocBlockTag(tagname, SourceDocReference.EMPTY_ARRAY, null);
    }

    /**
     * Create a Javadoc block tag with a description.
     */
    public final SourceDocBlockTag createDocBlockTag(SourceDocTagName tagname, SourceDocDescription description) {
        // Same empty reference array, with the description given.
        return createDocBlockTag(tagname, SourceDocReference.EMPTY_ARRAY, description);
    }

    /**
     * Create a singleton type reference Javadoc block tag.
     */
    public final SourceDocBlockTag createDocBlockTag(SourceDocTagName tagname, SourceDocReference type, SourceDocDescription description) {
        // The reference is wrapped without a null check, so the array always has one element.
        final SourceDocReference[] types = new SourceDocReference[]{type};
        return createDocBlockTag(tagname, types, description);
    }

    /**
     * Create a Javadoc block tag.
     */
    public abstract SourceDocBlockTag createDocBlockTag(SourceDocTagName tagname, SourceDocReference[] types, SourceDocDescription description);

    /**
     * Create an empty Javadoc inline tag.
     */
    public final SourceDocInlineTag createDocInlineTag(SourceDocTagName tagname) {
        // The inline tag helpers mirror the block tag ones: an empty reference array, and a null
        // description when none is given.
        return createDocInlineTag(tagname, SourceDocReference.EMPTY_ARRAY, null);
    }

    /**
     * Create a Javadoc inline tag with a description.
     */
    public final SourceDocInlineTag createDocInlineTag(SourceDocTagName tagname, SourceDocDescription description) {
        // Same empty reference array, with the description given.
        return createDocInlineTag(tagname, SourceDocReference.EMPTY_ARRAY, description);
    }

    /**
     * Create a singleton type reference Javadoc inline tag.
     */
    public final SourceDocInlineTag createDocInlineTag(SourceDocTagName tagname, SourceDocReference reference, SourceDocDescription description) {
        // Wrapped without a null check, as in the single-reference block tag helper.
        final SourceDocReference[] references = new SourceDocReference[]{reference};
        return createDocInlineTag(tagname, references, description);
    }

    /**
     * Create a Javadoc inline tag.
     */
    public abstract SourceDocInlineTag createDocInlineTag(SourceDocTagName tagname, SourceDocReference[] references, SourceDocDescription description);
}
