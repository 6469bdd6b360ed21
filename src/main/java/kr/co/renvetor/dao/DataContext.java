/*
 * Holds per-thread query options and exposes them through getters. The options are the cache and
 * log switches, executor type, refresh flag, trace text, cache refresh time and collected cache
 * keys. DAOs set them fluently before running a statement. instance() lazily creates one context
 * per thread, and reset() detaches it so the next instance() call starts again from defaults.
 */
package kr.co.renvetor.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.session.ExecutorType;

/**
 * 문맥정보(Context)를 보관하는 클래스 
 */
public class DataContext {

	private static final ThreadLocal<DataContext> LOCAL = new ThreadLocal<DataContext>();

	private Boolean useCache;
	
	private Boolean useLog;
	
	private ExecutorType executorType;
	
	private Boolean refresh;
	
	private String trace;
	
	private Integer cacheRefreshTime;
	
	private List cacheKeyList;

	/**
	 * Cache and logging start on, refresh starts off, refresh time is 0 and the key list is empty.
	 * executorType and trace start null.
	 */
	private DataContext() {
	    this.useCache = true;
	    this.useLog = true;
	    this.refresh = false;
	    this.cacheRefreshTime = 0;
	    this.cacheKeyList = new ArrayList();
	}

	public static DataContext instance() {
		DataContext context = LOCAL.get();
		if (context == null) {
			context = new DataContext();
			LOCAL.set(context);
		}
		return context;
	}
	
	/**
	 * Nulls the flags and removes the thread's entry. Do not read this detached object afterwards:
	 * isUseCache, isUseLog and isRefresh would unbox null and throw.
	 */
	public DataContext reset() {
		this.useCache = null;
		this.useLog = null;
		this.executorType = null;
		this.refresh = null;
		this.trace = null;
		
		LOCAL.remove();
		return this;
	}
	
	public DataContext useCache(boolean use) {
		this.useCache = use;
		return this;
	}
	
	public DataContext useLog(boolean use) {
		this.useLog = use;
		return this;
	}
	
	public DataContext executorType(ExecutorType executorType) {
		this.executorType = executorType;		
		return this;
	}
	
	public DataContext refresh(boolean refresh) {
		this.refresh = refresh;		
		return this;
	}
	
	public DataContext cacheRefreshTime(int cacheRefreshTime) {
		this.cacheRefreshTime = cacheRefreshTime;
		return this;
	}
	
	public DataContext trace(String trace){
		this.trace = trace;
		return this;
	}
	
	public int getCacheRefreshTime() {
		return this.cacheRefreshTime;
	}
	
	public boolean isUseCache() {
		return this.useCache;
	}	
	
	public boolean isUseLog() {
		return this.useLog;
	}
	
	public ExecutorType getExecutorType() {
		return this.executorType;
	}
	
	public boolean isRefresh() {
		return this.refresh;
	}
	
	public String getTrace(){
		return this.trace;
	}
	
	/**
	 * Appends one key to the list on each call; it does not replace the list.
	 */
	public void setCacheKeyList(Object obj){
		this.cacheKeyList.add(obj);
	}	
	
	public List getCacheKeyList(){
		return this.cacheKeyList;
	}
}
