package solid.jdbc;

/**
 * The description of one result column or parameter, read from its property list.
 */
final class SolidColProp {
    /**
     * Plain package-visible fields with no checks; readers take the values as they were filled.
     */
    int s_ci_type;
    int s_ci_sqltype;
    int s_ci_len;
    int s_ci_scale;
    boolean s_ci_nullable;
    int s_ci_precision;
    String s_ci_name;
}
