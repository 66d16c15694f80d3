/*
 * Holds the member profile for the personal page, nested under data: name, mobile, avatar,
 * invitation code, balance, level name and outstanding achievement amount. Amounts are kept as
 * text, so formatting such as two decimals reaches the screen unchanged and no arithmetic happens
 * here.
 */
package com.brinebex.app.entity;

/**
 * 我的页面 (dashboard): 会员的名字, 手机, 头像, 邀请码, 余额, 等级和待结算业绩.
 */
public class DashboardEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * name : 可为 null
         * mobile : 13800000000
         * avatar : {"url": "..."} 可为 null
         * invitation_code : ABC123
         * balance : 10.00
         * fuel_card_balance : 0.00
         * withdrawals_total_amount : 0.00
         * current_level_name : 可为 null
         * total_outstanding_achievement_amount : 0.00
         */
        private String name;
        private String mobile;
        /**
         * A nested object, not a URL string: reading the picture takes getAvatar then getUrl, and
         * either step can give null.
         */
        private AvatarBean avatar;
        private String invitation_code;
        /**
         * Text such as "10.00", so it must be parsed before comparing or adding.
         */
        private String balance;
        private String fuel_card_balance;
        private String withdrawals_total_amount;
        private String current_level_name;
        private String total_outstanding_achievement_amount;

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public String getInvitation_code() {
            return invitation_code;
        }

        public String getBalance() {
            return balance;
        }

        public String getCurrent_level_name() {
            return current_level_name;
        }

        public String getTotal_outstanding_achievement_amount() {
            return total_outstanding_achievement_amount;
        }

        /**
         * Has the same single url field as the member avatar in MyTeamBean, but it is a separate
         * type, so the two are not interchangeable.
         */
        public static class AvatarBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
