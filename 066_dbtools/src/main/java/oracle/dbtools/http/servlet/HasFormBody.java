package oracle.dbtools.http.servlet;

/**
 * A request whose body was already read as a form, so that it is not read twice.
 */
interface HasFormBody {
	FormBody formBody();
}
