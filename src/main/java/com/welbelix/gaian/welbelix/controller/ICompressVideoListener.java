/*
 * Callback that receives the path of an output file once video compression has produced it.
 */
package com.welbelix.gaian.welbelix.controller;

public interface ICompressVideoListener {
    void getFilePath(String outputFile);
}
