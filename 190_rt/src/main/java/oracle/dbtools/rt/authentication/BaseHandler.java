package oracle.dbtools.rt.authentication;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.oauth.CompoundPrincipalCallback;
import oracle.dbtools.rt.web.RequestEntity;

/**
 * A {@link CallbackHandler} implementation that answers the callbacks of an {@code Authenticator}
 * from a request and an optional pair of credentials.
 * <p>
 * Passing a {@code CallbackHandler} lets an {@code Authenticator} obtain the credentials it needs
 * without depending on the request processing pipeline.
 */
public abstract class BaseHandler implements CallbackHandler
{
  /**
   * Constructs a {@code BaseHandler} for a request and optional credentials.
   * 
   * @param request the request the callbacks are answered from
   * @param credentials the username and password to initialize the handler with, or {@code null}
   */
  protected BaseHandler(RequestEntity request, Pair<String, char[]> credentials)
  {
    // The password array is kept as given, not copied.
    this.request = request;
    if (credentials == null)
    {
      username = null;
      password = null;
    }
    else
    {
      username = (String)credentials.first();
      password = (char[])credentials.second();
    }
  }

  /**
   * Executes {@link #handle(Callback)} for every {@code callbacks[i]} in the specified argument.
   * 
   * @param callbacks the callbacks to handle
   */
  public final void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
  {
    // A null array throws NullPointerException. Order of handling follows the array.
    for (Callback callback : callbacks)
      handle(callback);
  }

  /**
   * Handles the specified callback. The following types are answered; others are ignored:
   * <ul>
   * <li>{@link NameCallback}, if a username is present</li>
   * <li>{@link PasswordCallback}, if a password is present</li>
   * <li>{@link HeaderCallback}</li>
   * <li>{@link CompoundPrincipalCallback}</li>
   * </ul>
   */
  protected void handle(Callback callback)
  {
    // Callbacks that do not match, or whose value is absent, are silently left unanswered instead
    // of raising UnsupportedCallbackException. Authenticators must therefore check for unset
    // values.
    if (callback instanceof NameCallback && username != null)
    {
      NameCallback name = (NameCallback)callback;
      name.setName(username);
    }
    else if (callback instanceof PasswordCallback && password != null)
    {
      PasswordCallback cb = (PasswordCallback)callback;
      cb.setPassword(password);
    }
    else if (callback instanceof HeaderCallback)
    {
      HeaderCallback cb = (HeaderCallback)callback;
      EntityHeader header = request.headers().header(cb.getName());
      // A missing header leaves the callback value unset.
      if (header != null)
        cb.setValue(header.value());
    }
    else if (callback instanceof CompoundPrincipalCallback)
    {
      CompoundPrincipalCallback cb = (CompoundPrincipalCallback)callback;
      // Passes on whatever principal the request carries, which may be none.
      cb.setPrincipal(request.principal());
    }
    
  }

  protected final RequestEntity request;

  private final String username;
  private final char[] password;
}
