package com.qihoo360.videosdk.data.template.util;

import com.qihoo360.videosdk.template.BaseTemplate;

import java.util.Collections;
import java.util.List;

/**
 * Puts parsed items in their order in the answer (by index).
 */
public class TemplateSorter {

    public static void sort(List<BaseTemplate> list) {
        Collections.sort(list, BaseTemplate.BY_INDEX);
    }
}
