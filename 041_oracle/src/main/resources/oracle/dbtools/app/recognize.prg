"columnSelect": [columnSelect) select_term;
"tableFrom": [tableFrom) table_reference;
"predicateWhere": [predicateWhere) condition & [predicateWhere^) where_clause;
"orderBy": [orderBy) order_item;
