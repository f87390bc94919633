/**
 * Tags the common package, which holds ClassUtils and ThreadLocalValue, with the Exported
 * annotation.
 */
@Exported
package oracle.adf.share.common;

import oracle.javatools.annotations.Exported;
