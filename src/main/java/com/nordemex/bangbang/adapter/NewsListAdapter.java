/*
 * Shows news items as rows with a title, an issue time and a picture loaded through Glide. The
 * click listener is set once per holder in onCreateViewHolder. It reads the item from the row's
 * tag, which onBindViewHolder updates on each bind. setData replaces the list.
 */
package com.nordemex.bangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.listener.OnItemClickListener;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.vo.NewsModel;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    private final Context mContext;
    private final OnItemClickListener<NewsModel.News> mListener;
    private List<NewsModel.News> mData = new ArrayList<>();

    public NewsListAdapter(Context context, OnItemClickListener<NewsModel.News> listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public NewsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        if (mListener != null) {
            // Relies on the tag set in onBindViewHolder, so a recycled row reports the item it
            // currently shows.
            holder.itemView.setOnClickListener(v -> mListener.onItemClick((NewsModel.News) v.getTag()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NewsListAdapter.ViewHolder holder, int position) {
        NewsModel.News data = mData.get(position);
        holder.itemView.setTag(data);

        holder.titleTv.setText(data.news_title);
        holder.issueTimeTv.setText(data.issue_time);

        // The picture's address comes from ApiHelper.getImgUrl applied to news_img. Glide resizes
        // the decoded image to 300 by 300 pixels before showing it.
        Glide.with(mContext)
                .load(ApiHelper.getImgUrl(data.news_img))
                .override(300, 300)
                .into(holder.imgIv);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null becomes an empty list. A non-null list is kept as it is, not copied, so edits to it
     * show only after another notify call.
     */
    public void setData(List<NewsModel.News> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView issueTimeTv;
        ImageView imgIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.list_item_news_title_tv);
            issueTimeTv = itemView.findViewById(R.id.list_item_news_issue_time_tv);
            imgIv = itemView.findViewById(R.id.list_item_news_img_iv);
        }
    }
}
