/*
 * Loads each image URL in the list into a RecyclerView row, fetched and disk-cached by a
 * BitmapUtils under external storage "documents". refresh replaces the list as a whole and redraws
 * every row. There are no notifications for single items.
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
import com.valtaren.littledoctor.bean.ImagesBean;

import java.util.List;

/**
 * RecyclerView adapter showing one image per ImgsBean URL. refresh swaps in a whole new list.
 */
public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<ImagesBean.DataBean.ResultBean.ImgsBean> imgs;
    private final BitmapUtils bitmapUtils;

    public RecyclerImageAdapter(Context context, List<ImagesBean.DataBean.ResultBean.ImgsBean> imgs) {
        // Gives the same inflater as LayoutInflater.from(context).
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imgs = imgs;
        //创建联网工具
        String uri = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both size arguments are 10 * 1024 = 10240.
        bitmapUtils = new BitmapUtils(context, uri + "/documents", 10 * 1024, 10 * 1024);
        bitmapUtils.configDiskCacheEnabled(true);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // The image view is looked up once when the holder is made, so each bind only sets the
            // image.
            image = (ImageView) itemView.findViewById(R.id.rec_images);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_sosimage, parent, false);
        return new ViewHolder(itemView);
    }

    public void refresh(List<ImagesBean.DataBean.ResultBean.ImgsBean> newImgs) {
        // Keeps the caller's list object without copying it. notifyDataSetChanged then rebinds all
        // visible rows without item animations.
        imgs = newImgs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bitmapUtils.display(holder.image, imgs.get(position).getImgurl());

    }

    @Override
    public int getItemCount() {
        // A null list, from the constructor or from refresh, throws here.
        return imgs.size();
    }


}
