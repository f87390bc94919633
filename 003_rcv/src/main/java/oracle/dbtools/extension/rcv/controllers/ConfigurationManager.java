package oracle.dbtools.extension.rcv.controllers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.security.pki.OracleWallet;

/**
 * Static helpers that read the rcv.conf JSON and apply a downloaded configuration archive to the
 * network directory of a protected database. Every reader returns null or an empty list when the
 * file is missing or its schema/version is not recognised.
 */
public class ConfigurationManager {
	
	private static final String RCV_CONF = "rcv.conf.txt";
	private static final String CERT_PEM = "certChainPem.txt";
	
	private static final String LOG_ARCHIVE_DESTION_GROUPS = "logArchiveDestinationGroups";
	private static final String LOG_ARCHIVE_CONFIG = "logArchiveConfig";
	
	/**
	 * Returns the RCV Fleet configuration JSON file given protected database metadata.
	 * @param metadata
	 * @return Path to the config file as a String.
	 */
	public static String getRcvConf(ProtectedDatabaseMetadata metadata) {
		return metadata.getNetworkDirectory() + File.separatorChar + RCV_CONF;
	}

	/**
	 * Use given archive's network information to update the tnsnames.ora file in an existing archive
	 * Backs the current tnsnames.ora file up to a tnsnames.ora.good file in the archive, then replaces
	 * the tnsnames.ora with the given archive's dbrsnames.ora file.
	 * Unzip the configuration and place it in the current working archive directory.
	 * Create the wallet that is sent with the configuration.
	 * @param configArchive
	 * @param protectedDatabaseMetadata
	 * @throws FileNotFoundException 
	 */
	public static void updateClientConfiguration(String configArchive, ProtectedDatabaseMetadata protectedDatabaseMetadata) throws FileNotFoundException, IOException {
		String currentWorkingDirectory = protectedDatabaseMetadata.getNetworkDirectory();
		String walletLocation = protectedDatabaseMetadata.getWalletLocation();
		
		// The archive must contain dbrsnames.ora.txt; it is looked for only after unzipping, so a
		// stale copy from an earlier unzip would also satisfy the check.
		String dbrsNames = currentWorkingDirectory + File.separatorChar + "dbrsnames.ora.txt";
		Utils.unzipFile(configArchive, currentWorkingDirectory);
		
		File dbrsNamesFile = new File(dbrsNames);
		if (!dbrsNamesFile.exists()) {
			String error = String.format("Unzipped %s to %s, but could not find %s", configArchive, currentWorkingDirectory, dbrsNames);
			throw new FileNotFoundException(error);
		}
		
		String tnsNames = String.join(File.separator, currentWorkingDirectory, "tnsnames.ora");
		File tnsNamesFile = new File(tnsNames);
		// If tnsnames.ora exists, backup the tnsnames.ora to tnsnames.ora.good for future usage
		if (tnsNamesFile.exists()) {
			Utils.copyFileContent(tnsNames, tnsNames + ".good");
		}
		// Overwrite the current tnsnames.ora file with this information.
		Utils.copyFileContent(dbrsNames, tnsNames);
		
		// Add certificate to wallet
		try {
			OracleWallet wallet = WalletManager.createWallet(walletLocation);
			WalletManager.addCertificate(wallet, Paths.get(currentWorkingDirectory
					+ File.separatorChar + CERT_PEM));
			
		} catch (KeyStoreException e) {
			// A certificate that is already in the wallet counts as success, so rerunning the
			// update still reaches the sqlnet.ora step. Any other keystore error prints and
			// returns without touching sqlnet.ora.
			String error = e.getMessage();

			if (!error.startsWith(
					"PKI-04003: The trusted certificate is already present in the wallet.")) {
				System.out.println("Encountered failure while configuring wallet: " + error);
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException " + e.getMessage());
			throw new IOException(e);
		} catch (CertificateException e) {
			String error = e.getMessage();
			System.out.println("Certificate exception: " + error);
			throw new IOException(e);
		}
		
		Utils.updateSqlnetOraTLS(protectedDatabaseMetadata, true);
	}
	
	/**
	 * Throws NoSuchFileException when no tnsnames.ora.good exists. Because this is a move, a
	 * second restore fails until another update makes a new backup.
	 */
	public static void restoreLastConfiguration(ProtectedDatabaseMetadata protectedDatabaseMetadata) throws IOException {
		String currentWorkingDirectory = protectedDatabaseMetadata.getNetworkDirectory();
		
		String goodTnsNames = String.join(File.separator, currentWorkingDirectory, "tnsnames.ora.good");
		String tnsNames = String.join(File.separator, currentWorkingDirectory, "tnsnames.ora");
		Files.move(Paths.get(goodTnsNames), Paths.get(tnsNames), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Get Catalog Alias from an rcv.conf file.
	 *
	 * @return The catalog alias if the input file is supported, null if not identifiable.
	 */
	public static String getCatalogAlias(ProtectedDatabaseMetadata metadata) throws IOException {
		return getCatalogAlias(metadata.getNetworkDirectory() + File.separator + RCV_CONF);
	}
	
	/**
	 * Schema 1 version 1 keeps values under "actions" as a list of operations with payload arrays;
	 * schema 1 version 2 and later keep them under "currentState". Any other schema returns null.
	 */
	public static String getCatalogAlias(String rcvConfFile) throws IOException {
		if (Files.exists(Paths.get(rcvConfFile))) {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(new File(rcvConfFile));
			if (jsonNode.has("schema") && jsonNode.has("version")) {
				int schema = jsonNode.get("schema").asInt();
				int version = jsonNode.get("version").asInt();
				if (schema == 1 && version == 1) {
					if (jsonNode.has("actions") && jsonNode.path("actions").has("rmanCatalogConnection")) {
						// Takes the first payload item of the first action. If either array is
						// empty, path(0) yields a missing node and null is returned.
						JsonNode firstPayloadItem = jsonNode.path("actions").path("rmanCatalogConnection").path(0).path("payload").path(0);
						if (!firstPayloadItem.isMissingNode()) {
							return firstPayloadItem.asText();
						}
					}
				} else if (schema == 1 && version > 1) {
					if (jsonNode.has("currentState") && jsonNode.path("currentState").has("rmanCatalogConnection")) {
						return jsonNode.path("currentState").get("rmanCatalogConnection").asText();
					}
				}
				// No catalog alias present in the rcv.conf file.
			}
		}
		return null;
	}
	
	public static List<String> getWalletEntries(ProtectedDatabaseMetadata metadata) throws IOException {
		return getWalletEntries(getRcvConf(metadata));
	}

	/**
	 * Returns an empty list rather than null when nothing is found; the list is never null.
	 */
	public static List<String> getWalletEntries(String rcvConfFile) throws IOException {
		List<String> aliases = new ArrayList<>();
		if (Files.exists(Paths.get(rcvConfFile))) {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(new File(rcvConfFile));
			if (jsonNode.has("schema") && jsonNode.has("version")) {
				int schema = jsonNode.get("schema").asInt();
				int version = jsonNode.get("version").asInt();

				if (schema == 1 && version == 1) {
					if (jsonNode.has("actions") && jsonNode.path("actions").has("walletEntries")) {
						JsonNode walletEntriesNode = jsonNode.path("actions").path("walletEntries");

						if (walletEntriesNode.isArray()) {
							for (JsonNode entry : walletEntriesNode) {
								// Only ADD operations contribute, in case-insensitive form. Other
								// operation types are skipped, not treated as removals, and
								// duplicates are kept.
								if (entry.has("operationType")
										&& entry.get("operationType").asText().equalsIgnoreCase("ADD")
										&& entry.has("payload")) {
									JsonNode payloadNode = entry.get("payload");

									if (payloadNode.isArray()) {
										for (JsonNode alias : payloadNode) {
											aliases.add(alias.asText());
										}
									}
								}
							}
						}
					}
				} else if (schema == 1 && version > 1) {
					if (jsonNode.has("currentState") && jsonNode.path("currentState").has("walletEntries")) {
						JsonNode walletEntriesNode = jsonNode.path("currentState").path("walletEntries");
						if (walletEntriesNode.has("tnsAliases")) {
							JsonNode tnsAliasesNode = walletEntriesNode.path("tnsAliases");
							if (tnsAliasesNode.isArray()) {
								for (JsonNode alias : tnsAliasesNode) {
									aliases.add(alias.asText());
								}
							}
						}
					}
				}
				// No wallet entries present in the rcv.conf file.
			}
		}
		return aliases;
	}
	
	/**
	 * Only version 2 and later are read, and the path used is "currentState", as in the other
	 * version 2+ readers.
	 */
	public static String getVpcUserName(String rcvConfFile) throws IOException {
		if (Files.exists(Paths.get(rcvConfFile))) {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(new File(rcvConfFile));
			if (jsonNode.has("schema") && jsonNode.has("version")) {
				int schema = jsonNode.get("schema").asInt();
				int version = jsonNode.get("version").asInt();
				if (schema == 1 && version > 1) {
					if (jsonNode.has("currentState") && jsonNode.path("currentState").has("walletEntries")) {
						JsonNode walletEntriesNode = jsonNode.path("currentState").path("walletEntries");
						if (walletEntriesNode.has("vpcUser")) {
							return walletEntriesNode.get("vpcUser").asText();
						}
					}
				}
			}
		}
		return null;
	}
	
	// Get log_archive_config from files
	public static List<String> getLogArchiveConfig(String rcvConfFile) throws IOException {
		List<String> destinationNames = new ArrayList<>();
		if (Files.exists(Paths.get(rcvConfFile))) {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(new File(rcvConfFile));
			
			if (jsonNode.has("schema") && jsonNode.has("version")) {
				int schema = jsonNode.get("schema").asInt();
				int version = jsonNode.get("version").asInt();
				
				if (schema == 1 && version == 1) { // 1.1
					if (jsonNode.has("actions") && jsonNode.path("actions").has(LOG_ARCHIVE_CONFIG)) {
						JsonNode configsNode = jsonNode.path("actions").path(LOG_ARCHIVE_CONFIG);
						// Checking hasNext first keeps get(0) from returning null on an empty
						// array.
						if (configsNode.isArray() && configsNode.iterator().hasNext()) {
							// Just get the 0th index, no validation required for multiple actions
							JsonNode firstConfigNode = configsNode.get(0);
							if (firstConfigNode.has("payload")) {
								JsonNode payloadNode = firstConfigNode.path("payload");
								if (payloadNode.isArray()) {
									for (JsonNode node : payloadNode) {
										destinationNames.add(node.asText());
									}
								}
							}
						}
					}
				} else if (schema == 1 && version > 1) { // 1.2+
					if (jsonNode.has("currentState") && jsonNode.path("currentState").has(LOG_ARCHIVE_CONFIG)) {
						JsonNode configsNode = jsonNode.path("currentState").path(LOG_ARCHIVE_CONFIG);
						
						if (configsNode.isArray()) {
							for (JsonNode node : configsNode) {
								destinationNames.add(node.asText());
							}
						}
					}
				}
			}
		}
		return destinationNames;
	}
	
	public static List<LogArchiveDestination> getLogArchiveDestinationGroups(String rcvConfFile) throws IOException {
		List<LogArchiveDestination> destinations = new ArrayList<>();
		if (Files.exists(Paths.get(rcvConfFile))) {
			ObjectMapper objectMapper = new ObjectMapper();
			JsonNode jsonNode = objectMapper.readTree(new File(rcvConfFile));
			
			if (jsonNode.has("schema") && jsonNode.has("version")) {
				int schema = jsonNode.get("schema").asInt();
				int version = jsonNode.get("version").asInt();
				
				if (schema == 1 && version == 1) { // 1.1
					if (jsonNode.has("actions") && jsonNode.path("actions").has(LOG_ARCHIVE_DESTION_GROUPS)) {
						JsonNode groupsNode = jsonNode.path("actions").path(LOG_ARCHIVE_DESTION_GROUPS);
						if (groupsNode.isArray() && groupsNode.iterator().hasNext()) {
							// Just get the 0th index, no validation required for multiple actions
							JsonNode firstGroupNode = groupsNode.get(0);
							if (firstGroupNode.has("payload")) {
								JsonNode payloadNode = firstGroupNode.path("payload");
								if (payloadNode.isArray() && payloadNode.iterator().hasNext()) {
									// Only one group is read, so just get the 0th index
									JsonNode firstPayloadNode = payloadNode.get(0);
									if (firstPayloadNode.isArray()) {
										for (JsonNode destinationNode : firstPayloadNode) {
											// Each element is serialised back to text and bound to
											// LogArchiveDestination, so unknown or mistyped fields
											// make readValue throw IOException.
											LogArchiveDestination destination = objectMapper.readValue(
												destinationNode.toString(), LogArchiveDestination.class);
											// Every destination is put in group 1, since only the
											// first group is ever read.
											destination.setGroup(1);
											destinations.add(destination);
										}
									}
								}
							}
						}
					}
				} else if (schema == 1 && version > 1) { // 1.2+
					if (jsonNode.has("currentState") && jsonNode.path("currentState").has(LOG_ARCHIVE_DESTION_GROUPS)) {
						JsonNode groupsNode = jsonNode.path("currentState").path(LOG_ARCHIVE_DESTION_GROUPS);

						if (groupsNode.isArray() && groupsNode.iterator().hasNext()) {
							// Get just the first entry - only one destination group is supported.
							JsonNode firstGroupNode = groupsNode.get(0);
							if (firstGroupNode.isArray() && firstGroupNode.iterator().hasNext()) {
								for (JsonNode destinationNode : firstGroupNode) {
									LogArchiveDestination destination = objectMapper.readValue(
										destinationNode.toString(), LogArchiveDestination.class);
									destination.setGroup(1);
									destinations.add(destination);
								}
							}
						}
					}
				}
			}
		}
		return destinations;
	}
}
