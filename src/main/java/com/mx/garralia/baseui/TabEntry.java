package com.mx.garralia.baseui;

/**
 * [p] 构造一个TabEntry，里面可以有一段text [/p]
 *
 */
final class TabEntry {

    /**
     * The owner is fixed at construction, while text can be reassigned later.
     */
    final TabPanel panel;

    /**
     * TabEntry entry text
     */
    String text;

    /**
     * @param panel owner panel
     * @param text  instance text
     */
    TabEntry(TabPanel panel, String text) {
        this.panel = panel;
        this.text = text;
    }

};
