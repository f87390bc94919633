-- Drops the unit test repository, version 20 (run by RepositoryManager.dropRepository, Tools > Unit Test >
-- Drop Repository): every table create20.sql makes, those that reference another first.
drop table ut_suite_item_results;
drop table ut_suite_results;
drop table ut_test_impl_val_results;
drop table ut_test_impl_arg_results;
drop table ut_test_impl_results;
drop table ut_test_results;
drop table ut_lookup_values;
drop table ut_lookup_datatypes;
drop table ut_lookup_categories;
drop table ut_validations;
drop table ut_teardowns;
drop table ut_startups;
drop table ut_lib_validations;
drop table ut_lib_teardowns;
drop table ut_lib_startups;
drop table ut_suite_items;
drop table ut_suite;
drop table ut_test_impl_arguments;
drop table ut_test_impl;
drop table ut_lib_dyn_queries;
drop table ut_test_arguments;
drop table ut_test;
drop table ut_metadata;
commit;
