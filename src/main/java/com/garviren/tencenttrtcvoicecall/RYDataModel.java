/*
 * Translates call-type codes between the engine and JavaScript. Code 0 stays 0, codes 1 and 2 swap
 * in both directions, and any other input gives -1.
 */
package com.garviren.tencenttrtcvoicecall;

public class RYDataModel {

    public int jsCallType(int txCallType){
        int type = -1;
        if (0 == txCallType) {
            type = 0;
        }else if (2 == txCallType) {
            type = 1;
        }else if (1 == txCallType) {
            type = 2;
        }
        return type;
    }

    /**
     * Inverse of jsCallType: JS 1 becomes engine 2, and JS 2 becomes engine 1.
     */
    public int txCallType(int jsCallType){
        int type = -1;
        switch (jsCallType){
            case 0:
                type = 0;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 1;
                break;
        }
        return type;
    }
}
