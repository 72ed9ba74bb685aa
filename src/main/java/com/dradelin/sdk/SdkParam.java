/*
 * Empty class with no fields or methods.
 */
package com.dradelin.sdk;

public class SdkParam {
}
