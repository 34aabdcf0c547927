/*
 * Holds one visual attachment as three strings (file type, file reference and description) under
 * the JSON keys fileType, file and description.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Visual {

    @SerializedName("fileType")
    @Expose
    private String fileType;

    @SerializedName("file")
    @Expose
    private String file;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * The only constructor, and it needs all three values; no no-argument constructor is declared.
     */
    public Visual(String fileType, String file, String description) {
        this.fileType = fileType;
        this.file = file;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
