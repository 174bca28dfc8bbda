/*
 * Checks two display rules without starting the app: how ClickCounter filters and orders apps by
 * their stored click counts, and how RateView divides its ring among a set of counts. The ring is
 * read back by drawing it into a Canvas that records arcs instead of painting them.
 */
package com.dorsalix.zool;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dorsalix.zool.allmessenger.AllMsgBean;
import com.dorsalix.zool.allmessenger.ClickCounter;
import com.dorsalix.zool.arate.RateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Start and sweep of each coloured arc that the view draws, gaps left out. */
    static float[] arcs(RateView view) {
        // Gives the view a 160-pixel square, so its draw pass has a size to work with.
        view.layout(0, 0, 160, 160);
        final List<Float> arcs = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                // White arcs are the gaps between parts, so only the coloured ones are kept, as
                // start and sweep pairs in drawing order.
                if (paint.getColor() != 0xFFFFFFFF) {
                    arcs.add(startAngle);
                    arcs.add(sweepAngle);
                }
            }
        });
        float[] result = new float[arcs.size()];
        for (int i = 0; i < result.length; i++) result[i] = arcs.get(i);
        return result;
    }

    private static List<String> labels(List<AllMsgBean> apps) {
        List<String> labels = new ArrayList<>();
        for (AllMsgBean app : apps) labels.add(app.getLabel() + "=" + app.getClickCount());
        return labels;
    }

    @Test
    public void clickedAppsOnlyMostClickedFirstTiesKeepScanOrder() {
        Application app = RuntimeEnvironment.getApplication();
        List<AllMsgBean> installed = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            PhoneTest.install("app." + name, name);
            installed.add(AllMsgBean.fromPackage(app, "app." + name));
        }
        // This gives a one click, c two, d one and b none: b is then left out of the sorted list,
        // and a precedes d because a was installed first.
        ClickCounter.recordClick(app, "app.a");
        ClickCounter.recordClick(app, "app.c");
        ClickCounter.recordClick(app, "app.c");
        ClickCounter.recordClick(app, "app.d");
        ClickCounter counter = new ClickCounter();
        List<AllMsgBean> sorted = counter.sortApps(app, installed);
        assertEquals(Arrays.asList("c=2", "a=1", "d=1"), labels(sorted));

        ClickCounter.recordClick(app, "app.d");
        ClickCounter.recordClick(app, "app.d");
        // refreshSorted reorders the list that sortApps returned in place, so the same sorted
        // object now leads with d at three clicks.
        counter.refreshSorted(app);
        assertEquals(Arrays.asList("d=3", "c=2", "a=1"), labels(sorted));

        AllMsgBean more = installed.get(3), fewer = installed.get(0);
        // A bean with more clicks compares as smaller, so an ascending sort puts it first.
        assertEquals(-1, more.compareByClicks(fewer));
        assertEquals(1, fewer.compareByClicks(more));
        assertEquals(0, fewer.compareByClicks(fewer));
    }

    @Test
    public void ringSplits358DegreesByTheCountsAndQuartersWhenEmpty() {
        RateView ring = new RateView(RuntimeEnvironment.getApplication());
        ring.setParts(new long[]{3, 1});
        // Each part gets its share of 358 degrees, followed by a one-degree gap: 3 of 4 is 268.5
        // and 1 of 4 is 89.5, so the second arc starts at -90 + 268.5 + 1 = 179.5.
        assertArrayEquals(new float[]{-90f, 268.5f, 179.5f, 89.5f}, arcs(ring), 0.001f);
        ring.setParts(new long[0]);
        // With no counts, the ring draws four equal arcs of 89 degrees, each followed by a
        // one-degree gap, starting at -90.
        assertArrayEquals(new float[]{-90f, 89f, 0f, 89f, 90f, 89f, 180f, 89f}, arcs(ring), 0.001f);
    }
}
