/*
 * Registers the routes of the my group, one fragment and eleven activities. loadInto puts one
 * RouteMeta per path into the caller's map. Each entry carries the destination class, the path
 * again, the group name my, and a map of declared extra names to type codes, or null where a route
 * declares none.
 */
package com.alibaba.android.arouter.routes;

import cn.welretix.lyrics.activitys.AboutUserActivity;
import cn.welretix.lyrics.activitys.ExtrasLoginActivity;
import cn.welretix.lyrics.activitys.ExtrasShareActivity;
import cn.welretix.lyrics.activitys.FeedBackActivity;
import cn.welretix.lyrics.activitys.PhoneBindActivity;
import cn.welretix.lyrics.activitys.PhoneLoginActivity;
import cn.welretix.lyrics.activitys.ProfileActivity;
import cn.welretix.lyrics.activitys.SettingActivity;
import cn.welretix.lyrics.activitys.UserAccountActivity;
import cn.welretix.lyrics.activitys.UserNicknameActivity;
import cn.welretix.lyrics.activitys.UserProfileActivity;
import cn.welretix.lyrics.fragments.MyHomeFragment;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$my implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the only FRAGMENT entry in the group; every other route here is an ACTIVITY.
    atlas.put("/my/Home", RouteMeta.build(RouteType.FRAGMENT, MyHomeFragment.class, "/my/Home", "my", null, -1, -2147483648));
    atlas.put("/my/bind/account", RouteMeta.build(RouteType.ACTIVITY, UserAccountActivity.class, "/my/bind/account", "my", null, -1, -2147483648));
    atlas.put("/my/feedback", RouteMeta.build(RouteType.ACTIVITY, FeedBackActivity.class, "/my/feedback", "my", new java.util.HashMap<String, Integer>(){{put("lyricTitle", 8); put("lid", 8); }}, -1, -2147483648));
    atlas.put("/my/login/bind", RouteMeta.build(RouteType.ACTIVITY, PhoneBindActivity.class, "/my/login/bind", "my", null, -1, -2147483648));
    atlas.put("/my/login/nickname_about", RouteMeta.build(RouteType.ACTIVITY, AboutUserActivity.class, "/my/login/nickname_about", "my", null, -1, -2147483648));
    atlas.put("/my/login/nickname_profile", RouteMeta.build(RouteType.ACTIVITY, UserNicknameActivity.class, "/my/login/nickname_profile", "my", null, -1, -2147483648));
    // is_show_back has the same type code as isBind on /my/login/third. That code differs from the
    // one given to action, title, url and sid.
    atlas.put("/my/login/phone", RouteMeta.build(RouteType.ACTIVITY, PhoneLoginActivity.class, "/my/login/phone", "my", new java.util.HashMap<String, Integer>(){{put("is_show_back", 0); }}, -1, -2147483648));
    atlas.put("/my/login/profile", RouteMeta.build(RouteType.ACTIVITY, ProfileActivity.class, "/my/login/profile", "my", null, -1, -2147483648));
    // Keys inside one extras map must be distinct, because a repeated put in the initializer would
    // keep only the last code.
    atlas.put("/my/login/third", RouteMeta.build(RouteType.ACTIVITY, ExtrasLoginActivity.class, "/my/login/third", "my", new java.util.HashMap<String, Integer>(){{put("isBind", 0); put("action", 8); }}, -1, -2147483648));
    atlas.put("/my/login/user_profile", RouteMeta.build(RouteType.ACTIVITY, UserProfileActivity.class, "/my/login/user_profile", "my", null, -1, -2147483648));
    atlas.put("/my/settings", RouteMeta.build(RouteType.ACTIVITY, SettingActivity.class, "/my/settings", "my", null, -1, -2147483648));
    // The share route declares four extras, all with the same code. sid also appears with that
    // code on /app/launch.
    atlas.put("/my/share/third", RouteMeta.build(RouteType.ACTIVITY, ExtrasShareActivity.class, "/my/share/third", "my", new java.util.HashMap<String, Integer>(){{put("action", 8); put("title", 8); put("url", 8); put("sid", 8); }}, -1, -2147483648));
  }
}
