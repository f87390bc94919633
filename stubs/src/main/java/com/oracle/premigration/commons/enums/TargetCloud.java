// Stand-in for the premigration advisor's target clouds (the maker's tool, not in the tree). No
// caller names a target, so the stand-in has one: any target.
package com.oracle.premigration.commons.enums;

public enum TargetCloud {
    ANY
}
