package oracle.dbtools.migration.workbench.core.navigator;

public class ModelValue{
    String _key;
    String _capturedid;
    String _convertedid;
    public ModelValue(String key, String source, String target){_key=key;_capturedid=source;_convertedid=target;}
    public String getCapturedId() {return _capturedid;}
    public String getConvertedId() {return _convertedid;}
    public String getKey() {return _key;}
    
    public String toString(){ return _key;}
    public boolean equals(Object o){
        // Equality uses only the key, matching hashCode, so two values with the same key but
        // different ids are treated as equal.
        if(o instanceof ModelValue) return ((ModelValue)o).getKey().equals(this.getKey());
        else return false;
    }
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.getKey() != null ? this.getKey().hashCode() : 0);
        return hash;
    }
    
  }
