package oracle.dbtools.common.config.db;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * The wallet of a pool whose configuration carries one ({@value DatabaseConstants#DB_WALLET_ZIP}:
 * the Base64 text of the wallet's zip file): the wallet is unzipped into the pool's own folder of
 * the wallet cache, the connections are pointed at that folder, and with
 * {@value DatabaseConstants#DB_WALLET_ZIP_SERVICE} the pool connects to that service of the
 * wallet's network names. Closing the wallet removes its folder.
 */
public class DatabasePoolWallet implements Closeable {

	private final Path folder;
	private final Log log;
	private final PoolDataSource pds;
	private final IOStreams streams;

	public DatabasePoolWallet(final Log log, final IOStreams streams, final Path folder, final PoolDataSource pds) {
		this.log = log;
		this.streams = streams;
		this.folder = folder;
		this.pds = pds;
	}

	/**
	 * @param conf  the pool's configuration
	 * @param props the connection properties of the pool, given the wallet's location
	 * @return this wallet, or null when the configuration carries no wallet
	 */
	public DatabasePoolWallet configure(final DatabasePoolConfiguration conf, final Properties props)
			throws IOException, SQLException {
		final String zip = conf.get(DatabaseConstants.DB_WALLET_ZIP);
		if (zip == null || zip.trim().isEmpty()) {
			return null;
		}
		Files.createDirectories(folder);
		final byte[] bytes = Base64.getMimeDecoder().decode(zip.trim());
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				final Path target = folder.resolve(entry.getName()).normalize();
				if (!target.startsWith(folder.normalize())) {
					throw new IOException("Wallet zip entry outside the wallet folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else {
					Files.createDirectories(target.getParent());
					try (OutputStream out = Files.newOutputStream(target)) {
						streams.copy(in, out);
					}
				}
			}
		}
		final String location = folder.toAbsolutePath().toString();
		props.setProperty(WALLET_LOCATION, location);
		props.setProperty(TNS_ADMIN, location);
		final String service = conf.get(DatabaseConstants.DB_WALLET_ZIP_SERVICE);
		if (service != null) {
			pds.setURL("jdbc:oracle:" + conf.get("jdbc.DriverType", "thin") + ":@" + service);
		}
		log.fine("Wallet of pool: " + conf.id() + " in: " + location);
		return this;
	}

	@Override
	public void close() throws IOException {
		if (!Files.exists(folder)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			for (final Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}

	private static final String TNS_ADMIN = "oracle.net.tns_admin";
	private static final String WALLET_LOCATION = "oracle.net.wallet_location";
}
