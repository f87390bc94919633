/*
 * Reports the window manager as starting until afterStarted runs. In a headless environment it
 * always reports not starting and skips the superclass afterStarted.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicBoolean;

import oracle.ide.docking.WindowManagerStartingController;

public final class NbWindowManagerStartingController extends WindowManagerStartingController {
    /**
     * Starts true; atomic so a value set on one thread is seen on others.
     */
    AtomicBoolean startingSequenceInProgress = new AtomicBoolean(true);
    
    @Override 
    public boolean isStarting() {
        if (GraphicsEnvironment.isHeadless()) {
            startingSequenceInProgress.set(false);
        }
        return startingSequenceInProgress.get();
    }
    
    @Override 
    protected void afterStarted() {
        startingSequenceInProgress.set(false);
        if (!GraphicsEnvironment.isHeadless()) {
            super.afterStarted();
        }
    }
    
}
