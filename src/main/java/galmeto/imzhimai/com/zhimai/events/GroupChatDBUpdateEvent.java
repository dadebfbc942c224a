/*
 * Event object holding one string message, taken from the first constructor argument.
 */
package galmeto.imzhimai.com.zhimai.events;

public class GroupChatDBUpdateEvent {

    private String msg;

    public GroupChatDBUpdateEvent(String... args) {
        msg = args[0];
    }

    public String getMsg() {
        return msg;
    }
}
