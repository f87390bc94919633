/*
 * Gathers the CMP object identifiers and algorithm identifiers as constants in one interface, and
 * through a nested registrar binds the registration-control, registration-info and info-type OIDs
 * to handler classes in the OIDManager registry. The OIDs form a tree: each constant is built from
 * a parent's arcs plus one or more new arcs. Interface fields initialize in textual order, and a
 * simple-name forward reference will not compile, so every parent must stay declared above its
 * children. The registrar's static block runs only when that nested class is initialized;
 * initializing CMP alone does not trigger it.
 */
package oracle.security.crypto.cmp;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cmp.attribute.AuthenticatorRegControl;
import oracle.security.crypto.cmp.attribute.CAKeyUpdateInfo;
import oracle.security.crypto.cmp.attribute.CAProtEncCertInfo;
import oracle.security.crypto.cmp.attribute.CertRequestRegInfo;
import oracle.security.crypto.cmp.attribute.ConfirmWaitTimeInfo;
import oracle.security.crypto.cmp.attribute.CurrentCRLInfo;
import oracle.security.crypto.cmp.attribute.EncKeyPairTypesInfo;
import oracle.security.crypto.cmp.attribute.ImplicitConfirmInfo;
import oracle.security.crypto.cmp.attribute.KeyPairParamRepInfo;
import oracle.security.crypto.cmp.attribute.KeyPairParamReqInfo;
import oracle.security.crypto.cmp.attribute.OldCertIDRegControl;
import oracle.security.crypto.cmp.attribute.OrigPKIMessageInfo;
import oracle.security.crypto.cmp.attribute.PKIArchiveOptionRegControl;
import oracle.security.crypto.cmp.attribute.PKIPubInfoRegControl;
import oracle.security.crypto.cmp.attribute.PreferredSymmAlgInfo;
import oracle.security.crypto.cmp.attribute.ProtocolEncrKeyRegControl;
import oracle.security.crypto.cmp.attribute.RegTokenRegControl;
import oracle.security.crypto.cmp.attribute.RevPassphraseInfo;
import oracle.security.crypto.cmp.attribute.SignKeyPairTypesInfo;
import oracle.security.crypto.cmp.attribute.UTF8PairsRegInfo;
import oracle.security.crypto.cmp.attribute.UnsupportedOIDsInfo;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.OIDManager;

/**
 * Defines the OIDs associated with the Certificate Management Protocol (CMP).
 */
public interface CMP
{
    /**
     * Root arc array for PKIX. It is a plain int array rather than an ASN1ObjectID, so children
     * pass it directly instead of calling getValue().
     */
    static final int[] id_pkix =
       new int[]{1,3,6,1,5,5,7};

    /**
     * The constructor appends the given arc to the parent's arcs: id_pkix 1.3.6.1.5.5.7 plus 5
     * gives 1.3.6.1.5.5.7.5. Registration controls and registration info both hang under this
     * branch.
     */
    static final ASN1ObjectID id_pkip =
       new ASN1ObjectID (id_pkix, 5);

    static final ASN1ObjectID id_regCtrl =
       new ASN1ObjectID (id_pkip.getValue(), 1);

    /**
     * Traced through the chain, regToken is 1.3.6.1.5.5.7.5.1.1. The controls 1 through 7 are
     * siblings that differ only in the last arc.
     */
    static final ASN1ObjectID id_regCtrl_regToken =
       new ASN1ObjectID (id_regCtrl.getValue(), 1);

    static final ASN1ObjectID id_regCtrl_authenticator =
       new ASN1ObjectID (id_regCtrl.getValue(), 2);

    static final ASN1ObjectID id_regCtrl_pkiPublicationInfo =
       new ASN1ObjectID (id_regCtrl.getValue(), 3);

    static final ASN1ObjectID id_regCtrl_pkiArchiveOptions =
       new ASN1ObjectID (id_regCtrl.getValue(), 4);

    static final ASN1ObjectID id_regCtrl_olderCertID =
       new ASN1ObjectID (id_regCtrl.getValue(), 5);

    static final ASN1ObjectID id_regCtrl_protocolEncrKey =
       new ASN1ObjectID (id_regCtrl.getValue(), 6);

    static final ASN1ObjectID id_regCtrl_altCertTemplate =
       new ASN1ObjectID (id_regCtrl.getValue(), 7);

    /**
     * Registration info shares id_pkip as its parent but uses arc 2, giving 1.3.6.1.5.5.7.5.2, so
     * its children never collide with the controls under arc 1.
     */
    static final ASN1ObjectID id_regInfo =
       new ASN1ObjectID (id_pkip.getValue(), 2);

    static final ASN1ObjectID id_regInfo_asciiPairs =
       new ASN1ObjectID (id_regInfo.getValue(), 1);

    /**
     * This is not a separate OID but the same object as id_regInfo_asciiPairs. Both names
     * therefore compare equal, and a registry mapping made for one is found for the other.
     */
    static final ASN1ObjectID id_regInfo_utf8Pairs =
       id_regInfo_asciiPairs;

    static final ASN1ObjectID id_regInfo_certReq =
       new ASN1ObjectID (id_regInfo.getValue(), 2);

    //
    // InfoType OIDs
    //

    static final ASN1ObjectID id_it =
       new ASN1ObjectID (id_pkix, 4);

    /**
     * Info-type OIDs hang under id_it, which is id_pkix plus 4, so this one is 1.3.6.1.5.5.7.4.1.
     * Each id_it constant tags an InfoTypeAndValue kind that the registrar maps to a handler
     * class.
     */
    static final ASN1ObjectID id_it_CAProtEncCert =
       new ASN1ObjectID (id_it.getValue(), 1);

    static final ASN1ObjectID id_it_SignKeyPairTypes =
       new ASN1ObjectID (id_it.getValue(), 2);

    static final ASN1ObjectID id_it_EncKeyPairTypes =
       new ASN1ObjectID (id_it.getValue(), 3);

    static final ASN1ObjectID id_it_PreferredSymmAlg =
       new ASN1ObjectID (id_it.getValue(), 4);

    static final ASN1ObjectID id_it_CAKeyUpdateInfo =
       new ASN1ObjectID (id_it.getValue(), 5);

    static final ASN1ObjectID id_it_CurrentCRL =
       new ASN1ObjectID (id_it.getValue(), 6);

    static final ASN1ObjectID id_it_UnsupportedOIDs =
       new ASN1ObjectID (id_it.getValue(), 7);

    /**
     * Numbering resumes at 10 here; arcs 8 and 9 under id_it get no constant in this interface.
     */
    static final ASN1ObjectID id_it_KeyPairParamReq =
       new ASN1ObjectID (id_it.getValue(), 10);

    static final ASN1ObjectID id_it_KeyPairParamRep =
       new ASN1ObjectID (id_it.getValue(), 11);

    static final ASN1ObjectID id_it_RevPassphrase =
       new ASN1ObjectID (id_it.getValue(), 12);

    static final ASN1ObjectID id_it_ImplicitConfirm =
       new ASN1ObjectID (id_it.getValue(), 13);

    static final ASN1ObjectID id_it_ConfirmWaitTime =
       new ASN1ObjectID (id_it.getValue(), 14);

    static final ASN1ObjectID id_it_OrigPKIMessage =
       new ASN1ObjectID (id_it.getValue(), 15);

    //
    // Common algorithm identifiers.
    //
    static final AlgorithmIdentifier sha_1 =
       AlgID.sha1;

    static final AlgorithmIdentifier md5 =
       AlgID.md5;

    /**
     * Unlike sha_1 and md5, which reuse AlgID's shared instances, the three DSA identifiers build
     * new AlgorithmIdentifier objects from AlgID's OIDs with false as the second argument. They
     * are therefore distinct objects from AlgID's own, even though they share the same OID.
     */
    static final AlgorithmIdentifier id_dsa_with_sha_1 =
       new AlgorithmIdentifier (AlgID.dsaWithSHA1.getOID (), false);

    static final AlgorithmIdentifier dsaWithSHA =
       new AlgorithmIdentifier (AlgID.dsaWithSHA.getOID (), false);

    static final AlgorithmIdentifier dsaWithSHA1Old =
       new AlgorithmIdentifier (AlgID.dsaWithSHA1Old.getOID (), false);

    static final AlgorithmIdentifier rsaEncryption = 
       AlgID.rsaEncryption;

    /**
     * Built from a complete literal arc list rather than a parent constant, so it does not depend
     * on the PKIX or PKCS roots used elsewhere.
     */
    static final AlgorithmIdentifier dh_public_number = new AlgorithmIdentifier
       (new ASN1ObjectID (new int [] {1,2,840,10046,2,1}));

    /**
     * The three CMS algorithm identifiers extend ASN1Utils.pkcsID by the same four arcs and differ
     * only in the last one: 5, 6 and 7.
     */
    static final AlgorithmIdentifier id_alg_ESDH = new AlgorithmIdentifier
       (new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 3, 5));

    static final AlgorithmIdentifier id_alg_CMS3DESwrap = new AlgorithmIdentifier
       (new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 3, 6));

    static final AlgorithmIdentifier id_alg_CMSRC2wrap = new AlgorithmIdentifier
       (new ASN1ObjectID (ASN1Utils.pkcsID, 9, 16, 3, 7));

    static final AlgorithmIdentifier des_ede3_cbc =
       AlgID.DES_EDE3_CBC;

    static final AlgorithmIdentifier rc2_cbc =
       AlgID.RC2_CBC;

    /**
     * Derived from ASN1Utils.iana with arcs 1 and 2 appended, using the same multi-arc constructor
     * as the CMS entries.
     */
    static final AlgorithmIdentifier hmac_SHA_1 = new AlgorithmIdentifier
       (new ASN1ObjectID (ASN1Utils.iana, 1, 2));

    /**
     * Support for registration of object identifiers with the OIDManager
     * type registry.
     */
    static class OIDRegistrar
    {
        /**
         * Runs once, when OIDRegistrar is first initialized, so code that needs these mappings
         * must touch this nested class first. A new manager is built from the current one, filled,
         * and only then passed to setOIDManager. The registry in use therefore changes at that
         * final call, not mapping by mapping.
         */
        static
        {
            // Get a copy of the type registry.
            OIDManager oidMgr = new OIDManager (OIDManager.getOIDManager ());

            // Each mapping pairs an OID with a category string and a handler class. All six
            // controls use the "registrationControl" category.
            oidMgr.setMapping (CMP.id_regCtrl_regToken, "registrationControl",
               RegTokenRegControl.class);
            oidMgr.setMapping (CMP.id_regCtrl_authenticator, "registrationControl",
               AuthenticatorRegControl.class);
            oidMgr.setMapping (CMP.id_regCtrl_pkiPublicationInfo, "registrationControl",
               PKIPubInfoRegControl.class);
            oidMgr.setMapping (CMP.id_regCtrl_pkiArchiveOptions, "registrationControl",
               PKIArchiveOptionRegControl.class);
            oidMgr.setMapping (CMP.id_regCtrl_olderCertID, "registrationControl",
               OldCertIDRegControl.class);
            oidMgr.setMapping (CMP.id_regCtrl_protocolEncrKey, "registrationControl",
               ProtocolEncrKeyRegControl.class);

            // Registered under the utf8Pairs name, but because that constant is the asciiPairs
            // object, this single mapping serves both names.
            oidMgr.setMapping (CMP.id_regInfo_utf8Pairs, "registrationInfo",
               UTF8PairsRegInfo.class);
            oidMgr.setMapping (CMP.id_regInfo_certReq, "registrationInfo",
               CertRequestRegInfo.class);

            // Info types use the "infoTypeAndValue" category. Thirteen OIDs are mapped here, one
            // for each id_it constant declared above.
            oidMgr.setMapping (CMP.id_it_CAProtEncCert, "infoTypeAndValue",
               CAProtEncCertInfo.class);
            oidMgr.setMapping (CMP.id_it_SignKeyPairTypes, "infoTypeAndValue",
               SignKeyPairTypesInfo.class);
            oidMgr.setMapping (CMP.id_it_EncKeyPairTypes, "infoTypeAndValue",
               EncKeyPairTypesInfo.class);
            oidMgr.setMapping (CMP.id_it_PreferredSymmAlg, "infoTypeAndValue",
               PreferredSymmAlgInfo.class);
            oidMgr.setMapping (CMP.id_it_CAKeyUpdateInfo, "infoTypeAndValue",
               CAKeyUpdateInfo.class);
            oidMgr.setMapping (CMP.id_it_CurrentCRL, "infoTypeAndValue",
               CurrentCRLInfo.class);
            oidMgr.setMapping (CMP.id_it_UnsupportedOIDs, "infoTypeAndValue",
               UnsupportedOIDsInfo.class);
            oidMgr.setMapping (CMP.id_it_KeyPairParamReq, "infoTypeAndValue",
               KeyPairParamReqInfo.class);
            oidMgr.setMapping (CMP.id_it_KeyPairParamRep, "infoTypeAndValue",
               KeyPairParamRepInfo.class);
            oidMgr.setMapping (CMP.id_it_RevPassphrase, "infoTypeAndValue",
               RevPassphraseInfo.class);

            oidMgr.setMapping (CMP.id_it_ImplicitConfirm, "infoTypeAndValue",
               ImplicitConfirmInfo.class);
            oidMgr.setMapping (CMP.id_it_ConfirmWaitTime, "infoTypeAndValue",
               ConfirmWaitTimeInfo.class);
            oidMgr.setMapping (CMP.id_it_OrigPKIMessage, "infoTypeAndValue",
               OrigPKIMessageInfo.class);

            // Transfer the new mappings back to the type registry.
            OIDManager.setOIDManager (oidMgr);
        }
    }
}
