/*
 * Runs single methods of the Seeded fixture through JUnitCore against one in-memory H2 table, then
 * reads the rows back to check DbUnitRule seeding. The checks cover value converters, all three
 * constructors, gathered setups, DELETE_ALL, inherited methods, returning connections and missing
 * datasets. JUnit builds Seeded itself, so each test passes its choice of rule through the static
 * rule callable before running.
 */
package com.milemex.junited.dbunit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milemex.junited.dbunit.annotation.DatabaseSetup;
import com.milemex.junited.dbunit.annotation.DatabaseSetups;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.dbunit.ext.h2.H2Connection;
import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

public class DbUnitRuleTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so seeded rows
     * survive until rows() reads them.
     */
    static JdbcDataSource dataSource;

    // How the rule of the fixture below is built.
    static Callable<DbUnitRule> rule;

    @DatabaseSetup("items.xml")
    public static class Seeded {
        @Rule
        public final DbUnitRule dbUnit;

        /**
         * The rule is built when the instance is created, so a test must assign rule before
         * calling run.
         */
        public Seeded() throws Exception {
            dbUnit = rule.call();
        }

        @Test
        public void classOnly() {
        }

        @Test
        @DatabaseSetups(@DatabaseSetup("more.xml"))
        public void gathered() {
        }

        /**
         * The test expects this to succeed and leave no rows, so the blank entry must not cause a
         * missing-dataset failure.
         */
        @Test
        @DatabaseSetup(value = {" ", "more.xml"}, operation = Operation.DELETE_ALL)
        public void deleteAll() {
        }

        @Test
        @DatabaseSetup("missing.xml")
        public void missing() {
        }
    }

    /**
     * Declares nothing itself; running classOnly on it is expected to seed one row from the
     * parent's setup.
     */
    public static class Inherited extends Seeded {
        /**
         * The implicit super() call builds the rule from whatever rule currently holds.
         */
        public Inherited() throws Exception {
        }
    }

    @BeforeClass
    public static void createTable() throws SQLException {
        dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:dbunit;DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute(
                    "CREATE TABLE item(id INT PRIMARY KEY, data VARBINARY(8), label VARBINARY(16), uid UUID, url VARCHAR(16))");
        }
        rule = () -> new DbUnitRule(dataSource);
    }

    private static Result run(String method) {
        // Request.method runs only the named method, on a fresh Seeded instance.
        return new JUnitCore().run(Request.method(Seeded.class, method));
    }

    private static List<Object[]> rows() throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
                ResultSet rs = connection.createStatement().executeQuery("SELECT id, data, label, uid, url FROM item ORDER BY id")) {
            while (rs.next()) {
                // getObject on the UUID column lets H2 return a UUID that compares equal to
                // UUID.fromString.
                rows.add(new Object[]{rs.getInt(1), rs.getBytes(2), rs.getBytes(3), rs.getObject(4), rs.getString(5)});
            }
        }
        return rows;
    }

    @Test
    public void seedsConvertedValuesThroughEachConstructor() throws Exception {
        // One callable per constructor: a DataSource, a raw JDBC Connection, and a DbUnit
        // connection for the PUBLIC schema.
        List<Callable<DbUnitRule>> rules = Arrays.asList(
                () -> new DbUnitRule(dataSource),
                () -> new DbUnitRule(dataSource.getConnection()),
                () -> new DbUnitRule(new H2Connection(dataSource.getConnection(), "PUBLIC")));
        for (Callable<DbUnitRule> each : rules) {
            try (Connection connection = dataSource.getConnection()) {
                // Emptying the table on each pass makes the row count reflect only that run's
                // seeding.
                connection.createStatement().execute("DELETE FROM item");
            }
            rule = each;
            Result result = run("classOnly");
            assertTrue(result.getFailures().toString(), result.wasSuccessful());
            List<Object[]> rows = rows();
            assertEquals(1, rows.size());
            // The dataset writes this value as "hex:CAfe01", so mixed case must decode to CA FE
            // 01; the label and url assertions require text containing a colon to survive whole.
            assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE, 0x01}, (byte[]) rows.get(0)[1]);
            assertArrayEquals("hi:there".getBytes(StandardCharsets.UTF_8), (byte[]) rows.get(0)[2]);
            assertEquals(UUID.fromString("123e4567-e89b-12d3-a456-426614174000"), rows.get(0)[3]);
            assertEquals("http://x", rows.get(0)[4]);
        }
    }

    @Test
    public void gathersAllSetupsAndAppliesTheLastOperation() throws Exception {
        Result gathered = run("gathered");
        assertTrue(gathered.getFailures().toString(), gathered.wasSuccessful());
        // The class setup and the method's gathered setup together leave two rows.
        assertEquals(2, rows().size());
        Result result = run("deleteAll");
        assertTrue(result.getFailures().toString(), result.wasSuccessful());
        // DELETE_ALL from the method annotation is expected to empty the table.
        assertEquals(0, rows().size());
    }

    @Test
    public void seedsForInheritedTestMethods() throws Exception {
        // Resets rule, since an earlier test may have left a different callable in it.
        rule = () -> new DbUnitRule(dataSource);
        Result result = new JUnitCore().run(Request.method(Inherited.class, "classOnly"));
        assertTrue(result.getFailures().toString(), result.wasSuccessful());
        assertEquals(1, rows().size());
    }

    @Test
    public void returnsTheDataSourceConnectionAfterEachTest() {
        JdbcConnectionPool pool = JdbcConnectionPool.create(dataSource);
        rule = () -> new DbUnitRule(pool);
        Result result = run("classOnly");
        assertTrue(result.getFailures().toString(), result.wasSuccessful());
        // Zero active connections means the rule closed the connection it took from the pool;
        // dispose then closes the pool.
        assertEquals(0, pool.getActiveConnections());
        pool.dispose();
    }

    @Test
    public void missingDatasetFailsTheTest() {
        Result result = run("missing");
        assertEquals(1, result.getFailureCount());
        // The failure message is compared exactly.
        assertEquals("Unable to find dataset missing.xml", result.getFailures().get(0).getMessage());
    }

    @Test
    public void valuesStayAsWrittenWithoutConverters() throws Exception {
        // Reading the file directly, with no converters, returns the prefixed strings unchanged.
        EnhancedXmlDataSet dataSet = new EnhancedXmlDataSet(getClass().getResourceAsStream("items.xml"));
        assertEquals("hex:CAfe01", dataSet.getTable("item").getValue(0, "data"));
        assertEquals("uuid:123e4567-e89b-12d3-a456-426614174000", dataSet.getTable("item").getValue(0, "uid"));
    }

}
