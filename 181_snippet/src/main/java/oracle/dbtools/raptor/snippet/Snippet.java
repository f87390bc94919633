/*
 * Holds a snippet's name, code, description and optional category, with no setters. toString
 * returns the code, so converting a snippet to a string yields its code text.
 */
package oracle.dbtools.raptor.snippet;

public class Snippet {
  private String _name;
  private String _code;
  private String _description;
  private String _cat;

  public Snippet(String name, String code, String description){
    this(name, code, description, null);
  }

  public Snippet(String name, String code, String description, String category){
    _name = name;
    _code = code;
    _description = description;
    _cat = category;
  }

  public String getCategory(){
    return _cat;
  }

  public String getCode(){
    return _code;
  }

  public String getDescription(){
    return _description;
  }

  public String getName(){
    return _name;
  }

  public String toString(){
    return _code;
  }
}
