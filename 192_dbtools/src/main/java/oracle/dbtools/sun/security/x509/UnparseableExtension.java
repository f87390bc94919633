/*
 * Keeps the cause passed to its constructor but not the extension object, and toString always
 * returns an empty string.
 */
package oracle.dbtools.sun.security.x509;

class UnparseableExtension {

    private String name = "";

    private Throwable why;

    public UnparseableExtension(final Object ext,
                         final Throwable why) {
        this.why = why;
    }

    @Override
    public String toString() {
        return "";
    }

}
