/*
 * Binds values to a statement's positional placeholders by name, for a subclass that performs the
 * actual binding at a given index. Both bind(Map) and beforeExecute() tokenize the encoded
 * statement text, where each parameter appears as a block comment naming it followed by a "?".
 * Placeholders are numbered from 1 in text order. bind(Map) binds the outbound parameters and the
 * inbound ones the map supplies, and keeps every map it is given. beforeExecute() then binds null
 * for any inbound parameter that no earlier bind call supplied, so it must run after all bind
 * calls.
 */
package oracle.dbtools.common.stmt;

import static oracle.dbtools.common.stmt.StatementBuilder.decodeNameFromComment;
import static oracle.dbtools.common.stmt.StatementBuilder.encode;
import static oracle.dbtools.common.stmt.StatementBuilder.startsWithPlaceholder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.LiteralTextFilter.TextToken;
import oracle.dbtools.common.stmt.LiteralTextFilter.TokenType;
import oracle.dbtools.common.stmt.Statement.Parameter;

public abstract class StatementBinder  implements Bindable{
    protected StatementBinder(Statement stmt){
        this.stmt = stmt;
    }
    
    @Override
    public Bindable bind(Map<String, ?> params) throws SQLException {
        Iterator<TextToken> tokens = new LiteralTextFilter(StatementBuilder.encode(stmt), true);
        int index = 1;
        TextToken priorComment = null;
        while (tokens.hasNext()) {
            TextToken token = tokens.next();
            // The comment is remembered, and continue skips the reset at the bottom, so that it
            // can pair with the very next token.
            if (TokenType.BLOCK_COMMENT == token.type()) {
                priorComment = token;
                continue;
            }
            // A parameter is only recognised when a decodable comment directly precedes text that
            // begins, after optional whitespace, with "?".
            if (TokenType.TEXT == token.type() //
                    && priorComment != null //
                    && startsWithPlaceholder(token.text())) {

                Parameter decodedParameter = decodeNameFromComment(priorComment.text());
                if (decodedParameter != null) {
                    Parameter p = stmt.parameter(decodedParameter.name());
                    // Outbound parameters are always bound, with null if the map lacks them.
                    // Inbound ones are bound only when their key is present, which leaves missing
                    // ones for a later bind call or for beforeExecute.
                    if(p.outbound() || (p.inbound() && params.containsKey(p.name()))) {
                        Object value = params.get(p.name());
                        bind(index, p, value);
                    }
                    // The index moves forward for every decoded placeholder, whether or not it was
                    // bound here, so positions stay in step with the order of the "?" marks.
                    ++index;
                }
            }
            // Any token that is not a comment clears the remembered comment, so a comment only
            // applies to the token right after it.
            priorComment = null;
        }
        priorComment = null;
        
        // Every map passed in is added to one accumulated builder, which get() and beforeExecute()
        // read later.
        bound.add(params);

        return this;
    }

    @Override
    public String toString() {
        return "["+stmt.toString()+","+bound+"]";
    }

    protected Object get(String parameterName){
        return bound.get(parameterName);
    }
    
    /**
     * index is the 1-based position of the placeholder in the encoded text, counted in the same
     * way by both scans.
     */
    protected abstract void bind(int index, Parameter parameter, Object value) throws SQLException;

    protected void beforeExecute() throws SQLException {
        // A snapshot of all values given to bind so far, used to find inbound parameters that were
        // never supplied.
        Map<String, Object> bound = this.bound.build();

        Iterator<TextToken> tokens = new LiteralTextFilter(encode(stmt), true);
        int index = 1;
        TextToken priorComment = null;
        while (tokens.hasNext()) {
            TextToken token = tokens.next();
            if (TokenType.BLOCK_COMMENT == token.type()) {
                priorComment = token;
                continue;
            }
            if (TokenType.TEXT == token.type() //
                    && priorComment != null //
                    && startsWithPlaceholder(token.text())) {

                Parameter decodedParameter = decodeNameFromComment(priorComment.text());
                if (decodedParameter != null) {
                    Parameter p = stmt.parameter(decodedParameter.name());
                    // Only inbound parameters that were never supplied get an explicit null here;
                    // outbound parameters and supplied values are left as they are.
                    if(p.inbound() && !bound.containsKey(p.name())) {
                            bind(index, p, null);
                    }
                    ++index;
                }
            }
            priorComment = null;
        }
        priorComment = null;
    }



    private final ImmutableMap.Builder<String, Object> bound = Immutables.<String, Object>maps().builder();
    protected final Statement stmt;
}
