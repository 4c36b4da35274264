package com.cn.melnorix.adapter;

/**
 * Holds a position-based click callback for list adapters.
 */
public class RecycleviewInterface {

    /**
     * Interface definition for a callback to be invoked
     * when a particular item has been pressed.
     */
    public interface OnClickListener {
        /**
         * Called when a view has been clicked.
         *
         * @param position The position of the view in the adapter.
         */
        void onClick(final int position);
    }
}
