/*
 * Adapts the Writer API to a marshal handler, passing each character chunk to bodyDataValue with
 * the data type and name fixed at construction. Flush and close do nothing.
 */
package oracle.dbtools.raptor.datatypes.marshal;

import java.io.IOException;
import java.io.Writer;

import oracle.dbtools.raptor.datatypes.DataType;

@Deprecated
public class DataValueMarshalWriter extends Writer
{
  private DataType datatype;
  private DataValueMarshalHandler hd;
  private String name;
  public DataValueMarshalWriter(DataType datatype, DataValueMarshalHandler hd, String name) {
    // The handler serves as the lock object for Writer's synchronized methods.
    super(hd);
    this.datatype = datatype;
    this.hd = hd;
    this.name = name;
  }
  

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException
  {
    // Writer's other write overloads end up here.
    hd.bodyDataValue(datatype, name, cbuf, off, len);
  }

  @Override
  public void flush() throws IOException
  {

  }

  @Override
  public void close() throws IOException
  {

  }

}
