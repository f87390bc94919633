package oracle.jdevimpl.db.adapter;

import javax.naming.RefAddr;
import javax.naming.StringRefAddr;

import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.connections.security.SecureReferenceData;
import oracle.dbtools.connections.security.SecureReferencePair;

/**
 * Given a {@link ReferenceWorker} instance, exchanges its values
 *  as {@link RefAddr} instances.
 */
public final class ReferenceWorkerWrapper {
  /**
   * Create a wrapper that exchanges char arrays with string reference addresses.
   * 
   * @param worker wrapped worker; not null
   * @return wrapper; not null
   */
  public static ReferenceWorkerWrapper wrap(final ReferenceWorker worker) {
    return new ReferenceWorkerWrapper(worker);
  }

  /**
   * Create a wrapper for the worker.
   * 
   * @param worker wrapped worker; not null
   */
  private ReferenceWorkerWrapper(final ReferenceWorker worker) {
    super();

    this.worker = worker;
  }

  /**
   * Encrypts a pair.
   * 
   * @param key key; not null
   * @param data value; not null
   * @param context context passed to the worker
   * @return result, not null
   */
  public RefAddr encrypt(final String key, 
                         final char[] data, final String context) {
    // Converts the worker's output to the string form a StringRefAddr can hold, keeping the key
    // the worker returned.
    final SecureReferencePair srp;
    final SecureReferenceData srd;
    final Object wrapped;
    final RefAddr result;

    srp = worker.encrypt(key, data, context);
    srd = srp.getValue();
    // A null secure value becomes a StringRefAddr with null content rather than an error.
    wrapped = srd != null ? srd.getValue() : null;
    final String strVal;
    if (wrapped instanceof char[]) {
      strVal = new String((char[])wrapped);
    } else if (wrapped != null) {
      strVal = wrapped.toString();
    } else {
      strVal = null;
    }
    result = new StringRefAddr(srp.getKey(), strVal);
    return result;
  }

  /**
   * Decrypts.
   * 
   * @param ref encrypted reference; not null
   * @param context context passed to the worker
   * @return plain text; might be null
   */
  public char[] decrypt(final RefAddr ref, final String context) {
    final char[] result;

    // Only string addresses can be decoded; any other RefAddr type yields null without asking the
    // worker.
    if (ref instanceof StringRefAddr) {
      final StringRefAddr sref;
      final StringReferencePair pair;

      sref = (StringRefAddr)ref;
      pair = 
        new StringReferencePair(sref.getType(), (String)sref.getContent());
      result = 
        worker.decrypt(SecureReferencePair.convertToSecureReference(pair), 
                       context);
    } else {
      result = null;
    }

    return result;
  }

  /* Instance Variables */

  /** the worker to wrap */
  private final ReferenceWorker worker;
}
