/*
 * Finds the root folder of an APEXLang application from a file URI and caches one
 * APEXLangApplicationState per root. getApplicationState climbs parent folders looking for a
 * config.json file or typical application entries. On first use of a root it reads and parses
 * config.json if one was found. shutdown clears the cache, so states are rebuilt after it.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.apexlang.core.APEXLangManifestObject;

public class APEXLangApplicationStateContext {

	private final Map<URI, APEXLangApplicationState> cache;
	/**
	 * Starts as SHUTDOWN; activate and shutdown change it through compare-and-set style updates.
	 */
	private final AtomicReference<State> state = new AtomicReference<>(State.SHUTDOWN);

	private enum State {
		ACTIVE, SHUTDOWN
	}


	private APEXLangApplicationStateContext(APEXLangApplicationStateContext.Builder builder) {
		this.cache = new ConcurrentHashMap<>();
	}

	/**
	 * Does nothing unless the current state is SHUTDOWN.
	 */
	public void activate() {
		state.compareAndSet(State.SHUTDOWN, State.ACTIVE);
	}

	/**
	 * Clears the cache only when ACTIVE; calling it while already SHUTDOWN throws
	 * ConcurrentModificationException.
	 */
	public void shutdown() {
		state.getAndUpdate(current -> {
			if (current == State.ACTIVE) {
				cache.clear();
				return State.SHUTDOWN;
			} else {
				throw new ConcurrentModificationException();
			}
		});
	}


	public static APEXLangApplicationStateContext.Builder builder() {
		return new APEXLangApplicationStateContext.Builder();
	}

	/**
	 * Returns null for a null URI, or when no root is found before the walk runs out of parents.
	 */
	public APEXLangApplicationState getApplicationState(URI uri) {
		Path rootPath = null;
		Path configPath = null;

		if (uri != null) {
			Path path = Path.of(uri.getPath());
			Path previous = null;

			// Note that the break at the subfolder markers leaves the outer loop, so the walk
			// stops at that root.
			walk:
			for (Path parent = path.getParent(); parent != null; previous = parent, parent = parent.getParent()) {
				// A config.json makes this folder the root and is the only case where configPath
				// is set.
				Path candidate = parent.resolve("config.json");
				if (candidate.toFile().exists()) {
					rootPath = parent;
					configPath = candidate;
					break;
				}

				List<Path> listing = null;
				try (Stream<Path> entries = Files.list(parent)) {
					listing = entries.collect(Collectors.toUnmodifiableList());
				} catch (IOException e) {
					// A folder that cannot be listed aborts the lookup with an unchecked
					// exception.
					throw new UncheckedIOException(e);
				}

				boolean anyApx = false;
				for (Path child : listing) {
					// Path.endsWith compares whole name elements, so a child named pages matches
					// but one named mypages does not; for a file in /a/app/pages, the next folder
					// up, /a/app, holds pages and becomes the root.
					if (child.endsWith("application.apx") || child.endsWith("pages") || child.endsWith("shared_components") || child.endsWith("supporting_objects")) {
						rootPath = parent;
						break walk;
					}
					if (child.toString().endsWith(".apx")) {
						anyApx = true;
					}
				}

				// A folder with no .apx entry and no marker means the walk has gone past the
				// application, so the folder below it is the root; if this happens at the file's
				// own folder, previous is still null and the result is null.
				if (!anyApx) {
					rootPath = previous;
					break;
				}
			}
		}

		Path configPathFinal = configPath;
		Path rootPathFinal = rootPath;
		if (rootPathFinal == null) {
			return null;
		} else {
			// Keyed by the root URI, so all files under one root share one state, and config.json
			// is read only once per root until shutdown.
			return this.cache.computeIfAbsent(rootPathFinal.toUri(), (rootDir) -> {
				String configContent = null;
				APEXLangManifestObject manifestObject = null;

				if (configPathFinal != null) {
					try {
						configContent = Files.readString(configPathFinal, Charset.defaultCharset());
						manifestObject = JSON.std.beanFrom(APEXLangManifestObject.class, configContent);
					} catch (IOException e) {
						// A read or parse failure leaves both content and manifest null instead of
						// failing the lookup.
						configContent = null;
					}
				}
				return new APEXLangApplicationState(rootPathFinal, configContent, manifestObject);
			});
		}
	}

	public static class Builder {
		public Builder() {
		}

		public APEXLangApplicationStateContext build() {
			return new APEXLangApplicationStateContext(this);
		}
	}
}
