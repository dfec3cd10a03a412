/*
 * Package-private class with no fields or methods.
 */
package com.calvoto.ahorro.scan;

class ScanHolder 
{
}
