/*
 * Stand-in for the StackBlur library (not served by any registry): SongAdapterNew only declares a
 * field of this type.
 */
package com.enrique.stackblur;

public class StackBlurManager {
}
