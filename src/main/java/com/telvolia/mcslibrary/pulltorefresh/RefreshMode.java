package com.telvolia.mcslibrary.pulltorefresh;

/**
 * Plain int constants, not an enum, so callers compare values directly; BOTH is 0, so a
 * zero-initialised field means both directions.
 */
public class RefreshMode {
    /**
     * 滑动模式
     */
    public static final int BOTH = 0;  //上下都可以滑动
    public static final int TOP = 1;  // 顶部模式
    public static final int BOTTOM = 2; // 底部模式
    public static final int NONE =3;    // 禁用滑动
}
