/*
 * Builds a full-width popup from popup_share_poster. Glide loads the video image, the avatar and
 * the QR code image from the given addresses, and the title and user name are set as text. A
 * horizontal RecyclerView lists the share channels from ShareListAdapter. The constructor only
 * builds the popup; the caller has to show it.
 */
package com.ixnotix.baobeimall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.adapter.ShareListAdapter;

/**
 * Share poster popup: the video image, its title, the user (avatar and name), the QR code of the
 * share link, and a row of share channels. A touch outside or back closes it.
 */
public class SharePopWindow extends PopupWindow {

    public SharePopWindow(Context context, String qrCode, String videoImg, String title, String userName, String headImg) {
        super(context);
        // The layout is inflated with a null parent, so layout params on its root are ignored and
        // the size comes from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share_poster, null);
        Glide.with(context).load(videoImg).into((ImageView) view.findViewById(R.id.iv_share_video));
        Glide.with(context).load(headImg).into((ImageView) view.findViewById(R.id.iv_share_head));
        Glide.with(context).load(qrCode).into((ImageView) view.findViewById(R.id.iv_share_qr));
        ((TextView) view.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_share_user)).setText(userName);

        RecyclerView channels = view.findViewById(R.id.rv_share_channel);
        channels.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets only the context; none of the poster data is passed to the channel
        // list.
        channels.setAdapter(new ShareListAdapter(context));

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a non-null background together make a tap outside or
        // the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
