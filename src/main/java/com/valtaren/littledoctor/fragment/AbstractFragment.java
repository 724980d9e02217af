/*
 * Shows one string, passed in the fragment arguments under "pro", in a single TextView, with a
 * loading indicator that stays up from inflation until the text is set.
 */
package com.valtaren.littledoctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseFragment;
import com.valtaren.littledoctor.utils.Loading;

public class AbstractFragment extends MyBaseFragment{

    private Bundle bundle;
    private TextView frage_pro;
    private String pro;
    private Loading loading;

    @Override
    protected View loadView(LayoutInflater inflater) {
        loading = new Loading(context, null);
        bundle = getArguments();
        View view = inflater.inflate(R.layout.fragment_abstract, null);
        // Needs arguments holding "pro". initView reads pro and loading, so loadView must run
        // first.
        pro = bundle.getString("pro");
        loading.show();
        return view;
    }

    @Override
    protected void initView(View view) {
        frage_pro = (TextView) view.findViewById(R.id.frage_pro);
        frage_pro.setText(pro);
        loading.dismiss();
    }

    @Override
    protected void process() {

    }

    @Override
    protected void setAllClick() {

    }

}
