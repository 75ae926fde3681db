/*
 * Shows FeatureRunner working together with DbUnitRule: the class-level @DatabaseSetup seeds the
 * item table for the test, which then reads row 1 back with plain JDBC.
 */
package com.milemex.junited.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milemex.junited.core.FeatureRunner;
import com.milemex.junited.dbunit.DbUnitRule;
import com.milemex.junited.dbunit.annotation.DatabaseSetup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FeatureRunner.class)
@DatabaseSetup("items.xml")
public class ItemTest {

    static final JdbcDataSource DATA_SOURCE = new JdbcDataSource();

    // FeatureRunner runs no @BeforeClass, so the table is made when the class loads.
    static {
        DATA_SOURCE.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        try (Connection connection = DATA_SOURCE.getConnection()) {
            connection.createStatement().execute("CREATE TABLE item(id INT PRIMARY KEY, code VARBINARY(4), uid UUID)");
        } catch (SQLException ex) {
            // A static initializer cannot throw a checked exception, so the SQLException is
            // wrapped and the class then fails to load.
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Rule
    public DbUnitRule dbUnit = new DbUnitRule(DATA_SOURCE);

    @Test
    public void readsTheSeededItem() throws SQLException {
        try (Connection connection = DATA_SOURCE.getConnection();
                PreparedStatement statement = connection.prepareStatement("SELECT code, uid FROM item WHERE id = ?")) {
            statement.setInt(1, 1);
            // Closing the statement at the end of the try block also closes this ResultSet, as
            // JDBC specifies.
            ResultSet rs = statement.executeQuery();
            assertTrue(rs.next());
            // The code column holds two bytes here, within its VARBINARY(4) limit.
            assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE}, rs.getBytes("code"));
            assertEquals(UUID.fromString("123e4567-e89b-12d3-a456-426614174000"), rs.getObject("uid"));
        }
    }

}
