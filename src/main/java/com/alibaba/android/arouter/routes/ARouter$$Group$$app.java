/*
 * Registers the three app-group routes, all activities, into the map passed to loadInto.
 */
package com.alibaba.android.arouter.routes;

import cn.welretix.lyrics.activitys.AboutAppActivity;
import cn.welretix.lyrics.activitys.DeepMusicActivity;
import cn.welretix.lyrics.activitys.PrivacyActivity;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/about", RouteMeta.build(RouteType.ACTIVITY, AboutAppActivity.class, "/app/about", "app", null, -1, -2147483648));
    // Launch declares the single extra sid. About declares none, and privacy declares only url.
    atlas.put("/app/launch", RouteMeta.build(RouteType.ACTIVITY, DeepMusicActivity.class, "/app/launch", "app", new java.util.HashMap<String, Integer>(){{put("sid", 8); }}, -1, -2147483648));
    atlas.put("/app/privacy", RouteMeta.build(RouteType.ACTIVITY, PrivacyActivity.class, "/app/privacy", "app", new java.util.HashMap<String, Integer>(){{put("url", 8); }}, -1, -2147483648));
  }
}
