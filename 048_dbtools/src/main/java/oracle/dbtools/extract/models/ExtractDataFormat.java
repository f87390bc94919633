package oracle.dbtools.extract.models;

import oracle.dbtools.datatools.BaseDataFormat;

/** The data format of an extract (export, unload). */
public class ExtractDataFormat extends BaseDataFormat {
	public static final String CSV = "csv";

	public ExtractDataFormat(int usage) {
		super(usage);
		setFormat(CSV);
	}
}
