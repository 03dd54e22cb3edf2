// Stand-in for Yoda's tool.DebugTools (the maker's hybrid web container library, not served by any
// Maven registry): the debug panel's text, kept as coloured lines, the oldest dropped past MAX_LINES.
package com.kwai.yoda.tool;

import java.util.ArrayDeque;
import java.util.Deque;

public class DebugTools {
    private static final int MAX_LINES = 500;
    private static final DebugTools INSTANCE = new DebugTools();

    private final Deque<Line> mLines = new ArrayDeque<>();

    private DebugTools() {
    }

    public static DebugTools get() {
        return INSTANCE;
    }

    public synchronized void appendText(int color, String text) {
        if (mLines.size() >= MAX_LINES) {
            mLines.removeFirst();
        }
        mLines.addLast(new Line(color, text));
    }

    private static class Line {
        final int color;
        final String text;

        Line(int color, String text) {
            this.color = color;
            this.text = text;
        }
    }
}
