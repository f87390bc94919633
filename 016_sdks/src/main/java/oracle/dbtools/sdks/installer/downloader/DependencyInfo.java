package oracle.dbtools.sdks.installer.downloader;

import java.util.Objects;

/**
 * A library by its coordinates in the repository (group, artifact, version, classifier), with the
 * scope a project file gives it; two are the same library when their coordinates are.
 */
public class DependencyInfo {
    public final String groupId;
    public final String artifactId;
    public final String version;
    public final String classifier;
    public String scope;

    public DependencyInfo(String groupId, String artifactId, String version, String classifier) {
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;
        this.classifier = classifier;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DependencyInfo)) {
            return false;
        }
        DependencyInfo other = (DependencyInfo) o;
        return Objects.equals(groupId, other.groupId) && Objects.equals(artifactId, other.artifactId)
                && Objects.equals(version, other.version) && Objects.equals(classifier, other.classifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(groupId, artifactId, version, classifier);
    }

    /** group:artifact:version, and :classifier when there is one. */
    @Override
    public String toString() {
        return groupId + ":" + artifactId + ":" + version + (classifier != null ? ":" + classifier : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
