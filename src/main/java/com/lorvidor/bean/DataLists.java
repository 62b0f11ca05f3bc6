package com.lorvidor.bean;

import java.util.List;

/**
 * A page of a MAPI list: {totalSize, size, dataList}.
 */
public class DataLists {

	private int totalSize;
	private int size;
	private List<DataList> dataList;

	public List<DataList> getDataList() {
		return dataList;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getSize() {
		return size;
	}
}
