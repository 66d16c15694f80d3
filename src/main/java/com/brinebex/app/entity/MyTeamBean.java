/*
 * Holds one page of the member's team. The top level has the member count, new downlines today and
 * yesterday, the member's own invitation code and the inviter's mobile. data holds one entry per
 * member with id, name, mobile, avatar, level name and join time, read through getters only.
 */
package com.brinebex.app.entity;

import java.util.List;

/**
 * 我的团队 (一页): 顶层是人数统计, 我的邀请码和邀请人手机 (可为 null 或 "null"), data[] 是成员.
 */
public class MyTeamBean {
    /**
     * Ints default to 0, so a missing count reads as zero rather than as unknown.
     */
    private int counts;
    private int today_increment_downlines;
    private int yesterday_increment_downlines;
    private String invitation_code;
    /**
     * Both a Java null and the text "null" mean there is no inviter, so any check before showing
     * it must cover both.
     */
    private String inviter_mobile;
    private List<DataBean> data;

    public int getCounts() {
        return counts;
    }

    public int getToday_increment_downlines() {
        return today_increment_downlines;
    }

    public int getYesterday_increment_downlines() {
        return yesterday_increment_downlines;
    }

    public String getInvitation_code() {
        return invitation_code;
    }

    public String getInviter_mobile() {
        return inviter_mobile;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 团队成员: id, 名字, 手机, 头像, 等级名, 加入时间.
     */
    public static class DataBean {
        private int id;
        private String name;
        private String mobile;
        private AvatarBean avatar;
        private String current_level_name;
        /**
         * The join time stays as the text that was sent; nothing here parses it into a date.
         */
        private String created_at;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public AvatarBean getAvatar() {
            return avatar;
        }

        public String getCurrent_level_name() {
            return current_level_name;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * Nested object: reading the picture takes getAvatar then getUrl, and either step may give
         * null.
         */
        public static class AvatarBean {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
