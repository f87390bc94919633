select 'TablespaceUsedPercent' name, round(t.used_percent, 2) value,
       json_object('database' value d.name, 'tablespace' value t.tablespace_name) dimensions
  from dba_tablespace_usage_metrics t, v$database d
