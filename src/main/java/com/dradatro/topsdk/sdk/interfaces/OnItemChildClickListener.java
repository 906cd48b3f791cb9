package com.dradatro.topsdk.sdk.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表条目内子视图点击监听
 */
public interface OnItemChildClickListener {

    /**
     * @param adapter  被点击条目所在的适配器
     * @param view     被点击的子视图
     * @param position 条目位置
     */
    void onItemChildClick(RecyclerView.Adapter<?> adapter, View view, int position);
}
