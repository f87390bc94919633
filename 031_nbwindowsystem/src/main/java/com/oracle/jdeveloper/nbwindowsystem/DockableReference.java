/*
 * Pairs a view id with mutable placement data (location, mode name, global flag) and a creation
 * index. Equality and hashing use only the view id, while ordering follows creation order, so two
 * references that are equal under equals can still compare as different.
 */
package com.oracle.jdeveloper.nbwindowsystem;

class DockableReference implements Comparable<DockableReference> {
    
    private final String viewId;
    private DockableLocation location;
    private String modeName;
    private boolean globalDockable;
    private final int index;
    /**
     * Shared by all instances and incremented once per construction, so each reference gets the
     * next index: the first created gets 0, the second 1.
     */
    private static int counter = 0;

    DockableReference(String viewId) {
        this.viewId = viewId;
        this.index = counter++;
    }

    public DockableLocation getLocation() {
        return location;
    }

    public void setLocation(DockableLocation location) {
        this.location = location;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public boolean isGlobalDockable() {
        return globalDockable;
    }

    public void setGlobalDockable(boolean isGlobalDockable) {
        this.globalDockable = isGlobalDockable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DockableReference other = (DockableReference) obj;
        if ((this.viewId == null) ? (other.viewId != null) : !this.viewId.equals(other.viewId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + (this.viewId != null ? this.viewId.hashCode() : 0);
        return hash;
    }
    
    final String getViewId(){
        return viewId;
    }

    @Override
    public String toString() {
        return viewId;
    }
    
    @Override
    public int compareTo(DockableReference o) {
        // A negative result means this reference was created before o.
        return index - o.index;
    }
}
