package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.scheduler.dbobjects.SCHJobClass;
import oracle.dbtools.scheduler.dbobjects.SCHJobClassLister;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.dbobjects.SCHNewJobLister;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.QualifiedIdentifier;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister.ObjectInfo;
import oracle.javatools.db.ora.OracleDatabaseImpl;

/** The scheduler's object listers, reading the scheduler views of the program's own database. */
class SchedulerTest {

    private static List<String> names(Collection<ObjectInfo> infos) {
        List<String> out = new ArrayList<>();
        for (ObjectInfo info : infos) {
            out.add(info.getType() + " " + info.getSchema().getName() + "." + info.getName());
        }
        return out;
    }

    @Test
    void jobsAreListedByNameAndOwnerJobClassesByNameOnly() throws Exception {
        try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
                Statement st = conn.createStatement()) {
            st.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
            st.executeUpdate("create table all_scheduler_job_classes (owner varchar(30), job_class_name varchar(30))");
            try {
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'NIGHTLY')");
                st.executeUpdate("insert into all_scheduler_jobs values ('HR', 'NIGHTLY')");
                st.executeUpdate("insert into all_scheduler_jobs values ('SCOTT', 'HOURLY')");
                st.executeUpdate("insert into all_scheduler_job_classes values ('SYS', 'BATCH')");
                OracleDatabaseImpl db = new OracleDatabaseImpl(conn);

                assertEquals(List.of(SCHNewJob.TYPE + " SCOTT.NIGHTLY"),
                        names(new SCHNewJobLister(db).listObjects(new DBObjectCriteria<>("SCOTT", "NIGHTLY"))));
                // a job class is found whoever owns it, under the schema asked for
                assertEquals(List.of(SCHJobClass.TYPE + " SCOTT.BATCH"),
                        names(new SCHJobClassLister(db).listObjects(new DBObjectCriteria<>("SCOTT", "BATCH"))));
            } finally {
                st.executeUpdate("drop table all_scheduler_jobs");
                st.executeUpdate("drop table all_scheduler_job_classes");
            }
        }
    }

    @Test
    void aQuotedNameKeepsItsDotAndIsQuotedOnlyWhereItMustBe() {
        QualifiedIdentifier id = new QualifiedIdentifier("SCOTT.\"My.Job\"");
        assertEquals("SCOTT", id.getUserNameId().getId(false));
        assertEquals("My.Job", id.getObjectNameId().getId(false));
        assertEquals("SCOTT.\"My.Job\"", id.getId());
    }
}
