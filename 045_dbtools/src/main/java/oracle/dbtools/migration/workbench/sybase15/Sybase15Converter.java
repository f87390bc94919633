package oracle.dbtools.migration.workbench.sybase15;

import oracle.dbtools.migration.workbench.sybase12.Sybase12Converter;

/** Sybase 15's conversion: the translation and default value rules of Sybase 12. */
public class Sybase15Converter extends Sybase12Converter {
}
