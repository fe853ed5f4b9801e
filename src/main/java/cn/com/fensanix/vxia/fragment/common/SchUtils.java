/*
 * Static helpers that filter, copy and de-duplicate lists of SchNewBean items. Visibility follows
 * each item's isZss_show flag, and duplicates are matched by id and star, ignoring case. The
 * removeNotShow helpers edit the given list in place; the copy and de-duplicate helpers build new
 * lists.
 */
package cn.com.fensanix.vxia.fragment.common;

import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SchUtils {

	/**
	 * Returns true for a null list or item, so either counts as already present. If the scan
	 * throws, the exception is reported through BuglyManager and the result is false.
	 */
	public static boolean containInList(List<SchNewBean> list,SchNewBean sch){
		if(list == null || sch ==  null){
			return true;
		}
		try {
			for(SchNewBean s : list){
				if(StringUtil.equalsIgnoreCase(sch.getId(), s.getId()) && 
						StringUtil.equalsIgnoreCase(sch.getStar(), s.getStar())){
					return true;
				}
			}
		}catch (Exception e){
			BuglyManager.INSTANCE.uploadExceptionToBugly(e);
		}
		return false;
	}

	/**
	 * 去除不显示并深拷贝的日程
	 */
	public static ArrayList<SchNewBean> removeNotShowAndDeepCopyListData(List<SchNewBean> arrayList) {
		if (arrayList == null) {
			return null;
		}

		ArrayList<SchNewBean> arrn = new ArrayList<>();
		// Walks from the start, so the copies keep the original order: shown items a, b, c give
		// copies of a, b, c.
		for (int i = 0; i < arrayList.size(); i++) {
			SchNewBean sch = arrayList.get(i);
			if (sch == null) {
				continue;
			}
			if (sch.isZss_show()) {
				// The returned list holds the clone() results, not the input objects; null and
				// hidden items are dropped.
				SchNewBean s = (SchNewBean) sch.clone();
				arrn.add(s);
			}
		}
		return arrn;
	}

	/**
	 * 去除不需要显示或者为空的对象
	 */
	public static ArrayList<SchNewBean> removeNotShowArrayListData(ArrayList<SchNewBean> arrayList) {
		if (arrayList == null) {
			return null;
		}
		// Uses a backward index loop so remove(i) does not skip the next item; the same list
		// object is returned.
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			SchNewBean sch = arrayList.get(i);
			if (sch == null   || !sch.isZss_show()) {
				arrayList.remove(i);
			}
		}
		return arrayList;
	}

	/**
	 * 去除不需要显示的日程
	 */
	public static ArrayList<SchNewBean> removeNotShowListData(ArrayList<SchNewBean> arrayList) {
		if (arrayList == null) {
			return null;
		}

		// Same in-place filter as removeNotShowArrayListData.
		for (int i = arrayList.size() - 1; i >= 0; i--) {
			SchNewBean sch = arrayList.get(i);
			if (sch == null  || !sch.isZss_show()) {
				arrayList.remove(i);
			}
		}
		return arrayList;
	}
	
	/**
	 * 去除重复日程
	 */
	public static ArrayList<SchNewBean> removeRepeatArrayListData(ArrayList<SchNewBean> arrayList) {
		if (arrayList == null) {
			return null;
		}
		// Keeps the first occurrence of each id and star pair, in input order. For example,
		// (1,"a"), (1,"A"), (1,"b") gives (1,"a"), (1,"b"). Each item is checked against
		// everything kept so far.
		ArrayList<SchNewBean> list = new ArrayList<>();

		for (SchNewBean sch : arrayList) {
			if (sch == null || containInList(list,sch)) {
				continue;
			}
			list.add(sch);
		}
		return list;
	}

    /**
     * Same de-duplication as removeRepeatArrayListData, but accepts any List.
     */
    public static ArrayList<SchNewBean> removeRepeatListData(List<SchNewBean> arrayList) {
        if (arrayList == null) {
            return null;
        }
        ArrayList<SchNewBean> list = new ArrayList<>();

        for (SchNewBean sch : arrayList) {
            if (sch == null || containInList(list,sch)) {
                continue;
            }
            list.add(sch);
        }
        return list;
    }
}
