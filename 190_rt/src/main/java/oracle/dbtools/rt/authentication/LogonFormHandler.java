/*
 * Answers authenticator callbacks with the username and password posted in the request's logon
 * form.
 */
package oracle.dbtools.rt.authentication;

import oracle.dbtools.rt.web.RequestEntity;

class LogonFormHandler extends BaseHandler
{

  LogonFormHandler(RequestEntity request)
  {
    super(request, HtmlFormAuthentication.credentials(request));
  }
}
