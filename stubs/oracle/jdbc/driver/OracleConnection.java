/*
 * Stand-in for the vendor's JDBC connection type oracle.jdbc.driver.OracleConnection, which no
 * registry serves. DefaultConnectionPool only tests connections against it with instanceof.
 */
package oracle.jdbc.driver;

public interface OracleConnection extends java.sql.Connection
{
}
