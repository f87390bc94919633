/*
 * Keeps one cached repository per key URL, each exposing exactly one file identity to JSch.
 * getRepository builds the identity on the first lookup and returns the same repository
 * afterwards. The repository is read-only: add and remove refuse, removeAll does nothing, and the
 * status is always RUNNING.
 */
package oracle.dbtools.raptor.ssh;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.IdentityRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class RaptorIdentityRepository implements IdentityRepository {
    /**
     * Map guarded by its own lock: the key for a URL is loaded once, even on concurrent first
     * lookups.
     */
    private static Map<URL,RaptorIdentityRepository> sRepos=
        new HashMap<URL,RaptorIdentityRepository>();
    
    private final Identity mIdentity;
    
    static RaptorIdentityRepository getRepository(URL url, JSch jSch)
    throws JSchException {
        // If createIdentity throws, nothing is stored, so a later lookup for the same URL tries to
        // load the key again.
        synchronized (sRepos) {
            RaptorIdentityRepository repo= sRepos.get(url);
            if (repo == null) {
                RaptorFileIdentity identity= RaptorFileIdentity.createIdentity(jSch, url);
                repo= new RaptorIdentityRepository(identity);
                sRepos.put(url, repo);
            }
            
            return repo;
        }
    }
    
    private RaptorIdentityRepository(Identity identity) {
        super();
        mIdentity= identity;
    }

    @Override
    public String getName() {
        return mIdentity.getName();
    }

    @Override
    public int getStatus() {
        return IdentityRepository.RUNNING;
    }

    @Override
    public Vector getIdentities() {
        // A new Vector is built on each call, so a caller that changes it cannot alter the single
        // identity held here.
        return new Vector(Collections.singletonList(mIdentity));
    }

    @Override
    public boolean add(byte[] identity) {
        // Always refuses, because the identity is fixed when the repository is built.
        return false;
    }

    @Override
    public boolean remove(byte[] blob) {
        return false;
    }

    @Override
    public void removeAll() {
    }
}
