package com.hisavana.common.bean;

/**
 * Stand-in for the HiSavana ad SDK's load error (ads stand-in, see stubs/README.md): a code and a message.
 */
public class TAdErrorCode {
    private final int errorCode;
    private final String errorMessage;

    public TAdErrorCode(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
