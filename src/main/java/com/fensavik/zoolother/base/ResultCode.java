/*
 * Three outcome values: success, a JSON exception, or city not found.
 */
package com.fensavik.zoolother.base;

public enum ResultCode {

    OK, JSON_EXCEPTION, CITY_NOT_FOUND;

}
