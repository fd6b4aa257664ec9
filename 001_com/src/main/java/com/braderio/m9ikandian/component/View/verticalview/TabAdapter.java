/*
 * Supplies the tab layout and the padded text list for a looping vertical scroller, leaving it to
 * subclasses to bind each text to its inflated view.
 */
package com.braderio.m9ikandian.component.View.verticalview;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class TabAdapter {

    final int tabLayoutRes;

    private ArrayList<String> texts = new ArrayList<>();

    public TabAdapter(int tabLayoutRes, String[] texts) {
        this.tabLayoutRes = tabLayoutRes;
        initTexts(texts);
    }

    public TabAdapter(int tabLayoutRes, String[] texts, String[] subTexts) {
        this.tabLayoutRes = tabLayoutRes;
        fillTexts(texts,subTexts);
    }

    public String getText(int position){

        return texts.get(position);
    }

    private void initTexts(String[] texts){
        fillTexts(texts,null);
    }

    private void fillTexts(String[] texts,String[] subTexts){
        // The list is filled only when texts is non-empty and subTexts is either null or non-empty
        // with the same length; otherwise it stays empty. The last text goes in front and the
        // first at the end, so ["A","B","C"] becomes ["C","A","B","C","A"] and getSize returns 5.
        if (texts != null && texts.length > 0 && (subTexts == null || (subTexts.length > 0 && texts.length == subTexts.length))){
            this.texts.clear();
            this.texts.add(texts[texts.length - 1]);
            this.texts.addAll(Arrays.asList(texts));
            this.texts.add(texts[0]);
        }
    }

    public int getSize(){
        return texts.size();
    }

    public abstract void bindView(View view, String text);
}
