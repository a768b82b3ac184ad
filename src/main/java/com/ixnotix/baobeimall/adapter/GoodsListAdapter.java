/*
 * Shows a product list in a RecyclerView, or one placeholder row when the list is empty and the
 * placeholder has been switched on. getItemCount, getItemViewType and onBindViewHolder all rely on
 * isEmptyPosition, so the count, the row type and the binding agree on when the placeholder
 * appears. Each product row shows its position, name, price and image. Its buy button posts the
 * goods id through NativeSetEventToRNUtils and then starts MainActivity.
 */
package com.ixnotix.baobeimall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.bean.Goods_arr;
import com.ixnotix.baobeimall.utils.NativeSetEventToRNUtils;
import com.ixnotix.baobeimall.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private boolean showEmptyView=false;     // 数据为空时是否要显示emptyView
    /**
     * Held by reference and may be null; every size check here treats null as zero items.
     */
    private ArrayList<Goods_arr> goods_arr;

    public GoodsListAdapter(Context mContext ,ArrayList<Goods_arr> goods_arr) {
        this.goods_arr = goods_arr;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The TYPE_EMPTY branch is reached only for position 0 of an empty or null list with the
        // placeholder on, as getItemViewType decides.
        if (viewType == TYPE_EMPTY) {
            return new GoodsListAdapter.GoodsListAdapterViewHolder(getEmptyView(parent));
        } else {
            return new GoodsListAdapter.GoodsListAdapterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_goods, parent, false));
        }
    }

    /**
     * 创建空数据视图
     **/
    private View getEmptyView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_empty_comment_view, parent, false);
    }

    /**
     * 更新视图 {@link #showEmptyView} 数据为空时是否要显示EmptyView
     **/
    public void showEmptyView(boolean showEmptyView) {
        // Only a real change of the flag calls notifyDataSetChanged, so repeated calls with the
        // same value cause no rebind.
        if (showEmptyView != this.showEmptyView) {
            this.showEmptyView = showEmptyView;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取是否需要显示emptyView
     */
    public boolean isShowEmptyView() {
        return showEmptyView;
    }

    /**
     * 判断是否显示emptyView
     */
    @Override
    public int getItemViewType(int position) {
        if (isEmptyPosition(position)) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    public boolean isEmptyPosition(int position) {
        int count = 0;
        if (goods_arr != null) {
            count = goods_arr.size();
        }
        // Example: with an empty list and showEmptyView true, getItemCount is 1 and position 0
        // returns true; once one product is present the count comes from the data and position 0
        // returns false.
        return position == 0 && showEmptyView && count == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isEmptyPosition(position)) {
            // The placeholder layout has no product views to fill, and the list has no element to
            // read at this index.
            return;
        }
        final Goods_arr data = goods_arr.get(position);
        GoodsListAdapterViewHolder goodsHolder = (GoodsListAdapterViewHolder) holder;
        // Shows the adapter position itself, so the first product displays 0.
        goodsHolder.tv_num.setText(String.valueOf(position));
        goodsHolder.good_name.setText(data.getGoods_name());
        goodsHolder.tv_price.setText(data.getPrice());
        Glide.with(mContext).load(data.getGoods_image()).apply(RequestOptions.bitmapTransform(new GlideRoundTransform(mContext,10))).into(goodsHolder.iv_good);

        // The listener is set again on every bind, so a recycled holder acts on the product it now
        // shows.
        goodsHolder.btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 1、创建WritableMap，并向其中添加数据
                WritableMap map = Arguments.createMap();
                map.putInt("goods_id", data.getGoods_id());
                // 2、调用发送事件的方法，将当前操作响应给JS
                NativeSetEventToRNUtils.postVideoGoodsEvent(map);

                // The intent carries no extras; the goods id goes out only in the event map.
                Intent webViewIntent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(webViewIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A non-empty list is always shown as it is, whatever showEmptyView says; the single
        // placeholder row appears only for a null or empty list.
        int count = (goods_arr != null ? goods_arr.size() : 0);
        if (count > 0) {
            return count;
        } else if (showEmptyView) {
            return 1;
        }
        return 0;
    }

    public class GoodsListAdapterViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_good;
        private TextView good_name;
        private TextView tv_num;
        private TextView tv_price;
        private RelativeLayout btn_buy;

        public GoodsListAdapterViewHolder(View view) {

            super(view);

            iv_good = view.findViewById(R.id.iv_good);
            good_name = view.findViewById(R.id.good_name);
            tv_num = view.findViewById(R.id.tv_num);
            tv_price = view.findViewById(R.id.tv_price);
            btn_buy = view.findViewById(R.id.btn_buy);
        }
    }
}
