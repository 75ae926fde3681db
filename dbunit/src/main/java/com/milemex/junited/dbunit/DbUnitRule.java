/*
 * Seeds a database before a JUnit test from XML datasets named by DatabaseSetup annotations on the
 * test class and test method. apply records the test class and method and then hands over to
 * WrappingRule. before gathers the annotations, loads each listed resource through
 * EnhancedXmlDataSet with hex, bin and uuid converters, merges them into one CompositeDataSet and
 * runs a single DbUnit operation on it. The JDBC connection, the DbUnit connection and the schema
 * are fields shared across the tests one rule instance serves; a connection taken from a
 * DataSource is closed in after and fetched again lazily by getConnection.
 */
package com.milemex.junited.dbunit;

import com.milemex.junited.core.WrappingRule;
import com.milemex.junited.dbunit.annotation.DatabaseSetup;
import com.milemex.junited.dbunit.annotation.DatabaseSetups;
import com.milemex.junited.dbunit.conversion.Converter;
import com.milemex.junited.dbunit.conversion.StandardConverters;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.CompositeDataSet;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.IDataSet;
import org.dbunit.ext.db2.Db2Connection;
import org.dbunit.ext.h2.H2Connection;
import org.dbunit.ext.hsqldb.HsqldbConnection;
import org.dbunit.ext.mckoi.MckoiConnection;
import org.dbunit.ext.mssql.MsSqlConnection;
import org.dbunit.ext.mysql.MySqlConnection;
import org.dbunit.ext.oracle.OracleConnection;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbUnitRule extends WrappingRule {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbUnitRule.class);

    /**
     * Set only by the DataSource constructor; after closes the connection only when this is
     * non-null.
     */
    private DataSource datasource;
    /**
     * Stays null when the rule is built from an IDatabaseConnection, because getConnection then
     * never reaches it.
     */
    private Connection connection;
    private IDatabaseConnection dbunitConnection;
    /**
     * Read once at construction and passed to every DbUnit connection built later, including after
     * a reconnect.
     */
    private String schema;
    private Class<?> testClass;
    private Method testMethod;

    /**
     * A connection is borrowed at once to read the schema, and it is kept for the first test; an
     * SQLException is rethrown as RuntimeException.
     */
    public DbUnitRule(DataSource datasource) {
        try {
            this.datasource = datasource;
            this.connection = this.datasource.getConnection();
            this.schema = this.connection.getSchema();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The caller owns this connection: datasource stays null, so after never closes it.
     */
    public DbUnitRule(Connection connection) {
        try {
            this.connection = connection;
            this.schema = connection.getSchema();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * getConnection always returns this object as given, so no product detection takes place.
     */
    public DbUnitRule(IDatabaseConnection dbunitConnection) {
        this.dbunitConnection = dbunitConnection;
        this.schema = dbunitConnection.getSchema();
    }

    @Override
    public Statement apply(Statement base, Description description) {
        // Overwritten on each apply, so one rule instance tracks only the test currently running.
        this.testClass = description.getTestClass();
        // The method name may be null; the test method then stays unset
        if (description.getMethodName() != null) {
            try {
                // Public methods with no parameters are found, inherited ones included.
                this.testMethod = testClass.getMethod(description.getMethodName());
            } catch (NoSuchMethodException | SecurityException ex) {
                // A test method that is not public, or takes parameters, is not found by
                // getMethod, and the rule fails here.
                throw new RuntimeException(ex);
            }
        }
        return super.apply(base, description);
    }

    protected void before(Statement statement, Description description) throws Throwable {

        // Annotations at class and method level are gathered in a single list.
        List<DatabaseSetup> setups = new ArrayList<>();
        // Both annotations are @Inherited, so a DatabaseSetup or DatabaseSetups on a superclass of
        // the test class is found here too.
        if (testClass.isAnnotationPresent(DatabaseSetup.class)) {
            setups.add(testClass.getAnnotation(DatabaseSetup.class));
        }
        if (testClass.isAnnotationPresent(DatabaseSetups.class)) {
            setups.addAll(Arrays.asList(testClass.getAnnotation(DatabaseSetups.class).value()));
        }
        if (testMethod != null && testMethod.isAnnotationPresent(DatabaseSetup.class)) {
            setups.add(testMethod.getAnnotation(DatabaseSetup.class));
        }
        if (testMethod != null && testMethod.isAnnotationPresent(DatabaseSetups.class)) {
            setups.addAll(Arrays.asList(testMethod.getAnnotation(DatabaseSetups.class).value()));
        }
        if (setups.isEmpty()) {
            return;
        }

        // The operation to execute is the one specified by the last annotation gathered.
        Operation op = setups.get(setups.size() - 1).operation();
        // Load the datasets of all annotations.
        List<IDataSet> datasets = loadDataSets(setups);

        // Reached when every location is blank; returning here means no connection is opened.
        if (datasets.isEmpty()) {
            return;
        }

        IDatabaseConnection conn = getConnection();

        // The datasets keep their gathering order: class-level first, then method-level, each in
        // location order.
        IDataSet dataSet = new CompositeDataSet(datasets.toArray(new IDataSet[datasets.size()]));
        // One operation runs over the merged data rather than one per annotation.
        op.getOperation().execute(conn, dataSet);
    }

    @Override
    protected void after(Statement statement, Description description) {
        super.after(statement, description);
        // A connection taken from the DataSource is returned to it; the next test fetches anew.
        if (datasource != null && connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
            // Clearing both makes getConnection fetch a fresh connection and build a new wrapper;
            // a kept dbunitConnection would wrap the closed connection.
            connection = null;
            dbunitConnection = null;
        }
    }

    /**
     * Flattens the datasets of every setup in list order, skipping blank locations.
     */
    private List<IDataSet> loadDataSets(List<DatabaseSetup> setups) throws DataSetException {
        List<IDataSet> datasets = new ArrayList<>();
        for (DatabaseSetup setup : setups) {
            datasets.addAll(loadDataSets(setup));
        }
        return datasets;
    }

    private List<IDataSet> loadDataSets(DatabaseSetup setup) throws DataSetException {
        List<IDataSet> datasets = new ArrayList<>();
        for (String location : setup.value()) {
            LOGGER.debug("Loading dataset: {}", location);
            IDataSet dataSet = loadDataSet(location);
            if (dataSet != null) {
                datasets.add(dataSet);
            }
        }
        return datasets;
    }

    /**
     * Class.getResourceAsStream resolves a relative name against the test class's package, so
     * "data.xml" in a test in package a.b means a/b/data.xml, while "/data.xml" is taken from the
     * classpath root.
     */
    private IDataSet loadDataSet(String location) throws DataSetException {
        if (location == null || location.trim().isEmpty()) {
            return null;
        }
        InputStream is = testClass.getResourceAsStream(location);
        if (is == null) {
            throw new DataSetException("Unable to find dataset " + location);
        }
        try {
            // The anonymous subclass registers converters under the prefixes hex, bin and uuid, so
            // a cell "uuid:..." is converted and a cell without a known prefix is kept.
            return new EnhancedXmlDataSet(is) {

                @Override
                public Map<String, Converter> getConverters() {
                    return new HashMap<String, Converter>() {
                        {
                            put("hex", new StandardConverters.HexToBinaryConverter());
                            put("bin", new StandardConverters.BinaryConverter());
                            put("uuid", new StandardConverters.UUIDConverter());
                        }
                    };
                }

            };
        } catch (DataSetException ex) {
            // Wrapped again so that the error names the location that failed to parse.
            throw new DataSetException("Problem with dataset " + location, ex);
        }
    }

    /**
     * Returns the cached wrapper when present. Otherwise it picks a DbUnit connection class by
     * substring of the lower-cased product name, and the first match wins. For example, "Microsoft
     * SQL Server" becomes "microsoft sql server", which matches none of db2, h2 or hsql and then
     * matches "sql server".
     */
    private IDatabaseConnection getConnection() throws DatabaseUnitException, SQLException {
        if (dbunitConnection != null) {
            return dbunitConnection;
        }
        // Null here only after after has released a connection, and only the DataSource
        // constructor leads there, so datasource is set.
        if (connection == null) {
            connection = datasource.getConnection();
        }

        String product = connection.getMetaData().getDatabaseProductName().toLowerCase();
        if (product.contains("db2")) {
            // The cached connection is reused by every later call, so the product name is only
            // inspected once per connection.
            return dbunitConnection = new Db2Connection(connection, schema);
        }
        if (product.contains("h2")) {
            return dbunitConnection = new H2Connection(connection, schema);
        }
        if (product.contains("hsql")) {
            return dbunitConnection = new HsqldbConnection(connection, schema);
        }
        if (product.contains("mckoi")) {
            return dbunitConnection = new MckoiConnection(connection, schema);
        }
        if (product.contains("sql server")) {
            return dbunitConnection = new MsSqlConnection(connection, schema);
        }
        if (product.contains("mysql")) {
            return dbunitConnection = new MySqlConnection(connection, schema);
        }
        if (product.contains("oracle")) {
            return dbunitConnection = new OracleConnection(connection, schema);
        }

        // Any product matched by none of the checks gets DbUnit's generic connection.
        return dbunitConnection = new DatabaseConnection(connection, schema);
    }

}
