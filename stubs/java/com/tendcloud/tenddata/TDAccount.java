// Stand-in for TalkingData TDAccount.
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        QQ, WEIXIN, TYPE1
    }
}
