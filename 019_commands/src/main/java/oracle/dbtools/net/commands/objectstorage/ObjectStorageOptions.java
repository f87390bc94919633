/*
 * Defines the grammar of the objectstorage command for the script runner parser. Symbol ids name
 * both command words and options, and Abbrev supplies the short option spellings. Each Option
 * constant pairs a symbol with its abbreviation, plus any required flag, allowed-value list or
 * data type. COMMAND_TYPE assembles these into a tree: objectstorage, abbreviated obs, with a set
 * branch taking two positional parameters and an object branch holding get and put, each with its
 * own option list. commandType hands that same prebuilt tree to ObjectStorageCommand.
 */
package oracle.dbtools.net.commands.objectstorage;

import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.parameter;
import static oracle.dbtools.raptor.newscriptrunner.util.parser.Factory.type;

import oracle.dbtools.core.oci.objectstorage.ObjectDetails.ChecksumAlgorithm;
import oracle.dbtools.core.oci.objectstorage.ObjectDetails.StorageTier;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;

@SuppressWarnings("unchecked")
public class ObjectStorageOptions {
	public enum Symbol implements Id
	{
		AVOID_ETAG_MATCH,
		BUCKET_NAME, // -bn ; type String
		CACHE_CONTROL, // -cc ; type String
		CHECKSUM_ALGORITHM, // -csa ; type String
		CHECKSUM_CONTENT, // -csc ;type String
		CLIENT_REQUEST_ID, // -cid ;type String
		CONTENT_DISPOSITION, // -cd ; type String
		CONTENT_ENCODING, // -ce ; type String
		CONTENT_LANGUAGE, // -cl ; type String
		CONTENT_LENGTH, // -cln ;type String
		CONTENT_MD5, //-cm ; type String
		CONTENT_TYPE, // -ct ; type String
		DELETE, //delete ;type TYPE
		ETAG, // ; type String
		FILE, // -f ; type String
		GET, // get ;type TYPE
		GLOBAL_OPTION, // ; type String
		LIST, // list ;type TYPE
		NAMESPACE, // -ns ; type String
		OBJECT, // object ;type TYPE
		OBJECT_NAME, // -on ; type String
		OBJECTSTORAGE, // obs ;type TYPE
		OVERWRITE, // -ow ; type bool (default true)
		PUT, // put ;type TYPE
		SET, // set ;type TYPE
		STORAGE_TIER, // -st ; type String
		VALUE, // ; type String
		;

		@Override
		public String getName() {
			// Names seen by the parser and by help use hyphens, so an inherited name with
			// underscores reads with hyphens instead. This matches the bucket-name spelling in the
			// set grammar and the equalsIgnoreCase checks in ObjectStorageCommand.
			return Id.super.getName().replace("_","-");
		}

		@Override
		public String getHelpId() {
			// Help ids turn hyphens back into underscores, so help lookups use the underscore form
			// even though command names are hyphenated.
			return Id.super.getHelpId().replace("-","_");
		}
	}
	public enum Abbrev {
		aem,
		bn,
		ca,
		cc,
		cd,
		ce,
		cid,
		cl,
		cln,
		cm,
		ct,
		csa,
		csc,
		et,
		f,
		ns,
		obs,
		on,
		ow,
		st,
	}

	/**
	 * Only these two names are accepted as the set parameter, enforced by the StringEnum
	 * transformer on GLOBAL_OPTION.
	 */
	private static final String[] globals = new String[] {
			Symbol.NAMESPACE.getName(),
			Symbol.BUCKET_NAME.getName() };
	
	private static final Option<String> AVOID_ETAG_O = Factory.option(Symbol.AVOID_ETAG_MATCH)
			.abbrevs(Abbrev.aem.toString()).build();
	   
	private static final Option<String> BUCKET_NAME_O = Factory.option(Symbol.BUCKET_NAME)
			.abbrevs(Abbrev.bn.toString()).build();

	private static final Option<String> CACHE_CONTROL_O = Factory.option(Symbol.CACHE_CONTROL)
			.abbrevs(Abbrev.cc.toString()).build();

	/**
	 * The StringEnum transformer restricts the value to the three algorithm names taken from
	 * ChecksumAlgorithm.
	 */
	private static final Option<String> CHECKSUM_ALGORITHM_O = Factory.option(Symbol.CHECKSUM_ALGORITHM)
			.abbrevs(Abbrev.csa.toString())
			.transformer(new StringEnum(ChecksumAlgorithm.CRC32C.toString(),ChecksumAlgorithm.SHA256.toString(),ChecksumAlgorithm.SHA384.toString()))
			.build();

	private static final Option<String> CHECKSUM_CONTENT_O = Factory.option(Symbol.CHECKSUM_CONTENT)
			.abbrevs(Abbrev.csc.toString()).build();

	private static final Option<String> CLIENT_REQUEST_ID_O = Factory.option(Symbol.CLIENT_REQUEST_ID)
			.abbrevs(Abbrev.cid.toString()).build();

	private static final Option<String> CONTENT_DISPOSITION_O = Factory.option(Symbol.CONTENT_DISPOSITION)
			.abbrevs(Abbrev.cd.toString()).build();
	
	private static final Option<String> CONTENT_ENCODING_O = Factory.option(Symbol.CONTENT_ENCODING)
			.abbrevs(Abbrev.ce.toString()).build();

	private static final Option<String> CONTENT_LANGUAGE_O = Factory.option(Symbol.CONTENT_LANGUAGE)
			.abbrevs(Abbrev.cl.toString()).build();

	private static final Option<String> CONTENT_LENGTH_O =  Factory.option(Symbol.CONTENT_LENGTH)
			.abbrevs(Abbrev.cln.toString()).build();

	private static final Option<String> CONTENT_MD5_O = Factory.option(Symbol.CONTENT_MD5)
			.abbrevs(Abbrev.cm.toString()).build();

	private static final Option<String> CONTENT_TYPE_O = Factory.option(Symbol.CONTENT_TYPE)
			.abbrevs(Abbrev.ct.toString()).build();

	private static final Option<String> ETAG_O = Factory.option(Symbol.ETAG)
			.abbrevs(Abbrev.et.toString()).build();

	/**
	 * Required for both get and put, since each of them works with a local file located through
	 * ObjectStorageModel.filePath.
	 */
	private static final Option<String> FILE_O = Factory.option(Symbol.FILE)
			.abbrevs(Abbrev.f.toString())
			.required().build();

	private static final Option<String> NAMESPACE_O = Factory.option(Symbol.NAMESPACE)
			.abbrevs(Abbrev.ns.toString()).build();

	/**
	 * Two options share OBJECT_NAME: get uses this required one, and put uses the optional one
	 * below.
	 */
	private static final Option<String> OBJECT_NAME_REQ_O = Factory.option(Symbol.OBJECT_NAME)
			.abbrevs(Abbrev.on.toString())
			.required().build();

	private static final Option<String> OBJECT_NAME_O = Factory.option(Symbol.OBJECT_NAME)
			.abbrevs(Abbrev.on.toString()).build();
	
	/**
	 * The declared default of true matches ObjectStorageModel.optionBooleanValue, which also
	 * treats an absent overwrite option as true.
	 */
	private static final Option<Boolean> OVERWRITE_O = Factory.option(Symbol.OVERWRITE)
			.abbrevs(Abbrev.ow.toString())
			.dataType(Boolean.class)
			.defaultValue(true)
			.build();
	
	/**
	 * The StringEnum transformer limits the value to the three StorageTier names listed.
	 */
	private static final Option<String> STORAGE_TIER_O = Factory.option(Symbol.STORAGE_TIER)
			.abbrevs(Abbrev.st.toString())
			.transformer(new StringEnum(StorageTier.Standard.toString(),StorageTier.InfrequentAccess.toString(),StorageTier.Archive.toString()))
			.build();

	/**
	 * objectstorage set (namespace | bucket-name) value
	 * | objectstorage object (get | put) [options]
	 */
	
	private final static Type COMMAND_TYPE =
			type(Symbol.OBJECTSTORAGE).base()
				.abbrevs(Abbrev.obs.toString())
				.add(type(Symbol.SET)
						.add(parameter(Symbol.GLOBAL_OPTION)
							.required()
							.transformer(new StringEnum(globals))
							.build())
						.add(parameter(Symbol.VALUE)
							.required()
							.build())
						.build())
				.add(type(Symbol.OBJECT)
						.add(type(Symbol.GET)
								.add(NAMESPACE_O)
								.add(BUCKET_NAME_O)
								.add(OBJECT_NAME_REQ_O)
								.add(FILE_O)
								.add(ETAG_O)
								.add(AVOID_ETAG_O)
								.add(CLIENT_REQUEST_ID_O)
								.build())
						.add(type(Symbol.PUT)
								.add(NAMESPACE_O)
								.add(BUCKET_NAME_O)
								.add(FILE_O)
								.add(CACHE_CONTROL_O)
								.add(CHECKSUM_ALGORITHM_O)
								.add(CHECKSUM_CONTENT_O)
								.add(CLIENT_REQUEST_ID_O)
								.add(CONTENT_DISPOSITION_O)
								.add(CONTENT_ENCODING_O)
								.add(CONTENT_LANGUAGE_O)
								.add(CONTENT_MD5_O)
								.add(CONTENT_TYPE_O)
								.add(ETAG_O)
								.add(OBJECT_NAME_O)
								.add(OVERWRITE_O)
								.add(STORAGE_TIER_O)
								.build())
					.build())
				.build();		
	
	/**
	 * Returns the single tree built when the class loads, so every caller shares the same grammar
	 * instance.
	 */
	public static Type commandType() { return COMMAND_TYPE; } 

}
