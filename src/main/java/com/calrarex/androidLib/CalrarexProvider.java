/*
 * FileProvider subclass with no added code of its own.
 */
package com.calrarex.androidLib;

import android.support.v4.content.FileProvider;

public class CalrarexProvider extends FileProvider {
}
