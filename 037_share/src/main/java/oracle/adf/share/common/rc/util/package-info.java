/**
 * Marks the whole package with the javatools Exported annotation.
 */
@Exported
package oracle.adf.share.common.rc.util;

import oracle.javatools.annotations.Exported;
