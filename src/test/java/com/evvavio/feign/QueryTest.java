/*
 * Drives the fluent query wrapper from getQuery() through the gateway. Every test starts from four
 * seeded rows: ann (20, on, tags "a,b"), bob (30, off, "b"), cat (40, on, no tags) and dan (50,
 * off, "a;c"). Each assertion builds a fresh wrapper and compares sorted names, values, maps or
 * JSON with what those rows must give. The tests cover single conditions, connectors and groups,
 * paging, column selection, aliasing, a left join with demo_dept, and grouped aggregates.
 */
package com.evvavio.feign;

import com.alibaba.fastjson.JSONObject;
import com.evvavio.interfaces.IQueryWrapper;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.AndAndConditionGroup;
import com.evvavio.model.sql.AndOrConditionGroup;
import com.evvavio.model.sql.EqCondition;
import com.evvavio.model.sql.GroupByCondition;
import com.evvavio.model.sql.GtCondition;
import com.evvavio.model.sql.LeftJoinCondition;
import com.evvavio.model.sql.LtCondition;
import com.evvavio.model.sql.QueryFilter;
import com.evvavio.feign.util.FeignFactory;
import com.evvavio.util.sql.annotation.EvvavioTable;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class QueryTest extends GatewayTest {

    /**
     * Row type for demo_dept, used only as the right side of the left join.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    @EvvavioTable(name = "demo_dept")
    public static class DemoDept extends BaseBean {
        private String code;
        private String deptName;
    }

    @BeforeEach
    void seed() {
        // Clearing and reseeding before each test keeps the expected names fixed; the tags mix a
        // comma list, a semicolon list and a null.
        users().deleteBy(new GtCondition("age", -1), null);
        DemoUser ann = user("ann", 20, "on");
        ann.setTags("a,b");
        DemoUser bob = user("bob", 30, "off");
        bob.setTags("b");
        DemoUser dan = user("dan", 50, "off");
        dan.setTags("a;c");
        users().add(List.of(ann, bob, user("cat", 40, "on"), dan));
    }

    /**
     * A fresh wrapper for each assertion, so conditions never carry over from one to the next.
     */
    private IQueryWrapper<DemoUser> q() {
        return users().getQuery();
    }

    private static String names(IQueryWrapper<DemoUser> query) {
        List<DemoUser> list = query.list();
        // A null list is treated like an empty result.
        return null == list ? "" : list.stream().map(DemoUser::getUserName).sorted().collect(Collectors.joining(","));
    }

    @Test
    void conditions() {
        assertEquals("ann,cat", names(q().eq("status", "on")));
        assertEquals("bob,dan", names(q().ne("status", "on")));
        assertEquals("ann", names(q().in("age", 20)));
        assertEquals("ann,bob", names(q().in("age", 20, 30)));
        assertEquals("cat,dan", names(q().notIn("age", 20, 30)));
        // Like matches anywhere in the value: ann, cat and dan all contain "a".
        assertEquals("ann,cat,dan", names(q().like("userName", "a")));
        assertEquals("bob", names(q().notLike("userName", "a")));
        assertEquals("bob", names(q().startsWith("userName", "b")));
        assertEquals("ann,dan", names(q().endsWith("userName", "n")));
        assertEquals("cat,dan", names(q().gt("age", 30)));
        assertEquals("bob,cat,dan", names(q().ge("age", 30)));
        assertEquals("ann", names(q().lt("age", 30)));
        assertEquals("ann,bob", names(q().le("age", 30)));
        assertEquals("bob,cat", names(q().between("age", 25, 45)));
        assertEquals("ann,dan", names(q().notBetween("age", 25, 45)));
        // Cat is the only row without tags.
        assertEquals("cat", names(q().isNull("tags")));
        assertEquals("ann,bob,dan", names(q().isNotNull("tags")));
        // Matches "b" as an item of the comma-separated tags: ann "a,b" and bob "b".
        assertEquals("ann,bob", names(q().setin("tags", "b")));
        // With ";" as separator, dan's "a;c" contains c.
        assertEquals("dan", names(q().findInSet("tags", "c", ";")));
        // The bean's non-null fields become equality conditions; here status off gives bob and
        // dan.
        assertEquals("bob,dan", names(q().byBean(user(null, null, "off"))));
        assertEquals("ann,dan", names(q().searchby("userName", "an")));
        // The term is searched in each listed column: b is in bob's name and in the tags of ann
        // and bob.
        assertEquals("ann,bob", names(q().searchby("userName,tags", "b")));
        // With age named as both columns, only bob, whose age equals 30, matches.
        assertEquals("bob", names(q().period("age", "age", 30)));
        // Both bounds are included: 30 (bob) and 40 (cat).
        assertEquals("bob,cat", names(q().frame("age", 30, 40)));
    }

    @Test
    void connectorsAndGroups() {
        // Status on gives ann and cat, and or adds bob.
        assertEquals("ann,bob,cat", names(q().eq("status", "on").or().eq("userName", "bob")));
        assertEquals("cat", names(q().eq("status", "on").and().gt("age", 25)));
        assertEquals("ann,bob,cat", names(q().eq("status", "on").orNew().eq("userName", "bob")));
        // Off gives bob and dan; age > 40 keeps dan.
        assertEquals("dan", names(q().eq("status", "off").andNew().gt("age", 40)));
        // The conditions passed to or are ORed with each other, giving ann or bob.
        assertEquals("ann,bob", names(q().AND().or(new EqCondition("userName", "ann"), new EqCondition("userName", "bob"))));
        // Off (bob, dan) OR (age < 35 and on, which is ann) gives three names.
        assertEquals("ann,bob,dan", names(q().eq("status", "off").OR().and(new LtCondition("age", 35), new EqCondition("status", "on"))));
        assertEquals("ann,cat", names(q().andCondition(new EqCondition("status", "on"))));
        assertEquals("cat", names(q().andConditions(List.of(new EqCondition("status", "on"), new GtCondition("age", 25)))));
        assertEquals("ann,dan", names(q().andConditionGroupList(List.of(new AndOrConditionGroup(List.of(new EqCondition("userName", "ann"), new EqCondition("userName", "dan")))))));
        // The groups are ORed among themselves (ann or bob), and the result is ANDed with status
        // on, leaving ann; an OR with the eq would give ann, bob and cat.
        assertEquals("ann", names(q().eq("status", "on").orConditionGroupList(List.of(new AndAndConditionGroup(new EqCondition("userName", "ann")), new AndAndConditionGroup(new EqCondition("userName", "bob"))))));
    }

    @Test
    void results() {
        assertEquals(List.of("ann", "bob", "cat", "dan"), q().sortbyAsc("age").listValue("userName", String.class));
        // Page indexes start at 0: page 0 of size 2 in descending age is dan then cat.
        assertEquals(List.of("dan", "cat"), q().sortbyDesc("age").page(0, 2).list().stream().map(DemoUser::getUserName).collect(Collectors.toList()));
        // Page 1 of size 2 in ascending age is the third and fourth rows.
        assertEquals(List.of("cat", "dan"), q().sortbyAsc("age").page(1, 2).listValue("userName", String.class));
        // A negative page index turns paging off, so all four rows come back.
        assertEquals(4, q().page(-1, 2).listJson().size());
        // filters limits the returned columns to userName.
        assertEquals(List.of("userName"), List.copyOf(q().filters("userName").json().keySet()));
        assertEquals("dan", q().sortbyDesc("age").one().getUserName());
        assertEquals(20, q().eq("userName", "ann").oneValue("age", Integer.class));
        assertEquals(2, q().eq("status", "on").total());
        Map<String, DemoUser> byName = q().map("userName");
        assertEquals(30, byName.get("bob").getAge());
        Map<String, Integer> ages = q().map("userName", "age");
        assertEquals(Map.of("ann", 20, "bob", 30, "cat", 40, "dan", 50), ages);
        assertFalse(q().ignores("age").json().containsKey("age"));
        // The alias renames the column in the result, and it is read back under the new name.
        assertEquals("ann", q().eq("age", 20).alias("userName", "nick").one().getFieldValue("nick"));

        QueryFilter filter = new QueryFilter();
        filter.setFilters(new String[]{"userName"});
        filter.setFixeds(new String[]{"age"});
        filter.setSortby(new String[]{"age desc"});
        filter.setAliasMap(Map.of("user_name", "nick"));
        filter.setIgnores(new String[]{"status"});
        JSONObject first = q().addQueryFilter(filter).json();
        // Sorted by age descending the first row is dan. The row keeps the filtered userName and
        // the fixed age, gains nick from the alias of column user_name, and drops status.
        assertEquals(Map.of("userName", "dan", "age", 50, "nick", "dan"), first);

        // An empty condition list with a null bean clears demo_dept, so exactly one department
        // matches below.
        FeignFactory.make(DemoDept.class).deleteBy(List.of(), null);
        DemoDept dept = new DemoDept();
        dept.setCode("on");
        dept.setDeptName("Online");
        FeignFactory.make(DemoDept.class).add(dept);
        // Ann's status on equals the department code on, so the joined row carries deptName.
        JSONObject joined = q().leftJoin(new LeftJoinCondition("demo_dept", "status", "code")).eq("userName", "ann").json();
        assertEquals("Online", joined.getString("deptName"));
    }

    @Test
    void grouping() {
        // Eve makes the on group three rows (ann, cat, eve) against two off rows (bob, dan).
        users().add(user("eve", 60, "on"));
        List<DemoUser> counts = q().groupCount("status").groupSortbyDesc("status").list();
        assertEquals("on", counts.get(0).getStatus());
        // Aggregates are read through getFieldValue as column_function, here status_count.
        assertEquals(3, counts.get(0).getFieldValue("status_count"));
        assertEquals(2, counts.get(1).getFieldValue("status_count"));
        assertEquals(List.of("off"), q().groupCount("status").groupSortbyAsc("status").listValue("status", String.class).subList(0, 1));
        // The having value is compared with the count, not the status text: only the group of 3
        // exceeds 2.
        assertEquals(List.of("on"), q().groupCount("status").having(new GtCondition("status", 2)).listValue("status", String.class));
        // total counts groups, not rows.
        assertEquals(2, q().groupCount("status").total());

        assertEquals(60, q().groupMax("age").groupSortbyDesc("age").one().getFieldValue("age_max"));
        // In json() the aggregate key is camelCase, ageMin, unlike the age_max field name above.
        assertEquals(20, q().groupMin("age").groupSortbyAsc("age").json().getInteger("ageMin"));
        assertEquals(50, q().groupSum("age").eq("userName", "dan").json().getInteger("ageSum"));
        assertEquals(30, q().groupAvg("age").eq("userName", "bob").json().getInteger("ageAvg"));

        GroupByCondition sumOfAges = new GroupByCondition();
        sumOfAges.setGroupby(new String[]{"status"});
        sumOfAges.setAggfun(new String[]{"count(age)", "sum(age)"});
        sumOfAges.setSortby(new String[]{"age desc"});
        // Each aggregate becomes column_function: on sums 20 + 40 + 60 = 120 over 3 ages, and
        // sorting by age descending puts on first.
        List<DemoUser> sums = q().addGroupByCondition(sumOfAges).list();
        assertEquals("on", sums.get(0).getStatus());
        assertEquals(3, sums.get(0).getFieldValue("age_count"));
        assertEquals(120, sums.get(0).getFieldValue("age_sum"));

        GroupByCondition counted = new GroupByCondition();
        counted.setGroupby(new String[]{"status"});
        counted.setAggfun(new String[]{"count"});
        counted.setHavings(List.of(new LtCondition("status", 3)));
        // A bare count with a having of less than 3 keeps only the off group of 2.
        assertEquals(List.of("off"), q().addGroupByCondition(counted).listValue("status", String.class));
    }
}
