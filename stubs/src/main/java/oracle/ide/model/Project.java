/* Stand-in for the IDE platform's Project: a node that lists the URLs of its files. */
package oracle.ide.model;

public class Project extends Node {
}
