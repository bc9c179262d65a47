package com.mx.garralia.baseui;

/**
 * Lets an outer list push its selected index and active state to a listener.
 */
public interface ValueListener {

    /**
     * when the outer list has change its selected position,the method
     * will be called
     *
     * @param index selected index
     */
    public void setIndex(int index);

    /**
     * when the outer list has change its active state
     *
     * @param isActive active false:not active
     */
    public void setActive(boolean isActive);

}
