package com.calvelix;

/**
 * Main declares a field of this type and never sets or reads it.
 */
public class ListDownloadAdapter {
}
