package oracle.dbtools.common.errors;

/**
 * An error that makes a service unavailable for now (the request may succeed later), and which of
 * those errors it is.
 */
public interface ServiceUnavailableTrait {

	ServiceUnavailableError error();
}
