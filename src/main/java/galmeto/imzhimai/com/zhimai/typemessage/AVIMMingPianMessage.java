package galmeto.imzhimai.com.zhimai.typemessage;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * A business card: attrs hold "userId", "name", "cl" (company and place line), "vip" and
 * "profileUrl" of the person on the card.
 */
@AVIMMessageType(type = 2)
public class AVIMMingPianMessage extends AVIMTextMessage {
}
