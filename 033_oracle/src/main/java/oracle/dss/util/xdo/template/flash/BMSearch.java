/*
 * Tells whether a keyword's ISO-8859-1 bytes occur in a random-access source or an input stream,
 * reading forward through a window exactly as long as the keyword. Both search overloads build a
 * table of how far each key byte lies from the key's end. They then slide the window by the
 * current shift, refill it through the matching shiftAndRead, and take the next shift from the
 * window's last byte. Only a zero shift triggers a full compare in match. On success the source
 * has been read up to the end of the keyword.
 */
package oracle.dss.util.xdo.template.flash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oracle.dss.util.xdo.common.io.RandomAccessFileOrMemory;

/**
 * Boyer-Moore algorithm for fast substring search.
 *
 */
public class BMSearch
{
    public BMSearch()
    {
    }

    public static boolean search(RandomAccessFileOrMemory in, String keyword)
            throws IOException
    {
        byte[] key = keyword.getBytes("ISO-8859-1");
        byte[] buf = new byte[key.length];

        int keyLen = key.length;
        // Later occurrences overwrite earlier ones, so each byte keeps its last position: for
        // "<data>" the table is '<'=5, 'd'=4, 't'=2, 'a'=1, '>'=0.
        Hashtable skipTable = new Hashtable();

        // create skip table
        for (int i = 0; i < keyLen; i++)
        {
            Byte b = key[i];
            int skip = keyLen - i - 1;
            skipTable.put(b, skip);
        }

        int shift = keyLen; // fill buf at first time
        while (true)
        {
            // A read shorter than the shift means the data ran out before the window could be
            // filled.
            int size = shiftAndRead(buf, shift, in);
            if (size != shift)
            {
                // end of data reached without finding keyword.
                return false;
            }

            // The window's last byte is boxed to Byte so it matches the table keys.
            Integer skipVal = (Integer) skipTable.get(buf[keyLen - 1]);
            if (skipVal == null)
            {
                // The byte is not in the key, so no alignment ending on it can match, and the
                // whole window is replaced.
                shift = keyLen;

                continue;
            }
            shift = skipVal.intValue();

            if (shift == 0)
            {
                if (match(key, buf, keyLen))
                {
                    return true;
                }
                else
                {
                // Only the key's last byte has skip 0, so after a mismatch the smallest step of 1
                // is taken.
                shift = 1;
                }
            }
        }
    }

    private static int shiftAndRead(byte[] data, int shift, RandomAccessFileOrMemory in)
            throws IOException
    {
        // With length 6 and shift 2, bytes 2..5 move to 0..3 and new bytes fill 4..5.
        int len = data.length;
        for (int i = shift; i < len; i++)
        {
            data[i - shift] = data[i];
        }

        // refill data toward end of buffer
        int size = in.read(data, len - shift, shift);

        return size;
    }

    public static boolean search(InputStream in, String keyword)
            throws IOException
    {
		
        byte[] key = keyword.getBytes("ISO-8859-1");
        // An empty keyword gives a zero-length window, and buf[keyLen - 1] would then index -1.
        byte[] buf = new byte[key.length];

        int keyLen = key.length;
        Hashtable skipTable = new Hashtable();

        // create skip table
        for (int i = 0; i < keyLen; i++)
        {
            Byte b = key[i];
			int skip = keyLen - i - 1;
            skipTable.put(b, skip );
        }

        int shift = keyLen; // fill buf at first time
        while (true)
        {
            int size = shiftAndRead(buf, shift, in);
            if (size != shift)
            {
                // end of data reached without finding keyword.
                return false;
            }

            Integer skipVal = (Integer) skipTable.get(buf[keyLen - 1]);
            if (skipVal == null)
            {
                shift = keyLen;

                continue;
            }
            shift = skipVal.intValue();

            if (shift == 0)
            {
                if (match(key, buf, keyLen))
                {
                    return true;
                }
                else
                {
                    shift = 1;
                }
            }
        }
    }

    private static int shiftAndRead(byte[] data, int shift, InputStream in)
            throws IOException
    {
        int len = data.length;
        for (int i = shift; i < len; i++)
        {
            data[i - shift] = data[i];
        }

        // refill data toward end of buffer
        int size = 0;
        // Loops because a stream may return fewer bytes than asked. It stops at end of stream
        // (-1), so a result below shift means the data ended.
        while (size < shift)
        {
            int n = in.read(data, len - shift + size, shift - size);
            if (n < 0)
            {
                break;
            }
            size += n;
        }

        return size;
    }

    /**
     * Compares only the first len bytes of both arrays.
     */
    private static boolean match(byte[] d1, byte[] d2, int len)
    {
        for (int i = 0; i < len; i++)
        {
            if (d1[i] != d2[i])
            {
                return false;
            }
        }

        return true;
    }
}
