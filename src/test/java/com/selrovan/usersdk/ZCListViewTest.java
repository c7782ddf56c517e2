/*
 * Checks the pull-to-refresh list view through synthetic touch events. A list is shown in an
 * activity, and its header is found as the parent of the arrow view. The tests read the header's
 * top padding and its tip and time texts. A long pull and release calls the refresh listener and
 * shows the header, and onRefreshComplete hides it again. A short pull, or a list with no
 * listener, springs back without refreshing.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.cocos.push.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZCListViewTest {
    private ZCListView list;
    private View header;
    /**
     * Counts listener calls; it is not reset between the two lists in one test.
     */
    private int refreshes;

    private void show(boolean listen) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ZCListView(a);
        if (listen) list.setOnRefreshListener(() -> refreshes++);
        list.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        a.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // The header's top padding is negative while hidden and 0 while refreshing.
        header = (View) list.findViewById(R.id.yyh_center_arrow).getParent();
    }

    private void touch(int action, int y) {
        // Down time and event time are 0 and x is fixed at 50; only the action and y vary.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 50, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void longPullRefreshes() {
        show(true);
        // The initial last-update text ("last updated" with the date) includes seconds.
        assertTrue(text(R.id.yyh_center_tv_lastupdatetime).matches("最近更新:\\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d:\\d\\d"));
        touch(MotionEvent.ACTION_DOWN, 10);
        // An intermediate move comes before the long one; by y 700 the tip reads "release to
        // refresh".
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 700);
        assertEquals("松开刷新", text(R.id.yyh_center_tv_update_tips));
        touch(MotionEvent.ACTION_UP, 700);
        assertEquals("正在刷新...", text(R.id.yyh_center_tv_update_tips));
        assertEquals(1, refreshes);
        assertEquals(0, header.getPaddingTop());
        View progress = list.findViewById(R.id.yyh_center_progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(((AnimationDrawable) progress.getBackground()).isRunning());
        list.onRefreshComplete();
        assertTrue(header.getPaddingTop() < 0);
        assertEquals("下拉刷新", text(R.id.yyh_center_tv_update_tips));
        // After completion, the time text stops at minutes.
        assertTrue(text(R.id.yyh_center_tv_lastupdatetime).matches("最近更新:\\d{4}年\\d\\d月\\d\\d日  \\d\\d:\\d\\d"));
    }

    @Test
    public void shortPullAndNoListenerDoNotRefresh() {
        show(true);
        int hidden = header.getPaddingTop();
        assertTrue(hidden < 0);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 70);
        // A 60 px pull (10 to 70) moves the header down 20 px, which is not enough to reach the
        // release state.
        assertEquals(hidden + 20, header.getPaddingTop());
        touch(MotionEvent.ACTION_UP, 70);
        assertEquals("下拉刷新", text(R.id.yyh_center_tv_update_tips));
        assertEquals(hidden, header.getPaddingTop());

        // The second list has no listener; it reuses hidden from the first list, so it expects the
        // same header height.
        show(false);
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 700);
        touch(MotionEvent.ACTION_UP, 700);
        assertEquals("下拉刷新", text(R.id.yyh_center_tv_update_tips));
        assertEquals(hidden, header.getPaddingTop());
        assertEquals(0, refreshes);
    }
}
