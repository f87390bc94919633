/*
 * Reads the classpath resource /registry/registry.json with Jackson and maps each element of its
 * registry.entries array to a RegistryEntry, in file order. A missing resource and a non-array
 * entries node each raise their own RegistryException message. Any other failure, such as a parse
 * or mapping error, is wrapped in a load-failure RegistryException with the cause attached.
 */
package oracle.dbtools.extension.opm.command.registry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.exceptions.RegistryException;

public class RegistryLoader {
	private static final String REGISTRY_PATH = "/registry/registry.json";
	private final ObjectMapper objectMapper = new ObjectMapper();

	public List<RegistryEntry> load() {
		// The leading slash makes the lookup absolute from the classpath root, and
		// try-with-resources closes the stream on every path out.
		try (InputStream is = getClass().getResourceAsStream(REGISTRY_PATH)) {
			if (is == null) {
				throw new RegistryException(OPMMessages.format("OPM_REGISTRY_NOT_FOUND", REGISTRY_PATH));
			}

			JsonNode root = objectMapper.readTree(is);
			// path() yields a missing node instead of null, so an absent registry or entries key
			// falls through to the isArray check and is reported as invalid.
			JsonNode entriesNode = root.path("registry").path("entries");
			if (!entriesNode.isArray()) {
				throw new RegistryException(OPMMessages.format("OPM_REGISTRY_INVALID"));
			}

			List<RegistryEntry> entries = new ArrayList<>();
			for (JsonNode node : entriesNode) {
				entries.add(objectMapper.treeToValue(node, RegistryEntry.class));
			}
			return entries;
		} catch (RegistryException e) {
			// The exception is rethrown unchanged so the specific not-found and invalid messages
			// are not rewrapped by the general handler below.
			throw e;
		} catch (Exception e) {
			throw new RegistryException(OPMMessages.format("OPM_REGISTRY_FAILED_TO_LOAD", e.getLocalizedMessage()), e);
		}
	}
}
