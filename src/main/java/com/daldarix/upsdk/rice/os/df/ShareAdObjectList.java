/*
 * Holds one page of share ads with its page index and page size, filled by fromJson from the
 * envelope's data or by add. The item list is created lazily, so size, isEmpty and get treat a
 * never-filled list as empty.
 */
package com.daldarix.upsdk.rice.os.df;

import com.daldarix.upsdk.core.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareAdObjectList implements Serializable {
	
	private int pageIndex;
	private int perPageNumber;
	private ArrayList items;
	
	private synchronized void ensureItems(){
		if(items == null){
			items = new ArrayList<ShareAdObject>();
		}
	}

	void fromJson(String jsonData) {
	    try {
	    	// An unparsable string leaves everything unchanged; a parsed object resets pageIndex
	    	// and perPageNumber from keys a and b (default 0) and rebuilds the items from array c,
	    	// each element read as a JSON string and parsed by ShareAdObject.fromJson.
	    	JSONObject json = JsonUtils.parseObject(jsonData);
	    	if (json != null) {
				this.pageIndex = JsonUtils.getInt(json, "a", 0);
				this.perPageNumber = JsonUtils.getInt(json, "b", 0);
				// parse json array data
				JSONArray jArray = JsonUtils.getArray(json, "c", null);
				// Old items are cleared even when c is missing, so such a page ends up empty.
				if (items != null) {
					items.clear();
				}
				if (items == null) {
					items = new ArrayList<ShareAdObject>();
				}
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						String tmp = JsonUtils.getStringAt(jArray, i, null);
						if (tmp != null) {
							ShareAdObject obj = new ShareAdObject();
							obj.fromJson(tmp);
							items.add(obj);
						}
					}
				}
			}
	    } catch (Exception e) {}
    }
	/**
	 * 添加ShareAdObject对象到列表缓存中
	 */
	public boolean add(ShareAdObject object){
		if(object == null){return false;}
		ensureItems();
		return items.add(object);
	}
	/**
	 * 根据位置索引获取指定位置的对象
	 */
	public ShareAdObject get(int position){
		// Negative or out-of-range positions return null rather than throwing.
		if(items != null && position >= 0 && position < items.size()){
			return (ShareAdObject)items.get(position);
		}
		return null;
	}
	public int getPageIndex() {
		return pageIndex;
	}
	public int getPerPageNumber(){
		return perPageNumber;
	}
	/**
	 * 判断缓存列表是否为空
	 */
	public boolean isEmpty() {
		return size() <= 0;
	}
	/**
	 * 获取缓存列表中ShareAdObject 对象的个数
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}
}
