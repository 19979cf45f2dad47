// Stand-in for the platform gateway, which cannot be had here (see the README): not part of the library.
package stub.gateway;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform gateway: the generic RPC over tables, done on H2. It reads the
 * library's bodies as plain JSON, writes names into SQL only after checking them against a plain
 * identifier pattern, and binds every value as a parameter.
 */
@Component
@SuppressWarnings("unchecked")
public class Tables {

    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");
    private static final Pattern AGG = Pattern.compile("(?i)(count|sum|avg|min|max|json_arrayagg)\\([A-Za-z][A-Za-z0-9_]*\\)");
    private static final Pattern ALIAS = Pattern.compile("(?i)" + AGG.pattern() + " AS [A-Za-z][A-Za-z0-9_]*");
    private static final Map<String, String> OPERATORS = Map.of("eq", "=", "ne", "<>", "gt", ">", "ge", ">=", "lt", "<", "le", "<=");

    private final JdbcTemplate jdbc;
    private final NamedParameterJdbcTemplate named;

    public Tables(JdbcTemplate jdbc, NamedParameterJdbcTemplate named) {
        this.jdbc = jdbc;
        this.named = named;
    }

    // ---------------------------------------------------------------- writes

    public Object add(String table, Map<String, Object> body) {
        List<Map<String, Object>> array = (List<Map<String, Object>>) body.get("jsonArray");
        if (null != array) {
            array.forEach(row -> insert(table, row));
            return null;
        }
        return insert(table, (Map<String, Object>) body.get("json"));
    }

    private Map<String, Object> insert(String table, Map<String, Object> json) {
        Map<String, Object> values = values(json);
        values.putIfAbsent("id", UUID.randomUUID().toString());
        addColumns(table, values);
        String sql = "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
                + values.keySet().stream().map(k -> "?").collect(Collectors.joining(", ")) + ")";
        jdbc.update(sql, values.values().toArray());
        return out(jdbc.queryForMap("SELECT * FROM " + table + " WHERE id = ?", values.get("id")), null);
    }

    public int update(String table, Map<String, Object> body) {
        Map<String, Object> values = values((Map<String, Object>) body.get("json"));
        values.remove("id");
        if (values.isEmpty() || !exists(table)) {
            return 0;
        }
        addColumns(table, values);
        List<Object> params = new ArrayList<>(values.values());
        String set = values.keySet().stream().map(c -> c + " = ?").collect(Collectors.joining(", "));
        return jdbc.update("UPDATE " + table + " SET " + set + where(body, params, false), params.toArray());
    }

    public int delete(String table, Map<String, Object> body) {
        if (!exists(table)) {
            return 0;
        }
        List<Object> params = new ArrayList<>();
        return jdbc.update("DELETE FROM " + table + where(body, params, true), params.toArray());
    }

    /**
     * The non-null values of a row, under their column names; objects and lists are kept as text.
     */
    private Map<String, Object> values(Map<String, Object> json) {
        Map<String, Object> values = new LinkedHashMap<>();
        if (null != json) {
            json.forEach((k, v) -> {
                if (null != v) {
                    values.put(column(k), v instanceof Map || v instanceof Collection ? v.toString() : v);
                }
            });
        }
        return values;
    }

    /**
     * Creates the table and any missing column, typed from the value.
     */
    private void addColumns(String table, Map<String, Object> values) {
        jdbc.execute("CREATE TABLE IF NOT EXISTS " + table + " (id VARCHAR(64) PRIMARY KEY)");
        Set<String> columns = columns(table);
        values.forEach((column, v) -> {
            if (!columns.contains(column)) {
                String type = v instanceof Boolean ? "BOOLEAN" : v instanceof Integer || v instanceof Long ? "BIGINT"
                        : v instanceof Number ? "DOUBLE" : "VARCHAR(4000)";
                jdbc.execute("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
            }
        });
    }

    // ---------------------------------------------------------------- reads

    /**
     * total: the count; one: the first row or null; list and the query forms: the rows.
     */
    public Object select(String table, String op, Map<String, Object> body) {
        boolean total = "total".equals(op);
        if (!exists(table)) {
            return total ? 0 : "one".equals(op) ? null : List.of();
        }
        Query q = new Query(body);
        List<Object> params = new ArrayList<>();
        String from = table;
        for (Map<String, Object> join : q.list("joinConditionList")) {
            from = join(from, table, join);
        }
        StringBuilder sql = new StringBuilder(" FROM " + from + " q" + where(body, params, false));
        List<String> select = new ArrayList<>();
        if (!q.groupby.isEmpty()) {
            select.addAll(q.groupby);
            q.groupAlias.forEach(a -> select.add(check(a, ALIAS)));
            sql.append(" GROUP BY ").append(String.join(", ", q.groupby));
            String having = groups(q.having, params, true);
            if (null != having) {
                sql.append(" HAVING ").append(having);
            }
        } else {
            q.filters.forEach(f -> select.add(column(f)));
            if (select.isEmpty()) {
                select.add("q.*");
            }
            q.aliasMap.forEach((k, v) -> select.add(column(k) + " AS " + check(v, NAME)));
        }
        if (total) {
            return jdbc.queryForObject("SELECT COUNT(*) FROM (SELECT " + String.join(", ", select) + sql + ") c", Integer.class, params.toArray());
        }
        List<String> sortby = new ArrayList<>(q.groupSortby);
        sortby.addAll(q.sortby);
        if (!sortby.isEmpty()) {
            sql.append(" ORDER BY ").append(sortby.stream().map(this::sort).collect(Collectors.joining(", ")));
        }
        Number page = (Number) body.get("page");
        Number pager = (Number) body.get("pager");
        if ("one".equals(op) && null == pager) {
            page = 0;
            pager = 1;
        }
        if (null != page && null != pager) {
            sql.append(" LIMIT ? OFFSET ?");
            params.add(pager.intValue());
            params.add(page.intValue() * pager.intValue());
        }
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT " + String.join(", ", select) + sql, params.toArray())
                .stream().map(row -> out(row, q.ignores)).collect(Collectors.toList());
        if ("one".equals(op)) {
            return rows.isEmpty() ? null : rows.get(0);
        }
        return rows;
    }

    /**
     * A left join: the table's rows with the joined table's other columns.
     */
    private String join(String from, String table, Map<String, Object> join) {
        String joined = check((String) join.get("table"), NAME);
        String joinColumn = column((String) join.get("joinColumn"));
        Set<String> own = columns(table);
        String others = columns(joined).stream().filter(c -> !own.contains(c) && !c.equals(joinColumn))
                .map(c -> ", j." + c).collect(Collectors.joining());
        return "(SELECT t.*" + others + " FROM " + from + " t LEFT JOIN " + joined + " j ON t."
                + column((String) join.get("column")) + " = j." + joinColumn + ")";
    }

    public Object sql(String op, Map<String, Object> body) {
        Map<String, Object> bean = (Map<String, Object>) body.get("sqlBean");
        String sql = (String) bean.get("sql");
        Map<String, Object> params = bean.get("params") == null ? Map.of() : (Map<String, Object>) bean.get("params");
        if ("select".equals(op)) {
            return named.queryForList(sql, params).stream().map(row -> out(row, null)).collect(Collectors.toList());
        }
        return named.update(sql, params);
    }

    // ---------------------------------------------------------------- conditions

    private String where(Map<String, Object> body, List<Object> params, boolean jsonEquals) {
        List<String> parts = new ArrayList<>();
        if (null != body.get("id")) {
            parts.add("id = ?");
            params.add(body.get("id"));
        }
        if (null != body.get("whereCondition")) {
            parts.add(condition((Map<String, Object>) body.get("whereCondition"), params, false));
        }
        Object list = body.get("whereConditionList");
        if (null != list) {
            parts.add(group(Map.of("conditionEcs", "AND", "conditions", list), params, false));
        }
        if (null != body.get("conditionGroup")) {
            parts.add(group((Map<String, Object>) body.get("conditionGroup"), params, false));
        }
        parts.add(groups((List<Map<String, Object>>) body.get("conditionGroupList"), params, false));
        List<Map<String, Object>> orGroups = (List<Map<String, Object>>) body.get("orConditionGroupList");
        if (null != orGroups) {
            List<Object> orParams = new ArrayList<>();
            List<String> ors = orGroups.stream().map(g -> group(g, orParams, false)).filter(s -> null != s).collect(Collectors.toList());
            if (!ors.isEmpty()) {
                parts.add("(" + String.join(" OR ", ors) + ")");
                params.addAll(orParams);
            }
        }
        if (jsonEquals) {
            values((Map<String, Object>) body.get("json")).forEach((column, v) -> {
                parts.add(column + " = ?");
                params.add(v);
            });
        }
        parts.removeIf(s -> null == s);
        return parts.isEmpty() ? "" : " WHERE " + String.join(" AND ", parts);
    }

    /**
     * Groups join one another by their first word (groupEcs).
     */
    private String groups(List<Map<String, Object>> groups, List<Object> params, boolean having) {
        String sql = null;
        for (Map<String, Object> g : null == groups ? List.<Map<String, Object>>of() : groups) {
            String next = group(g, params, having);
            if (null != next) {
                sql = null == sql ? next : "(" + sql + " " + ecs(g.get("groupEcs"), "AND") + " " + next + ")";
            }
        }
        return sql;
    }

    /**
     * Each condition after the first joins by its own ecs, else by the group's second word.
     */
    private String group(Map<String, Object> group, List<Object> params, boolean having) {
        String sql = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) group.get("conditions")) {
            String next = condition(c, params, having);
            String ecs = ecs(c.get("ecs"), ecs(group.get("conditionEcs"), "AND"));
            sql = null == sql ? next : "(" + sql + " " + ecs + " " + next + ")";
        }
        return sql;
    }

    private String condition(Map<String, Object> c, List<Object> params, boolean having) {
        String filed = (String) c.get("filed");
        String column = having ? check(filed, AGG) : column(filed);
        String symbol = String.valueOf(c.get("symbol"));
        Object value = c.get("value");
        if (OPERATORS.containsKey(symbol)) {
            params.add(value);
            return column + " " + OPERATORS.get(symbol) + " ?";
        }
        switch (symbol) {
            case "like":
            case "notLike":
            case "startsWith":
            case "endsWith":
                params.add(("startsWith".equals(symbol) ? "" : "%") + value + ("endsWith".equals(symbol) ? "" : "%"));
                return column + ("notLike".equals(symbol) ? " NOT LIKE ?" : " LIKE ?");
            case "in":
            case "notIn":
                List<Object> values = null == c.get("values") ? List.of(value) : (List<Object>) c.get("values");
                params.addAll(values);
                return column + ("in".equals(symbol) ? " IN (" : " NOT IN (") + values.stream().map(v -> "?").collect(Collectors.joining(", ")) + ")";
            case "between":
            case "notBetween":
                params.add(value);
                params.add(c.get("value2"));
                return column + ("between".equals(symbol) ? " BETWEEN ? AND ?" : " NOT BETWEEN ? AND ?");
            case "isNull":
                return column + " IS NULL";
            case "isNotNull":
                return column + " IS NOT NULL";
            case "findInSet":
                String separator = null == c.get("separator") ? "," : (String) c.get("separator");
                params.add(separator + value + separator);
                params.add(separator);
                params.add(separator);
                return "LOCATE(?, CONCAT(?, " + column + ", ?)) > 0";
            default:
                throw new IllegalArgumentException("未知条件: " + symbol);
        }
    }

    private static String ecs(Object ecs, String otherwise) {
        if (null == ecs) {
            return otherwise;
        }
        if (!"AND".equalsIgnoreCase(ecs.toString()) && !"OR".equalsIgnoreCase(ecs.toString())) {
            throw new IllegalArgumentException("未知连接: " + ecs);
        }
        return ecs.toString().toUpperCase();
    }

    // ---------------------------------------------------------------- names

    private String sort(String sortby) {
        String[] parts = sortby.trim().split("\\s+");
        String name = AGG.matcher(parts[0]).matches() ? parts[0] : column(parts[0]);
        if (parts.length > 2 || parts.length == 2 && !parts[1].matches("(?i)ASC|DESC")) {
            throw new IllegalArgumentException("非法排序: " + sortby);
        }
        return name + (parts.length == 2 ? " " + parts[1].toUpperCase() : "");
    }

    private static String check(String name, Pattern pattern) {
        if (null == name || !pattern.matcher(name).matches()) {
            throw new IllegalArgumentException("非法名称: " + name);
        }
        return name;
    }

    /**
     * The column of a key, which may be given in hump form: userName -> user_name.
     */
    static String column(String key) {
        return check(key, NAME).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    /**
     * A row with its keys in hump form, less the ignored keys.
     */
    private static Map<String, Object> out(Map<String, Object> row, Set<String> ignores) {
        Map<String, Object> out = new LinkedHashMap<>();
        row.forEach((k, v) -> out.put(Pattern.compile("_([a-z0-9])").matcher(k.toLowerCase()).replaceAll(m -> m.group(1).toUpperCase()), v));
        if (null != ignores) {
            ignores.forEach(i -> {
                out.remove(i);
            });
            out.keySet().removeIf(k -> ignores.contains(column(k)));
        }
        return out;
    }

    private boolean exists(String table) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM information_schema.tables WHERE table_name = ?", Integer.class, table) > 0;
    }

    private Set<String> columns(String table) {
        return new HashSet<>(jdbc.queryForList("SELECT column_name FROM information_schema.columns WHERE table_name = ?", String.class, table));
    }

    /**
     * The query settings of a body, whichever form it came in: the query form's own fields, or
     * RpcBody's groupByCondition (aggfun[i] applies to groupby[i]) and queryFilter.
     */
    private static class Query {
        final List<String> groupby = new ArrayList<>();
        final List<String> groupAlias = new ArrayList<>();
        final List<String> groupSortby = new ArrayList<>();
        final List<Map<String, Object>> having = new ArrayList<>();
        final Set<String> filters = new HashSet<>();
        final List<String> sortby = new ArrayList<>();
        final Set<String> ignores = new HashSet<>();
        final Map<String, String> aliasMap = new LinkedHashMap<>();
        private final Map<String, Object> body;

        Query(Map<String, Object> body) {
            this.body = body;
            strings(body.get("groupby")).forEach(g -> groupby.add(column(g)));
            groupAlias.addAll(strings(body.get("groupAlias")));
            groupSortby.addAll(strings(body.get("groupSortby")));
            having.addAll(list("groupByConditionGroupList"));
            filters.addAll(strings(body.get("filters")));
            sortby.addAll(strings(body.get("sortbyAttay")));
            ignores.addAll(strings(body.get("ignores")));
            putAliases(body.get("aliasMap"));
            Map<String, Object> byCondition = (Map<String, Object>) body.get("groupByCondition");
            if (null != byCondition) {
                List<String> columns = strings(byCondition.get("groupby")).stream().map(Tables::column).collect(Collectors.toList());
                List<String> aggfun = strings(byCondition.get("aggfun"));
                Map<String, String> aggregates = new LinkedHashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    String agg = (i < aggfun.size() ? aggfun.get(i) : "count") + "(" + columns.get(i) + ")";
                    aggregates.put(columns.get(i), agg);
                    groupAlias.add(agg + " AS " + columns.get(i) + "_" + agg.substring(0, agg.indexOf('(')));
                }
                groupby.addAll(columns);
                List<Map<String, Object>> havings = new ArrayList<>();
                for (Map<String, Object> c : (List<Map<String, Object>>) byCondition.getOrDefault("havings", List.of())) {
                    Map<String, Object> h = new LinkedHashMap<>(c);
                    h.put("filed", aggregates.get(column((String) c.get("filed"))));
                    havings.add(h);
                }
                having.add(Map.of("conditions", havings));
                for (String s : strings(byCondition.get("sortby"))) {
                    String[] parts = s.trim().split("\\s+", 2);
                    groupSortby.add(aggregates.getOrDefault(column(parts[0]), parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
                }
            }
            Map<String, Object> queryFilter = (Map<String, Object>) body.get("queryFilter");
            if (null != queryFilter) {
                filters.addAll(strings(queryFilter.get("filters")));
                if (!filters.isEmpty()) {
                    filters.addAll(strings(queryFilter.get("fixeds")));
                }
                sortby.addAll(strings(queryFilter.get("sortby")));
                ignores.addAll(strings(queryFilter.get("ignores")));
                putAliases(queryFilter.get("aliasMap"));
            }
        }

        private void putAliases(Object map) {
            if (null != map) {
                ((Map<String, Object>) map).forEach((k, v) -> aliasMap.put(k, String.valueOf(v)));
            }
        }

        List<Map<String, Object>> list(String key) {
            return null == body.get(key) ? List.of() : (List<Map<String, Object>>) body.get(key);
        }

        private static List<String> strings(Object value) {
            return null == value ? List.of() : ((Collection<Object>) value).stream().map(String::valueOf).collect(Collectors.toList());
        }
    }
}
