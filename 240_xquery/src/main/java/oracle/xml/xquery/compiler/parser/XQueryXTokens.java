/*
 * Loads the XQueryX parser's ANTLR token table from a properties resource and keeps each accepted
 * token type in an array indexed by its numeric id. The same types are then grouped by kind and by
 * QName. getAntlrTokenType uses that grouping to turn a grammar name into an ANTLR id, and
 * getTokenType turns an id back into its type. createNodeTokenMap pairs each type with its begin
 * node token. The index field is built from the array field, so the array must be declared first.
 */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * XQueryX token resolver. Converts between XQueryX ANTLR token types
 * and XQueryX grammar names.
 */
public final class XQueryXTokens {
    
    /**
     * A relative resource name, so getResourceAsStream looks for it in XQueryXParser's package.
     */
    private static final String XQUERYX_TOKENS_FILE = "XQueryXParser.tokens";
    
    //token types indexed by id
    private final XQueryXTokenType[] m_tokens = loadTokens();
    //group from above into a map by kind and then each group by token
    private final Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> m_tokenNameIndex = createTokenIndex(m_tokens);
    
    XQueryXTokens() {}
    
    private static XQueryXTokenType[] loadTokens() {
        final InputStream tokens = XQueryXParser.class.getResourceAsStream(XQUERYX_TOKENS_FILE);
        if (tokens == null) {
            throw new RuntimeException ("No " + XQUERYX_TOKENS_FILE);
        }
        Properties props = new Properties();
        try {
            props.load(tokens);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                tokens.close();
            } catch (IOException ex) {
               //ignore
            }
        }
        //convert to a list of tokens
        int max=Integer.MIN_VALUE;
        final List<XQueryXTokenType> typesList = new ArrayList<XQueryXTokenType> (props.size());
        for (final Map.Entry<?,?> entry : props.entrySet()) {
            //key is token name, value is token id
            final String xtokenName = entry.getKey().toString();
            // Each property maps a token name to its id, so a non-numeric value throws
            // NumberFormatException here.
            final int xtokenId = Integer.parseInt(entry.getValue().toString());
            final XQueryXTokenType type = XQueryXTokenType.create(xtokenId, xtokenName);
            // Entries that XQueryXTokenType.create rejects are skipped and do not raise max.
            if (type != null) {
                typesList.add(type);
                max=Math.max(xtokenId, max);
            }
        }
        //now put the tokens in an array indexed by id
        final XQueryXTokenType[] types = new XQueryXTokenType[max + 1];
        for (final XQueryXTokenType type : typesList) {
            types[type.getId()] = type;
        }
        return types;
    }
    
    private static Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> createTokenIndex (final XQueryXTokenType[] tokens) {
        final  Map<XQueryXTokenKind, Map<QNameToken, XQueryXTokenType>> tokenNameIndex = 
                new EnumMap<XQueryXTokenKind, Map<QNameToken,XQueryXTokenType>> (XQueryXTokenKind.class);
        for (final XQueryXTokenType xtokenType : tokens) {
            if (xtokenType != null) {
                final QNameToken xtokenName = xtokenType.getName();
                if (xtokenName != null) {
                    Map<QNameToken, XQueryXTokenType> xtokenMap = tokenNameIndex.get(xtokenType.getKind());
                    if (xtokenMap == null) {
                        xtokenMap = new HashMap<QNameToken, XQueryXTokenType> ();
                        tokenNameIndex.put(xtokenType.getKind(), xtokenMap);
                    }
                    // Types are visited in id order, so if two types of one kind share a name, the
                    // higher id wins.
                    xtokenMap.put(xtokenName, xtokenType);
                }
            }
        }
        return tokenNameIndex;
    }
    
    int getAntlrTokenType (final XQueryXTokenKind kind, final QNameToken token) {
        final Map<QNameToken, XQueryXTokenType> kmap = m_tokenNameIndex.get(kind);
        if (kmap != null) {
            final XQueryXTokenType type = kmap.get(token);
            if (type != null) {
                return type.getId();
            }
        }
        // This is thrown both when no type has this kind and when the name is unknown within that
        // kind.
        throw new RuntimeException("No token type for: " + token);
    }
    
    public XQueryXTokenType getTokenType(int id) { 
        // Ids with no entry return null, and ids at or beyond the array length throw
        // ArrayIndexOutOfBoundsException.
        return m_tokens[id];
    }
    
    
    //returns a map from token type to its begin node token
    Map<XQueryXTokenType, NodeToken> createNodeTokenMap() {
        final Map<XQueryXTokenType, NodeToken> map = new HashMap<XQueryXTokenType, NodeToken> ();
        for (final XQueryXTokenType type : m_tokens) {
            if (type != null) {
                final NodeToken ntoken = type.createBeginNodeToken();
                // Types that have no begin node token are left out of the map.
                if (ntoken != null) {
                    map.put(type, ntoken);                
                }
            }
        }
        return map;
    }
}
