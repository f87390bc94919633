/*
 * Add-in entry point with an empty initialize; it holds the logger that the package's classes
 * share.
 */
package oracle.dbtools.raptor.filenav;

import java.util.logging.Logger;

import oracle.ide.Addin;

public final class FileNavigatorAddin implements Addin
{
  
  static final Logger LOGGER = Logger.getLogger( FileNavigatorAddin.class.getName() );

  @Override
  public void initialize ()
  {
  }
  
}
