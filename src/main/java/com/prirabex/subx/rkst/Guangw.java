package com.prirabex.subx.rkst;

/**
 * The official site, in the same kind of page as Browser.
 */
public class Guangw extends Browser {

    @Override
    protected String pageTitle() {
        return "官网";
    }

    @Override
    protected String pageUrl() {
        return "https://www.site.example/";
    }
}
