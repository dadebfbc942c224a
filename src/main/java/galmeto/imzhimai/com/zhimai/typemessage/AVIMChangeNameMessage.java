package galmeto.imzhimai.com.zhimai.typemessage;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * Notice that a group chat was renamed: attrs hold "userId" (who renamed it) and "groupName".
 */
@AVIMMessageType(type = 3)
public class AVIMChangeNameMessage extends AVIMTextMessage {
}
