package cn.com.fensanix.vxia.activity;

import cn.com.fensanix.vxia.base.AbstractActivity;

/**
 * 新建任务
 *
 */
public class TaskNewActivity extends AbstractActivity {
}
