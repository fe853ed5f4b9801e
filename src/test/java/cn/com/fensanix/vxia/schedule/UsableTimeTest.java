/*
 * Checks the free-time finder reached from a friend's card. Schedules are placed for the user and
 * three friends tomorrow. The test then drives card → 约TA → next → 设置 and compares the listed free
 * periods with the expected start and end milliseconds. Adding a second participant through the
 * member picker narrows those periods. assertFree presses 设置 on each call and reads the screen it
 * opens.
 */
package cn.com.fensanix.vxia.schedule;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.FriendinfoActivity;
import cn.com.fensanix.vxia.activity.LookActivity;
import cn.com.fensanix.vxia.activity.PactSetActivity;
import cn.com.fensanix.vxia.activity.SelectSchMemberActivity;
import cn.com.fensanix.vxia.activity.UsableTimeActivity;
import cn.com.fensanix.vxia.bean.TimeBean;
import cn.com.fensanix.vxia.social.FriendsTest;
import cn.com.fensanix.vxia.social.People;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsableTimeTest {

    /** Signed in with three friends, a friend's card → 约TA → 约个共同时间 → 设置 lists the periods of two hours or more,
     *  today and tomorrow within 09:00-18:00, when neither I nor that friend is busy; a friend picked beside it counts too. */
    @Test
    public void friendCardFindsFreeTime() throws Exception {
        long[] ids = People.signedInWithFriends("1380003005", "吴一", "吴二", "吴三", "吴四");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long h = 3600_000L, today = day.getTimeInMillis();
        day.add(Calendar.DATE, 1);
        long d1 = day.getTimeInMillis();
        // Times are offsets from tomorrow's midnight, so d1 + 17 * h + h / 2 is 17:30.
        Stands.schedule(ids[0], "评审", d1 + 10 * h, d1 + 11 * h);
        Stands.schedule(ids[1], "出访", d1 + 13 * h, d1 + 15 * h);
        Stands.schedule(ids[1], "午休", d1 + 17 * h + h / 2, d1 + 20 * h);
        Stands.schedule(ids[2], "培训", d1 + 11 * h, d1 + 12 * h);

        PactSetActivity pact = pact("吴二");
        assertEquals("吴二", ((TextView) pact.findViewById(R.id.pact_set_member_textview)).getText().toString());
        // Tomorrow, 09:00-10:00 lasts only one hour and is dropped, while 11:00-13:00 (two hours)
        // and 15:00-17:30 remain between the bookings. Today has no bookings, so all of
        // 09:00-18:00 is listed.
        assertFree(pact, today + 9 * h, today + 18 * h, d1 + 11 * h, d1 + 13 * h, d1 + 15 * h, d1 + 17 * h + h / 2);

        // 参与人: 吴三 ticked beside 吴二; 吴三's training leaves only one free hour before 13:00
        ShadowActivity.IntentForResult ask = PickersTest.ask(pact, R.id.pact_set_member_textview);
        SelectSchMemberActivity pick = Robolectric.buildActivity(SelectSchMemberActivity.class, ask.intent).setup().get();
        ListView rows = pick.findViewById(R.id.list);
        int row = FriendsTest.positionOf(rows, "吴三");
        // The child index is the row position minus the first visible position, e.g. row 5 with
        // row 2 at the top is child 3; the wait lasts until that child exists.
        Stands.waitFor(() -> rows.getChildCount() > row - rows.getFirstVisiblePosition());
        rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, 0);
        pick.findViewById(R.id.select_member_btn).performClick();
        PickersTest.answer(pact, ask, pick);
        assertEquals(new HashSet<>(Arrays.asList("吴二", "吴三")), new HashSet<>(Arrays.asList(
                ((TextView) pact.findViewById(R.id.pact_set_member_textview)).getText().toString().split(","))));
        // The 11:00-12:00 training cuts 11:00-13:00 down to one free hour, which is too short, so
        // only 15:00-17:30 is left tomorrow.
        assertFree(pact, today + 9 * h, today + 18 * h, d1 + 15 * h, d1 + 17 * h + h / 2);
    }

    /** A friend's card → 约TA → 约时间 → 下一步: 约个共同时间 with that friend. */
    static PactSetActivity pact(String friend) {
        FriendinfoActivity card = People.card(friend);
        View yueTa = card.findViewById(R.id.fri_info_yueTA_lay);
        // Polls until the button is shown before clicking it.
        Stands.waitFor(yueTa::isShown);
        yueTa.performClick();
        LookActivity look = (LookActivity) Stands.next(card);
        look.findViewById(R.id.look_next).performClick();
        return (PactSetActivity) Stands.next(look);
    }

    /** 设置 pressed: UsableTimeActivity lists the given start and end pairs. */
    private static void assertFree(PactSetActivity pact, long... free) {
        pact.findViewById(R.id.pact_set_set_btn).performClick();
        Activity screen = Stands.next(pact);
        assertTrue(screen instanceof UsableTimeActivity);
        ListView list = screen.findViewById(R.id.usable_listview);
        Stands.waitFor(() -> list.getAdapter().getCount() > 0);
        // Values come in start and end pairs, so six values mean three rows.
        assertEquals(free.length / 2, list.getAdapter().getCount());
        for (int i = 0; i < free.length / 2; i++) {
            TimeBean t = (TimeBean) list.getAdapter().getItem(i);
            // Start and end are compared as millisecond strings.
            assertEquals(String.valueOf(free[2 * i]), t.getSt());
            assertEquals(String.valueOf(free[2 * i + 1]), t.getEt());
        }
    }
}
