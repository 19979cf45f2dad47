/*
 * Ties the generic service to an entity class known only at runtime; getBeanClass returns the
 * class given to the constructor.
 */
package com.evvavio.feign.service;

import com.evvavio.model.BaseBean;

/**
 * FeignFactory.make 为每个实体类创建的服务
 */
public class JoyaFeignServiceWrapper<T extends BaseBean> extends JoyaFeignService<T> {

    private final Class<T> beanClass;

    /**
     * Unchecked cast: any Class is accepted, and nothing here compares it with T.
     */
    @SuppressWarnings("unchecked")
    public JoyaFeignServiceWrapper(Class<?> beanClass) {
        this.beanClass = (Class<T>) beanClass;
    }

    @Override
    public Class<T> getBeanClass() {
        return beanClass;
    }
}
