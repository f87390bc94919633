package oracle.dbtools.sun.security.x509;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.util.Enumeration;

/**
 * This interface is implemented by all X.509 certificate attributes.
 */

public interface CertAttrSet<T> {

    /**
     * Returns a printable representation of the object.
     */
    @Override
    public String toString();

    /**
     * Writes the object to an output stream.
     *
     * @param out output stream to write the object into.
     * @exception CertificateException on encoding errors.
     * @exception IOException on other errors.
     */
    public void encode(OutputStream out)
    throws CertificateException, IOException;

    /**
     * Sets the value of this attribute ... not always valid.
     *
     * @param name the name of the attribute.
     * @param obj the value of the attribute.
     * @exception CertificateException on invalid attribute identifiers
     *          or values.
     * @exception IOException on other errors.
     */
    public void set(String name, Object obj)
    throws CertificateException, IOException;

    /**
     * Gets the value of this attribute ... not always valid.
     *
     * @param name the name of the attribute.
     * @return the attribute value.
     * @exception CertificateException on invalid attribute identifiers.
     * @exception IOException on other errors.
     */
    public Object get(String name)
    throws CertificateException, IOException;

    /**
     * Deletes an attribute value from this <code>AttributeSet</code>.
     *
     * @param name the name of the attribute to delete.
     * @exception CertificateException on invalid attribute identifiers.
     * @exception IOException on other errors.
     */
    public void delete(String name)
    throws CertificateException, IOException;

    /**
     * Returns an enumeration of the names of the attributes existing within
     * this attribute.
     */
    public Enumeration<T> getElements();

    /**
     * Returns the name of this attribute.
     */
    public String getName();
}
