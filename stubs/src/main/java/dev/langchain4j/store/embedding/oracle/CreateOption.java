// Stand-in for the embedding store over the maker's database (its module pulls in the maker's JDBC
// driver, which is not to be taken from a registry): whether the store makes its table.
package dev.langchain4j.store.embedding.oracle;

public enum CreateOption {
    CREATE_NONE, CREATE_IF_NOT_EXISTS, CREATE_OR_REPLACE
}
