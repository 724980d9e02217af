/*
 * Shows an array of strings as tappable text rows and keeps one row highlighted. A tap stores its
 * position in selectedPosition, turns that row blue, passes the tap to the registered listener and
 * redraws every row, so the previous row goes back to plain. selectData(0) makes row 0 blue on its
 * next bind only, and then initialSelection goes back to 1. setOnItemClickLitener must be called
 * before the first tap, because the click handler calls the listener directly.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;

public class RecycleviewAdapter extends RecyclerView.Adapter<RecycleviewAdapter.MyViewHolder> {

    private String[] values;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * -1 until the first tap.
     */
    private int selectedPosition = -1;
    // 0 highlights the first item once on the next bind
    private int initialSelection = 1;

    public RecycleviewAdapter(Context context, String[] values) {
        this.values = values;
        this.context = context;
    }

    public RecycleviewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(
                context).inflate(R.layout.item_recycle, parent, false));
        return holder;
    }

    /**
     * Only 0 has an effect during binding. For example, selectData(0) makes the next bind of row 0
     * blue and sets the value back to 1, so later binds of row 0 follow selectedPosition again.
     */
    public void selectData(int position) {
        this.initialSelection = position;
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled, so every row is set again: the tapped one highlighted, the others plain.
        if (position != selectedPosition) {
            holder.item_yiliao.setTextColor(
                    context.getResources().getColor(R.color.black_translucent));
        } else {
            holder.item_yiliao.setTextColor(
                    context.getResources().getColor(R.color.bulee));
        }
        // This one-time highlight ignores selectedPosition, so after selectData(0) both row 0 and
        // a tapped row can be blue until the next redraw.
        if (initialSelection == 0 && position == 0) {
            holder.item_yiliao.setTextColor(
                    context.getResources().getColor(R.color.bulee));
            initialSelection = 1;
        }
        holder.item_yiliao.setText(values[position]);
        // The listener captures this bind's position. Each rebind replaces it, so recycled holders
        // report their current row.
        holder.item_yiliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before notifyDataSetChanged so the rebind makes this row blue and every
                // other row plain.
                selectedPosition = position;
                holder.item_yiliao.setTextColor(
                        context.getResources().getColor(R.color.bulee));

                // The view passed to the listener is the tapped TextView, not the whole item view.
                mOnItemClickLitener.onItemClick(holder.item_yiliao, position);
                notifyDataSetChanged();
            }
        });
    }

    public int getItemCount() {
        // A null array throws here.
        return values.length;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView item_yiliao;

        public MyViewHolder(View view) {
            super(view);
            item_yiliao = (TextView) view.findViewById(R.id.item_yiliao);
        }

    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


}
