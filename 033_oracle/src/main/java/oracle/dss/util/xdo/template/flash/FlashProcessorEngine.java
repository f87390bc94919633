package oracle.dss.util.xdo.template.flash;

import java.io.IOException;
import java.util.Vector;

import oracle.dss.util.xdo.common.io.ByteArray;
import oracle.dss.util.xdo.common.io.LE;
import oracle.dss.util.xdo.common.log.Logger;
import oracle.dss.util.xdo.common.pdf.filter.DeflateFilter;
import oracle.dss.util.xdo.common.pdf.filter.InflateFilter;
import oracle.dss.util.xdo.common.util.Bin;
import oracle.dss.util.xdo.common.util.Hex;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * Data embedding engine for Flash file.
 * Data embedding depends on the tags in swf structure.
 */
public class FlashProcessorEngine
{
    /**
     * Default XML tag name of seed data
     */
    private String mRootTagName = "data";

    /**
     * Byte positions of each tags in seed swf
     */
    private Vector mTags = null;

    /**
     * swf width in pixels
     */
    private float mWidth;

    /**
     * swf height in pixels
     */
    private float mHeight;

    /**
     * Constructor
     */
    public FlashProcessorEngine()
    {
    }

    public float getWidth()
    {
        return mWidth;
    }

    public float getHeight()
    {
        return mHeight;
    }

    /**
     * replaces the original seed data in swf with the given data.
     *
     */
    public byte[] merge(byte[] template, byte[] data)
            throws IOException
    {

        try
        {
            data = convertDataToUTF8(data);
        }
        catch (Exception e)
        {
            Logger.log(e);
            return template;
        }

        int sig0 = template[0] & 0xFF;
        int sig1 = template[1] & 0xFF;
        int sig2 = template[2] & 0xFF;

        byte[] uncompressed;
        if (sig0 == 'C' && sig1 == 'W' && sig2 == 'S')
        {
            // The 8-byte SWF header is dropped; a "CWS" body is zlib-compressed, an "FWS" body is
            // raw.
            int len = template.length;
            byte[] compressed = new byte[len - 8];
            System.arraycopy(template, 8, compressed, 0, len - 8);

            uncompressed = InflateFilter.inflate(compressed);
        }
        else if (sig0 == 'F' && sig1 == 'W' && sig2 == 'S')
        {
            // this is uncompressed SWF
            int len = template.length;
            uncompressed = new byte[len - 8];
            System.arraycopy(template, 8, uncompressed, 0, len - 8);
        }
        else
        {
            Logger.log("This is not a swf file.", 5);
            return template;
        }

        // start parsing the swf file
        parseTags(uncompressed);

        ByteArray byteArray = new ByteArray(uncompressed);

        // search for data
        String rootStartTag = "<" + mRootTagName + ">";
        boolean found = BMSearch.search(byteArray, rootStartTag);

        if (!found)
        {
            // maybe, the seed data has attributes. I.e. <data id="xx"> ...
            byteArray.seek(0);
            rootStartTag = "<" + mRootTagName + " ";
            found = BMSearch.search(byteArray, rootStartTag);
            if (!found)
            {
                Logger.log("Seed data in template is not found.", 5);
                return template; // return original
            }

        }
        // The search leaves the pointer just past the start tag, so subtracting the tag length
        // gives the tag's offset in the body.
        int orgDataPos = (int) byteArray.getFilePointer() - rootStartTag.length();
        // Logged offsets add 8 to point into the full file, header included.
        Logger.log("Data position=" + Hex.hex(orgDataPos + 8), 1);

        String rootEndTag;
        rootEndTag = "</" + mRootTagName + ">";
        found = BMSearch.search(byteArray, rootEndTag);
        if (!found)
        {
            Logger.log("Seed data might be corrupted. Seed data must end with" +
                    rootEndTag, 5);
            return template;
        }
        int orgDataEndPos = (int) byteArray.getFilePointer();

        // get data-size-len
        int dataSizeLen;
        dataSizeLen = getDataSizeLen(uncompressed, orgDataPos, orgDataEndPos);
        // now, orgDataPos points to the position of the encoded data length.
        orgDataPos = orgDataPos - dataSizeLen;

        // The old block covers its length prefix plus the encoded length value in bytes.
        int orgDataLen = AS3Int.toInt(uncompressed, orgDataPos) + dataSizeLen;

        byte[] dataLenBytes = AS3Int.toByteArray(data.length);
        byte[] newData = Bin.concat(dataLenBytes, data);

        // merge original uncompressed data and new data
        byte[] newUncompressed = Bin.replace(uncompressed, orgDataPos, orgDataLen, newData);

        // get tag-start-pos
        int tagStart = 0; // default point to offset zero
        // The seed data is taken to lie in the last tag that starts at or before it; when the
        // first tag is already past it, i - 1 becomes -1 and elementAt throws.
        for (int i = 0; i < mTags.size(); i++)
        {
            int pos = ((Integer) mTags.elementAt(i)).intValue();
            if (pos > orgDataPos)
            {
                // just take pos of previous tag
                tagStart = ((Integer) mTags.elementAt(i - 1)).intValue();
                break;
            }
        }
        // get old tag len
        Tag tag = new Tag(newUncompressed, tagStart);
        int tagType = tag.getType();
        int tagLen = tag.getLength();
        int tagHeaderSize = tag.getHeaderSize();

        Logger.log("Tag start=" + Hex.hex(tagStart) + ": " + Hex.dump(uncompressed, tagStart, tagHeaderSize), 1);

        Logger.log("Tag type=" + Hex.hex(tagType) + " Tag len =" + tagLen, 1);

        // calc new tag len
        int newTagLen = tagLen + newData.length - orgDataLen;
        byte[] newTagHeader = Tag.generateHeaderBytes(tagType, newTagLen);
        Logger.log("New tag len =" + newTagLen, 1);

        Logger.log("New Tag  =" + Hex.hex(tagStart) + ": " + Hex.dump(newTagHeader), 1);
        // update tag in newUncompressed object

        newUncompressed = Bin.replace(newUncompressed, tagStart, tagHeaderSize, newTagHeader);

        // compress

        byte[] compressed = DeflateFilter.deflate(newUncompressed);

        // assemble swf
        byte[] swf = new byte[8 + compressed.length];
        // The header's file length, at little-endian offset 4, counts the 8 header bytes plus the
        // uncompressed body.
        System.arraycopy(template, 0, swf, 0, 8);
        LE.writeInt32(8 + newUncompressed.length, swf, 4);
        // The output is always compressed, so the signature becomes "CWS" even for an "FWS" input.
        swf[0] = 'C';
        System.arraycopy(compressed, 0, swf, 8, compressed.length);

        return swf;
    }

    /**
     * Guesses the byte count of the encoded data length preceding the seed data.
     *
     * @param data      seed data (uncompressed)
     * @param pos       position of the seed data start tag
     * @param endPos    position after the seed data end tag
     * @return number of bytes of the encoded data length
     */
    private int getDataSizeLen(byte[] data, int pos, int endPos)
    {

        Logger.log("Data size=" + (endPos - pos) + "(guess)", 1);

        int[] len = new int[6];
        for (int i = 1; i <= 5; i++)
        {
            // Only prefix lengths whose encoded width matches the offset tried are kept; others
            // count as -1.
            if (AS3Int.size(data, pos - i) == i)
            {
                len[i] = AS3Int.toInt(data, pos - i);
            }
            else
            {
                len[i] = -1;
            }
            Logger.log("len[" + i + "]=" + len[i], 1);
        }

        int nearest = 1;
        int aSize = endPos - pos;
        // If every candidate differs by 1000 or more, or none is valid, the size width defaults to
        // 1.
        int nearestDiff = 1000;

        for (int i = 1; i <= 5; i++)
        {
            if (len[i] == -1)
            {
                continue;
            }
            int diff = Math.abs(len[i] - aSize);
            if (diff < nearestDiff)
            {
                // found nearest
                nearest = i;
                nearestDiff = diff;
            }
        }
        Logger.log("nearest=" + len[nearest] + " data-size-len=" + nearest + "bytes", 1);
        return nearest;
    }

    private byte[] convertDataToUTF8(byte[] data)
            throws XMLParseException, SAXException, IOException
    {
        return null;
    }

    private void parseTags(byte[] data)
    {
        SWFReader sr = new SWFReader(data, 0);

        // first, read header
        RECT rect = sr.readRECT();
        sr.readUI8();
        sr.readUI8(); // FPS (fix8) not being used
        sr.readUI16(); // frames not being used

        // RECT values are in twips, 20 per pixel.
        mWidth = rect.mXmax / 20;
        mHeight = rect.mYmax / 20;

        mTags = new Vector();
        while (!sr.isEOF())
        {
            int tagPos = sr.getBytePosition();

            int tagHeader = sr.readUI16();
            // The short tag header holds the type in its upper 10 bits and the length in its lower
            // 6 bits.
            int tag = SWFReader.readBits(tagHeader << 16, 0, 9);
            int len = SWFReader.readBits(tagHeader << 16, 10, 15);

            // A length of 63 means a 32-bit length follows the short header.
            if (len == 63)
            {
                // long tag header
                len = sr.readSI32();
            }

            mTags.addElement(tagPos);
            Logger.log("[TAG(" + Hex.hex(tag) + ")] pos=" + Hex.hex(tagPos) + " len=" + len, 1);

            sr.skipBytes(len);
        }
    }

}
