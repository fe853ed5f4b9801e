/*
 * Lets the user pick one of twelve star signs, stored as the strings "1" to "12", and saves the
 * choice at once. onCreate reads the current value from the "star" extra and makes visible only
 * the image field that matches it. Each click handler is bound by xUtils during x.view().inject;
 * it records its number in starnum and calls submit. When the save response for this screen
 * arrives, onDataSucess returns starnum to the caller as the "result" extra with result code 11.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

public class UserinfoStarActivity extends AbstractWhiteActivity {

    @ViewInject(R.id.userinfo_baiy_img)
    ImageView by_img;

    @ViewInject(R.id.userinfo_star_chunv_img)
    ImageView chunv_img;

    @ViewInject(R.id.userinfo_star_jinniu_img)
    ImageView jinniu_img;

    @ViewInject(R.id.userinfo_star_juxie_img)
    ImageView juxie_img;

    @ViewInject(R.id.userinfo_star_mojie_img)
    ImageView mojie_img;

    @ViewInject(R.id.userinfo_star_sheshou_img)
    ImageView sheshou_img;

    @ViewInject(R.id.userinfo_star_shizi_img)
    ImageView shizi_img;

    @ViewInject(R.id.userinfo_star_shuangzi_img)
    ImageView sz_img;

    @ViewInject(R.id.userinfo_star_shuiping_img)
    ImageView shuiping_img;

    @ViewInject(R.id.userinfo_star_sy_img)
    ImageView sy_img;

    @ViewInject(R.id.userinfo_star_tianc_img)
    ImageView tianc_img;

    @ViewInject(R.id.userinfo_star_tianx_img)
    ImageView tianx_img;

    /**
     * Last number chosen, written by each handler before submit so onDataSucess can return it once
     * the server answers.
     */
    private String starnum = "";

    private void setTitleBar()
    {
        AbsGetTitleTextView().setText("星座");
        // No save control is needed because a tap saves at once; INVISIBLE keeps the right-hand
        // area's layout space.
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
    }

    private void submit(String param)
    {
        showDialog(this);
        // The field key is fixed to "star", and the request name tag lets onDataSucess pick out
        // its own response.
        ServerUtil.saveUserinfo(getUniqueRequestClassName(), "star", param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_userinfo_star);
        // Injection binds both the image fields and the @Event click handlers, and must run before
        // the visibility checks below use those fields.
        x.view().inject(this);
        this.setTitleBar();
        String starStr = this.getIntent().getExtras().getString("star");
        // A missing value becomes empty, which matches none of the checks below, so no image is
        // shown.
        starStr = StringUtil.isNull(starStr) ? "" : starStr;
        // Only "1" and "2" are chained with else and the rest are separate checks. The string can
        // equal at most one of "1" to "12", so at most one image becomes visible; for example, "7"
        // shows shizi_img only.
        if (starStr.equalsIgnoreCase("1"))
        {
            shuiping_img.setVisibility(View.VISIBLE);
        }
        else if (starStr.equalsIgnoreCase("2"))
        {
            sy_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("3"))
        {
            by_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("4"))
        {
            jinniu_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("5"))
        {
            sz_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("6"))
        {
            juxie_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("7"))
        {
            shizi_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("8"))
        {
            chunv_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("9"))
        {
            tianc_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("10"))
        {
            tianx_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("11"))
        {
            sheshou_img.setVisibility(View.VISIBLE);
        }
        if (starStr.equalsIgnoreCase("12"))
        {
            mojie_img.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDataSucess(String className, String t, JSONObject response)
    {
        super.onDataSucess(className, t, response);
        if (className.equalsIgnoreCase(getUniqueRequestClassName()))
        {
            // Closes the dialog opened by submit before returning the choice.
            endDialog();
            // 保存成功
            Intent intent = new Intent();
            intent.putExtra("result", starnum);
            // Uses a fixed result code of 11, unlike UserinfoEditActivity, which takes its code
            // from an extra.
            this.setResult(11, intent);
            finish();
        }
    }

    /**
     * 水瓶座
     */
    @Event(type = View.OnClickListener.class, value = 2131364799)
    private void shuipingOnclick(View v)
    {
        // Each handler sends the same number that onCreate checks when it shows the image of that
        // sign; "1" here pairs with shuiping_img there.
        starnum = "1";
        this.submit(starnum);
    }

    /**
     * 双鱼座
     */
    @Event(type = View.OnClickListener.class, value = 2131364795)
    private void syOnclick(View v)
    {
        starnum = "2";
        this.submit(starnum);
    }

    /**
     * 白羊座
     */
    @Event(type = View.OnClickListener.class, value = 2131364782)
    private void byOnclick(View v)
    {
        starnum = "3";
        this.submit(starnum);
    }

    /**
     * 金牛座
     */
    @Event(type = View.OnClickListener.class, value = 2131364786)
    private void jinnOnclick(View v)
    {
        starnum = "4";
        this.submit(starnum);
    }

    /**
     * 双子座
     */
    @Event(type = View.OnClickListener.class, value = 2131364797)
    private void szOnclick(View v)
    {
        starnum = "5";
        this.submit(starnum);
    }

    /**
     * 巨蟹座
     */
    @Event(type = View.OnClickListener.class, value = 2131364788)
    private void juxieOnclick(View v)
    {
        starnum = "6";
        this.submit(starnum);
    }

    /**
     * 狮子座
     */
    @Event(type = View.OnClickListener.class, value = 2131364794)
    private void shiziOnclick(View v)
    {
        starnum = "7";
        this.submit(starnum);
    }

    /**
     * 处女座
     */
    @Event(type = View.OnClickListener.class, value = 2131364784)
    private void chunvOnclick(View v)
    {
        starnum = "8";
        this.submit(starnum);
    }

    /**
     * 天秤座
     */
    @Event(type = View.OnClickListener.class, value = 2131364802)
    private void tiancOnclick(View v)
    {
        starnum = "9";
        this.submit(starnum);
    }

    /**
     * 天蝎座
     */
    @Event(type = View.OnClickListener.class, value = 2131364804)
    private void tianxOnclick(View v)
    {
        // Two-digit values go out as the strings "10", "11" and "12", and onCreate compares them
        // as whole strings.
        starnum = "10";
        this.submit(starnum);
    }

    /**
     * 射手座
     */
    @Event(type = View.OnClickListener.class, value = 2131364792)
    private void sheshouOnclick(View v)
    {
        starnum = "11";
        this.submit(starnum);
    }

    /**
     * 魔羯座
     */
    @Event(type = View.OnClickListener.class, value = 2131364790)
    private void mojieOnclik(View v)
    {
        // A second tap before the first response sends another request and overwrites starnum, so
        // the result carries the latest tap.
        starnum = "12";
        this.submit(starnum);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Constants.canUsePush)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Constants.canUsePush)
        {
        }
    }
}
