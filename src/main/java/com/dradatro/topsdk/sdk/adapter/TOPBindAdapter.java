/*
 * Lists social platforms for account binding, each row showing an icon, a localized name and a
 * status image for whether the platform is bound. The platform names are fixed by the constructor.
 * Bound states arrive later through setBindData as a map keyed by those same names, and each call
 * redraws every row. Row clicks go to an OnItemClickListener with the row's current adapter
 * position, which getItem turns back into the platform name. Before any map is set, or for a name
 * missing from it, the row shows as unbound.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TOPBindAdapter extends RecyclerView.Adapter<TOPBindAdapter.ViewHolder> {

    private Context mContext;
    private final List<String> mData;
    /**
     * Keys must equal the list entries exactly, case included: the lookup uses the raw name, even
     * though the icon match ignores case.
     */
    private Map<String, Boolean> bindMap;

    public TOPBindAdapter(List<String> data) {
        mData = data;
    }

    public void setBindData(Map<String, Boolean> data) {
        this.bindMap = data;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivType;
        TextView tvPlatformName;
        ImageView btnBindUnbind;

        public ViewHolder(View view) {
            super(view);
            ivType = view.findViewById(R.id.gp_iv_type);
            tvPlatformName = view.findViewById(R.id.tv_platform_name);
            btnBindUnbind = view.findViewById(R.id.btn_bind_unbind);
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.top_bind_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        String platformName = mData.get(position);
        // True only when a map is set and holds TRUE for this name. The null check avoids unboxing
        // a missing entry. For example, {"Google": false} and a map with no "Google" key both give
        // false.
        boolean isBind = bindMap != null && bindMap.get(platformName) != null && bindMap.get(platformName);

        // Upper-casing with Locale.ROOT makes "google" and "Google" reach the same branch,
        // whatever the device locale. Under a Turkish locale, "line" would otherwise become "LİNE"
        // and miss.
        if ("GOOGLE".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_google);
            // mContext was set in onCreateViewHolder, which always ran for this holder before
            // binding.
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_google));
        } else if ("FACEBOOK".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_facebook);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_facebook));
        } else if ("TWITTER".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_twitter);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_twitter));
        } else if ("SNAPCHAT".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_snapchat);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_snapchat));
        } else if ("LINE".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_line);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_line));
        } else if ("KAKAO".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_kakao);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_kakao));
        } else if ("NAVER".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_naver);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_naver));
        } else if ("TIKTOK".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.ivType.setImageResource(R.mipmap.top_tiktok);
            holder.tvPlatformName.setText(mContext.getString(R.string.top_bind_tiktok));
        } else {
            // Any other platform shows its name and no icon, not a recycled row's.
            holder.ivType.setImageDrawable(null);
            // The raw name is shown unchanged, so "discord" appears as "discord".
            holder.tvPlatformName.setText(platformName);
        }
        // Both branches set the image, because a reused holder would otherwise keep the previous
        // row's status.
        if (isBind) {
            holder.btnBindUnbind.setImageResource(R.mipmap.top_finish);
        } else {
            holder.btnBindUnbind.setImageResource(R.mipmap.top_right);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Position is read at click time so moved rows report their current index;
                    // NO_POSITION clicks are ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(TOPBindAdapter.this, v, position);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty here, but onBindViewHolder and getItem still need it
        // non-null.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Gives null for an out-of-range index instead of throwing, so a caller can check the result
     * before use.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }
}
