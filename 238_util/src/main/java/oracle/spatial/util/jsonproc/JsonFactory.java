package oracle.spatial.util.jsonproc;

/**
 * Maker of JSON readers and writers, as ObjectMapper.getFactory hands it out.
 */
public class JsonFactory {
}
