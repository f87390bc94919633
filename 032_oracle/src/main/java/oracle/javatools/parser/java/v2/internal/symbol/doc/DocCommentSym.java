package oracle.javatools.parser.java.v2.internal.symbol.doc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.model.doc.SourceDocBlockTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.model.doc.SourceDocTag;

/**
 * DocCommentSym represents a doc comment /** * / in Java source.
 */
public class DocCommentSym extends DocSym implements SourceDocComment
{
    public DocCommentSym()
    {
        // A doc comment is its own owner. DocSym's offset methods test docOwning == this to use
        // absolute offsets, and setOwningRecursive passes this owner down to every child.
        docOwning = this;
    }

    /**
     * Determines whether this comment has a @hidden block tag.
     * Returns true if so, false otherwise.
     */
    @Override
    public boolean isHidden()
    {
        // Only children of kind 88 are scanned, so inline tags never make a comment hidden. Each
        // such child is cast to DocBlockTagSym and must be one.
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            // The name match is exact and case-sensitive, and the first match ends the scan.
            if (tagToName((short) 221).equals(tag.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether this comment has a @deprecated block tag.
     * Returns true if so, false otherwise.
     */
    @Override
    public boolean isDeprecated()
    {
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            if (tagToName((short) 203).equals(tag.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the List of SourceDocBlockTag objects in this comment.
     */
    @Override
    public List<SourceDocBlockTag> getBlockTags()
    {
        // Unchecked cast that relies on every child of kind 88 implementing SourceDocBlockTag.
        return (List<SourceDocBlockTag>)getChildrenList(88);
    }

    /**
     * Finds all tags (document block and inline tags) with the specified tag
     * name and returns them in order of occurrence in the comment.
     * @param name the tag name to look for (no @)
     * @return a (possibly empty) list of SourceDocTag objects
     */
    @Override
    public Collection<SourceDocTag> findTags(String name)
    {
        // A null or empty name throws rather than returning an empty list.
        if ((name == null) || (name.length() == 0))
        {
            throw new IllegalArgumentException("name null or empty");
        }
        // Block tags are collected first, then inline tags. An inline tag that appears earlier in
        // the text still follows every matching block tag in the result.
        List<SourceDocTag> list = new ArrayList<>();
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            if (name.equals(tag.getName()))
            {
                list.add(tag);
            }
        }
        // getInlineTags collects inline tags at any depth below this comment.
        i = getInlineTags().iterator();
        while (i.hasNext())
        {
            DocInlineTagSym tag = (DocInlineTagSym)i.next();
            if (name.equals(tag.getName()))
            {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * Finds all block tags representing exceptions and errors.
     * @return a (possibly empty) list of SourceDocBlockTag objects
     */
    @Override
    public Collection<SourceDocBlockTag> findExceptionTags()
    {
        List<SourceDocBlockTag> list = new ArrayList<>();
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            if (tag.isException())
            {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * Finds the block tag whose reference's normalized text equals the
     * specified exception name. If more than one tag matches, the first
     * occurrence is returned.
     * @param exceptionName the exception name to match
     * @return null or a SourceDocBlockTag object
     */
    @Override
    public SourceDocBlockTag findExceptionTag(String exceptionName)
    {
        if ((exceptionName == null) || (exceptionName.length() == 0))
        {
            throw new IllegalArgumentException("exceptionName null or empty");
        }
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            SourceDocReference reference = tag.getReference();
            // Tags without a reference are skipped. The match is on the exact normalized text, so
            // "IOException" does not match a tag written as "java.io.IOException". Only the first
            // match is returned.
            if ((reference != null) && exceptionName.equals(reference.getNormalizedText()))
            {
                return tag;
            }
        }
        return null;
    }

    /**
     * Finds the block tag whose reference's doc text equals the specified
     * parameter name. If more than one tag matches, the first occurrence
     * is returned.
     * @param parameterName the parameter name to match
     * @return null or a SourceDocBlockTag object
     */
    @Override
    public SourceDocBlockTag findParameterTag(String parameterName)
    {
        if ((parameterName == null) || (parameterName.length() == 0))
        {
            throw new IllegalArgumentException("parameterName null or empty");
        }
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            SourceDocReference reference = tag.getReference();
            // This matches getDocText, not getNormalizedText. Any block tag with a reference can
            // match, and inline tags are never searched.
            if ((reference != null) && parameterName.equals(reference.getDocText()))
            {
                return tag;
            }
        }
        return null;
    }

    /**
     * Finds all tags (document block and inline tags) that involve a reference
     * to a class, member or parameter and returns them in order of occurrence
     * in the comment.
     * @return a (possibly empty) list of SourceDocTag objects
     */
    @Override
    public Collection<SourceDocTag> findReferenceTags()
    {
        List<SourceDocTag> list = new ArrayList<>();
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            if (tag.isReference())
            {
                list.add(tag);
            }
        }
        i = getInlineTags().iterator();
        while (i.hasNext())
        {
            DocInlineTagSym tag = (DocInlineTagSym)i.next();
            if (tag.isReference())
            {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * Finds all tags (document block and inline tags) that involve a reference
     * to a class, member or parameter with the specified name and returns them
     * in order of occurrence in the comment.
     * @param referenceName name to match against a reference
     * @return a (possibly empty) list of SourceDocTag objects
     */
    @Override
    public Collection<SourceDocTag> findReferenceTags(String referenceName)
    {
        if ((referenceName == null) || (referenceName.length() == 0))
        {
            throw new IllegalArgumentException("referenceName null or empty");
        }
        List<SourceDocTag> list = new ArrayList<>();
        Iterator i = getChildren(88).iterator();
        while (i.hasNext())
        {
            DocBlockTagSym tag = (DocBlockTagSym)i.next();
            if (tag.isReference(referenceName))
            {
                list.add(tag);
            }
        }
        i = getInlineTags().iterator();
        while (i.hasNext())
        {
            DocInlineTagSym tag = (DocInlineTagSym)i.next();
            if (tag.isReference(referenceName))
            {
                list.add(tag);
            }
        }
        return list;
    }

    /**
     * A doc comment is never considered blank.
     * @return false
     */
    @Override
    public boolean isBlank()
    {
        //everything at the top level is not blank.
        return false;
    }

    /**
     * Kinds 88 and 90 are accepted here, and every other kind is left to the DocSym rules.
     */
    @Override
    protected boolean isValidChildSymKind(int symKind)
    {
        switch (symKind)
        {
        case 88:
        case 90:
            return true;
        }
        return super.isValidChildSymKind(symKind);
    }
    @Override
    public boolean checkSafeToDelete(TreeSym parent)
    {
        // A doc comment may always be deleted, whatever its parent.
        return true;
    }
    @Override
    protected void printSelf(FormatDriver out)
    {
        out.print(this);
    }

    /**
     * Shared zero-length array, so callers need not allocate empty results.
     */
    public static final DocCommentSym[] EMPTY_ARRAY = new DocCommentSym[0];
}
