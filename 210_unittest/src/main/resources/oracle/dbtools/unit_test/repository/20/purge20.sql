-- Purges the unit test repository, version 20 (run by RepositoryManager.purgeRepository, Tools > Unit Test >
-- Purge Repository): empties it of its tests, suites, library, lookups and results; its version row stays.
delete from ut_suite_item_results;
delete from ut_suite_results;
delete from ut_test_impl_val_results;
delete from ut_test_impl_arg_results;
delete from ut_test_impl_results;
delete from ut_test_results;
delete from ut_lookup_values;
delete from ut_lookup_datatypes;
delete from ut_lookup_categories;
delete from ut_validations;
delete from ut_teardowns;
delete from ut_startups;
delete from ut_lib_validations;
delete from ut_lib_teardowns;
delete from ut_lib_startups;
delete from ut_suite_items;
delete from ut_suite;
delete from ut_test_impl_arguments;
delete from ut_test_impl;
delete from ut_lib_dyn_queries;
delete from ut_test_arguments;
delete from ut_test;
commit;
