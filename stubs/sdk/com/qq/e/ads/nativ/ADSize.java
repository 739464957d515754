// Stand-in for the Tencent ad SDK (com.qq.e): plain stand-in, not the vendor's code.
// The size of a native express ad in dp, or FULL_WIDTH / AUTO_HEIGHT.
package com.qq.e.ads.nativ;

public final class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
