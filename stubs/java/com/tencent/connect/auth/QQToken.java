// Stand-in for the QQ OpenSDK QQToken: the session the app hands on to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public String expiresIn;
    public String openId;
}
