/*
 * Shows a three-row ZCListView in a Robolectric activity and drives a pull with synthetic touches:
 * down at y=10, moves to 60 and 400, up at 400. After each step it prints the header's tips text,
 * last-update text and top padding. The refresh listener reports whether the progress animation
 * runs and calls onRefreshComplete at once, so the print after release shows the completed state.
 */
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.cocos.push.R;
import com.selrovan.usersdk.ZCListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** An activity with the pull-to-refresh list; a finger pulls it down and lets go. */
@RunWith(RobolectricTestRunner.class)
public class ListViewExample {
    ZCListView list;

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ZCListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"first", "second", "third"}));
        list.setOnRefreshListener(() -> {
            System.out.println("onRefresh called, progress animation running: " + ((AnimationDrawable)
                    list.findViewById(R.id.yyh_center_progressbar).getBackground()).isRunning());
            print("refreshing");
            list.onRefreshComplete();
        });
        activity.setContentView(list);
        // Idling the main looper runs the layout and any posted work before the first print.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        print("shown");
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 60);
        print("pulled 50px");
        touch(MotionEvent.ACTION_MOVE, 400);
        print("pulled 390px");
        touch(MotionEvent.ACTION_UP, 400);
        print("released, refresh complete");
    }

    void touch(int action, int y) {
        // The arguments are downTime and eventTime 0, the action, x 50, the given y and meta state
        // 0. Only y changes, so the pull is y minus 10: first 50 px, then 390 px.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    void print(String step) {
        TextView tips = list.findViewById(R.id.yyh_center_tv_update_tips);
        TextView time = list.findViewById(R.id.yyh_center_tv_lastupdatetime);
        // The padding is read from the grandparent of the tips view.
        int top = ((android.view.View) tips.getParent().getParent()).getPaddingTop();
        System.out.println(step + ": \"" + tips.getText() + "\" \"" + time.getText()
                + "\" header top padding " + top);
    }
}
