package com.melretia.modelretailer.order;

/**
 * Result of parsing a retailer order reply: success, message and the parsed data.
 */
public class WebResponseModel {

    private boolean success;
    private String message;
    private Object data;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }
}
