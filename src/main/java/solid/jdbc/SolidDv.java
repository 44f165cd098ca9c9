/*
 * Version numbers and display name that SolidDriver returns from its version methods and toString.
 */
package solid.jdbc;

/**
 * JDBC versionemodul
 */

final class SolidDv {
  static final int DRIVER_MAJOR_VERSION = 4;
  static final int DRIVER_MINOR_VERSION = 50;
  static final String DRIVER_NAME = "SOLID Server JDBC driver 04.50.0068";
  static final String DRIVER_VERSION = "04.50.0068";
}
