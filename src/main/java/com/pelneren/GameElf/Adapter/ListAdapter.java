/*
 * Base adapter: a subclass supplies the row layout id and initView to bind data into a row. By
 * default getView reuses convertView as usual. After setLocCache(true), getView keeps its own
 * cache of inflated views by position and skips rebinding a view whose BaseHolder.position already
 * matches. setDataList marks cached views stale by setting that position to -1, and clearCache
 * drops them. Row tags are cast to BaseHolder, so a subclass that sets its own tag must use a
 * BaseHolder subclass.
 */
package com.pelneren.GameElf.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelneren.GameElf.util.GElfLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter {
    /**
     * Holds the list passed in, so changes made by the caller or by a subclass show up in getCount
     * and getView.
     */
    List<T> dataList;
    public int mLayoutId;
    LayoutInflater mInflater;
    Context mContext;

    public ListAdapter(List<T> dataList, Context context, int layoutId) {
        this.dataList = dataList;
        this.mContext = context;
        mLayoutId = layoutId;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        GElfLog.logD(tag, "setDataList", "============");
        // Data is swapped without dropping the cached views; each one is rebound the next time its
        // position is asked for.
        if (isLocCache) {
            synchronized (cacheViewList) {
                // 使缓存的view全部失效，下次取用时重新绑定数据
                Iterator<View> it = cacheViewList.iterator();
                while (it.hasNext()) {
                    BaseHolder holder = (BaseHolder) it.next().getTag();
                    holder.position = -1;
                }
            }
        }
        this.dataList = dataList;
    }

    /**
     * The last item returned by getItem.
     */
    T item;

    @Override
    public T getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if (position < dataList.size()) {
            item = dataList.get(position);
            return item;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row's id is its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isLocCache) {
            return locCacheGetView(position, convertView, parent);
        } else {
            return noLocCacheGetView(position, convertView, parent);
        }

    }

    public abstract void initView(int position, View convertView);

    /**
     * Kept as each row view's tag; -1 marks a cached view that must be rebound.
     */
    public static class BaseHolder {
        public int position;
    }

    public final int MAX_VIEW_CACHE_NUM = 30;
    boolean isLocCache = false;

    public boolean isLocCache() {
        return isLocCache;
    }

    public void setLocCache(boolean isLocCache) {
        this.isLocCache = isLocCache;
    }

    private ArrayList<View> cacheViewList = new ArrayList<View>();
    private ArrayList<View> tempCacheViewList = new ArrayList<View>();

    /**
     * Positions 0..29 keep their own views. Later positions borrow from tempCacheViewList at
     * position % 29. For example, position 30 uses index 1, and 58 uses index 0, the view of
     * position 1. While the borrow list is shorter than that, a new view is made instead.
     */
    View locCacheGetView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        synchronized (cacheViewList) {
            int ir = -1;
            if (position >= MAX_VIEW_CACHE_NUM
                    && tempCacheViewList.size() > position % (MAX_VIEW_CACHE_NUM - 1)) {
                // 超出缓存数量时循环复用已缓存的view
                ir = position % (MAX_VIEW_CACHE_NUM - 1);
                ret = tempCacheViewList.get(ir);
                BaseHolder holder = (BaseHolder) ret.getTag();
                // A borrowed view is shared by several positions, so it is always rebound.
                holder.position = position;
                initView(position, ret);
                return ret;
            }
            // A cached view is returned as it is if it already shows this position; otherwise it
            // is rebound, as after setDataList.
            if (cacheViewList.size() > position) {
                ret = cacheViewList.get(position);
                if (ret != null) {
                    BaseHolder holder = (BaseHolder) ret.getTag();
                    if (holder.position == position) {
                        return ret;
                    } else {
                        initView(position, ret);
                        holder.position = position;
                        return ret;
                    }
                }
            }
            // In cache mode convertView is ignored, and a new view is inflated whenever no cached
            // view fits.
            ret = mInflater.inflate(mLayoutId, null);
            if (ret == null) {
                throw new NullPointerException();
            }
            initView(position, ret);
            // The tag is set after initView, so a holder created by the subclass is kept and only
            // its position is updated.
            if (ret.getTag() == null) {
                BaseHolder holder = new BaseHolder();
                holder.position = position;
                ret.setTag(holder);
            } else {
                BaseHolder holder = (BaseHolder) ret.getTag();
                holder.position = position;
            }
            // Lookup by index needs views added in ascending position order. A view made out of
            // that order, as after clearCache while the list is scrolled, is not kept.
            if (cacheViewList.size() == position) {
                cacheViewList.add(ret);
                if (position > 0) {
                    tempCacheViewList.add(ret);
                }
            }

        }
        return ret;
    }

    View noLocCacheGetView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // The usual recycling path: convertView, when given, is rebound in place of inflating a
        // new view.
        if (convertView != null) {
            ret = convertView;
            initView(position, ret);
        } else {
            ret = mInflater.inflate(mLayoutId, null);
            initView(position, ret);
        }
        if (ret.getTag() == null) {
            BaseHolder holder = new BaseHolder();
            holder.position = position;
            ret.setTag(holder);
        } else {
            BaseHolder holder = (BaseHolder) ret.getTag();
            holder.position = position;
        }
        return ret;
    }

    public void clearCache() {
        GElfLog.logD("ListAdapter", "clearCache", "=========");
        // Empties both lists, so later getView calls in cache mode inflate fresh views and fill
        // the cache again from position 0.
        cacheViewList.clear();
        tempCacheViewList.clear();
    }

    public ArrayList<View> getCacheViewList() {
        return cacheViewList;
    }

    /**
     * Replaces the cached list itself; setDataList and locCacheGetView then lock on the new list.
     */
    public void setCacheViewList(ArrayList<View> cacheViewList) {
        this.cacheViewList = cacheViewList;
    }

    /**
     * Used only in setDataList's log message.
     */
    String tag = "";

    public void setTag(String tag) {
        this.tag = tag;
    }
}
