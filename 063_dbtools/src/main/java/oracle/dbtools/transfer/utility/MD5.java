/*
 * Computes MD5 digests of a byte array, a ByteBuffer or a file and returns them as lowercase hex,
 * keeping the latest result in value for getValue. getHash streams a file through a 1 MiB direct
 * buffer and can use any named algorithm. Failures are logged and give null instead of throwing.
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

	public String calculate(byte[] buf) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			md.update(buf);
			byte[] mdbytes = md.digest();

			this.value = MD5.convertByteArrayToHexString(mdbytes);

			return value;
		} catch (NoSuchAlgorithmException e) {
			Logger.severe(this.getClass(),e);
			return null;
		}

	}

	public String calculate(String path) {

		// calculate the hash once, an instance should only be for one buffer
		this.value = getHash(path, "MD5"); //$NON-NLS-1$

		// If the file cannot be read, null is stored and returned, replacing any earlier value.
		return this.value;
	}

	public String getValue() {
		return value;
	}

	public String getHash(String fileStr, String hashAlgo) {

		String ret = null;
		File file = new File(fileStr);

		MessageDigest md = null;
		ByteBuffer bbf = null;

		try (FileInputStream fis = new FileInputStream(file);
			FileChannel fc = fis.getChannel()) {
			
			md = MessageDigest.getInstance(hashAlgo);
			bbf = ByteBuffer.allocateDirect(1024 * 1024);
			
			// Each read fills the buffer. flip exposes only the bytes just read to the digest, and
			// clear readies the buffer for the next read, until read returns -1 at end of file.
			while (fc.read(bbf) != -1) {
				
				bbf.flip();
				md.update(bbf);
				bbf.clear();			
			}
	
			byte[] mdbytes = md.digest();

			ret = MD5.convertByteArrayToHexString(mdbytes);
		} catch (NoSuchAlgorithmException e) {
			Logger.severe(this.getClass(),e);
		} catch (IOException e) {
			Logger.severe(this.getClass(),e);
		}

		return ret;
	}

	private static String convertByteArrayToHexString(byte[] arrayBytes) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < arrayBytes.length; i++) {
			// Adding 0x100 forces three hex digits, so dropping the first keeps any leading zero:
			// byte 0x0a becomes 10a, then 0a.
			stringBuffer.append(Integer.toString(
					(arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return stringBuffer.toString();
	}
	
	public String calculate(ByteBuffer mbb){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			// update consumes the buffer from its position to its limit and leaves the position at
			// the limit.
			md.update(mbb);
			byte[] mdbytes = md.digest();

			this.value = MD5.convertByteArrayToHexString(mdbytes);

			return value;
		} catch (NoSuchAlgorithmException e) {
			Logger.severe(this.getClass(),e);
			return null;
		}
		
	}
}
