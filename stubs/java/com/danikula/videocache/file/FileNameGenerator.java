package com.danikula.videocache.file;

/**
 * Stand-in for com.danikula:videocache's FileNameGenerator (the library is served by no registry):
 * the name of a URL's file in the cache folder.
 */
public interface FileNameGenerator {
    String generate(String url);
}
