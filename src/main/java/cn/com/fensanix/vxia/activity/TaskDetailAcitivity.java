package cn.com.fensanix.vxia.activity;

import cn.com.fensanix.vxia.base.AbstractActivity;

/**
 * 任务 详细
 *
 */
public class TaskDetailAcitivity extends AbstractActivity {
}
