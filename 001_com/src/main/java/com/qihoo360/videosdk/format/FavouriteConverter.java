package com.qihoo360.videosdk.format;

import android.os.Bundle;

import com.qihoo360.videosdk.comment.ABean;

/**
 * What the host's FavouriteInterface receives for an item: its title and url.
 */
public class FavouriteConverter {

    public static Bundle toFavourite(ABean bean) {
        Bundle favourite = new Bundle();
        favourite.putString("title", bean.title);
        favourite.putString("url", bean.url);
        return favourite;
    }
}
