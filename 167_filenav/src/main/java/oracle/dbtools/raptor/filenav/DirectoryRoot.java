/*
 * A top-level navigator folder that shows a label supplied by the caller and is marked as not
 * deletable.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;

import oracle.ide.model.ElementAttributes;

public class DirectoryRoot extends DirectoryFolder
{
  DirectoryRoot (URL url, String label)
  {
    super(url);
    setLabel( label );
    getAttributes().unset(ElementAttributes.DELETEABLE);
  }
}
