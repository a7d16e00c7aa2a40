/*
 * Holds app-wide constants: server and payment URLs, an email regex, paging size, broadcast action
 * names, third-party app IDs, tab action keys and activity request codes. It has no behavior;
 * other classes read the static fields directly.
 */
package com.valdavex.common;

public class Constant {

    public static final String SERVICE_NUMBER = "4000-000-000";
    /**
     * A single comma-separated string of permission scope names, paired with REDIRECT_URL below.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    public static final String REDIRECT_URL = "http://www.edu-app.example/";

    public static final String REQUEST_URL = "http://i2.edu-app.example/app/";
    public static final String EMAIL_PATTERN = "^([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";

    public static final String TEST_TEACHER_ID = "1211";
    public static final String PAY_URL = "http://m.edu-app.example/user/app-callback";
    public static final String DIRECT_PAY_URL = "http://m.edu-app.example/user/go-pay";

    /**
     * Scheme prefixes, used for telling or building network and local file paths.
     */
    public static final String HTTP_PREFIX = "http://";
    public static final String FILE_PREFIX = "file://";

    public static final int MAIN_PAGE_SIZE = 10;

    /**
     * Action strings for app broadcasts; the sender and receiver must use the same constant.
     */
    public static class Broadcast {

        public static final String ACTION_SHRINK_REFRESH_VIEW = "com.valdavex.common.ACTION_SHRINK_REFRESH_VIEW";
        public static final String QUERY_SCHOOL_CATEGORY = "com.valdavex.common.QUERY_SCHOOL_CATEGORY";
        public static final String REFRESH_STU_MINE_INFO = "com.valdavex.common.REFRESH_STU_MINE_INFO";
        public static final String REFRESH_TEA_MINE_INFO = "com.valdavex.common.REFRESH_TEA_MINE_INFO";
        public static final String REFRESH_EVLAUATE_LIST_INFO = "com.valdavex.common.REFRESH_EVLAUATE_LIST_INFO";
        public static final String REFRESH_TEACHER_LIST_INFO = "com.valdavex.common.REFRESH_TEACHER_LIST_INFO";
        public static final String UPDATE_AUTO = "com.valdavex.common.UPDATE_AUTO";
        /**
         * The string value ends in REFRESH_VIEW_BY_ROLE, not in the field's full name, so any
         * receiver matching by literal must use that value.
         */
        public static final String REFRESH_VIEW_BY_ROLE_CHANGED = "com.valdavex.common.REFRESH_VIEW_BY_ROLE";
    }

    public static class ThirdPlatform {

        public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
        public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
        public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    }

    public static class TabDirection {

        public static final String TAB_TEACHER = "tab_teacher_action";
        public static final String TAB_SCORE = "tab_score_action";
        public static final String TAB_EVALUATE = "tab_evaluate_action";
        public static final String TAB_MINE = "tab_mine_action";
    }
    
    /**
     * Request codes passed with activity results. They must stay distinct, since one
     * onActivityResult tells them apart by value alone. The numbers jump from 9 to 16.
     */
    public static class RequestCode {

        public static final int TAKE_PICTURE = 1;
        public static final int PICK_PICTURE = 2;
        public static final int FIRST_ADD_PHOTO = 3;
        public static final int EDIT_PHOTO = 4;
        public static final int TO_ANSWER_QUESTION = 5;
        public static final int TO_SELECT_ARTIST_CATEGORY = 6;
        public static final int MINE_TAKE_SHOOT_CODE = 7;
        public static final int MINE_SELECT_PICTURE_CODE = 8;
        public static final int MINE_CROP_PICTURE_CODE = 9;
        public static final int REGIST_SUCCESS_RETURN_DATA = 16;
        public static final int CHECK_DOMAIN_CODE = 17;
        public static final int SHOW_STU_DETAIL_INFO_CODE = 18;
        public static final int SHOW_TEA_DETAIL_INFO_CODE = 19;
        public static final int PICK_UP_MONEY_CODE = 20;
        public static final int APPLAY_FOR_REFUND_CODE = 21;
        public static final int PICK_PICTURE_FROM_NETWORK_ALBUM = 22;
        public static final int EVLAUTE_STATUS_CHANGED = 23;

    }
}
