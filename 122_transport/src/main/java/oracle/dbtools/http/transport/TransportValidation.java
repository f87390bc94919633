package oracle.dbtools.http.transport;

import javax.inject.Inject;
import javax.servlet.ServletContext;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
@ApplicationScoped
public class TransportValidation {

    // configuration
    private final Configuration conf;
   
    /**
     * Volatile so that a disable on one thread is seen by the request threads calling
     * verifyTransport.
     */
    private volatile boolean override;
    
    @Inject
    TransportValidation( Configuration conf) {
        this.conf = conf;
    }

    public boolean configure(ServletContext ctx) {

        // A non-Boolean attribute throws ClassCastException. The check is by identity, so only the
        // Boolean.FALSE instance disables; null or any other value defers to configuration.
        Boolean verify = (Boolean) ctx.getAttribute( VERIFY_SSL );      
        
        // if servlet context says false, then disable application wide.
        if ( Boolean.FALSE == verify ) {
            // Nothing in this class clears the override, so every later verifyTransport call
            // returns false.
            disable();
            return false;
        } 
        
        return _verifyTransport();
    }
    
    void disable() {
        override = true;
    }

    /**
     * If the transport validation has been disabled programmatically, return
     * <code>false</code>. Otherwise, check the configuration settings and return the result.
     * 
     * @return <code>boolean</code> - the result of validating the transport
     */
    public boolean verifyTransport() {
        return override ? false : _verifyTransport();
    }
    
    /**
     * Check the configuration for transport verification, and return the value.
     * <p>
     * 
     * The default is <code>true</code>.
     * 
     * @return the result of the configuration setting, ignoring any setting programmatically
     */
    private boolean _verifyTransport() {
        
        // A missing setting defaults to "true", so verification stays on unless it is configured
        // off.
        boolean verify = (Boolean) PrimitiveTypes.valueOf( conf.get( VERIFY_SSL , "true" ) , Boolean.class ); //$NON-NLS-1$
    
        return verify;
    }
    
    private static final String VERIFY_SSL = "security.verifySSL"; //$NON-NLS-1$
}
