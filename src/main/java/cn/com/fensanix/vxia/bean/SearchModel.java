package cn.com.fensanix.vxia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的一页: the rows found so far, the total count, and the 1-based page index and page size
 * of the next query.
 */
public class SearchModel {

	private List<SchNewBean> list = new ArrayList<SchNewBean>();
	private long totalCount;
	private int pageIndex = 1;
	private int pageSize = 20;

	public List<SchNewBean> getList() {
		return list;
	}
	public void setList(List<SchNewBean> list) {
		this.list = list;
	}
	public long getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * 是否还有下一页: fewer rows loaded than the total.
	 */
	public boolean hasMore() {
		return list != null && list.size() < totalCount;
	}
}
