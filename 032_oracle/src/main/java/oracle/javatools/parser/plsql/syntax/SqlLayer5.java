package oracle.javatools.parser.plsql.syntax;

import java.util.ArrayList;

import oracle.javatools.parser.plsql.symtab.SqlColdef;
import oracle.javatools.parser.plsql.symtab.SqlLogdef;
import oracle.javatools.parser.plsql.symtab.SqlOptdef;
import oracle.javatools.parser.plsql.symtab.SqlQbcdef;

/**
 * This class serves as a 5th layer in the inheritance hierarchy of the
 * Oracle SQL and PL/SQL syntax grammar.
 *
 * @deprecated
 */
@Deprecated
abstract class SqlLayer5 extends SqlLayer4 {

    /**
     * The parsed dotted name moves into coladt and colcnm is cleared, so afterwards the name is
     * held only in coladt, with the old colcnm as its first element.
     */
    @Override
    protected final void qcpipra(SqlColdef coldef) {
        coldef.coladt = qcpiprax(coldef.colcnm);
        coldef.colcnm = null;
    }  // qcpipra

    /**
     * Parses and returns a dotted name.
     *
     * @return array of name elements, including the name passed in {@code name}
     */
    @Override
    protected final String[] qcpiprax(String name) {
        // Callers such as qcpippdn consume token 72 before calling, so at least one more
        // identifier is always read. The result has at least two elements; for example, name "a"
        // followed by "b", 72, "c" gives {"a", "b", "c"}.
        ArrayList dottedName = new ArrayList();

        dottedName.add(name);
        do {
            dottedName.add(qcpiidn());
        } while (optionalToken(72));

        String[] result = (String[])dottedName.toArray(new String[0]);

        return result;
    } // qcpiprax

    @Override
    protected final void qcpippdn() {
        // Only consumes input: the dotted-name array is discarded, and a single identifier without
        // token 72 is accepted as it is.
        String idn = qcpiidn();

        if (optionalToken(72)) qcpiprax(idn);
    }  // qcpippdn()

    @Override
    protected final boolean qcpippm() {
        // This is a tentative parse. Unless the sequence token 80, column name, token 92 is found,
        // the saved context is restored and false is returned, also after an exception.
        switch (curToken) {
            case 787: // fall through
            case 934: // fall through
            case 1020: {
                Context context = save_context();

                try {
                    begin_exception_handler();
                    skipToken();
                    if (optionalToken(80)) {
                        qcpicnm(1);
                        if (optionalToken(92)) {
                            // A following token 72 continues into qcpipcle.
                            if (curToken == 72) qcpipcle();
                            return true;
                        };
                    };
                    end_exception_handler();
                }
                catch (Exception e) {
                };
                // Not recognized: rewind to where we started.
                restore_context(context);
                return false;
            }
            default: {
               return false;
            }
        }
    }  // qcpippm

    /**
     * Parses a cast-like operator of the form
     * <pre>
     * ( &lt;expr&gt; AS &lt;data type&gt; [ , &lt;expr&gt; ] )
     * </pre>
     * The trailing argument is accepted only for type 8 in non-ANSI mode
     * when the data type starts with an identifier.
     *
     * @param typ the operator type
     * @param ansi whether the ANSI form is parsed
     */
    @Override
    protected final void qcpicst(int typ, boolean ansi) {
        skipToken();
        nextToken(80);
        qcpiaex();
        nextToken(1050);

        // Parse a data type and an optional extra argument.

        boolean isId = idn(curToken);

        qcpiParseDataType();

        // The expression and the data type already count as two arguments; the trailing expression
        // makes it 3.
        int nargs = 2; // Number of operator arguments so far.

        if (isId && !ansi && (typ == 8)) {
            nextToken(70);
            qcpiaex();
            nargs++;
        } // if id

        nextToken(92);
        // The operator node is built from nargs arguments: 2 or 3.
        qcpiono((short) 296, nargs, 0);
    }  // qcpicst

    /**
     * At least one element is required. Each may be preceded by token 678, and elements are
     * separated by token 70.
     */
    protected final void qcpibtl() {
        nextToken(80);
        do {
            optionalToken(678);
            qcpipsqn();
        } while (optionalToken(70));
        nextToken(92);
    }  // qcpibtl

    @Override
    protected final void qcpiiot() {
        skipToken();
        optionalToken(975);
        qcpiono((short) 380, 1, 0);
        qcpibtl();

        // The popped node must be an SqlOptdef, or the cast throws ClassCastException.
        SqlLogdef logp = qcopCreateLog((SqlOptdef)qcpipop(), null, null);

        qcpipsh(logp);
    } // qcpiiot

    /**
     * Parses an operator of the form {@code ( expr USING [keyword] name )}.
     * Restores the parser state and returns {@code false} if it doesn't match.
     */
    @Override
    protected final boolean qcpitrt() {
        Context context = save_context();

        // The leading token is consumed before anything is checked; restore_context undoes it on a
        // mismatch.
        skipToken();
        if (optionalToken(80)) {
            qcpiaex();
            if (optionalToken(1050)) {
                qcpiono((short) 379, 1, 0);
                optionalToken(787);
                qcpipsqn();
                nextToken(92);
                return true;
            };
        };

        restore_context(context);
        return false;
    }  // qcpitrt

    /**
     * Parses either an OID list or a dotted name and pushes a string node.
     *
     * @param  parseoid whether an OID list may be parsed
     */
    @Override
    protected final void qcpimrto(boolean parseoid) {
        // An OID list is read only when parseoid is set and token 675 is present. Otherwise at
        // least one identifier is read and the names are discarded. A string node of kind 18 is
        // pushed in both cases.
        if (parseoid && optionalToken(675)) {
            qcpioidl();
        }
        else {
            do {
                qcpiidn();
            } while (optionalToken(72));
        };

        qcpipsh(qcopCreateStr((byte) 18));
    }  // qcpimrto

    /**
     * Determines the type of the XML operator at the current token without
     * consuming any input.
     *
     * @return the operator type, or 0 if there is none
     */
    @Override
    protected final int qcpichtx() {
        if (curToken == 0) return 0;

        Context context = save_context();
        // Token 206 is consumed only to peek at the next token, and the restore rewinds it.
        // Because of the short-circuit, curToken is compared only after 206 matched.
        boolean cardinality_func = optionalToken(206) && (curToken == 80);
        restore_context(context);

        // If it looks like the contextual cardinality function,
        // return the appropriate type ID.

        if (cardinality_func) return 16;

        int typ;

        switch (curToken) {
            case 209: {
                typ = 6;
                break;
            }
            case 273: {
                typ = 4;
                break;
            }
            case 563: {
                typ = 7;
                break;
            }
            case 935: {
                typ = 8;
                break;
            }
            case 948: {
                typ = 5;
                break;
            }
            case 1109: {
                typ = 5;
                break;
            }
            default: {
                return 0;
            }
        }; // switch


        // The operator token must be followed by token 80, or the result is 0.
        Context typeContext = save_context();
        skipToken();
        if (curToken != 80) {
            restore_context(typeContext);
            return 0;
        }

        // Skip the opening parentheses to see whether a subquery follows;
        // if not, the operator is treated as type 1.

        if ((typ != 6) &&
            (typ != 8)) {
            // Types 6 and 8 keep their type. For the others, consecutive 80 tokens are skipped
            // looking for token 1103; without it the type becomes 1. Example: 563 then 80, 80,
            // 1103 gives 7; 563 then 80 and an identifier gives 1.
            boolean subqy = (curToken == 1103);
            while (!subqy && optionalToken(80)) {}//endwhile
            subqy = subqy || (curToken == 1103);
            if (!subqy) {
                typ = 1;
            }//endif
        };
        // All lookahead is undone, so this method consumes no input.
        restore_context(typeContext);

        return typ;
    }  // qcpichtx

    /**
     * Parses the operator of the given type, as returned by {@link #qcpichtx()}.
     * Unknown types are ignored.
     */
    @Override
    protected final void qcpiptex(int typ) {
        SqlQbcdef retqbcp;

        // Types 7, 5 and 4 consume the operator token first; 2 and 3 start at the subquery itself.
        // Type 1 from qcpichtx reaches default and parses nothing.
        switch (typ) {
            case 7: {
                skipToken();
                /*fall through*/
            }

            case 2: {
                retqbcp = qcpisub((byte) 7);
                qcpipsh(retqbcp);
                break;
            }

            case 5: {
                skipToken();
                /*fall through*/
            }

            case 3: {
                retqbcp = qcpisub((byte) 1);
                qcpipsh(retqbcp);
                break;
            }

            case 4: {
                skipToken();
                retqbcp = qcpisub((byte) 6);
                qcpipsh(retqbcp);
                break;
            }

            case 6: case 8: {
                // typ is passed on so qcpicst can accept the trailing argument for type 8.
                qcpicst(typ, false);
                break;
            }

            case 16: {
                qcpifun();
                break;
            }

            default: {
                break;
            }
        }; // switch
    }  // qcpiptex

    /**
     * Tests whether a subtree, which originates at the current token, represents a qualified subquery.
     * Returns {@code true} if the answer is affirmative and parses the subquery.
     * Otherwise returns {@code false} and restores the parser state.
     */
    @Override
    protected final boolean qcpissqx() {
        // Counts the leading 80 tokens. A decision is made only when the token after them is 1103
        // or 1121.
        Context context = save_context();
        int nparens = 0;

        while (optionalToken(80)) nparens++;

        // Can make decision only if found a subquery compatible token.

        if ((curToken != 1103) && (curToken != 1121)) {
            restore_context(context);
            return false;
        };

        // Otherwise, loop to check whether there are enough closing parentheses
        // to consider the subquery a valid qualified association.

        while (nparens-- != 0) {
            int unmatched = 0;

            // Each pass restarts from the saved context and skips nparens (already decremented)
            // tokens. It then scans to the matching 92, counting 80 and 92. Example: with two
            // leading 80 tokens, the inner group is scanned first.
            restore_context(context);
            for (int i = 0; i < nparens; i++) skipToken();
            do {
                switch (curToken) {
                    case 0: {
                        error(35);
                        break;
                    }
                    case 80: {
                        unmatched++;
                        break;
                    }
                    case 92: {
                        unmatched--;
                        break;
                    }
                    default: break;
                }; //switch
                skipToken();
            } while ((unmatched != 0) && checkpoint());

            // After the scanned group, token 1078, 1084 or 1113 lets the next pass try one
            // parenthesis level further out. Any other token ends the test.
            switch (curToken) {
                case 1078: case 1084:  case 1113:
                  if (nparens != 0) continue; else break;
                default: break;
            }; // switch

            restore_context(context);
            if (nparens == 0) {
                /**
                 * Parse qualified subquery.
                 */
                qcpiptex(3);
                return true;
            }
            return false;
        }//endloop
        internalError();
        return false;
    }  // qcpissqx

    /**
     * Parses an XML table or column function header, if there is one at the
     * current token.
     *
     * @return {@code true} if one was parsed
     */
    @Override
    protected final boolean qcpitxfc() {
        // qcpichtx consumes nothing, so token 1109 is still current below. It gives type 5 only
        // when a subquery follows; otherwise the else branch parses a parenthesized expression.
        int typ = qcpichtx();
        boolean retval;

        if (typ == 5) {
            qcpiptex(typ);
            retval = true;
        }
        else if (curToken == 1109) {
            skipToken();
            nextToken(80);
              qcpiaex();
            nextToken(92);
            retval = true;
        }
        else {
            retval = false;
        }//endif

        // Token 98 is optional after either form.
        if (retval) optionalToken(98);
        return retval;
    }  // qcpitxfc

    /**
     * Parses a list of expressions, each with an optional alias, up to and
     * including the closing parenthesis.
     *
     * @return the number of expressions
     */
    private int qcpicnlist() {
        int count = 0;

        // An immediate token 92 gives a count of 0 and is still consumed.
        if (curToken != 92) do {
            count++;
            qcpiaex();
            // After token 1050 an alias is required. Without it, an identifier is read as the
            // alias unless token 70 or 92 follows.
            if (optionalToken(1050)) {
                qcpiidn();
            }
            else if ((curToken != 70) &&
                     (curToken != 92)) {
                qcpiidn();
            } // if ' as '
        } while (optionalToken(70));
        nextToken(92);
        return count;
    }  // qcpicnlist

    /**
     * Parses advanced XML operator arguments. The token_id parameter
     * defines which pseudo-operator is currently processed.
     */
    @Override
    protected final void qcpi_xmlcolop(int token_id) {
        nextToken(80);
        int valcount = qcpicnlist();

        // Other token ids consume the list but create no node.
        if (token_id == 1037) {
            qcpiono((short) 160, valcount, 0);
        }
        else if (token_id == 1039) {
            qcpiono((short) 161, valcount, 0);
        };
    }  // qcpi_xmlcolop

    private int qcpi_xmlattributes() {
        int attrcount = 0;
        // Returns 0 and consumes nothing when token 1036 is absent.
        if (optionalToken(1036)) {
            nextToken(80);
            attrcount = qcpicnlist();
            // qcpicnlist already consumed the list's 92, so a 70 must separate the attributes from
            // the content unless another 92 follows.
            if (curToken != 92) nextToken(70);
        }; // if token="xmlattributes"
        return attrcount;
    }  // qcpi_xmlattributes

    /**
     * Parses an XMLParse operator. Restores the parser state and returns
     * {@code false} if it doesn't match.
     */
    @Override
    protected final boolean qcpi_xmlparse() {
        Context context = save_context();

        if (optionalToken(1040)) {
            // If either opening check fails, the whole parse rewinds to before token 1040.
            if (optionalToken(80) &&
                optionalToken(320, 253)) {
                qcpiaex();
                optionalToken(1028);
                if (optionalToken(909, 748)) {
                    nextToken(1030);
                }//endif
                nextToken(92);
                qcpiono((short) 187, 1, 0);
                return true;
            }; // if xmlparse
        };

        restore_context(context);
        return false;
    }  // qcpi_xmlparse

    /**
     * Parses an XMLElement operator: the element name, optional attributes and
     * the content expressions. Returns {@code true} if one was parsed, or
     * restores the parser state and returns {@code false} otherwise.
     */
    @Override
    protected final boolean qcpi_xmlelement() {
        Context context = save_context();

        if (optionalToken(1038) &&
            optionalToken(80)) {
            Context beforeNameContext = save_context();
            // When 565 is directly followed by 70, the state rewinds so qcpiidn reads 565 itself
            // as the name. Otherwise 565 stays consumed and the next identifier is the name.
            if (optionalToken(565) &&
                optionalToken(70)) {
                restore_context(beforeNameContext);
            } // if keyword name for required name
            qcpiidn();
            int attrcount = 0;
            int valcount = 0;
            // An immediate token 92 means no attributes and no content: zero arguments, and the 92
            // is consumed.
            if (curToken != 92) {
                nextToken(70);
                attrcount = qcpi_xmlattributes();
                valcount  = qcpicnlist();
            }
            else skipToken();
            qcpiono((short) 85, valcount+attrcount, 0);
            return true;
        }; // if xmlelement

        restore_context(context);
        return false;
    }  // qcpi_xmlelement

}
