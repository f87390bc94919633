/*
 * Looks up localized text, images, icons and integers for the REST JDBC code through one shared
 * instance of a MessagesBase subclass. The many public String constants serve only as keys: each
 * holds exactly its own name, so callers pass a constant such as ORA_17001 to getString, get or
 * format instead of typing the literal. Each static accessor forwards to the matching inherited
 * Impl method on the single INSTANCE, which is built during class initialization from the bundle
 * base name and this class's loader. Reading a constant alone does not initialize the class,
 * because it is inlined, while the first call to any static method does; after that every call
 * goes through the same instance.
 */
package oracle.dbtools.jdbc.util;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Kept as a singleton: the constructor is private and INSTANCE is the only object, so every lookup
 * made through this class shares one bundle handle reached through the static methods at the
 * bottom of the file.
 */
public class RestjdbcResources extends MessagesBase {

	/**
	 * Message key passed to getString or format. Like every key here, its value is its own name,
	 * so the field name and the bundle key match. Changing the string changes which bundle entry
	 * is fetched, while renaming only the field leaves lookups unchanged.
	 */
	public static final String ORA_17087 = "ORA_17087";

	public static final String ORA_17088 = "ORA_17088";

	public static final String ORA_17089 = "ORA_17089";

	public static final String ORA_17083 = "ORA_17083";

	public static final String ORA_17084 = "ORA_17084";

	public static final String ORA_17085 = "ORA_17085";

	public static final String ORA_17086 = "ORA_17086";

	public static final String ORA_17080 = "ORA_17080";

	public static final String ORA_17081 = "ORA_17081";

	public static final String ORA_17082 = "ORA_17082";

	public static final String ORA_17098 = "ORA_17098";

	public static final String ORA_17099 = "ORA_17099";

	public static final String ORA_17094 = "ORA_17094";

	public static final String ORA_17095 = "ORA_17095";

	public static final String ORA_17096 = "ORA_17096";

	public static final String ORA_17097 = "ORA_17097";

	public static final String ORA_17090 = "ORA_17090";

	public static final String ORA_17091 = "ORA_17091";

	public static final String ORA_17092 = "ORA_17092";

	public static final String ORA_17093 = "ORA_17093";

	/**
	 * RESTJDBC_ keys carry a three-digit suffix with leading zeros, so this constant passes
	 * exactly "RESTJDBC_023". A hand-typed "RESTJDBC_23" would be a different key. Each key is
	 * matched only by its string value.
	 */
	public static final String RESTJDBC_023 = "RESTJDBC_023";

	public static final String RESTJDBC_022 = "RESTJDBC_022";

	/**
	 * Unlike the numbered keys, the Diagnosability keys are camel-case names. They go through the
	 * same accessors. The constant carries the exact spelling and casing of the key, which is the
	 * reason to use it instead of retyping the literal.
	 */
	public static final String DiagnosabilityMBeanStateManageableDescription = "DiagnosabilityMBeanStateManageableDescription";

	public static final String RESTJDBC_025 = "RESTJDBC_025";

	public static final String RESTJDBC_024 = "RESTJDBC_024";

	public static final String RESTJDBC_026 = "RESTJDBC_026";

	/**
	 * These fields are public static final String literals, and therefore compile-time constants.
	 * The compiler copies the value into each caller, so a caller compiled against an earlier
	 * value keeps that value until it is recompiled.
	 */
	public static final String ORA_17047 = "ORA_17047";

	public static final String ORA_17168 = "ORA_17168";

	public static final String ORA_17289 = "ORA_17289";

	public static final String ORA_17048 = "ORA_17048";

	public static final String ORA_17169 = "ORA_17169";

	public static final String ORA_17049 = "ORA_17049";

	public static final String ORA_17043 = "ORA_17043";

	public static final String ORA_17164 = "ORA_17164";

	public static final String ORA_17285 = "ORA_17285";

	public static final String ORA_17044 = "ORA_17044";

	public static final String ORA_17165 = "ORA_17165";

	public static final String ORA_17286 = "ORA_17286";

	public static final String ORA_17045 = "ORA_17045";

	public static final String ORA_17166 = "ORA_17166";

	public static final String ORA_17287 = "ORA_17287";

	public static final String ORA_17046 = "ORA_17046";

	public static final String ORA_17167 = "ORA_17167";

	public static final String ORA_17288 = "ORA_17288";

	/**
	 * Looked up the same way as the numbered keys. This class gives no special handling to any
	 * key, so whether the text is a plain label or a pattern depends only on the bundle entry and
	 * on whether the caller uses getString or format.
	 */
	public static final String DiagnosabilityMBeanLoggingEnabledDescription = "DiagnosabilityMBeanLoggingEnabledDescription";

	public static final String ORA_17160 = "ORA_17160";

	public static final String ORA_17281 = "ORA_17281";

	public static final String ORA_17040 = "ORA_17040";

	public static final String ORA_17161 = "ORA_17161";

	public static final String ORA_17282 = "ORA_17282";

	public static final String ORA_17041 = "ORA_17041";

	public static final String ORA_17162 = "ORA_17162";

	public static final String ORA_17283 = "ORA_17283";

	public static final String ORA_17042 = "ORA_17042";

	public static final String ORA_17163 = "ORA_17163";

	public static final String ORA_17284 = "ORA_17284";

	public static final String ORA_17280 = "ORA_17280";

	/**
	 * The declaration order is neither numeric nor grouped by prefix. Nothing in this class
	 * iterates over these fields, so the order has no effect, and a new key can be declared
	 * anywhere without changing behaviour.
	 */
	public static final String ORA_17058 = "ORA_17058";

	public static final String ORA_17179 = "ORA_17179";

	public static final String ORA_17059 = "ORA_17059";

	public static final String ORA_17054 = "ORA_17054";

	public static final String ORA_17175 = "ORA_17175";

	public static final String ORA_17055 = "ORA_17055";

	public static final String ORA_17176 = "ORA_17176";

	public static final String ORA_17056 = "ORA_17056";

	public static final String ORA_17177 = "ORA_17177";

	public static final String ORA_17057 = "ORA_17057";

	public static final String ORA_17178 = "ORA_17178";

	public static final String ORA_17050 = "ORA_17050";

	public static final String ORA_17171 = "ORA_17171";

	public static final String ORA_17292 = "ORA_17292";

	public static final String ORA_17051 = "ORA_17051";

	public static final String ORA_17172 = "ORA_17172";

	public static final String ORA_17293 = "ORA_17293";

	public static final String ORA_17052 = "ORA_17052";

	public static final String ORA_17173 = "ORA_17173";

	public static final String ORA_17294 = "ORA_17294";

	public static final String ORA_17053 = "ORA_17053";

	public static final String ORA_17174 = "ORA_17174";

	public static final String ORA_17290 = "ORA_17290";

	public static final String ORA_17170 = "ORA_17170";

	public static final String ORA_17291 = "ORA_17291";

	public static final String ORA_17069 = "ORA_17069";

	public static final String ORA_17065 = "ORA_17065";

	public static final String ORA_17186 = "ORA_17186";

	public static final String ORA_17066 = "ORA_17066";

	public static final String ORA_17187 = "ORA_17187";

	public static final String ORA_17067 = "ORA_17067";

	public static final String ORA_17188 = "ORA_17188";

	public static final String ORA_17068 = "ORA_17068";

	public static final String ORA_17189 = "ORA_17189";

	public static final String ORA_17061 = "ORA_17061";

	public static final String ORA_17182 = "ORA_17182";

	public static final String ORA_17062 = "ORA_17062";

	public static final String ORA_17183 = "ORA_17183";

	public static final String ORA_17063 = "ORA_17063";

	public static final String ORA_17184 = "ORA_17184";

	public static final String ORA_17064 = "ORA_17064";

	public static final String ORA_17185 = "ORA_17185";

	public static final String ORA_17180 = "ORA_17180";

	public static final String ORA_17060 = "ORA_17060";

	public static final String ORA_17181 = "ORA_17181";

	public static final String ORA_17076 = "ORA_17076";

	public static final String ORA_17197 = "ORA_17197";

	public static final String ORA_17077 = "ORA_17077";

	public static final String ORA_17198 = "ORA_17198";

	public static final String ORA_17078 = "ORA_17078";

	public static final String ORA_17199 = "ORA_17199";

	public static final String ORA_17079 = "ORA_17079";

	public static final String ORA_17072 = "ORA_17072";

	public static final String ORA_17193 = "ORA_17193";

	public static final String ORA_17194 = "ORA_17194";

	public static final String ORA_17074 = "ORA_17074";

	public static final String ORA_17195 = "ORA_17195";

	public static final String ORA_17075 = "ORA_17075";

	public static final String ORA_17196 = "ORA_17196";

	/**
	 * OCI_ keys sit among the ORA_ keys and resolve through the same bundle. The prefix is only
	 * part of the key string and is never parsed or checked by this class.
	 */
	public static final String OCI_INVALID_OCID = "OCI_INVALID_OCID";

	public static final String ORA_17190 = "ORA_17190";

	public static final String ORA_17070 = "ORA_17070";

	public static final String ORA_17191 = "ORA_17191";

	public static final String ORA_17071 = "ORA_17071";

	public static final String ORA_17192 = "ORA_17192";

	/**
	 * Because these values are compile-time constants, callers can use them as case labels in a
	 * switch over a key string. Two fields with equal values would fetch the same entry, and would
	 * also clash as duplicate case labels in such a switch.
	 */
	public static final String RESTJDBC_009 = "RESTJDBC_009";

	public static final String RESTJDBC_008 = "RESTJDBC_008";

	/**
	 * A named key rather than a numbered one. It is resolved exactly like the others: the accessor
	 * passes the string "OCI_RESOURCE_NOT_FOUND" unchanged to the inherited lookup.
	 */
	public static final String OCI_RESOURCE_NOT_FOUND = "OCI_RESOURCE_NOT_FOUND";

	public static final String RESTJDBC_001 = "RESTJDBC_001";

	public static final String RESTJDBC_003 = "RESTJDBC_003";

	public static final String RESTJDBC_002 = "RESTJDBC_002";

	public static final String RESTJDBC_005 = "RESTJDBC_005";

	public static final String RESTJDBC_004 = "RESTJDBC_004";

	public static final String RESTJDBC_007 = "RESTJDBC_007";

	public static final String RESTJDBC_006 = "RESTJDBC_006";

	public static final String RESTJDBC_010 = "RESTJDBC_010";

	public static final String RESTJDBC_019 = "RESTJDBC_019";

	public static final String RESTJDBC_012 = "RESTJDBC_012";

	public static final String RESTJDBC_011 = "RESTJDBC_011";

	public static final String RESTJDBC_014 = "RESTJDBC_014";

	public static final String RESTJDBC_013 = "RESTJDBC_013";

	public static final String RESTJDBC_016 = "RESTJDBC_016";

	public static final String RESTJDBC_015 = "RESTJDBC_015";

	public static final String RESTJDBC_021 = "RESTJDBC_021";

	public static final String RESTJDBC_020 = "RESTJDBC_020";

	/**
	 * A named key like RESTJDBC_NOTIMPLEMENTED. This class does not record which keys expect
	 * format arguments, so a caller must know from the bundle text whether to use getString or
	 * format with values.
	 */
	public static final String RESTJDBC_UNSUPPORTED = "RESTJDBC_UNSUPPORTED";

	/**
	 * String literals are interned, so comparing one of these constants with another using ==
	 * works. A key built at runtime, for example by concatenating "ORA_" with a number, must still
	 * be compared with equals.
	 */
	public static final String ORA_17407 = "ORA_17407";

	public static final String ORA_17408 = "ORA_17408";

	public static final String ORA_17409 = "ORA_17409";

	public static final String ORA_17403 = "ORA_17403";

	public static final String ORA_17404 = "ORA_17404";

	public static final String ORA_17405 = "ORA_17405";

	public static final String ORA_17406 = "ORA_17406";

	public static final String ORA_17401 = "ORA_17401";

	public static final String ORA_17402 = "ORA_17402";

	public static final String ORA_17418 = "ORA_17418";

	public static final String ORA_17419 = "ORA_17419";

	public static final String ORA_17414 = "ORA_17414";

	public static final String ORA_17415 = "ORA_17415";

	public static final String ORA_17416 = "ORA_17416";

	public static final String ORA_17417 = "ORA_17417";

	public static final String ORA_17410 = "ORA_17410";

	public static final String ORA_17411 = "ORA_17411";

	public static final String ORA_17412 = "ORA_17412";

	public static final String ORA_17413 = "ORA_17413";

	public static final String ORA_17308 = "ORA_17308";

	public static final String ORA_17429 = "ORA_17429";

	public static final String ORA_17309 = "ORA_17309";

	/**
	 * Part of the Diagnosability group of named keys. Code that reads text for a management bean
	 * description would pass this constant to getString, and the accessor treats it like any other
	 * key.
	 */
	public static final String DiagnosabilityMBeanDescription = "DiagnosabilityMBeanDescription";

	public static final String ORA_17304 = "ORA_17304";

	public static final String ORA_17425 = "ORA_17425";

	public static final String ORA_17305 = "ORA_17305";

	public static final String ORA_17426 = "ORA_17426";

	public static final String ORA_17306 = "ORA_17306";

	public static final String ORA_17427 = "ORA_17427";

	public static final String ORA_17307 = "ORA_17307";

	public static final String ORA_17428 = "ORA_17428";

	public static final String ORA_17300 = "ORA_17300";

	public static final String ORA_17421 = "ORA_17421";

	public static final String ORA_17301 = "ORA_17301";

	public static final String ORA_17422 = "ORA_17422";

	public static final String ORA_17302 = "ORA_17302";

	public static final String ORA_17423 = "ORA_17423";

	public static final String ORA_17303 = "ORA_17303";

	public static final String ORA_17424 = "ORA_17424";

	public static final String ORA_17420 = "ORA_17420";

	public static final String ORA_17319 = "ORA_17319";

	/**
	 * Another camel-case key, fetched the same way as the numbered ones. Spelling and casing must
	 * match the bundle entry exactly, which the constant ensures for every caller that uses it.
	 */
	public static final String DiagnosabilityMBeanConstructor = "DiagnosabilityMBeanConstructor";

	public static final String ORA_17315 = "ORA_17315";

	public static final String ORA_17436 = "ORA_17436";

	public static final String ORA_17316 = "ORA_17316";

	public static final String ORA_17437 = "ORA_17437";

	public static final String ORA_17317 = "ORA_17317";

	public static final String ORA_17438 = "ORA_17438";

	public static final String ORA_17318 = "ORA_17318";

	public static final String ORA_17439 = "ORA_17439";

	public static final String ORA_17311 = "ORA_17311";

	public static final String ORA_17432 = "ORA_17432";

	public static final String ORA_17312 = "ORA_17312";

	public static final String ORA_17433 = "ORA_17433";

	public static final String ORA_17313 = "ORA_17313";

	public static final String ORA_17434 = "ORA_17434";

	public static final String ORA_17314 = "ORA_17314";

	public static final String ORA_17435 = "ORA_17435";

	public static final String ORA_17430 = "ORA_17430";

	public static final String ORA_17310 = "ORA_17310";

	public static final String ORA_17431 = "ORA_17431";

	/**
	 * Named key resolved like the rest. Whether its text has placeholders is settled in the
	 * bundle, not here, so format and getString both accept it.
	 */
	public static final String RESTJDBC_NOTIMPLEMENTED = "RESTJDBC_NOTIMPLEMENTED";

	/**
	 * The ORA_ keys fall into several numeric bands. The suffix is part of the string only:
	 * nothing here parses it as a number or checks that it is in a range.
	 */
	public static final String ORA_17007 = "ORA_17007";

	public static final String ORA_17128 = "ORA_17128";

	public static final String ORA_17249 = "ORA_17249";

	public static final String ORA_17008 = "ORA_17008";

	public static final String ORA_17129 = "ORA_17129";

	public static final String ORA_17009 = "ORA_17009";

	public static final String ORA_17003 = "ORA_17003";

	public static final String ORA_17124 = "ORA_17124";

	public static final String ORA_17245 = "ORA_17245";

	public static final String ORA_17004 = "ORA_17004";

	public static final String ORA_17125 = "ORA_17125";

	public static final String ORA_17246 = "ORA_17246";

	public static final String ORA_17005 = "ORA_17005";

	public static final String ORA_17126 = "ORA_17126";

	public static final String ORA_17247 = "ORA_17247";

	public static final String ORA_17006 = "ORA_17006";

	public static final String ORA_17127 = "ORA_17127";

	public static final String ORA_17248 = "ORA_17248";

	public static final String ORA_17120 = "ORA_17120";

	public static final String ORA_17241 = "ORA_17241";

	public static final String ORA_17121 = "ORA_17121";

	public static final String ORA_17242 = "ORA_17242";

	public static final String ORA_17001 = "ORA_17001";

	public static final String ORA_17122 = "ORA_17122";

	public static final String ORA_17243 = "ORA_17243";

	public static final String ORA_17002 = "ORA_17002";

	public static final String ORA_17123 = "ORA_17123";

	public static final String ORA_17244 = "ORA_17244";

	public static final String ORA_17240 = "ORA_17240";

	public static final String ORA_17018 = "ORA_17018";

	public static final String ORA_17139 = "ORA_17139";

	public static final String ORA_17019 = "ORA_17019";

	public static final String ORA_17014 = "ORA_17014";

	public static final String ORA_17135 = "ORA_17135";

	public static final String ORA_17256 = "ORA_17256";

	public static final String ORA_17377 = "ORA_17377";

	public static final String ORA_17015 = "ORA_17015";

	public static final String ORA_17136 = "ORA_17136";

	public static final String ORA_17257 = "ORA_17257";

	public static final String ORA_17378 = "ORA_17378";

	public static final String ORA_17016 = "ORA_17016";

	public static final String ORA_17137 = "ORA_17137";

	public static final String ORA_17258 = "ORA_17258";

	public static final String ORA_17379 = "ORA_17379";

	public static final String ORA_17017 = "ORA_17017";

	public static final String ORA_17138 = "ORA_17138";

	public static final String ORA_17259 = "ORA_17259";

	public static final String ORA_17010 = "ORA_17010";

	public static final String ORA_17252 = "ORA_17252";

	public static final String ORA_17373 = "ORA_17373";

	public static final String ORA_17011 = "ORA_17011";

	public static final String ORA_17132 = "ORA_17132";

	public static final String ORA_17253 = "ORA_17253";

	public static final String ORA_17374 = "ORA_17374";

	public static final String ORA_17012 = "ORA_17012";

	public static final String ORA_17133 = "ORA_17133";

	public static final String ORA_17254 = "ORA_17254";

	public static final String ORA_17375 = "ORA_17375";

	public static final String ORA_17134 = "ORA_17134";

	public static final String ORA_17255 = "ORA_17255";

	public static final String ORA_17376 = "ORA_17376";

	public static final String ORA_17370 = "ORA_17370";

	public static final String ORA_17250 = "ORA_17250";

	public static final String ORA_17371 = "ORA_17371";

	public static final String ORA_17251 = "ORA_17251";

	public static final String ORA_17372 = "ORA_17372";

	/**
	 * The last of the camel-case Diagnosability keys. Like the others, its value is identical to
	 * its field name.
	 */
	public static final String DiagnosabilityMBeanStatisticsProviderDescription = "DiagnosabilityMBeanStatisticsProviderDescription";

	public static final String ORA_17029 = "ORA_17029";

	public static final String ORA_17025 = "ORA_17025";

	public static final String ORA_17146 = "ORA_17146";

	public static final String ORA_17267 = "ORA_17267";

	public static final String ORA_17388 = "ORA_17388";

	public static final String ORA_17026 = "ORA_17026";

	public static final String ORA_17147 = "ORA_17147";

	public static final String ORA_17268 = "ORA_17268";

	public static final String ORA_17389 = "ORA_17389";

	public static final String ORA_17027 = "ORA_17027";

	public static final String ORA_17148 = "ORA_17148";

	public static final String ORA_17269 = "ORA_17269";

	public static final String ORA_17028 = "ORA_17028";

	public static final String ORA_17149 = "ORA_17149";

	public static final String ORA_17021 = "ORA_17021";

	public static final String ORA_17142 = "ORA_17142";

	public static final String ORA_17263 = "ORA_17263";

	public static final String ORA_17384 = "ORA_17384";

	public static final String ORA_17022 = "ORA_17022";

	public static final String ORA_17143 = "ORA_17143";

	public static final String ORA_17264 = "ORA_17264";

	public static final String ORA_17385 = "ORA_17385";

	public static final String ORA_17023 = "ORA_17023";

	public static final String ORA_17144 = "ORA_17144";

	public static final String ORA_17265 = "ORA_17265";

	public static final String ORA_17386 = "ORA_17386";

	public static final String ORA_17024 = "ORA_17024";

	public static final String ORA_17145 = "ORA_17145";

	public static final String ORA_17266 = "ORA_17266";

	public static final String ORA_17387 = "ORA_17387";

	public static final String ORA_17380 = "ORA_17380";

	public static final String ORA_17260 = "ORA_17260";

	public static final String ORA_17381 = "ORA_17381";

	public static final String ORA_17140 = "ORA_17140";

	public static final String ORA_17261 = "ORA_17261";

	public static final String ORA_17382 = "ORA_17382";

	public static final String ORA_17020 = "ORA_17020";

	public static final String ORA_17141 = "ORA_17141";

	public static final String ORA_17262 = "ORA_17262";

	public static final String ORA_17383 = "ORA_17383";

	public static final String ORA_17036 = "ORA_17036";

	public static final String ORA_17157 = "ORA_17157";

	public static final String ORA_17278 = "ORA_17278";

	public static final String ORA_17037 = "ORA_17037";

	public static final String ORA_17158 = "ORA_17158";

	public static final String ORA_17279 = "ORA_17279";

	public static final String ORA_17038 = "ORA_17038";

	public static final String ORA_17159 = "ORA_17159";

	public static final String ORA_17039 = "ORA_17039";

	public static final String ORA_17032 = "ORA_17032";

	public static final String ORA_17153 = "ORA_17153";

	public static final String ORA_17274 = "ORA_17274";

	public static final String ORA_17395 = "ORA_17395";

	public static final String ORA_17033 = "ORA_17033";

	public static final String ORA_17154 = "ORA_17154";

	public static final String ORA_17275 = "ORA_17275";

	public static final String ORA_17396 = "ORA_17396";

	public static final String ORA_17034 = "ORA_17034";

	public static final String ORA_17155 = "ORA_17155";

	public static final String ORA_17276 = "ORA_17276";

	public static final String ORA_17397 = "ORA_17397";

	public static final String ORA_17035 = "ORA_17035";

	public static final String ORA_17156 = "ORA_17156";

	public static final String ORA_17277 = "ORA_17277";

	public static final String ORA_17270 = "ORA_17270";

	public static final String ORA_17391 = "ORA_17391";

	public static final String ORA_17150 = "ORA_17150";

	public static final String ORA_17271 = "ORA_17271";

	public static final String ORA_17392 = "ORA_17392";

	public static final String ORA_17030 = "ORA_17030";

	public static final String ORA_17151 = "ORA_17151";

	public static final String ORA_17272 = "ORA_17272";

	public static final String ORA_17393 = "ORA_17393";

	public static final String ORA_17031 = "ORA_17031";

	public static final String ORA_17152 = "ORA_17152";

	public static final String ORA_17273 = "ORA_17273";

	public static final String ORA_17394 = "ORA_17394";

	public static final String ORA_17390 = "ORA_17390";

	/**
	 * Referring to a constant such as this one from another class copies the literal into that
	 * class. The reference alone does not run RestjdbcResources' static initializer and does not
	 * create INSTANCE.
	 */
	public static final String ORA_17205 = "ORA_17205";

	public static final String ORA_17326 = "ORA_17326";

	public static final String ORA_17447 = "ORA_17447";

	public static final String ORA_17206 = "ORA_17206";

	public static final String ORA_17327 = "ORA_17327";

	public static final String ORA_17448 = "ORA_17448";

	public static final String ORA_17207 = "ORA_17207";

	public static final String ORA_17328 = "ORA_17328";

	public static final String ORA_17449 = "ORA_17449";

	public static final String ORA_17329 = "ORA_17329";

	public static final String ORA_17201 = "ORA_17201";

	public static final String ORA_17322 = "ORA_17322";

	public static final String ORA_17202 = "ORA_17202";

	public static final String ORA_17323 = "ORA_17323";

	public static final String ORA_17444 = "ORA_17444";

	public static final String ORA_17203 = "ORA_17203";

	public static final String ORA_17324 = "ORA_17324";

	public static final String ORA_17445 = "ORA_17445";

	public static final String ORA_17204 = "ORA_17204";

	public static final String ORA_17325 = "ORA_17325";

	public static final String ORA_17446 = "ORA_17446";

	public static final String ORA_17440 = "ORA_17440";

	public static final String ORA_17320 = "ORA_17320";

	public static final String ORA_17441 = "ORA_17441";

	public static final String ORA_17200 = "ORA_17200";

	public static final String ORA_17321 = "ORA_17321";

	public static final String ORA_17442 = "ORA_17442";

	public static final String ORA_17216 = "ORA_17216";

	public static final String ORA_17337 = "ORA_17337";

	public static final String ORA_17338 = "ORA_17338";

	public static final String ORA_17339 = "ORA_17339";

	public static final String ORA_17333 = "ORA_17333";

	public static final String ORA_17213 = "ORA_17213";

	public static final String ORA_17334 = "ORA_17334";

	public static final String ORA_17335 = "ORA_17335";

	public static final String ORA_17215 = "ORA_17215";

	public static final String ORA_17336 = "ORA_17336";

	public static final String ORA_17450 = "ORA_17450";

	public static final String ORA_17330 = "ORA_17330";

	public static final String ORA_17451 = "ORA_17451";

	public static final String ORA_17331 = "ORA_17331";

	public static final String ORA_17452 = "ORA_17452";

	public static final String ORA_17332 = "ORA_17332";

	public static final String ORA_17453 = "ORA_17453";

	/**
	 * Further ORA_ keys. Because the values equal the names, a search of the code for a key string
	 * finds both the constant and any place where the literal was typed directly.
	 */
	public static final String ORA_17106 = "ORA_17106";

	public static final String ORA_17348 = "ORA_17348";

	public static final String ORA_17107 = "ORA_17107";

	public static final String ORA_17349 = "ORA_17349";

	public static final String ORA_17108 = "ORA_17108";

	public static final String ORA_17109 = "ORA_17109";

	public static final String ORA_17102 = "ORA_17102";

	public static final String ORA_17344 = "ORA_17344";

	public static final String ORA_17103 = "ORA_17103";

	public static final String ORA_17345 = "ORA_17345";

	public static final String ORA_17104 = "ORA_17104";

	public static final String ORA_17346 = "ORA_17346";

	public static final String ORA_17105 = "ORA_17105";

	public static final String ORA_17347 = "ORA_17347";

	public static final String ORA_17340 = "ORA_17340";

	public static final String ORA_17341 = "ORA_17341";

	public static final String ORA_17100 = "ORA_17100";

	public static final String ORA_17342 = "ORA_17342";

	public static final String ORA_17101 = "ORA_17101";

	public static final String ORA_17343 = "ORA_17343";

	public static final String ORA_17117 = "ORA_17117";

	public static final String ORA_17359 = "ORA_17359";

	public static final String ORA_17118 = "ORA_17118";

	public static final String ORA_17119 = "ORA_17119";

	public static final String ORA_17113 = "ORA_17113";

	public static final String ORA_17355 = "ORA_17355";

	public static final String ORA_17114 = "ORA_17114";

	public static final String ORA_17235 = "ORA_17235";

	public static final String ORA_17356 = "ORA_17356";

	public static final String ORA_17115 = "ORA_17115";

	public static final String ORA_17236 = "ORA_17236";

	public static final String ORA_17357 = "ORA_17357";

	public static final String ORA_17116 = "ORA_17116";

	public static final String ORA_17358 = "ORA_17358";

	public static final String ORA_17351 = "ORA_17351";

	public static final String ORA_17110 = "ORA_17110";

	public static final String ORA_17352 = "ORA_17352";

	public static final String ORA_17111 = "ORA_17111";

	public static final String ORA_17353 = "ORA_17353";

	public static final String ORA_17112 = "ORA_17112";

	public static final String ORA_17233 = "ORA_17233";

	public static final String ORA_17354 = "ORA_17354";

	/**
	 * Last key. To add a key, declare another constant whose value equals the new bundle key; the
	 * accessors below need no change because they accept any String.
	 */
	public static final String ORA_17350 = "ORA_17350";

	
	/**
	 * Bundle base name. It equals this class's own fully qualified name, package plus simple name.
	 * It is a literal, so moving or renaming the class leaves this string unchanged. As a
	 * compile-time constant, it already holds its value when INSTANCE's initializer runs.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.jdbc.util.RestjdbcResources";
	/**
	 * Created once during class initialization, which the JVM performs under a lock. Every thread
	 * calling the static methods therefore sees the same fully constructed object without extra
	 * synchronization. If the superclass constructor throws here, the first use fails with
	 * ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
	 */
	private static final RestjdbcResources INSTANCE = new RestjdbcResources();

	/**
	 * Private so that INSTANCE stays the only object; all access goes through the static wrappers.
	 */
	private RestjdbcResources() {
		// Hands the superclass the base name and the loader that loaded this class. The loader
		// argument is therefore fixed by where RestjdbcResources was loaded, not by the class
		// calling the static methods.
		super(BUNDLE_NAME, RestjdbcResources.class.getClassLoader());
	}

	/**
	 * Returns the ResourceBundle held by the shared instance, for callers that need standard
	 * ResourceBundle calls, such as enumerating keys, rather than the wrappers here.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Turns a key into text by delegating to getStringImpl on INSTANCE. For example,
	 * getString(ORA_17001) passes the string "ORA_17001". What happens for an absent or null key
	 * is decided by that inherited method, not here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Short alias that only calls getString, so both names give the same result for the same key.
	 * A change to how text is looked up belongs in getString so that both paths follow it.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Returns an AWT Image for the key through getImageImpl on the shared instance. Text, images,
	 * icons and integers all use the same string keys against the one bundle.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
    /**
     * Fills the key's text with the given values through formatImpl. Because the parameter is
     * varargs, format(key) passes an empty array, and format(RESTJDBC_001, "x", 3) passes {"x",
     * 3}. A single argument of type Object[] is spread into the argument list rather than treated
     * as one value.
     */
    public static String format(String key, Object... arguments){
		return INSTANCE.formatImpl(key, arguments);
    }

	/**
	 * Returns a Swing Icon for the key through getIconImpl. Together with getImage, this is why
	 * the class imports java.awt and javax.swing.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Returns a boxed Integer from getIntegerImpl for the key. A caller that assigns the result to
	 * an int unboxes it, which throws NullPointerException if the returned value is null.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
