package cn.com.fensanix.vxia.schedule;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.UsableTimeActivity;
import cn.com.fensanix.vxia.bean.CalcDateBean;
import cn.com.fensanix.vxia.bean.TimeBean;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsableTimeTest {

    /** Two members' schedules tomorrow: the screen lists the free periods between them within 09:00-18:00. */
    @Test
    public void listsFreeSlotsOfMembers() throws Exception {
        long me = Stands.account("13800030041", "pw3041", "吴一").getLongValue("id");
        long other = Stands.account("13800030042", "pw3042", "吴二").getLongValue("id");
        Stands.signIn("13800030041", "pw3041");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long h = 3600_000L, d0 = day.getTimeInMillis();
        Stands.schedule(me, "评审", d0 + 10 * h, d0 + 11 * h);
        Stands.schedule(other, "出访", d0 + 13 * h, d0 + 15 * h);
        Stands.schedule(other, "午休", d0 + 17 * h + h / 2, d0 + 20 * h);

        // what PactSetActivity's set button hands on (no holidays, with me, 1 hour)
        CalcDateBean bean = new CalcDateBean();
        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        bean.setSd(ymd);
        bean.setEd(ymd);
        bean.setStime("09:00");
        bean.setEtime("18:00");
        bean.setSpan("60");
        bean.setWithme("1");
        bean.setExclude("1");
        bean.setIds(String.valueOf(other));
        bean.setTzid(TimeZone.getDefault().getID());
        UsableTimeActivity screen = Robolectric.buildActivity(UsableTimeActivity.class,
                new Intent().putExtra("calcDateBean", bean)).setup().get();
        ListView list = screen.findViewById(R.id.usable_listview);
        Stands.waitFor(() -> list.getAdapter().getCount() > 0);

        long[][] free = {{9, 10}, {11, 13}, {15, 17}};
        assertEquals(free.length, list.getAdapter().getCount());
        for (int i = 0; i < free.length; i++) {
            TimeBean t = (TimeBean) list.getAdapter().getItem(i);
            assertEquals(String.valueOf(d0 + free[i][0] * h), t.getSt());
            assertEquals(String.valueOf(d0 + free[i][1] * h + (i == 2 ? h / 2 : 0)), t.getEt());
        }
    }
}
