/*
 * Wraps a Taobao open platform reply for a status check. On success one part carries the total hit
 * count and the request id; on failure the other carries the error codes and messages. A caller
 * tells the outcome by which of the two fields is non-null.
 */
package com.brinebex.app.entity;

/**
 * 淘宝开放平台回答的外层: 成功时 tbk_dg_material_optional_response 带总数,
 * 出错时 error_response 带错误码和说明 (sub_msg).
 */
public class TaoBaoGoodsBean {
    /**
     * Carries no item list; TaoBaoGoodsBean1 models the same reply together with its result list.
     */
    private TbkDgMaterialOptionalResponseBean tbk_dg_material_optional_response;
    private ErrorResponseBean error_response;

    public TbkDgMaterialOptionalResponseBean getTbk_dg_material_optional_response() {
        return tbk_dg_material_optional_response;
    }

    public ErrorResponseBean getError_response() {
        return error_response;
    }

    public static class TbkDgMaterialOptionalResponseBean {
        private int total_results;
        private String request_id;

        public int getTotal_results() {
            return total_results;
        }

        public String getRequest_id() {
            return request_id;
        }
    }

    public static class ErrorResponseBean {
        /**
         * code and msg give the top-level error, while sub_code and sub_msg give the detailed one.
         */
        private int code;
        private String msg;
        private String sub_code;
        private String sub_msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getSub_code() {
            return sub_code;
        }

        public String getSub_msg() {
            return sub_msg;
        }
    }
}
