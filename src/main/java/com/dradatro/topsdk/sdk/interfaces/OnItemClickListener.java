package com.dradatro.topsdk.sdk.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目点击监听
 */
public interface OnItemClickListener {

    /**
     * @param adapter  被点击条目所在的适配器
     * @param view     被点击的视图
     * @param position 条目位置
     */
    void onItemClick(RecyclerView.Adapter<?> adapter, View view, int position);
}
