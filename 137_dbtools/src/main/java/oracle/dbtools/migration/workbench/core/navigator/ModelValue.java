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
        // Equality uses the key and both ids; hashCode uses only the key, which stays consistent,
        // so two values with the same key but different ids are treated as distinct.
        if(o instanceof ModelValue) return ((ModelValue)o).getKey().equals(this.getKey())
                && java.util.Objects.equals(((ModelValue)o).getCapturedId(), this.getCapturedId())
                && java.util.Objects.equals(((ModelValue)o).getConvertedId(), this.getConvertedId());
        else return false;
    }
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.getKey() != null ? this.getKey().hashCode() : 0);
        return hash;
    }
    
  }
