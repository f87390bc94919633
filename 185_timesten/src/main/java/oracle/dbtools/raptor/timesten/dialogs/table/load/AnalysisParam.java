/*
 * Holds the analysis options as plain integers, with a getter, a setter and a display string for
 * each. The enumerated options get their label by indexing arrays in Common, so each such value
 * must be a valid index; the numeric options print as decimal. ColumnData.shouldBeMapped reads the
 * LOB and raw mapping values from here.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

public class AnalysisParam {
	
	/**
	 * Every field starts at 0 until its setter runs, so an unset enumerated option shows the first
	 * entry of its Common array.
	 */
	int onBadType;
	int degreeOfParallelism;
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
	long compressionMinimumRows;
	
	public int getOnBadType(){
		return onBadType;
	}
	
	/**
	 * Only 0 gives the stop label; any other value, including a negative one, gives the skip
	 * label.
	 */
	public String getOnBadTypeStr(){
		if (onBadType == 0){
			return "Stop Analysis on any Bad Type";
		}else{
			return "Skip Columns with Bad Types";
		}
	}
		
	public void setOnBadType(int onBadTypeIn){
		onBadType = onBadTypeIn;
	}
	
	public int getDegreeOfParallelism(){
		return degreeOfParallelism;
	}
	
	public String getDegreeOfParallelismStr(){
		return String.valueOf(degreeOfParallelism);
	}
	
	public void setDegreeOfParallelism(int degreeOfParallelismIn){
		degreeOfParallelism = degreeOfParallelismIn;
	}
	
	public int getNumberMapping(){
		return numberMapping;
	}
	
	public String getNumberMappingStr(){
		// An out-of-range numberMapping throws ArrayIndexOutOfBoundsException; every other Str
		// method that indexes a Common array behaves the same way.
		return Common.NUMBER_OPT[numberMapping];
	}
	
	public void setNumberMapping(int numberMappingIn){
		numberMapping = numberMappingIn;
	}
	
	public  int getVarchar2Mapping(){
		return varchar2Mapping;
	}
	
	public String getVarchar2MappingStr(){
		return Common.VARCHAR2_OPT[varchar2Mapping];
	}
	
	public void setVarchar2Mapping(int varchar2MappingIn){
		varchar2Mapping = varchar2MappingIn;
	}
	
	public int getInlineLimit(){
		return inlineLimit;
	}
	
	public String getInlineLimitStr(){
		return String.valueOf(inlineLimit);
	}
	
	public void setInlineLimit(int inlineLimitIn){
		inlineLimit = inlineLimitIn;
	}
	
	public int getRawMapping(){
		return rawMapping;
	}
	
	public String getRawMappingStr(){
		// Raw and LOB mapping share the RAW_LOB_TYPES_OPT labels, so the same index gives the same
		// label for both.
		return Common.RAW_LOB_TYPES_OPT[rawMapping];
	}
	
	public void setRawMapping(int rawMappingIn){
		rawMapping = rawMappingIn;
	}
	
	public int getLOBMapping(){
		return lobMapping;
	}
	
	public void setLOBMapping(int lobMappingIn){
		lobMapping = lobMappingIn;
	}
	
	public String getLOBMappingStr(){
		return Common.RAW_LOB_TYPES_OPT[lobMapping];
	}
	
	public int getTimestampMapping(){
		return timestampMapping;
	}
	
	public String getTimestampMappingStr(){
		return Common.TIMESTAMP_OPT[timestampMapping];
	}
	
	public void setTimestampMapping(int timestampMappingIn){
		timestampMapping = timestampMappingIn;
	}
	
	public int getTypeMappingPadding(){
		return typeMappingPadding;
	}
	
	public String getTypeMappingPaddingStr(){
		return String.valueOf(typeMappingPadding);
	}
	
	public void setTypeMappingPadding(int typeMappingPaddingIn){
		typeMappingPadding = typeMappingPaddingIn;
	}
	
	public int getCompression(){
		return compression;
	}
	
	public String getCompressionStr(){
		return Common.COMPRESSION_OPT[compression];
	}
	
	public void setCompression(int compressionIn){
		compression = compressionIn;
	}
	
	public int getCompressionPadding(){
		return compressionPadding;
	}
	
	public String getCompressionPaddingStr(){
		return String.valueOf(compressionPadding);
	}
	
	public void setCompressionPadding(int compressionPaddingIn){
		compressionPadding = compressionPaddingIn;
	}
	
	public int getCompressionFactor(){
		return compressionFactor;
	}
	
	public String getCompressionFactorStr(){
		return String.valueOf(compressionFactor);
	}
	
	public void setCompressionFactor(int compressionFactorIn){
		compressionFactor = compressionFactorIn;
	}
	
	public long getCompressionMinimumRows(){
		return compressionMinimumRows;
	}
	
	/**
	 * compressionMinimumRows is a long, so its string form can hold values beyond the int range.
	 */
	public String getCompressionMinimumRowsStr(){
		return String.valueOf(compressionMinimumRows);
	}
	
	public void setCompressionMinimumRows(long compressionMinimumRowsIn){
		compressionMinimumRows = compressionMinimumRowsIn;
	}
}
