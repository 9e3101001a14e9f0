/*
 * Immutable holder for one file name that FileIOUtils resolves against the app's private files
 * directory, built through the nested Builder, which copies its name when build() is called.
 */
package com.renreria.crash.util;

/**
 * 描述要读写的文件（应用私有 files 目录下的文件名）
 */
public class FileIODriver {

    private final String fileName;

    private FileIODriver(Builder builder) {
        this.fileName = builder.fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public static class Builder {
        private String fileName;

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public FileIODriver build() {
            return new FileIODriver(this);
        }
    }
}
