package com.drabera.sdk.core.error;

/**
 * Failures raised by the SDK itself (server failures carry the server's code in SdkErrorImpl).
 */
public enum SdkErrorCode implements SdkError {
    CLIENTKEY_NOT_EXTIS("1001001", "未配置客户端密钥"),
    REQUEST_PARAM_NOT_NULL("1001002", "请求参数不能为空"),
    MFA_LIST_NOT_NULL("1001003", "未配置二次验证方式"),
    RESULT_NOT_NULL("1001004", "服务器返回结果为空"),
    CHECK_SMSCODE_FAIL("1001005", "短信验证码错误"),
    APP_NOT_FOUND("1001006", "未安装安全令或版本过低"),
    UNKNOWN_ERROR("1001999", "未知错误");

    private final String code;
    private final String msg;

    SdkErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
