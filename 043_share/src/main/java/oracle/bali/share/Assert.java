package oracle.bali.share;

/**
 * A runtime exception signalling a programming error.  Although its
 * constructors are public, callers should use the public static
 * <code>assertion()</code> or <code>baliassert()</code> methods of this
 * class instead.
 * <p>Sample usage: <code>Assert.assertion(thing != null, "thing can't be null");</code>
 * <p>The caller determines when asserts should be compiled in, for
 * example by checking {@link oracle.bali.share.Assert#DEBUG} first.
 *
 * @see java.lang.RuntimeException
 */
public class Assert extends RuntimeException
{
    /**
     * Sets asserts on or off.  Static and final so that 
     * the compiler can strip out code wrapped with <code>
     * if (DEBUG)</code>.
     */
    public static final boolean DEBUG = false;
    
    public static void baliassert(boolean condition) throws Assert
    {
      // Both baliassert overloads only forward to assertion, so failures throw the same Assert
      // exception and a null message gives an exception with no detail message.
      assertion( condition, null);
    }

    public static void baliassert(boolean condition, String message) throws Assert
    {
      assertion( condition, message);
    }
    
    /**
     * Signals a runtime error if <i>condition</i> is false.
     * @param condition true is like a "pass", false is a "fail."
     * @throws Assert if condition is false
     */
    public static void assertion(boolean condition) throws Assert
    {
        assertion( condition, null);
    }

    /**
     * Signals a runtime error if <i>condition</i> is false.
     * @param condition true is like a "pass", false is a "fail."
     * @param message included in output when <i>condition</i> is false
     * @throws Assert if condition is false
     */
    public static void assertion(boolean condition, String message) throws Assert
    {
        // A true condition returns at once; the cost at a call site is still evaluating the
        // condition unless the call is wrapped in an if (DEBUG) test.
        if (!condition)
        {
            throw new Assert( message);
        }
    }
    
    public Assert()
    {
        super();
    }
    
    public Assert( String message)
    {
        super( message);
    }
}
