/*
 * Builds DatabaseProvider objects for the "jdbc" connection type from a JNDI Reference and an
 * optional parameter map. createObject makes a named provider, or an unnamed one when the id is
 * null or empty, and gives it a ReferenceWorker. It copies the "subtype" address first, then looks
 * up a ConnectionCreator and copies every address of the reference. Keys that the creator marks
 * for encryption are decrypted through a worker. Strings become properties, char arrays become
 * credentials, and other non-null values are logged and dropped.
 */
package oracle.jdevimpl.db.adapter;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;

import javax.naming.RefAddr;
import javax.naming.Reference;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.StorageException;
import oracle.jdeveloper.db.adapter.ConnectionCreator;
import oracle.jdeveloper.db.adapter.DatabaseProvider;

/**
 * This class creates DatabaseProvider instances.
 */
public class DatabaseProviderStorageFactory implements ConnectionFactory<DatabaseProvider> {

  public static final String TYPE = "jdbc";

  /**
   * A worker passed in params under ReferenceWorker.KEY wins. A missing entry, or one of another
   * type, falls back to the helper's default worker for the given encrypt flag.
   */
  private static ReferenceWorker getReferenceWorker(boolean encrypt, Map<String,?> params) {
    ReferenceWorker worker = null;
    if (params != null) {
      Object param = params.get(ReferenceWorker.KEY);
      if (param instanceof ReferenceWorker) {
        worker = (ReferenceWorker)param;
      }
    }

    if (worker == null) {
      worker = DatabaseProviderHelper.getDefaultWorker(encrypt);
    }

    return worker;
  }

  @Override
  public Class<DatabaseProvider> getConnectionClass() {
    return DatabaseProvider.class;
  }

  @Override
  public String getConnectionType() {
    return TYPE;
  }

  @Override
  public DatabaseProvider createObject(String id, Reference ref, Map<String,?> params) throws StorageException {
    String name;
    DatabaseProvider dp;
    if (id == null || id.length() <= 0) {
      dp = new DatabaseProvider();
      name = null;
    } else {
      name = id;
      dp = new DatabaseProvider(name, null);
    }
    ReferenceWorker worker = getReferenceWorker(true, params);
    dp.setReferenceWorker(worker);

    // The subtype is stored before getCreator receives the provider, and before the loop below
    // sets every address again.
    RefAddr obj = ref.get("subtype");
    dp.setProperty("subtype",
        obj == null ? null : (String)obj.getContent());

    // A SQLException leaves creator null, so no key counts as encrypted and every value is copied
    // as stored.
    ConnectionCreator creator = null;
    try {
      creator = DatabaseProvider.getCreator(dp);
    } catch (SQLException e) {
      // continue without a creator
    }
    for (Enumeration<?> en = ref.getAll(); en.hasMoreElements();) {
      RefAddr obj2 = (RefAddr)en.nextElement();
      String key = obj2.getType();
      Object value;
      if (creator != null && creator.shouldEncrypt(key)) {
        // Encrypted keys use the worker fetched with encrypt false. decrypt yields null for any
        // address that is not a StringRefAddr, and the checks below skip null values without a
        // warning.
        worker = getReferenceWorker(false, params);
        if (worker == null) {
          DatabaseProviderHelper.getLogger().warning("Cannot decrypt password, don't know how.");
          value = null;
        } else {
          value = worker.decrypt(obj2, name);
        }
      } else {
        value = obj2.getContent();
      }
      // A successful decryption returns a char[], so encrypted values end up as credentials, not
      // plain properties.
      if (value instanceof String) {
        dp.setProperty(key, (String)value);
      } else if (value instanceof char[]) {
        dp.setCredential(key, (char[])value);
      } else if (value != null) {
        DatabaseProviderHelper.getLogger().warning(name + ": invalid value for property " + key);
      }
    }

    return dp;
  }

}
