/*
 * Holds the option choices for one table analysis run as plain ints (and one long), each readable
 * both as the raw number and as display text. Numeric settings are shown with String.valueOf,
 * while the mapping and compression choices use their number as an index into a Common option
 * array, so a value outside that array's range makes the matching Str getter throw
 * ArrayIndexOutOfBoundsException. Every field starts at zero until its setter runs.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

public class AnalysisParam {
	/**
	 * Zero means the analysis stops on a bad type; any other value means columns with bad types
	 * are skipped (see getOnBadTypeStr).
	 */
	int onBadType;
	int numberMapping;
	int varchar2Mapping;
	int inlineLimit;
	int rawMapping;
	int lobMapping;
	int timestampMapping;
	int typeMappingPadding;
	int compression;
	int compressionPadding;
	int compressionFactor;
	/**
	 * The only long setting; it is formatted with String.valueOf(long), so a value such as
	 * 5000000000 prints in full.
	 */
	long compressionMinimumRows;
	int degreeOfParallelism;
	
	public AnalysisParam() {
	}
	
	public int getDegreeOfParallelism() {
		return degreeOfParallelism;
	}
	
	public String getDegreeOfParallelismStr() {
		return String.valueOf(degreeOfParallelism);
	}
	
	public int getOnBadType() {
		return onBadType;
	}
	
	public String getOnBadTypeStr() {
		// Only zero selects the stop text, so 0 gives "Stop Analysis on any Bad Type" while 1, 2
		// or -1 all give the skip text.
		return (onBadType == 0 ? "Stop Analysis on any Bad Type" : "Skip Columns with Bad Types");
	}
	
	public void setOnBadType(int onBadType) {
		this.onBadType = onBadType;
	}
	
	public int getNumberMapping() {
		return numberMapping;
	}
	
	public String getNumberMappingStr() {
		// The stored int is an array index, so 0 picks the first entry of Common.NUMBER_OPT.
		return Common.NUMBER_OPT[numberMapping];
	}
	
	public void setNumberMapping(int numberMapping) {
		this.numberMapping = numberMapping;
	}
	
	public int getVarchar2Mapping() {
		return varchar2Mapping;
	}
	
	public String getVarchar2MappingStr() {
		return Common.VARCHAR2_OPT[varchar2Mapping];
	}
	
	public void setVarchar2Mapping(int varchar2Mapping) {
		this.varchar2Mapping = varchar2Mapping;
	}
	
	public int getInlineLimit() {
		return inlineLimit;
	}
	
	public String getInlineLimitStr() {
		return String.valueOf(inlineLimit);
	}
	
	public void setInlineLimit(int inlineLimit) {
		this.inlineLimit = inlineLimit;
	}
	
	public int getRawMapping() {
		return rawMapping;
	}
	
	public String getRawMappingStr() {
		// RAW and LOB mappings share the same option array, so the same index gives the same label
		// for both.
		return Common.RAW_LOB_TYPES_OPT[rawMapping];
	}
	
	public void setRawMapping(int rawMapping) {
		this.rawMapping = rawMapping;
	}
	
	public int getLOBMapping() {
		return lobMapping;
	}
	
	public void setLOBMapping(int lobMapping) {
		this.lobMapping = lobMapping;
	}
	
	public String getLOBMappingStr() {
		return Common.RAW_LOB_TYPES_OPT[lobMapping];
	}
	
	public int getTimestampMapping() {
		return timestampMapping;
	}
	
	public String getTimestampMappingStr() {
		return Common.TIMESTAMP_OPT[timestampMapping];
	}
	
	public void setTimestampMapping(int stampMapping) {
		this.timestampMapping = stampMapping;
	}
	
	public int getTypeMappingPadding() {
		return typeMappingPadding;
	}
	
	public String getTypeMappingPaddingStr() {
		return String.valueOf(typeMappingPadding);
	}
	
	public void setTypeMappingPadding(int typeMappingPadding) {
		this.typeMappingPadding = typeMappingPadding;
	}
	
	public int getCompression() {
		return compression;
	}
	
	public String getCompressionStr() {
		return Common.COMPRESSION_OPT[compression];
	}
	
	public void setCompression(int compression) {
		this.compression = compression;
	}
	
	public int getCompressionPadding() {
		return compressionPadding;
	}
	
	public String getCompressionPaddingStr() {
		return String.valueOf(compressionPadding);
	}
	
	public void setCompressionPadding(int compressionPadding) {
		this.compressionPadding = compressionPadding;
	}
	
	public int getCompressionFactor() {
		return compressionFactor;
	}
	
	public String getCompressionFactorStr() {
		return String.valueOf(compressionFactor);
	}
	
	public void setCompressionFactor(int compressionFactor) {
		this.compressionFactor = compressionFactor;
	}
	
	public long getCompressionMinimumRows() {
		return compressionMinimumRows;
	}
	
	public String getCompressionMinimumRowsStr() {
		return String.valueOf(compressionMinimumRows);
	}
	
	public void setCompressionMinimumRows(long compressionMinimumRows) {
		this.compressionMinimumRows = compressionMinimumRows;
	}	

}
