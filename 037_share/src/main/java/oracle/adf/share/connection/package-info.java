/**
 * Marks the connection package as exported through the Exported annotation.
 */
@Exported
package oracle.adf.share.connection;

import oracle.javatools.annotations.Exported;
