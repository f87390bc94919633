select replace(initcap(m.metric_name), ' ') name, m.value value,
       json_object('database' value d.name, 'unit' value m.metric_unit) dimensions
  from v$sysmetric m, v$database d
 where m.group_id = 2
