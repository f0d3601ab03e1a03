/*
 * Holds one chosen part's name and byte length, fixed at construction. compareTo uses plain String
 * order, so numbered names sort in part order only while their numbers have equal width: "a.10"
 * sorts before "a.9".
 */
package com.gmail.ttea.studio.fsj;

/**
 * One chosen split part as the join screen lists it: its name and length in bytes. Parts sort by
 * name, which is the order their numbered names give.
 */
public class FileSplitModel implements Comparable<FileSplitModel> {

    private final String fileName;
    private final long fileLength;

    public FileSplitModel(String fileName, long fileLength) {
        this.fileName = fileName;
        this.fileLength = fileLength;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileLength() {
        return fileLength;
    }

    @Override
    public int compareTo(FileSplitModel other) {
        return fileName.compareTo(other.fileName);
    }
}
