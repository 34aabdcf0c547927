package com.mitalor.model;

/**
 * One picked file on its way to S3: the unique name it is uploaded under, where it lies now (the
 * compressed copy once there is one) and its type (the file's extension).
 */
public class CompressionModel {

    private String uniqueFileName;
    private String filePath;
    private String fileType;

    public CompressionModel(String uniqueFileName, String filePath, String fileType) {
        this.uniqueFileName = uniqueFileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getUniqueFileName() {
        return uniqueFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }
}
