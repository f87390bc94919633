/*
 * Holds an immutable record of where a dockable should be placed: the dockable it is positioned
 * against, its side, extent, alternate side, floating state and bounds, and whether it must be
 * tabbed. Instances are built only by fromDockingParam, which reads a DockingParam plus the role
 * layout's tabbed flag. A null param yields one shared default placed on the west side.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Rectangle;
import java.io.Serializable;

import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;
import oracle.ideimpl.layout.RoleLayoutShapingProvider;

class DockableLocation implements Serializable {
    
    /**
     * Id of the reference dockable as produced by NbDockStation.getId; null when there is no
     * reference or the reference is the dockable itself.
     */
    private final String referenceId;
    
    //orientation of the dockable
    private final DockableOrientation orientation;
    
    /**
     * Copied unchanged from DockingParam.getExtents; the default location uses 1.
     */
    private final int extent;
    
    //alternative orientation of the dockable
    private final DockableOrientation alternatOrientation; 
    
    private final Rectangle floatingCoordinates;
    
    /**
     * Taken from the role layout's tabbed setting for the dockable's unique name, not from the
     * DockingParam.
     */
    private boolean tabbedForced;

    private final boolean floating;
    
    /**
     * Returned for every null DockingParam: west side, no reference, not floating, not tabbed;
     * callers receive the same instance each time.
     */
    private static final DockableLocation DEFAULT_LOCATION = new DockableLocation(
            null,//referenceId
            DockableOrientation.West,//orientation
            1,//extent
            DockableOrientation.West,//alternatOrientation
            false,//floating
            null,//floatingCoordinates
            false//tabbedForced
    );
    
    private DockableLocation(
        String referenceId, 
        DockableOrientation orientation, 
        int extent, 
        DockableOrientation alternateOrientation, 
        boolean floating, 
        Rectangle floatingCoordinates,
        boolean tabbedForced
        ) {
        
        this.referenceId = referenceId;
        this.orientation = orientation;
        this.extent = extent;
        this.alternatOrientation = alternateOrientation;
        this.floating = floating;
        this.floatingCoordinates = floatingCoordinates;
        this.tabbedForced = tabbedForced;
    }
    
    /**
     * @param dp If null uses some defaults.
     */
    public static DockableLocation fromDockingParam(DockingParam dp, Dockable dockable){    
        //if null, just use some defaults
        if (null == dp) {
            return DEFAULT_LOCATION;
        }
        String referenceId = null;
        Dockable ref = dp.getReference();
        // Skipping a reference equal to the dockable keeps a location from pointing at itself.
        if (null != ref && !ref.equals(dockable)) {
            referenceId = NbDockStation.getId(ref);
        }
        
        RoleLayoutShapingProvider roleLayout = RoleLayoutShapingProvider.getInstance();
        boolean tabbed = roleLayout.isTabbed(dockable.getUniqueName());
        // fromInt throws IllegalArgumentException for codes it does not map, so an unexpected
        // orientation in the param fails here.
        DockableOrientation orientation = DockableOrientation.fromInt(dp.getOrientation());
        int extent = dp.getExtents();
        DockableOrientation alternateOrientation = DockableOrientation.fromInt(dp.getAlternateOrientation());
        boolean floating = dp.isFloating();
        Rectangle floatingCoordinates = dp.getFloatingPosition();
        
        return new DockableLocation(
            referenceId,
            orientation,
            extent,
            alternateOrientation,
            floating,
            floatingCoordinates,
            tabbed
        );
    }

    public DockableOrientation getAlternatOrientation() {
        return alternatOrientation;
    }

    public int getExtent() {
        return extent;
    }

    public boolean isFloating() {
        return floating;
    }

    public DockableOrientation getOrientation() {
        return orientation;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public Rectangle getFloatingCoordinates() {
        return floatingCoordinates;
    }

    public boolean isTabbedForced() {
        return tabbedForced;
    }
    
}
