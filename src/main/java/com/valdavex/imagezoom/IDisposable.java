/*
 * Declares one no-argument dispose method for implementing classes to provide.
 */
package com.valdavex.imagezoom;

public interface IDisposable {

    void dispose();

}
