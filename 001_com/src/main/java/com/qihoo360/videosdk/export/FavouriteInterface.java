package com.qihoo360.videosdk.export;

import android.os.Bundle;

/**
 * The host's favourites: the comment bar adds or removes the item it shows, as
 * FavouriteConverter describes it.
 */
public interface FavouriteInterface {

    void add(Bundle favourite);

    void delete(Bundle favourite);
}
