/*
 * Parses version strings into an ordered list of elements and compares versions element by
 * element. valueOf splits text on dots and hyphens and passes each piece to a Builder. The Builder
 * turns digit-only pieces into numeric elements and all others into text elements. build() yields
 * a VersionNumber whose text is the elements joined with dots. modify() reopens a version as a
 * Builder so elements can be removed from the end, and compareTo parses its argument the same way
 * before comparing.
 */
package oracle.dbtools.rest.utils.version;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 
 * A typical SemVer version number is:
 * 
 *   <Major version>.<Minor version>.<Incremental version>[-<Label>]
 *   
 * Implementation is more generic, to support the following:
 * 
 *  - Arbitrary numbers of dot delimited version elements (major, minor, incremental and beyond);
 *  - Don't be overly picky about what characters can appear in a version, to promote simplicity;
 *  - For labels, use something that sorts lexicographically
 */
public class VersionNumber extends CharSequenceMixin implements Comparable<CharSequence>, HasSize {
    /**
     * Elements in significance order, most significant first. This is a copy, so later pushes to
     * the Builder's deque do not change this instance.
     */
    private final Collection<VersionElement> version;
    
    /**
     * The deque's head is the last-pushed element, so walking it with descendingIterator restores
     * input order for both the text and the list: pushing 1, 2, 3 gives "1.2.3".
     */
    private VersionNumber(final Deque<VersionElement> version) {
        super(toString(version.descendingIterator()));
        this.version = new ArrayList<VersionElement>(version.size());
        
        for(final Iterator<VersionElement> iter = version.descendingIterator(); iter.hasNext();) {
            this.version.add(iter.next());
        }
    }
    
    @Override
    public int compareTo(final CharSequence cs) {
        // A non-VersionNumber argument is parsed here. Null parses to null, and every version
        // sorts after null.
        final VersionNumber other = VersionNumber.valueOf(cs);

        if (other == null) {
            return 1;
        }
        
        final int size       = version.size();
        final int otherSize  = other.version.size();
        final int minVersion = Math.min(size, otherSize);
        
        final Iterator<VersionElement> thisIter  = version.iterator();
        final Iterator<VersionElement> otherIter = other.version.iterator();
        
        // Numeric pairs compare by value and all other pairs by canonical text. So 3.0.10 is later
        // than 3.0.9, while "10" sorts before "beta".
        for (int i = 0; i < minVersion; i++) {
            final int comparison = thisIter.next().compareTo(otherIter.next());
            
            if (comparison != 0) {
                return comparison;
            }
        }
        
        // When the shared prefix is equal, the longer version is later: 1.2 is earlier than 1.2.0.
        return size - otherSize;
    }

    /**
     * Tests whether this version is earlier than some other version.
     * Equivalent to <code>compareTo(cs) &lt; 0</code>
     * 
     * @param cs a version
     * 
     * @return <code>true</code> iff <code>this</code> version occurred before <code>cs</code>.
     */
    public boolean isEarlierThan(final CharSequence cs) {
        return compareTo(cs) < 0;
    }
    
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }
    
    @Override
    public int size() {
        return version.size();
    }
    
    public static VersionNumber valueOf(final CharSequence cs) {
        if (cs == null) {
            return null;
        }
        if (cs instanceof VersionNumber) {
            return (VersionNumber) cs;
        }
        
        final Builder builder = new Builder();
        // Hyphens and dots split alike, so "1.2-beta" yields 1, 2, beta, and its text becomes
        // "1.2.beta". Digit pieces lose leading zeros, so "01" prints as "1". split drops trailing
        // empty pieces, but an empty string still yields one empty text element.
        final String[] elements = cs.toString().split("[\\.-]");
        for(final String element : elements) {
            builder.push(element);
        }
        return builder.build();
    }
    
    private static boolean isPositiveDigits(final String item) {
        return POSITIVE_DIGITS.matcher(item).matches();
    }
    
    private static CharSequence toString(final Iterator<VersionElement> iterator) {
        final StringBuilder builder = new StringBuilder();
        
        while (iterator.hasNext()) {
            final VersionElement element = iterator.next();
            builder.append(element.canonicalForm);
            
            if (iterator.hasNext()) {
                builder.append('.');
            }
        }
        
        return builder.toString();
    }

    private static final Pattern POSITIVE_DIGITS  = Pattern.compile("\\d+");
    
    private static final long serialVersionUID = -6164388553867972087L;

    /**
     * Keeps the parsed int so numbers compare by value. Its canonical form is the decimal string
     * without leading zeros.
     */
    private static class NumericVersionElement extends VersionElement{
        final int value;
        
        NumericVersionElement(final int value) {
            super(Integer.toString(value));
            this.value = value;
        }

        @Override
        public int compareTo(final VersionElement other) {
            // Against a text element it falls back to comparing canonical strings, the same rule
            // the text element applies in the other direction.
            if(other instanceof NumericVersionElement) {
                return Integer.compare(this.value, ((NumericVersionElement) other).value);
            }
            
            return super.compareTo(other);
        }
    }
    private static class VersionElement implements Comparable<VersionElement> {
        private final String canonicalForm;
        
        VersionElement(final String canonicalForm) {
            this.canonicalForm = canonicalForm;            
        }

        @Override
        public int compareTo(final VersionElement other) {
            return canonicalForm.compareTo(other.canonicalForm);
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            
            if (obj == null) {
                return false;
            }
            
            if (getClass() != obj.getClass()) {
                return false;
            }
            
            final VersionElement other = (VersionElement) obj;
            
            if (canonicalForm == null) {
                if (other.canonicalForm != null) {
                    return false;
                }
            } else if (!canonicalForm.equals(other.canonicalForm)) {
                return false;
            }
            
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((canonicalForm == null) ? 0 : canonicalForm.hashCode());
            return result;
        }
    }
    
    /**
     * Seeds a Builder with this version's elements in order. pop() then removes the last, least
     * significant element, and build() returns a new instance.
     */
    public Builder modify() {
        return new Builder().push(this.version);
    }
    

    /**
     * Collects elements on a deque whose head is the most recently pushed element; push and pop
     * both work on that end.
     */
    public static class Builder {
        private final Deque<VersionElement> elements = new ArrayDeque<VersionElement>();
        private Builder() {
            
        }

        public VersionNumber build() {
            return new VersionNumber(this.elements);
        }
        
        Builder push(final Iterable<VersionElement> versionElements) {
            for(final VersionElement element : versionElements) {
                push(element);
            }
            return this;
        }
        Builder push(final VersionElement element) {
            this.elements.push(element);
            return this;
        }
        
        Builder push(final String element) {
            if(VersionNumber.isPositiveDigits(element)) {
                // Digit-only pieces too large for an int make Integer.valueOf throw
                // NumberFormatException.
                final int value = Integer.valueOf(element);
                this.elements.push(new NumericVersionElement(value));
            } else {
                this.elements.push(new VersionElement(element));
            }
            return this;
        }
        
        public Builder pop() {
            // On an empty builder this throws NoSuchElementException, as ArrayDeque.pop does.
            this.elements.pop();
            return this;
        }
    }
}
