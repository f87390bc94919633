/*
 * Computes message digests as lowercase hex strings from a byte array, a ByteBuffer or a file read
 * in 1 MiB chunks through a FileChannel. Each calculate method stores its result in value, which
 * getValue returns. Failures are logged and yield null instead of throwing.
 */
package oracle.dbtools.transfer.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.dbtools.util.Logger;

public class MD5 {
    
    private String value;

    public MD5() {
    }

    public MD5(String aValue) {
        this.value = aValue;
    }

    /**
     * Returns null when MD5 is unavailable, so callers must check before use.
     */
    public static final MessageDigest getMessageDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.severe(MD5.class, e);
            return null;
        }
    }

    public String calculate(byte[] buf) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buf);
            byte[] mdbytes = md.digest();
            value = convertByteArrayToHexString(mdbytes);
            return value;
        } catch (NoSuchAlgorithmException nsae) {
            Logger.severe(getClass(), nsae);
        }
        return null;
    }
    
    /**
     * value becomes null when the file cannot be read or hashed.
     */
    public String calculate(String path) {
        value = getHash(path, "MD5");
        return value;
    }

    public String getValue() {
        return this.value;
    }

    public String getHash(String fileStr, String hashAlgo) {
        byte[] mdbytes = getHashBytes(fileStr, hashAlgo);
        return (null == mdbytes ? null : convertByteArrayToHexString(mdbytes));
    }

    public byte[] getHashBytes(String fileStr, String hashAlgo) {
        File file = new File(fileStr);

        MessageDigest md = null;
        ByteBuffer bbf = null;
        try (FileInputStream fis = new FileInputStream(file); FileChannel fc = fis.getChannel()) {
            md = MessageDigest.getInstance(hashAlgo);
            final int MBB_SIZE = 1048576;   // 1M
            bbf = ByteBuffer.allocateDirect(MBB_SIZE);
            // flip limits the buffer to the bytes just read so update digests only those, and
            // clear makes room for the next read; without flip, update would digest the unfilled
            // tail instead.
            while (fc.read(bbf) != -1) {
                bbf.flip();
                md.update(bbf);
                bbf.clear();
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.severe(getClass(), e);
        } catch (IOException e) {
            Logger.severe(getClass(), e);
        }

        return null;
    }

    public static String convertByteArrayToHexString(byte[] arrayBytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two with any leading
            // zero, e.g. byte 0x0a gives "10a", then "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }

    public String calculate(ByteBuffer mbb) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Digests from the buffer's position to its limit and advances the caller's buffer
            // position to its limit.
            md.update(mbb);
            byte[] mdbytes = md.digest();
            value = convertByteArrayToHexString(mdbytes);
            return value;
        } catch (NoSuchAlgorithmException nsae) {
            Logger.severe(getClass(), nsae);
        }
        return null;
    }

}
