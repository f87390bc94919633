package oracle.bali.xml.metadata.standalone;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.xml.util.XMLUtils;

/**
 * Extracts and parses the given standalone metadata file.
 * 
 * This class lazily constructs the internal data structures that
 * represent the standalone metadata file. During construction, the
 * location of the resource is verified and its target namespace is read.
 * 
 */
public class OracleStandaloneMetadataFile 
    implements StandaloneMetadataFile
{
    
    /**
     * Constructor for an OracleStandaloneMetadataFile, given a standalone
     * metadata file URL.
     * 
     * @param location URL location of the standalone metadata file.
     * @throws StandaloneMetadataFileException if a valid target namespace cannot be found.
     */
    public OracleStandaloneMetadataFile(URL location) 
        throws StandaloneMetadataFileException 
    {
        // A null location is refused at once instead of failing later inside the lazy parse.
        if (location == null) 
        {
            throw new StandaloneMetadataFileException(
                "No URL specified for StandaloneMetadataFile");            
        }

        _location = location;
        
        try 
        {
            // Only the target namespace is read here; the whole file is parsed later, on the first
            // call to getGrammarMetadata.
            _targetNS = XMLUtils.getTargetNamespace(_location);
        } 
        catch (Exception e) 
        {
            throw new StandaloneMetadataFileException(e.getMessage(), e);
        }                 
    }
    
    /**
     * @return the location of the standalone metadata file.
     */
    @Override
    public URL getLocation() 
    {
        return _location;
    }
    
    /**
     * @return the target namespace of the standalone metadata file
     */
    @Override
    public String getTargetNamespace() 
    {
      return _targetNS;
    }
    
    /**
     * Gets the <code>GrammarMetadata</code> wrapper of the metadata file.
     * @return GrammarMetadata for the file, or null if the file could not be parsed.
     */    
    @Override
    public GrammarMetadata getGrammarMetadata() 
    {
      // A parse failure leaves the field null, so each later call tries the parse again and logs
      // again. Two threads may both parse; nothing here synchronizes this.
      if (_grammarMetadata == null) {
              try {
                  _grammarMetadata = new GrammarMetadata(_location);
              } catch (Exception e) {
                  _LOGGER.log(Level.WARNING, "Error while parsing standalone metadata file from location: " + _location, e);
              }
      }
      return _grammarMetadata;
    }
    
    private URL _location = null;
    private String _targetNS = null;
    private GrammarMetadata _grammarMetadata = null;
    
    private static final Logger _LOGGER = Logger.getLogger(OracleStandaloneMetadataFile.class.getName());
    
}
