/**
 * Tags the impl package, which holds PlatformUtil and StackTraceIterator, as Concealed, not
 * Exported.
 */
@Concealed
package oracle.adf.share.common.impl;

import oracle.javatools.annotations.Concealed;
