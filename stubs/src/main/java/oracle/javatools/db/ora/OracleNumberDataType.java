/* Stand-in for the IDE platform's database model NUMBER type: precision 1 to 38, scale -84 to 127. */
package oracle.javatools.db.ora;

import oracle.javatools.db.datatypes.NumericDataType;

public class OracleNumberDataType extends NumericDataType {
  public OracleNumberDataType(int group) {
    super(group, "NUMBER", "NUMBER[(<precision>[, <scale>])]", 1L, 38L, null, false, -84L, 127L, null, false, null,
        new MinMaxValue("-1.0e126", "1.0e126", MinMaxValue.FLOAT));
  }
}
