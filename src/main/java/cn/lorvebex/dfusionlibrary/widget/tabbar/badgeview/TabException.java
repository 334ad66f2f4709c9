/*
 * Tab bar helper exception; as a NullPointerException subclass, any handler catching
 * NullPointerException also catches it.
 */
package cn.lorvebex.dfusionlibrary.widget.tabbar.badgeview;

/**
 * TabBar 帮助类异常
 *
 */

public class TabException extends NullPointerException {

    public TabException() {

    }

    public TabException(String message) {
        super(message);
    }

}
