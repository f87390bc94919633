# Stand-in for the grid's composite commands script (the maker's program, not in the tree: sent over SSH to a grid
# host's installation perl, its commands run ttGridAdmin there). It runs none: each command it is sent is refused.
print STDERR "The grid's composite commands are not available: their script is not in this build.\n";
exit 1;
