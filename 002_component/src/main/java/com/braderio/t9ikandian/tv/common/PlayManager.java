package com.braderio.t9ikandian.tv.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.braderio.t9ikandian.tv.network.packet.NewPlayPacket;

/**
 * Plays a play order on the TV: opens the resource's url, in the resource's app when that is
 * installed, with the whole order as the extra EXTRA_PACKET.
 */
public class PlayManager {

    public static final String EXTRA_PACKET = "extra_play_packet";

    private static final PlayManager INSTANCE = new PlayManager();

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    public void play(Context context, NewPlayPacket packet) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packet.getUrl()));
        if (packet.getPackageName() != null
                && context.getPackageManager().getLaunchIntentForPackage(packet.getPackageName()) != null) {
            intent.setPackage(packet.getPackageName());
        }
        intent.putExtra(EXTRA_PACKET, packet);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "无法播放，请先安装" + packet.getAppName(), Toast.LENGTH_SHORT).show();
        }
    }
}
