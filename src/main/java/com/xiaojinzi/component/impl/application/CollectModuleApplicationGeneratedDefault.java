/*
 * Ties the "collect" module into the router's lifecycle. On create, it registers the module's host
 * with five singleton centers: routes, services, interceptors, degrade handlers and fragments. On
 * destroy, it unregisters from the same five and then clears the class cache.
 */
package com.xiaojinzi.component.impl.application;

import android.app.Application;

import com.xiaojinzi.component.cache.ClassCache;
import com.xiaojinzi.component.impl.RouterCenter;
import com.xiaojinzi.component.impl.RouterDegradeCenter;
import com.xiaojinzi.component.impl.fragment.FragmentCenter;
import com.xiaojinzi.component.impl.interceptor.InterceptorCenter;
import com.xiaojinzi.component.impl.service.ServiceCenter;

public final class CollectModuleApplicationGeneratedDefault extends ModuleApplicationImpl {

    @Override
    public void initList() {
        // Only the parent's list setup runs, because this module adds no entries of its own.
        super.initList();
        

    }

    @Override
    public void onCreate(Application context) {
        super.onCreate(context);

        // Each center gets only the host name, which is the same string the router class returns.
        RouterCenter.getInstance().register(getHost());
        ServiceCenter.getInstance().register(getHost());
        InterceptorCenter.getInstance().register(getHost());
        RouterDegradeCenter.getInstance().register(getHost());
        FragmentCenter.getInstance().register(getHost());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RouterCenter.getInstance().unregister(getHost());
        ServiceCenter.getInstance().unregister(getHost());
        InterceptorCenter.getInstance().unregister(getHost());
        RouterDegradeCenter.getInstance().unregister(getHost());
        FragmentCenter.getInstance().unregister(getHost());
        // This runs last, after all five unregister calls.
        ClassCache.clear();
    }

    @Override
    public String getHost() {
        return "collect";
    }

}
