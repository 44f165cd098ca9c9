/*
 * Opens one connection in try-with-resources so it closes even when a step fails, then creates a
 * table, inserts three rows, queries them and drops the table. DROP TABLE is the last step, so if
 * anything before it fails, FRUIT is left in place and the next run's CREATE TABLE fails.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to the stand-in server of the README, creates a table, inserts rows with a prepared
 * statement, queries them and prints them.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loads the driver class by name so that its static initialization runs before
        // DriverManager is asked for a solid URL.
        Class.forName("solid.jdbc.SolidDriver");
        try (Connection con = DriverManager.getConnection("jdbc:solid://localhost:1315/dba/dba")) {
            Statement st = con.createStatement();
            st.execute("CREATE TABLE FRUIT (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), PRICE NUMERIC(8,2))");
            PreparedStatement ins = con.prepareStatement("INSERT INTO FRUIT VALUES (?, ?, ?)");
            String names[] = { "apple", "pear", "plum" };
            for (int i = 0; i < names.length; i++) {
                ins.setInt(1, i + 1);
                ins.setString(2, names[i]);
                // The price is 1.25 times the row number: apple 1.25, pear 2.50, plum 3.75.
                ins.setBigDecimal(3, new java.math.BigDecimal("1.25").multiply(java.math.BigDecimal.valueOf(i + 1)));
                ins.executeUpdate();
            }
            ResultSet rs = st.executeQuery("SELECT ID, NAME, PRICE FROM FRUIT ORDER BY ID");
            while (rs.next())
                System.out.println(rs.getInt(1) + " " + rs.getString("NAME") + " " + rs.getBigDecimal(3));
            st.execute("DROP TABLE FRUIT");
        }
    }
}
