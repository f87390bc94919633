/*
 * Describes one field of input being loaded: its name and length, a format, null-when and
 * default-when texts, the target Column, and a detected type, precision and scale kept apart from
 * that column's own type. Three flags (load, checked, compatible) are written by the one-argument
 * isLoad, isChecked and isCompatible overloads and read by their no-argument forms. As in Column,
 * the first name given is kept as the default name.
 */
package oracle.dbtools.data.model;

public class LoadField {

    /**
     * Set by setName only while still null, so later renames keep the first name here.
     */
    private String m_defaultName;
    private String  m_name; 
    /**
     * Target column. It is null until setColumn is called, and getColumn returns it without
     * copying.
     */
    private Column m_column;
    private int m_length;
    /**
     * Stored independently of m_column, so replacing the target column leaves these detected
     * values unchanged.
     */
    private String _detectedType;
    private int _detectedPrecision;
    private int _detectedScale;
    private String m_format;
    private String m_nullWhen;
    private String m_defaultWhen; 
    private boolean m_isLoad;
    private boolean m_isChecked;
    private boolean m_isCompatible;
    
    
    public LoadField(){

    }
    
    public String getName() {
        return m_name;
    }
    

    
    public String getDefaultName() {
        return m_defaultName;
    }

    /**
     * setName("F1") then setName("X") leaves the name X and the default name F1.
     */
    public void setName(final String m_name) {
        this.m_name = m_name;
        if (m_defaultName == null) {
            m_defaultName =m_name;
        }
    }

    public int getLength() {
        return this.m_length;
    }

    public void setLength(int m_length) {
        this.m_length = m_length;
    }

    public String getFormat() {
        return this.m_format;
    }
    
    public String getDetectedType() {
        return this._detectedType;
    }
    
    public void setDetectedType(String type) {
         _detectedType = type;
    }
    
    public int getDetectedPrecision() {
        return this._detectedPrecision;
    }
    
    public void setDetectedPrecision(int precision) {
         _detectedPrecision = precision;
    }
    
    public int getDetectedScale() {
        return this._detectedScale;
    }
    
    public void setDetectedScale(int scale) {
         _detectedScale = scale;
    }
    

    public void setFormat(String m_format) {
        this.m_format = m_format;
    }

    public void setColumn(Column m_column) {
        this.m_column = m_column;
    }
    
    public Column getColumn() {
        return m_column;
    }

    public void setNullWhen(String m_nullWhen) {
        this.m_nullWhen = m_nullWhen;
    }
    public String getNullWhen() {
        return this.m_nullWhen;
    }
    public void setDefaultWhen(String m_defaultWhen) {
        this.m_defaultWhen = m_defaultWhen;
    }
    public String getDefaultWhen() {
        return m_defaultWhen;
    }

    /**
     * Despite the "is" prefix, this overload writes the flag; the no-argument isLoad reads it.
     */
    public void isLoad(boolean m_isLoad) {
        this.m_isLoad = m_isLoad;
    }
    public boolean isLoad() {
        return this.m_isLoad;
    }
    /**
     * Writes the flag; the no-argument isChecked reads it.
     */
    public void isChecked(boolean m_isChecked) {
        this.m_isChecked = m_isChecked;
    }
    public boolean isChecked() {
        return this.m_isChecked;
    }
    /**
     * Writes the flag; the no-argument isCompatible reads it.
     */
    public void isCompatible(boolean m_isCompatible) {
        this.m_isCompatible = m_isCompatible;
    }
    public boolean isCompatible() {
        return this.m_isCompatible;
    }
  
    
}
