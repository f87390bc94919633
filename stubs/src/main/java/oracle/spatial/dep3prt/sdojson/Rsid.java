/*
 * Stand-in for the maker's spatial JSON library (not served by any registry): the spatial reference
 * system a geometry's JSON names. Only the members the project calls.
 */
package oracle.spatial.dep3prt.sdojson;

public class Rsid {
    private final int srid;

    public Rsid(int srid) {
        this.srid = srid;
    }

    public int getSrid() {
        return srid;
    }
}
