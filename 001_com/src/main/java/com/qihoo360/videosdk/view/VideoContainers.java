/*
 * Registers each supported content type with a view-type index, a numeric type id, and the class
 * names of its container view and its page. It then builds three SparseArray tables keyed by type
 * id for lookup.
 */
package com.qihoo360.videosdk.view;

import android.util.SparseArray;

public class VideoContainers {

    public enum ContainerType {

        NEWS9(0, 1209, "com.qihoo360.videosdk.view.impl.ContainerNews9",
                "com.qihoo360.videosdk.page.NewsVideoPage"),
        NEWS21(1, 1221, "com.qihoo360.videosdk.view.impl.ContainerNews21",
                "com.qihoo360.videosdk.page.NewsVideoPage");

        /**
         * Each index must stay below the number of constants, which ContainerFactory reports as
         * the view-type count.
         */
        public final int index;
        public final int typeId;
        public final String className;
        public final String pageClassName;

        ContainerType(int index, int typeId, String className, String pageClassName) {
            this.index = index;
            this.typeId = typeId;
            this.className = className;
            this.pageClassName = pageClassName;
        }

        public static final SparseArray<String> classNames = new SparseArray<String>();
        static {
            // Static blocks run after the constants exist, so values() is complete here; a
            // repeated typeId would let the later constant overwrite the earlier entry.
            for (ContainerType ct : ContainerType.values()) {
                classNames.put(ct.typeId, ct.className);
            }
        }

        public static final SparseArray<String> pageNames = new SparseArray<String>();
        static {
            for (ContainerType ct : ContainerType.values()) {
                pageNames.put(ct.typeId, ct.pageClassName);
            }
        }

        public static final SparseArray<Integer> typeIndices = new SparseArray<Integer>();
        static {
            for (ContainerType ct : ContainerType.values()) {
                typeIndices.put(ct.typeId, ct.index);
            }
        }

    }

}
