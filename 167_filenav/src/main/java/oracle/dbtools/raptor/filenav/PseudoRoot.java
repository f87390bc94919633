package oracle.dbtools.raptor.filenav;

import java.net.URL;

import oracle.ide.model.ElementAttributes;

/**
 * A directory shown under another URL; it cannot be deleted.
 */
class PseudoRoot extends DirectoryFolder {
    
    PseudoRoot(URL realFile, URL pseudoFile){
      super(realFile, pseudoFile);
      // Indicates that this Element should not be removable
      getAttributes().unset(ElementAttributes.DELETEABLE);
    }
  }
