/**
 * Tags the code sharing audit annotation package, which holds CodeSharingSafe, as Exported.
 */
@Exported
package oracle.adf.share.codesharing.audit.annotation;

import oracle.javatools.annotations.Exported;
