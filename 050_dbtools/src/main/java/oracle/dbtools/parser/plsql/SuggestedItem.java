/*
 * Holds one entry of a code-completion list, made up of a type string, an optional owner, a
 * case-converted name, the count of characters already typed and an optional source position. The
 * type string drives three things: the icon in getIcon, the sort rank in priority and several
 * special cases in compareTo and getDisplayText. equals is built on compareTo, so list ordering
 * and equality follow the same rules. When isHTML is set, getDisplayText renders the owner in gray
 * and the typed prefix in bold; otherwise it falls back to toString. Static helpers build items
 * from snippet sets and count distinct owners.
 */
package oracle.dbtools.parser.plsql;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.refactor.CaseConverter;
import oracle.javatools.editor.insight.ListDataItem;
import oracle.javatools.icons.OracleIcons;

public class SuggestedItem extends ListDataItem implements Comparable {
    private String  _owner ;
    private String  _name ;
    /**
     * Counts typed characters of the owner-qualified text, so getDisplayText subtracts the owner
     * and its dot before bolding; zero means nothing is bolded.
     */
    private int     _len = 0;
    private String  _type ;
    /**
     * -1 means no position, and compareTo orders by position only when both items have one.
     */
    private int     _pos = -1;

    public String columnType;

    public DocURL doc = null;

  public String getType(){
	  return _type;
  }

  /**
   * Evaluated once at class load; it is true only when the java.version property starts with
   * "1.6".
   */
  static boolean isHTML=System.getProperty("java.version").startsWith("1.6");

  /**
   * The typed length is kept only when it fits the name and the name does not start with "...";
   * for example, name "EMP" with len 5 gives 0. Position and columnType are not copied, so the
   * copy has position -1.
   */
  public SuggestedItem(SuggestedItem s, int len){
	  if(len<=s._name.length() && !s._name.startsWith("...") ) {// don't indicate anything if no match
		   _len=len;
	  } else {
		  _len=0;
	  }
	  _name=s._name;
	  _type=s._type;
	  _owner=s._owner;
      this.doc = s.doc;

  }
  public SuggestedItem(String type, String owner,  String name ){
    // Only the name goes through CaseConverter; owner and type are stored as given.
    _name=CaseConverter.getState().convert(name);
    _type=type;
    _owner=owner;

  }

  public SuggestedItem(String type, String owner,  String name , int startLoc){
    _name=CaseConverter.getState().convert(name) ;
    _type=type;
    _owner=owner;
    _pos = startLoc;
  }

  /**
   * A null or unrecognised type yields null. "CHAR" is matched as a substring, so "VARCHAR2" gets
   * the string icon, while the USER DEFINED/TYPE/SUBTYPE branch is case-sensitive.
   */
  public Icon getIcon(){
      if ( "FUNCTION".equalsIgnoreCase ( _type ) ) {
      return RaptorImagesArb.getIcon( "FUNCTION" );
    }
    else if ( "PROCEDURE".equalsIgnoreCase ( _type ) ) {
      return RaptorImagesArb.getIcon( "PROCEDURE" );
    }
    else  if ("COLUMN".equalsIgnoreCase(_type) ){
      String icon = "COLUMN";
      return RaptorImagesArb.getIcon( icon );
    }

    else if ("TABLE".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("table.png");
    }
    else if ("VIEW".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("view.png");
    }
    else if ((_type!=null && _type.indexOf("CHAR")>=0) || "STRING".equalsIgnoreCase(_type)) {
      return RaptorImagesArb.getIcon("STRING");
    }
    else if ("INTEGER".equalsIgnoreCase(_type) || "NUMBER".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("field.png");
    }
    else if ("DATE".equalsIgnoreCase(_type) || "TIMESTAMP".equalsIgnoreCase(_type)) {
      return RaptorImagesArb.getIcon("DATE");
    }
    else if ("BOOLEAN".equalsIgnoreCase(_type)) {
      return RaptorImagesArb.getIcon("BOOLEAN") ;
    }
    else if ("USER DEFINED".equals(_type) || "TYPE".equals(_type) || "SUBTYPE".equals(_type)) {
      return OracleIcons.getIcon("domain.png");
    }

    else if ("SCHEMA".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("user.png");
    }
    else if ("PACKAGE".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("package.png");
    }
    else if ("SNIPPET".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("library.png");
    }
    else if ("HISTORY".equalsIgnoreCase(_type)) {
      return OracleIcons.getIcon("history.png");
    }
    else if ("EQUIJOIN CONDITION".equalsIgnoreCase(_type)) {
        return RaptorImagesArb.getIcon("SIGMA");
    }
    else
      return null;
  }

  /**
   * Lower values sort earlier. All data-type names share rank 7, unmatched types get 9999, and
   * several branches compare case-sensitively.
   */
  private int priority(){
    if ("ARGUMENT".equalsIgnoreCase(_type))
      return -2 ;
    else if ("EQUIJOIN CONDITION".equalsIgnoreCase(_type))
      return -1;
    else if ("COLUMN".equalsIgnoreCase(_type))
      return 0;
    else if ("TABLE".equalsIgnoreCase(_type)) {
      return 1;
    }
    else if ("VIEW".equalsIgnoreCase(_type)) {
      return 2;
    }
    else if ("KEYWORD".equalsIgnoreCase(_type)) {
      return 3;
    }
    else if ("HISTORY".equalsIgnoreCase(_type)) {
      return 4;
    }
    else if ("SNIPPET".equalsIgnoreCase(_type)) {
      return 5;
    }
    else if ("TEMPLATE".equalsIgnoreCase(_type)) {
      return 6;
    }
    else if (_type.indexOf("CHAR")>=0) {
      return 7;
    }
    else if ("STRING".equals(_type)) {
      return 7;
    }
    else if ("INTEGER".equals(_type) || "NUMBER".equals(_type)) {
      return 7;
    }
    else if ("DATE".equals(_type) || "TIMESTAMP".equals(_type)) {
      return 7;
    }
    else if ("BOOLEAN".equals(_type)) {
      return 7;
    }
    else if ("USER DEFINED".equals(_type) || "TYPE".equals(_type) || "SUBTYPE".equals(_type)) {
      return 7;
    }

    else if ("SCHEMA".equals(_type)) {
      return 8;
    }
    else if ("PACKAGE".equalsIgnoreCase(_type)) {
      return 9;
    }
    else if ("FUNCTION".equalsIgnoreCase(_type)) {
      return 10;
    }
    else if ("PROCEDURE".equalsIgnoreCase(_type)) {
      return 10;
    }
    else
      return 9999;
  }

  public final static String prefix = "[";
  public final static String suffix = "]";

  public String getDisplayText(){
    if(!isHTML) {
      return toString();
    }
    int len1 = _len;

    StringBuilder html = new StringBuilder("<html>");
    // Owner is shown in gray when it is non-empty, the type is not COLUMN and the typed text does
    // not already start with owner plus dot. Example: owner "HR", name "EMPLOYEES", _len 5 prints
    // gray "HR.", then len1 becomes 5-3=2, so "EM" is bolded.
    if ( _owner!=null && 0<_owner.length() && (_len==0 || _name.indexOf('.')<0 || !_name.substring(0,_len).equalsIgnoreCase(_owner+'.')) && !"COLUMN".equals(_type)) {
      // Treating an owner as a hint so gray.
      html.append("<font color=gray>" + _owner + ".</font>");
      len1 -= (_owner.length() + 1);
    }
    // bold the part of the name that has already been typed
    if(len1>0  ) {

      html.append("<b>" + _name.substring(0, len1) + "</b>" + _name.substring(len1));

	} else {
          // With nothing to bold, square brackets in the name are swapped for the HarvestDoc
          // placeholder markers, and the unchanged name is used if that fails.
          String orig = _name;
          try {
              orig = orig.replace("[", HarvestDoc.getPlaceholderPrefix());
              orig = orig.replace("]", HarvestDoc.placeholderSuffix);
          } catch (Exception exception) {
              StackTraceElement[] st = Thread.currentThread().getStackTrace();
              // The failure is printed only when the outermost frame of the current stack is
              // EventDispatchThread.run.
              if (st[st.length - 1].toString().startsWith("java.awt.EventDispatchThread.run")) {
                  System.err.println("Unexpected: " + exception.toString());
              }
          }
          html.append(orig);
  }
    html.append("</html>");
    return(html.toString());
  }

  public String getName(){
    return _name;
  }

  public String getOwner(){
    return _owner;
  }

  public int getPrefixLength(){
    return _len;
  }

  public void setPrefixLength(int len){
	    _len=len;
	  }
  /**
   * SCHEMA entries never show an owner; other entries show owner.name only for a non-empty owner.
   */
  public String toString(){
    if("SCHEMA".equals(_type))
      return _name;
    if( _owner!=null ){
        return 0<_owner.length() ? _owner + '.' + _name : _name;
    } else
      return _name;
  }

  // true for snippets other than the "..." and "select * from" entries
  public boolean isDocSnippet(){
    return "SNIPPET".equals(getType()) && !"...".equals(getName()) && !"select * from".equalsIgnoreCase(getName());
  }

  public boolean equals(Object o){
    if( (o instanceof SuggestedItem) ){
      // Any two items that compareTo ranks as 0 count as equal, including snippets of equal name
      // length.
      return 0==compareTo(o);
    }
    else
      return false;
  }

  /**
   * Throws ClassCastException for other classes. The order of checks is position, priority, null
   * names first, "..." names last, null owners first, owners alphabetically, then type-specific
   * rules. Example: positions 10 and 4 give 6, so the later position sorts after.
   */
  public int compareTo(Object other){
    SuggestedItem o=(SuggestedItem)other;
    // Sort by position first
    if( _pos != -1 && o._pos != -1 && _pos != o._pos ){
      return _pos - o._pos;
    }
    if( priority() != o.priority() ){
      return priority()-o.priority();
    }
    else if( this._name==null ){
      return -1;
    }
    else if( o._name==null ){
      return 1;
    }
    if( _name.startsWith("...") && !o._name.startsWith("...") ){
      return 1;
    }
    else if( !_name.startsWith("...") && o._name.startsWith("...") ){
      return -1;
    }
    if( _owner==null && o._owner!=null ){
      return -1;
    }
    else if( o._owner==null && _owner!=null ){
      return 1;
    }
    else if( _owner!=null && !_owner.equals(o._owner) ){
      return _owner.compareTo(o._owner);
    }
    else if( "EQUIJOIN CONDITION".equalsIgnoreCase(_type) ){
      // Put FK matches at the top
      String n1 = _name.toUpperCase();
      String n2 = o._name.toUpperCase();

      // Equijoin names ending in _ID come first, then _NAME, then the rest; for example, "DEPT_ID"
      // against "DEPT_NAME" gives -1. Names in the same group fall through to the superclass
      // comparison.
      if( (n1.endsWith("_ID") && !n2.endsWith("_ID")) ||
          (n1.endsWith("_NAME") && !n2.endsWith("_NAME") && !n2.endsWith("_ID")) ){

        return -1;
      }
      else if( (!n1.endsWith("_ID") && n2.endsWith("_ID")) ||
               (!n1.endsWith("_NAME") && !n1.endsWith("_ID") && n2.endsWith("_NAME")) ){
        return 1;
      }
    }
    else if("SNIPPET".equalsIgnoreCase(_type)) {
        // Shorter snippets come first; equal lengths return 0 without reaching the superclass
        // comparison. Only this item's type is checked here.
        return _name.length() - o._name.length();
    }
    // Remaining ties are settled by ListDataItem's own ordering.
    return super.compareTo(o);
  }

  /**
   * Each snippet becomes an ownerless item whose text has < and > escaped and its doc attached;
   * the list follows the set's iteration order.
   */
  public static List<SuggestedItem> addSuggestions(Set<Substr> snippets, String type) {
    List<SuggestedItem> items = new LinkedList<SuggestedItem>();
    for(Substr s : snippets){
        // escape plain < and > so no html is embedded in the tooltip
        String name = s.cutSrc().replace("<", "&lt;").replace(">", "&gt;");
        SuggestedItem item = new SuggestedItem(type, null, name);
        item.doc = s.doc;
      items.add(item);
    }
    return items;
  }


    /**
     * A null owner counts as one distinct value, and an empty set gives 0.
     */
    public static int countOwners(Set<SuggestedItem> suggItems) {
        Set<String> owners = new HashSet<String>();
        for (SuggestedItem item : suggItems) {
            owners.add(item.getOwner());
        }
        return owners.size();
    }

}
