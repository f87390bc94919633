package oracle.dbtools.migration.convert;

/**
 * The state a conversion's workers share (a converter worker holds one); the workers in the tree
 * keep their own state, so it holds none yet.
 */
public class ConvertContext {
}
