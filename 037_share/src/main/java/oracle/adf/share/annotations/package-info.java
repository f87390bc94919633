/**
 * Tags the oracle.adf.share.annotations package with the Exported annotation from javatools.
 */
@Exported
package oracle.adf.share.annotations;

import oracle.javatools.annotations.Exported;
