package oracle.dbtools.common.install;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The settings of the install parameter file ({@code params/ords_params.properties} beside the
 * program).
 */
public final class InstallConstants {
	private InstallConstants() {
	}

	/**
	 * The parameter file's path below the folder of the program (it begins with a separator).
	 */
	public static final String INSTALL_PARAMS_XML = java.io.File.separator + "params" + java.io.File.separator
			+ "ords_params.properties";

	/**
	 * Settings that are left out of the parameter file when blank.
	 */
	public static final Set<String> INSTALL_PARAM_OPTIONAL = set("standalone.http.port", "standalone.https.port",
			"standalone.ssl.host", "standalone.ssl.cert.path", "standalone.ssl.key.path", "standalone.static.images",
			"standalone.use.ssl.cert", "ords.admin.username", "ords.admin.password", "ords.sqldev.username",
			"ords.sqldev.password");

	/**
	 * The settings the parameter file holds, in the order they are written.
	 */
	public static final Set<String> INSTALL_PARAM_SET = set("db.hostname", "db.port", "db.servicename", "db.sid",
			"db.username", "db.password", "user.public.password", "ords.schema.password", "schema.tablespace.default",
			"schema.tablespace.temp", "user.tablespace.default", "user.tablespace.temp", "rest.services.ords.add",
			"rest.services.apex.add", "standalone.mode", "plsql.gateway.add", "config.status", "standalone.use.https",
			"standalone.http.port", "standalone.https.port", "standalone.ssl.host",
			"standalone.use.ssl.cert", "standalone.ssl.cert.path", "standalone.ssl.key.path",
			"standalone.static.images", "standalone.skip.static.resources", "ords.admin.username",
			"ords.admin.password", "ords.sqldev.username", "ords.sqldev.password");

	private static Set<String> set(final String... names) {
		final Set<String> set = new LinkedHashSet<>();
		Collections.addAll(set, names);
		return Collections.unmodifiableSet(set);
	}
}
