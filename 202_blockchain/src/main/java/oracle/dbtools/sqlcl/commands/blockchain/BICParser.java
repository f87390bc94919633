/*
 * Picks the option set for one of three command families, parses the current command text with it,
 * and hands the resulting subcommand to the certificate, immutable or blockchain processor. A
 * BICParser is built from the model and a family name, and parse() then runs once for the model's
 * current command. Parse failures, unknown subcommands, and SQL or I/O errors raised by the
 * processors are not thrown on; parse writes their message to the model's context.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;

public class BICParser {
	private final BICModel model;
	private final String parserType;
	String command;

	public BICParser(BICModel model, String parserType) {
		this.model = model;
		this.parserType = parserType;
	}

	public void parse() {
		try {
			Parser parser;
			//Selecting correct set of options based on the command type and using it to create new parser
			if (parserType.equalsIgnoreCase("certificate")) {
				parser = new Parser(BICOptions.certType, model.getContext().getEnvironment());
			} else if (parserType.equalsIgnoreCase("immutable_table")) {
				parser = new Parser(BICOptions.immutableType, model.getContext().getEnvironment());
			} else {
				// Any family name other than the two matched above, in any letter case, parses
				// with the blockchain options.
				parser = new Parser(BICOptions.blockchainType, model.getContext().getEnvironment());
			}

			ParsedCommand parsedCommand;
			// The parser reports problems through this list, so its lines become the lines of the
			// BICException when parsing fails.
			List<String> errorConsumer = new ArrayList<>();

			command = model.getCommand().getSql();

			try {
				// Any exception from parsing or from getting the parsed result is replaced here,
				// so the user sees only the collected parser messages.
				parsedCommand = parser.parse(command, errorConsumer::add).get();
			}catch(Exception e) {
				throw new BICException(errorConsumer.toArray(new String[errorConsumer.size()]));
			}

			//Moving into correct processor (certificate/immutable/blockchain) to continue parsing the subcommand
			switch (parserType) {
			case "certificate":
				switch (parsedCommand.getType().getName()) {
				case "ADD":
					CertificateProcessor.addCertificate(model, parsedCommand);
					break;
				case "DROP":
					CertificateProcessor.dropCertificate(model, parsedCommand);
					break;
				case "LIST":
					CertificateProcessor.listCertificate(model, parsedCommand);
					break;
				default:
					throw new BICException(String.format(Messages.getString("BICEXP.INVALID_OPTION"),
							parsedCommand.getType().getName(), command));
				}
				break;
			case "immutable_table":
				switch (parsedCommand.getType().getName()) {
				case "DELETE_EXPIRED_ROWS":
					ImmutableProcessor.delExpRows(model, parsedCommand);
					break;
				default:
					throw new BICException(String.format(Messages.getString("BICEXP.INVALID_OPTION"),
							parsedCommand.getType().getName(), command));
				}
				break;
			case "blockchain_table":
				switch (parsedCommand.getType().getName()) {
				// Deleting expired rows from a blockchain table reuses the immutable-table
				// routine.
				case "DELETE_EXPIRED_ROWS":
					ImmutableProcessor.delExpRows(model, parsedCommand);
					break;
				case "VERIFY_ROWS":
					BlockchainProcessor.verifyRows(model, parsedCommand);
					break;
				case "GET_BYTES_FOR_ROW_HASH":
					BlockchainProcessor.getBytForRowHash(model, parsedCommand);
					break;
				case "GET_SIGNED_DIGEST":
					BlockchainProcessor.getSigBloDigest(model, parsedCommand);
					break;
				case "SIGN_ROW":
					BlockchainProcessor.signRow(model, parsedCommand);
					break;
				case "VERIFY_TABLE":
					BlockchainProcessor.verTabBlockchain(model, parsedCommand);
					break;
				case "GET_BYTES_FOR_ROW_SIGNATURE":
					BlockchainProcessor.getBytForRowSig(model, parsedCommand);
					break;
				default:
					throw new BICException(String.format(Messages.getString("BICEXP.INVALID_OPTION"),
							parsedCommand.getType().getName(), command));
				}
				break;
			default:
				throw new BICException(String.format(Messages.getString("BICEXP.INVALID_SUBCOMMAND"),
						parsedCommand.getType().getName(), command));
			}

		} catch (BICException | SQLException | IOException e) {
			model.getContext().write(e.getMessage());

		}
	}
}
