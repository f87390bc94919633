/*
 * Stand-in for the maker's network library type NVPair (not served by any registry): a name with
 * either a plain value or a list of named values, as written "(NAME=value)".
 */
package oracle.net.jdbc.nl;

import java.util.ArrayList;
import java.util.List;

public class NVPair {

    private final String name;
    private String atom;
    private final List<NVPair> list = new ArrayList<>();

    public NVPair(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAtom() {
        return atom;
    }

    public void setAtom(String atom) {
        this.atom = atom;
    }

    public void addListElement(NVPair pair) {
        list.add(pair);
    }

    public int getListSize() {
        return list.size();
    }

    public NVPair getListElement(int i) {
        return list.get(i);
    }

    /** The value as written: the plain value, or the list's elements one after another. */
    public String valueToString() {
        if (atom != null) {
            return atom;
        }
        StringBuilder b = new StringBuilder();
        for (NVPair p : list) {
            b.append(p);
        }
        return b.toString();
    }

    @Override
    public String toString() {
        return "(" + name + "=" + valueToString() + ")";
    }
}
