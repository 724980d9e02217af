/*
 * Inflates the detail layout and looks up its custom GridView. It does not fill it, and the tab
 * layout and pager fields are never assigned.
 */
package com.valtaren.littledoctor.fragment;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseFragment;
import com.valtaren.littledoctor.view.GridView;
import com.valtaren.littledoctor.view.SlidingTabLayout;

public class DetailFragment extends MyBaseFragment {

    private SlidingTabLayout slidingTabLayout;
    private ViewPager pager;
    private GridView deta_gv;

    @Override
    protected View loadView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_detail, null);
        return view;
    }

    @Override
    protected void initView(View view) {
        // The cast uses the app's own GridView class, so the layout must declare that class for
        // this id.
        deta_gv = (GridView) view.findViewById(R.id.deta_gv);
    }

    @Override
    protected void process() {

    }

    @Override
    protected void setAllClick() {

    }

}
