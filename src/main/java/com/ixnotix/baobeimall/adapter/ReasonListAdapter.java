/*
 * Shows reasons as single-choice rows, each with a title and a radio button. Tapping a row reports
 * its title to the registered listener, then marks only that row's bean checked and redraws the
 * list. The checked state lives in the ReasonBean objects, not in the views.
 */
package com.ixnotix.baobeimall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.bean.ReasonBean;

import java.util.List;

public class ReasonListAdapter extends RecyclerView.Adapter<ReasonListAdapter.ViewHolder> {

    /**
     * Held by reference, so the checked flags set on a tap are written into the caller's beans.
     */
    private List<ReasonBean> mReasonBeanList;
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RadioButton radioButton;
        LinearLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvName);
            radioButton=itemView.findViewById(R.id.rb);
            linearLayout = itemView.findViewById(R.id.ll);
        }
    }
    private OnItemClickListener onItemClickListener;
    /**
     * Must be called before any row is tapped, because the click handler calls the listener
     * without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String title);
    }

    public ReasonListAdapter(List<ReasonBean> reasonBeanList){


        mReasonBeanList=reasonBeanList;

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_reason,parent,false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ReasonBean reasonBean=mReasonBeanList.get(position);
        holder.title.setText(reasonBean.getTitle());
        // Binding from the bean's flag stops a recycled row from showing another row's check
        // state.
        holder.radioButton.setChecked(reasonBean.isChecked());
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the title before the checked flags change.
                onItemClickListener.onItemClick(reasonBean.getTitle());
                // Example: tapping position 2 of four rows leaves only the bean at index 2 checked
                // and clears the other three, including any earlier choice.
                for (int i=0;i<mReasonBeanList.size();i++) {
                    if (i == position) {
                        mReasonBeanList.get(i).setChecked(true);
                    } else {
                        mReasonBeanList.get(i).setChecked(false);
                    }
                }
                // A full refresh is used because the previously checked row can be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReasonBeanList.size();
    }
}
