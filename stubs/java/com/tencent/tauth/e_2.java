// Stand-in for the QQ OpenSDK UiError (shortened com.tencent.tauth.e).
package com.tencent.tauth;

public class e_2 {
}
