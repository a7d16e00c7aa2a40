// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.UiError): the error a QQ call reports
// (the stand-in never reports one).
package com.tencent.tauth;

/**
 * Unlike the real UiError, this one has no errorCode, errorMessage or errorDetail fields.
 */
public class UiError {
}
