package com.nordetor.mjxqyy.utilitis;

/**
 * The file part of an upload: the file sent, the text sent beside it and the name it is sent under.
 */
public final class UploadParams {
    public final int kind;
    public String filePath = "";
    public String fileText = "";
    public String fileName = "";

    public UploadParams(int kind) {
        this.kind = kind;
    }

    public final String getDispositionHeader() {
        return "name=\"File\"; filename=\"" + fileName + "\"";
    }
}
