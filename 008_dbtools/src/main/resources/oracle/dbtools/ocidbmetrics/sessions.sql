select 'Sessions' name, count(*) value, json_object('database' value d.name, 'status' value s.status) dimensions
  from v$session s, v$database d
 group by d.name, s.status
