package cn.welretix.common.model;

public class XiaobingWxRespone {
    public String pid;
    public Transaction transaction;

    public static class Transaction {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
