/*
 * Presents a fixed text as a CharSequence. Every read method and hashCode delegate to text(),
 * which returns the text given to the constructor or, when none was given, the subclass's
 * toString(). A subclass that uses the no-argument constructor must therefore override toString();
 * otherwise toString() throws IllegalStateException.
 */
package oracle.dbtools.rest.utils.version;

import java.io.Serializable;

/**
 * 
 * Useful mixin or base class for character sequence types.
 * 
 */
public abstract class CharSequenceMixin implements CharSequence, Serializable {
    private final CharSequence text;

    protected CharSequenceMixin() {
        this.text = null;
    }
    
    protected CharSequenceMixin(final CharSequence text) {
        this.text = text;
    }

    @Override
    public final char charAt(final int index) {
        return text().charAt(index);
    }

    /**
     * Calls equals on text() with the String form of cs, so the result follows text()'s own
     * equals; cs must be non-null.
     */
    public boolean equals(final CharSequence cs) {
        return text().equals(cs.toString());
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof CharSequence) {
            return equals((CharSequence) obj);
        }
        
        // Reached only for objects that are not CharSequences. Identity was already checked, so
        // Object.equals returns false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return text().hashCode();
    }
    
    @Override
    public final int length() {
        return text().length();
    }

    @Override
    public final CharSequence subSequence(final int start, final int end) {
        return text().subSequence(start, end);
    }

    @Override
    public String toString() {
        if(text == null) {
            throw new IllegalStateException(getClass() + " must override #toString()");
        }
        
        return text.toString();
    }

    protected final CharSequence text() {
        return text == null ? toString() : text;
    }

    private static final long serialVersionUID = -4455590385023973205L;
}
