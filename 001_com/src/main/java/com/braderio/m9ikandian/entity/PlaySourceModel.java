package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.entity.user.PlaySource;

import java.util.List;

/**
 * The play sources a detail page hands over when its window is ready.
 */
public class PlaySourceModel {
    private List<PlaySource> data;

    public List<PlaySource> getData() {
        return data;
    }
}
