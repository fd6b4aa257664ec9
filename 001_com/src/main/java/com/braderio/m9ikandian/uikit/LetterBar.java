/*
 * Draws 27 labels in equal-height cells down the view and maps a touch's height to the cell under
 * it. Every down or move event reports that cell's index and letter, so a slide reports again and
 * again, repeating the same letter while the finger stays in one cell.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar of the letters A to Z and "#". Touching or sliding over a letter tells the
 * listener its index and the letter, so the list can jump to the first entry with that initial.
 */
public class LetterBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterSelectedListener listener;

    public LetterBar(Context context) {
        this(context, null);
    }

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterSelectedListener(LetterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits a quarter cell above each cell's bottom, e.g. a 540 px view gives 20
        // px cells and the first baseline at 15 px.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 1) - cellHeight / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // E.g. y = 250 in a 540 px view gives 250 / 540 * 27 = 12.5, truncated to 12, "M"; the
            // clamp keeps drags past either end on "A" or "#".
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (listener != null) {
                listener.scrollToMatch(index, LETTERS[index]);
            }
        }
        // Returning true for every action keeps the move events of a gesture that started here
        // coming to this view.
        return true;
    }

    public interface LetterSelectedListener {
        void scrollToMatch(int position, String letter);
    }
}
