/*
 * Keeps a process-wide, name-keyed registry of command aliases. The constructor reads the bundled
 * aliases.xml from the classpath and records their upper-cased names as defaults; getInstance then
 * merges the user's file from the config directory via load. add, drop, get and contains work on
 * the in-memory map. save writes only the non-default aliases, moving any existing target file to
 * a .bak copy first. load ignores file entries that share a name with a default, so bundled
 * definitions are not written out and are not replaced from the user file.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.PlatformUtils;

public class Aliases {
    /**
     * Appended to getBase() to form the default path, e.g. "/home/u/.sqlcl" + "/aliases.xml".
     */
    public static final String CONFIGFILE = File.separator + "aliases.xml";
    public static final String CONFIGBACK = File.separator + "aliases.xml~";
    
    /** Config directory: ~/.sqlcl, or sqlcl under APPDATA on Windows (null if APPDATA is not set). */
    public static String getBase(){
        String base=System.getProperty("user.home") + File.separator+".sqlcl";
        if (PlatformUtils.isWindows()){
            String APPDIRECTORY = System.getenv("APPDATA");
            if(APPDIRECTORY!=null) {
                base= APPDIRECTORY+ File.separator+"sqlcl";
            } else {
                base=null;
            }
        }
        return base;
    }


    /**
     * Keyed by the name exactly as given, so "emp" and "EMP" are separate entries; bundled and
     * user aliases share this map.
     */
    private HashMap<String, Alias> aliases = new HashMap<String, Alias>();
    private static Aliases _INSTANCE = null;
    /**
     * Upper-cased names of the bundled aliases; save and load upper-case each name before checking
     * it here, so the match ignores case.
     */
    private Set<String> defaultAliases = new HashSet<String>();
    
	/**
	 * Creates the instance on the first call and runs load() once, after the constructor has
	 * filled defaultAliases, so the filtering in load can work; later calls return the same
	 * object.
	 */
	public static Aliases getInstance() {
		if(_INSTANCE == null){
			_INSTANCE = new Aliases();
			_INSTANCE.load();
		}
		return _INSTANCE;
	}
    
    /**
     * Reads the bundled defaults; a failure is logged as SEVERE and not rethrown, so the instance
     * can exist without bundled aliases.
     */
    public Aliases( ) {
    	URL u = getClass().getClassLoader().getResource("oracle/dbtools/raptor/newscriptrunner/commands/alias/aliases.xml");
    	AliasParser ap = new AliasParser();
    	try {
    		ArrayList<Alias> xmlAliases = ap.processXML(u);
    		for(Alias xmlAlias : xmlAliases) {
    			defaultAliases.add(xmlAlias.getName().toUpperCase());
    			aliases.put(xmlAlias.getName(), xmlAlias);
    		}
    	} catch (Exception e) {
    		Logger.getLogger(getClass().getName()).log(Level.SEVERE,e.getLocalizedMessage());
    	}
    }
    public void add() { }
    /**
     * An existing entry with the same name is replaced by a fresh Alias, so the old entry's
     * nullDefaults or group settings are not carried over.
     */
    public void add(String name, String script, String description) {
        if (aliases.containsKey(name)) {
            aliases.remove(name);
        }
        Alias alias=new Alias(name, script, description);
        aliases.put(name, alias);
    }

    /**
     * The description defaults to the empty string.
     */
    public void add(String name, String script) {
        this.add(name,script,"");
    }

    /** An alias whose missing arguments are nulls (nulldefaults), in a group (or none). */
    public void add(String name, String script, String description, boolean nullDefaults, String group) {
        // The setters run after add, so they apply to the newly created entry, which get(name) is
        // then sure to find.
        this.add(name, script, description);
        aliases.get(name).setNullDefaults(nullDefaults);
        aliases.get(name).setGroup(group);
    }
    
    /** @return what was done, to show */
    public String drop(String name) {
        // For example, drop("x") on an absent name returns "ALIAS-011 x is not an alias" and
        // leaves the map unchanged.
        if (aliases.containsKey(name)) {
            aliases.remove(name);
            return MessageFormat.format("Alias {0} dropped", name);
        };
        return MessageFormat.format("ALIAS-011 {0} is not an alias", name);
    }
    /**
     * Returns a new sorted list in String natural order, where upper case sorts before lower, e.g.
     * "b", "A", "a" gives "A", "a", "b".
     */
    public ArrayList<String> getAliases() {
    	ArrayList<String> als = new ArrayList<String>();
    	for (String key : aliases.keySet() ) {
    		als.add(key);
    	}
    	Collections.sort(als);
	return als;
    }
        
    public boolean contains(String name){
        if (aliases.containsKey(name)) {
            return true;
        }
        return false;
    }
    
    public Alias get(String name){
            return aliases.get(name);
    }
    
    public String save() {
        return this.save(null);
    }

    /**
     * A null file means the default path under getBase(); the config directory is created before
     * anything is written.
     */
    public String save(String file) {
    	String result = "";
        String APPDATA=getBase();
        if (APPDATA!=null) {
            File dir = new File(APPDATA);
            dir.mkdirs();
        }
        File outFile = null;
        if (file==null) {
            file=APPDATA + CONFIGFILE;
            outFile=new File(file);
        } else {
        	outFile=new File(file);
        }
        
       	ArrayList <Alias> ls = new ArrayList<Alias>();
        AliasParser ap = new AliasParser();
        try {
        	for(Map.Entry<String, Alias> e : aliases.entrySet()) {
        		Alias a = e.getValue();
        		// Only user aliases go to disk; a name counts as bundled when its upper-cased form
        		// is in defaultAliases.
        		if(defaultAliases.contains(a.getName().toUpperCase())==false) {
        			ls.add(a);
        		}
        	}
        	// This check depends only on getBase(), so it returns ALIAS-013 whenever the config
        	// directory is unknown, including when a file was passed in.
        	if (APPDATA==null) {
        		return "ALIAS-013 APPDATA is null\n";
        	} else {
        		if (outFile.exists()) {
        			// keep the previous file as a backup
        			try {
						// For example, saving to ".../aliases.xml" moves the old copy to
						// ".../aliases.xml.bak", overwriting any earlier backup; if the move
						// fails, ALIAS-010 is returned and nothing is written.
						Files.move(Paths.get(file),Paths.get(file+".bak"),StandardCopyOption.REPLACE_EXISTING);
        			}catch (Exception ex){
        				return MessageFormat.format("ALIAS-010 {0} could not be renamed to {1} : {2}\n", file, file+".bak",ex.getMessage());
        			}
        		}
        		if (APPDATA!=null) {
        			ap.putXML(new File(file), ls);
        		}
        	}
        } catch (Exception e) {
        		// A failure while writing is logged and reported as returned text instead of being
        		// thrown.
        		Logger.getLogger(getClass().getName()).log(Level.SEVERE,e.getLocalizedMessage());        
        		return MessageFormat.format("Aliases could not be saved to {0} : {1}\n", file, e.getMessage());
        }
        // Reported only when the aliases were written.
        result = MessageFormat.format("ALIAS-007 - Aliases saved to {0}\n", file);

        return result;
    }

    public String load() {
        return this.load(null);
    }

    /**
     * Merges into the existing map without clearing it, so in-memory aliases stay and file entries
     * overwrite same-named user aliases.
     */
    public String load(String file) {
        File inFile=null;
        if (file==null) {
        	String APPDATA=getBase();
        	if (APPDATA==null) {
        		Logger.getLogger(getClass().getName()).log(Level.SEVERE,"ALIAS-013 APPDATA is null\n");
        	}
            file = APPDATA+CONFIGFILE;
            inFile=new File(file);
        } else {
            inFile=new File(file);
        }
        if(inFile.exists()) {
            try{
            	AliasParser ap = new AliasParser();
            	URL u = inFile.toURI().toURL();
            	// An existing but unreadable file returns an empty message rather than an error
            	// text.
            	if(!inFile.canRead()) {
            		return "";
            	}
            	ArrayList<Alias> xmlAliases = ap.processXML(u);
            	for(Alias xmlAlias : xmlAliases) {
            		// Entries whose names match a bundled default, ignoring case, are skipped so
            		// the bundled definition stays in effect.
            		if( defaultAliases.contains(xmlAlias.getName().toUpperCase())==false) {
            			aliases.put(xmlAlias.getName(), xmlAlias);
            		}
            	}
            } catch (Exception e) {
            	// A parse failure is logged at WARNING level and reported as an empty string.
            	Logger.getLogger(getClass().getName()).log(Level.WARNING,e.getLocalizedMessage());
            	return "";
            }
            return "Aliases Loaded\n";        	        	
        } else {
            // A missing file is reported back as ALIAS-012 rather than logged.
            return MessageFormat.format("ALIAS-012 {0} could not be read.\n", file);
        }
    }
}
