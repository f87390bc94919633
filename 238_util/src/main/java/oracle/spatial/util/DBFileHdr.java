package oracle.spatial.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Dbase file header, 32 bytes size.
 */
public class DBFileHdr
{
  byte version;
  byte[/*3*/] last_update = new byte[3];
  int n_records;
  short header_sz;
  short record_sz;
  byte[/*2*/] unused1; 
  byte xct_flag;
  byte encrypt_flag;
  byte[/*12*/] unused2;
  byte mdx_flag;
  byte lang_drv_id;
  byte[/*2*/] unused3; 
    byte codePageMark;
  static final int size = 32;
  DBFFileCodePage[] lazyCodePage;

  /**
   * Method fromBuffer.
   * @param buf byte[]
   * @throws java.io.IOException e
   */
  public void fromBuffer(byte[] buf) 
  	throws IOException
  {
  	// swap the byte order of the multi-byte numeric fields before reading them
  	ShapefileReaderJGeom.swapBytes(buf, 4, 4);
  	ShapefileReaderJGeom.swapBytes(buf, 8, 2);
  	ShapefileReaderJGeom.swapBytes(buf, 10, 2);
  	
  	// parse header
    ByteArrayInputStream bais = new ByteArrayInputStream(buf);
    try (DataInputStream dis = new DataInputStream(bais)){
		version = dis.readByte();
		for (int i=0; i < 3; i++) last_update[i] = dis.readByte();
		n_records = dis.readInt();
		// Read as signed shorts; callers mask with 0xFFFF to get 0..65535.
		header_sz = dis.readShort();
		record_sz = dis.readShort();
		// Skips bytes 12..28, so the next read is byte 29, the code page mark.
		dis.skipBytes(17); // skip unused1 xct_flag encrypt_flag unused2 mdx_flag

        codePageMark = dis.readByte();
    }
  }

  /**
   * Method getVersion.
   * @return byte
   */
  public byte getVersion() { return version; }

  /**
   * Method getNumberOfRecords.
   * @return int
   */
  public int getNumberOfRecords() { return n_records; }

  /**
   * Method getHeaderSize.
   * @return short
   */
  public short getHeaderSize() { return header_sz; }

  /**
   * Method getRecordSize.
   * @return short
   */
  public short getRecordSize() { return record_sz; }

    public byte getCodePageMark() {
        return codePageMark;
    }

    public DBFFileCodePage getCodePage() {
        if (lazyCodePage == null) {
            // A one-element array is used so that a null lookup result is also cached and not
            // looked up again.
            lazyCodePage = new DBFFileCodePage[]{
                    DBFFileCodePage.fromCodePageMark(getCodePageMark())};
        }
        return lazyCodePage[0];
    }
}
