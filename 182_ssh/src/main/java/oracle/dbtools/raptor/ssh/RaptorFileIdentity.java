/*
 * Loads a private key from a URL into a JSch KeyPair and presents it to JSch as an Identity. The
 * static factory reads the file and builds the pair, and the public-key, signing and passphrase
 * methods all delegate to that pair. After clear releases the pair, every method except getName
 * and getURL dereferences null, so clear must be the last call.
 */
package oracle.dbtools.raptor.ssh;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.io.IOException;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.ide.util.FileUtilities;

public final class RaptorFileIdentity implements Identity {
    private final String name;
    private final URL url;
    private KeyPair mKeyPair;
    
    public static RaptorFileIdentity createIdentity(JSch sch, URL url)
    throws JSchException {
        KeyPair kp = null;
        try {
            // The whole file is passed as private-key bytes, and null means no separate public-key
            // data is supplied.
            kp = KeyPair.load(sch, FileUtilities.readFile(url), null);
        } catch (IOException exception) {
            // Read failures are wrapped so callers handle only JSchException, with the IOException
            // kept as the cause.
            throw new JSchException(exception.getLocalizedMessage(), exception);
        }
        return new RaptorFileIdentity(url, kp);
    }
    
    private RaptorFileIdentity(URL url, KeyPair kp) {
        super();
        this.url = url;
        // getName returns this path form of the URL, not the URL string.
        this.name = URLFileSystem.getPath(url);
        mKeyPair = kp;
    }
    
    @Override
    public boolean setPassphrase(byte[] passphrase)
            throws JSchException {
        // Returns true only when the passphrase unlocks the key.
        return mKeyPair.decrypt(passphrase);
    }

    @Override
    public byte[] getPublicKeyBlob() {
        return mKeyPair.getPublicKeyBlob();
    }

    @Override
    public byte[] getSignature(byte[] data) {
        return mKeyPair.getSignature(data);
    }

    @Override
    public boolean decrypt() {
        throw new RuntimeException ("not implemented");
    }

    @Override
    public String getAlgName() {
        final String algName;
        // Only DSA and RSA keys are mapped to SSH algorithm names, and any other key type throws.
        switch (mKeyPair.getKeyType()) {
            case KeyPair.DSA:
                algName= "ssh-dss";
                break;
            case KeyPair.RSA:
                algName= "ssh-rsa";
                break;
            default:
                throw new IllegalStateException ("Unknown Key Type");
        }
        return algName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isEncrypted() {
        return mKeyPair.isEncrypted();
    }

    @Override
    public void clear() {
        mKeyPair.dispose();
        mKeyPair= null;
    }
    
    public URL getURL() {
        return this.url;
    }
}
