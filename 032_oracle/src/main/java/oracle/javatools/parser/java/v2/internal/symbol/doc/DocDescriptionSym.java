package oracle.javatools.parser.java.v2.internal.symbol.doc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;

/**
 * DocDescriptionSym represents the description at the start of a doc comment.
 * A DocDescription is NOT the description of a DocBlockTag.
 */
public class DocDescriptionSym extends DocSym implements SourceDocDescription
{
    /**
     * Returns true if every child element is blank, false otherwise.
     * @return true if blank
     */
    @Override
    public boolean isBlank()
    {
        // A description with no children counts as blank.
        Iterator i = getChildren().iterator();
        while (i.hasNext())
        {
            SourceDocElement element = (SourceDocElement)i.next();
            if (!element.isBlank())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds all inline tags with the specified name and returns them 
     * in order of occurrence in the description.
     * @param name the inline tag name to look for (no @)
     * @return a (possibly empty) list of SourceDocInlineTag objects
     */
    @Override
    public Collection<SourceDocInlineTag> findTags(String name)
    {
        if ((name == null) || (name.length() == 0))
        {
            throw new IllegalArgumentException("name null or empty");
        }
        List<SourceDocInlineTag> list = new ArrayList<>();
        // The tags are found at any depth below the description, not only among its direct
        // children.
        Iterator i = getInlineTags().iterator();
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
     * Finds all inline tags that involve a reference to a
     * class, member or parameter and returns them in order of 
     * occurrence in the description.
     * @return a (possibly empty) list of SourceDocInlineTag objects
     */
    @Override
    public Collection<SourceDocInlineTag> findReferenceTags()
    {
        List<SourceDocInlineTag> list = new ArrayList<>();
        Iterator i = getInlineTags().iterator();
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
     * Finds all inline tags that involve a reference to the 
     * specified name and returns them in order of 
     * occurrence in the description.
     * @param referenceName name to match against a reference
     * @return a (possibly empty) list of SourceDocInlineTag objects
     */
    @Override
    public Collection<SourceDocInlineTag> findReferenceTags(String referenceName)
    {
        if ((referenceName == null) || (referenceName.length() == 0))
        {
            throw new IllegalArgumentException("referenceName null or empty");
        }
        List<SourceDocInlineTag> list = new ArrayList<>();
        Iterator i = getInlineTags().iterator();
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

    @Override
    protected boolean isValidChildSymKind(int symKind)
    {
        switch (symKind)
        {
        // Kinds 91 and 94 are accepted here, and other kinds are left to the DocSym rules.
        case 91:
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
    void appendDocText(StringBuilder buffer)
    {
        // Only a trailing plain space suppresses the separator. "foo" + "bar" gives "foo bar", but
        // "foo\n" + "bar" gives "foo\n bar". The base method then applies its own whitespace rule
        // between children.
        int bufferLength = buffer.length();
        if ((bufferLength > 0) && (buffer.charAt(bufferLength - 1) != ' '))
        {
            buffer.append(' ');
        }
        super.appendDocText(buffer);
    }

    @CodeSharingSafe("StaticField")
    static final DocDescriptionSym[] EMPTY_ARRAY = new DocDescriptionSym[0];
}
