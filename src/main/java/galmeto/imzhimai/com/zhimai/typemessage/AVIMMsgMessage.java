package galmeto.imzhimai.com.zhimai.typemessage;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

/**
 * A shared dynamic (article card): text is the article text (at most 70 characters), attrs hold
 * "articleId" and "profileUrl" (the card picture).
 */
@AVIMMessageType(type = 1)
public class AVIMMsgMessage extends AVIMTextMessage {
}
