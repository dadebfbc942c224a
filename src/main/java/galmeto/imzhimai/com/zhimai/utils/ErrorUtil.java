/*
 * Extracts a user-facing message, a code string or a numeric code from an AVException whose
 * message text carries JSON. All three extractors branch the same way. If the text contains the
 * word message, they read the outer error field, strip the Cloud Code validation prefix and parse
 * the rest as a nested object. Otherwise they parse the error field as JSON too, and fall back to
 * fields of the outer object when it is not JSON. getErrorMessage first tries getIntErrorCode and
 * the fixed texts from getMsgByCode before parsing.
 */
package galmeto.imzhimai.com.zhimai.utils;

import com.avos.avoscloud.AVException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtil {
    public static String getErrorMessage(AVException e) {
        String erro = "";
        int code = getIntErrorCode(e);
        // A fixed text is used only when a code was found and getMsgByCode has text for it; code
        // 14, unlisted codes and -1 fall through to parsing the server text.
        if (code != -1 && !getMsgByCode(code).equals("")) {
            erro = getMsgByCode(code);
        } else {
            // The test is on the raw message text, so any occurrence of message, in a key or a
            // value, picks this branch.
            if (e.getMessage().indexOf("message") != -1) {

                try {
                    JSONObject jsonObject = new JSONObject(e.getMessage());
                    if (jsonObject.has("error")) {
                        String msg = jsonObject.getString("error");
                        msg = msg.replace("Cloud Code validation failed. Error detail : ", "");
                        JSONObject jsonObject2 = new JSONObject(msg);
                        if (jsonObject2.has("message")) {
                            // If the outer object has no error field, or the nested object has no
                            // message, the result stays the empty string.
                            erro = jsonObject2.getString("message");
                        }
                    }
                } catch (JSONException e1) {
                    // Unparsable text yields the exception's own toString.
                    erro = e.toString();
                    e1.printStackTrace();
                }

            } else {
                try {
                    JSONObject jsonObject = new JSONObject(e.getMessage());
                    if (jsonObject.has("error")) {
                        String msg = jsonObject.getString("error");
                        JSONObject jsonObject2 = new JSONObject(msg);
                        if (jsonObject2.has("error")) {
                            erro = jsonObject2.getString("error");
                        } else {
                            // When the nested object has no error field, the whole nested text is
                            // returned.
                            erro = msg;
                        }

                    }
                } catch (JSONException e1) {
                    try {
                        // Reached when the text or its error field is not JSON. Retrying on the
                        // outer object returns its error field when that field is plain text, and
                        // toString otherwise.
                        erro = new JSONObject(e.getMessage()).getString("error");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        erro = e.toString();
                        e1.printStackTrace();
                    }

                }
            }
        }
        return erro;
    }

    /**
     * Uses the same parsing as getErrorMessage but reads code fields. The result may be a code,
     * the nested error text, the exception's toString or an empty string.
     */
    public static String getErrorCode(AVException e) {
        String erro = "";
        if (e.getMessage().indexOf("message") != -1) {
            try {
                JSONObject jsonObject = new JSONObject(e.getMessage());
                if (jsonObject.has("error")) {
                    String msg = jsonObject.getString("error");
                    msg = msg.replace("Cloud Code validation failed. Error detail : ", "");
                    JSONObject jsonObject2 = new JSONObject(msg);
                    if (jsonObject2.has("code")) {
                        erro = jsonObject2.getString("code");
                    }
                }
            } catch (JSONException e1) {
                erro = e.toString();
                e1.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(e.getMessage());
                if (jsonObject.has("error")) {
                    String msg = jsonObject.getString("error");
                    JSONObject jsonObject2 = new JSONObject(msg);
                    if (jsonObject2.has("code")) {
                        erro = jsonObject2.getString("code");
                    } else {
                        erro = msg;
                    }

                }
            } catch (JSONException e1) {
                try {
                    erro = new JSONObject(e.getMessage()).getString("code");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    erro = e.toString();
                    e1.printStackTrace();
                }

            }
        }
        return erro;
    }

    public static int getIntErrorCode(AVException e) {
        // -1 means no code was found; getErrorMessage treats it as unknown.
        int code = -1;

        if (e.getMessage().indexOf("message") != -1) {

            try {
                JSONObject jsonObject = new JSONObject(e.getMessage());
                if (jsonObject.has("error")) {
                    String msg = jsonObject.getString("error");
                    msg = msg.replace("Cloud Code validation failed. Error detail : ", "");
                    JSONObject jsonObject2 = new JSONObject(msg);
                    if (jsonObject2.has("code")) {
                        // A code that is not numeric throws NumberFormatException out of this
                        // method, because only JSONException is caught.
                        code = Integer.parseInt(jsonObject2.getString("code"));
                    }
                }
            } catch (JSONException e1) {
                code = -1;
                e1.printStackTrace();

            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(e.getMessage());
                if (jsonObject.has("error")) {
                    String msg = jsonObject.getString("error");
                    JSONObject jsonObject2 = new JSONObject(msg);
                    if (jsonObject2.has("code")) {
                        code = Integer.parseInt(jsonObject2.getString("code"));
                    } else {
                        code = -1;
                    }

                }
            } catch (JSONException e1) {
                try {
                    String msg = "";
                    // Text whose error field is plain text rather than JSON fails at the nested
                    // parse and lands here, where the outer code field, such as 210, is parsed
                    // instead.
                    msg = new JSONObject(e.getMessage()).getString("code");
                    System.out.println("===-----22 4 msg" + msg);
                    code = Integer.parseInt(msg);
                } catch (JSONException e2) {
                    code = -1;
                    e2.printStackTrace();
                    e1.printStackTrace();

                }
            }
        }
        return code;
    }

    /**
     * Returns empty for codes with no fixed text, including 14, which makes getErrorMessage parse
     * the server text instead; 211 and 213 share one text.
     */
    private static String getMsgByCode(int code) {
        String msg = "";
        switch (code) {
            case 142:
                msg = "当前用户已被禁止登录，如有异议请联系星桥客户服务";
                break;
            case 14:
                break;
            case 28:
                msg = "访问超时，请检查您的网络连接";
                break;
            case 6:
                msg = "无法连接服务器，请检查您的网络连接";
                break;
            case 211:
            case 213:
                msg = "手机号尚未注册";
                break;
            case 210:
                msg = "手机号和密码不匹配";
                break;
        }
        return msg;
    }

}
