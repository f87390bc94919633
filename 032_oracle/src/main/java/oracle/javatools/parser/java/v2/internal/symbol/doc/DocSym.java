package oracle.javatools.parser.java.v2.internal.symbol.doc;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.internal.format.FormatDriver;
import oracle.javatools.parser.java.v2.internal.symbol.FileSym;
import oracle.javatools.parser.java.v2.internal.symbol.Sym;
import oracle.javatools.parser.java.v2.internal.symbol.SymFactory;
import oracle.javatools.parser.java.v2.internal.symbol.TreeSym;
import oracle.javatools.parser.java.v2.model.SourceMember;
import oracle.javatools.parser.java.v2.model.doc.SourceDocComment;
import oracle.javatools.parser.java.v2.model.doc.SourceDocDescription;
import oracle.javatools.parser.java.v2.model.doc.SourceDocElement;
import oracle.javatools.parser.java.v2.model.doc.SourceDocInlineTag;
import oracle.javatools.parser.java.v2.model.doc.SourceDocReference;
import oracle.javatools.parser.java.v2.scanner.TokenArray;

/**
 * DocSym is the base class for all Javadoc symbols. Javadoc is represented
 * using a TREE model. Text and code are grouped under parent elements.
 * Each element keeps a link to its owning doc comment; its start and end
 * offsets are stored relative to the start of that comment.
 */
public class DocSym extends TreeSym implements SourceDocElement
{
    @Override
    public int getStartOffset()
    {
        // The owning comment keeps absolute offsets, while other elements store docStart relative
        // to it.
        if (docOwning == this)
        {
            return super.getStartOffset();
        }

        int docOffset = docStart;

        // With no owner, the stored value is returned as is.
        if (docOwning == null)
        {
            return docOffset;
        }

        int owningStart = docOwning.getStartOffset();

        // A docStart of -1, as set after cloning, reports the owner's start. Otherwise an owner at
        // 100 with docStart 5 gives 105.
        if (docStart == -1)
        {
            return owningStart;
        }

        if(owningStart == -1)
        {
            return docOffset;
        }

        return owningStart + docOffset;
    }

    public int docStart;

    @Override
    public int getEndOffset()
    {
        if (docOwning == this)
        {
            return super.getEndOffset();
        }

        int docOffset = docEnd;

        // An unknown end collapses the range to zero length at the start offset.
        if (docOffset == -1)
        {
            // failsafe. return null range.
            return getStartOffset();
        }

        if (docOwning == null)
        {
            return docOffset;
        }

        int owningStart = docOwning.getStartOffset();

        if (owningStart == -1)
        {
            return docOffset;
        }

        return owningStart + docOffset;
    }

    public int docEnd;

    /**
     * Tests the flag bit given by the byte -128.
     */
    public final boolean flag_newlineEnd() { return testSymFlag((byte) -128); }

    @Override
    public SourceMember getOwningMember()
    {
        return (SourceMember)getOwningMemberSym();
    }
    @Override
    public SourceDocComment getOwningDocComment()
    {
        return getOwningDocCommentSym();
    }

    public final DocCommentSym getOwningDocCommentSym() { return docOwning; }

    public final SourceDocDescription getDescription()
    {
        return getDescriptionSym();
    }

    public final void setDescription(SourceDocDescription description)
    {
        setDescriptionSym((DocDescriptionSym)description);
    }

    public final DocDescriptionSym getDescriptionSym() { return (DocDescriptionSym)getChild((byte) 90); }

    public final void setDescriptionSym(DocDescriptionSym sym) { setSym((byte) 90, sym); }

    /**
     * Set the text of the DocSym element.
     * The owning comment's text is rewritten and re-parsed into a new
     * comment, which replaces the owning comment. Because of that, the
     * new elements cannot be matched up with the original elements.
     */
    @Override
    public void setText(String newText)
    {
        SourceDocComment owningComment = getOwningDocComment();
        if (owningComment != null)
        {
            String owningCommentText = owningComment.getText();
            // String.replace changes every occurrence, so replacing "a" with "c" in "a b a" gives
            // "c b c". If the text is not found, the comment is unchanged.
            String newOwningCommentText = owningCommentText.replace(getText(), newText);
                // replace all instances of getText() with newText, since
                // we don't know how to replace one occurrence of
                // text
            if (!newOwningCommentText.equals(owningCommentText))
            {
                SourceFactory factory = getOwningSourceFile().getFactory();
                SourceDocComment newOwningComment = factory.createDocCommentFromText(newOwningCommentText);
                // If the factory returns null, the old comment stays in place.
                if (newOwningComment != null)
                {
                    owningComment.replaceSelf(newOwningComment);
                }
            }
        }        
    }
    /**
     * Returns a string representing all text under this element.
     * Identifiers in text, such as links or parameters, are included
     * in the text but not further delineated. A space is inserted
     * between child texts unless the text so far ends with white space.
     * @return a (possibly empty) string
     */
    @Override
    public String getDocText()
    {
        StringBuilder buffer = new StringBuilder();
        appendDocText(buffer);
        return buffer.toString();
    }
    
    void appendDocText(StringBuilder buffer)
    {
        List children = getChildren();
        
        // A leaf adds its own text. Kind 89 with no children adds nothing.
        if(children.isEmpty() && symKind != 89)
        {
            buffer.append(getText());   
        }
        else
        {
            Iterator i = children.iterator();
            
            int length;
            
            while(i.hasNext())
            {
                length = buffer.length();
                
                // A space is added before each child unless the buffer ends in whitespace, even
                // when that child's text turns out empty. "foo" + "bar" gives "foo bar", and
                // "foo\n" + "bar" gives "foo\nbar".
                if(length > 0 && !Character.isWhitespace(buffer.charAt(length - 1)))
                {
                    buffer.append(' ');
                }
                
                SourceDocElement aChild = (SourceDocElement) i.next();
                buffer.append(aChild.getDocText());
            }
        }
    }
    
    /**
     * Collects each inline tag found in this element (recursively).
     * @return a (possibly empty) list of SourceDocInlineTag objects
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<SourceDocInlineTag> getInlineTags()
    {
        return getChildrenRecursive((byte) 91);
    }
    /**
     * Collects each java doc reference found under this element (recursively).
     * @return a (possibly empty) list of SourceDocReference objects
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<SourceDocReference> getReferences()
    {
        return getChildrenRecursive((byte) 92);
    }
    /**
     * Blank check; the base element is never considered blank.
     * @return false
     */
    @Override
    public boolean isBlank()
    {
        return false;
    }
    @Override
    protected int indexSelf(Sym[] index, int pos, TokenArray tokens)
    {
        // Only kind 89 enters the index. Other kinds return pos unchanged.
        if (symKind == 89)
        {
            return super.indexSelf(index, pos, tokens);
        }
        return pos;
    }
    @Override
    protected Sym cloneSelfImpl(FileSym targetFile)
    {
        if (symKind == 89)
        {
            return super.cloneSelfImpl(targetFile);
        }
        // Other kinds are rebuilt fresh with only the target file set. Subclasses copy their own
        // fields in cloneSelf.
        Sym sym = SymFactory.createDocElement(null, symKind);
        sym.symFile = targetFile;
        return sym;
    }
    @Override
    public Sym cloneSelf(FileSym targetFile)
    {
        DocSym sym = (DocSym)super.cloneSelf(targetFile);
        // Relative offsets mean nothing until the clone has an owner, so they are reset to -1 and
        // the start offset falls back to the owner's.
        sym.docStart = -1;
        sym.docEnd = -1;
        return sym;
    }
    @Override
    protected void adjustSelfImpl(Sym sym)
    {
        // Offsets are copied only from a sym that passes filter 112, which must then be a DocSym.
        // Otherwise they are cleared.
        if (sym.isFilter((byte) 112))
        {
            DocSym docSym = (DocSym)sym;
            docStart = docSym.docStart;
            docEnd = docSym.docEnd;
        }
        else
        {
            docStart = -1;
            docEnd = -1;
        }
        super.adjustSelfImpl(sym);
    }
    protected final void setOwningRecursive(DocCommentSym sym)
    {
        // Stops as soon as the owner already matches, without descending. This assumes that child
        // subtrees already share the owner.
        if (docOwning == sym)
        {
            return;
        }
        docOwning = sym;
        List<Sym> children = getTreeChildren(null);
        for (Sym child : children)
        {
            // Every tree child must be a DocSym, or this cast fails.
            DocSym docChild = (DocSym)child;
            docChild.setOwningRecursive(sym);
        }
    }
    @Override
    public final void hookupChildren()
    {
        // The owner is pushed down before the base class links the children.
        setOwningRecursive(docOwning);
        super.hookupChildren();
    }
    @Override
    protected final void linkChildTrigger(Sym child, byte filter)
    {
        DocSym docChild = (DocSym)child;
        // A newly linked child takes this element's owner across its whole subtree.
        docChild.setOwningRecursive(docOwning);
        super.linkChildTrigger(child, filter);
    }
    @Override
    protected void printSelf(FormatDriver out)
    {
        out.print(this);
    }

    /**
     * Null for a detached element, and the comment itself for a DocCommentSym.
     */
    public DocCommentSym docOwning;
}
