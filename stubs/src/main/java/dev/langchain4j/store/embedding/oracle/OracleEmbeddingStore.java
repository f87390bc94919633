// Stand-in for the embedding store over the maker's database (its module pulls in the maker's JDBC
// driver, which is not to be taken from a registry). It does the store's work over plain JDBC: a
// table of (ID, EMBEDDING, TEXT, METADATA) holds each piece of text, its vector (the numbers joined
// by commas) and its metadata (JSON); a search reads the vectors and ranks them by cosine similarity
// here instead of in the database.
package dev.langchain4j.store.embedding.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import javax.sql.DataSource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import dev.langchain4j.data.document.Metadata;
import dev.langchain4j.data.embedding.Embedding;
import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.store.embedding.CosineSimilarity;
import dev.langchain4j.store.embedding.EmbeddingMatch;
import dev.langchain4j.store.embedding.EmbeddingSearchRequest;
import dev.langchain4j.store.embedding.EmbeddingSearchResult;
import dev.langchain4j.store.embedding.EmbeddingStore;
import dev.langchain4j.store.embedding.RelevanceScore;

public class OracleEmbeddingStore implements EmbeddingStore<TextSegment> {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final DataSource dataSource;
    private final String table;

    private OracleEmbeddingStore(Builder b) throws SQLException {
        this.dataSource = b.dataSource;
        this.table = "\"" + (b.table.startsWith("\"") ? b.table.substring(1, b.table.length() - 1) : b.table.toUpperCase(Locale.ROOT)) + "\"";
        if (b.createOption != CreateOption.CREATE_NONE) {
            try (Connection conn = dataSource.getConnection(); Statement s = conn.createStatement()) {
                String name = table.substring(1, table.length() - 1);
                boolean exists;
                try (ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), name, null)) {
                    exists = rs.next();
                }
                if (exists && b.createOption == CreateOption.CREATE_OR_REPLACE) {
                    s.execute("drop table " + table);
                    exists = false;
                }
                if (!exists) {
                    // prepared: the emulator translates prepared statements (VARCHAR2)
                    try (PreparedStatement create = conn.prepareStatement("create table " + table
                            + " (id varchar2(36) not null primary key, embedding clob, text clob, metadata clob)")) {
                        create.execute();
                    }
                }
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String add(Embedding embedding) {
        String id = UUID.randomUUID().toString();
        add(id, embedding);
        return id;
    }

    @Override
    public void add(String id, Embedding embedding) {
        addAll(List.of(id), List.of(embedding), null);
    }

    @Override
    public String add(Embedding embedding, TextSegment textSegment) {
        String id = UUID.randomUUID().toString();
        addAll(List.of(id), List.of(embedding), List.of(textSegment));
        return id;
    }

    @Override
    public List<String> addAll(List<Embedding> embeddings) {
        List<String> ids = generateIds(embeddings.size());
        addAll(ids, embeddings, null);
        return ids;
    }

    @Override
    public void addAll(List<String> ids, List<Embedding> embeddings, List<TextSegment> segments) {
        try (Connection conn = dataSource.getConnection();
                PreparedStatement ps = conn.prepareStatement("insert into " + table + " (id, embedding, text, metadata) values (?, ?, ?, ?)")) {
            for (int i = 0; i < ids.size(); i++) {
                TextSegment segment = segments == null ? null : segments.get(i);
                StringJoiner vector = new StringJoiner(",");
                for (float f : embeddings.get(i).vector()) {
                    vector.add(Float.toString(f));
                }
                ps.setString(1, ids.get(i));
                ps.setString(2, vector.toString());
                ps.setString(3, segment == null ? null : segment.text());
                ps.setString(4, segment == null ? null : MAPPER.writeValueAsString(segment.metadata().toMap()));
                ps.executeUpdate();
            }
        } catch (SQLException | java.io.IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public EmbeddingSearchResult<TextSegment> search(EmbeddingSearchRequest request) {
        // The request's metadata filter is never read in this stub, so every row is scored,
        // whereas the library's store applies the filter in its SQL query.
        List<EmbeddingMatch<TextSegment>> matches = new ArrayList<>();
        try (Connection conn = dataSource.getConnection(); Statement s = conn.createStatement();
                ResultSet rs = s.executeQuery("select id, embedding, text, metadata from " + table)) {
            while (rs.next()) {
                String[] numbers = rs.getString(2).split(",");
                float[] vector = new float[numbers.length];
                for (int i = 0; i < numbers.length; i++) {
                    vector[i] = Float.parseFloat(numbers[i]);
                }
                Embedding embedding = new Embedding(vector);
                double score = RelevanceScore.fromCosineSimilarity(CosineSimilarity.between(embedding, request.queryEmbedding()));
                if (score < request.minScore()) {
                    continue;
                }
                TextSegment segment = null;
                if (rs.getString(3) != null) {
                    Map<String, Object> metadata = rs.getString(4) == null ? new HashMap<>()
                            : MAPPER.readValue(rs.getString(4), new TypeReference<Map<String, Object>>() { });
                    segment = TextSegment.from(rs.getString(3), Metadata.from(metadata));
                }
                matches.add(new EmbeddingMatch<>(score, rs.getString(1), embedding, segment));
            }
        } catch (SQLException | java.io.IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        matches.sort((a, b) -> Double.compare(b.score(), a.score()));
        return new EmbeddingSearchResult<>(matches.subList(0, Math.min(request.maxResults(), matches.size())));
    }

    public static class Builder {
        private DataSource dataSource;
        private String table;
        private CreateOption createOption = CreateOption.CREATE_NONE;

        public Builder dataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder embeddingTable(String table, CreateOption createOption) {
            this.table = table;
            this.createOption = createOption;
            return this;
        }

        public OracleEmbeddingStore build() {
            try {
                return new OracleEmbeddingStore(this);
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }
}
