package oracle.pg.rdbms.pgql;

/**
 * Enum to indicate the type of graph that is being
 * queried through PGQL
 */

public enum GraphType
{
/*
 * Supported graph types 
 * PG_SCHEMA: graph image is in a PG schema graph
 * PG_VIEWS: graph image is one or more PG property graph view(s)
 * PG_SQL: graph image comprises duality views or base tables 
 */
  PG_SCHEMA, PG_VIEWS, PG_SQL
}
