/*
 * Lists the user's course levels. Each row shows a background and a level icon, in active or
 * inactive form, and an "L<number> <name>" title. onBindViewHolder picks the drawables from
 * data.active and level_no. It also sets the click listener on each bind, passing the row's tagged
 * level to the listener. setData replaces the whole list.
 */
package com.nordemex.bangbang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.listener.OnItemClickListener;
import com.nordemex.bangbang.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MyCourseListAdapter extends RecyclerView.Adapter<MyCourseListAdapter.ViewHolder> {

    private final Context mContext;
    private final OnItemClickListener<UserInfo.Level> mListener;
    private List<UserInfo.Level> mData = new ArrayList<>();

    public MyCourseListAdapter(Context context, OnItemClickListener<UserInfo.Level> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MyCourseListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_course, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCourseListAdapter.ViewHolder holder, int position) {
        UserInfo.Level data = mData.get(position);
        holder.itemView.setTag(data);

        holder.bgIv.setImageResource(data.active ? R.drawable.list_item_my_course_bg : R.drawable.list_item_my_course_bg_n);
        // For level_no 2 and level_name "Basic", this shows "L2 Basic".
        holder.courseNameTv.setText(TextUtils.concat("L", String.valueOf(data.level_no), " ", data.level_name));

        // Stays 0 for a level_no outside 1 to 6.
        int resId = 0;
        switch (data.level_no) {
            case 1:
                resId = data.active ? R.drawable.ic_course_level_1 : R.drawable.ic_course_level_1_n;
                break;

            case 2:
                resId = data.active ? R.drawable.ic_course_level_2 : R.drawable.ic_course_level_2_n;
                break;

            case 3:
                resId = data.active ? R.drawable.ic_course_level_3 : R.drawable.ic_course_level_3_n;
                break;

            case 4:
                resId = data.active ? R.drawable.ic_course_level_4 : R.drawable.ic_course_level_4_n;
                break;

            case 5:
                resId = data.active ? R.drawable.ic_course_level_5 : R.drawable.ic_course_level_5_n;
                break;

            case 6:
                resId = data.active ? R.drawable.ic_course_level_6 : R.drawable.ic_course_level_6_n;
                break;
        }
        // Zero skips the call, so an unknown level keeps whichever icon the layout or a recycled
        // row already shows.
        if (resId > 0) {
            holder.courseIconIv.setImageResource(resId);
        }

        if (mListener != null) {
            // Installed on every bind, replacing the previous listener. It reads the tag set
            // above, so it reports the level now bound.
            holder.itemView.setOnClickListener(v -> mListener.onItemClick((UserInfo.Level) v.getTag()));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null becomes an empty list. A non-null list is kept itself, not copied, and the whole list
     * is redrawn.
     */
    public void setData(List<UserInfo.Level> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bgIv;
        ImageView courseIconIv;
        TextView courseNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            bgIv = itemView.findViewById(R.id.course_bg_iv);
            courseIconIv = itemView.findViewById(R.id.course_level_icon_iv);
            courseNameTv = itemView.findViewById(R.id.course_name_tv);
        }
    }
}
