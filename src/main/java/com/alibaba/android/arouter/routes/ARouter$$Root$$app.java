/*
 * Maps each group name to the group class whose loadInto registers that group's routes. The keys
 * Post, app and my match the first segment of their route paths.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("Post", ARouter$$Group$$Post.class);
    routes.put("app", ARouter$$Group$$app.class);
    routes.put("my", ARouter$$Group$$my.class);
  }
}
