/*
 * Base for ListView adapters. The constructor builds preferences, an HTTP client, Gson, an image
 * loader with a disk cache under external storage "documents", and an inflater, all shared with
 * subclasses. Subclasses supply count, which backs getCount, and myView, which backs getView.
 * getItem and getItemId both return the position itself.
 */
package com.valtaren.littledoctor.base;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.valtaren.littledoctor.utils.PreferencesUtils;

public abstract class MyBaseAdapter extends BaseAdapter {
    public PreferencesUtils sp;
    public HttpUtils http;
    public Gson gson;
    public Context context;
    public BitmapUtils bitmapUtils;
    public LayoutInflater inflater;

    public MyBaseAdapter(Context context) {
        this.context = context;
        sp = new PreferencesUtils(context);
        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10 * 1000);
        gson = new Gson();
        String uri = Environment.getExternalStorageDirectory().getAbsolutePath();
        bitmapUtils = new BitmapUtils(context, uri
                + "/documents", 10 * 1024, 10 * 1024);
        bitmapUtils.configDiskCacheEnabled(true);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Called by the list whenever it lays out, so count should be cheap.
        return count();
    }

    public abstract int count();

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not a data item, so callers must index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return myView(position, convertView, parent);
    }

    protected abstract View myView(int position, View convertView, ViewGroup parent);

}
