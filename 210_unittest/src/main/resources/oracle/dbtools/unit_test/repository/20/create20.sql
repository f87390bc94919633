-- The unit test repository, version 20 (run by RepositoryManager.installRepository through the
-- script runner): the tests, suites, library, lookups and run results the unit tester reads and
-- writes, and the metadata row it checks the version by.
create table ut_metadata (name varchar2(100) primary key, value varchar2(4000));
create table ut_test (ut_id varchar2(40) primary key, name varchar2(4000) not null unique, object_name varchar2(128),
  object_type varchar2(30), object_owner varchar2(128), object_call varchar2(128), connection_name varchar2(256),
  coverage number(1) default 0, created_on date default sysdate, created_by varchar2(128) default user,
  updated_on date default sysdate, updated_by varchar2(128) default user);
create table ut_test_arguments (arg_id varchar2(40) primary key, ut_id varchar2(40) references ut_test on delete cascade,
  owner varchar2(128), object_name varchar2(128), package_name varchar2(128), object_id number, overload varchar2(40),
  argument_name varchar2(128), position number(10), sequence number, data_level number, data_type varchar2(128),
  default_length number, in_out varchar2(9), data_length number, data_precision number, data_scale number, radix number,
  character_set_name varchar2(44), type_owner varchar2(128), type_name varchar2(128), type_subname varchar2(128),
  type_link varchar2(128), pls_type varchar2(128), char_length number, char_used varchar2(1));
create table ut_lib_dyn_queries (lib_dyn_query_id varchar2(40) primary key, name varchar2(120) not null unique,
  class varchar2(256), xml clob);
create table ut_test_impl (uti_id varchar2(40) primary key, ut_id varchar2(40) references ut_test on delete cascade,
  name varchar2(120) not null, expected_return varchar2(30), expected_return_error varchar2(30),
  dynamic_value_query clob, lib_dyn_query_id varchar2(40) references ut_lib_dyn_queries);
create table ut_test_impl_arguments (uti_id varchar2(40) references ut_test_impl on delete cascade,
  arg_id varchar2(40) references ut_test_arguments on delete cascade, input_value clob, output_value clob,
  test_outval number(1) default 0, primary key (uti_id, arg_id));
create table ut_suite (ut_sid varchar2(40) primary key, name varchar2(120) not null unique, coverage number(1) default 0,
  connection_name varchar2(256));
create table ut_suite_items (ut_sid varchar2(40) references ut_suite on delete cascade, ut_id varchar2(40) references ut_test on delete cascade,
  ut_nsid varchar2(40) references ut_suite on delete cascade, sequence number, run_start varchar2(1) default 'Y',
  run_tear varchar2(1) default 'Y');
create table ut_lib_startups (lib_startup_id varchar2(40) primary key, name varchar2(120) not null unique, class varchar2(256), xml clob);
create table ut_lib_teardowns (lib_teardown_id varchar2(40) primary key, name varchar2(120) not null unique, class varchar2(256), xml clob);
create table ut_lib_validations (lib_validation_id varchar2(40) primary key, lib_validation_name varchar2(120) not null unique,
  class varchar2(256), xml clob);
create table ut_startups (startup_id varchar2(40) primary key, ut_id varchar2(40) references ut_test on delete cascade,
  ut_sid varchar2(40) references ut_suite on delete cascade, index_no number,
  lib_startup_id varchar2(40) references ut_lib_startups, startup clob);
create table ut_teardowns (teardown_id varchar2(40) primary key, ut_id varchar2(40) references ut_test on delete cascade,
  ut_sid varchar2(40) references ut_suite on delete cascade, index_no number,
  lib_teardown_id varchar2(40) references ut_lib_teardowns, teardown clob);
create table ut_validations (validation_id varchar2(40) primary key, uti_id varchar2(40) references ut_test_impl on delete cascade,
  index_no number, apply_validation number(1) default 1, lib_validation_id varchar2(40) references ut_lib_validations,
  validation clob);
create table ut_lookup_categories (id varchar2(40) primary key, name varchar2(120) not null unique);
create table ut_lookup_datatypes (id varchar2(40) primary key, cat_id varchar2(40) references ut_lookup_categories on delete cascade,
  type_id number, name varchar2(128) not null);
create table ut_lookup_values (lv_id varchar2(40) primary key, dt_id varchar2(40) references ut_lookup_datatypes on delete cascade,
  name varchar2(120), value clob, is_default varchar2(1) default 'N');
create table ut_test_results (utr_id varchar2(40) primary key, ut_id varchar2(40) references ut_test on delete cascade,
  name varchar2(4000), status varchar2(30), message clob, run_date timestamp default systimestamp, coverage number(1) default 0,
  test_user_name varchar2(128));
create table ut_test_impl_results (utir_id varchar2(40) primary key, utr_id varchar2(40) references ut_test_results on delete cascade,
  uti_id varchar2(40), name varchar2(120), status varchar2(30), message clob, duration number, run_date timestamp default systimestamp,
  startup_status varchar2(30), startup_message clob, startup_duration number, op_call_status varchar2(30), op_call_message clob,
  op_call_duration number, teardown_status varchar2(30), teardown_message clob, teardown_duration number);
create table ut_test_impl_arg_results (utir_id varchar2(40) references ut_test_impl_results on delete cascade,
  arg_id varchar2(40), name varchar2(128), status varchar2(30), message clob);
create table ut_test_impl_val_results (utir_id varchar2(40) references ut_test_impl_results on delete cascade,
  val_id varchar2(40), status varchar2(30), message clob, val_duration number, val_type varchar2(256));
create table ut_suite_results (utsr_id varchar2(40) primary key, ut_sid varchar2(40) references ut_suite on delete cascade,
  name varchar2(120), status varchar2(30), message clob, run_date timestamp default systimestamp, startup_status varchar2(30),
  startup_message clob, startup_duration number, teardown_status varchar2(30), teardown_message clob, teardown_duration number,
  coverage number(1) default 0);
create table ut_suite_item_results (utsr_id varchar2(40) references ut_suite_results on delete cascade, utr_id varchar2(40),
  utr_nsid varchar2(40), sequence number);
insert into ut_metadata (name, value) values ('VERSION', '20');
commit;
