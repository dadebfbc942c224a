/*
 * Event object carrying a single int, taken from the first constructor argument; any further
 * arguments are dropped.
 */
package galmeto.imzhimai.com.zhimai.events;

/**
 * 广告广播事件
 */

public class DynamicAdEvent {

    private int vaule;

    public DynamicAdEvent(int... value) {
        vaule = value[0];
    }

    public int getValue() {
        return vaule;
    }
}
