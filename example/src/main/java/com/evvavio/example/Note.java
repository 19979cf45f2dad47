/*
 * Entity mapped to table example_note that adds title and stars to the id and non-data flags
 * inherited from BaseBean; equality includes the inherited fields.
 */
package com.evvavio.example;

import com.evvavio.model.BaseBean;
import com.evvavio.util.sql.annotation.EvvavioTable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@EvvavioTable(name = "example_note")
public class Note extends BaseBean {

    private String title;

    private Integer stars;
}
