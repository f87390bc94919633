/*
 * Lets a model object hand itself to a YAMLVisitor.
 */
package oracle.dbtools.os.yaml;

public interface YAMLVisitable {
    void accept(YAMLVisitor visitor);
}
