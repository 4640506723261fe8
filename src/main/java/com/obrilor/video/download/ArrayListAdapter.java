/*
 * Base list adapter that keeps its rows in an ArrayList and leaves row views to subclasses through
 * getView. Count and item lookups read that list and treat null as empty. Both setList forms
 * replace the list and call notifyDataSetChanged so the bound view redraws.
 */
package com.obrilor.video.download;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected Activity mContext;// 当前Activity
    protected ArrayList<T> mList;// 数据
    protected ListView mListView;// 当前视图


    /**
     * 构造器，默认Activity无视图
     * 
     * @param context
     */
    public ArrayListAdapter(Activity context) {
        this.mContext=context;
    }


    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }


    @Override
    public Object getItem(int position) {
        // Only the null list is guarded; an out-of-range position still throws from ArrayList.get.
        return (mList == null) ? null : mList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    public ArrayList<T> getList() {
        return mList;
    }


    public ListView getListView() {
        return mListView;
    }


    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);


    public void setList(ArrayList<T> list) {
        mList = list;
        notifyDataSetChanged();
    }


    public void setList(T[] t) {
        // Copies the elements into a new list, so later changes to the array do not reach the
        // adapter; a null array throws here.
        ArrayList<T> list = new ArrayList<T>(t.length);
        for (T o : t) {
            list.add(o);
        }
        setList(list);
    }


    public void setListView(ListView listView) {
        mListView = listView;
    }
}
