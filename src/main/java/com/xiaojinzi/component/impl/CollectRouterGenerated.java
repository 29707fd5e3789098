/*
 * Maps the route key "collect/login" to the login activity in the map inherited from
 * ModuleRouterImpl, under the host "collect".
 */
package com.xiaojinzi.component.impl;

import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.xiaojinzi.component.bean.RouterBean;

public final class CollectRouterGenerated extends ModuleRouterImpl {

    @Override
    public void initMap() {
        super.initMap();

        RouterBean routerBean;
        
        routerBean = new RouterBean();
        routerBean.setDesc("");
        routerBean.setTargetClass(LoginActivity.class);
        // The key joins the host that getHost returns with the path "login".
        routerBeanMap.put("collect/login", routerBean);
        
    }

    @Override
    public String getHost() {
        return "collect";
    }
    
}
