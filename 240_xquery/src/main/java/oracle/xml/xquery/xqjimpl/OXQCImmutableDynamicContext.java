/*
 * Presents an internal query context as an XQJ dynamic context that can be read but not changed.
 * Each getter reads straight from the wrapped context, so values follow later changes made to that
 * context elsewhere. The nested view class implements the product's extended dynamic-context
 * interface by forwarding each call to the outer instance. As a result, extension calls end in the
 * same rejecting methods as the standard ones, and reads reach the same context.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.TimeZone;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQDebugListener;
import oracle.xml.xquery.OXQDynamicContext;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;

import org.w3c.dom.Node;

/** Read-only implementation of the XQDynamicContext interface.
 *
 *  It disallows all changes to the context: every setter and
 *  bind method throws UnsupportedOperationException.
 */
public class OXQCImmutableDynamicContext 
       extends OXQCViewAccessor<OXQDynamicContext> 
       implements XQDynamicContext 
{
    /**
     * Every getter reads from this context, and getContext hands it out; nothing in this class
     * replaces it after construction.
     */
    Context context;

    /**
     * The reference is stored without a check; a null context makes every later getter fail with
     * NullPointerException.
     */
    public OXQCImmutableDynamicContext(Context context) {
        this.context = context;
    }

    // General

    @Override
    public TimeZone getImplicitTimeZone() throws XQException {
        // Returns whatever time zone the context holds at the time of the call; nothing is copied
        // or cached here.
        return context.getImplicitTimeZone();
    }

    /**
     * UnsupportedOperationException is unchecked, so callers that catch only XQException will not
     * catch it from this or any other rejecting method.
     */
    @Override
    public void setImplicitTimeZone(TimeZone tz) throws XQException {
        throw new UnsupportedOperationException();
    }

    // Extensions

    String getDefaultCollection() throws XQException {
        // The context keeps the default collection as a URI token; a null token means no default
        // is set.
        URIToken uri = context.getDefaultCollectionURI();
        // Null stays null rather than becoming an empty string, and a set URI is returned as its
        // plain string value.
        return uri == null? null : uri.getURIValue();
    }

    void setDefaultCollection(String value) throws XQException {
        throw new UnsupportedOperationException();
    }

    Object getUserExtension() throws XQException {
        // The user extension is read from the context's product extension slot.
        return context.getProductExtension();
    }

    void setUserExtension(Object value) throws XQException {
        throw new UnsupportedOperationException();
    }

    OXQDebugListener getDebugListener() throws XQException {
        // The cast assumes the context's listener was installed as a bridge; any other listener
        // type causes ClassCastException here.
        OXQCDebugListenerBridge db = 
            ((OXQCDebugListenerBridge) context.getDebugListener());
        // Unwraps the bridge so callers get back the listener they supplied, or null when the
        // context has none.
        return (db == null)? null : db.getUserListener();
    }

    void setDebugListener(OXQDebugListener listener) throws XQException {
        throw new UnsupportedOperationException();
    }

    public void setPageManager(PageManager pageManager) {
        throw new UnsupportedOperationException();
    }

    public PageManager getPageManager() {
        // Unlike most getters here, this declares no XQException and reads the page manager
        // directly from the context.
        return context.getPageManager();
    }

    // XQJ External Bindings

    @Override
    public void bindAtomicValue(QName varName, String value, XQItemType type) throws XQException {
        // The package-private bind methods below reject in the same way and exist so the view
        // class can forward its extended bindings here.
        throw new UnsupportedOperationException();
    }

    void bindBigDecimal(QName varName, BigDecimal value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindBigInteger(QName varName, BigInteger value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindBinary(QName varName, byte[] value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindBoolean(QName varName, boolean value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindByte(QName varName, byte value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindCalendar(QName varName, XMLGregorianCalendar value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDocument(QName varName, XMLStreamReader value,	XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDocument(QName varName, Source value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDocument(QName varName, String value, String baseUri, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDocument(QName varName, Reader value, String baseUri, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDocument(QName varName, InputStream value, String baseUri, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindDocument(QName varName, OXQEntity value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindDouble(QName varName, double value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindDuration(QName varName, Duration value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindFloat(QName varName, float value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindInt(QName varName, int value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindItem(QName varName, XQItem value) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindLong(QName varName, long value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindNode(QName varName, Node value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindObject(QName varName, Object value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    void bindQName(QName varName, QName value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindSequence(QName varName, XQSequence value) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindShort(QName varName, short value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bindString(QName varName, String value, XQItemType type) throws XQException {
        throw new UnsupportedOperationException();
    }

    // XQJ getXQConnection (package-private)

    XQConnection getConnection() {
        // Package-private so the view's getConnection can reach it; the connection comes from the
        // context, not from a field of this class.
        return context.getXQConnection();
    }

    // Extensions (public, package-private, private)

    /**
     * Used by the implementation to retrieve the underlying internal context.
     *
     * @return The internal context associated with this XQDynamicContext
     */
    public Context getContext() { return context; }

    /**
     * Supplies the extension view; each view built here is tied to this instance through its
     * outer-class reference.
     */
    @Override
    protected OXQImmutableDynamicContextView createOXQView() {
        return new OXQImmutableDynamicContextView();
    }
    
    /**
     * Inner, non-static class: getXQView returns the enclosing instance, and the unqualified
     * context in getUpdateMode reads the outer field.
     */
    class OXQImmutableDynamicContextView implements OXQDynamicContext {
        @Override
        public OXQCImmutableDynamicContext getXQView() {
            return OXQCImmutableDynamicContext.this;
        }

        //Generic
        @Override public XQConnection getConnection() throws XQException {
            // Any XQException comes from the outer method, not from the view.
            return getXQView().getConnection();
        }

        //Extensions
        @Override public void setDefaultCollection(String value) throws XQException {
            // Forwards to the outer setter, which throws UnsupportedOperationException, so the
            // extension interface cannot change the context either.
            getXQView().setDefaultCollection(value);
        }
        @Override public String getDefaultCollection() throws XQException {
            return getXQView().getDefaultCollection();
        }

        /**
         * Ends in the outer method's UnsupportedOperationException.
         */
        @Override public void setUserExtension(Object value) throws XQException {
            getXQView().setUserExtension(value);
        }
        @Override public Object getUserExtension() throws XQException {
            return getXQView().getUserExtension();
        }

        //Extended External Bindings belonging to OXQDynamicContext Interface
        @Override
        public void bindBigDecimal(QName varName, BigDecimal value,
                XQItemType xqType) throws XQException {
            // Each extended binding forwards to a package-private outer method that throws, so
            // none of them binds anything.
            getXQView().bindBigDecimal(varName, value, xqType);
        }

        @Override
        public void bindBigInteger(QName varName, BigInteger value,
                XQItemType xqType) throws XQException {
            getXQView().bindBigInteger(varName, value, xqType);
        }

        @Override
        public void bindBinary(QName varName, byte[] value, XQItemType xqType)
                throws XQException {
            getXQView().bindBinary(varName, value, xqType);
        }

        @Override
        public void bindCalendar(QName varName, XMLGregorianCalendar value,
                XQItemType xqType) throws XQException {
            getXQView().bindCalendar(varName, value, xqType);
        }

        @Override
        public void bindDocument(QName varName, OXQEntity value,
                XQItemType xqType) throws XQException {
            // OXQEntity documents go through the same rejecting path as the other document
            // overloads.
            getXQView().bindDocument(varName, value, xqType);
        }

        @Override
        public void bindDuration(QName varName, Duration value, XQItemType xqType)
                throws XQException {
            getXQView().bindDuration(varName, value, xqType);
        }

        @Override
        public void bindQName(QName varName, QName value, XQItemType xqType)
                throws XQException {
            getXQView().bindQName(varName, value, xqType);
        }

        //Debug Listener
        @Override public void setDebugListener(OXQDebugListener listener)
                throws XQException {
            // Rejected by the outer method; the current listener stays readable through
            // getDebugListener.
            getXQView().setDebugListener(listener);
        }
        @Override public OXQDebugListener getDebugListener() throws XQException{
            return getXQView().getDebugListener();
        }
        @Override public void setPageManager(PageManager pageManager)
            throws XQException {
            // The outer setPageManager throws, so the view's declared XQException is never the
            // failure seen here.
            getXQView().setPageManager(pageManager);
        }

        @Override public PageManager getPageManager() throws XQException {
            return getXQView().getPageManager();
        }
        
        //Update Mode
        @Override public void setUpdateMode(int value) throws XQException {
            // Thrown here rather than forwarded, since the outer class has no update-mode setter.
            throw new UnsupportedOperationException();
        }
        // 2 when non-XDM updates are enabled, 1 otherwise
        @Override public int getUpdateMode() {
            // The flag is read on every call, so the result reflects the context's current
            // setting.
            return context.getEnableNonXDMUpdates()? 2 : 1;
        }
    }
}
