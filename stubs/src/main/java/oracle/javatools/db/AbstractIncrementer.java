/* Stand-in for the IDE platform's database model incrementer (a sequence): its numbers, in the
   properties startWith, incrementBy, minValue, maxValue, cacheSize. */
package oracle.javatools.db;

import java.math.BigInteger;

public abstract class AbstractIncrementer extends AbstractSchemaObject {
  protected AbstractIncrementer() {
  }

  protected AbstractIncrementer(String name, Schema schema) {
    super(name, schema);
  }

  public BigInteger getIncrementBy() { return (BigInteger) getProperty("incrementBy"); }
  public BigInteger getMinValue() { return (BigInteger) getProperty("minValue"); }
  public BigInteger getMaxValue() { return (BigInteger) getProperty("maxValue"); }
}
