/*
 * Lets the user type or pick a place for a schedule and hands it back to the caller with result
 * code 5 under the "addr" extra. The field starts with the incoming "addr" extra. Recent places
 * are read from MyPreference as a JSON string array and shown through AddrlistAdapter. Saving from
 * the title bar first records the typed place in that stored list, while tapping a listed place
 * returns it directly and leaves the stored list alone.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.AddrlistAdapter;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import org.xutils.view.annotation.ViewInject;

public class ScheduleAddr extends AbstractWhiteActivity {

    /**
     * Created in onCreate before initData runs, because initData fills it with the stored recent
     * places.
     */
    private AddrlistAdapter addrlistAdapter;

    @ViewInject(R.id.schedule_addr_list)
    ListView addr_list;
    @ViewInject(R.id.schedule_addr_edit)
    EditText addr_text;

    /**
     * 初始化标题栏titlebar
     *
     */
    private void setTitleBar() {
        AbsGetTitleTextView().setText("地点");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);

    }

    /**
     * 将用户输入的地点保存到最近地点列表（最多15个，新的排在最前）
     */
    private void saveAddr() {

        String addrNow = addr_text.getText().toString().trim();

        if(StringUtil.isNotNull(addrNow))
        {

            List<String> aList;
            List<String> aList_save;
            // A null value means no list has been saved yet; the else branch then writes a new
            // one-element list.
            String addrList = MyPreference.getInstance().getAddrList();
            if (addrList != null) {
                aList = JSON.parseObject(addrList, new TypeReference<List<String>>() {
                });
                // An exact match ends the method without writing, so a repeated place keeps its
                // old position instead of moving to the front.
                for (int i = 0; i < aList.size(); i++) {
                    if (addrNow.equals(aList.get(i))) {
                        return;
                    }
                }
                // Capacity is 15: for a full list a..o, adding p removes o at index 14 and inserts
                // p at index 0, giving p,a..n. A list already longer than 15 gets no new entry but
                // is written back as it was.
                if (aList.size() < 15) {
                    aList.add(0, addrNow);
                } else if (aList.size() == 15) {
                    aList.remove(14);
                    aList.add(0, addrNow);
                }
                MyPreference.getInstance().storeAddrList(JSON.toJSONString(aList));
            } else {
                aList_save = new ArrayList<>();
                aList_save.add(addrNow);
                MyPreference.getInstance().storeAddrList(JSON.toJSONString(aList_save));
            }

        }
    }

    /**
     * 隐藏输入法
     */
    public void hideInputMode(View edt) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    @Override
    public void initData() {
        super.initData();
        // Only a stored list fills the adapter; with nothing stored, the recent-place list stays
        // empty.
        String addrList = MyPreference.getInstance().getAddrList();
        List<String> aList;
        if (addrList != null) {
            aList = JSON.parseObject(addrList, new TypeReference<List<String>>() {
            });
            addrlistAdapter.addBeans(aList);
            addrlistAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        hideInputMode(addr_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_schedule_addr_edit);
        x.view().inject(this);
        setTitleBar();

        // The adapter and click listener are attached here, before initData fills the adapter.
        addrlistAdapter = new AddrlistAdapter(context);
        addr_list.setAdapter(addrlistAdapter);
        addr_list.setOnItemClickListener(onItemClickListener);

        Intent mIntent = getIntent();
        String address = mIntent.getStringExtra("addr");
        addr_text.setText(address);
        // Puts the cursor after the prefilled text so typing continues from the end.
        addr_text.setSelection(addr_text.length());
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Constants.canUsePush)
        {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Constants.canUsePush)
        {
        }
    }

    @Override
    public void onRightImageViewClick(View v) {
        super.onRightImageViewClick(v);
        // The place is saved before the result is built. The returned text is read again from the
        // field, so it is still returned when saveAddr skipped storing it as a duplicate.
        saveAddr();
        Intent intent = new Intent();
        intent.putExtra("addr", addr_text.getText().toString().trim());
        setResult(5, intent);
        hideInputMode(addr_text);
        finish();

    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item is read from the list's own adapter and returned with code 5, the
            // same code the save button uses, so the caller handles both paths alike.
            String addrDetail = (String) parent.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.putExtra("addr", addrDetail);

            setResult(5, intent);
            hideInputMode(addr_text);
            finish();
        }

    };

}
