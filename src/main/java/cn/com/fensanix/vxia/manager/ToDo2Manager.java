package cn.com.fensanix.vxia.manager;

import android.util.SparseArray;

import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.util.StringUtil;

import app.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public enum ToDo2Manager {

    INSTANCE,

    TestInManager;


    /**
     * 按截止日期有无拆分为两组
     *
     * @param todoBeanArrayList
     * @return
     */
    private SparseArray<ArrayList<Todo2Bean>> getSplitNullArrays
    (ArrayList<Todo2Bean> todoBeanArrayList) {
        SparseArray<ArrayList<Todo2Bean>> splitTodoBean = new SparseArray<ArrayList<Todo2Bean>>();
        if (todoBeanArrayList == null) {
            return splitTodoBean;
        }
        ArrayList<Todo2Bean> listN = new ArrayList<Todo2Bean>();
        ArrayList<Todo2Bean> listH = new ArrayList<Todo2Bean>();
        for (Todo2Bean todoBean : todoBeanArrayList) {
            if (todoBean != null) {
                // Items with an empty etm are appended to listN. Items whose etm daysUntil turns
                // into -2147483647 are inserted at index 0 of listN, so several such items end up
                // in reverse order ahead of the empty ones. Only items placed in listH get
                // fromNowCountDays set.
                if (StringUtil.isNull(todoBean.getEtm())) {
                    listN.add(todoBean);
                } else {
                    int dayFromC = CalendarUtils.daysUntil(todoBean.getEtm());
                    int invalidDate = -2147483647;
                    if (dayFromC == invalidDate) {//表示未指定日期
                        listN.add(0, todoBean);
                    } else {
                        todoBean.setFromNowCountDays(dayFromC);
                        listH.add(todoBean);
                    }
                }
            }
        }
        // For a non-null input both keys are always present, even when a list is empty. Null
        // elements are dropped. A null input gives an empty SparseArray.
        splitTodoBean.append(1, listH);
        splitTodoBean.append(2, listN);
        return splitTodoBean;

    }

    /**
     * 星星排序前后两个数组
     *
     * @return
     */
    private SparseArray<ArrayList<Todo2Bean>> getSplitStarArrays
    (ArrayList<Todo2Bean> todoBeanArrayList) {
        SparseArray<ArrayList<Todo2Bean>> splitTodoBean = new SparseArray<ArrayList<Todo2Bean>>();
        if (todoBeanArrayList == null) {
            return splitTodoBean;
        }
        ArrayList<Todo2Bean> listN = new ArrayList<Todo2Bean>();
        ArrayList<Todo2Bean> listH = new ArrayList<Todo2Bean>();
        for (Todo2Bean todoBean : todoBeanArrayList) {
            if (todoBean != null) {
                // An item counts as starred when StringUtil.isNotNull holds for its star. Null
                // elements go into neither group.
                if (StringUtil.isNotNull(todoBean.getStar())) {
                    listH.add(todoBean);
                } else {
                    listN.add(todoBean);
                }
            }
        }
        splitTodoBean.append(1, listH);
        splitTodoBean.append(2, listN);
        return splitTodoBean;
    }

    /**
     * 对todo的排序操作集合
     *
     * @param type
     * @return
     */
    public ArrayList<Todo2Bean> sortTodoList(ArrayList<Todo2Bean> todoBeanArrayList, String type) {
        // A null list returns null, and type must be non-null. Types other than 1 to 4 return the
        // list unchanged. Modes 1 and 2 clear and refill the passed list itself, so a caller
        // holding it sees the new order.
        if (todoBeanArrayList == null) {
            return null;
        }

        if (type.equalsIgnoreCase("1")) {
            SparseArray<ArrayList<Todo2Bean>> splitTodoBean = getSplitNullArrays(todoBeanArrayList);//得先把null的分两组，再排序，否则会打乱空在前的规则
            ArrayList<Todo2Bean> listNull = splitTodoBean.get(2);
            ArrayList<Todo2Bean> listH = splitTodoBean.get(1);
            // Clearing after the split keeps every element, because the split lists hold them now.
            // Example: days 5, empty etm, -2 become -2, 5 and then the empty-etm item, because the
            // sorted dated group is inserted at index 0.
            todoBeanArrayList.clear();
            todoBeanArrayList.addAll(listNull);
            if (listH != null && listH.size() > 0) {
                ComDown comDown = new ComDown(type);
                Collections.sort(listH, comDown);
                todoBeanArrayList.addAll(0, listH);
            }
        } else if (type.equalsIgnoreCase("2")) {
            SparseArray<ArrayList<Todo2Bean>> splitTodoBean = getSplitStarArrays(todoBeanArrayList);
            ArrayList<Todo2Bean> listStarN = splitTodoBean.get(2);
            ArrayList<Todo2Bean> listStarH = splitTodoBean.get(1);
            todoBeanArrayList.clear();
            if (listStarH != null && listStarH.size() > 0) {//有星的排前面
                // Each group goes through mode 1, which refills that group's list and returns it.
                // Starred items stay ahead of unstarred ones whatever their dates, and star count
                // plays no part here.
                todoBeanArrayList.addAll(sortTodoList(listStarH, "1"));
            }
            if (listStarN != null && listStarN.size() > 0) {//无星的排后面
                todoBeanArrayList.addAll(sortTodoList(listStarN, "1"));
            }
        } else if (type.equalsIgnoreCase("3")) {
            if (todoBeanArrayList.size() > 0) {
                // Mode 3 updates fromNowCountDays for every item with a usable etm before sorting.
                // Other items keep whatever value they had.
                for (Todo2Bean cb : todoBeanArrayList) {
                    if (StringUtil.isNotNull(cb.getEtm())) {
                        int dd = CalendarUtils.daysUntil(cb.getEtm());
                        if (dd != -2147483647) {//表示未指定日期
                            cb.setFromNowCountDays(dd);
                        }
                    }
                }
                //指定一些排序条件
                ComDown comDown = new ComDown(type);
                // Collections.sort is stable, so items with equal getC keep their input order.
                Collections.sort(todoBeanArrayList, comDown);
            }

        } else if (type.equalsIgnoreCase("4")) {
            if (todoBeanArrayList.size() > 0) {
                //指定一些排序条件
                ComDown comDown = new ComDown(type);
                Collections.sort(todoBeanArrayList, comDown);
            }

        }
        return todoBeanArrayList;
    }

    /**
     * An inner comparator whose mode string picks the key. Ties return 0, which with the stable
     * sort keeps input order.
     */
    class ComDown implements Comparator<Todo2Bean> {
        private String type;

        public ComDown(String type) {
            this.type = type;
        }

        public int compare(Todo2Bean first, Todo2Bean second) {
            if (type.equalsIgnoreCase("1")) {
                if (first.getFromNowCountDays() > second.getFromNowCountDays()) {
                    return 1;
                } else if (first.getFromNowCountDays() < second.getFromNowCountDays()) {
                    return -1;
                }
                return 0;
            } else if (type.equalsIgnoreCase("2")) {
                // Null stars are replaced with empty strings on the beans themselves before
                // lengths are compared. The longer star string sorts first: lengths 3 and 1 return
                // -1.
                if (StringUtil.isNull(first.getStar())) {
                    first.setStar("");
                }
                if (StringUtil.isNull(second.getStar())) {
                    second.setStar("");
                }
                if (first.getStar().length() > second.getStar().length()) {
                    return -1;
                } else if (first.getStar().length() < second.getStar().length()) {
                    return 1;
                }
                return 0;
            } else if (type.equalsIgnoreCase("3")) {
                // Larger getC sorts first: 7 against 2 returns -1.
                if (first.getC() > second.getC()) {
                    return -1;
                } else if (first.getC() < second.getC()) {
                    return 1;
                }
                return 0;
            } else if (type.equalsIgnoreCase("4")) {
                // Larger getM sorts first. Equal values fall through to the final return 0.
                if (first.getM() < second.getM()) {
                    return 1;
                } else if (first.getM() > second.getM()) {
                    return -1;
                }
            }
            return 0;
        }
    }

}
