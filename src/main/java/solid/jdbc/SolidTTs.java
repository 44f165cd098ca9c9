package solid.jdbc;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ssa.SSA_STMT;

/**
 * Accessor for a TIMESTAMP column or parameter, and through SolidTDt and SolidTT for DATE and
 * TIME. Values move as their text: "yyyy-mm-dd", "hh:mm:ss" or "yyyy-mm-dd hh:mm:ss[.fffffffff]".
 */
class SolidTTs extends SolidTA {

    private String s_value;
    /**
     * One of Types.DATE, TIME or TIMESTAMP. It selects parsing and formatting, and decides which
     * getters and setters reject the value.
     */
    private final int s_colsqltype_;

    SolidTTs(SolidConnection connection, int columnnumber, SSA_STMT stmt) {
        // Without a type the column is a TIMESTAMP.
        this(connection, columnnumber, stmt, Types.TIMESTAMP);
    }

    SolidTTs(SolidConnection connection, int columnnumber, SSA_STMT stmt, int sqltype) {
        super(connection, stmt, columnnumber);
        s_colsqltype_ = sqltype;
    }

    int getInstanceType() {
        return TC;
    }

    public void setParameterData() throws SQLException {
        setTextParam(s_value);
    }

    /**
     * The fields year, month, day, hour, minute, second and nanos of the value's text; a TIME text
     * fills only hour, minute and second. For example ".5" gives 500000000 nanos.
     */
    private int[] getFields() throws SQLException {
        int[] f = new int[7];
        try {
            // A full timestamp text splits into seven parts. A date text gives three parts and
            // leaves the time fields 0.
            String[] p = getTextData().split("[-: .T]");
            // A TIME text begins with the hour, so its parts fill fields 3 to 5.
            int first = (s_colsqltype_ == Types.TIME) ? 3 : 0;
            // Only fields 0 to 5 come from this loop, and the fraction is handled apart. Parts
            // past the sixth are ignored.
            for (int i = 0; i < p.length && first + i < 6; i++)
                f[first + i] = Integer.parseInt(p[i]);
            if (first == 0 && p.length > 6)
                f[6] = Integer.parseInt((p[6] + "00000000").substring(0, 9));
        }
        catch (RuntimeException e) {
            s_InvDt();
        }
        return f;
    }

    /**
     * The text of the instant x as wall-clock time in the zone of cal, or in the default zone
     * without one, in the form of this column type.
     */
    private String format(java.util.Date x, int nanos, Calendar cal) {
        // Cloning keeps setTimeInMillis from moving the caller's calendar.
        Calendar c = (cal == null) ? new GregorianCalendar() : (Calendar) cal.clone();
        c.setTimeInMillis(x.getTime());
        // Calendar.MONTH counts from 0, so 1 is added.
        String d = String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        String t = String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        switch (s_colsqltype_) {
        case Types.DATE:
            return d;
        case Types.TIME:
            return t;
        default:
            // The fraction is written only when nanos is non-zero, always with nine digits: 5000
            // nanos gives ".000005000".
            return d + " " + t + (nanos == 0 ? "" : String.format(".%09d", nanos));
        }
    }

    String getString(SolidResultSet rs) throws SQLException {
        return getTextData();
    }

    /**
     * The text must parse as a value of the column type, else the conversion is invalid.
     */
    void setString(String x) throws SQLException {
        String s = x.trim();
        try {
            // The parse only validates. The trimmed text itself is kept and sent.
            if (s_colsqltype_ == Types.DATE)
                Date.valueOf(s);
            else if (s_colsqltype_ == Types.TIME)
                Time.valueOf(s);
            else
                Timestamp.valueOf(s);
        }
        catch (IllegalArgumentException e) {
            s_InvCnv();
        }
        s_value = s;
    }

    Date getDate(SolidResultSet rs) throws SQLException {
        return getDate(rs, null);
    }

    Date getDate(SolidResultSet rs, Calendar cal) throws SQLException {
        // A TIME value has no date part.
        if (s_colsqltype_ == Types.TIME)
            s_InvAss();
        int[] f = getFields();
        try {
            return createDate(f[0], f[1], f[2], cal);
        }
        catch (Exception e) {
            s_InvDt();
        }
        return null;
    }

    void setDate(Date x) throws SQLException {
        setDate(x, null);
    }

    void setDate(Date x, Calendar cal) throws SQLException {
        // In a TIMESTAMP column the time of day carried by x's milliseconds is sent as well.
        if (s_colsqltype_ == Types.TIME)
            s_InvCnv();
        s_value = format(x, 0, cal);
    }

    Time getTime(SolidResultSet rs) throws SQLException {
        return getTime(rs, null);
    }

    Time getTime(SolidResultSet rs, Calendar cal) throws SQLException {
        if (s_colsqltype_ == Types.DATE)
            s_InvAss();
        int[] f = getFields();
        try {
            return createTime(f[3], f[4], f[5], cal);
        }
        catch (Exception e) {
            s_InvDt();
        }
        return null;
    }

    void setTime(Time x) throws SQLException {
        setTime(x, null);
    }

    void setTime(Time x, Calendar cal) throws SQLException {
        if (s_colsqltype_ == Types.DATE)
            s_InvCnv();
        // In a TIMESTAMP column the date part also comes from x's milliseconds.
        s_value = format(x, 0, cal);
    }

    Timestamp getTimestamp(SolidResultSet rs) throws SQLException {
        return getTimestamp(rs, null);
    }

    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException {
        // A DATE column is accepted here; its time fields and nanos read as 0.
        if (s_colsqltype_ == Types.TIME)
            s_InvAss();
        int[] f = getFields();
        try {
            return createTimestamp(f[0], f[1], f[2], f[3], f[4], f[5], f[6], cal);
        }
        catch (Exception e) {
            s_InvDt();
        }
        return null;
    }

    void setTimestamp(Timestamp x) throws SQLException {
        setTimestamp(x, null);
    }

    void setTimestamp(Timestamp x, Calendar cal) throws SQLException {
        // This is allowed for every type. DATE keeps only the date, TIME only the time, and only
        // TIMESTAMP keeps nanos.
        s_value = format(x, x.getNanos(), cal);
    }
}
