/*
 * Registers the routes of the Post group. loadInto adds one RouteMeta per path to the map it is
 * handed, pairing each path with the activity or fragment that serves it. Each entry also records
 * the path again, the group name post, and a map from declared extra names to type codes, or null
 * when none are declared. The last two build arguments are -1 and Integer.MIN_VALUE in every
 * entry.
 */
package com.alibaba.android.arouter.routes;

import cn.welretix.lyrics.activitys.ClassicActivity;
import cn.welretix.lyrics.activitys.ClassicMusicActivity;
import cn.welretix.lyrics.activitys.LyricStyleActivity;
import cn.welretix.lyrics.activitys.MusicPublishActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokeListActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePlayActivity;
import cn.welretix.lyrics.activitys.karaoke.MusicKaraokePushActivity;
import cn.welretix.lyrics.fragments.PostHomeFragment;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;

import java.util.Map;

public class ARouter$$Group$$Post implements IRouteGroup {
  /**
   * Writes into the caller's map rather than returning one. Map.put replaces an existing key, so
   * if the same path were put twice, the later entry would win.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Lookup goes by the key, so callers must spell "/Post/Classic" exactly.
    atlas.put("/Post/Classic", RouteMeta.build(RouteType.ACTIVITY, ClassicActivity.class, "/Post/Classic", "post", new java.util.HashMap<String, Integer>(){{put("lid", 8); }}, -1, -2147483648));
    // This is the only FRAGMENT-typed entry in this group, so it resolves to a fragment class and
    // is not started as an activity. It declares no extras.
    atlas.put("/Post/Home", RouteMeta.build(RouteType.FRAGMENT, PostHomeFragment.class, "/Post/Home", "post", null, -1, -2147483648));
    // Each double-brace HashMap is an anonymous subclass whose initializer fills it on every
    // loadInto call. This route declares six extras, and lid has the same code here as in every
    // other Post route that takes it.
    atlas.put("/Post/MusicPlay/Classic", RouteMeta.build(RouteType.ACTIVITY, ClassicMusicActivity.class, "/Post/MusicPlay/Classic", "post", new java.util.HashMap<String, Integer>(){{put("lyricTitle", 8); put("arrangeTagNames", 9); put("lid", 8); put("paragraphPagerArrList", 9); put("tagTitle", 8); put("bpm", 3); }}, -1, -2147483648));
    atlas.put("/Post/MusicPlay/karaoke", RouteMeta.build(RouteType.ACTIVITY, MusicKaraokeActivity.class, "/Post/MusicPlay/karaoke", "post", new java.util.HashMap<String, Integer>(){{put("lid", 8); put("pid", 8); put("lyricPublishInfo", 10); }}, -1, -2147483648));
    // A null parameter map means the route declares no extras; /Post/MusicStyle is handled the
    // same way.
    atlas.put("/Post/MusicPlay/karaoke/list", RouteMeta.build(RouteType.ACTIVITY, MusicKaraokeListActivity.class, "/Post/MusicPlay/karaoke/list", "post", null, -1, -2147483648));
    atlas.put("/Post/MusicPlay/karaoke/play", RouteMeta.build(RouteType.ACTIVITY, MusicKaraokePlayActivity.class, "/Post/MusicPlay/karaoke/play", "post", new java.util.HashMap<String, Integer>(){{put("lid", 8); put("musicUrl", 8); put("pid", 8); put("tag", 8); }}, -1, -2147483648));
    // Repeats the karaoke route's lid, pid and lyricPublishInfo entries with the same codes and
    // adds path.
    atlas.put("/Post/MusicPlay/karaoke/push", RouteMeta.build(RouteType.ACTIVITY, MusicKaraokePushActivity.class, "/Post/MusicPlay/karaoke/push", "post", new java.util.HashMap<String, Integer>(){{put("path", 8); put("lid", 8); put("pid", 8); put("lyricPublishInfo", 10); }}, -1, -2147483648));
    atlas.put("/Post/MusicPlay/publish", RouteMeta.build(RouteType.ACTIVITY, MusicPublishActivity.class, "/Post/MusicPlay/publish", "post", new java.util.HashMap<String, Integer>(){{put("lid", 8); put("pid", 8); }}, -1, -2147483648));
    atlas.put("/Post/MusicStyle", RouteMeta.build(RouteType.ACTIVITY, LyricStyleActivity.class, "/Post/MusicStyle", "post", null, -1, -2147483648));
  }
}
