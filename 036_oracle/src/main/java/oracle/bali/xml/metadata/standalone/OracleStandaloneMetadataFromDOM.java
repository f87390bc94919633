package oracle.bali.xml.metadata.standalone;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Standalone metadata built from an already parsed DOM document.
 * 
 * The internal data structures that represent the standalone metadata
 * are constructed from the document when this object is created.
 * 
 */
public class OracleStandaloneMetadataFromDOM
    implements StandaloneMetadataFile
{

    /**
     * Constructor for an OracleStandaloneMetadataFromDOM, given a standalone
     * metadata document.
     *
     * @throws StandaloneMetadataFileException if the document cannot be processed.
     */
    public OracleStandaloneMetadataFromDOM(Document document)
        throws StandaloneMetadataFileException
    {
        try
        {
            // The metadata is built eagerly, so an invalid root fails construction, not a later
            // call.
            _grammarMetadata = new GrammarMetadata(document);
        }
        catch (Exception e)
        {
            // Any failure is wrapped, including one that is already a
            // StandaloneMetadataFileException.
            throw new StandaloneMetadataFileException(e.getMessage(), e);
        }
    }

    /**
     * @return null, since the metadata does not come from a file location.
     */
    @Override
    public URL getLocation()
    {
        return null;
    }

    /**
     * @return the target namespace of the standalone metadata
     */
    @Override
    public String getTargetNamespace()
    {
        // Read from the built metadata, so it reflects any replacement of an invalid namespace.
        return getGrammarMetadata().getTargetNamespace();
    }

    /**
     * Gets the <code>GrammarMetadata</code> wrapper of the metadata document.
     * @return GrammarMetadata for the document.
     */
    @Override
    public GrammarMetadata getGrammarMetadata()
    {
        return _grammarMetadata;
    }

    private final GrammarMetadata _grammarMetadata;
}
