package com.f1j.data;

/**
 * The codes the data sources, queries and ranges share with their files.
 */
public interface Constants {
    /** Data source types (Source.getType). */
    short eSourceJDBC = 0;
    /**
     * These codes are stored with the files, so their values must not change. Codes 1 and 6 are
     * not used here.
     */
    short eSourceFile = 2;
    short eSourceOda = 3;
    short eSourceInputStream = 4;
    short eSourceDOM = 5;
    short eSourcePlugIn = 7;

    /** Data handler types (DataQuery.getDataHandlerType). */
    int eHandlerDatabase = 0;
    int eHandlerRows = 1;
    int eHandlerDelimitedText = 2;
    int eHandlerXML = 3;
    int eHandlerPositionalText = 4;
    int eHandlerRSML = 5;

}
