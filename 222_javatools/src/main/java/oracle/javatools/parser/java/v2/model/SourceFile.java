package oracle.javatools.parser.java.v2.model;

import java.net.URL;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.java.v2.JavaProvider;
import oracle.javatools.parser.java.v2.SourceFactory;
import oracle.javatools.parser.java.v2.write.SourceFileListener;
import oracle.javatools.parser.java.v2.write.SourcePreferences;
import oracle.javatools.parser.java.v2.write.SourceTransaction;

/**
 * A Java source file. It is a source representation of {@link JavaFile}.
 */
public interface SourceFile extends SourceElement,JavaFile {
    
    /**
     * Deprecated; kept for callers that still read a numeric language version.
     */
    @Deprecated
    public int getLanguageVersion();

    /**
     * Gets the package this file is in.
     * @return the package
     */
    public SourcePackage getSourcePackage();

    /**
     * Gets the full package this file is in. The package name
     * will be a dot delimited string.
     * @return the full package name
     */
    @Override
    public String getPackageName();

    /**
     * Sets the package this file is in.
     */
    public void setSourcePackage(SourcePackage packageName);
    
    /**
     * Takes the dot-delimited form returned by getPackageName.
     */
    public void setPackageName(String packageName);

    /**
     * Gets the list of {@link SourceImport}s in this file.
     * @return the Source import list
     */
    public List<SourceImport> getSourceImports();

    /**
     * Gets the names imported by this file.
     * @return the import names
     */
    public Set<String> getSourceImportNames();

    /**
     * Gets the list of classes in this source file
     * @return the list of classes
     */
    public List<SourceClass> getSourceClasses();

    /**
     * Gets the class with this name in this file.
     * @param name the simple name of the class to find
     * @return the found class, or null
     */
    public SourceClass getSourceClass(String name);

    /**
     * Gets the primary top-level class in this source file.
     * @return the primary class
     */
    public SourceClass getSourcePrimaryClass();

    /**
     * Creates a copy of this source file.
     *
     * @return the copy
     */
    public SourceFile cloneSelf(TextBuffer errorCollector);

    /**
     * Internal method for obtaining a source factory.
     * @return the source factory
     */
    public SourceFactory getFactory();

    /**
     * Clears bindings.
     * @param flags mask of flags selecting what to clear.
     */
    public void clearAllBindings(int flags);

    /**
     * Gets the possible types in this source unit.
     * @return the list of classes found in the source unit (file)
     */
    public List<String> getPossibleTypes();

    /**
     * Returns true if this file has already been compiled
     * @return true if compiled, false otherwise
     */
    public boolean isCompiled();

    /**
     * Runs the compiler on this file if it hasn't already been compiled.
     *
     * @param listeners flow analysis listeners to associate with the compile run
     */
    public void compile(List<FlowAnalysisListener> listeners);

    /**
     * Returns true if this file is fully compiled.
     * @return true if fully compiled, false otherwise
     */
    public boolean isFullyCompiled();

    /**
     * Requests the full compile of this file, such that each method of the
     * unit is fully compiled.
     */
    public void doFullCompile();

    /**
     * Cancels compiling in progress for this file. Does nothing if compiling isn't
     * in progress.
     */
    public void cancelCompile();

    /**
     * Clears compiled information from this file.
     */
    public void clearCompiledInfo();
    
    /**
     * Expires this file. The file will no longer be able to function.
     */
    public void expire();
    
    /**
     * Returns true if this file has expired.
     * @see #expire()
     * 
     * @return true if this file is no longer functional.
     */
    public boolean isExpired();

    /**
     * Returns true if this file is the Java package-info file.
     * @return true if this file is package-info.java
     */
    public boolean isPackageInfoFile();

    /**
     * Returns true if this source file has parse errors.
     * @return true if errors are present
     */
    public boolean hasParseErrors();

    /**
     * Gets the list of parse errors. This list contains only syntactic parse errors.
     * @return the error list
     */
    public List<SourceError> getParseErrors();

    /**
     * Returns true if this source file has compile errors.
     *
     * Use {@link #getCompileErrors()} to retrieve the list of errors.
     *
     * @return true if errors are present
     */
    public boolean hasCompileErrors();

    /**
     * Gets the list of compile errors. This list contains only semantic compile errors.
     * @return the error list
     */
    public List<SourceError> getCompileErrors();    

    /**
     * Tests if this element contains or overlaps any errors.
     *
     * @param start the start offset to test, noted inclusively.
     * @param stop the stop offset to test, noted inclusively.
     * @return true if the offset is contained in the range of errors, false otherwise.
     */
    public boolean hasErrors(int start, int stop);

    /**
     * Returns all the errors contained within a specific range.
     *
     * @param start the start offset to test, noted inclusively.
     * @param stop the stop offset to test, noted inclusively.
     * @return collection of errors found.
     */
    public Collection<SourceError> getErrors(int start, int stop);

    /**
     * Gets the URL for this file, or null if there isn't one.
     * @return the URL of this file
     */
    @Override
    public URL getURL();

    /**
     * Sets the URL of the file.
     *
     * @param URL the URL value to set. The value may be null
     */
    public void setURL(URL URL);

    /**
     * Gets the provider responsible for the creation of this file.
     * @return the provider, or null
     */
    public JavaProvider getProvider();

    /**
     * Sets the provider
     * @param provider the provider that created this file
     */
    public void setProvider(JavaProvider provider);

    /**
     * Preferences control how this file is written; copying a name, for example, checks one of
     * them to decide whether to qualify it.
     */
    public SourcePreferences getPreferences();
    
    /**
     * Replaces the preferences used for later writes and copies of this file.
     */
    public void setPreferences(SourcePreferences preferences);
    
    /**
     * The text buffer holding the source this model reflects.
     */
    public TextBuffer getTextBuffer();
    
    /**
     * Changes the buffer this model is associated with.
     */
    public void setTextBuffer(TextBuffer textBuffer);
    
    /**
     * Pins a textBuffer to the model.
     */
    public void pinTextBuffer(TextBuffer pinnedBuffer);
    
    /**
     * Unpins the text buffer that is pinned to this model
     */
    public void unpinTextBuffer();

    /**
     * Starts a transaction for making changes to this file.
     */
    public SourceTransaction beginTransaction();

    /**
     * Returns the transaction currently open on this file, if any.
     */
    public SourceTransaction getTransaction();

    /**
     * Registers a listener for changes to this file.
     */
    public void addSourceFileListener(SourceFileListener listener);

    /**
     * Removes a listener added with addSourceFileListener.
     */
    public void removeSourceFileListener(SourceFileListener listener);

    /**
     * Gets the source element at the offset.
     * @param offset the offset
     * @return The source element at the offset
     * 
     * @see #getElementAt(int, EnumSet)
     */
    public SourceElement getElementAt(int offset);

    /**
     * Gets the source element at the offset based upon the complex
     * mask values.
     *
     * @param offset the offset to use
     * @param mask look-ups 
     * @return the element found
     */
    public SourceElement getElementAt(int offset, EnumSet<ElementAtMask> mask);

    /**
     * Gets the source element at the offset based upon the nearest mask
     * parameter.
     * @param offset the offset to use
     * @param nearestMask the nearest mask parameter.
     * @return the element found
     * @deprecated use {@link #getElementAt(int, EnumSet)}.
     */
    @Deprecated
    public SourceElement getElementAt(int offset, int nearestMask);

    /**
     * Gets the source element completely containing the specified range.
     * @param startLocation the start location to use.
     * @param length the length of the range
     * @return parent element completely containing the range
     */
    public SourceElement getElementContaining(int startLocation, int length);

    /**
     * Gets the source element completely containing the range based upon
     * complex mask values.
     *
     * @param startLocation the start location to use
     * @param length the length of the range
     * @param mask look-ups
     * @return parent element completely containing the range
     */
    public SourceElement getElementContaining(int startLocation, int length, EnumSet<ElementAtMask> mask);
  
    /**
     * Gets the token at the requested offset.
     * @param offset the offset of the token.
     * @return the token, or null if the offset is out of range
     */
    public SourceToken getTokenAt(int offset);

    /**
     * The possible values to pass to {@link #getElementAt(int, EnumSet)}
     */
    public static enum ElementAtMask {
        /**
         * Use no mask and return an element that inclusively directly contains 
         * an offset.
         */
        NONE,
        /**
         * Use all criteria.
         */
        ALL,
        /**
         * The default mask.
         */
        DEFAULT,
        /**
         * If the offset falls in a comment, return the comment.
         */
        COMMENTS,
        /**
         * Return blank lines.
         */
        BLANKLINES,
        /**
         * Return structural elements.
         */
        STRUCTURAL,
        /**
         * Return the element before the specified offset
         */
        BEFORE,
        /**
         * Return the element after the specified offset
         */
        AFTER,
        /**
         * If the location is on the same line, examine and return
         */
        SAME_LINE,
        /**
         * Find the nearest element.
         */
        NEAREST,
    }

}
