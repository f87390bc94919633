/*
 * Builds one column's caching description from a row of Oracle column metadata, mapping its Oracle
 * type to a default TimesTen type plus alternative TimesTen types. The constructor reads the
 * result-set fields, rewrites a function default by evaluating it in Oracle, then calls init,
 * which sets the nullability and cacheability flags, runs doTypeMapping and repackageInfo, and may
 * register the column as a timestamp candidate with the shared CGCPanel dialog. The dialog later
 * reads and changes the flags through the getters and setters, while _factory keeps the first
 * mapped type as the factory choice.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.SimpleQuery;
import oracle.dbtools.raptor.utils.DBObject;

/** Holds a record of info about columns, mapped to TT attrs */
public final class CGCColInfo {
    @Override
    public String toString() {
        return name;
    }
    /**
     * A foreign key column cannot be null and is always cached. Only _nullable is cleared here,
     * not _mustNotNull.
     */
    public void setIsFK(){
    	isFK=true;
    	_nullable=false;
    	_mustCache=true; //force automatically set
    }
    public boolean getIsFK(){
    	return isFK;
    }
    /**
     * Same effect as setIsFK: clears _nullable and sets _mustCache.
     */
    public void setIsPK(){
    	isPK = true;
    	_nullable=false;
    	_mustCache=true; //force automatically set
    }
    public boolean getIsPK(){
    	return isPK;
    }
    public String name;
    public String type;
    public int len;
    public int prec;
    public int scale;
    public boolean precisnull;
    public boolean scaleisnull;
    public String nullability;
    public String charUsed;
    public int charlen;
    public int colID;
    public int defLength;
    public String defData;
    boolean isFK ;
    boolean isPK ;
    /**
     * Stays null unless the constructor found a DATA_DEFAULT of 1 to 1023 characters.
     */
    String _defValue = null;
    public String getDefValue() {
		return _defValue;
	}
    // column types whose function defaults are kept as they are instead of being evaluated
       static final Pattern typePat = Pattern.compile("^(date|timestamp|raw|long raw|blob)",Pattern.CASE_INSENSITIVE);
    /**
     * Keeps defValue as given unless every check passes: longer than 2 characters, column type not
     * matched by typePat, a "(" present, and a name before it of 2 to 32 identifier characters.
     * For example, a default of "UPPER('x')" on a VARCHAR2 column is evaluated through
     * SimpleQuery.dualEval and stored quoted. "SYSDATE" has no "(" and is kept as given. Any
     * default on a DATE column is kept as given. Reads type and _dbObject, so both must be set
     * first.
     */
    public void setDefValue(String defValue) {
		this._defValue = defValue;
		if(defValue.length()<=2 && !defValue.matches("\\(")){
		// trivial constants without quotes
			return;
		}
		// Strips any size suffix, so "TIMESTAMP(6)" is tested as "TIMESTAMP".
		String[] blindFuncDefs = type.split("\\(");
		String blindFunc = blindFuncDefs[0];
		Matcher m = typePat.matcher(blindFunc);
		if(m.matches()){
			return;
		} else {
			String[] funcDefs = defValue.split("\\(");
			if(funcDefs.length<=1){
				return;
			}
			String funcName = funcDefs[0];
			// The name must start with a letter followed by at least one letter, digit, "_" or
			// "$".
			if(funcName.length()<=32 && funcName.matches("^(?i)[a-z][a-z0-9_$]+")){
			} else {
				return;
			}
			// evaluate the function default in Oracle and use the result as a quoted constant
		    String tmpDefValue = SimpleQuery.dualEval(_dbObject, defValue);
		    if(tmpDefValue!=null){
		    	_defValue = "'"+tmpDefValue+"'";
		    } else {
		    	// A failed evaluation drops the default altogether.
		    	_defValue = null;
		    }
		}
		
	}
    
    // first loaded then down casted when sending down to TT
    long _LOBSize;

    /** Get the name of the column */
    public String getColName() { return name; }
    /** Get the just the name of the type in Oracle DB */
    public String getOraJustTypeName() { return type; }
    /** Get the name of the Oracle DB type */
    public String getOraTypeName() { return _oratypename; }
    /** Get all the names of the matching TT type(s) */
    public String[] getTTTypes() { return _ttTypes; }

    /** Get the name of the default TT type for the Oracle type */
    public String getTTTypeName() { return _default; }
    /** Get the name of the default(factory) TT  type for the Oracle type */
    public String getTTTypeNameDefault() { return _factory; }
    /**
     * getInlinable throws if _default is null, which happens when the column was found
     * uncacheable.
     */
    public Boolean getInline() { return new Boolean(_inline); }
    public Boolean getInlinable() { return new Boolean(_default.matches(".*VARCHAR.*") || _default.matches(".*VARBINARY.*")); }
    public Boolean getNullable() { return new Boolean( _nullable ); }
    /** Must be not null (ie: Oracle not null) */
    public boolean getMustNotNull() { return _mustNotNull; }
    /** Can be cached (ie: size and type can be mapped to TT) */
    public boolean getCacheable() { return _cacheable; }
    /** Must be cached (ie: key column) */
    public boolean getMustCache() { return _mustCache; }
    
    public Boolean getCached() { return new Boolean(_cached); }

    public long getLOBSize() { return _LOBSize; }
    /**
     * Replaces the first TT type with the same type name plus the new size, keeps the second entry
     * and returns the new name. For a BLOB, _ttTypes is {"VARBINARY(4194304)", change text}. A
     * size of 2 with units "M" gives "VARBINARY(2M)". Needs at least two entries, and the first
     * must contain "(".
     */
    public String setLOBSize(long size, String units) {
    	_LOBSize = size;
    	String[] s = new String[2];
    	String ss = _ttTypes[0].substring(0,_ttTypes[0].indexOf("("))+"("+size+units+")";
    	s[0] = ss;
    	s[1] = _ttTypes[1];
    	_ttTypes = s;
    	return ss;
    }
    public void setTTTypeName(String s) { this._default = s; }
    /**
     * The value is ignored for Oracle NOT NULL columns.
     */
    public void setNullable(Boolean b) {
    //set only set if not mandated to be true by oracle or type doesn't allow
    if (! getMustNotNull()) {
        this._nullable = b.booleanValue();
        }
    }
    
    public void setCached(Boolean b) { this._cached = b.booleanValue(); }
    public void setInline(Boolean b) { this._inline = b.booleanValue(); }


    String _oratypename; // name of type in Oracle, eg: DATE, VARCHAR(15)
    String _factory; // TT type first mapped for the Oracle type
    /**
     * Replaced by setTTTypeName. _factory keeps the value chosen by doTypeMapping.
     */
    String _default = null; // default TT type to fit Oracle type
    /**
     * Alternatives offered for the column, built by repackageInfo. The default comes first unless
     * the match list already holds it. Stays null when the column is uncacheable.
     */
    String[] _ttTypes;
    String _byte_char;
    boolean _inline;
    boolean _nullable;
    boolean _mustNotNull;
    /**
     * 1 means too long, 2 means no mapping and 3 means a possible loss of precision. -1 means no
     * warning.
     */
    int _warnmsgType = -1;
    boolean _cacheable;
    boolean _mustCache;
    boolean _cached;
    int _maxlen;
    int _the_len;

    /**
     * Candidate TT types collected by the map methods before repackageInfo turns them into
     * _ttTypes.
     */
    ArrayList<String> _matchtypenames;

    DBObject _dbObject;
	
    int getWarningType () {
        return _warnmsgType;
    }

    /**
     * wasNull right after each getInt tells an SQL NULL precision or scale apart from 0. Any SQL
     * failure is rethrown unchecked. init must run last, because it relies on every field read
     * here.
     */
    public CGCColInfo(ResultSet r, DBObject dbObject) {
    	this._dbObject = dbObject;
        try {
            this.colID = r.getInt(("COLUMN_ID"));
            this.name = r.getString("COLUMN_NAME");
            this.type = r.getString("DATA_TYPE");
            this.len = r.getInt("DATA_LENGTH");
            this.prec = r.getInt("DATA_PRECISION");
            this.precisnull = r.wasNull();
            this.scale = r.getInt("DATA_SCALE");
            this.scaleisnull = r.wasNull();
            this.nullability = r.getString("NULLABLE"); // "N" is not nullable
            this.charlen = r.getInt("CHAR_LENGTH");
            this.charUsed = r.getString("CHAR_USED");
            this.defLength = r.getInt("DEFAULT_LENGTH");
            // DATA_DEFAULT is read only when DEFAULT_LENGTH is between 1 and 1023. Otherwise
            // defData and _defValue stay null.
            if((0 < this.defLength ) && (this.defLength < 1024)) {
                this.defData = r.getString("DATA_DEFAULT");
                this.setDefValue(this.defData);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        init();
    }

    void init() {
        _matchtypenames = new ArrayList<String>();
        _oratypename = "???";
        _cacheable = true;
        _mustCache = false; // set for key columns
        _nullable = true; // cleared for key columns and Oracle not null columns
        // Throws if NULLABLE was SQL NULL.
        _mustNotNull = this.nullability.equals("N"); // Oracle not null column
        if(_mustNotNull) {
            _nullable = false;
        }
        _default = null;
        _cached = true;

        _byte_char = "BYTE";
        _the_len = len;
        // Character-semantics columns use CHAR_LENGTH as the size, for example VARCHAR2(20 CHAR)
        // instead of the byte length.
        if (charlen > 0 && charUsed != null && charUsed.equals("C")) {
            _byte_char = "CHAR";
            _the_len = charlen;
        }
        // Requires CGCPanel.theDialog to be set before any column is built.
        CGCPanel d = CGCPanel.theDialog;
        // 0x3E800 is 256000 and 0x400000 is 4194304. A column longer than this limit is left
        // unmapped with warning 1.
        _maxlen = d.isAWT()?0x3E800:0x400000;
        if (len > _maxlen ) {
            _warnmsgType = 1;
            _cacheable = false;
        } else {
            doTypeMapping();
            if( _cacheable ) {
                // combine the default type into the list of TT types if it is not there
                repackageInfo();
            }
            // Only columns of the root table are offered as timestamp candidates.
            if (d.getCurrentSelection().isRootTable() && canBeTBAgingCol()) {
                d.saveTimestampCol(this);
            }
        }
    }

    /**
     * Exactly one mapper runs for each known type. LOB types are mapped only when
     * CGCPanel.allowTypeMapLOB permits it. Any other type leaves _default null, which marks the
     * column uncacheable with warning 2.
     */
    void doTypeMapping() {
        if (type.equals("REAL") || type.equals("FLOAT")) {
            mapRealFloat();
        } else if (type.equals("DOUBLE PRECISION")) {
            mapDblPrec();
        } else if (type.equals("NUMBER")) {
            mapNumber();
        } else if (type.equals("LONG")) {
            mapLong();
        } else if (type.equals("CHAR") || type.equals("VARCHAR2")) {
            mapCharVarchar2();
        } else if (type.equals("RAW") || type.equals("LONG RAW")) {
            mapRawLongRaw();
        } else if (type.equals("DATE") || type.equals("TIMESTAMP") || (type.startsWith("TIMESTAMP(") && type.endsWith(")")) ||
                   type.equals("BINARY_FLOAT") || type.equals("BINARY_DOUBLE") ) {
            mapBlind();
        } else if (type.equals("NCHAR") || type.equals("NVARCHAR2")) {
            mapNcharNVarchar2();
        } else {
        	if(CGCPanel.allowTypeMapLOB(_dbObject)) {
	            if (type.equals("BLOB")) {
	                mapBlob();
	            } else if (type.equals("CLOB")) {
	                mapClob();
	            } else if (type.equals("NCLOB")) {
	                mapNclob();
	            }
        	}
        }
        if (_default == null) {
            _warnmsgType = 2;
            _cacheable = false;
        }
        if (_default != null) {
            _factory = _default;
        }
    }
    /**
     * A FLOAT with a precision keeps FLOAT(p) as its default. REAL, or FLOAT with precision 0,
     * defaults to "REAL". Because "REAL" is not in the match list, repackageInfo puts it first
     * among four types.
     */
    void mapRealFloat() {
        String s = "FLOAT(" + this.prec + ")";
        if (type.equals("FLOAT") && this.prec > 0) {
            _oratypename = s;
        } else {
            _oratypename = type;
        }
        _matchtypenames.add("FLOAT(" + this.prec + ")");
        _matchtypenames.add("BINARY_FLOAT");
        _matchtypenames.add("BINARY_DOUBLE");
        _default = (type.equals("FLOAT") ? s : "REAL");
        _warnmsgType = 3;
        
    }
    void mapDblPrec() {
        _oratypename = type;
        _matchtypenames.add("BINARY_DOUBLE");
        _default = "BINARY_DOUBLE";
    }
    /**
     * With no scale, integer types are offered by precision. For example, NUMBER(8) gets the
     * default NUMBER(8) with TT_INTEGER and TT_BIGINT, since 8 is below 10 and 19 but not below 3
     * or 5. An unconstrained NUMBER gets the default "NUMBER" and all four integer types. A scale
     * gives floating alternatives and warning 3, for example NUMBER(10,2).
     */
    void mapNumber() {
        boolean b = precisnull ? true : this.prec == 0;
        boolean c = this.scaleisnull ? true : this.scale == 0;
        if (c) {
            if (b) {
                if (precisnull && scaleisnull) {
                    _default = "NUMBER";
                } else {
                    _default = "NUMBER(38)";
                }
                _matchtypenames.add("TT_TINYINT");
                _matchtypenames.add("TT_SMALLINT");
                _matchtypenames.add("TT_INTEGER");
                _matchtypenames.add("TT_BIGINT");

                
            } else {
                //instance has prec
                _default = "NUMBER(" + this.prec + ")";
                if (this.prec < 3)
                    _matchtypenames.add("TT_TINYINT");
                if (this.prec < 5)
                    _matchtypenames.add("TT_SMALLINT");
                if (this.prec < 10)
                    _matchtypenames.add("TT_INTEGER");
                if (this.prec < 19)
                    _matchtypenames.add("TT_BIGINT");
            }
        } else {
            // has scale
            _default = precisnull ? "NUMBER(38," + this.scale + ")" : "NUMBER(" + this.prec + "," + this.scale + ")";
            _matchtypenames.add("REAL");
            _matchtypenames.add("BINARY_FLOAT");
            _matchtypenames.add("BINARY_DOUBLE");
            _warnmsgType = 3;
        }
        // Writes an unknown precision or scale as "*", so NUMBER with a null precision and scale 2
        // becomes NUMBER(*,2).
        if (precisnull && scaleisnull) {
            _oratypename = type;
        } else if (precisnull) {
            _oratypename = type + "(*," + this.scale + ")";
        } else if (scaleisnull) {
            _oratypename = type + "(" + this.prec + ",*)";
        } else if (scale == 0) {
            _oratypename = type + "(" + this.prec + ")";
        } else {
            _oratypename = type + "(" + this.prec + "," + this.scale + ")";
        }
    }
    void mapLong() {
    	// bigger sizes will just have to fail at runtime.
        _oratypename = type;
        String sb = "";
        // Offers power-of-two sizes from 4096 up to _maxlen, and the last one becomes the default.
        // With a limit of 4194304 that gives 11 sizes, ending in VARCHAR2(4194304 BYTE). With
        // 256000 it gives 6 sizes, ending at 131072.
        for (int size = 4096; size <= this._maxlen; size *= 2) {
            sb = "VARCHAR2(" + size + " BYTE)";
            _matchtypenames.add(sb);
        }
        this._default = sb;
    }
    void mapCharVarchar2() {
        _oratypename = type + "(" + this._the_len + " " + _byte_char + ")";
        _default = _oratypename;
    }
    
    void mapRawLongRaw () {
        if (type.equals("RAW")) {
            _oratypename = "RAW(" + this.len  + ")";
        } else {
            // LONG RAW takes the full limit, so the size list below is built. A RAW of up to 2000
            // bytes normally gets only its VARBINARY default.
            this.len = this._maxlen;
            _oratypename = "LONG RAW";
        }
        
       
        _default = ("VARBINARY(" + this.len + ")");
        if (this.len == this._maxlen) {
        	for (int size = 4096; size <= this._maxlen; size *= 2) 
        	{
        		_matchtypenames.add("VARBINARY(" + size + ")");
        	}
        }
    }
    /**
     * These types are cached under the same name in TimesTen.
     */
    void mapBlind() {
        _oratypename = type;
        _default = type;
    }
    void mapNcharNVarchar2() {
        _oratypename = type + "(" + _the_len + ")";
        _default = _oratypename;
    }
    /**
     * LOBs start at a fixed 4194304-byte size, also stored in _LOBSize. The match list holds only
     * the "change" message entry, so the UI can offer resizing through setLOBSize.
     */
    void mapBlob() {
        _oratypename = type;
        this.len =  4 * 1024 * 1024;
        this._the_len = len;
        _LOBSize = this.len;
        _default =  ("VARBINARY(" + this.len + ")");
        _matchtypenames.add(Messages.getString("CGCColInfo.Change"));
    }
    void mapClob() {
        _oratypename = type;
        this.len = 4 * 1024 * 1024;
        _the_len = len;
        _LOBSize = this.len;
        _byte_char = "BYTE";
        _default =  ("VARCHAR2(" + this._the_len + " " + _byte_char + ")");
        _matchtypenames.add(Messages.getString("CGCColInfo.Change"));
    }
    /**
     * NCLOB uses half the size of BLOB and CLOB, 2097152, as NVARCHAR2.
     */
    void mapNclob() {
        _oratypename = type;
        this.len =  2 * 1024 * 1024;
        this._the_len = len;
        _LOBSize = this.len;
        _default = ("NVARCHAR2(" + this.len + ")");
        _matchtypenames.add(Messages.getString("CGCColInfo.Change"));
    }

    /**
     * Plain TIMESTAMP or DATE qualifies. Time-zone timestamps are excluded.
     */
    boolean canBeTBAgingCol() {
        return (type.startsWith("TIMESTAMP") && type.indexOf("ZONE") == -1) || (type.equals("DATE"));
    }

    /**
     * Builds _ttTypes so that the default is always one of the choices. If the default is missing
     * from the match list it is prepended, giving one extra slot. Otherwise the list is used as it
     * is. For example, FLOAT(126) already holds FLOAT(126), so 3 entries result.
     */
    private void repackageInfo() {
        int l = _matchtypenames.size();
        boolean chkinlist = l > 0 && _matchtypenames.contains(_default);
        int c = chkinlist ? l : (l + 1);
        _ttTypes = new String[c];
        int counter = 0;
        if (!chkinlist) {
            _ttTypes[counter++] = _default;
        }
        for (Iterator<String> it = _matchtypenames.iterator(); it.hasNext();) {
            _ttTypes[counter++] = it.next();
        }
    }


    /**
     * Prints the raw metadata fields to standard output.
     */
    void dump() {
        System.out.println("COLUMN_ID       : " + this.colID);
        System.out.println("COLUMN_NAME     : " + this.name);
        System.out.println("DATA_TYPE       : " + this.type);
        System.out.println("DATA_LENGTH     : " + this.len);
        System.out.println("DATA_PRECISION  : " + this.prec);
        System.out.println("DATA_SCALE      : " + this.scale);
        System.out.println("NULLABLE        : " + this.nullability);
        System.out.println("CHAR_LENGTH     : " + this.charlen);
        System.out.println("CHAR_USED       : " + this.charUsed);
        System.out.println("");
    }

    void dumpMappedInfo() {
        System.out.println("    Oracle type : " + _oratypename);
        System.out.println("Default TT type : " + _default);
        System.out.println("  Other TT types: ");
        for (Iterator<String> it = _matchtypenames.iterator(); it.hasNext();) {
            System.out.println("                 " + it.next());
        }
        System.out.println("------");
    }

}
