/*
 * Keeps the extended mappings between logical objects and the objects of one relational model,
 * stored in a per-model XML file under the design's mapping folder. Collectors for logical objects
 * are handed to the design-wide extended map, and other collectors are cached here by object ID.
 * Each call that returns mappings builds new RelMapping or ContainerMapping objects around the
 * stored XtdMapping entries. getContainerMappings regroups contained and key mappings under their
 * container-with-key mapping by joining relational and logical container IDs. clearMappings
 * removes each mapping both here and from the design-wide map.
 */
package oracle.dbtools.crest.model.xtdmapping;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.logical.LogicalDesign;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;

public class RMExtendedMap extends ExtendedMapBase{
	/**
	 * Prefix of the storage file name, followed by the relational model's object ID.
	 */
	public static final String NAME = "ExtendedMap_RM";

	public RMExtendedMap(Design design, RelationalDesign relationalModel){
		super(design);
		this.relationalModel = relationalModel;
	}

	/**
	 * return the canonical path of the storage file for this mapping, or null if the design has no storage path
	 */
	public String getStorageName() {
		String storagePath2 = getDesign().getStoragePath();
		if (storagePath2 != null && storagePath2.length() > 0) {
			try {
				// For a storage path "/d" and model ID "42" this gives the canonical form of
				// "/d/mapping/ExtendedMap_RM42.xml"; an IOException from canonicalization returns
				// null, the same as a missing path.
				return (new File(storagePath2, "mapping/"+ NAME + relationalModel.getObjectID() +".xml")).getCanonicalPath();
			} catch (IOException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public MappingCollector getOrCreateCollector(DesignObject designObject) {
		// logical objects are collected by the design-wide extended map
		if (designObject.getDesignPart() instanceof LogicalDesign){
			return getDesign().getExtendedMap().getOrCreateCollector(designObject);
		}
		String mapID = designObject.getObjectID();
		MappingCollector ret = (MappingCollector)collectorMap.get(mapID);
		if (ret == null){
			ret = new MappingCollector(getDesign(), mapID);
			collectorMap.put(mapID, ret);
		}
		return ret;
	}

	/**
	 * Lookup order is the local cache, then an existing collector in the design-wide map (not
	 * added to the local cache), and only then a new collector cached here.
	 */
	protected MappingCollector getOrCreateCollector(String mapID) {
		MappingCollector ret = (MappingCollector)collectorMap.get(mapID);
		if (ret == null){
			ret = getDesign().getExtendedMap().getCollector(mapID);
			if (ret == null) {
				ret = new MappingCollector(getDesign(), mapID);
				collectorMap.put(mapID, ret);
			}
		}
		return ret;
	}

	public RelationalDesign getRelationalModel(){
		return relationalModel;
	}

	public LogicalDesign getLogicalModel(){
		return getDesign().getLogicalDesign();
	}

	/**
	 * Null values are skipped, and a new RelMapping is built for each stored mapping on every
	 * call.
	 */
	public List getRelMappings(){
		List retList = new ArrayList();
		Iterator iter = mappings.values().iterator();
		while (iter.hasNext()) {
			XtdMapping xtdMapping = (XtdMapping)iter.next();
			if (xtdMapping != null){
				retList.add(new RelMapping(xtdMapping, this));
			}
		}
		return retList;
	}

	public RelMapping createRelMapping(){
		XtdMapping xtdMapping = createMapping();
		// Target is this relational model and owner is the design's logical model, so the mapping
		// is tied to this pair of design parts.
		xtdMapping.setTargetDesignPartID(getRelationalModel().getObjectID());
		xtdMapping.setOwnerDesignPartID(getRelationalModel().getDesign().getLogicalDesign().getObjectID());
		return new RelMapping(xtdMapping, this);
	}

	public ContainerMapping createContainerMapping(){
		XtdMapping xtdMapping = createMapping();
		xtdMapping.setTargetDesignPartID(getRelationalModel().getObjectID());
		xtdMapping.setOwnerDesignPartID(getRelationalModel().getDesign().getLogicalDesign().getObjectID());
		return new ContainerMapping(xtdMapping, this);
	}

	public void addRelMapping(RelMapping mapping){
		addMapping(mapping.getXtdMapping());
	}

	/**
	 * The container mapping is added first, then each contained RelMapping in turn.
	 */
	public void addContainerMapping(ContainerMapping mapping){
		addMapping(mapping.getXtdMapping());
		Iterator iter = mapping.getContainedMappings().iterator();
		while (iter.hasNext()) {
			RelMapping relMap = (RelMapping)iter.next();
			addRelMapping(relMap);
		}
	}


	public RelMapping getRelMappingByID(String id){
		XtdMapping mapping = getMappingByID(id);
		if (mapping != null) {
			return new RelMapping(mapping, this);
		}
		return null;
	}

	public ContainerMapping getContainerMappingByID(String id){
		XtdMapping mapping = getMappingByID(id);
		if (mapping != null) {
			return new ContainerMapping(mapping, this);
		}
		return null;
	}

	/**
	 * Mappings fall into three groups: those on a ContainerWithKeyObject, contained or key objects
	 * grouped by their container pair, and all other relational objects. Mappings with no
	 * relational object are left out.
	 */
	public List getContainerMappings(){
		List retList = new ArrayList();
		List groupKeyMapList = new ArrayList();
		Map containedMap = new HashMap();
		List containerMapList = new ArrayList();
		Iterator iter = mappings.values().iterator();
		while (iter.hasNext()) {
			XtdMapping xtdMapping = (XtdMapping)iter.next();
			if (xtdMapping != null){
				DesignObject relobj = xtdMapping.getRelationalObject();
				if (relobj != null) {
					if (relobj instanceof ContainedObject || relobj instanceof ContainerWithKeyObject || relobj instanceof KeyObject) {
						if (relobj instanceof ContainerWithKeyObject) {
							groupKeyMapList.add(new ContainerMapping(xtdMapping, this));
						} else {
							// group contained mappings by the ids of their relational and logical containers
							ContainerObject relCont = RelMapping.getContainer(relobj);
							if (relCont != null) {
								DesignObject logobj = xtdMapping.getLogicalObject();
								if (logobj != null) {
									ContainerObject logCont = RelMapping.getContainer(logobj);
									if (logCont != null) {
										// The key joins two IDs, so relational container "T1" and
										// logical container "E1" give "T1E1", the same key built
										// from getRelID() and getLogID() further down.
										List l = (List)containedMap.get(relCont.getObjectID()+logCont.getObjectID());
										if (l == null) {
											l = new ArrayList();
											containedMap.put(relCont.getObjectID()+logCont.getObjectID(), l);
										}
										l.add(xtdMapping);
									}
								}
							}
						}
					} else {
						containerMapList.add(new ContainerMapping(xtdMapping, this));
					}
				}
			}
		}
		Iterator iter1 = groupKeyMapList.iterator();
		while (iter1.hasNext()) {
			ContainerMapping containerMapping = (ContainerMapping)iter1.next();
			retList.add(containerMapping);
			// Contained mappings attach only to a container-with-key mapping whose key matches;
			// those with no match do not appear in the result.
			List l = (List)containedMap.get(containerMapping.getRelID()+containerMapping.getLogID());
			if (l != null) {
				Iterator iter2 = l.iterator();
				while (iter2.hasNext()) {
					XtdMapping xtdMapping = (XtdMapping)iter2.next();
					containerMapping.addXtdMapping(xtdMapping);
				}
			}
		}
		// The result lists the key-holding container mappings, each with its contained mappings,
		// before the other container mappings.
		retList.addAll(containerMapList);
		return retList;
	}

	public XtdMapping createMapping(DesignObject firstDO, DesignObject otherDO){
		String firstID = firstDO.getObjectID();
		String otherID = otherDO.getObjectID();
		XtdMapping retMapping = null;
		// Both argument orders are checked, so a pair is found whichever object is passed first.
		retMapping = getMapping(firstID, otherID);
		if (retMapping == null){
			retMapping = getMapping(otherID, firstID);
			if (retMapping == null){
				// the logical object is always stored as the owner side of the mapping
				if (firstDO.getDesignPart() instanceof LogicalDesign){
					retMapping = new XtdMapping(firstDO, otherDO);
					addMapping(firstDO, otherDO, retMapping);
				} else{
					retMapping = new XtdMapping(otherDO, firstDO);
					addMapping(otherDO, firstDO, retMapping);
				}
				// The dirty flag is set only when a new mapping is created, not when an existing
				// one is returned.
				dirty = true;
			}
		}
		return retMapping;
	}

	public void clearMappings() {
		// The loop runs over an array copy of the values rather than the live view, so removals do
		// not disturb it.
		Object[] xtdMaps = mappings.values().toArray();
		for (int i = 0; i < xtdMaps.length; i++) {
			XtdMapping xtd = (XtdMapping)xtdMaps[i];
			removeMapping(xtd);
			getDesign().getExtendedMap().removeMapping(xtd);
		}
		// The deleted list is cleared after all removals.
		deletedMappings.clear();
	}
}
