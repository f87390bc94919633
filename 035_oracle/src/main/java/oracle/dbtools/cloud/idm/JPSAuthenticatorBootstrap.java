/*
 * Exposes a JPS based authenticator as a service while naming the JPS implementation only by a
 * class name string. activate checks two requirement sets. It either logs which one is missing and
 * throws NotAvailableException, or it instantiates the implementation into impl. authenticate then
 * delegates to impl and turns any Throwable into an unknown result.
 */
package oracle.dbtools.cloud.idm;

import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.container.jps.JPSAuthenticator;
import oracle.dbtools.common.reflect.Requirements;
import oracle.dbtools.common.service.NotAvailableException;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Log;

@Service
public class JPSAuthenticatorBootstrap implements Authenticator
{
	/**
	 * Set only by a successful activate, so authenticate relies on activate having run first.
	 */
	private Authenticator impl;
	@Override
	public AuthenticationResult authenticate(CallbackHandler callbackHandler) 
	{
		try
		{
			return impl.authenticate(callbackHandler);
		}
		catch(Throwable t)
		{ // return result, to ensure that even if loading the class fails, the method still returns a result
			LOG.fine(t); 
			return AuthenticationResult.unknown();
		}
	}
	
	protected void activate(ServiceProperties props) 
		throws Exception
	{
		try
		{
			// When JPS is missing, the WebLogic requirement set only decides the log level and
			// wording: info if it is available, finest otherwise.
			if(!JPS_REQUIREMENTS.available())
			{
				if(WLS_REQUIREMENTS.available())
					LOG.info("Oracle Java Platform Security (JPS) not installed in this WebLogic instance, JPS based authentication service is therefore not available");
				else
					LOG.finest("Oracle Java Plaform Security (JPS) auhenticator not activated because not running in WebLogic");
				
				throw new NotAvailableException(JPSAuthenticator.class);
			}
			
			// Created reflectively with no arguments, so the implementation class is referred to
			// only through the name held in JPS_REQUIREMENTS.
			impl = (Authenticator)JPS_REQUIREMENTS.instantiate(new Object[0]);
			
			LOG.fine("Oracle Java Platform Security (JPS) Authenticator is available");
		}
		catch(Throwable t)
		{
			LOG.fine("Oracle Java Plaform Security (JPS) auhenticator not activated because an error occurred during initialization");
			LOG.fine(t);
			// The NotAvailableException thrown by the check above is also caught here, so every
			// failure leaves activate in this same form, after its cause is logged at fine.
			throw new NotAvailableException(JPSAuthenticator.class);
		}
	}
	
	/**
	 * Used only to choose the log message when JPS is absent.
	 */
	private static final Requirements WLS_REQUIREMENTS = 
			Requirements.forClass("oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory")
						.clazz("weblogic.security.services.Authentication")
						.build();
	private static final Requirements JPS_REQUIREMENTS = 
			Requirements.forClass("oracle.dbtools.cloud.idm.JPSAuthenticator")
						.clazz("oracle.security.jps.internal.api.jaas.module.JpsLoginModuleFactory")
						.build();
	private static final Log LOG = Log.get(JPSAuthenticatorBootstrap.class);
}
