/*
 * Runs every overload of the FeignFactory-made service through the gateway against the demo_user
 * table. The main test empties the table and inserts ann (20, on), bob (30, off), cat (40, on) and
 * dan (50, off). It then reads, counts, updates and deletes in an order where each step relies on
 * the rows the earlier steps left behind, and it ends with an empty table. The second test expects
 * a query on an unknown column to come back as AppErrorException with code -1.
 */
package com.evvavio.feign;

import com.evvavio.exception.AppErrorException;
import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.model.sql.AndAndConditionGroup;
import com.evvavio.model.sql.AndOrConditionGroup;
import com.evvavio.model.sql.ConditionGroup;
import com.evvavio.model.sql.EqCondition;
import com.evvavio.model.sql.GtCondition;
import com.evvavio.model.sql.LtCondition;
import com.evvavio.model.sql.QueryFilter;
import com.evvavio.model.sql.WhereCondition;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CrudTest extends GatewayTest {

    private final JoyaFeignService<DemoUser> service = users();

    /**
     * Sorting the names keeps the assertions independent of the row order the gateway returns.
     */
    private List<String> names(List<DemoUser> users) {
        return users.stream().map(DemoUser::getUserName).sorted().collect(Collectors.toList());
    }

    @Test
    void crudThroughFeignFactoryMake() {
        // Removes every row whose age is above -1, so rows left by earlier tests cannot skew the
        // counts below.
        service.deleteBy(new GtCondition("age", -1), null);
        DemoUser ann = service.add(user("ann", 20, "on"));
        assertNotNull(ann.getId());
        assertEquals("ann", ann.getUserName());
        // The explicit id "u-bob" is what the later getById, update and delete calls use to
        // address bob.
        assertEquals("bob", service.add("u-bob", user("bob", 30, "off")).getUserName());
        service.add(List.of(user("cat", 40, "on"), user("dan", 50, "off")));

        assertEquals(30, service.getById("u-bob").getAge());
        assertEquals("cat", service.getOne(new EqCondition("userName", "cat")).getUserName());
        assertEquals("dan", service.getOne(List.of(new GtCondition("age", 45))).getUserName());
        // Only ann (20) is under 25, so the single-condition group yields her.
        assertEquals("ann", service.getOne(new AndAndConditionGroup(new LtCondition("age", 25))).getUserName());
        // A query that matches nothing yields null rather than an exception.
        assertNull(service.getOne(new EqCondition("userName", "nobody")));

        assertEquals(List.of("ann", "bob", "cat", "dan"), names(service.getList()));
        assertEquals(List.of("ann", "cat"), names(service.getList(new EqCondition("status", "on"))));
        // Conditions in one list are ANDed: status on and age > 30 leaves cat only, since ann is
        // 20.
        assertEquals(List.of("cat"), names(service.getList(List.of(new EqCondition("status", "on"), new GtCondition("age", 30)))));
        // The members of this group are ORed: age < 25 (ann) or age > 45 (dan); the group is
        // reused for getTotal below.
        ConditionGroup either = new AndOrConditionGroup(List.of(new LtCondition("age", 25), new GtCondition("age", 45)));
        assertEquals(List.of("ann", "dan"), names(service.getList(either)));
        QueryFilter byAgeDesc = new QueryFilter();
        byAgeDesc.setSortby(new String[]{"age desc"});
        // The first list (age > 10) keeps all four rows. The second list gives bob, so its groups
        // are ORed: status on or name bob leaves ann, bob and cat. Sorted by age descending that
        // is cat, bob, ann. Page 1 of size 1 is zero-based, as the page-0 call below returns the
        // first row, so it is bob.
        List<DemoUser> page = service.getList(List.of(new AndAndConditionGroup(new GtCondition("age", 10))),
                List.of(new AndAndConditionGroup(new EqCondition("status", "on")), new AndAndConditionGroup(new EqCondition("userName", "bob"))),
                null, byAgeDesc, 1, 1);
        assertEquals(List.of("bob"), names(page));
        assertEquals("dan", service.getOne(null, null, null, byAgeDesc, 0, 1).getUserName());

        // The cast picks the WhereCondition overload, since a bare null is ambiguous; no condition
        // counts all four rows.
        assertEquals(4, service.getTotal((WhereCondition) null));
        assertEquals(2, service.getTotal(new EqCondition("status", "off")));
        // Status off gives bob and dan; age < 40 keeps bob only.
        assertEquals(1, service.getTotal(List.of(new EqCondition("status", "off"), new LtCondition("age", 40))));
        assertEquals(2, service.getTotal(either));
        // Age > 25 matches bob, cat and dan.
        assertEquals(3, service.getTotal(List.of(new AndAndConditionGroup(new GtCondition("age", 25))), null, null, null));

        ann.setAge(21);
        // update(bean) takes the row id from the bean itself.
        assertEquals(1, service.update(ann));
        assertEquals(21, service.getById(ann.getId()).getAge());
        // The bean's null name is not written, so bob keeps his name after only the age changes.
        assertEquals(1, service.update("u-bob", user(null, 31, null)));
        assertEquals("bob", service.getById("u-bob").getUserName());
        // Bob and dan are both off and become gone; their null name and age stay as they were.
        assertEquals(2, service.updateBy(new EqCondition("status", "off"), user(null, null, "gone")));
        // Of the two gone rows only dan is over 40, so bob remains the only gone row.
        assertEquals(1, service.updateBy(List.of(new EqCondition("status", "gone"), new GtCondition("age", 40)), user(null, null, "left")));
        assertEquals(List.of("bob"), names(service.getList(new EqCondition("status", "gone"))));

        assertEquals(1, service.delete("u-bob"));
        // The bean's non-null fields act as extra match conditions: the name differs, so nothing
        // is deleted and ann survives for the next call.
        assertEquals(0, service.delete(ann.getId(), user("someone else", null, null)));
        assertEquals(1, service.delete(ann.getId(), user("ann", null, null)));
        assertEquals(1, service.deleteBy(new EqCondition("status", "left")));
        // Cat's status is on, so the extra bean condition status off matches nothing; without the
        // bean the next call removes her.
        assertEquals(0, service.deleteBy(List.of(new EqCondition("userName", "cat")), user(null, null, "off")));
        assertEquals(1, service.deleteBy(List.of(new EqCondition("userName", "cat"))));
        assertEquals(0, service.getTotal((WhereCondition) null));
    }

    @Test
    void aRefusedCallSurfacesAsAppErrorException() {
        service.add(user("eve", 20, "on"));
        AppErrorException e = assertThrows(AppErrorException.class, () -> service.getList(new EqCondition("noSuchColumn", 1)));
        assertEquals(-1, e.getCode());
        // The message carries the snake_case no_such_column, so the camelCase field name is
        // converted before it reaches the database.
        assertTrue(e.getMessage().contains("no_such_column"), e.getMessage());
    }
}
