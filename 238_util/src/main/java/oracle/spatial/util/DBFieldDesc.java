package oracle.spatial.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Field header descriptor of DBF file.
 */
public class DBFieldDesc
{
  byte[] name = new byte[11];
  byte field_type;
  int field_offset;   // offset from start of record, in memory
  short field_len;    // field data length, no embedded '\0'
  byte decimal_cnt;   // decimals length (float and numeric)
  byte[/*2*/] unused1; 
  byte work_area_id;
  byte[/*2*/] unused2;
  byte set_field_flag;  // flag to indicate field is included in SET FIELD command
  byte[/*7*/] unused3;
  byte index_flag;
  static final int size = 32;
  
  /**
   * Method fromBuffer.
   * @param buf byte[]
   * @throws java.io.IOException e
   */
  public void fromBuffer(byte[] buf)
  	throws IOException
  {
  	// swap the byte order of the 4-byte field offset before reading it
  	ShapefileReaderJGeom.swapBytes(buf, 12, 4);
  	
  	// parse header
    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    try (DataInputStream dis = new DataInputStream(bais)) {
		int i;
		for (i = 0; i < 11; i++) name[i] = dis.readByte();
		field_type = dis.readByte();
		field_offset = dis.readInt();
		i = (int) dis.readByte();
		// The length is one unsigned byte, so it ranges from 0 to 255; without the mask, lengths
		// above 127 would be negative.
		field_len = (short) (i & 0xFF);
		decimal_cnt = dis.readByte();
		// Bytes 18..31 are read one by one just to stay in step with the 32-byte layout.
		for (i = 0; i < 2; i++) dis.readByte(); // skip unused1
		work_area_id = dis.readByte();
		for (i = 0; i < 2; i++) dis.readByte(); // skip unused2
		set_field_flag = dis.readByte();
		for (i = 0; i < 7; i++) dis.readByte(); // skip unused3
		index_flag = dis.readByte();
    }
  }

  /**
   * Method getName.
   * @return byte[]
   */
  public byte[] getName() { return name; }

  /**
   * Method getFieldType.
   * @return byte
   */
  public byte getFieldType() { return field_type; }

  /**
   * Method getFieldOffset.
   * @return int
   */
  public int getFieldOffset() { return field_offset; }

  /**
   * Method getFieldLength.
   * @return short
   */
  public short getFieldLength() { return field_len; }
}
