package org.calribex.mobile;

/**
 * A screen the main screen has shown, kept on MobileActivity.pageStack so that Back returns to it.
 */
public class GuiPage {

    public static final int HOME = 0, IPTV = 1, GUIDE = 2, VOD = 3, MESSAGES = 4, STATUS = 5;

    public int type;
    public String title;

    public GuiPage(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
