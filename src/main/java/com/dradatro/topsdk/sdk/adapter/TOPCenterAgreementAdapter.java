/*
 * Shows agreement entries as a plain list of names. Each row reports clicks to an
 * OnItemClickListener with its current adapter position, and getItem maps that position back to
 * the entry. setData swaps the whole list and redraws; with null data the list is empty.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.api.bean.TOPAgreementData;
import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.List;

public class TOPCenterAgreementAdapter extends RecyclerView.Adapter<TOPCenterAgreementAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder; nothing else in this adapter reads it.
     */
    private Context mContext;
    private List<TOPAgreementData> mData;

    public void setData(List<TOPAgreementData> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPlatformName;

        public ViewHolder(View view) {
            super(view);
            tvPlatformName = view.findViewById(R.id.tv_platform_name);
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.top_center_agreement_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Only the name is shown; the entry's selected flag is not used by this list.
        TOPAgreementData data = mData.get(position);
        holder.tvPlatformName.setText(data.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position at click time, since rows may have moved since binding,
                    // and drops clicks on rows with NO_POSITION.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(TOPCenterAgreementAdapter.this, v, position);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // Null data counts as zero rows, so binding never runs before setData supplies a list.
        return mData == null ? 0 : mData.size();
    }

    /**
     * An index outside the list gives null rather than an exception; mData must be non-null.
     */
    public TOPAgreementData getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }
}
