/*
 * Names the four sides a dockable can sit on plus a tabbed placement, converting from integer
 * docking codes and to default mode names.
 */
package com.oracle.jdeveloper.nbwindowsystem;

enum DockableOrientation {
    North,
    East,
    South,
    West,
    //XXX: hack
    Tabbed;
    
    /**
     * Maps 0, 1, 2, 3 to West, East, North, South and -1, 4 and 8 to Tabbed; any other value
     * throws IllegalArgumentException.
     */
    static DockableOrientation fromInt(int orientation){
        switch(orientation){
            case -1:
                return Tabbed;
            case 0:
                return West;
            case 1:
                return East;
            case 2:
                return North;
            case 3:
                return South;
            case 4:
            case 8:
                return Tabbed;
             default:
                throw new IllegalArgumentException("Unsupported dockable orientation: " + orientation);
        }
    }
    
    /**
     * Tabbed has no default mode, so it yields null.
     */
    String toDefaultModeName(){
       switch(this){
           case North:
               return "north";
           case East: 
               return "east";
           case South:
               return "south";
           case West:
               return "west";
           default:
               return null;
       } 
    }
}
