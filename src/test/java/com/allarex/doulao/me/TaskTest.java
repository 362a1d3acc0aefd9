/*
 * Robolectric tests that drive the task centre grid and the my-tasks lists through TestSupport
 * helpers. In each test a user logs in and screens are opened by taps. await then polls until the
 * adapters, which fill after a screen opens, reach the expected state, and backend calls either
 * set up task state or confirm what the app sent. Every test begins from TestSupport.fresh, and
 * the card and rows helpers read what the adapters hold at the moment of the call rather than what
 * was laid out earlier.
 */
package com.allarex.doulao.me;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.login;
import static com.allarex.doulao.TestSupport.pull;
import static com.allarex.doulao.TestSupport.started;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.text;
import static com.allarex.doulao.TestSupport.titleButton;
import static com.allarex.doulao.me.Me.opened;
import static com.allarex.doulao.me.Me.openMe;
import static com.allarex.doulao.me.Me.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MyActivity;
import com.allarex.doulao.ui.MyTaskActivity;
import com.allarex.doulao.ui.TaskCentreActivity;
import com.allarex.doulao.ui.TaskItemActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task centre (from the discover tab) and my tasks (from the me tab). */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Runs before each test, so every test starts from the state TestSupport.fresh sets up rather
     * than from what the previous test left.
     */
    @Before
    public void fresh() {
        TestSupport.fresh();
    }

    /**
     * Builds a new view for the cell by passing a null convertView to the adapter, so the result
     * reflects the adapter's data at the moment of the call; this is why the waits call card again
     * each time instead of holding an earlier view.
     */
    private static View card(TaskCentreActivity centre, int position) {
        GridView grid = (GridView) centre.findViewById(R.id.GridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The rows of a task list: "name|message|reward|". */
    private static List<String> rows(Activity a) {
        return TestSupport.rows((ListView) a.findViewById(R.id.ListView));
    }

    @Test
    public void claimATaskInTheTaskCentre() throws Exception {
        // The returned user object supplies myAuraId, the key that both backend calls in this test
        // pass.
        JSONObject user = login("小明");
        Activity find = openTab(R.id.rdbt_tab_find_view, "2");
        tap(find, R.id.find_task_layout);
        final TaskCentreActivity centre = opened(TaskCentreActivity.class);
        // The grid fills after the screen opens, so the test waits for all five cards before
        // reading the first one.
        await(() -> ((GridView) centre.findViewById(R.id.GridView)).getAdapter().getCount() == 5);
        View signin = card(centre, 0);
        assertEquals("每日签到", text(signin, R.id.name));
        assertEquals("奖励：完成后获得5经验值", text(signin, R.id.award));
        assertEquals("去做任务", text(signin, R.id.gotask));
        // Claims the task from the card's button; the wait below polls a freshly built card until
        // its label changes, and then the backend's in-progress list must name the task.
        signin.findViewById(R.id.gotask).performClick();
        await(() -> text(card(centre, 0), R.id.gotask).equals("进行中"));
        assertTrue(backend("/AuraMesh_New/TastFlow/getInTaskList", "myAuraId", user.getString("myAuraId")).contains("每日签到"));
        // 任务详情 folds the card over to its details.
        View chat = card(centre, 1);
        chat.findViewById(R.id.taskdetails).performClick();
        // Gives the fold time to run before the card's detail label and the Linear_tv block are
        // checked.
        idle(2000);
        assertEquals("任务名称", text(chat, R.id.taskdetails));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.Linear_tv).getVisibility());
        // Done today: the card says so and takes no claim.
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", user.getString("myAuraId"));
        tap(find, R.id.find_task_layout);
        final TaskCentreActivity again = opened(TaskCentreActivity.class);
        await(() -> ((GridView) again.findViewById(R.id.GridView)).getAdapter().getCount() == 5);
        assertEquals("已完成", text(card(again, 0), R.id.gotask));
    }

    @Test
    public void myTasksInProgressAndFinished() throws Exception {
        JSONObject user = login("小明");
        String id = user.getString("myAuraId");
        // Task 1 is received and then completed by the sign-in, while task 2 is only received, so
        // the in-progress list should hold one row and the finished list one row.
        backend("/AuraMesh_New/TastFlow/receiveTask", "myAuraId", id, "taskNum", "1");
        backend("/AuraMesh_New/TastFlow/signin", "myAuraId", id);
        backend("/AuraMesh_New/TastFlow/receiveTask", "myAuraId", id, "taskNum", "2");
        MyActivity me = openMe();
        tap(me, R.id.my_task_lin);
        MyTaskActivity mine = opened(MyTaskActivity.class);
        // Each entry opens its own TaskItemActivity; both are kept so they can be refreshed after
        // the backend changes.
        tap(mine, R.id.mytask_in_lin);
        final TaskItemActivity doing = opened(TaskItemActivity.class);
        await(() -> rows(doing).size() == 1);
        assertEquals("聊天达人|领取后与捞友聊天3次(每分钟最多计1次)|10 经验值|", rows(doing).get(0));
        tap(mine, R.id.mytask_completed_lin);
        final TaskItemActivity done = opened(TaskItemActivity.class);
        await(() -> rows(done).size() == 1);
        assertEquals("每日签到|领取后在签到页完成一次签到|5 经验值|", rows(done).get(0));
        // Three chats finish the task: pulling the lists down shows it moved.
        for (int k = 0; k < 3; k++) {
            backend("/AuraMesh_New/Experience/upActive", "myAuraId", id);
        }
        // Pulling each list down reloads it; the wait then expects the in-progress list to be
        // empty and the chat task to head the finished list of two.
        pull(doing.findViewById(R.id.ListView));
        pull(done.findViewById(R.id.ListView));
        await(() -> rows(doing).isEmpty() && rows(done).size() == 2);
        assertTrue(rows(done).get(0).startsWith("聊天达人|"));
    }

    @Test
    public void myTasksAndTheTaskCentreSwitchOverKeepingOneOpen() throws Exception {
        // Switches back and forth with the title buttons: each switch must finish the earlier
        // instance of the screen being switched to, so an old copy does not stay below the new
        // one.
        login("小明");
        MyActivity me = openMe();
        tap(me, R.id.my_task_lin);
        MyTaskActivity mine = opened(MyTaskActivity.class);
        titleButton(mine);
        TaskCentreActivity centre = opened(TaskCentreActivity.class);
        titleButton(centre);
        assertTrue(mine.isFinishing());
        MyTaskActivity mine2 = opened(MyTaskActivity.class);
        titleButton(mine2);
        assertTrue(centre.isFinishing());
        // The last switch must have started the task centre again.
        assertEquals(TaskCentreActivity.class.getName(), started().getComponent().getClassName());
    }
}
