/*
 * Runs raw SQL through the table service's ISqlExecutor: literal and named-parameter inserts,
 * updates and deletes, then reads a select's result set as JSON, values and beans. The result sets
 * are read again after later writes, and they show those writes, so a read does not reuse the rows
 * seen at select time. A failing statement is expected to surface as AppErrorException.
 */
package com.evvavio.feign;

import com.evvavio.exception.AppErrorException;
import com.evvavio.interfaces.ISqlExecutor;
import com.evvavio.interfaces.ISqlResultSet;
import com.evvavio.model.sql.GtCondition;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqlTest extends GatewayTest {

    @Test
    void sqlExecutor() {
        // Seeds ann so that the full select below sees four names.
        users().deleteBy(new GtCondition("age", -1), null);
        users().add(user("ann", 20, "on"));
        ISqlExecutor sql = users().getSqlExecutor();

        sql.excuteInsert("INSERT INTO demo_user (id, user_name, age) VALUES ('s1', 'sue', 7)");
        // :name placeholders are bound by key from the map.
        sql.excuteInsert("INSERT INTO demo_user (id, user_name, age) VALUES (:id, :name, :age)", Map.of("id", "s2", "name", "sam", "age", 8));
        assertEquals(1, sql.excuteUpdate("UPDATE demo_user SET status = 'sql' WHERE id = 's1'"));
        // Age < 10 matches sue (7) and sam (8), not ann (20).
        assertEquals(2, sql.excuteUpdate("UPDATE demo_user SET status = :status WHERE age < :age", Map.of("status", "young", "age", 10)));

        ISqlResultSet young = sql.excuteSelect("SELECT id, user_name, age FROM demo_user WHERE status = :status ORDER BY age", Map.of("status", "young"));
        // listJson turns column user_name into the key userName, while listValue accepts the raw
        // column name.
        assertEquals("sue", young.listJson().get(0).getString("userName"));
        assertEquals(List.of("sue", "sam"), young.listValue("user_name", String.class));
        assertEquals(7, young.oneValue("age", Integer.class));
        assertEquals("s1", young.json().getString("id"));
        assertEquals(8, young.list(DemoUser.class).get(1).getAge());
        assertEquals("sue", young.one(DemoUser.class).getUserName());
        sql.excuteInsert("INSERT INTO demo_user (id, user_name, age, status) VALUES ('s0', 'sid', 6, 'young')");
        // After inserting sid (age 6, young), one() on the same result set returns sid, so the
        // query runs again on each read.
        assertEquals("sid", young.one(DemoUser.class).getUserName());

        ISqlResultSet all = sql.excuteSelect("SELECT user_name FROM demo_user ORDER BY user_name");
        // listValue also accepts the camelCase name of the column.
        assertEquals(List.of("ann", "sam", "sid", "sue"), all.listValue("userName", String.class));
        assertEquals(1, sql.excuteDelete("DELETE FROM demo_user WHERE user_name = 'ann'"));
        // Sue, sam and sid are young, so 3 rows go and the table is empty.
        assertEquals(3, sql.excuteDelete("DELETE FROM demo_user WHERE status = :status", Map.of("status", "young")));
        // The earlier result set now finds no rows and gives null.
        assertNull(all.json());

        AppErrorException e = assertThrows(AppErrorException.class, () -> sql.excuteUpdate("UPDATE no_such_table SET a = 1"));
        // The message names the missing table.
        assertTrue(e.getMessage().contains("no_such_table"), e.getMessage());
    }
}
