package oracle.dbtools.common.ecid;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.rest.utils.version.CharSequenceMixin;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * Utilities for working with {@linkplain ECID}s and {@link ECIDPrincipal}s.
 */
public abstract class ECIDPrincipals {
	/**
	 * Name of the request attribute holding the {@link ECIDPrincipal} of the
	 * current request.
	 */
	public static final String ECID_PRINCIPAL = "ECID-Principal";

	/**
	 * Get the ECID supplied by the application server. If the application
	 * server does not supply one, a random ECID is generated.
	 *
	 * @return the ECID for the current request
	 */
	public static ECID ecid() {
		// Falls back to a random ECID whenever the application server supplies none, so this never
		// returns null.
		ECID ecid = appServerEcid();
		if (null == ecid) {
			ecid = new RandomECID();
		}
		return ecid;
	}
	
	/**
	 * Get the name of the {@link ECIDPrincipal} contained in a
	 * {@link CompoundPrincipal}.
	 * 
	 * @param principal
	 * @return the ECID value
	 * @throws IllegalStateException
	 *             if the principal contains no {@link ECIDPrincipal}
	 */
	public static String ecid(CompoundPrincipal principal) {
		ECIDPrincipal ecid = principal.principal(ECIDPrincipal.class);
		if (null == ecid) {
			throw new IllegalStateException();
		}
		return ecid.getName();
	}

	/**
	 * Ensure that a {@link CompoundPrincipal} includes a {@link ECIDPrincipal}.
	 * If none is present, a new one is added.
	 * 
	 * @param principal
	 * @return the principal including an {@link ECIDPrincipal}
	 */
	@Deprecated
	public static CompoundPrincipal ecidPrincipal(CompoundPrincipal principal) {		
		ECIDPrincipal ecid = principal.principal(ECIDPrincipal.class);
		if (null == ecid) {
			ecid = ecidPrincipal();
			// The result of replace is returned rather than the argument, so callers must use the
			// returned principal.
			return principal.replace(ECIDPrincipal.class, ecid);
		}
		return principal;
	}
	
	/**
	 * <p>
	 * Get the ECIDPrincipal from an {@linkplain HttpServletRequest#getAttribute request attribute}
	 * called {@value #ECID_PRINCIPAL}.
	 * </p>
	 * 
	 * @param request
	 * @param create
	 *            if none exists, create one
	 * @return
	 * @throws IllegalStateException
	 *             will be thrown if <em>create</em> is {@code false} and no ECID
	 *             Principal exists
	 * 
	 */
	public static ECIDPrincipal ecidPrincipal(HttpServletRequest request, boolean create) {
		// The cast fails with ClassCastException if the attribute holds some other type.
		ECIDPrincipal ecidPrincipal = (ECIDPrincipal) request.getAttribute(ECID_PRINCIPAL);
		if (null == ecidPrincipal) {
			if (!create) {
				throw new IllegalStateException();
			}
			
			// Stored on the request so later calls for the same request reuse this ECID instead of
			// generating another.
			ecidPrincipal = ecidPrincipal();
			request.setAttribute(ECID_PRINCIPAL, ecidPrincipal);
		}
	
		return ecidPrincipal;
	}
	
	static ECIDPrincipal ecidPrincipal() {
		ECID ecid = ecid();
		return new ECIDPrincipal(ecid);
	}

	/**
	 * Attempt to get the ECID from the application server.
	 * 
	 * @return the AppServer ECID or null if not supported
	 */
	private static ECID appServerEcid() {
		return weblogicEcid();
	}

	private static Object invoke(Method method) {		
		try {
			// The target is null because getContextId is invoked as a static method.
			return method.invoke(null);
		} catch (Throwable t) {
			// weblogicEcid catches UnrecoverableException and returns null, so a failing call
			// falls back to a random ECID.
			throw UnrecoverableException.unrecoverable(t);
		}
	}
	
	private static Method getWeblogicECIDMethod() {
		try {
			// Looked up by name so this class loads without WebLogic; catching Throwable also
			// covers ClassNotFoundException and NoClassDefFoundError.
			Class<?> clazz = Class.forName("weblogic.diagnostics.context.DiagnosticContextHelper");		
			Method m =  clazz.getMethod("getContextId");
			return m;
		} catch (Throwable t) {
			return null;
		}		
	}
	
	private static ECID weblogicEcid() {		
		try {
			if (null == weblogicECIDMethod) {
				return null;
			}
			Object result = invoke(weblogicECIDMethod);
			String text = (String) result;
			// A null or empty context id is treated as unsupported, which makes ecid() generate a
			// random one.
			if (NullOrEmpty.nullOrEmpty(text)) {
				return null;
			}
			
			return new WebLogicECID(text);
		} catch (UnrecoverableException e) {
			return null;
		}
	}
	
	/**
	 * Resolved once at class initialisation; null means every later call returns null without
	 * another lookup.
	 */
	private static final Method weblogicECIDMethod = getWeblogicECIDMethod();
	
	private static class RandomECID extends CharSequenceMixin implements ECID {
		private static final long serialVersionUID = 3593382990853152491L;

		public RandomECID() {
			// Every instance gets a fresh identifier, so two calls never share a random ECID.
			super(Identifiers.randomIdentifier());
		}
	}

	/*
	 * ECID is returned by WebLogic as a String id.
	 */
	private static class WebLogicECID extends CharSequenceMixin implements ECID {
		private static final long serialVersionUID = -1416353379254613751L;

		public WebLogicECID(String text) {
			super(text);
		}
	}

}
