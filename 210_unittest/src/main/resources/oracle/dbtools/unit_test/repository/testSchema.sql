-- The demo objects of the unit tester (Tools > Unit Test: Create Demo Objects): a table of
-- employees and the PL/SQL units a first test is made for.
create table ut_demo_emp (
  emp_id number primary key,
  name varchar2(30) not null,
  salary number not null,
  commission_pct number
);

insert into ut_demo_emp (emp_id, name, salary, commission_pct) values (1, 'SMITH', 1000, null);
insert into ut_demo_emp (emp_id, name, salary, commission_pct) values (2, 'ALLEN', 1600, 0.3);
insert into ut_demo_emp (emp_id, name, salary, commission_pct) values (3, 'WARD', 1250, 0.5);
commit;

create or replace function ut_demo_annual_pay(p_emp_id number) return number is
  v_pay number;
begin
  select salary * 12 * (1 + nvl(commission_pct, 0)) into v_pay from ut_demo_emp where emp_id = p_emp_id;
  return v_pay;
end;
/

create or replace procedure ut_demo_raise(p_emp_id number, p_pct number) is
begin
  update ut_demo_emp set salary = salary + salary * p_pct / 100 where emp_id = p_emp_id;
end;
/
