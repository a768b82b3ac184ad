/*
 * Fills a RecyclerView with five rows inflated from item_share and binds no data to them, so every
 * row shows the layout as designed.
 */
package com.ixnotix.baobeimall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.R;

public class ShareListAdapter extends RecyclerView.Adapter {

    private String[] mDatas;
    private Context mContext = null;

    public ShareListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShareListAdapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
    }

    @Override
    public int getItemCount() {
        // Fixed at 5 rows, independent of any data held by the adapter.
        return 5;
    }

    /**
     * Nothing is bound, so recycled rows need no resetting.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }
    public class ShareListAdapterViewHolder extends RecyclerView.ViewHolder{

        public ShareListAdapterViewHolder(View view) {

            super(view);
        }
    }
}
