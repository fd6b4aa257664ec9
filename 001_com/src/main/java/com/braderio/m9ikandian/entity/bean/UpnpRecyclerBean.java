package com.braderio.m9ikandian.entity.bean;

import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;

/**
 * A folder of the phone's media: its name, how many files it holds and the files.
 */
public class UpnpRecyclerBean {
    private String folderName;
    private int imageCounts;
    private ArrayList<IconifiedText> pathList;
    // 文件夹内的文件是否全部选中
    public boolean selectAll;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public ArrayList<IconifiedText> getPathList() {
        return pathList;
    }

    public void setPathList(ArrayList<IconifiedText> pathList) {
        this.pathList = pathList;
    }
}
