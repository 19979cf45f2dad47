package com.evvavio.interfaces;

import com.evvavio.model.BaseBean;

/**
 * 标记: 实体的数据访问
 */
public interface IMapper<T extends BaseBean> {
}
