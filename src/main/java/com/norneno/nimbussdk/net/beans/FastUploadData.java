/*
 * Declares a bean type with no fields or methods.
 */
package com.norneno.nimbussdk.net.beans;

public class FastUploadData {
}
