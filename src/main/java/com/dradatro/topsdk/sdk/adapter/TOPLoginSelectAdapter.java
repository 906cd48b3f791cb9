/*
 * Builds the list of login choices, one styled button row per method name passed to the
 * constructor. Each row's background, icon, text colour and label are picked by matching the name,
 * ignoring case, against ten known methods: guest, Google, Facebook, Twitter, Snapchat, Line,
 * Kakao, Naver, email and TikTok. Each row's click goes to an OnItemClickListener with the row's
 * current adapter position. The listener can then turn that position back into the method name
 * through getItem.
 */
package com.dradatro.topsdk.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradatro.topsdk.sdk.R;
import com.dradatro.topsdk.sdk.interfaces.OnItemClickListener;

import java.util.List;
import java.util.Locale;

public class TOPLoginSelectAdapter extends RecyclerView.Adapter<TOPLoginSelectAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The adapter has no setter for this list; it keeps the reference given to the constructor.
     */
    private final List<String> mData;

    public TOPLoginSelectAdapter(List<String> data) {
        mData = data;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btnLogin;
        ImageView gpIvType;
        TextView btnType;

        public ViewHolder(View view) {
            super(view);
            btnLogin = view.findViewById(R.id.btn_login);
            gpIvType = view.findViewById(R.id.gp_iv_type);
            btnType = view.findViewById(R.id.btn_type);
        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context kept here is used during binding to look up colours and strings, so a holder
        // must come from this method first.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.top_login_more_recycle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Entries must be non-null, since the name is upper-cased before matching.
        String platformName = mData.get(position);

        // Upper-casing with Locale.ROOT lets "guest", "Guest" and "GUEST" all match. It also stops
        // a Turkish device locale turning "tiktok" into "TİKTOK" and missing its branch.
        if ("GUEST".equals(platformName.toUpperCase(Locale.ROOT))) {
            // Each matched branch sets all four properties: background, icon, text colour and
            // label. A reused holder therefore shows none of the previous row's styling.
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_guest_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_guest_white);
            // Resources.getColor(int) resolves the colour resource to an ARGB int for the label.
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_guest_login));
        } else if ("GOOGLE".equals(platformName.toUpperCase(Locale.ROOT))) {
            // Google, Snapchat and Kakao use the dark 211e2b text colour and their plain icons.
            // The other branches use white text with white icon variants, except TikTok, which
            // pairs white text with its plain icon.
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_stroke_black_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_google);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_211e2b));
            holder.btnType.setText(mContext.getString(R.string.top_google));
        } else if ("FACEBOOK".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_facebook_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_facebook_white);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_facebook));
        } else if ("TWITTER".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_twitter_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_twitter_white);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_twitter));
        } else if ("SNAPCHAT".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_snapchat_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_snapchat);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_211e2b));
            holder.btnType.setText(mContext.getString(R.string.top_snapchat));
        } else if ("LINE".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_line_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_line_white);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_line));
        } else if ("KAKAO".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_kakao_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_kakao);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_211e2b));
            holder.btnType.setText(mContext.getString(R.string.top_kakao));
        } else if ("NAVER".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_naver_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_naver_white);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_naver));
        } else if ("EMAIL".equals(platformName.toUpperCase(Locale.ROOT))) {
            // Email is offered only when the constructor list contains that name; it has no fixed
            // place in the list.
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_email_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_email_white);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_email));
        } else if ("TIKTOK".equals(platformName.toUpperCase(Locale.ROOT))) {
            holder.btnLogin.setBackgroundResource(R.drawable.top_shape_tiktok_btn_bg);
            holder.gpIvType.setImageResource(R.mipmap.top_tiktok);
            holder.btnType.setTextColor(mContext.getResources().getColor(R.color.top_color_white));
            holder.btnType.setText(mContext.getString(R.string.top_tiktok));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is taken when the click happens, not at bind time, so rows
                    // moved since binding report their current index. Clicks during removal, which
                    // give NO_POSITION, are ignored.
                    int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(TOPLoginSelectAdapter.this, v, position);
                    }
                }
            }

        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so binding never reaches mData.get with no data.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null for an index before 0 or at or past the end, so listeners should check the
     * result; e.g. with three names, index 3 gives null.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }
}
