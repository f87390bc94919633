package oracle.dbtools.sdks.installer.dto;

import java.util.List;

/**
 * Data Transfer Object (DTO) representing an SDK and its associated metadata.
 * <p>
 * This class holds information about a Maven-based software development kit (SDK),
 * including its name, group ID, artifact ID, version, classifier, base Maven URLs,
 * and documentation URL. It provides two constructors for initializing
 * the object with different sets of metadata.
 */
public class SDK {

    /** The name of the SDK. */
    public String name;

    /** The list of base Maven URLs associated with this SDK. */
    public List<String> baseUrls;

    /** The documentation URL of the SDK. */
    public String docUrl;

    /** The Maven group ID of the SDK. */
    public String groupId;

    /** The Maven artifact ID of the SDK. */
    public String artifactId;

    /** The version of the SDK. */
    public String version;

    /** The classifier for the Maven artifact (e.g., "javadoc", "sources"). May be null. */
    public String classifier;

    /**
     * Constructs an {@code SDK} object using the full set of Maven coordinates and related metadata.
     *
     * @param name       the name of the SDK
     * @param baseUrls   the list of base Maven repository URLs
     * @param docUrl     the documentation URL of the SDK
     * @param groupId    the Maven group ID
     * @param artifactId the Maven artifact ID
     * @param version    the SDK version
     * @param classifier the classifier for the artifact, or {@code null} if not used
     */
    public SDK(String name, List<String> baseUrls, String docUrl, String groupId, String artifactId, String version, String classifier) {
        // The list reference is stored as given, so later changes made through the caller's list
        // show up in this object.
        this.name = name;
        this.baseUrls = baseUrls;
        this.docUrl = docUrl;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        // Classifier may be null when the artifact has no classifier.
        this.classifier = classifier;
    }

    /**
     * Constructs an {@code SDK} object with a minimal set of attributes.
     * <p>
     * This constructor initializes only the name, base Maven URLs,
     * and documentation URL.
     *
     * @param sdkName  the name of the SDK
     * @param baseUrls the list of base Maven repository URLs
     * @param docUrl   the documentation URL of the SDK
     */
    public SDK(String sdkName, List<String> baseUrls, String docUrl) {
        // Maven coordinates and classifier stay null with this constructor, so code that builds
        // artifact paths must check for null before using them.
        this.name = sdkName;
        this.baseUrls = baseUrls;
        this.docUrl = docUrl;
    }
}
