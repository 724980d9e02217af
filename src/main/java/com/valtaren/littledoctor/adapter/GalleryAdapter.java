/*
 * RecyclerView adapter that shows one avatar per user in the list it is given. Images load through
 * a BitmapUtils with a disk cache in the "documents" folder under external storage. The list is
 * held by reference, so later changes to it appear only after the caller notifies the adapter.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.bean.LiaoTiaoBean;
import com.valtaren.littledoctor.view.CircleImageView;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater  mInflater;
    private List<LiaoTiaoBean.DataBean.ResultBean.UsersBean> mDatas;
    private final BitmapUtils bitmapUtils;

    public GalleryAdapter(Context context, List<LiaoTiaoBean.DataBean.ResultBean.UsersBean> users) {
        mInflater = LayoutInflater.from(context);
        String uri = Environment.getExternalStorageDirectory().getAbsolutePath();
        bitmapUtils = new BitmapUtils(context, uri
                + "/documents", 10 * 1024, 10 * 1024);
        bitmapUtils.configDiskCacheEnabled(true);
        this.mDatas = users;
    }

    /**
     * mImg is filled in by onCreateViewHolder, not by this constructor, so a holder built any
     * other way has a null image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.activity_recycler_item, viewGroup,
                false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The cast needs the layout's item to be a CircleImageView, otherwise it throws
        // ClassCastException.
        viewHolder.mImg = (CircleImageView) view.findViewById(R.id.id_index_gallery_item_image);
        return viewHolder;
    }

    /**
     * 设置值
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The avatar URL is passed as given, with no empty check before display.
        bitmapUtils.display(viewHolder.mImg, mDatas.get(position).getAvatar());
    }
}
