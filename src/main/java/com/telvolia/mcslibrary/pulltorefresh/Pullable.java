package com.telvolia.mcslibrary.pulltorefresh;

/**
 * Implemented by a scrollable child so the refresh layout can ask whether a pull gesture may start
 * in each direction.
 */
public interface Pullable {
    /**
     * 判断是否可以下拉，如果不需要下拉功能可以直接return false
     * @return true if can pull down,else false
     */
    boolean canPullDown();
    /**
     * 判断是否可以上拉，如果不需要上拉功能可以直接return false
     * @return true if can pull up，else false
     */
    boolean canPullUp();

}
