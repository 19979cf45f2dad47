/*
 * Opens a new OR-type condition group on a shared FeignQueryWrapper, passes each given condition
 * to its where method, and returns that same wrapper for further chaining. The two methods differ
 * only in the ecs value they set and the group class they append.
 */
package com.evvavio.feign.service.query;

import com.evvavio.interfaces.IOrQueryWrapper;
import com.evvavio.model.BaseBean;
import com.evvavio.model.sql.OrAndConditionGroup;
import com.evvavio.model.sql.OrOrConditionGroup;
import com.evvavio.model.sql.WhereCondition;

import java.util.ArrayList;

public class FeignOrQueryWrapper<T extends BaseBean> implements IOrQueryWrapper<T> {

    /**
     * The builder edited in place by both methods; nothing is copied.
     */
    private FeignQueryWrapper<T> wrapper;

    public FeignOrQueryWrapper (FeignQueryWrapper<T> wrapper){
        this.wrapper = wrapper;
    }

    @Override
    public FeignQueryWrapper<T> and(WhereCondition... conditions) {
        // ecs is set before the group is appended and before any where call.
        wrapper.ecs = "AND";
        // Created on first use, so a wrapper with no groups yet can still take one.
        if (wrapper.conditionGroupList == null) {
            wrapper.conditionGroupList = new ArrayList<>();
        }
        wrapper.conditionGroupList.add(new OrAndConditionGroup());
        // With null or no conditions, the appended group simply stays empty.
        if(null != conditions) {
            for (WhereCondition c : conditions) {
                wrapper.where(c);
            }
        }
        return wrapper;
    }

    @Override
    public FeignQueryWrapper<T> or(WhereCondition... conditions) {
        wrapper.ecs = "OR";
        if (wrapper.conditionGroupList == null) {
            wrapper.conditionGroupList = new ArrayList<>();
        }
        wrapper.conditionGroupList.add(new OrOrConditionGroup());
        if(null != conditions) {
            for (WhereCondition c : conditions) {
                wrapper.where(c);
            }
        }
        return wrapper;
    }
}
