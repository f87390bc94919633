/*
 * Stores default diagram formatting in IDE property storage under one key, as two nested
 * HashStructures keyed by design object class name: one for fonts and colors, one for line widths
 * and colors. The two setters and loadFromSettings write a Settings snapshot into the storage, and
 * loadToSettings copies stored values back onto the matching Settings entries. Colors are kept as
 * packed integers from Color.getRGB.
 */
package oracle.dbtools.crest.fcp.preferences;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.crest.util.options.format.DefaultFontAndColor;
import oracle.dbtools.crest.util.options.format.DefaultLineWidthAndColor;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class DiagramFormatPreferences extends HashStructureAdapter {

    // //////////////////////////////////////////////////////////////////////////
    // //////////// Fields ///////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////////
    
    private static final String KEY="OSDDM_DiagramFormatPP"; // NOI18N
    private static final String DLWC = "default_line_widths_and_colors"; // NOI18N
	private static final String DFC  = "default_fonts_and_colors";       // NOI18N
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    protected DiagramFormatPreferences(HashStructure map) {
        super(map);
    }

    public static DiagramFormatPreferences getInstance(PropertyStorage ps) {
        // Each call wraps the structure found or created under KEY in the given storage, so
        // instances built from the same storage work on the same data.
        return new DiagramFormatPreferences(findOrCreate(ps,KEY));
    }

    public HashStructure getDefaultFCObjects() {
        return this._hash.getHashStructure(DFC);
    }

    /**
     * Builds a new structure that replaces the old one whole. It maps each class name to its
     * foreground and background colors plus one sub-structure per font type, which holds fo_type,
     * font_color, font_name, font_size and font_style. A repeated class name or font type
     * overwrites the earlier entry.
     */
    public void setDefaultFCObjects(List list) {
        Iterator it = list.iterator();
        HashStructure hfontcolors = HashStructure.newInstance();
        HashStructure hfontcolor = null;
        while(it.hasNext()) {
            DefaultFontAndColor fc = (DefaultFontAndColor) it.next();
            // Written as decimal text of getRGB; for example, opaque red gives -65536.
            String b = Integer.toString(fc.getBackgroundColor().getRGB());
            String f = Integer.toString(fc.getForegroundColor().getRGB());
            String className = fc.getClassName();
            hfontcolor = HashStructure.newInstance();

            hfontcolor.putString("foreground", f); // NOI18N
            hfontcolor.putString("background", b); // NOI18N
            Iterator ft = fc.getEditableFonts().iterator();
            while(ft.hasNext()) {
                FontObject fo = (FontObject) ft.next();
                String foType = fo.getType();
                String fontColor = Integer.toString(fo.getColor().getRGB());
                String fontName = fo.getFont().getName();
                int fontSize = fo.getFont().getSize();
                int fontStyle = fo.getFont().getStyle();
                HashStructure hfotype = HashStructure.newInstance();

                hfotype.putString("fo_type", foType); // NOI18N
                hfotype.putString("font_color", fontColor); // NOI18N
                hfotype.putString("font_name", fontName); // NOI18N
                hfotype.putInt("font_size", fontSize); // NOI18N
                hfotype.putInt("font_style", fontStyle); // NOI18N
                hfontcolor.putHashStructure(foType, hfotype); 
            }
            hfontcolors.putHashStructure(className, hfontcolor); 
        }
        this._hash.putHashStructure(DFC, hfontcolors);
    }

    public HashStructure getDefaultLWCObjects() {
        return this._hash.getHashStructure(DLWC);
    }

    public void setDefaultLWCObjects(List list) {
        HashStructure hlwcs = HashStructure.newInstance();
        HashStructure hlwc = null;
        Iterator it = list.iterator();
        while(it.hasNext()) {
            DefaultLineWidthAndColor lwc = (DefaultLineWidthAndColor) it.next();
            hlwc = HashStructure.newInstance();
            String className = lwc.getClassName();
            String color = Integer.toString(lwc.getColor().getRGB());
            int width = lwc.getWidth();

            hlwc.putString("color", color); // NOI18N
            hlwc.putInt("width",width); // NOI18N
            hlwcs.putHashStructure(className, hlwc); 
        }
        this._hash.putHashStructure(DLWC,hlwcs);
    }

    /**
     * Updates only class names that Settings already holds; stored names without a matching
     * Settings entry are skipped, and so are font types the object does not have.
     */
    public void loadToSettings(Settings settings) {
    	HashStructure hmap = getDefaultFCObjects();
    	if(hmap != null) {
    		for(Iterator i = hmap.keySet().iterator(); i.hasNext();) {
    			String key = (String) i.next();
    			HashStructure hfont = hmap.getHashStructure(key);

    			DefaultFontAndColor obj = settings.getDefaultFCObject(key);
    			if(obj != null) {
    				// new Color(int) ignores the top alpha byte, so a stored -65536 reads back as
    				// opaque red.
    				obj.setBackgroundColor(new Color(hfont.getInt("background"))); // NOI18N
    				obj.setForegroundColor(new Color(hfont.getInt("foreground"))); // NOI18N
    				for(Iterator x = hfont.keySet().iterator(); x.hasNext();) {
    					String ftype = (String) x.next();
    					// These two keys hold color values, not font sub-structures, so the font
    					// loop skips them.
    					if(ftype.equals("background") || ftype.equals("foreground")) // NOI18N
    						continue;
    					HashStructure hftype = hfont.getHashStructure(ftype);
    					if(hftype != null) {
    						FontObject fo = obj.getFontObject(ftype);
    						if(fo != null) {
    							fo.setColor(new Color(hftype.getInt("font_color"))); // NOI18N
    							fo.setFont(new Font(hftype.getString("font_name"), hftype.getInt("font_style"), hftype.getInt("font_size"))); // NOI18N
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	hmap = getDefaultLWCObjects();
    	if(hmap != null) {
    		for(Iterator i = hmap.keySet().iterator(); i.hasNext();) {
    			String key = (String) i.next();
    			HashStructure hcolor = hmap.getHashStructure(key);
    			DefaultLineWidthAndColor obj = settings.getDefaultLWCObject(key);
    			if(obj != null) {
    				obj.setColor(new Color(hcolor.getInt("color"))); // NOI18N
    				// Width is restored as stored, for example 3 for the third combo icon.
    				obj.setWidth(hcolor.getInt("width")); // NOI18N
  	            }
			}
    	}
    }
    
    /**
     * Both structures are cleared, and then the setters replace them from the settings, so
     * afterwards storage holds exactly the current settings entries.
     */
    public void loadFromSettings(Settings settings) {
    	HashStructure hmap = getDefaultFCObjects();
    	if(hmap != null) {
    		hmap.clear();
    	}
    	setDefaultFCObjects(settings.getDefaultFCObjects());
    	
    	hmap = getDefaultLWCObjects();
    	if(hmap != null) {
    		hmap.clear();
    	}
    	setDefaultLWCObjects(settings.getDefaultLWCObjects());
    }
    
	public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }
}
