/*
 * Keeps dockable factories keyed by view type id, alongside a priority-weighted list of those ids.
 * Register and unregister update both structures so they stay in step. getFactory first asks
 * DockableFactoryHook to load a lazily registered factory for the id, then reads the map,
 * returning null when none is registered.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.docking.DockableFactory;
import oracle.ideimpl.docking.DockableFactoryHook;
import oracle.javatools.util.WeightedList;

final class FactoriesRegistry {
    private Map<String, DockableFactory> _dockableFactories = new HashMap<String, DockableFactory>();
    private WeightedList<String> _dockableFactoriesNames = new WeightedList<String>(5);
    
    void registerDockableFactory(String viewTypeId, DockableFactory factory, double priority){
        // Registering an id again replaces its factory in the map, which holds at most one factory
        // per id.
        _dockableFactories.put(viewTypeId, factory);
        _dockableFactoriesNames.add(viewTypeId, priority);
    }
    
    void unregisterDockableFactory(String viewTypeId){
        _dockableFactories.remove(viewTypeId);
        _dockableFactoriesNames.remove(viewTypeId);
    }

    public DockableFactory getFactory(String viewTypeId) {
        
        //try to load potential lazily registered DockableFactory
        DockableFactoryHook.get().ensureDockableFactoryLoaded(viewTypeId);
        
        DockableFactory factory = _dockableFactories.get(viewTypeId);
        return factory;
    }    

    List<String> getDockableFactoriesNames() {
        List<String> names = new ArrayList<String>(_dockableFactoriesNames);
        return names;
    }
    
    List<DockableFactory> getCurrentlyLoadedDockableFactories(){
        return new ArrayList<DockableFactory>(_dockableFactories.values());
    }
}
