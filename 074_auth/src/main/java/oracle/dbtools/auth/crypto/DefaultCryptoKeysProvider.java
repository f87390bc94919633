/*
 * Exposes the keys resolved by the injected CryptoConfiguration as CryptoKeys; either key is null
 * when it is not configured.
 */
package oracle.dbtools.auth.crypto;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides(CryptoKeys.class)
public class DefaultCryptoKeysProvider extends CryptoKeysBase implements CryptoKeys {
  
  @Inject
  public DefaultCryptoKeysProvider(CryptoConfiguration conf)
  {
    super(conf.encryptionKey(), conf.macKey());
  }
  
  
}
