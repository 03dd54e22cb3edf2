/*
 * A plain holder for an ad's placement: its x, y, width and height in pixels. The no-argument
 * constructor leaves all four at 0, and the setters fill them in one at a time.
 */
package com.kwai.sdk.subbus.ad;

/**
 * Where an ad of one type is placed on the screen: its left/top corner and size in pixels.
 */
public class ADPosition {
    private int x;
    private int y;
    private int width;
    private int height;

    public ADPosition() {
    }

    /**
     * Stores the values exactly as given, with no range check, so negative or zero sizes are kept
     * as they are.
     */
    public ADPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "ADPosition{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + '}';
    }
}
