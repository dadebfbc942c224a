/*
 * Event object holding one string message, taken from the first constructor argument.
 */
package galmeto.imzhimai.com.zhimai.events;

public class FriendDBUpdateEvent {

    private String msg;

    public FriendDBUpdateEvent(String... args) {
        msg = args[0];
    }

    public String getMsg() {
        return msg;
    }
}
