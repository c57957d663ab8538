/*
 * Names of the SDK's requests, server answers, screens and screen steps. The ordinal of each
 * constant is the number that travels between the native client and the platform helper, so new
 * constants go at the end of their enum.
 */
package com.norlavex.support.base;

public class Action {
    public enum Request {
        REQUEST_POLICY,
        LOGIN_QUICK,
        LOGIN,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_QQ,
        LOGIN_THIRD_LINE,
        LOGIN_THIRD_CR,
        LOGIN_THIRD_GAMEPLUS,
        QUERY_ACCOUNT,
        SEND_MOBILE_REGISTER_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        SEND_MOBILE_AUTH_CODE,
        SEND_MAIL_AUTH_CODE,
        REGISTER_MOBILE,
        REGISTER_MAIL,
        BIND_MOBILE,
        BIND_MAIL,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_QQ,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_CR,
        BIND_THIRD_LINE,
        CHANGE_PASSWORD,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        CAPTCHA_SEND_FOR_MOBILE_BIND,
        CAPTCHA_SEND_FOR_MAIL_BIND,
        CAPTCHA_SEND_FOR_MOBILE_REBIND,
        CAPTCHA_SEND_FOR_MAIL_REBIND,
        CAPTCHA_VALIDATE,
        REBIND_MOBILE,
        REBIND_MAIL,
        RESET_PASSWORD,
        SDK_ACTIVITY,
        REAL_NAME_AUTHENTICATION,
        ALI,
        ALI_WEB,
        WX,
        GOOGLE,
        ONE_STORE,
        MYCARD,
        GASH,
        ADYEN,
        EC,
        EB,
        CARD
    }

    public enum Response {
        SUCCESS,
        FAIL,
        LOGIN_FAIL,
        MAIL_BOUND,
        MOBILE_BOUND,
        BIND_CHANNEL_PRESENT
    }

    public enum UI {
        SIGN_IN_OPTIONS,
        SIGN_IN_EGLS,
        PAY_BASE,
        PAY_CARD
    }

    public enum Step {
        MOBILE_PAY,
        UNICOM_PAY,
        TELECOM_PAY,
        J_CARD_PAY,
        MYCARD_WEB_PAY,
        EC_WEB_PAY,
        EB_WEB_PAY
    }
}
