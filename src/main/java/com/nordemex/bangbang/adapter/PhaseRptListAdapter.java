/*
 * Lists a level's phase reports as a chain of rows. Each row has a background, a report icon, a
 * status label and the phase name, greyed when is_finish is false. The level number fixed in the
 * constructor picks the background drawables. For levels 2, 4 and 6 it also picks the report icon,
 * which depends on row position: the first two rows get their own finished or unfinished icons,
 * and later rows a shared unfinished one. setData swaps the list, and taps on the background image
 * pass the bound report to the listener.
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

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.listener.OnItemClickListener;
import com.nordemex.bangbang.vo.LevelInfo;

import java.util.ArrayList;
import java.util.List;

public class PhaseRptListAdapter extends RecyclerView.Adapter<PhaseRptListAdapter.ViewHolder> {

    private final Context mContext;
    private final OnItemClickListener<LevelInfo.PhaseReport> mListener;
    private List<LevelInfo.PhaseReport> mData = new ArrayList<>();
    private final int mLevelNo;

    public PhaseRptListAdapter(Context context, int levelNo, OnItemClickListener<LevelInfo.PhaseReport> listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mLevelNo = levelNo;
    }

    @NonNull
    @Override
    public PhaseRptListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_phase_report, parent, false);
        ViewHolder holder = new ViewHolder(itemView);

        if (mListener != null) {
            // Reads the report from the tag that onBindViewHolder sets on bgIv, so a recycled row
            // reports its current item.
            holder.bgIv.setOnClickListener(v -> {
                mListener.onItemClick((LevelInfo.PhaseReport) v.getTag());
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhaseRptListAdapter.ViewHolder holder, int position) {
        LevelInfo.PhaseReport data = mData.get(position);
        holder.itemView.setTag(data);
        holder.bgIv.setTag(data);

        // Starts as the disabled background, so a level outside 1 to 6 still gets a drawable.
        int bgId = R.drawable.level_disable_bg;
        switch (mLevelNo) {
            // Levels 1, 3 and 5 set only bgId; reportIv keeps the background from the layout or a
            // previous bind.
            case 1:
                bgId = data.is_finish ? R.drawable.level_xb_bg : R.drawable.level_disable_bg;
                break;

            case 2:
                bgId = data.is_finish ? R.drawable.level_xb_2_bg : R.drawable.level_disable_bg;

                // Position, not report content, picks the icon. Rows from the third on use
                // ic_units_n whether or not the report is finished.
                if (position == 0) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_2_1 : R.drawable.ic_level_lesn_2_1_n);
                } else if (position == 1) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_2_5 : R.drawable.ic_level_lesn_2_5_n);
                } else {
                    // 均未完成背景
                    holder.reportIv.setBackgroundResource(R.drawable.ic_units_n);
                }

                break;

            case 3:
                bgId = data.is_finish ? R.drawable.level_zb_bg : R.drawable.level_disable_bg;
                break;

            case 4:
                bgId = data.is_finish ? R.drawable.level_zb_2_bg : R.drawable.level_disable_bg;

                if (position == 0) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_4_1 : R.drawable.ic_level_lesn_4_1_n);
                } else if (position == 1) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_4_5 : R.drawable.ic_level_lesn_4_5_n);
                } else {
                    // 均未完成背景
                    holder.reportIv.setBackgroundResource(R.drawable.ic_units_n);
                }

                break;

            case 5:
                bgId = data.is_finish ? R.drawable.level_db_bg : R.drawable.level_disable_bg;
                break;

            case 6:
                bgId = data.is_finish ? R.drawable.level_db_2_bg : R.drawable.level_disable_bg;

                if (position == 0) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_6_1 : R.drawable.ic_level_lesn_6_1_n);
                } else if (position == 1) {
                    holder.reportIv.setBackgroundResource(data.is_finish ? R.drawable.ic_level_lesn_6_5 : R.drawable.ic_level_lesn_6_5_n);
                } else {
                    // 均未完成背景
                    holder.reportIv.setBackgroundResource(R.drawable.ic_units_n);
                }

                break;

            // Any other level number, such as 0 or 7, gets the unfinished icon along with the
            // disabled background set above.
            default:
                holder.reportIv.setBackgroundResource(R.drawable.ic_units_n);
                break;
        }
        // Hiding the top line on the first row and the bottom line on the last leaves connectors
        // only between rows. A single row hides both.
        holder.topLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.bottomLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        holder.label.setBackgroundResource(data.is_finish ? R.drawable.bg_lesn_c : R.drawable.bg_lesn_n);
        holder.bgIv.setImageResource(bgId);

        holder.reportNameTv.setText(data.phase_name);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Null becomes an empty list. A non-null list is stored itself, not copied.
     */
    public void setData(List<LevelInfo.PhaseReport> data) {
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
        ImageView reportIv;
        TextView reportNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            topLine = itemView.findViewById(R.id.top_line);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            label = itemView.findViewById(R.id.label_iv);
            bgIv = itemView.findViewById(R.id.report_bg_img_iv);
            reportIv = itemView.findViewById(R.id.report_img_iv);
            // The name view uses the id unit_name_tv, which list_item_phase_report must define.
            reportNameTv = itemView.findViewById(R.id.unit_name_tv);
        }
    }
}
