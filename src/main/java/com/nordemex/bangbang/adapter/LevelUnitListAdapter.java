/*
 * Shows a level's lessons as a chain of rows. Each row has a background, a unit picture, a status
 * label and an "NN name" title, each greyed when the lesson's is_finish is false. The constructor
 * loads the unit image arrays once for levels 1, 2, 4 and 6, and onBindViewHolder picks entries
 * from them by row position. Levels 3 and 5 load no arrays and set no unit picture. setData
 * replaces the list, and taps on the background image report the bound lesson to the listener.
 */
package com.nordemex.bangbang.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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
import com.nordemex.bangbang.vo.LevelInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LevelUnitListAdapter extends RecyclerView.Adapter<LevelUnitListAdapter.ViewHolder> {

    /**
     * The "00" pattern pads to at least two digits: lesn_id 3 gives "03", 12 stays "12" and 123
     * stays "123". One instance is shared by every adapter.
     */
    public static DecimalFormat df = new DecimalFormat("00");

    // 所有 unit 的图片资源
    private TypedArray mImages;

    // 所有 unit 的未完成图片资源
    private TypedArray mGrayImages;

    private final Context mContext;
    private final OnItemClickListener<LevelInfo.Lesn> mListener;
    private List<LevelInfo.Lesn> mData = new ArrayList<>();
    /**
     * Chooses both the arrays loaded in the constructor and the drawables picked in
     * onBindViewHolder. A level whose bind case reads mImages must also load the arrays in the
     * constructor switch, or those fields stay null.
     */
    private final int mLevelNo;

    public LevelUnitListAdapter(Context context, int levelNo, OnItemClickListener<LevelInfo.Lesn> listener) {
        this.mContext = context;
        this.mLevelNo = levelNo;
        this.mListener = listener;

        // Finished lessons use mImages and unfinished ones mGrayImages. Both arrays are read by
        // row position, so their order must match the order of the list passed to setData.
        Resources res = mContext.getResources();
        // 指定 level 的类型，加载不同资源
        switch (levelNo) {
            case 1:
                mImages = res.obtainTypedArray(R.array.level_01_img_list);
                mGrayImages = res.obtainTypedArray(R.array.level_01_img_n_list);
                break;

            case 2:
                mImages = res.obtainTypedArray(R.array.level_02_img_list);
                mGrayImages = res.obtainTypedArray(R.array.level_02_img_n_list);
                break;

            case 4:
                mImages = res.obtainTypedArray(R.array.level_04_img_list);
                mGrayImages = res.obtainTypedArray(R.array.level_04_img_n_list);
                break;

            case 6:
                mImages = res.obtainTypedArray(R.array.level_06_img_list);
                mGrayImages = res.obtainTypedArray(R.array.level_06_img_n_list);
                break;
        }
    }

    @NonNull
    @Override
    public LevelUnitListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_level_unit, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        if (mListener != null) {
            // The listener sits on the background image, not the whole row. It reads the lesson
            // from the view's tag, which onBindViewHolder refreshes on every bind, so a recycled
            // holder reports its current lesson.
            holder.bgIv.setOnClickListener(v -> {
                mListener.onItemClick((LevelInfo.Lesn) v.getTag());
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull LevelUnitListAdapter.ViewHolder holder, int position) {
        LevelInfo.Lesn data = mData.get(position);
        holder.itemView.setTag(data);
        holder.bgIv.setTag(data);

        // Levels 3 and 5 leave unitImgId at 0 and never use it. A level number outside 1 to 6 also
        // leaves bgId at 0.
        int bgId = 0;
        int unitImgId = 0;
        switch (mLevelNo) {
            case 1:
                bgId = data.is_finish ? R.drawable.level_xb_bg : R.drawable.level_disable_bg;
                // The index is the adapter position, not lesn_id: the third row takes entry 2 of
                // whichever array matches its finish state.
                unitImgId = data.is_finish ? mImages.getResourceId(position, 0) : mGrayImages.getResourceId(position, 0);
                break;

            case 2:
                bgId = data.is_finish ? R.drawable.level_xb_2_bg : R.drawable.level_disable_bg;
                unitImgId = data.is_finish ? mImages.getResourceId(position, 0) : mGrayImages.getResourceId(position, 0);
                break;

            case 3:
                bgId = data.is_finish ? R.drawable.level_zb_bg : R.drawable.level_disable_bg;
                break;

            case 4:
                bgId = data.is_finish ? R.drawable.level_zb_2_bg : R.drawable.level_disable_bg;
                unitImgId = data.is_finish ? mImages.getResourceId(position, 0) : mGrayImages.getResourceId(position, 0);
                break;

            case 5:
                bgId = data.is_finish ? R.drawable.level_db_bg : R.drawable.level_disable_bg;
                break;

            case 6:
                bgId = data.is_finish ? R.drawable.level_db_2_bg : R.drawable.level_disable_bg;
                unitImgId = data.is_finish ? mImages.getResourceId(position, 0) : mGrayImages.getResourceId(position, 0);
                break;
        }
        // Hiding the top line on the first row and the bottom line on the last keeps the connector
        // only between rows. A one-row list hides both lines.
        holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        holder.label.setBackgroundResource(data.is_finish ? R.drawable.bg_lesn_c : R.drawable.bg_lesn_n);
        holder.bgIv.setImageResource(bgId);

        // Only levels with loaded arrays set the unit picture. For levels 3 and 5, unitIv keeps
        // whatever the layout or a previous bind left there.
        switch (mLevelNo) {
            case 1:
                holder.unitIv.setImageResource(unitImgId);
                break;

            case 2:
                holder.unitIv.setImageResource(unitImgId);
                break;

            case 4:
                holder.unitIv.setImageResource(unitImgId);
                break;

            case 6:
                holder.unitIv.setImageResource(unitImgId);
                break;
        }
        // For lesn_id 7 and lesn_name "Hello", the title reads "07 Hello".
        holder.unitNameTv.setText(TextUtils.concat(df.format(data.lesn_id), " ", data.lesn_name));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null becomes an empty list. Otherwise the given list itself is kept, so later changes to it
     * show only after another notify call.
     */
    public void setData(List<LevelInfo.Lesn> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View topLine;
        View bottomLine;
        View label;
        ImageView bgIv;
        ImageView unitIv;
        TextView unitNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            label = itemView.findViewById(R.id.label_iv);
            bgIv = itemView.findViewById(R.id.unit_bg_img_iv);
            unitIv = itemView.findViewById(R.id.unit_img_iv);
            unitNameTv = itemView.findViewById(R.id.unit_name_tv);
        }
    }
}
