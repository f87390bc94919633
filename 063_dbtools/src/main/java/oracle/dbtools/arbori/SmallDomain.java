package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

class SmallDomain extends Attribute {
    ArrayList<String> altDefs;
    /**
     * Stays -1 until a call passes a new alternative index; a binding call before that would read
     * altDefs at -1.
     */
    int index = -1;

    public SmallDomain(String name, ArrayList<String> altDefs) {
        this.name = name;
        this.altDefs = altDefs;
    }

    @Override
    public void initContent(ParseNode arg, List<LexerToken> semanticTokens, Set<String> identifiers, String text) {

    }

    /*
        A new alternative index is only recorded; otherwise the node bound to the
        currently selected alternative (assigning it first if needed) is bound to this name.
    */
    public void assign(Map<String, ParseNode> cmap, ParseNode arg, Map<String, Attribute> amap, int aindex) {
        // An existing binding for this name is kept.
        if(cmap.containsKey(name)) return;
        if(index != aindex && aindex != -1) {
            index = aindex;
            return;
        }

       ParseNode node = cmap.get(altDefs.get(index));
        if (node == null)
        {
           // Binds the selected alternative first so its node can be copied.
           Attribute att = amap.get(altDefs.get(index));
           att.assign(cmap, arg, amap, -1);
           node =  cmap.get(altDefs.get(index));
        }


        cmap.put(name, node);
   }

   /**
    * Valid indexes run from 0 to this count minus one.
    */
   int getLimits()
   {
       return this.altDefs.size();
   }
}
