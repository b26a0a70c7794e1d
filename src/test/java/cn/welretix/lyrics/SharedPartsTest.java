/*
 * Runs a string of one-input checks on shared components inside a single Robolectric test. Each
 * check builds its own object from the application context and asserts one result. The draw helper
 * measures a view at an exact size, lays it out and draws it onto a fresh Canvas. That Canvas's
 * Robolectric shadow then exposes the recorded circles, rects and paths used by the tick, divider
 * and border checks. The checks share only the application context and the reused canvas variable.
 */
package cn.welretix.lyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$Post;
import com.alibaba.android.arouter.routes.ARouter$$Group$$my;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.welretix.common.decoration.StyledDividerDecoration;
import cn.welretix.common.image.GrayscaleTransformation;
import cn.welretix.common.model.LyricPublishResponse;
import cn.welretix.lyrics.fragments.MyHomeFragment;
import cn.welretix.lyrics.fragments.PostHomeFragment;
import cn.welretix.lyrics.utli.ResponseBodyUtils;
import cn.welretix.ui.widget.RoundImageView;
import cn.welretix.ui.widget.TickSeekBar;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Shared parts on plain input: a publish reply without xiaobing parcels, ticks set twice stay and
 * sit on the track centre, the home routes open by their own paths, the grey avatar has its own
 * cache key, dividers only where offsets leave room, a cover border stays inside after a resize,
 * a body cut off while buffering is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void sharedPartsKeepTheirResults() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Parcel parcel = Parcel.obtain();
        // The reply is built from JSON holding only lid, so the parcel write and read run with
        // every other field unset, and lid must still come back.
        new Gson().fromJson("{\"lid\":\"l1\"}", LyricPublishResponse.class).writeToParcel(parcel, 0);
        // The read must start at position 0; left at the end of the written data, createFromParcel
        // would read nothing useful.
        parcel.setDataPosition(0);
        assertEquals("l1", LyricPublishResponse.CREATOR.createFromParcel(parcel).getLid());

        TickSeekBar bar = new TickSeekBar(app, null);
        // A mutable list is passed so that setTicks could change it. Setting the same list twice
        // and still finding one tick shows the caller's list is neither doubled nor emptied.
        List<TickSeekBar.Tick> ticks = new ArrayList<>(Arrays.asList(new TickSeekBar.Tick(50, android.R.color.white)));
        bar.setTicks(ticks);
        bar.setTicks(ticks);
        assertEquals(1, ticks.size());
        // Top padding 10 and bottom 30 in a 100-tall view leave a track from 10 to 70, whose
        // centre is 40. The last circle drawn is expected there.
        bar.setPadding(0, 10, 0, 30);
        Canvas canvas = draw(bar, 200, 100);
        assertEquals(40f, shadowOf(canvas).getDrawnCircle(shadowOf(canvas).getCirclePaintHistoryCount() - 1).centerY, 0.01f);

        // The generated route groups fill a plain map from path to RouteMeta. Building each route
        // from its own stored path must navigate to the matching fragment class.
        Map<String, RouteMeta> routes = new HashMap<>();
        new ARouter$$Group$$my().loadInto(routes);
        new ARouter$$Group$$Post().loadInto(routes);
        assertTrue(ARouter.getInstance().build(routes.get("/my/Home").getPath()).navigation() instanceof MyHomeFragment);
        assertTrue(ARouter.getInstance().build(routes.get("/Post/Home").getPath()).navigation() instanceof PostHomeFragment);

        // Two fresh SHA-256 digests are fed by the no-op transformation and by the grayscale one.
        // Different digests mean the grey avatar gets its own disk-cache entry instead of reusing
        // the plain one.
        MessageDigest plain = MessageDigest.getInstance("SHA-256");
        MessageDigest grey = MessageDigest.getInstance("SHA-256");
        UnitTransformation.get().updateDiskCacheKey(plain);
        new GrayscaleTransformation().updateDiskCacheKey(grey);
        assertFalse(Arrays.equals(plain.digest(), grey.digest()));

        // two columns, three items: room only right of item 0 and below the first row
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutManager(new GridLayoutManager(app, 2));
        grid.addItemDecoration(new StyledDividerDecoration());
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View item = new View(app);
                // The -1 width is MATCH_PARENT, and every item is 50 px tall, so three items fill
                // two rows of the 200-wide grid.
                item.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(item) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        // Three rects make up the expected total: one right of item 0, plus one below each of
        // items 0 and 1. Item 2, on the last row and in the left column, draws none.
        assertEquals(3, shadowOf(draw(grid, 200, 400)).getRectPaintHistoryCount());

        // Cover mode and a 4px border are set through attributes built in code rather than from a
        // layout file.
        RoundImageView cover = new RoundImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.is_cover_src, "true").addAttribute(R.attr.border_width, "4px").build());
        // The view is laid out at 100x100 first, then drawn at 80x80, so the border must follow
        // the later size.
        cover.layout(0, 0, 100, 100);
        canvas = draw(cover, 80, 80);
        RectF border = new RectF();
        shadowOf(canvas).getDrawnPath(shadowOf(canvas).getPathPaintHistoryCount() - 1).computeBounds(border, true);
        // A 4px stroke is centred on its path, so the path sits half the width in from each edge.
        // On an 80-px view that gives 2..78, keeping the whole stroke inside.
        assertEquals(new RectF(2, 2, 78, 78), border);

        // The source holds only a fragment of JSON. At its end it throws instead of returning -1,
        // as a connection dropped mid-body would.
        ForwardingSource dropped = new ForwardingSource(new Buffer().writeUtf8("{\"status\"")) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                if (read == -1) {
                    throw new IOException("unexpected end of stream");
                }
                return read;
            }
        };
        // The declared length of 20 is more than the bytes available, so reading runs into the
        // throwing end. readBodyString must surface that as a RuntimeException rather than return
        // partial text.
        ResponseBody body = ResponseBody.create(Okio.buffer(dropped), null, 20);
        assertThrows(RuntimeException.class, () -> ResponseBodyUtils.readBodyString(body));
    }

    /**
     * Exact measure specs force the given size whatever the view asks for, and layout fixes its
     * bounds at the origin. The Canvas has no bitmap, so only the draw calls recorded by its
     * shadow are of use.
     */
    private static Canvas draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return canvas;
    }
}
