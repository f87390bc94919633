/*
 * Compares two Oracle sequence storage definitions property by property, and can copy chosen
 * source values onto the target. The constructor casts both storage objects and then builds one
 * property holder per sequence attribute. Each holder carries the source value on the left and the
 * target value on the right. A holder is flagged excluded, or marked modified and selected when
 * both sides exist and differ. The session attribute is added only when the owning storage design
 * is the 12c variant. copySelectedProperties later walks the same holder list and writes each
 * selected attribute from the source sequence into the target sequence.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;

public class SequenceComparator extends StoragePropertiesComparator {

	/**
	 * Typed views of the two storage objects passed to the constructor. Either may be null, and
	 * the code below treats a null side as absent, leaving its displayed value empty.
	 */
	private SequenceOracle sourceSequence;
	private SequenceOracle targetSequence;
	
	/**
	 * Each argument must be a SequenceOracle or null, because the casts throw ClassCastException
	 * otherwise. The fields are assigned before initPropertiesList runs because that method reads
	 * them to fill the holder list.
	 */
	public SequenceComparator(StorageObject sourceSequence, StorageObject targetSequence) {
		super(sourceSequence, targetSequence);
		this.sourceSequence = (SequenceOracle)sourceSequence;
		this.targetSequence = (SequenceOracle)targetSequence;
		
		initPropertiesList();
		initPropertiesFilterList();
	}
	
	/**
	 * Holders are appended in a fixed order: name, user, start, increment, max, min, cycle,
	 * nocache, cache and order, then session for 12c. Exclusion is checked first, so an excluded
	 * property is never marked modified. A property is marked modified only when both sequences
	 * exist.
	 */
	protected void initPropertiesList() {
		initNameProperty();
	
		// Owner names default to empty, so a missing sequence or a sequence without a user still
		// yields a user holder.
		EngPropertyHolder ph = new PropertyHolder(SequenceComparator.USER_NAME);
		String su_name = "";
		String tu_name = "";
		if (this.sourceSequence != null && this.sourceSequence.getUser() != null)
			su_name = this.sourceSequence.getUser().getName();
		if (this.targetSequence != null && this.targetSequence.getUser() != null)
			tu_name = this.targetSequence.getUser().getName();
		ph.setLeftValue(su_name);
		ph.setRightValue(tu_name);
		// The owner comparison ignores case, so owners "hr" and "HR" are not marked modified. A
		// real difference is selected for copying only when useSchema is set. Otherwise it is
		// marked filtered and left unselected, so copyPropertiesFromSequenceToSequence does not
		// change the target's user.
		if (isExcludedFromComparison(SequenceComparator.USER_NAME)) {
			ph.setExcluded(true);
		} else if (this.sourceSequence != null && this.targetSequence != null && !(su_name.equalsIgnoreCase(tu_name))) {
			ph.setModified(true);
			if (this.useSchema)
				ph.setSelected(true);
			else
				ph.setFiltered(true);
		}
		propertiesList.add(ph);
		
		ph = new PropertyHolder(SequenceComparator.START_WITH);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getStartWith() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getStartWith() : "");
		// Unlike the user name, this attribute and the ones after it compare with equals, so any
		// textual difference counts as modified and is selected straight away.
		if (isExcludedFromComparison(SequenceComparator.START_WITH))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null 
				&& !(this.sourceSequence.getStartWith().equals(this.targetSequence.getStartWith()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 

		ph = new PropertyHolder(SequenceComparator.INCREMENT_BY);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getIncrementBy() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getIncrementBy() : "");
		if (isExcludedFromComparison(SequenceComparator.INCREMENT_BY))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getIncrementBy().equals(this.targetSequence.getIncrementBy()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 

		ph = new PropertyHolder(SequenceComparator.MAX_VALUE);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getMaxValue() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getMaxValue() : "");
		if (isExcludedFromComparison(SequenceComparator.MAX_VALUE))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getMaxValue().equals(this.targetSequence.getMaxValue()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 

		ph = new PropertyHolder(SequenceComparator.MIN_VALUE);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getMinValue() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getMinValue() : "");
		if (isExcludedFromComparison(SequenceComparator.MIN_VALUE))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getMinValue().equals(this.targetSequence.getMinValue()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 

		ph = new PropertyHolder(SequenceComparator.CYCLE);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getCycle() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getCycle() : "");
		if (isExcludedFromComparison(SequenceComparator.CYCLE))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getCycle().equals(this.targetSequence.getCycle()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 
		
		ph = new PropertyHolder(SequenceComparator.NOCACHE);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getNoCache() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getNoCache() : "");
		if (isExcludedFromComparison(SequenceComparator.NOCACHE))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getNoCache().equals(this.targetSequence.getNoCache()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 
		
		ph = new PropertyHolder(SequenceComparator.CACHE);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getCache() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getCache() : "");
		if (isExcludedFromComparison(SequenceComparator.CACHE))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getCache().equals(this.targetSequence.getCache()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 

		ph = new PropertyHolder(SequenceComparator.ORDER);
		ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getOrder() : "");
		ph.setRightValue(this.targetSequence != null ? this.targetSequence.getOrder() : "");
		if (isExcludedFromComparison(SequenceComparator.ORDER))
			ph.setExcluded(true);
		else if (this.sourceSequence != null && this.targetSequence != null
				&& !(this.sourceSequence.getOrder().equals(this.targetSequence.getOrder()))) {
			ph.setModified(true);
			ph.setSelected(true);
		}
		propertiesList.add(ph); 
		
		// getStorageDesign returns null when both sequences are null. In that case instanceof is
		// false and no session holder is added.
		if (this.getStorageDesign() instanceof StorageDesignOraclev12c) {
			ph = new PropertyHolder(SequenceComparator.SESSION);
			ph.setLeftValue(this.sourceSequence != null ? this.sourceSequence.getSession() : "");
			ph.setRightValue(this.targetSequence != null ? this.targetSequence.getSession() : "");
			if (isExcludedFromComparison(SequenceComparator.SESSION))
				ph.setExcluded(true);
			else if (this.sourceSequence != null && this.targetSequence != null
					&& !(this.sourceSequence.getSession().equals(this.targetSequence.getSession()))) {
				ph.setModified(true);
				ph.setSelected(true);
			}
			propertiesList.add(ph); 
		}
	}

	/**
	 * Static, so every SequenceComparator instance shares the same filter list, and both getters
	 * below return that list itself.
	 */
	protected static List propertiesFilterList = new ArrayList();
	
	public static List getStaticPropertiesFilterList() {
		return propertiesFilterList;
	}

	public List getPropertiesFilterList() {
		return propertiesFilterList;
	}

	/**
	 * Prefers the source sequence's design and falls back to the target's.
	 */
	private StorageDesignOracle getStorageDesign() {
		if (this.sourceSequence != null)
			return this.sourceSequence.getStorageDesignOracle();
		if (this.targetSequence != null)
			return this.targetSequence.getStorageDesignOracle();
		return null;
	}

	/**
	 * Runs the inherited left-to-right holder copy first, then applies the selected holders to the
	 * target sequence model object.
	 */
	public void copySelectedProperties() {
		this.copyPropertiesFromLeftToRight();
		this.copyPropertiesFromSequenceToSequence();
	}

	private void copyPropertiesFromSequenceToSequence() {
		// Nothing is copied unless both sequences exist. Holders that are not selected are
		// skipped, including a user difference that was marked filtered.
		if (this.sourceSequence != null && this.targetSequence != null) {
			Iterator it = this.propertiesList.iterator();
			while (it.hasNext()) {
				EngPropertyHolder ph = (EngPropertyHolder)it.next();
				if (ph.isSelected()) {
					// replicate all possible selections here
					if (ph.getName().equals(SequenceComparator.USER_NAME)) {
						// The target receives the source's user object itself, not just its name.
						this.targetSequence.setUser(this.sourceSequence.getUser());
					} else if (ph.getName().equals(SequenceComparator.START_WITH)) {
						this.targetSequence.setStartWith(this.sourceSequence.getStartWith());
					} else if (ph.getName().equals(SequenceComparator.INCREMENT_BY)) {
						this.targetSequence.setIncrementBy(this.sourceSequence.getIncrementBy());
					} else if (ph.getName().equals(SequenceComparator.MAX_VALUE)) {
						this.targetSequence.setMaxValue(this.sourceSequence.getMaxValue());
					} else if (ph.getName().equals(SequenceComparator.MIN_VALUE)) {
						this.targetSequence.setMinValue(this.sourceSequence.getMinValue());
					} else if (ph.getName().equals(SequenceComparator.CYCLE)) {
						this.targetSequence.setCycle(this.sourceSequence.getCycle());
					} else if (ph.getName().equals(SequenceComparator.NOCACHE)) {
						this.targetSequence.setNoCache(this.sourceSequence.getNoCache());
					} else if (ph.getName().equals(SequenceComparator.CACHE)) {
						this.targetSequence.setCache(this.sourceSequence.getCache());
					} else if (ph.getName().equals(SequenceComparator.ORDER)) {
						this.targetSequence.setOrder(this.sourceSequence.getOrder());
					} else if (ph.getName().equals(SequenceComparator.SESSION)) {
						// This branch can match only when initPropertiesList created the 12c
						// session holder.
						this.targetSequence.setSession(this.sourceSequence.getSession());
					}
				}
			}
		}
	}

	/**
	 * Returns the target sequence when the inherited isTargetSelected reports the named property
	 * as selected on the target side. Otherwise it returns the source sequence, even when that
	 * sequence is null.
	 */
	public SequenceOracle getSequenceForProperty(String propertyName) {
		if (isTargetSelected(propertyName))
			return this.targetSequence;
		return this.sourceSequence;
	}
	
}
