package oracle.dbtools.url.mapping;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * An exceptional condition related to {@link URLMapping}'s not resolving a 
 * targeted resource. This covers conditions such as invalid targets in 
 * rewrites, or the targeted resource is unavailable. 
 */
public class TargetNotAvailableException extends TranslatableExceptionBase implements ServiceUnavailableTrait{
	
	/**
	 * The reasons array is stored and returned as given, not copied.
	 */
	public TargetNotAvailableException(final ServiceUnavailableError error, final Translatable message, final Throwable cause, final Reason... reasons) {
		super(message, cause);
		this.error = error;
		this.reasons = reasons;
	}	
	
	/**
	 * The target's pool could not give a connection: its error, message and cause are kept.
	 */
	public TargetNotAvailableException(final ConnectionPoolException cause) {
		this(cause.error(), cause.getTranslatableMessage(), cause);
	}

	@Override
	public ServiceUnavailableError error() {
		// Reports the service-unavailable error this exception carries.
		return this.error;
	}
	
	/**
	 * These reasons are passed on to the ServiceUnavailableException built in
	 * URLMappingBase.doFilter.
	 */
	public Reason[] reasons() {
		return reasons;
	}

	private final ServiceUnavailableError error;
	
	private final Reason[] reasons;

	private static final long serialVersionUID = 8453514661488707490L;
}
