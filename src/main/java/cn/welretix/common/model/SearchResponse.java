/*
 * Models a search reply as an order id plus a result holding a total and a list of matching items,
 * each with artist, keyword, raw lyric, sid, song and weight. Nothing carries a SerializedName, so
 * a serializer that maps by field name uses keys spelled exactly like the fields, underscores
 * included, such as order_id and lyric_raw. All members are plain getter/setter pairs with no
 * checks.
 */
package cn.welretix.common.model;

import java.util.List;

public class SearchResponse {

    private String order_id;
    private ResultBean result;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * total is stored apart from items and is never compared with items.size(); items can be null
     * when the list is absent.
     */
    public static class ResultBean {

        private int total;
        private List<ItemsBean> items;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One match; weight is a primitive int, so it reads 0 when absent, while the string fields
         * stay null.
         */
        public static class ItemsBean {

            private String artist;
            private String keyword;
            private String lyric_raw;
            private String sid;
            private String song;
            private int weight;

            public String getArtist() {
                return artist;
            }

            public void setArtist(String artist) {
                this.artist = artist;
            }

            public String getKeyword() {
                return keyword;
            }

            public void setKeyword(String keyword) {
                this.keyword = keyword;
            }

            public String getLyric_raw() {
                return lyric_raw;
            }

            public void setLyric_raw(String lyric_raw) {
                this.lyric_raw = lyric_raw;
            }

            public String getSid() {
                return sid;
            }

            public void setSid(String sid) {
                this.sid = sid;
            }

            public String getSong() {
                return song;
            }

            public void setSong(String song) {
                this.song = song;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }
        }
    }
}
