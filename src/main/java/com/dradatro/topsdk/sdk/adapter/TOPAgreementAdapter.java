/*
 * Shows agreement entries in a RecyclerView, one row each, with a checkbox labelled by the entry's
 * name and ticked from its selected flag. Clicks on each row's text view go to an
 * OnItemChildClickListener along with the row's current adapter position. The list comes in
 * through setData and may be null, which shows no rows. setAllCheckedAndGetAllIds marks every
 * entry selected, redraws, and hands back all ids as one comma-separated string.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemChildClickListener;

import java.util.List;

public class TOPAgreementAdapter extends RecyclerView.Adapter<TOPAgreementAdapter.ViewHolder> {

    private Context mContext;
    private List<TOPAgreementData> mData;

    public List<TOPAgreementData> getmData() {
        return mData;
    }

    public void setData(List<TOPAgreementData> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Marks each entry selected and builds the id string in the same pass. A comma follows every
     * id but the last, so ids 3, 7 and 9 give "3,7,9". With null data nothing changes, no redraw
     * happens and "" is returned; an empty list also returns "".
     */
    public String setAllCheckedAndGetAllIds() {
        StringBuilder builder = new StringBuilder();
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelected(true);
                builder.append(mData.get(i).getId());
                if (i < mData.size() - 1) {
                    builder.append(",");
                }
            }
            // Redraws so the checkboxes pick up the selected flags just set, since the data
            // changed without the views knowing.
            notifyDataSetChanged();
        }
        return builder.toString();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView tvView;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.gp_check_box);
            tvView = view.findViewById(R.id.gp_tv_view);
        }
    }

    private OnItemChildClickListener listener;

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Keeps the parent's context for inflating rows; a holder is always created here before it
        // is bound.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.top_agreement_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Safe only while mData is non-null; with null data getItemCount reports 0, so no row is
        // bound.
        TOPAgreementData data = mData.get(position);
        holder.checkBox.setText(data.getName());
        holder.checkBox.setChecked(data.isSelected());
        holder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, not the bound one, because rows can shift
                    // after binding. NO_POSITION means the row is leaving or the data was reset,
                    // and the click is dropped.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemChildClick(TOPAgreementAdapter.this, v, position);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null for an index outside the list, such as -1 or size(); mData must be set first or
     * this throws.
     */
    public TOPAgreementData getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }
}
