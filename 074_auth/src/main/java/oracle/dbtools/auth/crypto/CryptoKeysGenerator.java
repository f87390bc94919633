/*
 * At startup, makes sure the defaults configuration holds both an encryption key and a MAC key,
 * generating random ones for any that are missing. Keys are read through CryptoConfiguration,
 * whose builder records only the generated keys. The store is updated only when at least one key
 * was generated, so a later startup that finds both writes nothing.
 */
package oracle.dbtools.auth.crypto;

import javax.inject.Inject;

import oracle.dbtools.common.config.ConfigurationUpdates;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides({Lifecycle.class, CryptoKeysGenerator.class})
public class CryptoKeysGenerator implements Lifecycle {
  private final Configurations confs;
  private final Log log;
  private final ConfigurationUpdates updates;
  
  @Inject
  CryptoKeysGenerator(Log log, Configurations confs, ConfigurationUpdates updates)
  {
    this.log = log;
    this.confs = confs;
    this.updates = updates;
  }
  
  @Override
  public void startup()  {
    // A null result is accepted here and leads to both keys being reported missing and generated.
    Configuration conf = confs.get("defaults");
    CryptoConfiguration keys = new CryptoConfiguration(conf);
    
    CryptoConfiguration.Builder builder = keys.builder();
    
    if( keys.encryptionKey()==null ) {
      log.info("No encryption key found in configuration, generating key");
      builder.generateEncryptionKey();
    }
    else {
      log.fine("encryption key exists");
    }
    
    if( keys.macKey()==null ) {
      log.info("No mac key found in configuration, generating key");
      builder.generateMacKey();
    }
    else {
      log.fine("mac key exists");
    }
    
    if( builder.modified() ) {
      // The built configuration holds only the generated keys, so properties() carries the new
      // values and null for a key that already existed.
      AssociativeArray<String, String> generatedKeys = builder.build().properties();
      updates.update("defaults", generatedKeys);
      log.info("Updated configuration with generated keys");
    }
    else {
      log.fine("keys already present in configuration");
    }
    
  }
  
  @Override
  public void shutdown() {
    // nothing to do
  }
}
