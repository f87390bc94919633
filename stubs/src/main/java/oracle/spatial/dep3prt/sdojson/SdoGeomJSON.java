/*
 * Stand-in for the maker's spatial JSON library (not served by any registry): writes a geometry as
 * the JSON of its SDO_GEOMETRY fields. Only the members the project calls.
 */
package oracle.spatial.dep3prt.sdojson;

import oracle.spatial.geometry.JGeometry;

public final class SdoGeomJSON {
    private SdoGeomJSON() {
    }

    /**
     * @return {"SDO_GTYPE":..,"SDO_SRID":..,"SDO_POINT":{"X":..,"Y":..,"Z":..},"SDO_ELEM_INFO":[..],"SDO_ORDINATES":[..]},
     *         the point and arrays null where the geometry has none
     */
    public static String toSdoGeomJson(JGeometry geometry, Rsid rsid) {
        StringBuilder b = new StringBuilder("{\"SDO_GTYPE\":").append(geometry.getDimensions() * 1000 + geometry.getType());
        b.append(",\"SDO_SRID\":").append(rsid.getSrid() == 0 ? "null" : String.valueOf(rsid.getSrid()));
        double[] point = geometry.getPoint();
        b.append(",\"SDO_POINT\":");
        if (point == null) {
            b.append("null");
        } else {
            b.append("{\"X\":").append(number(point, 0)).append(",\"Y\":").append(number(point, 1)).append(",\"Z\":")
                    .append(number(point, 2)).append('}');
        }
        b.append(",\"SDO_ELEM_INFO\":");
        int[] elemInfo = geometry.getElemInfo();
        if (elemInfo == null) {
            b.append("null");
        } else {
            b.append('[');
            for (int i = 0; i < elemInfo.length; i++) {
                b.append(i == 0 ? "" : ",").append(elemInfo[i]);
            }
            b.append(']');
        }
        b.append(",\"SDO_ORDINATES\":");
        double[] ordinates = geometry.getOrdinatesArray();
        if (ordinates == null) {
            b.append("null");
        } else {
            b.append('[');
            for (int i = 0; i < ordinates.length; i++) {
                b.append(i == 0 ? "" : ",").append(number(ordinates, i));
            }
            b.append(']');
        }
        return b.append('}').toString();
    }

    private static String number(double[] values, int i) {
        if (i >= values.length || Double.isNaN(values[i])) {
            return "null";
        }
        double value = values[i];
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
    }
}
