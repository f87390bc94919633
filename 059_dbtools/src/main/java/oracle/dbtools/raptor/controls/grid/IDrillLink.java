package oracle.dbtools.raptor.controls.grid;

/**
 * A drill link of a grid cell: a cell's value {@code SQLDEV:LINK:arg1:...:argN:CLASS} names its
 * arguments and the class that drills (DrillLinkRegistry), which is given the grid's connection
 * and the arguments, then drills (opens what they name).
 */
public interface IDrillLink {
    void setConnName(String conn);

    void setArgs(String[] args);

    void performDrill();
}
