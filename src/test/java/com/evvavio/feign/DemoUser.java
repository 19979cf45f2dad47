/*
 * Row type of the demo_user table; the SQL tests read its camelCase fields as snake_case columns
 * such as user_name.
 */
package com.evvavio.feign;

import com.evvavio.model.BaseBean;
import com.evvavio.util.sql.annotation.EvvavioTable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@EvvavioTable(name = "demo_user")
public class DemoUser extends BaseBean {

    private String userName;

    private Integer age;

    private String status;

    private String tags;
}
