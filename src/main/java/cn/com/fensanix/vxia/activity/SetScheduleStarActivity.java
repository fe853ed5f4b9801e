/*
 * Lets the user pick a default importance level for schedules from four choices, A to D. The
 * current choice is read from MyPreference when the activity is constructed. Each row tap
 * overwrites it, posts it to the server through saveDefaultStar, and then changeStar redraws the
 * check marks and writes the value back to MyPreference. changeStar uses the views found in
 * initView, so onCreate calls initView first.
 */
package cn.com.fensanix.vxia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.server.ServerUtil;

import java.util.HashMap;
import java.util.Map;

public class SetScheduleStarActivity extends AbstractWhiteActivity implements View.OnClickListener {

    /**
     * Read at construction time, before onCreate. It holds the level as a letter that changeStar
     * compares case-insensitively, so a stored "a" still marks row A.
     */
    private String star = MyPreference.getInstance().getScheduleStar();

    private RelativeLayout star_a_lay;
    private RelativeLayout star_b_lay;
    private RelativeLayout star_c_lay;
    private RelativeLayout star_d_lay;

    private ImageView a_select;
    private ImageView b_select;
    private ImageView c_select;
    private ImageView d_select;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.set_schedule_star);
        setTitleBar();
        initView();
        changeStar();
    }

    private void initView() {
        star_a_lay = (RelativeLayout) findViewById(R.id.set_star_a_lay);
        star_b_lay = (RelativeLayout) findViewById(R.id.set_star_b_lay);
        star_c_lay = (RelativeLayout) findViewById(R.id.set_star_c_lay);
        star_d_lay = (RelativeLayout) findViewById(R.id.set_star_d_lay);
        a_select = (ImageView) findViewById(R.id.set_star_a_select);
        b_select = (ImageView) findViewById(R.id.set_star_b_select);
        c_select = (ImageView) findViewById(R.id.set_star_c_select);
        d_select = (ImageView) findViewById(R.id.set_star_d_select);

        star_a_lay.setOnClickListener(this);
        star_b_lay.setOnClickListener(this);
        star_c_lay.setOnClickListener(this);
        star_d_lay.setOnClickListener(this);
    }

    private void setTitleBar(){
        AbsGetTitleTextView().setText("默认重要级级");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each case follows the same order: update star, post it to the server, then refresh the
        // icons and save the value locally. Taps from any other view match no case and do nothing.
        switch (v.getId()) {
            case R.id.set_star_a_lay:{
                star="A";
                saveDefaultStar();
                changeStar();
            }
            break;
            case R.id.set_star_b_lay:{
                star="B";
                saveDefaultStar();
                changeStar();
            }
            break;
            case R.id.set_star_c_lay:{
                star="C";
                saveDefaultStar();
                changeStar();
            }
            break;
            case R.id.set_star_d_lay:{
                star="D";
                saveDefaultStar();
                changeStar();
            }
            break;
        }
    }

    private void changeStar(){
        // All four marks are reset first so that at most one is shown after a change. A value
        // other than A to D leaves every row unmarked but is still stored below.
        a_select.setImageResource(R.drawable.melvalor_sch_un_select);
        b_select.setImageResource(R.drawable.melvalor_sch_un_select);
        c_select.setImageResource(R.drawable.melvalor_sch_un_select);
        d_select.setImageResource(R.drawable.melvalor_sch_un_select);

        if (star.equalsIgnoreCase("A")){
            a_select.setImageResource(R.drawable.melvalor_new_main_select);
        }else if (star.equalsIgnoreCase("B")){
            b_select.setImageResource(R.drawable.melvalor_new_main_select);
        }else if (star.equalsIgnoreCase("C")){
            c_select.setImageResource(R.drawable.melvalor_new_main_select);
        }else if (star.equalsIgnoreCase("D")){
            d_select.setImageResource(R.drawable.melvalor_new_main_select);
        }

        // This also runs on the first call from onCreate, writing back the value that was just
        // read.
        MyPreference.getInstance().storeScheduleStar(star);
    }

    private void saveDefaultStar(){
        // The level is sent under the key ps_sch_star, with the inherited context.
        Map<String, String> params = new HashMap<>();
        params.put("ps_sch_star",star);
        ServerUtil.saveSchDefaultStar(context,params);
    }
}
