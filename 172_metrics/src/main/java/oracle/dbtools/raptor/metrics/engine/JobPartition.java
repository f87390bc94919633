/*
 * Holds one parameter set of a job: its items are built lazily from the job type's item types, and
 * a pin count tells the job to drop this partition once the count returns to zero.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class JobPartition {

	private final JobInstance job;
	private final Map<String, String> parameters;

	private Map<String, ItemInstance> itemMap;
	private int itemPinnedCount;

	private boolean runAtLeastOnce;

	JobPartition(JobInstance job, Map<String, String> parameters) {
		this.job = job;
		this.parameters = parameters;
	}

	JobInstance getJob() {
		return job;
	}

	Map<String, String> getParameters() {
		return parameters;
	}

	Collection<ItemInstance> getItems() {
		return itemMap().values();
	}

	boolean hasRunAtLeastOnce() {
		return runAtLeastOnce;
	}

	void setRunAtLeastOnce(boolean runAtLeastOnce) {
		this.runAtLeastOnce = runAtLeastOnce;
	}

	ItemInstance getItem(String itemPath) {
		return itemMap().get(itemPath);
	}

	void onItemPinned() {
		itemPinnedCount++;
	}

	void onItemUnpinned() {
		itemPinnedCount--;
		// Removal follows the release of the last pin, e.g. two pins and then two unpins.
		if (itemPinnedCount == 0) {
			job.removePartition(parameters);
		}
	}

	/**
	 * The first access creates one item per item type, keyed by that type's path, from the
	 * source's parameters and this partition's parameters.
	 */
	private Map<String, ItemInstance> itemMap() {
		if (itemMap == null) {
			itemMap = new HashMap<>();
			Map<String, String> source_parameters = job.getSource().getParameters();
			for (ItemType itemType : job.getRunnableType().itemTypeMap().values()) {
				ItemInstance item = itemType.createItem(job.getContext(), this, source_parameters, parameters);
				itemMap.put(itemType.getPath(), item);
			}
		}
		return itemMap;
	}

}
