/**
 * Marks the whole gauge package with the Exported annotation.
 */
@Exported
package oracle.dss.gauge;

import oracle.javatools.annotations.Exported;
