/* Stand-in for the IDE platform's versioning API: whether an operation works on one file or on many. */
package oracle.jdeveloper.vcs.spi;

public enum VCSCommandStyle {
  SINGLE, MULTI
}
